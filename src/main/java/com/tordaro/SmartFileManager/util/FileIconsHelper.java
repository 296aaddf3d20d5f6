/*
 * Loads each file-type icon once from the given Context and keeps it in a public final field, so
 * callers read a ready Drawable instead of resolving a resource every time. No method here maps a
 * file name or type to an icon; the caller picks the field.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartFileManager.R;

public class FileIconsHelper
{
    private static final String LOG_TAG1 = "FileIconsHelper";
    private static final String LOG_TAG2 = "FM";

    public final Drawable sdIcon;
    public final Drawable folderIcon;

    public final Drawable genericFileIcon;
    public final Drawable iconXml;                // XML 아이콘
    public final Drawable iconDb;                 // DB 아이콘
    public final Drawable iconApk;                // APK 패키지 아이콘
    public final Drawable iconImportant;          // 중요 문서 아이콘
    public final Drawable iconFont;               // 폰트 파일 아이콘
    public final Drawable iconImage;              // 이미지 파일 아이콘
    public final Drawable iconTxt;                // TXT 파일 아이콘
    public final Drawable iconExe;                // 실행 파일 아이콘
    public final Drawable iconZip;                // 압축 파일 아이콘
    public final Drawable iconPdf;                // PDF 아이콘
    /**
     * iconUnknown loads file_etc while genericFileIcon loads file01_48, so the two fields hold
     * different images and cannot be swapped without changing what is shown.
     */
    public final Drawable iconUnknown;            // 알 수 없는 파일 아이콘
    public final Drawable iconXls;                // Excel 아이콘
    public final Drawable iconPpt;                // PowerPoint 아이콘
    public final Drawable iconDoc;                // Word 아이콘

    /**
     * The .html and .htm icons come from two separate resources, file_html and file_htm, and so do
     * the old and new Office formats below.
     */
    public final Drawable iconHtml;
    public final Drawable iconHtm;
    public final Drawable iconMpeg;
    public final Drawable iconMp3;
    public final Drawable iconMp4;
    /**
     * The xlsx, pptx and docx fields are kept apart from iconXls, iconPpt and iconDoc, so each
     * format keeps its own image.
     */
    public final Drawable iconXlsx;
    public final Drawable iconPptx;
    public final Drawable iconDocx;

    /**
     * Every field is final, so each new icon field must be assigned exactly once in this
     * constructor or the class will not compile. Each field holds one Drawable object that is
     * shared by every reader, so a change such as setAlpha or setBounds made through one reader is
     * seen by all the others.
     */
    public FileIconsHelper(Context context)
    {
        this.sdIcon          = ContextCompat.getDrawable(context, R.drawable.sdcard01_48);
        this.folderIcon      = ContextCompat.getDrawable(context, R.drawable.folder02_48);

        this.genericFileIcon = ContextCompat.getDrawable(context, R.drawable.file01_48);
        this.iconXml         = ContextCompat.getDrawable(context, R.drawable.icon_xml_48);
        this.iconDb          = ContextCompat.getDrawable(context, R.drawable.icon_db_48);
        this.iconApk         = ContextCompat.getDrawable(context, R.drawable.icon_apk_48);
        this.iconImportant   = ContextCompat.getDrawable(context, R.drawable.icon_important_48);
        this.iconFont        = ContextCompat.getDrawable(context, R.drawable.icon_font_48);
        this.iconImage       = ContextCompat.getDrawable(context, R.drawable.icon_image_48);

        // From here on the icons come from file_* resources instead of the *_48 resources above,
        // so a new file type can follow either naming.
        this.iconTxt         = ContextCompat.getDrawable(context, R.drawable.file_txt);
        this.iconExe         = ContextCompat.getDrawable(context, R.drawable.file_exe);
        this.iconZip         = ContextCompat.getDrawable(context, R.drawable.file_zip);
        this.iconPdf         = ContextCompat.getDrawable(context, R.drawable.file_pdf);
        this.iconUnknown     = ContextCompat.getDrawable(context, R.drawable.file_etc);

        this.iconXls         = ContextCompat.getDrawable(context, R.drawable.file_xls);
        this.iconPpt         = ContextCompat.getDrawable(context, R.drawable.file_ppt);
        this.iconDoc         = ContextCompat.getDrawable(context, R.drawable.file_doc);

        this.iconHtml        = ContextCompat.getDrawable(context, R.drawable.file_html);
        this.iconHtm         = ContextCompat.getDrawable(context, R.drawable.file_htm);
        this.iconMpeg        = ContextCompat.getDrawable(context, R.drawable.file_mpeg);
        this.iconMp3         = ContextCompat.getDrawable(context, R.drawable.file_mp3);
        this.iconMp4         = ContextCompat.getDrawable(context, R.drawable.file_mp4);

        this.iconXlsx        = ContextCompat.getDrawable(context, R.drawable.file_xlsx);
        this.iconPptx        = ContextCompat.getDrawable(context, R.drawable.file_pptx);
        this.iconDocx        = ContextCompat.getDrawable(context, R.drawable.file_docx);
    }
}
