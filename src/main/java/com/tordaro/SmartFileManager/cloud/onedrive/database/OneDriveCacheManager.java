/*
 * Caches OneDrive folder listings at two levels keyed by parent folder id, with a null id mapped
 * to root. Reads try a ten-folder in-memory LRU map first, then, off the main thread only, the
 * onedrive_files table through OneDriveFileDao, accepting database rows younger than 24 hours and
 * copying them back into memory. Listing writes and invalidations change the memory map at once
 * and queue the matching database work on one background thread, so database steps run one at a
 * time in call order. The two private converters map CloudFile to OneDriveFileEntity and back,
 * storing a missing date as 0 and a missing parent as root.
 */
package com.tordaro.SmartFileManager.cloud.onedrive.database;

import android.content.Context;
import android.os.Looper;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.database.AppDatabase;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ExceptionMessages;

/**
 * OneDriveCacheManager handles caching of OneDrive file listings using Room database
 * for persistence and an in-memory LRU cache for faster access.
 */
public class OneDriveCacheManager {
    private static final String LOG_TAG1 = "OneDriveCacheManager";
    private static final String LOG_TAG2 = "FM";
    
    // Cache expiry time: 24 hours in milliseconds
    private static final long CACHE_EXPIRY_MS = 24 * 60 * 60 * 1000L;
    
    // In-memory cache max size
    private static final int MAX_MEMORY_CACHE_SIZE = 10;
    
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed manager
     * published by another thread.
     */
    private static volatile OneDriveCacheManager INSTANCE;
    
    private final OneDriveFileDao oneDriveFileDao;
    /**
     * A single worker thread runs the queued database tasks one after another in submission order,
     * so cacheFiles followed by invalidateFolder for the same folder leaves no rows behind.
     */
    private final ExecutorService executor;
    /**
     * Every access to this map in the class holds the map's own monitor.
     */
    private final LinkedHashMap<String, List<CloudFile>> memoryCache;
    
