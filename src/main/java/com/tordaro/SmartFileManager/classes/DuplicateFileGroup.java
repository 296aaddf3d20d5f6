/*
 * Groups files that share one hash and size as DuplicateFileItem entries, each with selection and
 * original flags, plus an expanded flag for the group. The size is stored on the group, apart from
 * the items, and the wasted-space figure multiplies it by every copy beyond the first. Items
 * compare equal by path alone.
 */
package com.tordaro.SmartFileManager.classes;

import java.util.ArrayList;
import java.util.List;

public class DuplicateFileGroup
{
    private static final String LOG_TAG1 = "DuplicateFileGroup";
    private static final String LOG_TAG2 = "FM";
    private String hash;
    private long fileSize;
    /**
     * Returned directly by getFiles, so a caller that changes that list changes the group.
     */
    private List<DuplicateFileItem> files;
    private boolean expanded;

    public DuplicateFileGroup(String hash, long fileSize)
    {
        this.hash = hash;
        this.fileSize = fileSize;
        this.files = new ArrayList<>();
        this.expanded = false;
    }

    public void addFile(DuplicateFileItem file)
    {
        this.files.add(file);
    }

    public String getDisplayName()
    {
        // Name of the first added file; an empty group shows "Unknown".
        if (!files.isEmpty())
            return files.get(0).getName();

        return "Unknown";
    }

    public int getFileCount()
    {
        return files.size();
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public List<DuplicateFileItem> getFiles()
    {
        return files;
    }

    public String getHash()
    {
        return hash;
    }


    public long getTotalWastedSize()
    {
        // Every copy but one counts as wasted, so 3 files of 2,000 bytes give 4,000. An empty
        // group gives -fileSize.
        return (files.size() - 1) * fileSize;
    }


    public boolean isExpanded()
    {
        return expanded;
    }


    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }


    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public static class DuplicateFileItem
    {
        private String name;
        private String path;
        private long size;
        private String mimeType;
        private boolean selected;
        /**
         * Set by callers through setOriginal; nothing here limits it to one item per group.
         */
        private boolean isOriginal;

        /**
         * New items start unselected and not marked original.
         */
        public DuplicateFileItem(String name, String path, long size, String mimeType)
        {
            this.name = name;
            this.path = path;
            this.size = size;
            this.mimeType = mimeType;
            this.selected = false;
            this.isOriginal = false;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if ((obj == null) || (getClass() != obj.getClass()))
                return false;
            DuplicateFileItem other = (DuplicateFileItem) obj;

            // Only the path decides equality, so items with the same path but different names or
            // sizes are equal; hashCode follows the same rule so the two stay consistent in hash
            // sets.
            if (path != null)
                return path.equals(other.path);
            return other.path == null;
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public String getName()
        {
            return name;
        }

        public String getPath()
        {
            return path;
        }

        public long getSize()
        {
            return size;
        }

        @Override
        public int hashCode()
        {
            return path != null ? path.hashCode() : 0;
        }

        public boolean isOriginal()
        {
            return isOriginal;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setMimeType(String mimeType)
        {
            this.mimeType = mimeType;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setOriginal(boolean original)
        {
            isOriginal = original;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public void setSize(long size)
        {
            this.size = size;
        }
    }
}
