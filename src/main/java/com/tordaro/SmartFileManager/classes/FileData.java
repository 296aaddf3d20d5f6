package com.tordaro.SmartFileManager.classes;

/**
 * One row of the recent-files and search lists: a file from MediaStore, or a date-group header
 * (name and path null, only dateGroup set).
 */
public class FileData {
    private String name;
    private String path;
    private final long size;
    private final long dateAdded;
    private final String type;
    private final String dateGroup;

    public FileData(String name, String path, long size, long dateAdded, String type, String dateGroup) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
        this.type = type;
        this.dateGroup = dateGroup;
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

    public long getDateAdded() {
        return dateAdded;
    }

    /** The MIME type. */
    public String getType() {
        return type;
    }

    public String getDateGroup() {
        return dateGroup;
    }
}
