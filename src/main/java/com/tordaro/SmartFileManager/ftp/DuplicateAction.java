package com.tordaro.SmartFileManager.ftp;

/**
 * Enum representing the possible actions when a duplicate file is encountered.
 */
public enum DuplicateAction {
    /**
     * Overwrite the existing file with the new one
     */
    OVERWRITE,

    /**
     * Skip this file and continue with the next
     */
    SKIP,

    /**
     * Rename the new file to avoid conflict
     */
    RENAME
}
