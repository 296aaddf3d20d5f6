/*
 * Maps a MIME type string to a file icon Drawable taken from a FileIconsHelper built for the given
 * context. Selection is by exact string match in a switch. For the PowerPoint, Excel and Word
 * types, the file extension then chooses between two icons, and any unlisted type yields null.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class MimeTypeIconMapper {

    /**
     * Preconditions: mime must be non-null, since a switch on a null String throws
     * NullPointerException. fileExtension is read only in the PowerPoint, Excel and Word cases and
     * must be non-null there. Matching is case-sensitive, so "IMAGE/PNG" falls to default.
     */
    public static Drawable getDrawableIcon(String mime, String fileExtension, Context context) {
        Drawable resultDrawable;
        FileIconsHelper fileIconsHelper = new FileIconsHelper(context);
        switch (mime) {
            case "application/x-zip-compressed":
            case "application/zip":
            case "application/x-compress":
            case "application/x-rar-compressed":
            case "application/x-gzip":
            case "application/java-archive": {
                resultDrawable = fileIconsHelper.iconZip;
                break;
            }
            case "application/important": {
                resultDrawable = fileIconsHelper.iconImportant;
                break;
            }
            case "application/exe": {
                resultDrawable = fileIconsHelper.iconExe;
                break;
            }
            case "application/pdf": {
                resultDrawable = fileIconsHelper.iconPdf;
                break;
            }
            case "text/html": {
                resultDrawable = fileIconsHelper.iconHtml;
                break;
            }
            case "application/vnd.ms-powerpoint": {
                // The extension is compared with its leading dot and exact case: ".pptx" gives
                // iconPptx, while "pptx" or ".PPTX" fall back to iconPpt.
                resultDrawable = fileExtension.equals(".pptx") ? fileIconsHelper.iconPptx : fileIconsHelper.iconPpt;
                break;
            }
            case "text/htm": {
                resultDrawable = fileIconsHelper.iconHtm;
                break;
            }
            case "text/php":
            case "text/plain": {
                resultDrawable = fileIconsHelper.iconTxt;
                break;
            }
            case "text/xml": {
                resultDrawable = fileIconsHelper.iconXml;
                break;
            }
            case "image/gif":
            case "image/jpg":
            case "image/png": {
                resultDrawable = fileIconsHelper.iconImage;
                break;
            }
            // These six audio types share iconMp3 with audio/mp3 below; only audio/mpeg gets
            // iconMpeg.
            case "audio/x-aac":
            case "audio/x-ogg":
            case "audio/amr":
            case "audio/mid":
            case "audio/wav":
            case "audio/midi": {
                resultDrawable = fileIconsHelper.iconMp3;
                break;
            }
            case "application/vnd.ms-excel": {
                // Same rule as PowerPoint: only the exact string ".xlsx" selects iconXlsx, and
                // every other extension gives iconXls.
                resultDrawable = fileExtension.equals(".xlsx") ? fileIconsHelper.iconXlsx : fileIconsHelper.iconXls;
                break;
            }
            case "application/font": {
                resultDrawable = fileIconsHelper.iconFont;
                break;
            }
            case "application/vnd.android.package-archive": {
                resultDrawable = fileIconsHelper.iconApk;
                break;
            }
            case "audio/mp3": {
                resultDrawable = fileIconsHelper.iconMp3;
                break;
            }
            case "application/unknown": {
                resultDrawable = fileIconsHelper.iconUnknown;
                break;
            }
            case "application/msword": {
                // Only ".docx" selects iconDocx; ".doc" and anything else give iconDoc.
                resultDrawable = fileExtension.equals(".docx") ? fileIconsHelper.iconDocx : fileIconsHelper.iconDoc;
                break;
            }
            case "video/mp4": {
                resultDrawable = fileIconsHelper.iconMp4;
                break;
            }
            case "audio/mpeg": {
                resultDrawable = fileIconsHelper.iconMpeg;
                break;
            }
            default: {
                // Unlisted types return null, not iconUnknown, which only the literal
                // application/unknown receives, so callers must handle a null Drawable.
                resultDrawable = null;
                break;
            }
        }

        return resultDrawable;
    }


    // return null
    private static Drawable getDrawableForMimetype(File srcPath,
                                                   String pathExt,
                                                   Context context) {

        return null;
    }  // getDrawableForMimetype
}
