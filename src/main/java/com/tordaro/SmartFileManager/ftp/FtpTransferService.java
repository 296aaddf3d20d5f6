/*
 * Queues upload and download tasks and runs them one at a time on a single worker thread,
 * reporting every step to an optional callback on the main thread while keeping a progress
 * notification up to date. addTask puts a task on the queue and, if nothing is running, starts a
 * chain: processNextTask takes the next task on the calling thread, hands it to the worker, and
 * the worker's finally block posts processNextTask back to the main thread for the next one. When
 * the queue is empty, onQueueComplete counts results, shows a summary notification and stops the
 * service. If a target file already exists and no action is set, the worker asks the callback and
 * blocks on the service's monitor until respondToDuplicate answers or a cancel arrives. Cancel
 * flags and the global duplicate action are shared between threads and reset only when the queue
 * drains, and setServerManager must be called before tasks run, since every transfer throws
 * without it.
 */
package com.tordaro.SmartFileManager.ftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service for handling file transfers between remote server and local device.
 * Manages a queue of transfer tasks with progress notifications.
 */
public class FtpTransferService extends Service {
    
    private static final String LOG_TAG1 = "FtpTransferService";
    private static final String LOG_TAG2 = "FM";

    /**
     * Both the progress and the summary notifications use this channel, which onCreate creates
     * before anything is posted.
     */
    private static final String CHANNEL_ID = "ftp_transfer_channel";
    /**
     * Id of the ongoing progress notification; the summary uses NOTIFICATION_ID + 1, so it is
     * posted as a separate notification.
     */
    private static final int NOTIFICATION_ID = 100;
    
    /**
     * onStartCommand reacts only to the two cancel actions; any other action, this one included,
     * just returns START_STICKY.
     */
    public static final String ACTION_START_TRANSFER = "com.tordaro.SmartFileManager.action.START_TRANSFER";
    public static final String ACTION_CANCEL_TRANSFER = "com.tordaro.SmartFileManager.action.CANCEL_TRANSFER";
    public static final String ACTION_CANCEL_ALL = "com.tordaro.SmartFileManager.action.CANCEL_ALL";
    
    // Callback for transfer events
    public interface TransferCallback {
        void onTransferStarted(TransferTask task);
        void onTransferProgress(TransferTask task, int percent, long bytesTransferred, long totalBytes);
        void onTransferCompleted(TransferTask task);
        void onTransferFailed(TransferTask task, String error);
        void onTransferCancelled(TransferTask task);
        /**
         * The worker stays blocked until respondToDuplicate is called with this task's id, or
         * until a cancel is requested.
         */
        void onDuplicateDetected(TransferTask task, FileExistsInfo existingFile, FileExistsInfo newFile);
        /**
         * Only tasks that report completed or failed are counted, so skipped and cancelled tasks
         * appear in neither number.
         */
        void onAllTransfersCompleted(int successCount, int failCount);
    }
    
    // Holds file info for duplicate detection
    public static class FileExistsInfo {
        public final String name;
        public final long size;
        public final long lastModified;
        
        public FileExistsInfo(String name, long size, long lastModified) {
            this.name = name;
            this.size = size;
            this.lastModified = lastModified;
        }
    }
    
    private final IBinder binder = new TransferBinder();
    /**
     * Concurrent because addTask may run on a client thread while polls happen on the main thread
     * through the handler.
     */
    private final Queue<TransferTask> transferQueue = new ConcurrentLinkedQueue<>();
    /**
     * The worker appends each task that reached the executor; onQueueComplete tallies it and then
     * clears it.
     */
    private final List<TransferTask> completedTasks = new ArrayList<>();
    
    /**
     * Single-threaded, so at most one transfer runs at a time and tasks run in queue order.
     */
    private ExecutorService executor;
    private Handler mainHandler;
    private TransferCallback callback;
    
