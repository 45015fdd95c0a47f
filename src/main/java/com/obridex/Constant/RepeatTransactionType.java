/*
 * Repeat-transaction intervals as display names, plus a lookup from a display name to its
 * uppercase key, which matches the field name, for example "Every 2 Weeks" to "EVERY_2_WEEKS".
 */
package com.obridex.Constant;

public class RepeatTransactionType {
    /**
     * No case in getKeyByTypeName matches this value; it reaches the fallback and still yields
     * "NOTHING".
     */
    public final static String NOTHING = "Nothing";
    public final static String EVERY_DAY = "Every Day";
    public final static String EVERY_WEEK = "Every Week";
    public final static String EVERY_2_WEEKS = "Every 2 Weeks";
    public final static String EVERY_4_WEEKS = "Every 4 Weeks";
    public final static String EVERY_MONTH = "Every Month";
    public final static String THE_END_OF_THE_MONTH = "The end of the month";
    public final static String EVERY_2_MONTHS = "Every 2 Months";
    public final static String EVERY_3_MONTHS = "Every 3 Months";
    public final static String EVERY_4_MONTHS = "Every 4 Months";
    public final static String EVERY_6_MONTHS = "Every 6 Months";
    public final static String ANNUALLY = "Annually";

    /**
     * Matching is exact and case-sensitive, so "every day" is not recognised and falls through to
     * "NOTHING"; a null name throws NullPointerException from the string switch.
     */
    public static String getKeyByTypeName(String typeName){
        switch(typeName){
            case RepeatTransactionType.EVERY_DAY: return "EVERY_DAY";
            case RepeatTransactionType.EVERY_WEEK: return "EVERY_WEEK";
            case RepeatTransactionType.THE_END_OF_THE_MONTH: return "THE_END_OF_THE_MONTH";
            case RepeatTransactionType.ANNUALLY: return "ANNUALLY";
            case RepeatTransactionType.EVERY_2_WEEKS: return "EVERY_2_WEEKS";
            case RepeatTransactionType.EVERY_2_MONTHS: return "EVERY_2_MONTHS";
            case RepeatTransactionType.EVERY_3_MONTHS: return "EVERY_3_MONTHS";
            case RepeatTransactionType.EVERY_4_MONTHS: return "EVERY_4_MONTHS";
            case RepeatTransactionType.EVERY_6_MONTHS: return "EVERY_6_MONTHS";
            case RepeatTransactionType.EVERY_4_WEEKS: return "EVERY_4_WEEKS";
            case RepeatTransactionType.EVERY_MONTH: return "EVERY_MONTH";
        }
        return "NOTHING";
    }
}
