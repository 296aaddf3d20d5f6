/*
 * Wraps android.util.Log behind the constant showLogs flag; while it is false every method returns
 * without logging. The Exception overloads log the exception's localized message, and the varargs
 * overloads join their extra objects through formatLog.
 */
package com.tordaro.SmartFileManager.util;

import android.util.Log;

public final class Logger {

    /**
     * A compile-time constant, so turning output on means changing this value and rebuilding;
     * there is no runtime switch.
     */
    private static final boolean showLogs = false;

    /**
     * Unlike the other Exception overloads, this one logs only the exception's localized message
     * and ignores message and formatLog.
     */
    public static void d(String tag, String message, Exception exception) {
        if (showLogs) {
            Log.d(tag, exception.getLocalizedMessage());
        }

    }

    public static void e(String tag, String message, Exception exception) {
        if (showLogs) {
            Log.e(tag, formatLog(tag, message, exception.getLocalizedMessage()));
        }

    }

    public static void i(String tag, String message, Exception exception) {
        if (showLogs) {
            Log.i(tag, formatLog(tag, message, exception.getLocalizedMessage()));
        }

    }

    public static void v(String tag, String message, Exception exception) {
        if (showLogs) {

            Log.v(tag, formatLog(tag, message, exception.getLocalizedMessage()));
        }

    }

    public static void w(String tag, String message, Exception exception) {
        if (showLogs) {

            Log.w(tag, formatLog(tag, message, exception.getLocalizedMessage()));
        }

    }

    /**
     * Calls whose third argument is not an Exception bind here; callers in this code pass LOG_TAG2
     * as message and the text as the only object.
     */
    public static void d(String tag, String message, Object... objects) {
        if (showLogs) {
            Log.d(tag, formatLog(tag, message, objects));
        }

    }

    public static void e(String tag, String message, Object... objects) {
        if (showLogs) {

            Log.e(tag, formatLog(tag, message, objects));
        }

    }

    public static void i(String tag, String message, Object... objects) {
        if (showLogs) {
            Log.i(tag, formatLog(tag, message, objects));
        }

    }

    public static void v(String tag, String message, Object... objects) {
        if (showLogs) {

            Log.v(tag, formatLog(tag, message, objects));
        }

    }

    public static void w(String tag, String message, Object... objects) {
        if (showLogs) {
            Log.w(tag, formatLog(tag, message, objects));
        }

    }

    /**
     * Every object, the last included, is followed by " | ": with tag "MimeTypes", message "FM"
     * and one object "x", the result is "FM > MimeTypes  >>  x | ", and a null object appends
     * "null".
     */
    private static String formatLog(String tag, String message, Object... objects) {
        StringBuilder builder = new StringBuilder();
        builder.append(message);
        builder.append(" > ");
        builder.append(tag);
        builder.append("  >>  ");
        for (Object object : objects) {
            builder.append(object).append(" | ");
        }
        return builder.toString();

    }
}
