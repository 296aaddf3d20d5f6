/*
 * Loads every file-type icon once from the app's drawable resources and holds each as a public
 * final field, so list or adapter code can reuse the same Drawable objects instead of loading a
 * resource per row. Choosing which icon fits which file is left to the caller; this class only
 * does the loading. All fields are set in the constructor, so a helper is ready to use as soon as
 * it is built.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class FileIconsHelper {
    /**
     * Because the same Drawable object is handed out to every caller, changing its state (for
     * example alpha or bounds) affects every view that shows it.
     */
    public final Drawable folderIcon;

    /**
     * Loaded from the sdcard01_48 resource.
     */
    public final Drawable sdIcon;
    public final Drawable genericFileIcon;
    public final Drawable iconHtml;
    public final Drawable iconHtm;
    public final Drawable iconTxt;
    public final Drawable iconPdf;
    public final Drawable iconDoc;
    public final Drawable iconDocx;
    public final Drawable iconXls;
    public final Drawable iconXlsx;
    public final Drawable iconPpt;
    public final Drawable iconPptx;

    public final Drawable iconImage;
    public final Drawable iconZip;
    public final Drawable iconDb;
    public final Drawable iconXml;
    public final Drawable iconApk;
    public final Drawable iconFont;
    public final Drawable iconImportant;
    public final Drawable iconUnknown;
    public final Drawable iconMp3;
    public final Drawable iconMp4;
    public final Drawable iconMpeg;
    public final Drawable iconExe;

    /**
     * The context's theme is applied to the drawables it loads; a missing resource id throws
     * Resources.NotFoundException, so one bad id makes the whole construction fail.
     */
    public FileIconsHelper(Context context) {
        sdIcon = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.sdcard01_48);
        folderIcon = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.folder02_48); // 기본 폴더 아이콘
        genericFileIcon = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file01_48);
        iconXml = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_xml_48);
        iconDb = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_db_48);
        iconApk = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_apk_48);
        iconImportant = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_important_48);
        iconFont = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_font_48);
        iconImage =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.icon_image_48);
        // The remaining icons come from the file_ resource set rather than the _48 set used above.
        iconTxt =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_txt);
        iconExe =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_exe);

        iconZip =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_zip);
        iconPdf =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_pdf);


        iconUnknown =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_etc);
        iconXls =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_xls);
        iconPpt =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_ppt);
        iconDoc =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_doc);

        // .html and .htm get separate resources, so a caller must check both extensions.
        iconHtml =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_html);
        iconHtm =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_htm);


        // Audio and video formats each get their own icon rather than one shared media icon.
        iconMpeg =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_mpeg);
        iconMp3 =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_mp3);
        iconMp4 =ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_mp4);

        // The XML-based Office formats have icons of their own, distinct from .xls, .ppt and .doc.
        iconXlsx = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_xlsx);
        iconPptx = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_pptx);
        iconDocx = ContextCompat.getDrawable(context, com.tordaro.SmartFileManager.R.drawable.file_docx);





    }
}
