/*
 * Keeps folder listings of CloudFile objects in two tiers. The first is an in-memory map that
 * holds up to 10 folder lists and evicts the one used least recently. The second is a Room table
 * of CloudFileEntity rows. Writes update memory at once and queue database work on one background
 * thread, so database tasks run one at a time in the order they were submitted. Reads try memory
 * first, then fall back to database rows younger than 24 hours and copy a database hit back into
 * memory. Every public method maps a null folder id to the key "root".
 */
package com.tordaro.SmartFileManager.cloud.database;

import android.content.Context;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * クラウドストレージファイルのキャッシュマネージャー
 */
public class CloudFileCacheManager {

    /**
     * Declared volatile so that, under the double-checked locking in getInstance, another thread
     * never sees a reference to a half-built instance.
     */
    private static volatile CloudFileCacheManager INSTANCE;
    private static final String LOG_TAG1 = "CloudFileCacheManager";
    private static final String LOG_TAG2 = "FM";

    // キャッシュ有効期限 (24時間)
    private static final long CACHE_EXPIRY_MS = 24 * 60 * 60 * 1000L;

    // メモリキャッシュの最大サイズ
    private static final int MAX_MEMORY_CACHE_SIZE = 10;

    // データベース
    private final CloudFileDao cloudFileDao;

    // メモリキャッシュ (LRU)
    private final LinkedHashMap<String, List<CloudFile>> memoryCache;

    // バックグラウンドスレッド
    private final ExecutorService executor;

    /**
     * Private, so getInstance is the only way to build it; the context is used only to reach the
     * AppDatabase.
     */
    private CloudFileCacheManager(Context context) {
        AppDatabase database = AppDatabase.getInstance(context);
        this.cloudFileDao = database.cloudFileDao();
        // A single thread keeps each queued delete-and-insert pair, and any later invalidation for
        // the same key, from running out of order.
        this.executor = Executors.newSingleThreadExecutor();

        // LRUメモリキャッシュの初期化
        this.memoryCache = new LinkedHashMap<String, List<CloudFile>>(
                MAX_MEMORY_CACHE_SIZE, 0.75f, true) {
            // Because the map is built in access order, get and put move an entry to the end.
            // After each put, returning true drops the eldest entry, so storing an 11th distinct
            // folder evicts the folder untouched the longest. A containsKey call alone does not
            // count as an access.
            @Override
            public boolean removeEldestEntry(Map.Entry<String, List<CloudFile>> eldest) {
                return size() > MAX_MEMORY_CACHE_SIZE;
            }
        };

        Logger.d(LOG_TAG1, LOG_TAG2, "CloudFileCacheManager initialized");
    }

    /**
     * The first caller's context builds the instance; the context passed on any later call is
     * ignored.
     */
    public static CloudFileCacheManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CloudFileCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudFileCacheManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * フォルダのファイル一覧をキャッシュに保存
     */
    public void cacheFiles(String parentFolderId, List<CloudFile> files) {
        // Null or empty lists are not stored at all, so getCachedFiles keeps missing for an empty
        // folder.
        if (files == null || files.isEmpty()) return;

        String key = parentFolderId != null ? parentFolderId : "root";

        // メモリキャッシュに保存
        synchronized (memoryCache) {
            // Stores a copy of the list, not of its CloudFile objects, so later adds or removes on
            // the caller's list do not change the cache.
            memoryCache.put(key, new ArrayList<>(files));
        }

        // データベースキャッシュに保存（非同期）
        if (executor != null) {
            executor.execute(() -> {
                try {
                    // All rows in one batch share a single timestamp, so the one row that
                    // getCacheTimeForParent reads with LIMIT 1 gives the age of the whole folder.
                    long cacheTime = System.currentTimeMillis();
                    List<CloudFileEntity> entities = convertToEntities(files, cacheTime);

                    // 既存のキャッシュを削除してから新しいデータを挿入
                    cloudFileDao.deleteByParentId(key);
                    cloudFileDao.insertAll(entities);

                    Logger.d(LOG_TAG1, LOG_TAG2,
                            "Cached " + files.size() + " files for: " + key);
                } catch (Exception e) {
                    // Failures are only logged; the memory entry written above stays in place.
                    Logger.e(LOG_TAG1, LOG_TAG2, "Error caching files: " + e.getMessage());
                }
            });
        }
    }

