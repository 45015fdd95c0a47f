package com.obridex.library;

public class MyLog {
    public static String tagName = "MoneyManager365";

    // Logging is disabled; messages are discarded.
    public static void log(String message) {
    }
}
