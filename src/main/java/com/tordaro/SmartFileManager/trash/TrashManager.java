/*
 * Keeps a recycle bin for files and folders: moveToTrash relocates an item into a private trash
 * folder and records its metadata, and restore, deletePermanently, emptyTrash and
 * cleanupExpiredItems later act on that folder using the same records. All metadata lives as one
 * JSON array string in SharedPreferences, and every change reads the whole array, edits the list
 * in memory and writes it back. The trash folder and preferences are fixed once when the single
 * shared instance is built. An atomic flag lets only one expiry cleanup run at a time; the other
 * operations have no such guard.
 */
package com.tordaro.SmartFileManager.trash;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashManager {

    private static final String TRASH_FOLDER_NAME = ".SmartFileManager_Trash";
    private static final String PREFS_NAME = "trash_prefs";
    private static final String KEY_TRASH_ITEMS = "trash_items";

    // ★ 30일 = 30 * 24 * 60 * 60 * 1000 ms
    private static final long RETENTION_DAYS = 30;
    /**
     * Computed in long because RETENTION_DAYS is long: 30 * 86,400,000 = 2,592,000,000 ms, which
     * is above the int maximum of 2,147,483,647.
     */
    private static final long RETENTION_MS = RETENTION_DAYS * 24 * 60 * 60 * 1000L;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static TrashManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Chosen once in the constructor; every safety check compares canonical paths against this
     * folder.
     */
    private final File trashFolder;

    private static final String LOG_TAG1 = "TrashManager";
    private static final String LOG_TAG2 = "FM";
    /**
     * Set by compareAndSet at the start of cleanupExpiredItems and cleared in its finally block,
     * so an overlapping call returns 0 at once instead of running a second pass.
     */
    private final AtomicBoolean cleanupRunning = new AtomicBoolean(false);
    /**
     * 휴지통 아이템 정보
     */
    public static class TrashItem {
        public final String id;
        public final String originalName;
        public final String originalPath;
        public final String trashPath;
        public final long deletedTime;
        public final boolean isDirectory;
        public final long size;  // 파일/폴더 크기

        public TrashItem(String id, String originalName, String originalPath,
                         String trashPath, long deletedTime, boolean isDirectory, long size) {
            this.id = id;
            this.originalName = originalName;
            this.originalPath = originalPath;
            this.trashPath = trashPath;
            this.deletedTime = deletedTime;
            this.isDirectory = isDirectory;
            this.size = size;
        }

        /**
         * Every key except size is required and throws JSONException if missing; size defaults to
         * 0 so records stored without it still load.
         */
        public static TrashItem fromJson(JSONObject json) throws JSONException {
            return new TrashItem(
                    json.getString("id"),
                    json.getString("originalName"),
                    json.getString("originalPath"),
                    json.getString("trashPath"),
                    json.getLong("deletedTime"),
                    json.getBoolean("isDirectory"),
                    json.optLong("size", 0)
            );
        }

        /**
         * A JSONException from put is only logged, so the caller still gets an object, possibly
         * with fewer keys.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("originalName", originalName);
                json.put("originalPath", originalPath);
                json.put("trashPath", trashPath);
                json.put("deletedTime", deletedTime);
                json.put("isDirectory", isDirectory);
                json.put("size", size);
            } catch (JSONException e) {
                Logger.e(LOG_TAG1, LOG_TAG2,"Failed to convert to JSON: " + e.getMessage());
            }
            return json;
        }

        /**
         * Integer division truncates: an item deleted 29.5 days ago has 0.5 day left and reports
         * 0; one deleted 1 day ago reports 29. After expiry the negative remainder is clamped to
         * 0. The int divisor 86,400,000 fits in int.
         */
        public int getRemainingDays() {
            long elapsed = System.currentTimeMillis() - deletedTime;
            long remaining = RETENTION_MS - elapsed;
            return Math.max(0, (int)(remaining / (24 * 60 * 60 * 1000)));
        }
    }

    /**
     * Keeps the application context so the long-lived singleton does not hold the caller's
     * context.
     */
    private TrashManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // getExternalFilesDir can return null when shared storage is unavailable; the trash then
        // falls back to internal app storage.
        File externalFilesDir = this.context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            this.trashFolder = new File(externalFilesDir, TRASH_FOLDER_NAME);
        } else {
            this.trashFolder = new File(this.context.getFilesDir(), TRASH_FOLDER_NAME);
        }

        // The .nomedia marker is written only when the folder is first created; an existing folder
        // without it is left as is.
        if (!trashFolder.exists()) {
            trashFolder.mkdirs();
            // .nomedia 파일 생성
            createNoMediaFile();
        }
    }

    /**
     * ★ .nomedia 파일 생성 (미디어 스캔 제외)
     */
    private void createNoMediaFile() {
        File noMediaFile = new File(trashFolder, ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to create .nomedia file: " + e.getMessage());
        }
    }

    /**
     * Synchronized so two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized TrashManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrashManager(context);
        }
        return instance;
    }

    // ==================== 핵심 기능 ====================

    /**
     * ★ 핵심 기능: 30일 이상 지난 항목 자동 삭제
     * - 예외 발생시에도 로그 남기고 계속 진행
     *
     * @return 삭제된 항목 개수
     */
    public int cleanupExpiredItems() {
        if (!cleanupRunning.compareAndSet(false, true)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "cleanupExpiredItems() - already running, skipped");
            return 0;
        }

        try {
            List<TrashItem> items = getAllTrashItems();
            long currentTime = System.currentTimeMillis();
            int cleanedCount = 0;

            List<TrashItem> remainingItems = new ArrayList<>();

            Logger.d(LOG_TAG1, LOG_TAG2, "cleanupExpiredItems() - checking " + items.size() + " items");

            for (TrashItem item : items) {
                long elapsed = currentTime - item.deletedTime;

                // Strictly greater: an item exactly at the 30-day mark is kept until the next run.
                if (elapsed > RETENTION_MS) {
                    // ★ 30일 초과 - 파일 완전 삭제
                    File trashFile = new File(item.trashPath);

                    try {
                        // ★ 안전성 검사: 경로가 trashFolder 내부인지 확인
                        String trashFolderPath = trashFolder.getCanonicalPath();
                        String filePath = trashFile.getCanonicalPath();

                        // The appended separator stops a sibling such as
                        // ".../.SmartFileManager_Trash2/x" from matching, and also excludes the
                        // trash folder itself.
                        if (filePath.startsWith(trashFolderPath + File.separator)) {
                            if (trashFile.exists()) {
                                if (item.isDirectory) {
                                    deleteDirectory(trashFile);
                                } else {
                                    trashFile.delete();
                                }
                            }
                            // Counted even when the file is already gone, so its stale record is
                            // dropped from the list.
                            cleanedCount++;
                        } else {
                            // 안전하지 않은 경로 - 메타데이터만 제거
                            Logger.e(LOG_TAG1, LOG_TAG2, "Safety check failed: " + filePath);
                            // A record pointing outside the trash folder is dropped from the list
                            // while the file it names is left untouched.
                            cleanedCount++;
                        }
                    } catch (IOException e) {
                        // 파일 시스템 오류 - 로그 남기고 메타데이터 유지
                        Logger.e(LOG_TAG1, LOG_TAG2, "Cleanup error: " + e.getMessage());
                        // Kept in the list so the next cleanup run tries it again.
                        remainingItems.add(item); // 일단 보관, 다음에 재시도
                    }

                } else {
                    remainingItems.add(item);
                }
            }

            // 메타데이터 업데이트
            if (cleanedCount > 0) {
                // Written only when something was removed; otherwise the stored list is left as it
                // was.
                saveAllItems(remainingItems);
                Logger.d(LOG_TAG1, LOG_TAG2, "Cleaned up " + cleanedCount + " expired items");
            }

            return cleanedCount;
        } finally {
            // Runs even if an exception escapes, so a failed pass never blocks later cleanups.
            cleanupRunning.set(false);
        }
    }

    // ==================== 휴지통 이동 ====================

    /**
     * 파일/폴더를 휴지통으로 이동
     */
    public boolean moveToTrash(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        try {
            // 고유 ID 생성 (랜덤 UUID)
            String id = UUID.randomUUID().toString();
            String originalPath = file.getAbsolutePath();
            String originalName = file.getName();
            long deletedTime = System.currentTimeMillis();
            boolean isDirectory = file.isDirectory();
            // Measured before the move, while the item is still at its original location; this
            // value is what getTrashSize later sums.
            long size = isDirectory ? calculateDirectorySize(file) : file.length();

            // ★ 공간 확인
            long freeSpace = trashFolder.getUsableSpace();
            // Compared against the trash volume's usable space whether or not the move would need
            // a copy.
            if (freeSpace < size) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "Not enough space to move to trash: need=" + size + " available=" + freeSpace);
                return false;
            }

            // 휴지통 내 경로
            File trashFile = new File(trashFolder, id + "_" + originalName);

            // 파일/폴더 이동
            boolean moved;
            if (isDirectory) {
                moved = moveDirectory(file, trashFile);
            } else {
                moved = moveFile(file, trashFile);
            }

            // Metadata is saved only after the move succeeded; a failed move falls through to
            // return false with no record.
            if (moved) {
                // 메타데이터 저장
                TrashItem item = new TrashItem(
                        id, originalName, originalPath,
                        trashFile.getAbsolutePath(), deletedTime, isDirectory, size
                );
                saveTrashItem(item);

                Logger.d(LOG_TAG1, LOG_TAG2, "Moved to trash: " + originalPath);
                return true;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Failed to move to trash: " + file.getAbsolutePath() + " - " + e.getMessage());
        }

        return false;
    }

    /**
     * 파일 이동 - ★ 실패 시 대상 파일까지 삭제
     */
    private boolean moveFile(File source, File dest) {
        // renameTo is tried first because it is a cheap move on one file system; when it fails, as
        // across volumes, the code copies and then deletes.
        if (source.renameTo(dest)) {
            return true;
        }
        try {
            copyFile(source, dest);
            // If the source cannot be deleted, the copy is removed too, so the file exists only at
            // its original place and the call reports failure.
            if (!source.delete()) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "moveFile: copied but failed to delete source: " + source.getAbsolutePath());

                // ★ 실패 시 대상 파일 삭제 (고아 파일 방지)
                dest.delete();

                return false;  // ★ 실패로 처리하여 호출자가 알 수 있게
            }
            return true;
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Failed to move file: " + e.getMessage());

            // ★ 실패 시 대상 파일 삭제
            if (dest.exists()) {
                dest.delete();
            }
            return false;
        }
    }

    /**
     * 폴더 이동 - ★ 실패 시 대상 폴더까지 삭제
     */
    private boolean moveDirectory(File source, File dest) {
        if (source.renameTo(dest)) {
            return true;
        }
        try {
            copyDirectory(source, dest);
            // A partial source deletion is only logged: the move still reports success, so some
            // files can exist both in the source and in the destination.
            if (!deleteDirectory(source)) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "moveDirectory: copied but failed to fully delete source: " + source.getAbsolutePath());
            }
            return true;
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Failed to move directory: " + e.getMessage());

            // ★ 실패 시 대상 폴더 삭제
            if (dest.exists()) {
                deleteDirectory(dest);
            }
            return false;
        }
    }

    /**
     * 파일 복사
     */
    private void copyFile(File source, File dest) throws IOException {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(dest);
             FileChannel inChannel = fis.getChannel();
             FileChannel outChannel = fos.getChannel()) {
            // Copies the input channel from position 0 for its full size as measured when the call
            // begins.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    /**
     * 폴더 복사
     */
    private void copyDirectory(File source, File dest) throws IOException {
        // Recurses into subfolders, creating each destination folder before copying its children.
        if (!dest.exists()) {
            dest.mkdirs();
        }

        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                File destFile = new File(dest, file.getName());
                if (file.isDirectory()) {
                    copyDirectory(file, destFile);
                } else {
                    copyFile(file, destFile);
                }
            }
        }
    }

    /**
     * 폴더 전체 삭제
     */
    private boolean deleteDirectory(File dir) {
        // Deletes depth-first, continuing after failures, and returns false if any file or folder,
        // including dir itself, could not be removed.
        boolean allDeleted = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!deleteDirectory(file)) {
                        allDeleted = false;
                    }
                } else {
                    if (!file.delete()) {
                        allDeleted = false;
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                "deleteDirectory: failed to delete file: " + file.getAbsolutePath());
                    }
                }
            }
        }
        if (!dir.delete()) {
            allDeleted = false;
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "deleteDirectory: failed to delete dir: " + dir.getAbsolutePath());
        }
        return allDeleted;
    }

    /**
     * 파일 크기 계산
     */
    private long calculateDirectorySize(File dir) {
        // Sums file lengths recursively; folders add nothing themselves, and an unreadable folder
        // whose listFiles returns null counts as 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += calculateDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

    // ==================== 휴지통 관리 ====================

    /**
     * 휴지통에서 복원
     */
    public boolean restore(String itemId) {
        // Looks the record up by id; an unknown id returns false without touching disk.
        TrashItem item = getTrashItem(itemId);
        if (item == null) {
            return false;
        }

        File trashFile = new File(item.trashPath);
        File originalFile = new File(item.originalPath);

        // 원본 위치에 같은 이름의 파일이 있으면 이름 변경
        if (originalFile.exists()) {
            String baseName = getBaseName(item.originalName);
            String extension = getExtension(item.originalName);
            int counter = 1;
            do {
                String newName = baseName + "_restored_" + counter +
                        (extension.isEmpty() ? "" : "." + extension);
                originalFile = new File(originalFile.getParent(), newName);
                counter++;
            } while (originalFile.exists());
        }

        // 원본 폴더가 없으면 생성
        File parentDir = originalFile.getParentFile();
        // Recreates missing parent folders so the move has somewhere to land.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        boolean restored;
        if (item.isDirectory) {
            restored = moveDirectory(trashFile, originalFile);
        } else {
            restored = moveFile(trashFile, originalFile);
        }

        // The record is removed only after a successful move; on failure the item stays listed in
        // the trash.
        if (restored) {
            removeTrashItem(itemId);
            Logger.d(LOG_TAG1, LOG_TAG2, "Restored: " + item.originalPath);
            return true;
        }

        return false;
    }

    /**
     * 휴지통에서 영구 삭제
     */
    public boolean deletePermanently(String itemId) {
        // Returns false for an unknown id.
        TrashItem item = getTrashItem(itemId);
        if (item == null) {
            return false;
        }

        File trashFile = new File(item.trashPath);

        try {
            String trashFolderPath = trashFolder.getCanonicalPath();
            String filePath = trashFile.getCanonicalPath();

            // A record pointing outside the trash folder is dropped without deleting the file, and
            // the call returns false.
            if (!filePath.startsWith(trashFolderPath + File.separator)) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "Safety check failed - file is outside trash folder: " + filePath);
                removeTrashItem(itemId);
                return false;
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Safety check - canonical path error: " + e.getMessage());
            // When canonical paths cannot be resolved, the record is kept and nothing is deleted.
            return false;
        }

        // An already missing file counts as deleted and its stale record is removed.
        if (!trashFile.exists()) {
            removeTrashItem(itemId);
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "Permanently deleted (file already gone): " + item.originalName);
            return true;
        }

        boolean deleted;
        if (item.isDirectory) {
            deleteDirectory(trashFile);
            // Success is judged by whether the folder still exists, not by deleteDirectory's
            // result.
            deleted = !trashFile.exists();
        } else {
            deleted = trashFile.delete();
        }

        if (deleted) {
            removeTrashItem(itemId);
            Logger.d(LOG_TAG1, LOG_TAG2,
                    "Permanently deleted: " + item.originalName);
            return true;
        }

        return false;
    }

    /**
     * 휴지통 비우기
     */
    public int emptyTrash() {
        // Deletes each listed item that passes the path check, then replaces the whole list with
        // an empty array.
        List<TrashItem> items = getAllTrashItems();
        int deletedCount = 0;

        for (TrashItem item : items) {
            File trashFile = new File(item.trashPath);

            try {
                String safePath = trashFolder.getCanonicalPath();
                String filePath = trashFile.getCanonicalPath();

                if (!filePath.startsWith(safePath + File.separator)) {
                    Logger.e(LOG_TAG1, LOG_TAG2,
                            "Safety check failed - file is outside trash folder: " + filePath);
                    // Counted although nothing was deleted, matching how cleanupExpiredItems drops
                    // such records.
                    deletedCount++;
                    continue;
                }
            } catch (IOException e) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "Safety check - canonical path error: " + e.getMessage());
                continue;
            }

            if (trashFile.exists()) {
                boolean deleted;
                if (item.isDirectory) {
                    deleteDirectory(trashFile);
                    deleted = !trashFile.exists();
                } else {
                    deleted = trashFile.delete();
                }
                if (!deleted) {
                    // Items skipped here are not counted, yet the list is still reset to empty
                    // afterwards, so their files remain in the trash folder with no record.
                    continue;
                }
            }
            deletedCount++;
        }

        // 메타데이터 초기화
        prefs.edit().putString(KEY_TRASH_ITEMS, "[]").apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "Emptied trash: " + deletedCount + " items");
        return deletedCount;
    }

    // ==================== 조회 ====================

    public List<TrashItem> getAllTrashItems() {
        // A missing key yields an empty list; if one entry fails to parse, entries before it are
        // returned and the rest are dropped.
        List<TrashItem> items = new ArrayList<>();
        String json = prefs.getString(KEY_TRASH_ITEMS, "[]");

        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(TrashItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Failed to parse trash items: " + e.getMessage());
        }

        return items;
    }

    public int getTrashCount() {
        return getAllTrashItems().size();
    }

    /**
     * Sums the sizes recorded at move time; nothing on disk is measured again.
     */
    public long getTrashSize() {
        long size = 0;
        for (TrashItem item : getAllTrashItems()) {
            size += item.size;
        }
        return size;
    }

    // ==================== Private 메서드 ====================
    private TrashItem getTrashItem(String id) {
        // Linear scan returning the first record whose id matches, or null.
        for (TrashItem item : getAllTrashItems()) {
            if (item.id.equals(id)) return item;
        }
        return null;
    }

    /**
     * Appends to a freshly read list and writes all of it back.
     */
    private void saveTrashItem(TrashItem item) {
        List<TrashItem> items = getAllTrashItems();
        items.add(item);
        saveAllItems(items);
    }

    /**
     * Removes only the first matching record; the list is rewritten even when no id matches.
     */
    private void removeTrashItem(String id) {
        List<TrashItem> items = getAllTrashItems();
        Iterator<TrashItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(id)) {
                iterator.remove();
                break;
            }
        }
        saveAllItems(items);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveAllItems(List<TrashItem> items) {
        JSONArray array = new JSONArray();
        for (TrashItem item : items) {
            array.put(item.toJson());
        }
        prefs.edit().putString(KEY_TRASH_ITEMS, array.toString()).apply();
    }

    /**
     * Splits at the last dot, but a dot at index 0 is not treated as an extension:
     * "archive.tar.gz" gives "archive.tar", and ".env" stays ".env".
     */
    private String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0) ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Mirrors getBaseName: "archive.tar.gz" gives "gz"; names with no dot, or with only a leading
     * dot, give "".
     */
    private String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0) ? fileName.substring(dot + 1) : "";
    }
}
