package com.tordaro.SmartFileManager.cloud.onedrive.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Data Access Object for OneDrive file cache
 * Provides methods to interact with the OneDrive file cache database table
 */
@Dao
public interface OneDriveFileDao {
    
    /**
     * Get all cached files for a specific parent folder
     * @param parentId The parent folder ID
     * @return List of cached OneDrive files
     */
    @Query("SELECT * FROM onedrive_files WHERE parentId = :parentId ORDER BY isFolder DESC, name ASC")
    List<OneDriveFileEntity> getByParentId(String parentId);
    
    /**
     * Get a specific file by ID
     * @param fileId The file ID
     * @return The file entity or null if not found
     */
    @Query("SELECT * FROM onedrive_files WHERE id = :fileId")
    OneDriveFileEntity getById(String fileId);
    
    /**
     * Get the most recently modified files
     * @param limit Maximum number of files to return
     * @return List of recent files sorted by modification time
     */
    @Query("SELECT * FROM onedrive_files ORDER BY modifiedTime DESC LIMIT :limit")
    List<OneDriveFileEntity> getRecentFiles(int limit);
    
    /**
     * Get all folders for a specific parent
     * @param parentId The parent folder ID
     * @return List of folders
     */
    @Query("SELECT * FROM onedrive_files WHERE parentId = :parentId AND isFolder = 1 ORDER BY name ASC")
    List<OneDriveFileEntity> getFoldersByParentId(String parentId);
    
    /**
     * Search files by name
     * @param query The search query
     * @return List of matching files
     */
    @Query("SELECT * FROM onedrive_files WHERE name LIKE '%' || :query || '%' ORDER BY isFolder DESC, name ASC")
    List<OneDriveFileEntity> searchByName(String query);
    
    /**
     * Insert or update a file
     * @param file The file to insert/update
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OneDriveFileEntity file);
    
    /**
     * Insert or update multiple files
     * @param files The list of files to insert/update
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<OneDriveFileEntity> files);
    
    /**
     * Update a file
     * @param file The file to update
     */
    @Update
    void update(OneDriveFileEntity file);
    
    /**
     * Delete a file
     * @param file The file to delete
     */
    @Delete
    void delete(OneDriveFileEntity file);
    
    /**
     * Delete a file by ID
     * @param fileId The file ID to delete
     */
    @Query("DELETE FROM onedrive_files WHERE id = :fileId")
    void deleteById(String fileId);
    
    /**
     * Delete all files for a specific parent
     * @param parentId The parent folder ID
     */
    @Query("DELETE FROM onedrive_files WHERE parentId = :parentId")
    void deleteByParentId(String parentId);
    
    /**
     * Delete all cached files
     */
    @Query("DELETE FROM onedrive_files")
    void deleteAll();
    
    /**
     * Delete files cached before a certain time
     * @param expireTime The cutoff time in milliseconds
     */
    @Query("DELETE FROM onedrive_files WHERE cachedAt < :expireTime")
    void deleteExpired(long expireTime);
    
    /**
     * Get count of total cached files
     * @return The count of files
     */
    @Query("SELECT COUNT(*) FROM onedrive_files")
    int getTotalCount();
    
    /**
     * Get count of cached folders
     * @return The count of folders
     */
    @Query("SELECT COUNT(*) FROM onedrive_files WHERE isFolder = 1")
    int getFolderCount();
    
    /**
     * Get cache time for a specific parent
     * @param parentId The parent folder ID
     * @return The cache timestamp or null if not cached
     */
    @Query("SELECT cachedAt FROM onedrive_files WHERE parentId = :parentId LIMIT 1")
    Long getCacheTimeForParent(String parentId);
    
    /**
     * Check if cache is valid (not expired)
     * @param parentId The parent folder ID
     * @param validAfter Timestamp after which cache is considered valid
     * @return Count of valid cache entries
     */
    @Query("SELECT COUNT(*) FROM onedrive_files WHERE parentId = :parentId AND cachedAt > :validAfter")
    int countValidCacheForParent(String parentId, long validAfter);
}
