/*
 * Defines one row of the onedrive_files table used by OneDriveCacheManager, one row per file keyed
 * by id. Indexes on parentId and cachedAt cover the columns the DAO filters, deletes and expires
 * by. The fields mirror a CloudFile, with dates held as epoch milliseconds and 0 standing for no
 * date, plus the time the row was cached. Room reads and writes the private fields through the
 * matching getters and setters.
 */
package com.tordaro.SmartFileManager.cloud.onedrive.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Entity class representing a OneDrive file cached in the database
 */
@Entity(
    tableName = "onedrive_files",
    indices = {
        @Index(value = "parentId"),
        @Index(value = "cachedAt")
    }
)
public class OneDriveFileEntity {

    private static final String LOG_TAG1 = "OneDriveFileEntity";
    private static final String LOG_TAG2 = "FM";

    // The id is the primary key, so insertAll with REPLACE keeps only one row per file id across
    // all folders; @NonNull and the initial value keep the key non-null before setId runs.
    @PrimaryKey
    @NonNull
    private String id = "";
    
    private String name;
    private String mimeType;
    private long size;
    // Epoch milliseconds, 0 when the file had no date; getRecentFiles sorts on this column.
    private long modifiedTime;
    private long createdTime;
    // Holds root rather than null for files saved with no parent, as written by the cache manager,
    // so lookups by root find them.
    private String parentId;
    // Room stores booleans as integers, which is why the queries compare isFolder with 1 and sort
    // it descending to put folders first.
    private boolean isFolder;
    private boolean isShared;
    private boolean isStarred;
    private boolean isTrashed;
    private String thumbnailUrl;
    private String webViewLink;
    private String description;
    private String md5Checksum;
    // Write time in epoch milliseconds; deleteExpired removes rows below a cutoff, and
    // countValidCacheForParent counts rows above one.
    private long cachedAt;
    
    // Getters
    @NonNull
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    public long getSize() {
        return size;
    }
    
    public long getModifiedTime() {
        return modifiedTime;
    }
    
    public long getCreatedTime() {
        return createdTime;
    }
    
    public String getParentId() {
        return parentId;
    }
    
    public boolean isFolder() {
        return isFolder;
    }
    
    public boolean isShared() {
        return isShared;
    }
    
    public boolean isStarred() {
        return isStarred;
    }
    
    public boolean isTrashed() {
        return isTrashed;
    }
    
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public String getWebViewLink() {
        return webViewLink;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getMd5Checksum() {
        return md5Checksum;
    }
    
    public long getCachedAt() {
        return cachedAt;
    }
    
    // Setters
    public void setId(@NonNull String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void setSize(long size) {
        this.size = size;
    }
    
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    
    public void setFolder(boolean folder) {
        isFolder = folder;
    }
    
    public void setShared(boolean shared) {
        isShared = shared;
    }
    
    public void setStarred(boolean starred) {
        isStarred = starred;
    }
    
    public void setTrashed(boolean trashed) {
        isTrashed = trashed;
    }
    
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    
    public void setWebViewLink(String webViewLink) {
        this.webViewLink = webViewLink;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }
    
    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }
}
