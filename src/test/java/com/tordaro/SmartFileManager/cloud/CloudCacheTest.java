/*
 * Checks that the OneDrive listing cache treats rows cached more than a day ago as a miss and
 * removes them on cleanup. Rows are inserted straight through the DAO with cachedAt set 25 and 23
 * hours back, each under its own parent id. Reads and inserts run on a separate single-thread
 * executor. The database and cache singletons are reset before the test so no rows carry over.
 */
package com.tordaro.SmartFileManager.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tordaro.SmartFileManager.cloud.database.AppDatabase;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveCacheManager;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The cached folder listings (Room) expire after 24 hours. */
@RunWith(RobolectricTestRunner.class)
public class CloudCacheTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private OneDriveFileDao dao;

    @Before
    public void emptyCache() throws Exception {
        CloudScreen.forgetCaches();
        dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).oneDriveFileDao();
    }

    /** The cache reads the database only off the main thread, as the service's workers do. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // Each call makes a new executor and blocks on the result; a failure inside the work comes
        // back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static OneDriveFileEntity row(String id, String parentId, long cachedAt) {
        OneDriveFileEntity entity = new OneDriveFileEntity();
        entity.setId(id);
        entity.setName(id + ".txt");
        entity.setParentId(parentId);
        entity.setCachedAt(cachedAt);
        return entity;
    }

    @Test
    public void aListingOlderThanADayIsAMissAndIsCleanedUp() throws Exception {
        long now = System.currentTimeMillis();
        inBackground(() -> {
            // Parent A gets a row 25 hours old and parent B one 23 hours old, on either side of
            // the one-day limit.
            dao.insertAll(List.of(row("old", "A", now - 25 * HOUR), row("fresh", "B", now - 23 * HOUR)));
            return null;
        });
        OneDriveCacheManager cache = OneDriveCacheManager.getInstance(RuntimeEnvironment.getApplication());

        // A null result is a cache miss, while B's row still comes back as a CloudFile that
        // carries the stored name.
        assertNull(inBackground(() -> cache.getCachedFiles("A")));
        List<CloudFile> fresh = inBackground(() -> cache.getCachedFiles("B"));
        assertEquals("fresh.txt", fresh.get(0).getName());

        // Cleanup runs asynchronously, so the test polls the total row count until only the fresh
        // row remains.
        cache.cleanupExpiredCache();
        CloudScreen.waitUntil("the cleanup", () -> {
            try {
                return inBackground(dao::getTotalCount) == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("fresh", inBackground(() -> dao.getByParentId("B").get(0).getId()));
    }
}
