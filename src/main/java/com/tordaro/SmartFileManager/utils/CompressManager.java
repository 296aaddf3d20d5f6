/*
 * Writes one or more files and folders into a single ZIP placed in the folder of the first item,
 * with a progress dialog shown while a background thread does the work. compress sets the shared
 * fields fileOut and fileCount, then starts a CompressTask. That task walks each item recursively
 * and posts progress, success or error to the main thread through handler. The single-thread
 * executor runs successive compressions one after another, in call order.
 */
package com.tordaro.SmartFileManager.utils;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressManager {

    private static final String LOG_TAG1 = "CompressManager";
    private static final String LOG_TAG2 = "FM";

    private final MainActivity activity;
    /**
     * With one worker thread, this instance never writes two archives at once.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int fileCount;
    private int compressedFiles = 0;
    private String fileOut;

    public CompressManager(MainActivity activity) {
        this.activity = activity;
    }

    // 단일 파일 압축
    public void compress(File file, String zip) {
        // Wraps the file in a one-element list so single and multiple items share one path.
        Logger.d(LOG_TAG1, LOG_TAG2, "compress() single file");
        List<File> singleFileList = new ArrayList<>();
        singleFileList.add(file);
        compress(singleFileList, zip);
    }

    // 다중 파일 압축
    public void compress(List<File> files, String zip) {
        Logger.d(LOG_TAG1, LOG_TAG2, "compress() multiple files");
        if (files == null || files.isEmpty()) {
            Logger.e(LOG_TAG1, LOG_TAG2, "빈 파일 리스트를 압축할 수 없습니다.");
            return;
        }

        // The archive goes next to the first item: /sdcard/Docs/a.txt with zip "a.zip" gives
        // /sdcard/Docs/a.zip. Later items may come from other folders.
        fileOut = files.get(0).getParent() + File.separator + zip;
        // The sum from FileUtils.getFileCount becomes the divisor of the progress percentage.
        fileCount = 0;
        for (File f : files) {
            fileCount += FileUtils.getFileCount(f);
        }
        new CompressTask().execute(files);
    }

    private class CompressTask {
        private AlertDialog progressDialog;
        private ProgressBar progressBar;
        private TextView progressText;

        public void execute(List<File> files) {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() 시작");

            // Posted before the background job starts. On the main queue, the dialog and its views
            // therefore exist before any progress or result post runs.
            handler.post(() -> {
                // ProgressBar를 포함한 사용자 정의 레이아웃 설정
                Logger.d(LOG_TAG1, LOG_TAG2, "execute() - ProgressDialog 생성");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
                progressBar = dialogView.findViewById(R.id.progressBar);
                progressText = dialogView.findViewById(R.id.progressText);
                progressBar.setMax(100);
                progressBar.setProgress(0);    // 초기 진행률
                progressText.setText(activity.getString(R.string.text_compressing));
                builder.setView(dialogView);
                builder.setCancelable(true);
                progressDialog = builder.create();
                progressDialog.show();
            });

            // 백그라운드 작업
            executor.execute(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "execute() - ZIP 작업 시작");
                // Closing the resources at the end of the block finishes the ZIP and the file
                // stream. An exception from any item ends the whole job, and only the error toast
                // appears.
                try (FileOutputStream fos = new FileOutputStream(fileOut);
                     ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {

                    // Each item starts at an empty root, so it becomes a top-level entry of the
                    // archive.
                    for (File file : files) {
                        compressFile(file, "", zos);
                    }
                    zos.flush();

                    // 완료
                    handler.post(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.text_compressing_success, Toast.LENGTH_SHORT).show();
                        activity.refreshFileExplorerFragment();
                        Logger.d(LOG_TAG1, LOG_TAG2, "ZIP 작업 완료");
                    });
                } catch (Exception e) {
                    handler.post(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.text_compressing_error, Toast.LENGTH_SHORT).show();
                    });
                    Logger.e(LOG_TAG1, LOG_TAG2, "압축 중 오류 발생: " + e.getMessage());
                }
            });
        }

        /**
         * Adds an item under rootPath, recursing through folders. Entry names use '/' as the ZIP
         * format expects: folder docs holding a.txt yields docs/a.txt. Non-empty folders get no
         * entry of their own; only their files do.
         */
        private void compressFile(File file, String rootPath, ZipOutputStream zos) throws IOException {
            Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - 파일/폴더 처리: " + file.getName());
            if (file.isDirectory()) {
                String dirPath = rootPath.isEmpty() ? file.getName() : rootPath + "/" + file.getName();
                File[] children = file.listFiles();
                // An empty or unlistable folder gets an entry ending in '/', so it still appears
                // when extracted.
                if (children == null || children.length == 0) {
                    // 빈 디렉토리 엔트리 추가
                    Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - 빈 디렉토리 추가: " + dirPath);
                    zos.putNextEntry(new ZipEntry(dirPath + "/"));
                    zos.closeEntry();
                } else {
                    for (File child : children) {
                        compressFile(child, dirPath, zos);
                    }
                }
            } else {
                String filePath = rootPath.isEmpty() ? file.getName() : rootPath + "/" + file.getName();
                Logger.d(LOG_TAG1, LOG_TAG2, "compressFile() - 파일 추가: " + filePath);
                try (FileInputStream fis = new FileInputStream(file)) {
                    zos.putNextEntry(new ZipEntry(filePath));
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    while ((len = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    compressedFiles++;
                    updateProgress();
                }
            }
        }

        private void updateProgress() {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateProgress()");
            handler.post(() -> {
                // Integer percentage, read when the post runs on the main thread: 3 of 8 files
                // gives 300 / 8 = 37.
                int progress = (compressedFiles * 100) / fileCount;
                progressBar.setProgress(progress);
                progressText.setText(activity.getString(R.string.text_compressing_progress, progress));
            });
        }
    }
}
