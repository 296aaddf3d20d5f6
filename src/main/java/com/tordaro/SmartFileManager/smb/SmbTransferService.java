/*
 * Runs SMB uploads and downloads one at a time from a queue as an Android service, with progress
 * notifications, handling of duplicate names and cancellation. Clients bind through
 * TransferBinder, register a TransferCallback and enqueue tasks. addTask starts the chain, and
 * processNextTask polls the next task on the main thread and hands it to a single-thread executor.
 * There processTask checks for an existing target, transfers through SmbManager, records the
 * result and posts processNextTask back to the main thread. The threads share the queue, the
 * current task, the transferring and cancel flags, and the global duplicate choice; when the queue
 * empties, onQueueComplete reports totals, resets those flags and stops the service.
 */
package com.tordaro.SmartFileManager.smb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.FileErrors;
import unnamed.LogBuilder;

/**
 * 전송 큐 관리 서비스
 * - 순차 처리 
 * - 중복 파일 처리 -> pending 
 * - 진행률 알림
 * - 취소 기능
 */
public class SmbTransferService extends Service {

    private static final String LOG_TAG1 = "SmbTransferService";
    private static final String LOG_TAG2 = "FM";
    
    // Intent 액션
    public static final String ACTION_CANCEL_ALL = "com.tordaro.SmartFileManager.action.SMB_CANCEL_ALL";
    public static final String ACTION_CANCEL_TRANSFER = "com.tordaro.SmartFileManager.action.SMB_CANCEL_TRANSFER";
    public static final String ACTION_START_TRANSFER = "com.tordaro.SmartFileManager.action.SMB_START_TRANSFER";
    
    // 알림 관련
    private static final String CHANNEL_ID = "smb_transfer_channel";
    /**
     * Progress notifications reuse this ID, so each update replaces the last one; the completion
     * summary uses NOTIFICATION_ID + 1 and is posted separately.
     */
    private static final int NOTIFICATION_ID = 200;

    /**
     * 전송 이벤트 콜백 (UI 업데이트용)
     */
    public interface TransferCallback {
        /**
         * Every method here is invoked through mainHandler.post, so implementations run on the
         * main thread and may touch the UI directly.
         */
        void onTransferStarted(SmbTransferTask task);
        void onTransferProgress(SmbTransferTask task, int percent, long bytesTransferred, long totalBytes);
        void onTransferCompleted(SmbTransferTask task);
        void onTransferFailed(SmbTransferTask task, String error);
        void onTransferCancelled(SmbTransferTask task);
        void onAllTransfersCompleted(int successCount, int failCount);
        /**
         * Sent when the target already exists and neither the task nor the global setting holds a
         * choice; the worker thread then waits until respondToDuplicate supplies an action for
         * this task.
         */
        void onDuplicateDetected(SmbTransferTask task, FileExistsInfo existingInfo, FileExistsInfo newInfo);
    }

    /**
     * 중복 파일 정보
     */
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

    // 전송 큐
    private final Queue<SmbTransferTask> transferQueue = new ConcurrentLinkedQueue<>();
    
    // 완료된 작업 (결과 집계용)
    private final List<SmbTransferTask> completedTasks = new ArrayList<>();
    
    // 상태
    private final AtomicBoolean isTransferring = new AtomicBoolean(false);
    /**
     * Set by either cancel method and cleared only in onQueueComplete, so once it is set every
     * task still polled is marked CANCELLED; it is also exposed to SmbManager through
     * ProgressCallback.isCancelled.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);

    // 현재 작업
    private volatile SmbTransferTask currentTask;

    // 글로벌 중복 처리 설정
    private SmbTransferTask.DuplicateAction globalDuplicateAction = null;

    // 콜백
    private TransferCallback callback;

    // Executor
    private ExecutorService executor;
    /**
     * Handler on the main looper that carries every callback and every processNextTask call after
     * the first, so queue steps and UI events run in the order they were posted.
     */
    private Handler mainHandler;

    // 시스템 서비스
    private NotificationManager notificationManager;
    private SmbManager smbManager;

    // Binder
    private final IBinder binder = new TransferBinder();

