/*
 * Holds one FTP listing entry: its name, directory path, size, modification time, type flags, and
 * optional link, permission and owner data. Identity is the full path built by getFullPath, which
 * both equals and hashCode use. Two objects with the same directory and name are therefore equal
 * whatever their other fields hold. Sorting puts directories before files, '..' ahead of other
 * entries of its kind, and then orders names case-insensitively. The formatting getters return
 * empty strings where a value does not apply, so the list UI can leave it out.
 */
package com.tordaro.SmartFileManager.ftp;

import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;

import java.io.Serializable;
import java.util.Locale;

import unnamed.BuilderUtil;
import unnamed.LogBuilder;

public class FtpFileInfo implements Serializable, Comparable<FtpFileInfo> {

    private static final String LOG_TAG1 = "FtpFileInfo";
    private static final String LOG_TAG2 = "FM";
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    /**
     * Filled only through setRelativePath; none of the constructors set it.
     */
    private String relativePath;
    private long size;
    private long modifiedTime;
    private boolean isDirectory;
    private boolean isSymbolicLink;
    private String linkTarget;
    private String permissions;
    private String owner;
    private String group;
    
    /**
     * Default constructor
     */
    public FtpFileInfo() {
    }
    
    /**
     * Static factory method - Create parent directory entry with ".." name
     * @param parentPath path stored for the entry
     * @return FtpFileInfo with isParentDirectory() returning true
     */
    public static FtpFileInfo createParentEntry(String parentPath) {
        // '..' is marked as a directory so that compareTo groups it with the directories. Its full
        // path is the given path plus '..', for example '/pub/..' for '/pub/'.
        FtpFileInfo ftpFileInfo = new FtpFileInfo();
        ftpFileInfo.setName("..");
        ftpFileInfo.setPath(parentPath);
        ftpFileInfo.setDirectory(true);
        return ftpFileInfo;
    }
    
    /**
     * Constructor with basic file attributes
     */
    public FtpFileInfo(String name, String path, long size, long modifiedTime, boolean isDirectory) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.isDirectory = isDirectory;
    }
    
    /**
     * Constructor with permissions and symlink flag
     */
    public FtpFileInfo(String name, String path, boolean isDirectory, long size, long timestamp, String permissions, boolean isSymbolicLink) {
        // The parameter order differs from the five-argument constructor, with isDirectory placed
        // before size, so callers must match this order.
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
        this.size = size;
        this.modifiedTime = timestamp;
        this.permissions = permissions;
        this.isSymbolicLink = isSymbolicLink;
    }
    
    /**
     * Full constructor with link info
     */
    public FtpFileInfo(String name, String path, long size, long modifiedTime, boolean isDirectory, boolean isSymbolicLink, String linkTarget, String permissions, String owner, String group) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.isDirectory = isDirectory;
        this.isSymbolicLink = isSymbolicLink;
        this.linkTarget = linkTarget;
        this.permissions = permissions;
        this.owner = owner;
        this.group = group;
    }
    
    /**
     * Compare files - directories first, then "..", then by name case-insensitive
     */
    @Override
    public int compareTo(FtpFileInfo other) {
        // Directories first
        if (this.isDirectory && !other.isDirectory) return -1;
        // Example: a folder compared with a file returns -1 at the check above. '..' against
        // 'docs', both directories, reaches the parent checks, and '..' sorts first. 'b.txt'
        // against 'A.txt' gives a positive value.
        if (!this.isDirectory && other.isDirectory) return 1;
        
        // Then ".."
        if (this.isParentDirectory()) return -1;
        if (other.isParentDirectory()) return 1;
        
        // Then by name case-insensitive
        return this.name.compareToIgnoreCase(other.name);
    }
    
    /**
     * Format size as human readable string
     */
    public static String formatFileSize(long size) {
        // Delegates to FileUtils so every size shown in the app uses one format.
        return FileUtils.formatFileSize(size);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        FtpFileInfo that = (FtpFileInfo) obj;
        // Only the full path decides equality, so differing size, time or permissions do not
        // matter. This keeps selection sets and indexOf lookups matching across relistings.
        return getFullPath().equals(that.getFullPath());
    }
    
    /**
     * Get file extension (lowercase)
     */
    public String getExtension() {
        if (isDirectory || name == null) {
            return "";
        }
        int dotIndex = name.lastIndexOf('.');
        // A leading dot gives no extension, as does a trailing dot. '.bashrc' and 'file.' give '',
        // while 'Backup.TAR.GZ' gives 'gz'.
        if (dotIndex > 0 && dotIndex < name.length() - 1) {
            return name.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
        }
        return "";
    }
    
    // Getters
    public String getName() { 
        return name; 
    }
    
    /**
     * Get full path of the file (path + name)
     */
    public String getFullPath() {
        // A null or empty path gives '/name', so such entries are treated as children of the root.
        if (path == null || path.isEmpty()) {
            return "/" + name;
        }
        // '/pub/' with 'a.txt' gives '/pub/a.txt'. A path without a trailing slash goes through
        // BuilderUtil.appendPath with '/' before the name is appended.
        if (path.endsWith("/")) {
            return LogBuilder.newBuilder(path).append(name).toString();
        }
        return BuilderUtil.appendPath(path, "/").append(name).toString();
    }

    /**
     * Get formatted date string
     */
    public String getFormattedDate() {
        // A time of zero or less yields an empty string, which the file adapter checks to show the
        // size alone.
        if (modifiedTime <= 0) {
            return "";
        }
        return FileFormatters.date(modifiedTime);
    }
    
    /**
     * Get formatted size string
     */
    public String getFormattedSize() {
        // Directories have no size text, and the adapter shows their date instead.
        if (isDirectory) {
            return "";
        }
        return formatFileSize(size);
    }

    public String getGroup() { 
        return group; 
    }

    @Override
    public int hashCode() {
        // Hashes the same full path that equals compares, which keeps HashSet lookups consistent
        // with equality.
        return getFullPath().hashCode();
    }

    public String getLinkTarget() { 
        return linkTarget; 
    }
    
    public long getModifiedTime() { 
        return modifiedTime; 
    }
    
    public String getOwner() { 
        return owner; 
    }
    
    public String getPath() { 
        return path; 
    }
    
    public String getPermissions() { 
        return permissions; 
    }
    
    public String getRelativePath() { 
        return relativePath; 
    }
    
    public long getSize() { 
        return size; 
    }
    
    /**
     * Returns the same field as getModifiedTime.
     */
    public long getTimestamp() { 
        return modifiedTime; 
    }
    
    /**
     * Check if this is current directory (.)
     */
    public boolean isCurrentDirectory() {
        return ".".equals(name);
    }
    
    public boolean isDirectory() { 
        return isDirectory; 
    }
    
    /**
     * Check if this is a hidden file (starts with .)
     */
    public boolean isHidden() {
        // '.' and '..' also count as hidden here, since both start with a dot.
        return name != null && name.startsWith(".");
    }
    
    /**
     * Check if this is a parent directory entry (..)
     */
    public boolean isParentDirectory() {
        // Parent detection goes by name alone, so any entry named '..' counts, not just those
        // built by createParentEntry.
        return "..".equals(name);
    }

    public boolean isSymbolicLink() { 
        return isSymbolicLink; 
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSymbolicLink(boolean symbolicLink) {
        isSymbolicLink = symbolicLink;
    }

    @Override
    public String toString() {
        // Leaves out the time, permissions, link target and owner data.
        return "FtpFileInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", isDirectory=" + isDirectory +
                ", isSymbolicLink=" + isSymbolicLink +
                '}';
    }
    
}
