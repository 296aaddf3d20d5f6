/*
 * Formats file metadata for display: timestamps in a fixed pattern, byte counts through Android's
 * Formatter, and sizeAndDate joins both with SEP.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileFormatters {
    private FileFormatters() {
    } // 유틸 전용

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String SEP = " · ";

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on first
     * use by getDateFormat.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TL = ThreadLocal.withInitial(FileFormatters::getDateFormat);

    public static String date(long ms) {
        return DATE_TL.get().format(new Date(ms));
    }

    /**
     * Without a context the raw byte count is returned as digits; negative sizes show as zero.
     */
    public static String size(Context ctx, long bytes) {
        if (ctx == null)
            return String.valueOf(bytes);
        if (bytes < 0)
            return Formatter.formatFileSize(ctx, 0);
        return Formatter.formatFileSize(ctx, bytes);
    }

    public static String sizeAndDate(Context ctx, long bytes, long ms) {
        return size(ctx, bytes) + SEP + date(ms);
    }
}
