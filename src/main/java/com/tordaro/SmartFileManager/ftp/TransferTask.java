/*
 * Holds the state of one upload or download for an FtpServer: a fixed identity (random id, type,
 * server), changeable paths and file name, and progress counters. Callers move it through Status
 * values with setStatus, which stamps the start and end times that the elapsed-time and speed
 * methods read. setBytesTransferred keeps the percentage in step with fileSize. Equality and
 * hashing rest on the id alone.
 */
package com.tordaro.SmartFileManager.ftp;

import java.util.Locale;
import java.util.UUID;

/**
 * Represents a single FTP/SFTP file transfer task with progress tracking.
 */
public class TransferTask {

    private static final String LOG_TAG1 = "TransferTask";
    private static final String LOG_TAG2 = "FM";

    public enum Status {
        PENDING,
        IN_PROGRESS,
        COMPLETED,
        FAILED,
        CANCELLED,
        SKIPPED
    }

    public enum Type {
        UPLOAD,
        DOWNLOAD
    }


    private final String taskId;
    private final FtpServer server;
    private final Type type;
    private String remotePath;
    private String localPath;
    private String fileName;
    private long fileSize;
    private long bytesTransferred;
    private int progress;
    private Status status;
    private DuplicateAction duplicateAction;
    private String errorMessage;
    private long startTime;
    private long endTime;

    public TransferTask(Type type, FtpServer server, String remotePath, String localPath,
                        String fileName, long fileSize) {
        // A fresh random id per instance, so two tasks built with identical arguments still differ
        // under equals and hashCode.
        this.taskId = UUID.randomUUID().toString();
        this.type = type;
        this.server = server;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.bytesTransferred = 0;
        this.progress = 0;
        // Every task starts PENDING with startTime 0, which getElapsedTime reads as "never
        // started".
        this.status = Status.PENDING;
        this.duplicateAction = null;
    }

    // ===== Getters =====

    public String getTaskId() {
        return taskId;
    }

    public Type getType() {
        return type;
    }

    public FtpServer getServer() {
        return server;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public int getProgress() {
        return progress;
    }

    public Status getStatus() {
        return status;
    }

    public DuplicateAction getDuplicateAction() {
        return duplicateAction;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    // ===== Setters =====

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
        // With fileSize 0 or negative the percentage is left as it was; integer division
        // truncates, e.g. 1999 of 4000 bytes gives 199900 / 4000 = 49.
        if (fileSize > 0) {
            this.progress = (int) ((bytesTransferred * 100) / fileSize);
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setStatus(Status status) {
        this.status = status;
        // Only the first switch to IN_PROGRESS stamps the start, so resuming keeps the original
        // start time.
        if (status == Status.IN_PROGRESS && startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // SKIPPED sets no end time, and each later terminal status overwrites the end time.
        if (status == Status.COMPLETED || status == Status.FAILED || status == Status.CANCELLED) {
            endTime = System.currentTimeMillis();
        }
    }

    public void setDuplicateAction(DuplicateAction action) {
        this.duplicateAction = action;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // ===== Utility Methods =====

    public boolean isUpload() {
        return type == Type.UPLOAD;
    }

    public boolean isDownload() {
        return type == Type.DOWNLOAD;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    public boolean isInProgress() {
        return status == Status.IN_PROGRESS;
    }

    public boolean isCompleted() {
        return status == Status.COMPLETED;
    }

    public boolean isFailed() {
        return status == Status.FAILED;
    }

    public boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    public boolean isSkipped() {
        return status == Status.SKIPPED;
    }

    /**
     * Counts SKIPPED as finished even though setStatus gives it no end time.
     */
    public boolean isFinished() {
        return status == Status.COMPLETED || status == Status.FAILED
                || status == Status.CANCELLED || status == Status.SKIPPED;
    }

    public long getElapsedTime() {
        if (startTime == 0) {
            return 0;
        }
        // Uses the stamped end time once finished; otherwise it measures up to now, so a running
        // task's value keeps growing.
        if (endTime > 0) {
            return endTime - startTime;
        }
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Get transfer speed in bytes per second.
     *
     * @return Transfer speed in bytes/second, or 0 if unknown
     */
    public double getTransferSpeed() {
        long elapsed = getElapsedTime();
        if (elapsed <= 0) {
            return 0;
        }
        // Bytes per millisecond scaled to per second, e.g. 5000 bytes over 2000 ms gives 2500.0; 0
        // when not started or no time has passed.
        return (bytesTransferred * 1000.0) / elapsed;
    }

    /**
     * Get human-readable transfer speed.
     *
     * @return Formatted speed string (e.g., "1.20 MB/s")
     */
    public String getFormattedSpeed() {
        double speed = getTransferSpeed();
        // Thresholds are powers of 1024, e.g. 2500 B/s prints as "2.4 KB/s". Locale.US keeps the
        // decimal separator a dot whatever the device locale.
        if (speed < 1024) {
            return String.format(java.util.Locale.US, "%.0f B/s", speed);
        } else if (speed < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f KB/s", speed / 1024);
        } else {
            return String.format(java.util.Locale.US, "%.2f MB/s", speed / (1024 * 1024));
        }
    }

    // ===== Object Methods =====

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferTask that = (TransferTask) o;
        // Class and taskId only, so changed paths, status or progress never affect equality.
        return taskId.equals(that.taskId);
    }

    @Override
    public int hashCode() {
        // Matches equals, so a task stays findable in hash-based collections while its mutable
        // fields change.
        return taskId.hashCode();
    }

    @Override
    public String toString() {
        return "TransferTask{" +
                "taskId='" + taskId + '\'' +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", progress=" + progress + '}';
    }
}