    /**
     * Returned from onBind; getService gives the bound client this instance so it can call
     * addTask, setCallback and respondToDuplicate directly.
     */
    public class TransferBinder extends Binder {
        public SmbTransferService getService() {
            return SmbTransferService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single worker thread means at most one processTask runs at a time, which the shared
        // currentTask field relies on.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        smbManager = SmbManager.getInstance(this);
        // The channel must exist before any notify call, since every notification here is built on
        // CHANNEL_ID.
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the cancel flag first so a task waiting for a duplicate answer leaves its loop;
        // shutdownNow then interrupts the worker thread.
        cancelAllTransfers();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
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
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the check above allows for.
        return START_STICKY;
    }

    /**
     * 전송 큐에 작업 추가 (다운로드)
     */
    public void addDownloadTask(SmbServer server, String remotePath, String localPath,
                                String fileName, long fileSize) {
        // The local target is localPath joined with fileName, so localPath is the destination
        // folder while remotePath is the full source path.
        SmbTransferTask task = new SmbTransferTask(
                SmbTransferTask.Type.DOWNLOAD, server, remotePath, LogBuilder.joinPath(localPath, "/", fileName), fileName, fileSize);
        addTask(task);
    }

    /**
     * 전송 큐에 작업 추가 (업로드)
     */
    public void addUploadTask(SmbServer server, String remotePath, String localPath,
                              String fileName, long fileSize) {
        // fileName을 remotePath에 추가
        String fullRemotePath;
        // Example: remotePath "share/docs/" with "a.txt" goes through appendPath, while
        // "share/docs" goes through joinPath with an explicit "/" separator; in both cases
        // localPath stays the full source file path.
        if (remotePath.endsWith("/")) {
            fullRemotePath = LogBuilder.appendPath(remotePath, fileName);
        } else {
        	fullRemotePath = LogBuilder.joinPath(remotePath, "/", fileName);
        }

        SmbTransferTask task = new SmbTransferTask(
                SmbTransferTask.Type.UPLOAD, server, fullRemotePath, localPath, fileName, fileSize);
                
        addTask(task);
    }

    /**
     * 전송 큐에 작업 추가
     */
    public void addTask(SmbTransferTask task) {
        // If a chain is already running, the new task just waits in the queue and only the queue
        // count in the notification is refreshed.
        transferQueue.offer(task);
        if (!isTransferring.get()) {
            startProcessingQueue();
        } else {
            updateNotification();
        }
    }

