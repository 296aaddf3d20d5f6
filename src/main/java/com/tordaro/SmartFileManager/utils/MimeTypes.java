/*
 * Resolves a MIME type for a file path from its extension. It first checks a per-instance table
 * filled through put, then the platform MimeTypeMap, and otherwise falls back to
 * "application/unknown", so getMimeType never returns null.
 */
package com.tordaro.SmartFileManager.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    private static final String LOG_TAG1 = "MimeTypes";
    private static final String LOG_TAG2 = "FM";

    private final Map<String, String> mMimeTypes;

    public MimeTypes() {
        Logger.d(LOG_TAG1, LOG_TAG2, "MimeTypes()");
        mMimeTypes = new HashMap<>();
    }

    /**
     * Get the Mime Type from the Extension(include dot, ".txt", ".rtf", ..)
     *
     * @param path The path of the file to be opened
     */
    public String getMimeType(String path) {

        String extension = FileUtils.getExtension(path);
        String lowerExtension = extension.toLowerCase();
        // The table is searched with the lower-cased extension, so ".PDF" finds an entry stored
        // under ".pdf".
        String mimeType = mMimeTypes.get(lowerExtension);
        if (mimeType != null) {
            return mimeType;
        }

        String result = "application/unknown";
        if (!extension.isEmpty()) {
            // substring(1) drops the leading dot, so ".txt" is passed as "txt". An empty extension
            // skips the platform lookup and keeps the fallback.
            String webkitMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (webkitMimeType != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "mimetype webkitMimeType: " + webkitMimeType);
                result = webkitMimeType;
            }
        }
        return result;
    }

    public void put(String extension, String mimeType) {
        mimeType = mimeType.toLowerCase();
        mMimeTypes.put(extension, mimeType);
    }
}