    /**
     * True from the first startProcessingQueue until onQueueComplete; addTask uses it to decide
     * whether a new chain is needed.
     */
    private final AtomicBoolean isTransferring = new AtomicBoolean(false);
    /**
     * Once set, each task polled afterwards is marked cancelled without running, and the duplicate
     * wait loop stops; only onQueueComplete clears it.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    
    /**
     * Volatile because the worker, the main-thread chain and client calls such as
     * respondToDuplicate all read it.
     */
    private volatile TransferTask currentTask;
    private RemoteServerManager serverManager;
    private NotificationManager notificationManager;
    
    // Global settings for duplicate handling
    private DuplicateAction globalDuplicateAction = null;
    
    /**
     * Lets a bound client call the service's methods directly instead of sending intents.
     */
    public class TransferBinder extends Binder {
        public FtpTransferService getService() {
            return FtpTransferService.this;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannel();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL_TRANSFER.equals(action)) {
                cancelCurrentTransfer();
            } else if (ACTION_CANCEL_ALL.equals(action)) {
                cancelAllTransfers();
            }
        }
        return START_STICKY;
    }
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the cancel flag first lets a worker waiting on a duplicate prompt leave its
        // loop; shutdownNow then interrupts the worker, which turns a pending wait into an
        // IOException.
        cancelAllTransfers();
        if (executor != null) {
            executor.shutdownNow();
        }
    }
    
    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }
    
    public void setServerManager(RemoteServerManager serverManager) {
        this.serverManager = serverManager;
    }
    
    /**
     * Add a single file transfer task to the queue
     */
    public void addTask(TransferTask task) {
        // The task is queued before the check, so a chain that is already running will pick it up;
        // otherwise a new chain starts here.
        transferQueue.offer(task);
        
        if (!isTransferring.get()) {
            startProcessingQueue();
        } else {
            // Update notification with queue size
            updateNotification();
        }
    }
    
    /**
     * Add an upload task
     */
    public void addUploadTask(FtpServer server, String remoteDir, String localPath, String fileName, long fileSize) {
        // The remote path is the directory plus '/' plus the name, e.g. "/pub" and "a.txt" give
        // "/pub/a.txt".
        TransferTask task = new TransferTask(
            TransferTask.Type.UPLOAD,
            server,
            remoteDir + "/" + fileName,
            localPath,
            fileName,
            fileSize
        );
        addTask(task);
    }
    
    /**
     * Add a download task
     */
    public void addDownloadTask(FtpServer server, String remotePath, String localDir, String fileName, long fileSize) {
        // The remote path is used as given; the local target is localDir + "/" + fileName, e.g.
        // "/sdcard/Download/a.txt".
        TransferTask task = new TransferTask(
            TransferTask.Type.DOWNLOAD,
            server,
            remotePath,
            localDir + "/" + fileName,
            fileName,
            fileSize
        );
        addTask(task);
    }
    
    /**
     * Set global duplicate action for remaining transfers
     */
    public void setGlobalDuplicateAction(DuplicateAction action) {
        this.globalDuplicateAction = action;
    }
    
    /**
     * Get current task being processed
     */
    public TransferTask getCurrentTask() {
        return currentTask;
    }
    
    /**
     * Get list of completed tasks
     */
    public List<TransferTask> getCompletedTasks() {
        // Returns a copy, so callers cannot change the list the service tallies.
        return new ArrayList<>(completedTasks);
    }
    
    /**
     * Get number of tasks in queue
     */
    public int getQueueSize() {
        // The task being processed has already been polled, so it is not included in this count.
        return transferQueue.size();
    }
    
    /**
     * Check if transfer is in progress
     */
    public boolean isTransferring() {
        return isTransferring.get();
    }
    
    /**
     * Cancel the current transfer
     */
    public void cancelCurrentTransfer() {
        // The flag is not reset until the queue drains, so tasks still queued behind the current
        // one are also marked cancelled when polled.
        cancelRequested.set(true);
        if (serverManager != null) {
            // Asks the server manager to stop the transfer now in progress; the worker then
            // finishes through its usual path.
            serverManager.cancelTransfer();
        }
    }
    
    /**
     * Cancel all pending transfers
     */
    public void cancelAllTransfers() {
        cancelRequested.set(true);
        // With the queue empty, the next processNextTask polls null and runs onQueueComplete.
        transferQueue.clear();
        if (serverManager != null) {
            serverManager.cancelTransfer();
        }
    }
    
    /**
     * Respond to duplicate file prompt
     */
    public void respondToDuplicate(String taskId, DuplicateAction action, boolean applyToAll) {
        // Stored globally, so later tasks whose targets exist use this action without prompting.
        if (applyToAll) {
            globalDuplicateAction = action;
        }
        
        // Find and resume the waiting task
        if (currentTask != null && currentTask.getTaskId().equals(taskId)) {
            currentTask.setDuplicateAction(action);
            // The action is set before notifyAll, so the woken worker sees it when it rechecks its
            // condition; without the notify, the one-second wait timeout still ends the wait.
            synchronized (this) {
                notifyAll();
            }
        }
    }
    
    /**
     * Clear global duplicate action
     */
    public void clearGlobalDuplicateAction() {
        globalDuplicateAction = null;
    }
    
    private void startProcessingQueue() {
        // compareAndSet ensures only one caller starts a chain, even if two addTask calls see the
        // service as idle at once.
        if (isTransferring.compareAndSet(false, true)) {
            // Progress 0 makes buildNotification show an indeterminate bar.
            notificationManager.notify(NOTIFICATION_ID, 
                buildNotification("Starting transfer...", 0, 0));
            processNextTask();
        }
    }
    
    private void processNextTask() {
        // The first poll runs on the thread that called addTask; later polls run on the main
        // thread through mainHandler.
        currentTask = transferQueue.poll();
        
        if (currentTask == null) {
            // No more tasks
            onQueueComplete();
            return;
        }
        
        // Cancelled tasks are skipped by recursing straight to the next poll; they never reach the
        // executor, so they are not added to completedTasks.
        if (cancelRequested.get()) {
            currentTask.setStatus(TransferTask.Status.CANCELLED);
            if (callback != null) {
                mainHandler.post(() -> callback.onTransferCancelled(currentTask));
            }
            processNextTask();
            return;
        }
        
        if (executor == null) {
            return;
        }
        
        // Only the file transfer itself runs on the worker thread; choosing the next task always
        // goes back through the main handler.
        executor.execute(() -> {
            try {
                processTask(currentTask);
            } catch (Exception e) {
                currentTask.setStatus(TransferTask.Status.FAILED);
                currentTask.setErrorMessage(e.getMessage());
                if (callback != null) {
                    mainHandler.post(() -> callback.onTransferFailed(currentTask, e.getMessage()));
                }
            } finally {
                // Runs whether the task completed, failed or was skipped, so every task that
                // reached the executor is tallied; posting the next step keeps the chain going.
                completedTasks.add(currentTask);
                mainHandler.post(this::processNextTask);
            }
        });
    }
    
    private void processTask(TransferTask task) throws Exception {
        task.setStatus(TransferTask.Status.IN_PROGRESS);
        updateNotification();
        
        if (callback != null) {
            mainHandler.post(() -> callback.onTransferStarted(task));
        }
        
        // Check if file exists (for duplicate detection)
        boolean targetExists = checkFileExists(task);
        
        if (targetExists) {
            // The task's own action wins over the global one; if both are null, the callback is
            // asked.
            DuplicateAction action = task.getDuplicateAction();
            if (action == null) {
                action = globalDuplicateAction;
            }
            
            if (action == null) {
                // Prompt user for duplicate action
                notifyDuplicateDetected(task);
                
                // Wait for user response
                synchronized (this) {
                    // Waits in one-second slices, rechecking after each one, until an action is
                    // set or a cancel is requested.
                    while (task.getDuplicateAction() == null && !cancelRequested.get()) {
                        try {
                            wait(1000);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag, then throws so the outer catch marks
                            // the task failed.
                            Thread.currentThread().interrupt();
                            throw new IOException("Transfer interrupted");
                        }
                    }
                }
                action = task.getDuplicateAction();
            }
            
            // A skipped task returns before the transfer and gets no completed callback.
            if (action == DuplicateAction.SKIP) {
                task.setStatus(TransferTask.Status.SKIPPED);
                return;
            } else if (action == DuplicateAction.RENAME) {
                // Generate unique name
                String newPath = generateUniquePath(task);
                if (task.isDownload()) {
                    task.setLocalPath(newPath);
                } else {
                    task.setRemotePath(newPath);
                }
                // The displayed name follows the new path, e.g. "/sdcard/Download/a(1).txt" gives
                // "a(1).txt".
                task.setFileName(new File(newPath).getName());
            }
            // OVERWRITE: continue with transfer
        }
        
        // Perform the actual transfer
        if (task.isDownload()) {
            performDownload(task);
        } else {
            performUpload(task);
        }
        
        // Reached only when the transfer call returns without throwing.
        task.setStatus(TransferTask.Status.COMPLETED);
        if (callback != null) {
            mainHandler.post(() -> callback.onTransferCompleted(task));
        }
    }
    
    /**
     * Downloads check the local file and uploads ask the server; any exception counts as "not
     * existing", so the transfer goes ahead without a prompt.
     */
    private boolean checkFileExists(TransferTask task) {
        try {
            if (task.isDownload()) {
                File targetFile = new File(task.getLocalPath());
                return targetFile.exists();
            } else {
                return serverManager != null && serverManager.fileExists(task.getRemotePath());
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * If gathering file info throws, the task is set to overwrite, so the wait loop in processTask
     * ends at once.
     */
    private void notifyDuplicateDetected(TransferTask task) {
        try {
            FileExistsInfo existingInfo;
            FileExistsInfo newInfo;
            
            if (task.isDownload()) {
                File existing = new File(task.getLocalPath());
                existingInfo = new FileExistsInfo(existing.getName(), existing.length(), existing.lastModified());
                newInfo = new FileExistsInfo(task.getFileName(), task.getFileSize(), System.currentTimeMillis());
            } else {
                // Get remote file info
                FtpFileInfo remoteInfo = serverManager.getFileInfo(task.getRemotePath());
                existingInfo = new FileExistsInfo(
                    remoteInfo != null ? remoteInfo.getName() : task.getFileName(),
                    remoteInfo != null ? remoteInfo.getSize() : 0,
                    remoteInfo != null ? remoteInfo.getModifiedTime() : 0
                );
                File local = new File(task.getLocalPath());
                newInfo = new FileExistsInfo(local.getName(), local.length(), local.lastModified());
            }
            
            if (callback != null) {
                mainHandler.post(() -> callback.onDuplicateDetected(task, existingInfo, newInfo));
            }
        } catch (Exception e) {
            // Default to overwrite on error
            task.setDuplicateAction(DuplicateAction.OVERWRITE);
        }
    }
    
    /**
     * The name gets a counter before its extension, e.g. "/sd/a.txt" gives "/sd/a(1).txt", then
     * "a(2).txt" while that exists; "README" gives "README(1)", and ".bashrc" gives ".bashrc(1)"
     * because a leading dot is not treated as an extension.
     */
    private String generateUniquePath(TransferTask task) {
        String basePath = task.isDownload() ? task.getLocalPath() : task.getRemotePath();
        // The base path must contain '/'; paths built by addUploadTask and addDownloadTask always
        // contain one.
        String dir = basePath.substring(0, basePath.lastIndexOf('/'));
        String fileName = task.getFileName();
        String baseName, ext;
        
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot > 0) {
            baseName = fileName.substring(0, lastDot);
            ext = fileName.substring(lastDot);
        } else {
            baseName = fileName;
            ext = "";
        }
        
        int counter = 1;
        String newPath;
        do {
            newPath = dir + "/" + baseName + "(" + counter + ")" + ext;
            counter++;
        } while (checkPathExists(task.isDownload(), newPath));
        
        return newPath;
    }
    
    private boolean checkPathExists(boolean isDownload, String path) {
        try {
            if (isDownload) {
                return new File(path).exists();
            } else {
                return serverManager != null && serverManager.fileExists(path);
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The parent directory is created first so the server manager can write the local file.
     */
    private void performDownload(TransferTask task) throws Exception {
        if (serverManager == null) {
            throw new IOException("Server manager not available");
        }
        
        File localFile = new File(task.getLocalPath());
        
        // Ensure parent directory exists
        File parentDir = localFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        
        serverManager.downloadFile(
            task.getRemotePath(),
            localFile.getAbsolutePath(),
            new FtpProgressCallback() {
                @Override
                public void onTransferStarted(String fileName, long totalBytes) {
                    task.setBytesTransferred(0);
                }
                
                @Override
                public void onProgress(long bytesTransferred, long totalBytes, int percent) {
                    // Each progress report updates the task's byte count and the shared
                    // notification, then forwards the values to the callback.
                    task.setBytesTransferred(bytesTransferred);
                    updateNotification(task.getFileName(), percent);
                    
                    if (callback != null) {
                        mainHandler.post(() -> callback.onTransferProgress(task, percent, bytesTransferred, totalBytes));
                    }
                }
                
                @Override
                public void onTransferComplete(String fileName, long totalBytes) {
                    task.setBytesTransferred(totalBytes);
                }
                
                // Only the message is recorded here; the task's final status depends on whether
                // downloadFile throws.
                @Override
                public void onTransferFailed(String fileName, String error) {
                    task.setErrorMessage(error);
                }
                
                @Override
                public void onTransferCancelled(String fileName) {
                    task.setStatus(TransferTask.Status.CANCELLED);
                }
            }
        );
    }
    
    private void performUpload(TransferTask task) throws Exception {
        if (serverManager == null) {
            throw new IOException("Server manager not available");
        }
        
        File localFile = new File(task.getLocalPath());
        // A missing local file throws before any server call, so the task is marked failed.
        if (!localFile.exists()) {
            throw new IOException("Local file not found: " + task.getLocalPath());
        }
        
        serverManager.uploadFile(
            localFile.getAbsolutePath(),
            task.getRemotePath(),
            new FtpProgressCallback() {
                @Override
                public void onTransferStarted(String fileName, long totalBytes) {
                    task.setBytesTransferred(0);
                }
                
                @Override
                public void onProgress(long bytesTransferred, long totalBytes, int percent) {
                    // Same progress handling as downloads: bytes on the task, then the
                    // notification, then the callback.
                    task.setBytesTransferred(bytesTransferred);
                    updateNotification(task.getFileName(), percent);
                    
                    if (callback != null) {
                        mainHandler.post(() -> callback.onTransferProgress(task, percent, bytesTransferred, totalBytes));
                    }
                }
                
                @Override
                public void onTransferComplete(String fileName, long totalBytes) {
                    task.setBytesTransferred(totalBytes);
                }
                
                @Override
                public void onTransferFailed(String fileName, String error) {
                    task.setErrorMessage(error);
                }
                
                @Override
                public void onTransferCancelled(String fileName) {
                    task.setStatus(TransferTask.Status.CANCELLED);
                }
            }
        );
    }
    
    /**
     * Runs when a poll finds the queue empty; the flags and the global action are reset first so a
     * task added afterwards starts a fresh chain.
     */
    private void onQueueComplete() {
        isTransferring.set(false);
        cancelRequested.set(false);
        globalDuplicateAction = null;
        
        int successCount = 0;
        int failCount = 0;
        
        // For example, 3 completed, 1 failed and 1 skipped give success 3 and fail 1.
        for (TransferTask task : completedTasks) {
            if (task.isCompleted()) {
                successCount++;
            } else if (task.isFailed()) {
                failCount++;
            }
        }
        
        // Show completion notification
        showCompletionNotification(successCount, failCount);
        
        if (callback != null) {
            // Copies are needed because the lambda can capture only effectively final locals.
            final int finalSuccess = successCount;
            final int finalFail = failCount;
            mainHandler.post(() -> callback.onAllTransfersCompleted(finalSuccess, finalFail));
        }
        
        // Cleared after the counts are captured, so the next batch is tallied from zero.
        completedTasks.clear();
        // Stops the started service; Android keeps it running while clients remain bound.
        stopSelf();
    }
    
    // Notification methods
    
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            getString(R.string.text_ftp_transfer_notification_title),
            NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("FTP/SFTP file transfer progress");
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }
    
    /**
     * Uses the current task's stored progress, or "Preparing..." with progress 0 when no task is
     * set.
     */
    private void updateNotification() {
        String text = "Preparing...";
        int progress = 0;
        
        if (currentTask != null) {
            text = getString(R.string.text_ftp_transfer_notification_text, currentTask.getFileName());
            progress = currentTask.getProgress();
        }
        
        notificationManager.notify(NOTIFICATION_ID, 
            buildNotification(text, progress, transferQueue.size()));
    }
    
    /**
     * Called from transfer progress callbacks with the percent reported by the server manager.
     */
    private void updateNotification(String fileName, int progress) {
        String text = getString(R.string.text_ftp_transfer_notification_text, fileName);
        notificationManager.notify(NOTIFICATION_ID, 
            buildNotification(text, progress, transferQueue.size()));
    }
    
    private Notification buildNotification(String text, int progress, int queueSize) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required for pending intents on newer Android versions;
        // FLAG_UPDATE_CURRENT refreshes the existing pending intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, flags);
        
        // Cancel action
        Intent cancelIntent = new Intent(this, FtpTransferService.class);
        // The notification's cancel button delivers ACTION_CANCEL_ALL to onStartCommand, which
        // clears the queue and stops the current transfer.
        cancelIntent.setAction(ACTION_CANCEL_ALL);
        int cancelFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent cancelPendingIntent = PendingIntent.getService(
            this, 0, cancelIntent, cancelFlags
        );
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_ftp_transfer)
            .setContentTitle(getString(R.string.text_ftp_transfer_notification_title))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .addAction(R.drawable.ic_close, getString(R.string.text_ftp_transfer_cancel), cancelPendingIntent);
        
        // A positive percent shows a bar out of 100; 0 shows an indeterminate bar.
        if (progress > 0) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, true);
        }
        
        // The subtext shows only the tasks still waiting, not the current one.
        if (queueSize > 0) {
            builder.setSubText(getString(R.string.text_ftp_transfer_queue_count, queueSize));
        }
        
        return builder.build();
    }
    
    private void showCompletionNotification(int successCount, int failCount) {
        String text;
        // With no failures a string resource is used; otherwise the text is built directly, e.g.
        // "3 completed, 1 failed".
        if (failCount == 0) {
            text = getString(R.string.text_ftp_transfer_complete_notification, successCount);
        } else {
            text = successCount + " completed, " + failCount + " failed";
        }
        
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this, 0, new Intent(this, MainActivity.class), flags
        );
        
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_ftp_transfer)
            .setContentTitle(getString(R.string.text_ftp_transfer_complete))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build();
        
        // Uses a different id from the ongoing notification, so the summary is posted as its own
        // notification, which the user can dismiss by tapping it.
        notificationManager.notify(NOTIFICATION_ID + 1, notification);
    }
}