    /**
     * 큐 처리 시작
     */
    private void startProcessingQueue() {
        // compareAndSet lets only one caller switch the flag from false to true, so concurrent
        // addTask calls start at most one processing chain.
        if (isTransferring.compareAndSet(false, true)) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(
                    getString(R.string.text_smb_transfer_starting), 0, 0));
            // This first call runs on the caller's thread; later calls come from the main handler.
            processNextTask();
        }
    }

    /**
     * 다음 작업 처리
     */
    private void processNextTask() {
        // The field is replaced at each step, and both the worker and the posted callbacks read
        // the field rather than a local copy.
        currentTask = transferQueue.poll();

        if (currentTask == null) {
            // 모든 작업 완료
            onQueueComplete();
            return;
        }

        // 취소 요청 확인
        if (cancelRequested.get()) {
            // Once cancellation is requested, each remaining queued task is marked CANCELLED
            // without any transfer, and the method recurses to the next poll until the queue is
            // empty and onQueueComplete runs; these tasks are not added to completedTasks.
            currentTask.setStatus(SmbTransferTask.Status.CANCELLED);
            if (callback != null) {
                mainHandler.post(() -> callback.onTransferCancelled(currentTask));
            }
            processNextTask();
            return;
        }

        if (executor == null) return;

        // Hands the transfer to the worker thread; processTask posts the next step back when it is
        // done.
        executor.execute(this::processTask);
    }

    /**
     * 개별 작업 처리
     */
    private void processTask() {
    	
    	// Runs on the worker thread. Whatever the outcome, including the SKIP return, finally
    	// records the task and posts processNextTask, which keeps the chain moving one task at a
    	// time.
    	try {
    		
    		currentTask.setStatus(SmbTransferTask.Status.IN_PROGRESS);
    		updateNotification();
            if (callback != null) {
                // Posted callbacks read currentTask when they run; the finally block posts
                // processNextTask after them, so they run before the field is replaced.
                mainHandler.post(() -> callback.onTransferStarted(currentTask));
            }
                
            // 중복 파일 체크
            if (checkFileExists(currentTask)) {
 
            	// The task's own choice takes priority over the global one set by applyToAll or
            	// setGlobalDuplicateAction; null from both means the user has to be asked.
            	SmbTransferTask.DuplicateAction action = currentTask.getDuplicateAction();
                if (action == null) {
                    action = globalDuplicateAction;
                }
                if (action == null) {
                    // 사용자 응답 대기
                    notifyDuplicateDetected(currentTask);
                    // Waits on the service monitor, waking on respondToDuplicate's notifyAll or
                    // every second to recheck, until this task gets an action or cancellation is
                    // requested.
                    synchronized (this) {
                        while (currentTask.getDuplicateAction() == null && !cancelRequested.get()) {
                            try {
                                wait(1000);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and turns the interruption into a
                                // plain IOException, which the generic catch below records as
                                // FAILED.
                                Thread.currentThread().interrupt();
                                throw new IOException("Transfer interrupted");
                            }
                        }
                    }
                    action = currentTask.getDuplicateAction();
                }

                // A skipped task gets no callback, and onQueueComplete counts it as neither
                // success nor failure.
                if (action == SmbTransferTask.DuplicateAction.SKIP) {
                    currentTask.setStatus(SmbTransferTask.Status.SKIPPED);
                    return;
                } else if (action == SmbTransferTask.DuplicateAction.RENAME) {
                    // The unique path replaces the destination (local for a download, remote for
                    // an upload) and the file name, so the transfer and later notifications use
                    // the renamed target.
                    String newPath = generateUniquePath(currentTask);

                    if (currentTask.isDownload()) {
                    	currentTask.setLocalPath(newPath);
                    } else {
                    	currentTask.setRemotePath(newPath);
                    }
                    currentTask.setFileName(new File(newPath).getName());
                }
                // OVERWRITE 는 그대로 진행
            }
            
            // 실제 전송 (진행률 콜백은 별도 fun.에서 처리됨)
            if (currentTask.isDownload()) {
            	performDownload(currentTask);
            } else {
            	performUpload(currentTask);
            }

            // Reached only if performDownload or performUpload returned normally.
            currentTask.setStatus(SmbTransferTask.Status.COMPLETED);
            if (callback != null) {
                mainHandler.post(() -> callback.onTransferCompleted(currentTask));
            }

    	// InterruptedIOException은 Exception을 상속하므로 먼저 catch
    	} catch (InterruptedIOException e) {
            // A cancelled transfer surfaces as InterruptedIOException, after performDownload or
            // performUpload has tried to remove the partial target.
            currentTask.setStatus(SmbTransferTask.Status.CANCELLED);
            if (callback != null) {
                mainHandler.post(() -> callback.onTransferCancelled(currentTask));
            }
    	} catch (Exception e) {
            // e.getMessage() may be null; it is stored and passed to the callback as it is.
            currentTask.setStatus(SmbTransferTask.Status.FAILED);
            currentTask.setErrorMessage(e.getMessage());
            if (callback != null) {
                mainHandler.post(() -> callback.onTransferFailed(currentTask, e.getMessage()));
            }
    	} finally {
    		
    		// 결과 저장 후 다음 작업 진행
	        completedTasks.add(currentTask);
	        // Posting instead of calling directly moves the next poll to the main thread and lets
	        // this worker call return before the next task is submitted to the single-thread
	        // executor.
	        mainHandler.post(() -> processNextTask());
    		
    	}
    }

    /**
     * 중복 파일 체크
     */
    private boolean checkFileExists(SmbTransferTask task) {
        // Downloads check the local destination and uploads ask the SMB server; any exception
        // counts as not existing, so the transfer goes ahead without the duplicate step.
        try {
            if (task.isDownload()) {
                return new File(task.getLocalPath()).exists();
            } else {
                return smbManager.fileExists(task.getServer(), task.getRemotePath());
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 고유한 이름 생성 (이름(1), 이름(2), ...)
     */
    private String generateUniquePath(SmbTransferTask task) {
        // Example: path ".../Download/report.pdf" with name "report.pdf" gives dir ".../Download",
        // baseName "report" and ext ".pdf", then tries report(1).pdf, report(2).pdf and so on
        // until one is free. ".bashrc" has dotIndex 0, so it becomes ".bashrc(1)". The path must
        // contain '/', otherwise substring(0, -1) throws and the task fails.
        String basePath = task.isDownload() ? task.getLocalPath() : task.getRemotePath();
        String dir = basePath.substring(0, basePath.lastIndexOf('/'));
        String name = task.getFileName();
        int dotIndex = name.lastIndexOf('.');
        String ext = dotIndex > 0 ? name.substring(dotIndex) : "";
        String baseName = dotIndex > 0 ? name.substring(0, dotIndex) : name;

        int counter = 1;
        String newPath;
        do {
            newPath = LogBuilder.joinPath(dir, "/", baseName + "(" + counter + ")" + ext);
            counter++;
        } while (checkPathExists(task.isDownload(), task.getServer(), newPath));

        return newPath;
    }

    /**
     * An exception during the check counts as free, which ends the rename loop on that candidate.
     */
    private boolean checkPathExists(boolean isDownload, SmbServer server, String path) {
        try {
            if (isDownload) {
                return new File(path).exists();
            } else {
                return smbManager.fileExists(server, path);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 중복 파일 발견 알림
     */
    private void notifyDuplicateDetected(SmbTransferTask task) {
        // If reading either side's info throws, the task is set to OVERWRITE, which ends the wait
        // loop in processTask at once, and no dialog is requested.
        try {
            FileExistsInfo existingInfo;
            FileExistsInfo newInfo;

            // For a download, the incoming file's size comes from the task and its lastModified is
            // the current time.
            if (task.isDownload()) {
                File existing = new File(task.getLocalPath());
                existingInfo = new FileExistsInfo(existing.getName(), existing.length(), existing.lastModified());
                newInfo = new FileExistsInfo(task.getFileName(), task.getFileSize(), System.currentTimeMillis());
            } else {
                // If getFileInfo returns null, the existing side falls back to the task's file
                // name with size and time of 0.
                SmbFileInfo existing = smbManager.getFileInfo(task.getServer(), task.getRemotePath());
                existingInfo = new FileExistsInfo(existing != null ? existing.getName() : task.getFileName(),
                        existing != null ? existing.getSize() : 0, existing != null ? existing.getLastModified() : 0);
                File newFile = new File(task.getLocalPath());
                newInfo = new FileExistsInfo(newFile.getName(), newFile.length(), newFile.lastModified());
            }

            if (callback != null) {
                mainHandler.post(() -> callback.onDuplicateDetected(task, existingInfo, newInfo));
            }
        } catch (Exception e) {
            // 정보 조회 실패 시 기본 덮어쓰기
            task.setDuplicateAction(SmbTransferTask.DuplicateAction.OVERWRITE);
        }
    }

    /**
     * 다운로드 수행
     */
    private void performDownload(SmbTransferTask task) throws Exception {
        // Missing parent folders are created first, because FileOutputStream does not create
        // directories.
        File localFile = new File(task.getLocalPath());
        File parentDir = localFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        // FileOutputStream creates or truncates the target, so with OVERWRITE the old content is
        // gone as soon as the stream opens.
        try (FileOutputStream fos = new FileOutputStream(localFile)) {
        	smbManager.downloadFile(task.getServer(), task.getRemotePath(), fos,
                    new SmbManager.ProgressCallback() {
                        @Override
                        public void onProgress(int percent, long bytesTransferred, long totalBytes) {
                            // Each progress report stores the byte count, refreshes the shared
                            // notification with the percent and forwards the values to the UI
                            // callback on the main thread.
                            task.setBytesTransferred(bytesTransferred);
                            updateNotification(task.getFileName(), percent);
                            if (callback != null) {
                            	mainHandler.post(() -> callback.onTransferProgress(task, percent, bytesTransferred, totalBytes));
                            }
                        }
                        @Override
                        public void onComplete() {
                            // On completion the count is set to the task's expected size, not the
                            // last reported value.
                            task.setBytesTransferred(task.getFileSize());
                        }
                        @Override
                        public void onError(String error) {
                            task.setErrorMessage(error);
                        }
                        @Override
                        public boolean isCancelled() {
                            // Reads the same flag that both cancel methods set.
                            return cancelRequested.get();
                        }
                    });
        } catch (InterruptedIOException e) {
            // 취소 시 불완전한 파일 삭제
            if (localFile.exists()) {
                // Only the cancel path deletes the partial file; other exceptions propagate and
                // leave it in place. Rethrowing lets processTask mark the task CANCELLED.
                localFile.delete();
            }
            throw e;
        }
    }

    /**
     * Used during transfers: shows the reported percent and the number of tasks still waiting. The
     * no-argument updateNotification uses currentTask's own progress instead.
     */
    private void updateNotification(String taskFileName, int percent) {
        String text = getString(R.string.text_smb_transfer_notification_text, taskFileName);
        Notification notification = buildNotification(text, percent, transferQueue.size());
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 업로드 수행
     */
    private void performUpload(SmbTransferTask task) throws Exception {
        // The upload size comes from the local file's length when the stream opens, not from the
        // fileSize given when the task was queued.
        File localFile = new File(task.getLocalPath());
        if (localFile.exists()) {
            try (FileInputStream fis = new FileInputStream(localFile)) {
            	
            	smbManager.uploadFile(task.getServer(), task.getRemotePath(), fis, localFile.length(),
                        new SmbManager.ProgressCallback() {
                            @Override
                            public void onProgress(int percent, long bytesTransferred, long totalBytes) {
                                task.setBytesTransferred(bytesTransferred);
                                updateNotification(task.getFileName(), percent);
                                if (callback != null) {
                                	mainHandler.post(() -> callback.onTransferProgress(task, percent, bytesTransferred, totalBytes));
                                }
                            }
                            @Override
                            public void onComplete() {
                                task.setBytesTransferred(task.getFileSize());
                            }
                            @Override
                            public void onError(String error) {
                                task.setErrorMessage(error);
                            }
                            @Override
                            public boolean isCancelled() {
                                return cancelRequested.get();
                            }
                        });
            	
            } catch (InterruptedIOException e) {
                // 취소 시 불완전한 원격 파일 삭제
                try {
                	// Deleting the partial remote file is best effort; a failed delete is ignored
                	// so the cancellation is still rethrown.
                	smbManager.delete(task.getServer(), task.getRemotePath());
                } catch (Exception ignored) {}
                throw e;
            }
        } else {
        	// A missing source file is passed to FileErrors.notFound with its path and a message
        	// prefix instead of opening a stream.
        	FileErrors.notFound(task.getLocalPath(), "Local file not found: ");
        }
    }

    /**
     * 큐 전체 완료
     */
    private void onQueueComplete() {
        // Resetting both flags and the global choice lets the next addTask start a fresh chain
        // with no cancel request or duplicate choice carried over.
        isTransferring.set(false);
        cancelRequested.set(false);
        globalDuplicateAction = null;

        int success = 0;
        int fail = 0;
        // Only COMPLETED and FAILED tasks are counted; skipped and cancelled ones add to neither
        // number.
        for (SmbTransferTask t : completedTasks) {
            if (t.isCompleted()) {
                success++;
            } else if (t.isFailed()) {
                fail++;
            }
        }

        // 완료 알림
        showCompletionNotification(success, fail);

        if (callback != null) {
            // Copied into effectively final locals so the lambda can capture them.
            int successCount = success;
            int failCount = fail;
        	mainHandler.post(() -> callback.onAllTransfersCompleted(successCount, failCount));
        }
        // Cleared after counting, so getCompletedTasks returns an empty list once a batch has
        // finished.
        completedTasks.clear();

        // 서비스 종료
        stopSelf();
    }

    /**
     * 진행 중인 큐 전체 취소
     */
    public void cancelAllTransfers() {
        // Clearing the queue means processNextTask finds it empty after the running task; the flag
        // tells the running transfer and any duplicate wait to stop.
        cancelRequested.set(true);
        transferQueue.clear();
    }

    /**
     * 현재 작업 취소 요청
     */
    public void cancelCurrentTransfer() {
        // Only sets the shared flag, which also makes processNextTask mark every remaining queued
        // task CANCELLED until the queue drains.
        cancelRequested.set(true);
    }

    /**
     * 중복 파일 대화상자 응답
     */
    public void respondToDuplicate(String taskId, SmbTransferTask.DuplicateAction action,
                                   boolean applyToAll) {
        // With applyToAll the choice also becomes the global default, so later clashes in this
        // batch are settled without asking; onQueueComplete clears it.
        if (applyToAll) {
            globalDuplicateAction = action;
        }
        // An answer for a task that is no longer current only affects the global setting.
        // notifyAll wakes the worker from wait at once instead of after its one-second timeout.
        if (currentTask != null && currentTask.getTaskId().equals(taskId)) {
            currentTask.setDuplicateAction(action);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void setGlobalDuplicateAction(SmbTransferTask.DuplicateAction action) {
        this.globalDuplicateAction = action;
    }

    public void clearGlobalDuplicateAction() {
        this.globalDuplicateAction = null;
    }

    public List<SmbTransferTask> getCompletedTasks() {
        // Returns a copy so callers cannot change the list used for counting.
        return new ArrayList<>(completedTasks);
    }
    public int getQueueSize() {
        return transferQueue.size();
    }

    public boolean isTransferring() {
        return isTransferring.get();
    }

    public SmbTransferTask getCurrentTask() {
        return currentTask;
    }

    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }


    // Notification
    private void createNotificationChannel() {
        // IMPORTANCE_LOW keeps progress updates silent; NotificationChannel needs API level 26 or
        // later.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.text_smb_transfer_notification_title), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("SMB file transfer progress");
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification(String text, int progress, int queueSize) {
        Intent openIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openPending = PendingIntent.getActivity(this, 0,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The cancel button sends ACTION_CANCEL_ALL to onStartCommand, which cancels the whole
        // queue.
        Intent cancelIntent = new Intent(this, SmbTransferService.class);
        cancelIntent.setAction(ACTION_CANCEL_ALL);
        PendingIntent cancelPending = PendingIntent.getService(this, 0,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_sync)
                .setContentTitle(getString(R.string.text_smb_transfer_notification_title))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(openPending)
                .addAction(R.drawable.ic_close, getString(R.string.text_smb_transfer_cancel), cancelPending);

        // A percent of 0 shows an indeterminate bar, for example while a task is starting or
        // before its first progress report; values from 1 to 100 show a determinate bar.
        if (progress > 0) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, true);
        }

        if (queueSize > 0) {
            // Example: with 3 tasks waiting, the subtext is "3" followed by the queue-count
            // string.
            builder.setSubText(queueSize + getString(R.string.text_smb_transfer_queue_count));
        }

        return builder.build();
    }

    private void updateNotification() {
        // With no current task, the text switches to the preparing string and the bar is
        // indeterminate.
        String text = currentTask != null
                ? getString(R.string.text_smb_transfer_notification_text, currentTask.getFileName())
                : getString(R.string.text_smb_transfer_preparing);
        int progress = currentTask != null ? currentTask.getProgress() : 0;
        Notification notification = buildNotification(text, progress, transferQueue.size());
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showCompletionNotification(int success, int fail) {
        String text;
        // With no failures the localized string is used; otherwise the text is built directly, for
        // example "4 completed, 1 failed".
        if (fail == 0) {
            text = getString(R.string.text_smb_transfer_complete_notification, success);
        } else {
            text = success + " completed, " + fail + " failed";
        }
        PendingIntent openPending = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_sync)
                .setContentTitle(getString(R.string.text_smb_transfer_complete))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(openPending)
                .build();
        // Posted under NOTIFICATION_ID + 1 with auto-cancel, so it is separate from the ongoing
        // progress notification and is dismissed when tapped.
        notificationManager.notify(NOTIFICATION_ID + 1, notification);
    }
}
