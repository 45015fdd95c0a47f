/*
 * Builds string ids in a single static StringBuilder that each method clears first. generateId
 * joins D, the current millisecond time and 20 random characters from MyUtils.
 * generateRepeatTransactionStaticId joins D, the formatted date and the repeat id.
 */
package com.obridex.library;

import java.util.Date;

public class MyDatabase {
    private static StringBuilder stringBuilder = new StringBuilder();

    public static String generateId() {
        long time = System.currentTimeMillis();
        stringBuilder.setLength(0);
        stringBuilder.append("D");
        stringBuilder.append(time);
        stringBuilder.append(MyUtils.generateRandomString(20));
        return stringBuilder.toString();
    }

    /**
     * Uses no time or randomness, so the same repeat id and date give the same id again.
     */
    public static String generateRepeatTransactionStaticId(String repeatTransactionId, Date transactionDate) {
        stringBuilder.setLength(0);
        stringBuilder.append("D");
        stringBuilder.append(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(transactionDate));
        stringBuilder.append(repeatTransactionId);
        return stringBuilder.toString();
    }
}