    private OneDriveCacheManager(Context context) {
        oneDriveFileDao = AppDatabase.getInstance(context).oneDriveFileDao();
        executor = Executors.newSingleThreadExecutor();
        
        // Initialize LRU memory cache
        memoryCache = new LinkedHashMap<String, List<CloudFile>>(MAX_MEMORY_CACHE_SIZE, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, List<CloudFile>> eldest) {
                return size() > MAX_MEMORY_CACHE_SIZE;
            }
        };
        
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveCacheManager initialized");
    }
    
    /**
     * Get singleton instance of OneDriveCacheManager
     */
    public static OneDriveCacheManager getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists, and the context
        // passed on any later call is ignored.
        if (INSTANCE == null) {
            synchronized (OneDriveCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OneDriveCacheManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private boolean isCacheExpired(long cacheTime) {
        // A row cached exactly 86,400,000 ms ago gives a difference equal to the limit and is
        // still valid; one millisecond later it is expired.
        return System.currentTimeMillis() - cacheTime > CACHE_EXPIRY_MS;
    }
    
    /**
     * Get cached files for a parent folder
     * @param parentId The parent folder ID
     * @return List of cached files, or null if cache miss
     */
    public List<CloudFile> getCachedFiles(String parentId) {
        if (parentId == null) {
            // Null and root therefore share one cache entry, matching how the writers key their
            // rows.
            parentId = "root";
        }
        
        // Check in-memory cache first
        synchronized (memoryCache) {
            // Memory entries carry no timestamp, so a hit here is returned however old it is,
            // until eviction or invalidation removes it.
            if (memoryCache.containsKey(parentId)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Memory cache hit for: " + parentId);
                // The caller gets a new list, so adding or removing items does not change the
                // cached entry, though the CloudFile objects themselves are shared.
                return new ArrayList<>(memoryCache.get(parentId));
            }
        }
        
        // The database cache is only read off the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // The query reads cachedAt from a single row of the folder. runCacheFiles writes
                // every row of one folder with the same timestamp, so any row stands for the whole
                // listing, and null means nothing is stored.
                Long cacheTime = oneDriveFileDao.getCacheTimeForParent(parentId);
                if (cacheTime != null && !isCacheExpired(cacheTime)) {
                    List<OneDriveFileEntity> entities = oneDriveFileDao.getByParentId(parentId);
                    // An empty result counts as a miss, which matches cacheFiles never storing an
                    // empty listing.
                    if (entities != null && !entities.isEmpty()) {
                        // Convert to CloudFile objects
                        List<CloudFile> files = convertToCloudFiles(entities);

                        // Add to memory cache
                        synchronized (memoryCache) {
                            // A separate copy goes into memory so the list returned below stays
                            // independent of the cached one.
                            memoryCache.put(parentId, new ArrayList<>(files));
                        }

                        Logger.d(LOG_TAG1, LOG_TAG2, "Database cache hit for: " + parentId + " (" + files.size() + " files)");
                        return files;
                    }
                }
            } catch (Exception e) {
                // A database failure is logged and treated as a miss, so callers see null instead
                // of an exception.
                Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Error reading cache: ")));
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "Cache miss for: " + parentId);
        return null;
    }
    
    /**
     * Cache files for a parent folder (asynchronous)
     * @param parentId The parent folder ID
     * @param files List of files to cache
     */
    public void cacheFiles(String parentId, List<CloudFile> files) {
        // An empty or null listing is dropped without touching either level, so any earlier
        // listing for the folder stays cached.
        if (files == null || files.isEmpty()) {
            return;
        }
        
        if (parentId == null) {
            parentId = "root";
        }
        
        // Add to memory cache immediately
        synchronized (memoryCache) {
            memoryCache.put(parentId, new ArrayList<>(files));
        }
        
        // Add to database asynchronously
        final String finalParentId = parentId;
        Executor executor = this.executor;
        if (executor != null) {
            // The queued task reads the caller's own list when it runs, not the copy held in
            // memory.
            executor.execute(() -> doCacheFiles(this, files, finalParentId));
        }
    }
    
    /**
     * Invalidate all cached files (both memory and database)
     */
    public void invalidateAll() {
        // Clear memory cache
        synchronized (memoryCache) {
            memoryCache.clear();
        }
        
        // Clear database cache asynchronously
        Executor executor = this.executor;
        if (executor != null) {
            executor.execute(() -> doInvalidateAll(this));
        }
    }
    
    /**
     * Invalidate cache for a specific folder
     * @param parentId The parent folder ID to invalidate
     */
    public void invalidateFolder(String parentId) {
        if (parentId == null) {
            parentId = "root";
        }
        
        // Clear from memory cache
        synchronized (memoryCache) {
            memoryCache.remove(parentId);
        }
        
        // Clear from database asynchronously
        final String finalParentId = parentId;
        Executor executor = this.executor;
        if (executor != null) {
            // Rows are deleted by parent id, so this clears only the folder's own listing, not the
            // listings of its subfolders.
            executor.execute(() -> doInvalidateFolder(this, finalParentId));
        }
    }
    
    /**
     * Clean up expired cache entries in the database
     */
    public void cleanupExpiredCache() {
        Executor executor = this.executor;
        if (executor != null) {
            // Only the table is swept; memory entries stay until they are evicted or invalidated.
            executor.execute(() -> doCleanupExpiredCache(this));
        }
    }

    // Entry points for the background tasks queued by this manager.
    public static void doCleanupExpiredCache(OneDriveCacheManager manager) {
        manager.runCleanupExpiredCache();
    }

    public static void doInvalidateAll(OneDriveCacheManager manager) {
        manager.runInvalidateAll();
    }

    public static void doInvalidateFolder(OneDriveCacheManager manager, String parentId) {
        manager.runInvalidateFolder(parentId);
    }

    public static void doCacheFiles(OneDriveCacheManager manager, List files, String parentId) {
        manager.runCacheFiles(files, parentId);
    }

    private void runInvalidateFolder(String parentId) {
        try {
            // Failures are logged and swallowed, since no caller waits for this task; the same
            // holds for the other run methods.
            oneDriveFileDao.deleteByParentId(parentId);
            Logger.d(LOG_TAG1, LOG_TAG2, "Cache invalidated for: " + parentId);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Error invalidating cache: ")));
        }
    }

    private void runInvalidateAll() {
        try {
            oneDriveFileDao.deleteAll();
            Logger.d(LOG_TAG1, LOG_TAG2, "All cache invalidated");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Error invalidating all cache: ")));
        }
    }

    private void runCleanupExpiredCache() {
        try {
            // With now at 100,000,000 ms the cutoff is 13,600,000, and deleteExpired removes rows
            // with cachedAt strictly below it, the same boundary isCacheExpired uses.
            long expiryTime = System.currentTimeMillis() - CACHE_EXPIRY_MS;
            oneDriveFileDao.deleteExpired(expiryTime);
            Logger.d(LOG_TAG1, LOG_TAG2, "Expired cache cleaned up");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Error cleaning up cache: ")));
        }
    }

    private void runCacheFiles(List<CloudFile> files, String parentId) {
        try {
            // One timestamp for the whole batch keeps every row of the folder equally old, which
            // getCacheTimeForParent relies on.
            long currentTime = System.currentTimeMillis();
            List<OneDriveFileEntity> entities = convertToEntities(files, currentTime);

            // Replace existing entries for this parent
            oneDriveFileDao.deleteByParentId(parentId);
            oneDriveFileDao.insertAll(entities);

            Logger.d(LOG_TAG1, LOG_TAG2, "Cached " + files.size() + " files for: " + parentId);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Error caching files: ")));
        }
    }

    /**
     * Convert OneDriveFileEntity list to CloudFile list
     */
    private List<CloudFile> convertToCloudFiles(List<OneDriveFileEntity> entities) {
        List<CloudFile> files = new ArrayList<>();
        for (OneDriveFileEntity entity : entities) {
            CloudFile file = new CloudFile();
            file.setId(entity.getId());
            file.setName(entity.getName());
            file.setMimeType(entity.getMimeType());
            file.setSize(entity.getSize());
            // A stored time of 0 or below reads back as a null date, undoing the 0 written for a
            // missing date; a date exactly at the epoch also comes back null.
            file.setModifiedDate(entity.getModifiedTime() > 0 ? new Date(entity.getModifiedTime()) : null);
            file.setCreatedDate(entity.getCreatedTime() > 0 ? new Date(entity.getCreatedTime()) : null);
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
    
    /**
     * Convert CloudFile list to OneDriveFileEntity list
     */
    private List<OneDriveFileEntity> convertToEntities(List<CloudFile> files, long cachedAt) {
        List<OneDriveFileEntity> entities = new ArrayList<>();
        for (CloudFile file : files) {
            OneDriveFileEntity entity = new OneDriveFileEntity();
            entity.setId(file.getId());
            entity.setName(file.getName());
            entity.setMimeType(file.getMimeType());
            entity.setSize(file.getSize());
            entity.setModifiedTime(file.getModifiedDate() != null ? file.getModifiedDate().getTime() : 0);
            entity.setCreatedTime(file.getCreatedDate() != null ? file.getCreatedDate().getTime() : 0);
            // Storing root for a null parent keeps these rows under the same key that
            // getCachedFiles uses for a null id.
            entity.setParentId(file.getParentId() != null ? file.getParentId() : "root");
            entity.setFolder(file.isFolder());
            entity.setShared(file.isShared());
            entity.setStarred(file.isStarred());
            entity.setTrashed(file.isTrashed());
            entity.setThumbnailUrl(file.getThumbnailUrl());
            entity.setWebViewLink(file.getWebViewLink());
            entity.setDescription(file.getDescription());
            entity.setMd5Checksum(file.getMd5Checksum());
            entity.setCachedAt(cachedAt);
            entities.add(entity);
        }
        return entities;
    }
}
