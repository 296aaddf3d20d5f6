package com.tordaro.SmartFileManager.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Extensions added with put take priority over the platform MimeTypeMap.
 */
public class MimeTypes {

    private static final String LOG_TAG1 = "MimeTypes";
    private static final String LOG_TAG2 = "FM";


    private final Map<String, String> mMimeTypes;

    public MimeTypes() {

        Logger.d(LOG_TAG1, LOG_TAG2, "MimeTypes()");

        mMimeTypes = new HashMap<>();
    }

    /**
     * Adds or sets the MIME type for the specified file extension.
     *
     * @param extension The file extension.
     * @param mimeType  The MIME type to associate with the file extension.
     */
    public void put(String extension, String mimeType) {
        // Only the value is lowercased. Lookup uses the lowercased extension, so a key put with
        // uppercase letters is never found.
        mimeType = mimeType.toLowerCase();
        mMimeTypes.put(extension, mimeType);
    }

    /**
     * Returns the given file's MIME type.
     * <p>
     * First checks whether the file's extension matches a MIME type added with
     * {@link #put(String, String)}. If not, checks the webkit MIME type map,
     * returning the matching type if any. If still no match, returns
     * "application/unknown".
     *
     * @param file The absolute file path.
     */
    public String getMimeType(String file) {
        String extension = FileUtils.getExtension(file);
        String lowerExtension = extension.toLowerCase();

        String mimeType = mMimeTypes.get(lowerExtension);
        if (null != mimeType) {
            return mimeType;
        }

        if (!extension.isEmpty()) {
            // substring(1) drops the leading dot. The original-case extension is passed here, not
            // the lowercased one.
            String webkitMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (null != webkitMimeType) {
                Logger.d(LOG_TAG1, LOG_TAG2, "mimetype webkitMimeType: " + webkitMimeType);
                return webkitMimeType;
            }
        }

        // Same string that MimeTypeIconMapper maps to its unknown icon.
        return "application/unknown";
    }
}
