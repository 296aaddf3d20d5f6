/*
 * Holds one scanned file's name, path, size, MIME type and modification time; only name and path
 * can change after construction.
 */
package com.tordaro.SmartFileManager.classes;

import java.io.File;

/**
 * A file found by the large-file scan; kept as Gson JSON by LargeFileScanCache.
 */
public class LargeFileItem {
    private String name;
    private String path;
    private final long size;
    private final String mimeType;
    private final long lastModified;

    public LargeFileItem(String name, String path, long size, String mimeType, long lastModified) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File getFile() {
        // A fresh File is built from the current path on each call.
        return new File(path);
    }

    public String getParentPath() {
        // Null when the path has no parent part, as for a bare name like "a.txt".
        return getFile().getParent();
    }
}
