/*
 * Builds one ZIP archive from one or more files or folders and writes it into the folder that
 * holds the first item, with the work on a single background thread and a progress dialog on the
 * main thread. A non-empty `compress` call resets the shared counters and pre-computes the file
 * count and total byte size. It then starts an `EnhancedCompressTask`, which posts dialog creation
 * to the main handler and queues `performZip` on the executor. `compressFile` walks each item
 * recursively and updates the shared fields `currentFileName`, `compressedFileCount` and
 * `processedBytes`; it also posts label and percent updates back to the main handler. When the job
 * ends, a success or failure handler closes the dialog through `DelayedProgressHelper` and shows a
 * toast; on success it also runs the completion callback.
 */
package com.tordaro.SmartFileManager.util;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressManager {

    private static final String LOG_TAG1 = "CompressManager";
    private static final String LOG_TAG2 = "FM";

    private final MainActivity activity;
    /**
     * With a single worker thread, jobs queued on the same manager run one at a time, in the order
     * they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every dialog and label change made from the worker is carried
     * out on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String destinationPath;
    /**
     * Filled by summing `FileUtils.getFileCount` over the input list; it is only displayed and is
     * not used for the percent.
     */
    private int totalFileCount; // 전체 파일 개수
    /**
     * Incremented on the worker after each file's entry is closed; the label shows this value plus
     * one as the index of the file in progress.
     */
    private int compressedFileCount = 0; // 현재 압축된 파일 개수
    private String currentFileName; // 현재 압축 중인 파일명
    private Runnable onCompletionCallback;

    // 크기 기반 진행률을 위한 변수 추가
    private long totalBytes;          // 압축할 모든 파일의 전체 바이트 크기
    /**
     * Cumulative across every file of one job; it is the numerator of the percent shown in the
     * dialog.
     */
    private long processedBytes = 0;  // 현재까지 처리된 바이트 크기

    // 성능 최적화 상수
    private static final int BUFFER_SIZE = 8 * 1024; // 버퍼 크기 8KB
    /**
     * With 8 KB reads, about ten reads pass between percent posts while this threshold governs.
     */
    private static final int PROGRESS_UPDATE_THRESHOLD = 80 * 1024; // 80KB마다 UI 업데이트

    /**
     * 압축 레벨 설정 (선택사항)
     * 현재는 기본값(-1) 사용 중
     */
    private int compressionLevel = Deflater.DEFAULT_COMPRESSION;

    public CompressManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 단일 파일/폴더를 압축합니다.
     * @param file 압축할 파일
     * @param zipName 압축 파일명
     */
    public void compress(File file, String zipName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "compress() single file");
        ArrayList<File> fileList = new ArrayList<>();
        fileList.add(file);
        compress(fileList, zipName);
    }

    /**
     * 여러 파일/폴더를 하나의 ZIP 파일로 압축합니다.
     * @param fileList 압축할 파일 리스트
     * @param zipName 압축 파일명 (예: "backup.zip")
     */
    public void compress(List<File> fileList, String zipName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "compress() multiple files");
        // A null or empty list returns at once: no dialog, no archive and no callback.
        if (fileList == null || fileList.isEmpty()) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Empty file list cannot be compressed.");
            return;
        }

        // The archive goes beside the first item, e.g. `/x/docs/a.txt` with `"backup.zip"` gives
        // `/x/docs/backup.zip`.
        String baseDir = fileList.get(0).getParent();
        destinationPath = baseDir + File.separator + zipName;

        // 전체 작업 개수 계산
        totalFileCount = 0;
        // These counters reset so that a new job on the same manager starts from zero.
        compressedFileCount = 0;
        processedBytes = 0;
        for (File file : fileList) {
            totalFileCount += FileUtils.getFileCount(file);
        }

        // totalBytes를 fileList를 기반으로 한 번만 계산
        this.totalBytes = calculateTotalSize(fileList);

        // 압축 작업 시작
        new EnhancedCompressTask().execute(fileList);
    }

    /**
     * Recursively sums the lengths of non-directory entries; a directory whose `listFiles` returns
     * null adds 0.
     */
    private long calculateFileSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += calculateFileSize(child); // 재귀적으로 크기 합산
                }
            }
            return size;
        } else {
            return file.length();
        }
    }

    private long calculateTotalSize(List<File> fileList) {
        long totalSize = 0;
        for (File file : fileList) {
            totalSize += calculateFileSize(file);
        }
        return totalSize;
    }

    private String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /**
     * 압축 작업 완료 후 호출될 콜백을 설정합니다.
     * @param callback 완료 시 실행할 Runnable
     */
    public void setOnCompletionCallback(Runnable callback) {
        this.onCompletionCallback = callback;
    }

    /**
     * 압축 레벨을 설정합니다.
     * @param level Deflater.DEFAULT_COMPRESSION (-1), Deflater.BEST_SPEED (1), Deflater.BEST_COMPRESSION (9) 등
     */
    public void setCompressionLevel(int level) {
        this.compressionLevel = level;
    }

    // 압축 작업을 수행하는 내부 클래스
    public class EnhancedCompressTask {
        private AlertDialog progressDialog;
        private ProgressBar progressBar;
        private TextView textCurrentFile;
        private TextView textFileCounter;
        private TextView textProgress;
        private TextView textDestinationPath;
        private TextView textSizeInfo;

        private DelayedProgressHelper delayedHelper;

        private EnhancedCompressTask() {
        }

        public void execute(List<File> fileList) {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() started");
            // 1. onPreExecute() 역할: 메인 스레드에서 UI 초기화
            handler.post(this::createProgressDialog);

            // 2. doInBackground() 역할: 백그라운드 스레드에서 압축 작업 수행
            executor.execute(() -> performZip(fileList));
        }

        // onPreExecute 로직
        private void createProgressDialog() {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() - Creating ProgressDialog");
            // 커스텀 다이얼로그 생성
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_compress_progress, null);

            // UI 요소 연결
            progressBar = dialogView.findViewById(R.id.progressBar);
            textCurrentFile = dialogView.findViewById(R.id.textCurrentFile);
            textFileCounter = dialogView.findViewById(R.id.textFileCounter);
            textProgress = dialogView.findViewById(R.id.textProgress);
            textDestinationPath = dialogView.findViewById(R.id.textDestinationPath);
            textSizeInfo = dialogView.findViewById(R.id.textSizeInfo);

            // 초기값 설정
            progressBar.setMax(100);
            progressBar.setProgress(0);
            textCurrentFile.setText(activity.getString(R.string.text_preparing));
            textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, 0, String.valueOf(totalFileCount)));
            textProgress.setText(R.string.text_progress_zero_percent);
            textDestinationPath.setText(destinationPath);
            textSizeInfo.setText(formatSize(0) + " / " + formatSize(totalBytes)); // 초기 크기 정보 표시

            builder.setView(dialogView);
            // Backing out only closes the dialog; nothing here stops the worker, which keeps
            // writing the archive.
            builder.setCancelable(true); // 뒤로가기로 취소 가능
            builder.setTitle(R.string.text_compress);

            progressDialog = builder.create();

            // 지연 표시 헬퍼 생성 및 실행 (500ms 지연)
            delayedHelper = new DelayedProgressHelper(
                    this::showProgressIfActive,
                    this::dismissProgress,
                    500
            );
            delayedHelper.showDelayed();
        }

        // 진행률 및 크기 정보 갱신
        private void updateProgress(int percent, long processedBytes) {
            Logger.d(LOG_TAG1, LOG_TAG2, ("updateProgress(): ") + percent + "%");
            // The null checks cover updates that arrive before `createProgressDialog` has assigned
            // the views.
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (textProgress != null) {
                textProgress.setText(percent + "%");
            }
            // 바이트 기반 크기 정보 추가
            if (textSizeInfo != null) {
                textSizeInfo.setText(formatSize(processedBytes) + " / " + formatSize(totalBytes));
            }
        }

        private void updateCurrentFileLabels() {
            textCurrentFile.setText(currentFileName);
            // The label shows the index of the file in progress: with two files already closed it
            // reads 3 of the total.
            textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, compressedFileCount + 1, String.valueOf(totalFileCount)));
        }

        private void applyProgress(int percent, long processedBytes) {
            updateProgress(percent, processedBytes);
        }

        private void showProgressIfActive() {
            // Showing a dialog on an activity that is finishing is avoided.
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }

        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * 실제 ZIP 압축 로직
         */
        private void performZip(List<File> fileList) {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() - ZIP operation started");
            // Try-with-resources closes the zip stream first, which finishes the archive, and then
            // the file stream; this also happens when an error is thrown.
            try (FileOutputStream fos = new FileOutputStream(destinationPath);
                 ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) { // BufferedOutputStream 사용

                // 압축 레벨 설정
                zos.setLevel(compressionLevel);

                for (File file : fileList) {
                    // Top-level items start with an empty parent path, so they sit at the root of
                    // the archive.
                    compressFile(file, "", zos);
                }

                zos.flush();
                handler.post(this::onZipSucceeded);
            } catch (Exception e) {
                // Any exception, including an unreadable file, ends the whole job and takes the
                // failure path.
                handler.post(this::onZipFailed);
                Logger.e(LOG_TAG1, LOG_TAG2, ("Compression error: ") + e);
            }
        }

        private void onZipSucceeded() {
            delayedHelper.dismiss();
            Toast.makeText(activity, R.string.text_compressing_success, Toast.LENGTH_SHORT).show();
            // The callback runs only on success and on the main thread; if it throws, the
            // exception is logged so the remaining steps still happen.
            if (onCompletionCallback != null) {
                try {
                    onCompletionCallback.run();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ("Completion callback error: ") + e);
                }
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "ZIP operation completed");
        }

        private void onZipFailed() {
            delayedHelper.dismiss();
            Toast.makeText(activity, R.string.text_compressing_error, Toast.LENGTH_SHORT).show();
        }

        /**
         * 개별 파일/폴더 압축 (재귀) - 최적화된 버전
         */
        private void compressFile(File file, String parentDir, ZipOutputStream zos) throws IOException {
            Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - Processing: " + file.getName());

            if (file.isDirectory()) {
                // ZIP entry names use "/" on every platform: parent `"docs"` plus folder `"img"`
                // gives `"docs/img"`.
                String zipDirName = parentDir.isEmpty() ? file.getName() : parentDir + "/" + file.getName();
                File[] children = file.listFiles();

                // An empty or unlistable folder becomes an explicit entry ending in "/", which
                // marks a directory in ZIP. A non-empty folder gets no entry of its own and
                // appears only in its files' paths.
                if (children == null || children.length == 0) {
                    // 빈 폴더
                    Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - Adding empty directory: " + zipDirName);
                    zos.putNextEntry(new ZipEntry(zipDirName + "/"));
                    zos.closeEntry();
                } else {
                    // 폴더 내 파일들 처리
                    for (File child : children) {
                        compressFile(child, zipDirName, zos);
                    }
                }
            } else {
                String zipFileName = parentDir.isEmpty() ? file.getName() : parentDir + "/" + file.getName();
                // Written on the worker and read by `updateCurrentFileLabels` on the main thread.
                currentFileName = file.getName();
                handler.post(this::updateCurrentFileLabels);

                Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - Adding file: " + zipFileName);

                try (FileInputStream fis = new FileInputStream(file)) {
                    // The entry is opened only after the file has opened, so a file that cannot be
                    // opened adds no entry.
                    zos.putNextEntry(new ZipEntry(zipFileName));

                    // 버퍼 단위 읽기 및 진행률 업데이트 최적화
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len;
                    long totalRead = 0;
                    long lastUpdateBytes = 0;

                    long fileSize = file.length();

                    while ((len = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                        totalRead += len;
                        processedBytes += len;

                        // UI 업데이트 빈도 최적화: PROGRESS_UPDATE_THRESHOLD 단위로만 업데이트
                        if (processedBytes - lastUpdateBytes >= PROGRESS_UPDATE_THRESHOLD || totalRead == fileSize) {
                            lastUpdateBytes = processedBytes;

                            // The percent uses cumulative bytes: 250,000 of 1,000,000 gives 25.
                            // When `totalBytes` is 0 (only empty files), the percent stays at 0.
                            int progress = (totalBytes > 0) ?
                                    (int) ((processedBytes * 100) / totalBytes) : 0;

                            // UI 업데이트 최적화: 필요한 경우에만 인터페이스 업데이트
                            final long finalProcessedBytes = processedBytes;
                            handler.post(() -> applyProgress(progress, finalProcessedBytes)); // onProgressUpdate 호출과 동일
                        }
                    }

                    zos.closeEntry();
                    // A file is counted only after its entry has been closed without error.
                    compressedFileCount++;
                }
            }
        }
    }
}
