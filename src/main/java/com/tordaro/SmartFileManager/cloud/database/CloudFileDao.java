package com.tordaro.SmartFileManager.cloud.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO for cached cloud storage files
 */
@Dao
public interface CloudFileDao {

    // Insert single file
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudFileEntity file);

    // Insert multiple files
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CloudFileEntity> files);

    // Update file
    @Update
    void update(CloudFileEntity file);

    // Delete file
    @Delete
    void delete(CloudFileEntity file);

    // Delete by ID
    @Query("DELETE FROM google_drive_files WHERE id = :fileId")
    void deleteById(String fileId);

    // Delete all files in a folder
    @Query("DELETE FROM google_drive_files WHERE parentId = :parentId")
    void deleteByParentId(String parentId);

    // Delete all cached files
    @Query("DELETE FROM google_drive_files")
    void deleteAll();

    // Get all files in a folder
    @Query("SELECT * FROM google_drive_files WHERE parentId = :parentId ORDER BY isFolder DESC, name ASC")
    List<CloudFileEntity> getByParentId(String parentId);

    // Get folders only in a parent folder
    @Query("SELECT * FROM google_drive_files WHERE parentId = :parentId AND isFolder = 1 ORDER BY name ASC")
    List<CloudFileEntity> getFoldersByParentId(String parentId);

    // Get file by ID
    @Query("SELECT * FROM google_drive_files WHERE id = :fileId")
    CloudFileEntity getById(String fileId);

    // Get cache timestamp for a parent folder
    @Query("SELECT cachedAt FROM google_drive_files WHERE parentId = :parentId LIMIT 1")
    Long getCacheTimeForParent(String parentId);

    // Count entries of a folder cached after the given time
    @Query("SELECT COUNT(*) FROM google_drive_files WHERE parentId = :parentId AND cachedAt > :validAfter")
    int countValidCacheForParent(String parentId, long validAfter);

    // Get all starred files
    @Query("SELECT * FROM google_drive_files WHERE isStarred = 1 ORDER BY name ASC")
    List<CloudFileEntity> getStarredFiles();

    // Get recent files (by modified time)
    @Query("SELECT * FROM google_drive_files ORDER BY modifiedTime DESC LIMIT :limit")
    List<CloudFileEntity> getRecentFiles(int limit);

    // Search files by name
    @Query("SELECT * FROM google_drive_files WHERE name LIKE '%' || :query || '%' ORDER BY isFolder DESC, name ASC")
    List<CloudFileEntity> searchByName(String query);

    // Delete expired cache
    @Query("DELETE FROM google_drive_files WHERE cachedAt < :expireTime")
    void deleteExpired(long expireTime);

    // Get total file count
    @Query("SELECT COUNT(*) FROM google_drive_files")
    int getTotalCount();

    // Get folder count
    @Query("SELECT COUNT(*) FROM google_drive_files WHERE isFolder = 1")
    int getFolderCount();
}
