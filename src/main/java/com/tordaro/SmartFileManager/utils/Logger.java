package com.tordaro.SmartFileManager.utils;

import android.util.Log;

/**
 * This class gives default tags to the original logs and marks up the method where the logs are used.
 */
public final class Logger {
    /**
     * Constant false, so every logging method returns at its check and formatLog is never reached.
     * Set it to true to get output.
     */
    private static final boolean showLogs = false;

    /**
     * make a format to markup logs
     *
     *
     * @param message   to markup message
     * @param method    to markup method
     * @param objects   objects to markup
     * @return marked message
     */
    private static String formatLog(final String message,
                                    final String method,
                                    final Object... objects) {

        // Callers pass the tag as message. Example: d("ImageUtils", "FM", "x") yields "FM >
        // ImageUtils  >>  x | ".
        StringBuilder s = new StringBuilder();
        s.append(method)
                .append(" > ")
                .append(message)
                .append("  >>  ");

        // Every object, including the last, gets a " | " separator. A null element appends "null".
        for (Object object : objects) {
            s.append(object);
            s.append(" | ");
        }  // for

        return s.toString();

    }  // formatLog

    /**
     * To markup log for each level for convenience.
     *
     *
     * @param tag     to markup tag to be displayed for log
     * @param method  to markup method
     * @param objects objects to markup
     */
    public static void d(final String tag,
                         final String method,
                         final Object... objects) {

        if (showLogs) {
            Log.d(tag, formatLog(tag, method, objects));
        }  // if

    }  // d


    public static void i(final String tag,
                         final String method,
                         final Object... objects) {

        if (showLogs) {
            Log.i(tag, formatLog(tag, method, objects));
        }  // if

    }  // i


    public static void v(final String tag,
                         final String method,
                         final Object... objects) {

        if (showLogs) {
            Log.v(tag, formatLog(tag, method, objects));
        }  // if

    }  // v


    public static void e(final String tag,
                         final String method,
                         final Object... objects) {

        if (showLogs) {
            Log.e(tag, formatLog(tag, method, objects));
        }  // if

    }  // e


    public static void w(final String tag,
                         final String method,
                         final Object... objects) {

        if (showLogs) {
            Log.w(tag, formatLog(tag, method, objects));
        }  // if

    }  // w

    /**
     * Similar to [public static void e(final String tag, final String method, final Object... objects)]
     * so explanation is omitted.
     * The only difference is that it displays the log contents of an object that takes an Exception as an argument,
     * rather than simply receiving various objects as parameters.
     * This method is intended to simplify the process of displaying the log of Exception objects.
     *
     *
     * @param tag       to markup tag to be displayed for log
     * @param method    to markup method
     * @param ex        exception to mark up
     */
    public static void d(final String tag,
                         final String method,
                         final Exception ex) {

        // Exception overloads log only the message, with no stack trace. A null message logs as
        // "null". A null ex throws only when showLogs is true.
        if (showLogs) {
            d(tag, method, ex.getMessage());
        }  // if

    }  // d


    public static void i(final String tag,
                         final String method,
                         final Exception ex) {

        if (showLogs) {
            i(tag, method, ex.getMessage());
        }  // if

    }  // i


    public static void v(final String tag,
                         final String method,
                         final Exception ex) {

        if (showLogs) {
            v(tag, method, ex.getMessage());
        }  // if

    }


    public static void e(final String tag,
                         final String method,
                         final Exception ex) {

        if (showLogs) {
            e(tag, method, ex.getMessage());
        }  // if

    }  // e


    public static void w(final String tag,
                         final String method,
                         final Exception ex) {

        if (showLogs) {
            w(tag, method, ex.getMessage());
        }  // if

    }  // w

}  // Logger class
