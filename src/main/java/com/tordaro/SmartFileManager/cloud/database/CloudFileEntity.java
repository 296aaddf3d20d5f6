/*
 * Holds one cached cloud file as a Room row in table google_drive_files, keyed by file id. The
 * parentId index serves the folder lookups and deletes in CloudFileDao, and the cachedAt index
 * serves the expiry delete and age lookup. Times are stored as epoch milliseconds, and the class
 * is otherwise plain fields with getters and setters.
 */
package com.tordaro.SmartFileManager.cloud.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Room Entity for caching cloud storage files
 */
@Entity(
        tableName = "google_drive_files",
        indices = {
                @Index("parentId"),
                @Index("cachedAt")
        }
)
public class CloudFileEntity {

    private static final String LOG_TAG1 = "CloudFileEntity";
    private static final String LOG_TAG2 = "FM";

    // The primary key must be non-null, and its initializer keeps it non-null even before setId
    // runs. Inserts with REPLACE overwrite any row with the same id.
    @PrimaryKey
    @NonNull
    private String id = "";

    private String name;
    private String mimeType;
    private long size;
    // A value of 0 means no date; CloudFileCacheManager reads any value of 0 or less back as null.
    private long modifiedTime; // Milliseconds since epoch
    private long createdTime;  // Milliseconds since epoch
    // Holds the folder key that getByParentId and deleteByParentId match on, with "root" used for
    // top-level files.
    private String parentId;
    // Room stores the four flag fields as integer columns named after the fields, which is why the
    // DAO queries test isFolder = 1 and sort by isFolder DESC to list folders first.
    private boolean isFolder;
    private boolean isShared;
    private boolean isStarred;
    private boolean isTrashed;

    // Thumbnail URL (if available)
    private String thumbnailUrl;

    // Web view link
    private String webViewLink;

    // Description
    private String description;

    // MD5 Checksum
    private String md5Checksum;

    // Cache timestamp
    private long cachedAt;

    // Getters and Setters
    @NonNull
    public String getId() {
        return id;
    }

    // The NonNull annotation passes on the primary key's rule that no row may have a null id.
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    // The getter is named isFolder and the setter setFolder; the field keeps the is prefix, which
    // supplies the column name.
    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public void setStarred(boolean starred) {
        isStarred = starred;
    }

    public boolean isTrashed() {
        return isTrashed;
    }

    public void setTrashed(boolean trashed) {
        isTrashed = trashed;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getWebViewLink() {
        return webViewLink;
    }

    public void setWebViewLink(String webViewLink) {
        this.webViewLink = webViewLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMd5Checksum() {
        return md5Checksum;
    }

    public void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    // Set once per cached batch to the write time; rows with a value below the current time minus
    // 24 hours count as expired.
    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }
}
