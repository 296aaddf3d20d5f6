/*
 * Extracts a zip archive into a new folder named after the archive and reports the outcome through
 * the callback. extract queues a task on a single background thread, so extractions run one at a
 * time in the order submitted. Each task makes a unique folder with createUniqueDirectory, then
 * passes every entry to unzipEntry and stops at the first entry that fails. The callback gets true
 * only when every entry was written, and it runs on the background thread, not on the thread that
 * called extract.
 */
package com.tordaro.SmartFileManager.utils;

import com.tordaro.SmartFileManager.classes.ExtractionCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractManager {

    private static final String LOG_TAG1 = "ExtractManager";
    private static final String LOG_TAG2 = "FM";
    /**
     * Each read and write in unzipEntry moves at most this many bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    private final ExtractionCallback callback;
    /**
     * One thread means a second extract call waits until the first archive is done.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ExtractManager(ExtractionCallback callback) {
        this.callback = callback;
    }

    /**
     * 중복되지 않는 디렉토리 생성
     */
    private File createUniqueDirectory(String baseDir, String folderName) {
        File rootDir = new File(baseDir, folderName);
        int count = 1;

        // Adds a numeric suffix until the name is free, e.g. if "photos" and "photos_1" exist,
        // "photos_2" is created; returns null when mkdirs fails.
        while (rootDir.exists()) {
            rootDir = new File(baseDir, folderName + "_" + count);
            count++;
        }

        if (rootDir.mkdirs()) {
            return rootDir;
        }
        return null;
    }

    /**
     * 압축 파일 추출
     */
    private boolean extractFileWithUniqueDir(File file, String destination) {
        // Only the last extension is removed, so "data.tar.zip" extracts into "data.tar".
        String fileNameWithoutExtension = removeFileExtension(file.getName());
        File rootDir = createUniqueDirectory(destination, fileNameWithoutExtension);

        if (rootDir == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to create root directory.");
            return false;
        }

        // A file that isn't a readable zip makes the constructor throw, which is caught and gives
        // false; the folder already created stays on disk.
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries extracted before a failing one are left in place.
                if (!unzipEntry(zipFile, entry, rootDir.getAbsolutePath())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error while extracting file: " + e.getMessage() + e);
            return false;
        }
    }

    /**
     * 확장자 제거
     */
    private String removeFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        // A name with no dot is kept whole; ".hidden" gives an empty folder name.
        return (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
    }

    /**
     * 개별 압축 엔트리 추출
     */
    private boolean unzipEntry(ZipFile zipFile, ZipEntry entry, String destination) {
        try {
            File destFile = new File(destination, entry.getName());

            // 대상 디렉토리 밖을 가리키는 엔트리 차단
            String destDirPath = new File(destination).getCanonicalPath();
            String destFilePath = destFile.getCanonicalPath();
            if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPath + File.separator)) {
                throw new IOException("Entry is outside of the target directory: " + entry.getName());
            }

            // 디렉토리 처리
            if (entry.isDirectory()) {
                // An existing directory counts as success.
                if (!destFile.exists() && !destFile.mkdirs()) {
                    throw new IOException("Failed to create directory: " + destFile);
                }
                return true;
            }

            // 부모 디렉토리 생성
            if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                throw new IOException("Failed to create parent directory: " + destFile.getParentFile());
            }

            // 파일 추출
            try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                 BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destFile))) {

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                // read returns -1 at the end of the entry, which ends the loop.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
            }
            return true;
        } catch (IOException e) {
            // Only IOException is handled here; other exceptions reach the catch in
            // extractFileWithUniqueDir.
            Logger.e(LOG_TAG1, LOG_TAG2, "Error while extracting entry: " + entry.getName() + e);
            return false;
        }
    }

    /**
     * 비동기 추출 실행
     */
    public void extract(File file, String destination) {
        executor.submit(() -> {
            boolean success = extractFileWithUniqueDir(file, destination);
            // A null callback is allowed; the result is then dropped.
            if (callback != null) {
                callback.onExtractionCompleted(success);
            }
        });
    }
}
