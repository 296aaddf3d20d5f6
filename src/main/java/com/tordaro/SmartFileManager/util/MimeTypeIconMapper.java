/*
 * Maps a MIME type, and for Office types also the file extension, to an icon held by one shared
 * FileIconsHelper, created lazily with the application context on the first lookup. Types not
 * listed return null, so callers need their own fallback icon.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class MimeTypeIconMapper {

    private static final String LOG_TAG1 = "MimeTypeIconMapper";
    private static final String LOG_TAG2 = "FM";


    /**
     * volatile ensures that a thread reading a non-null value sees a fully constructed helper,
     * which the double-checked lock in getHelper relies on.
     */
    private static volatile FileIconsHelper cachedHelper;

    private static Drawable getDrawableForMimetype(File file, String mimetype, Context context) {
        return null;
    }

    // Public main method
    public static Drawable getDrawableIcon(String mimeType, String extension, Context context) {
        // The helper is fetched before the switch, so even an unmatched type builds it on the
        // first call.
        FileIconsHelper helper = getHelper(context);

        // Matching is exact and case-sensitive; a null mimeType throws NullPointerException from
        // the string switch.
        switch (mimeType) {
            case "application/x-gzip":
            case "application/x-bzip2":
            case "application/gzip":
            case "application/x-compress":
            case "application/x-zip-compressed":
            case "application/zip":
            case "application/x-tar":
            case "application/x-7z-compressed":
            case "application/x-xz":
            case "application/java-archive":
            case "application/x-rar-compressed":
            case "application/x-alz":
                return helper.iconZip;

            case "text/html":
                return helper.iconHtml;

            case "application/vnd.android.package-archive":
                return helper.iconApk;

            case "application/pdf":
                return helper.iconPdf;

            case "application/msword":
                // The extension is compared with its leading dot: only the exact ".docx" picks the
                // newer icon, so ".DOCX" or "docx" get the .doc icon, and a null extension throws.
                return extension.equals(".docx") ? helper.iconDocx : helper.iconDoc;

            case "application/vnd.ms-powerpoint":
                return extension.equals(".pptx") ? helper.iconPptx : helper.iconPpt;

            case "application/vnd.ms-excel":
                return extension.equals(".xlsx") ? helper.iconXlsx : helper.iconXls;

            case "application/font": // Font
                return helper.iconFont;

            case "video/mp4":
                return helper.iconMp4;

            case "audio/mpeg":
                return helper.iconMpeg;

            case "audio/wav":
            case "audio/midi":
            case "audio/mid":
            case "audio/amr":
            case "audio/x-ogg":
            case "audio/x-aac":
                return helper.iconMp3; // Reusing MP3 icon for other audio

            case "audio/mp3":
                return helper.iconMp3;

            case "image/png":
            case "image/jpg":
            case "image/gif":
                return helper.iconImage; // Reusing generic image icon

            case "text/plain":
            case "text/php":
                return helper.iconTxt;

            case "text/htm":
                return helper.iconHtm;

            case "text/xml":
                return helper.iconXml;

            case "application/exe":
                return helper.iconExe;

            case "application/important":
                return helper.iconImportant;

            case "application/unknown":
                return helper.iconUnknown;

            // Unlisted types return null rather than helper.iconUnknown, which only the exact
            // "application/unknown" string yields.
            default:
                return null;
        }
    }

    /**
     * The first read skips the lock once a helper exists; the second, inside the lock, stops two
     * threads that both saw null from building two helpers. Storing the application context keeps
     * the cached helper from holding an Activity.
     */
    private static FileIconsHelper getHelper(Context context) {
        FileIconsHelper h = cachedHelper;
        if (h == null) {
            synchronized (MimeTypeIconMapper.class) {
                h = cachedHelper;
                if (h == null) {
                    h = new FileIconsHelper(context.getApplicationContext());
                    cachedHelper = h;
                }
            }
        }
        return h;
    }
}
