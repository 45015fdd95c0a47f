package com.obridex.library;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shared date formatters and the day, month and year boundaries used by the queries. Boundaries
 * are in the device's time zone: a start is 00:00:00.000 and an end is 23:59:59.999.
 */
public class MyDateUtils {
    private static MyDateUtils ourInstance = new MyDateUtils();

    public static MyDateUtils getInstance() {
        return ourInstance;
    }

    /**
     * Gives the int date number stored as dateNumber, e.g. "20210315".
     */
    public SimpleDateFormat yyyyMMddDateFormatter;
    public SimpleDateFormat yyyyDateFormatter;
    /**
     * The day label of the main list, e.g. "15/03 Mon".
     */
    public SimpleDateFormat ddMMEDateFormatter;

    private MyDateUtils() {
        // The worker threads share it, so one date is formatted or parsed at a time.
        yyyyMMddDateFormatter = new SimpleDateFormat("yyyyMMdd") {
            @Override
            public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                return super.format(date, toAppendTo, pos);
            }

            @Override
            public synchronized Date parse(String text, ParsePosition pos) {
                return super.parse(text, pos);
            }
        };
        yyyyDateFormatter = new SimpleDateFormat("yyyy");
        ddMMEDateFormatter = new SimpleDateFormat("dd/MM E");
    }

    /**
     * The date as yyyyMMdd in an int, e.g. 15 March 2021 gives 20210315.
     */
    public int getDateNumber(Date date) {
        return Integer.parseInt(yyyyMMddDateFormatter.format(date));
    }

    /**
     * The creation and update time given to the default account and categories: 1 January 2000,
     * 00:00 UTC, the same instant on every device, so any later edit is newer than it.
     */
    public Date getOriginalStartDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar.getTime();
    }

    public Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    public Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setEndOfDay(calendar);
        return calendar.getTime();
    }

    public Date startOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    public Date endOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setEndOfDay(calendar);
        return calendar.getTime();
    }

    public Date startOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    public Date endOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        setEndOfDay(calendar);
        return calendar.getTime();
    }

    private void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }
}