    /**
     * キャッシュからファイル一覧を取得
     */
    public List<CloudFile> getCachedFiles(String parentFolderId) {
        // Returns a fresh list on a hit and null on a miss. Memory hits are returned without any
        // age check.
        String key = parentFolderId != null ? parentFolderId : "root";

        // メモリキャッシュを確認
        synchronized (memoryCache) {
            if (memoryCache.containsKey(key)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Memory cache hit for: " + key);
                // get, rather than containsKey, is what moves this folder to the most recently
                // used position.
                return new ArrayList<>(memoryCache.get(key));
            }
        }

        // データベースキャッシュを確認
        try {
            // Runs on the calling thread. For example, rows cached at time T and read at T plus 25
            // hours count as expired, and the lookup falls through to a miss.
            Long cacheTime = cloudFileDao.getCacheTimeForParent(key);
            // A null cache time means the folder has no rows.
            if (cacheTime != null && !isCacheExpired(cacheTime)) {
                List<CloudFileEntity> entities = cloudFileDao.getByParentId(key);
                if (entities != null && !entities.isEmpty()) {
                    // The converted list goes to the caller, while memory holds its own copy of
                    // it.
                    List<CloudFile> files = convertToCloudFiles(entities);

                    // メモリキャッシュにも保存
                    synchronized (memoryCache) {
                        memoryCache.put(key, new ArrayList<>(files));
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2,
                            "Database cache hit for: " + key + " (" + files.size() + " files)");
                    return files;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error reading cache: " + e.getMessage());
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "Cache miss for: " + key);
        // Returning null lets callers tell a miss apart from a real list.
        return null;
    }

    /**
     * フォルダのキャッシュを無効化
     */
    public void invalidateFolder(String parentFolderId) {
        String key = parentFolderId != null ? parentFolderId : "root";

        // メモリキャッシュから削除
        synchronized (memoryCache) {
            // The memory entry goes at once; the database delete waits behind any tasks already
            // queued.
            memoryCache.remove(key);
        }

        // データベースキャッシュから削除
        if (executor != null) {
            executor.execute(() -> {
                try {
                    cloudFileDao.deleteByParentId(key);
                    Logger.d(LOG_TAG1, LOG_TAG2, "Cache invalidated for: " + key);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Error invalidating cache: " + e.getMessage());
                }
            });
        }
    }

    /**
     * 全キャッシュをクリア
     */
    public void invalidateAll() {
        // メモリキャッシュをクリア
        synchronized (memoryCache) {
            // Memory is cleared right away, while the database rows remain until the queued
            // deleteAll runs.
            memoryCache.clear();
        }

        // データベースキャッシュをクリア
        if (executor != null) {
            executor.execute(() -> {
                try {
                    cloudFileDao.deleteAll();
                    Logger.d(LOG_TAG1, LOG_TAG2, "All cache invalidated");
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Error invalidating all cache: " + e.getMessage());
                }
            });
        }
    }

    /**
     * 期限切れキャッシュをクリーンアップ
     */
    public void cleanupExpiredCache() {
        if (executor != null) {
            executor.execute(() -> {
                try {
                    // For example, if the current time is N, rows with cachedAt below N minus
                    // 86,400,000 are deleted. The memory cache is not touched.
                    long expireTime = System.currentTimeMillis() - CACHE_EXPIRY_MS;
                    cloudFileDao.deleteExpired(expireTime);
                    Logger.d(LOG_TAG1, LOG_TAG2, "Expired cache cleaned up");
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Error cleaning up cache: " + e.getMessage());
                }
            });
        }
    }

    /**
     * キャッシュの有効性をチェック
     */
    private boolean isCacheExpired(long cacheTime) {
        // The test is strictly greater than, so an entry exactly 24 hours old is still valid.
        return System.currentTimeMillis() - cacheTime > CACHE_EXPIRY_MS;
    }

    /**
     * CloudFileリストをCloudFileEntityリストに変換
     */
    private List<CloudFileEntity> convertToEntities(List<CloudFile> files, long cacheTime) {
        List<CloudFileEntity> entities = new ArrayList<>();

        for (CloudFile file : files) {
            CloudFileEntity entity = new CloudFileEntity();
            entity.setId(file.getId());
            entity.setName(file.getName());
            entity.setMimeType(file.getMimeType());
            entity.setSize(file.getSize());
            // A missing date is stored as 0, and convertToCloudFiles turns any value of 0 or less
            // back into null, so a date at or before the epoch comes back as null.
            entity.setModifiedTime(file.getModifiedDate() != null ? file.getModifiedDate().getTime() : 0L);
            entity.setCreatedTime(file.getCreatedDate() != null ? file.getCreatedDate().getTime() : 0L);
            // A null parent is stored as "root", the same key convention the public methods use.
            entity.setParentId(file.getParentId() != null ? file.getParentId() : "root");
            entity.setFolder(file.isFolder());
            entity.setShared(file.isShared());
            entity.setStarred(file.isStarred());
            entity.setTrashed(file.isTrashed());
            entity.setThumbnailUrl(file.getThumbnailUrl());
            entity.setWebViewLink(file.getWebViewLink());
            entity.setDescription(file.getDescription());
            entity.setMd5Checksum(file.getMd5Checksum());
            // Every entity in the batch receives the same cacheTime, and that value is what the
            // expiry checks compare against.
            entity.setCachedAt(cacheTime);

            entities.add(entity);
        }

        return entities;
    }

    /**
     * CloudFileEntityリストをCloudFileリストに変換
     */
    private List<CloudFile> convertToCloudFiles(List<CloudFileEntity> entities) {
        List<CloudFile> files = new ArrayList<>();

        for (CloudFileEntity entity : entities) {
            CloudFile file = new CloudFile();
            file.setId(entity.getId());
            file.setName(entity.getName());
            file.setMimeType(entity.getMimeType());
            file.setSize(entity.getSize());
            // The check mirrors the 0-for-missing rule used when writing, which keeps absent dates
            // null.
            file.setModifiedDate(entity.getModifiedTime() > 0 ? new java.util.Date(entity.getModifiedTime()) : null);
            file.setCreatedDate(entity.getCreatedTime() > 0 ? new java.util.Date(entity.getCreatedTime()) : null);
            file.setParentId(entity.getParentId());
            file.setFolder(entity.isFolder());
            file.setShared(entity.isShared());
            file.setStarred(entity.isStarred());
            file.setTrashed(entity.isTrashed());
            file.setThumbnailUrl(entity.getThumbnailUrl());
            file.setWebViewLink(entity.getWebViewLink());
            file.setDescription(entity.getDescription());
            file.setMd5Checksum(entity.getMd5Checksum());

            files.add(file);
        }

        return files;
    }
}
