/*
 * Keeps one process-wide, in-memory list of timestamped FTP activity entries, capped at 500 and
 * lost when the process ends. Every convenience method builds a message and an optional details
 * string for one kind of operation, then funnels it into log(type, message, details). That method
 * appends the entry and drops the oldest entries beyond the cap. Adding, reading, counting and
 * clearing are synchronized on the single instance, and readers receive a copy of the list rather
 * than the live one.
 */
package com.tordaro.SmartFileManager.ftp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BuilderUtil;
import unnamed.BundleBuilder;

/**
 * In-memory session log for FTP operations.
 * Stores activity logs for the current session only (not persistent).
 */
public class FtpSessionLog {
    private static final String LOG_TAG1 = "FtpSessionLog";
    private static final String LOG_TAG2 = "FM";

    /**
     * When this cap is exceeded the oldest entry goes first; for example, the 501st call removes
     * the entry at index 0.
     */
    private static final int MAX_ENTRIES = 500;

    // Log types
    public enum LogType {
        INFO,           // General information
        CONNECT,        // Connection established
        DISCONNECT,     // Disconnection
        UPLOAD,         // File upload
        DOWNLOAD,       // File download
        DELETE,         // File/folder deletion
        RENAME,         // File/folder rename
        CREATE,         // Folder creation
        ERROR,          // Error occurred
        WARNING         // Warning message
    }

    // Log entry structure
    public static class LogEntry {
        public final long timestamp;
        public final LogType type;
        public final String message;
        public final String details;

        public LogEntry(LogType type, String message, String details) {
            // Taken in epoch milliseconds when the entry is built; formatTime converts it back for
            // display.
            this.timestamp = System.currentTimeMillis();
            this.type = type;
            this.message = message;
            this.details = details;
        }
    }

    /**
     * Created lazily on the first getInstance call and never replaced, so all callers share one
     * log.
     */
    private static FtpSessionLog instance;
    private final List<LogEntry> logEntries;
    private final SimpleDateFormat timeFormat;

    private FtpSessionLog() {
        logEntries = new ArrayList<>();
        // A 24-hour time with no date, so entries from different days can format to the same text.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    /**
     * Synchronized so two threads making the first call cannot create two separate instances.
     */
    public static synchronized FtpSessionLog getInstance() {
        if (instance == null) {
            instance = new FtpSessionLog();
        }
        return instance;
    }

    /**
     * Add a log entry.
     */
    public synchronized void log(LogType type, String message, String details) {
        LogEntry entry = new LogEntry(type, message, details);
        logEntries.add(entry);

        // Limit log size
        while (logEntries.size() > MAX_ENTRIES) {
            // Each call adds exactly one entry, so after the first overflow this loop removes at
            // most one entry per call. Removing from the front of an ArrayList shifts every
            // remaining element down.
            logEntries.remove(0);
        }
    }

    /**
     * Add a simple log entry without details.
     */
    public synchronized void log(LogType type, String message) {
        // Details may be null, both here and in several convenience methods, so readers must
        // handle a missing value.
        log(type, message, null);
    }

    /**
     * Get all log entries.
     */
    public synchronized List<LogEntry> getLogEntries() {
        // The copy lets callers iterate while other threads keep logging. The LogEntry objects
        // themselves are shared, but all their fields are final.
        return new ArrayList<>(logEntries);
    }

    /**
     * Get log entries count.
     */
    public synchronized int getLogCount() {
        return logEntries.size();
    }

    /**
     * Clear all log entries.
     */
    public synchronized void clearLogs() {
        logEntries.clear();
    }

    /**
     * Format timestamp for display.
     */
    public String formatTime(long timestamp) {
        // The time is shown in the device's default time zone.
        return timeFormat.format(new Date(timestamp));
    }

    // Convenience methods for common log operations

    public void logConnect(String serverName, String host, int port) {
        log(LogType.CONNECT,
                BundleBuilder.concat("Connected to ", serverName),
                BuilderUtil.join(port, host, ":"));
    }

    public void logDisconnect(String serverName) {
        log(LogType.DISCONNECT, "Disconnected from " + serverName, null);
    }

    public void logUploadStart(String fileName, long size) {
        log(LogType.UPLOAD,
                BundleBuilder.concat("Uploading: ", fileName),
                formatSize(size));
    }

    public void logUploadComplete(String fileName) {
        log(LogType.UPLOAD, "Upload complete: " + fileName, null);
    }

    public void logUploadFailed(String fileName, String error) {
        // Upload and download failures are logged with type ERROR rather than UPLOAD or DOWNLOAD,
        // so filtering by transfer type shows only starts and completions.
        log(LogType.ERROR, "Upload failed: " + fileName, error);
    }

    public void logDownloadStart(String fileName, long size) {
        log(LogType.DOWNLOAD,
                BundleBuilder.concat("Downloading: ", fileName),
                formatSize(size));
    }

    public void logDownloadComplete(String fileName) {
        log(LogType.DOWNLOAD, "Download complete: " + fileName, null);
    }

    public void logDownloadFailed(String fileName, String error) {
        log(LogType.ERROR, "Download failed: " + fileName, error);
    }

    public void logDelete(String name, boolean isDirectory) {
        log(LogType.DELETE,
                BundleBuilder.concat("Deleted: ", name),
                isDirectory ? "Directory" : "File");
    }

    public void logRename(String oldName, String newName) {
        log(LogType.RENAME,
                BundleBuilder.concat("Renamed: ", oldName),
                "To: " + newName);
    }

    public void logCreateFolder(String folderName) {
        log(LogType.CREATE, "Created folder: " + folderName, null);
    }

    public void logError(String message) {
        log(LogType.ERROR, message, null);
    }

    public void logError(String message, String details) {
        log(LogType.ERROR, message, details);
    }

    public void logInfo(String message) {
        log(LogType.INFO, message, null);
    }

    /**
     * Uses binary steps of 1024 and the default locale's decimal separator. For example, 1023
     * gives "1023 B", 1536 gives "1.5 KB", 5368709120 gives "5.00 GB", and any negative size gives
     * "Unknown".
     */
    private String formatSize(long bytes) {
        if (bytes < 0) return "Unknown";
        if (bytes < 1024) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.getDefault(), "%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.getDefault(), "%.1f MB", mb);
        double gb = mb / 1024.0;
        return String.format(Locale.getDefault(), "%.2f GB", gb);
    }
}
