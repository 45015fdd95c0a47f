/*
 * Names three chart kinds as string keys: category, transaction and balance.
 */
package com.obridex.model;

public class ChartSolution {

    public static String CATEGORY = "CATEGORY";
    public static String TRANSACTION = "TRANSACTION";
    public static String BALANCE = "BALANCE";

}
