package com.tordaro.SmartFileManager.util;

import java.io.File;
import java.util.Locale;

/**
 * The archive formats ArchiveExtractManager extracts, told apart by file name. ZIP files go to
 * ExtractManager instead; any other name is UNKNOWN.
 */
public enum ArchiveType {
    SEVEN_ZIP("7Z", ".7z"),
    RAR("RAR", ".rar"),
    TAR_GZ("TAR.GZ", ".tar.gz"),
    TAR_BZ2("TAR.BZ2", ".tar.bz2"),
    TAR_XZ("TAR.XZ", ".tar.xz"),
    TAR("TAR", ".tar"),
    GZ("GZ", ".gz"),
    BZ2("BZ2", ".bz2"),
    XZ("XZ", ".xz"),
    UNKNOWN("", null);

    private final String displayName;
    private final String extension;

    ArchiveType(String displayName, String extension) {
        this.displayName = displayName;
        this.extension = extension;
    }

    /** The compound tar names are listed before the single ones, so "a.tar.gz" is TAR_GZ. */
    public static ArchiveType fromFile(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (ArchiveType type : values()) {
            if (type.extension != null && name.endsWith(type.extension)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getDisplayName() {
        return displayName;
    }
}
