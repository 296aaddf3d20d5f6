/*
 * Provides one shared Room database in a file of fixed name that caches file metadata in two
 * entity tables and hands out a DAO for each. getInstance builds it lazily from the application
 * context. closeInstance closes it so that a later getInstance builds a fresh one.
 */
package com.tordaro.SmartFileManager.cloud.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileEntity;

/**
 * Room database for caching cloud file metadata.
 */
@Database(
    entities = {CloudFileEntity.class, OneDriveFileEntity.class},
    version = 2,
    exportSchema = false
)
public abstract class AppDatabase extends RoomDatabase {
    private static final String LOG_TAG1 = "AppDatabase";
    private static final String LOG_TAG2 = "FM";
    private static final String DATABASE_NAME = "cloud_file_cache.db";

    private static volatile AppDatabase INSTANCE;

    public abstract CloudFileDao cloudFileDao();
    public abstract OneDriveFileDao oneDriveFileDao();

    // The volatile field plus the second null check under the class lock mean concurrent first
    // callers build only one database. With the destructive fallback, a version change without a
    // migration drops and recreates the cached tables.
    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            DATABASE_NAME
                    ).fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }

    // Does nothing when no instance exists or it is already closed.
    public static void closeInstance() {
        if (INSTANCE != null && INSTANCE.isOpen()) {
            INSTANCE.close();
            INSTANCE = null;
        }
    }
}
