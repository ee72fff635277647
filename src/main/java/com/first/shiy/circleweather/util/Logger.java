package com.first.shiy.circleweather.util;

/**
 * Logging hooks; both are intentionally empty.
 */
public class Logger {
    /**
     * Callers still build their message strings, which are then discarded.
     */
    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
