/*
 * Holds one category of junk found on the device, such as cache, temporary files or APKs: its
 * files, a running byte total and a count, plus the selected and expanded flags a list display
 * toggles. A scan builds each category by calling addFile for every hit and addSize with its
 * bytes. Display code then reads getSizeText. clear empties the category so it can be refilled on
 * the next scan.
 */
package com.tordaro.SmartFileManager.classes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JunkCategory
{
    private static final String LOG_TAG1 = "JunkCategory";
    private static final String LOG_TAG2 = "FM";

    public enum Type
    {
        APP_CACHE,
        TEMP_FILES,
        EMPTY_FOLDERS,
        THUMBNAILS,
        LOG_FILES,
        APK_FILES,
    }

    private Type type;
    private String name;
    private long totalSize;
    private int itemCount;
    private int iconResId;
    private boolean selected;
    private boolean expanded;
    private List<File> files;

    public JunkCategory(Type type, String name, int iconResId)
    {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
        this.totalSize = 0;
        this.itemCount = 0;
        // New categories start selected and collapsed, so a fresh scan offers every category for
        // cleaning until the user unchecks it.
        this.selected = true;
        this.expanded = false;
        this.files = new ArrayList<>();
    }

    /**
     * Picks the largest 1024-based unit by taking log base 1024 of the size. For example, 1536
     * gives about 1.058, which truncates to 1, and 1536 / 1024 prints as "1.5 KB". Zero and
     * negative sizes return "0 B" before the logarithm runs.
     */
    private String formatSize(long size)
    {
        if (size <= 0)
        {
            return "0 B";
        }
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
        return String.format("%.1f %s", size/Math.pow(1024, digitGroups), units[digitGroups]);
    }

    public void addFile(File file)
    {
        // itemCount is reset from the list size after each add, so duplicates added twice count
        // twice.
        files.add(file);
        itemCount = files.size();
    }

    /**
     * totalSize is not derived from files, so callers must report each file's bytes here
     * themselves.
     */
    public void addSize(long size)
    {
        totalSize += size;
    }

    public void clear()
    {
        files.clear();
        totalSize = 0;
        itemCount = 0;
    }

    /**
     * Returns the live list, so changes made through it do not update itemCount.
     */
    public List<File> getFiles()
    {
        return files;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public int getItemCount()
    {
        return itemCount;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Empty folders take no space, so this category shows a count instead, for example "3 items";
     * all others show the formatted byte total.
     */
    public String getSizeText()
    {
        if (type == Type.EMPTY_FOLDERS)
        {
            return itemCount + " items";
        }
        return formatSize(totalSize);
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    /**
     * Stores the given list itself and takes the count from it, leaving totalSize unchanged.
     */
    public void setFiles(List<File> files)
    {
        this.files = files;
        itemCount = files.size();
    }

    public void setIconResId(int iconResId)
    {
        this.iconResId = iconResId;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    public void setType(Type type)
    {
        this.type = type;
    }
}
