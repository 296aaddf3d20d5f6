/*
 * Holds the mutable state of one upload or download: paths, file name, size, bytes moved,
 * progress, status and timing. Identity is a random UUID made at construction, so equals and
 * hashCode treat two tasks with identical fields as different tasks. Status changes drive the
 * timing. setStatus stamps the start time on the first IN_PROGRESS and the end time on COMPLETED,
 * FAILED or CANCELLED, and getElapsedTime and the speed methods read those stamps.
 */
package com.tordaro.SmartFileManager.smb;

import java.util.Locale;
import java.util.UUID;

public class SmbTransferTask {

    private static final String LOG_TAG1 = "SmbTransferTask";
    private static final String LOG_TAG2 = "FM";

    public enum Type {
        UPLOAD,
        DOWNLOAD
    }

    public enum Status {
        PENDING,
        IN_PROGRESS,
        COMPLETED,
        FAILED,
        CANCELLED,
        SKIPPED
    }

    public enum DuplicateAction {
        SKIP,
        OVERWRITE,
        RENAME
    }

    /**
     * Random UUID string fixed at construction; it is the only field equals and hashCode use.
     */
    private final String taskId;
    private final Type type;
    private final SmbServer server;
    private String remotePath;
    private String localPath;
    private String fileName;
    private long fileSize;
    private long bytesTransferred;
    private int progress;
    private Status status;
    private String errorMessage;
    private long startTime;
    private long endTime;
    private DuplicateAction duplicateAction;

    public SmbTransferTask(Type type, SmbServer server,
                           String remotePath, String localPath,
                           String fileName, long fileSize) {
        this.taskId = UUID.randomUUID().toString();
        this.type = type;
        this.server = server;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.bytesTransferred = 0;
        this.progress = 0;
        this.status = Status.PENDING;
        // Null means no duplicate action has been chosen for this task.
        this.duplicateAction = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmbTransferTask that = (SmbTransferTask) o;
        return taskId.equals(that.taskId);
    }

    public long getBytesTransferred() { return bytesTransferred; }

    public DuplicateAction getDuplicateAction() {
        return duplicateAction;
    }

    /**
     * Returns 0 before the task has started, the fixed span once an end time is recorded, and
     * otherwise the wall-clock time so far. Example: started at 10,000 ms and not yet ended, at
     * 12,500 ms it returns 2,500.
     */
    public long getElapsedTime() {
        if (startTime == 0) return 0;
        if (endTime > 0) return endTime - startTime;
        return System.currentTimeMillis() - startTime;
    }

    public long getEndTime() { return endTime; }

    public String getErrorMessage() { return errorMessage; }

    public String getFileName() { return fileName; }

    public long getFileSize() { return fileSize; }

    /**
     * Thresholds are powers of 1024: 512 B/s gives "512 B/s", 2048 gives "2.0 KB/s", 3,145,728
     * gives "3.00 MB/s". Locale.US keeps a dot as the decimal separator.
     */
    public String getFormattedSpeed() {
        double speed = getTransferSpeed();
        if (speed < 1024) {
            return String.format(Locale.US, "%.0f B/s", speed);
        } else if (speed < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", speed / 1024);
        } else {
            return String.format(Locale.US, "%.2f MB/s", speed / (1024 * 1024));
        }
    }

    public String getLocalPath() { return localPath; }

    public int getProgress() { return progress; }

    public String getRemotePath() { return remotePath; }

    public SmbServer getServer() { return server; }

    public long getStartTime() { return startTime; }

    public Status getStatus() { return status; }

    public String getTaskId() { return taskId; }

    /**
     * Bytes per second, from bytes transferred over elapsed milliseconds; 5,000 bytes in 2,000 ms
     * gives 2,500.0. Returns 0 when no time has elapsed, which avoids dividing by zero.
     */
    public double getTransferSpeed() {
        long elapsed = getElapsedTime();
        if (elapsed <= 0) return 0;
        return (bytesTransferred * 1000.0) / elapsed;
    }

    public Type getType() { return type; }

    @Override
    public int hashCode() {
        return taskId.hashCode();
    }

    public boolean isCancelled() { return status == Status.CANCELLED; }

    public boolean isCompleted() { return status == Status.COMPLETED; }

    public boolean isDownload() { return type == Type.DOWNLOAD; }

    public boolean isFailed() { return status == Status.FAILED; }

    /**
     * SKIPPED counts as finished here, although setStatus records no end time for it.
     */
    public boolean isFinished() {
        return status == Status.COMPLETED || status == Status.FAILED ||
                status == Status.CANCELLED || status == Status.SKIPPED;
    }

    public boolean isInProgress() { return status == Status.IN_PROGRESS; }

    public boolean isPending() { return status == Status.PENDING; }

    public boolean isSkipped() { return status == Status.SKIPPED; }

    public boolean isUpload() { return type == Type.UPLOAD; }

    /**
     * Also recomputes progress as a whole percent, truncated: 250 of 1,000 bytes gives 25. With a
     * file size of 0 or less, progress keeps its previous value.
     */
    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
        if (fileSize > 0) {
            this.progress = (int) ((bytesTransferred * 100) / fileSize);
        }
    }

    public void setDuplicateAction(DuplicateAction action) {
        this.duplicateAction = action;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Clamps to the range 0 to 100, so -5 becomes 0 and 130 becomes 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * The start time is set only on the first move to IN_PROGRESS, so a later IN_PROGRESS keeps
     * the original start. The end time is overwritten by every COMPLETED, FAILED or CANCELLED
     * call.
     */
    public void setStatus(Status status) {
        this.status = status;
        if (status == Status.IN_PROGRESS && startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (status == Status.COMPLETED || status == Status.FAILED || status == Status.CANCELLED) {
            endTime = System.currentTimeMillis();
        }
    }

    @Override
    public String toString() {
        return "SmbTransferTask{" +
                "taskId='" + taskId + '\'' +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }
}
