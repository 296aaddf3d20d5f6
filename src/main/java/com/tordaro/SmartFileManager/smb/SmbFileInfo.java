/*
 * Describes one SMB entry (a share, directory or file) as a serializable value filled through
 * setters, and derives display data from it. equals and hashCode share one key: fullPath if set,
 * else path, else name, so the adapter's selection set and list lookups match entries by location.
 * Every file-type test goes through getExtension, a lower-cased suffix after the last dot, and
 * matches it against a fixed extension list.
 */
package com.tordaro.SmartFileManager.smb;

import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;

import java.io.Serializable;

public class SmbFileInfo implements Serializable {
    private static final String LOG_TAG1 = "SmbFileInfo";
    private static final String LOG_TAG2 = "FM";
    private String name;
    private long size;
    private boolean isDirectory;
    private long lastModified;
    private String path;
    private String fullPath;
    private String relativePath;
    private boolean isShare;
    private boolean isHidden;
    public SmbFileInfo() {}

    public SmbFileInfo(String name, String path, boolean isDirectory) {
        this.name = name;
        this.path = path;
        this.isDirectory = isDirectory;
    }

    /**
     * Static, so a byte count can be formatted without an instance; the work is done by FileUtils.
     */
    static public String formatFileSize(long bytes) {
        return FileUtils.formatFileSize(bytes);
    }

    /**
     * Entries whose fullPath, path and name are all null are unequal to every other object, though
     * the identity check still makes each equal to itself. Because only the first non-null field
     * is compared, an entry with fullPath "X" equals one with no fullPath and path "X".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SmbFileInfo)) return false;

        SmbFileInfo other = (SmbFileInfo) obj;
        String thisPath = this.fullPath != null ? this.fullPath :
                (this.path != null ? this.path : this.name);
        String otherPath = other.fullPath != null ? other.fullPath :
                (other.path != null ? other.path : other.name);

        return thisPath != null && thisPath.equals(otherPath);
    }
    /**
     * Lower-cases the text after the last dot: "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz".
     * A name with no dot, a dot only at index 0 (".bashrc") or a trailing dot gives "".
     */
    public String getExtension() {
        if (isDirectory || name == null) return "";
        int dotIndex = name.lastIndexOf('.');
        return dotIndex > 0 ? name.substring(dotIndex + 1).toLowerCase() : "";
    }

    public String getFormattedDate() {
        if (lastModified == 0) return "";
        return FileFormatters.date(lastModified);
    }

    public String getFormattedSize() {
        if (isDirectory) return "";
        return formatFileSize(size);
    }

    /**
     * Falls back to path when fullPath was never set.
     */
    public String getFullPath() {
        return fullPath != null ? fullPath : path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRelativePath() {
        if (relativePath != null && !relativePath.isEmpty()) {
            return relativePath;
        }

        if (path == null) return "";
        int shareEndIndex = path.indexOf('/', 6); // "smb://" 다음의 "/" 찾기
        return shareEndIndex > 0 ? path.substring(shareEndIndex + 1) : path;
    }

    public long getSize() {
        return size;
    }

    /**
     * Uses the same key as equals, so equal entries hash alike; a null key hashes to 0.
     */
    @Override
    public int hashCode() {
        String key = fullPath != null ? fullPath : (path != null ? path : name);
        return key != null ? key.hashCode() : 0;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isImageFile() {
        String ext = getExtension();
        return ext.matches("jpg|jpeg|png|gif|bmp|webp|heic|heif");
    }

    /**
     * True for any extension in the image, video or audio lists.
     */
    public boolean isMediaFile() {
        getExtension();
        return isImageFile() || isVideoFile() || isAudioFile();
    }

    public boolean isShare() {
        return isShare;
    }

    public boolean isVideoFile() {
        String ext = getExtension();
        return ext.matches("mp4|mkv|avi|mov|wmv|flv|webm|m4v|3gp");
    }

    public boolean isAudioFile() {
        String ext = getExtension();
        return ext.matches("mp3|wav|flac|aac|ogg|m4a|wma|opus");
    }

    /**
     * Includes txt and the office formats that the adapter splits into pdf, word, excel and slide
     * icons.
     */
    public boolean isDocumentFile() {
        String ext = getExtension();
        return ext.matches("pdf|doc|docx|xls|xlsx|ppt|pptx|txt|rtf|odt|ods|odp");
    }

    public boolean isArchiveFile() {
        String ext = getExtension();
        return ext.matches("zip|rar|7z|tar|gz|bz2|xz");
    }


    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Shows only name, directory flag and size, not the path fields that equals uses.
     */
    @Override
    public String toString() {
        return "SmbFileInfo{" +
                "name='" + name + '\'' +
                ", isDirectory=" + isDirectory +
                ", size=" + size +
                '}';
    }
}
