package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String LOG_TAG1 = "FileUtilsV1";
    private static final String LOG_TAG2 = "FM";

    private static int fileCount = 0;

    public static native boolean access(String path, int mode);

    private static void calculateFileCount(File directory) {
        if (!directory.isDirectory()) {
            // Anything that is not a directory counts as one, including a path that does not
            // exist.
            fileCount++;
        } else {
            // list() returns null for unreadable or vanished directories. Such a directory adds
            // nothing to the count.
            if (directory.list() != null) { // lenient file는 null이 나오는 상황이 있다
                for (String fileName : directory.list()) {
                    File theFile = new File(directory.getAbsolutePath() + File.separator + fileName);
                    calculateFileCount(theFile);
                }
            }
        }
    }

    /**
     * File.canExecute is looked up by reflection. If that fails, the native access() is used, with
     * mode 1 matching X_OK. Without the native library the result is false.
     */
    public static boolean canExecute(File file) {
        try {
            return (boolean) File.class.getMethod("canExecute").invoke(file);
        } catch (Exception ax) {
            if (libLoadSuccess) {
                return access(file.getPath(), 1);
            } else {
                return false;
            }
        }
    }

    /**
     * Any exception, including one for a missing or unreadable file, is reported as "not a zip".
     */
    public static boolean checkIfZipArchive(File file) {
        try {
            ZipFile zipFile = new ZipFile(file);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The archive formats ArchiveExtractManager extracts besides zip, recognised by name: 7z, rar,
     * tar, and gz, bz2, xz (alone or as .tar.gz, .tar.bz2, .tar.xz).
     */
    public static boolean checkIfSupportedArchive(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : SUPPORTED_ARCHIVE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] SUPPORTED_ARCHIVE_EXTENSIONS = {".7z", ".rar", ".tar", ".gz", ".bz2", ".xz"};

    /**
     * This field must stay above the static block. Field initializers and static blocks run in
     * text order, so moving "= false" below the block would reset the flag after a successful
     * load.
     */
    private static boolean libLoadSuccess = false;
    private static final int X_OK = 1;

    // access() 네이티브 라이브러리 로드
    static {
        try {
            System.loadLibrary("access");
            libLoadSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            libLoadSuccess = false;
        }
    }



    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats date in user friendly format
     */
    public static String formatDate(final Context context, final long time) {
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        // java.sql.Date extends java.util.Date, so it works with the locale-dependent format from
        // the device settings.
        return dateFormat.format(new Date(time));
    }

    /**
     * Formats size in human readable format, e.g. 4.3 MB
     */
    public static String formatSize(final Context context, final long size) {
        return Formatter.formatFileSize(context, size);
    }



    /**
     * Formats size without a Context, e.g. 512 B, 4.3 MB (units of 1024, always '.' as decimal
     * separator). Zero and negative sizes give "0 B".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        int digitGroups = 0;
        double value = size;
        while (value >= 1024 && digitGroups < units.length - 1) {
            value /= 1024;
            digitGroups++;
        }
        if (digitGroups == 0) {
            return size + " B";
        }
        return String.format(Locale.US, "%.1f %s", value, units[digitGroups]);
    }

    /**
     * Total length of all files below the directory, sub directories included. A plain file gives
     * its own length; unreadable directories add nothing.
     */
    public static long getDirectorySize(final File directory) {
        if (!directory.isDirectory()) {
            return directory.length();
        }
        long size = 0;
        final File[] files = directory.listFiles();
        if (files != null) {
            for (final File file : files) {
                size += getDirectorySize(file);
            }
        }
        return size;
    }

    /**
     * Counts direct children only, including hidden ones. Returns 0 for null, a missing path, a
     * non-directory or an unreadable listing.
     */
    public static int getCountDirectoryItems(final File dir) {

        int count = 0;
        try {

            if(dir != null) {
                if(dir.exists() && dir.isDirectory()) {
                    final File[] files = dir.listFiles();
                    if(files != null) count = files.length;
                    else count = 0;
                }
            }
        }catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
            count = 0;
        }

        return count;
    }

    /**
     * Returns file name extension, like ".png"
     *
     * @param filenameOrUrl Filename or URL to parse extension from.
     * @return Extension including the dot("."); "" if there is no extension;
     * null if filenameOrUrl was null.
     */
    @Nullable
    public static String getExtension(@Nullable final String filenameOrUrl) {
        if (filenameOrUrl == null) {
            return null;
        }

        final int dot = filenameOrUrl.lastIndexOf(".");
        // The last dot anywhere counts, even in a directory part: "a.tar.gz" gives ".gz", and
        // "dir.v2/readme" gives ".v2/readme".
        return dot >= 0 ? filenameOrUrl.substring(dot) : "";
    }



    /**
     * Only the path part of the Uri is used. Scheme and authority are dropped, so the returned
     * File may not exist.
     */
    public static File getFile(final Uri uri) {
        if (uri != null) {
            final String filepath = uri.getPath();
            if (filepath != null) {
                return new File(filepath);
            }
        }
        return null;
    }

    /**
     * Returns total file count(including sub directories).
     * @param directory
     * @return
     */
    public static int getFileCount(final File directory) {
        // All calls share the static counter, so calls must not overlap. A plain file gives 1.
        fileCount = 0;
        calculateFileCount(directory);
        return fileCount;
    }

    /**
     * Returns all files(including sub directories).
     * @param directory
     * @return
     */
    public static ArrayList<File> getFilesInDirectory(final File directory) {
        // Recurses into subdirectories and collects files only. Directories themselves are never
        // added. null gives an empty list.
        ArrayList<File> filesInDirectory = new ArrayList<>();
        if (directory != null) {
            if (directory.isDirectory()) {
                final File[] listFiles = directory.listFiles();
                if (listFiles != null) {
                    for (final File file : listFiles) {
                        if (file.isDirectory()) {
                            filesInDirectory.addAll(getFilesInDirectory(file));
                        } else {
                            filesInDirectory.add(file);
                        }
                    }
                }
            }
        }
        return filesInDirectory;
    }

    /**
     * 외장 SD카드의 루트 경로를 반환함, 찾지 못하면 빈 문자열
     *
     * @return
     * @param context
     */
    public static String getMicroSDCardDirectory(Context context) {

        Logger.d(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory() - 시작");

        String sdCardPath = "";
        try {
            // 부모 디렉토리 가져오기
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

            // getExternalFilesDirs() 반환값은 일반 공유 저장공간과 외장 SD카드를 ***같이*** 반환함
            // 0번은 일반 공유 저장공간, 1번부터 외장 SD카드(2개인 경우도 있음)를 반환함
            for (int i = 1; i < externalFilesDirs.length; i++) {
                File file = externalFilesDirs[i];

                if (file != null) {
                    // 저장공간이 제거(외장 SD)인지 확인
                    boolean isRemovable = Environment.isExternalStorageRemovable(file);

                    // 제거(외장 SD) 인경우
                    if (isRemovable) {
                        // file 패스(절대경로)
                        // e.g. /storage/93CA-1AFF/Android/data/com.tordaro.SmartFileManagerPlanB/files
                        // 경로 중 "/Android/data/" 이후는 제거한다
                        String filePath = file.getAbsolutePath();
                        Logger.d(LOG_TAG1, LOG_TAG2, "외장SD카드 앱경로: " + filePath);

                        // getExternalFilesDirs(context, null) 반환값을
                        // [0] : /storage/emulated/0/Android/data/...
                        // [1] : /storage/공백공백공백공백/Android/data/...
                        // 로 반환함.
                        String androidDataPath = "/Android/data/";
                        int index = filePath.indexOf(androidDataPath);

                        // index > 0 requires something before "/Android/data/". Only the first
                        // removable volume found is used. The result is "" when none matches.
                        if (index > 0) {
                            // SD카드 루트 해당하는 경로만 저장
                            sdCardPath = filePath.substring(0, index);
                            Logger.d(LOG_TAG1, LOG_TAG2, "SD카드 루트 경로: " + sdCardPath);

                            // SD카드를 찾으면 루프 종료
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory() - 오류 발생: " + e.getMessage());
        }

        if (sdCardPath.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory() - SD카드 경로 없음");
        }

        return sdCardPath;
    }

    // 외부 저장공간 경로 중 "storage"를 포함하는 마지막 경로를 반환함
    // 찾지 못하면 "/storage/extSdCard", 오류 시 빈 문자열
    public static String getMicroSDCardDirectory2(Context context) {

        String realExtSdcardPath;
        Logger.d(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory2() - getExternalStorageDirectory : " + getMicroSDCardDirectory());

        try {

            java.io.File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
            realExtSdcardPath = "/storage/extSdCard";
            // There is no break, so the last path containing "storage", ignoring case, wins. That
            // can be index 0 when no SD card is present. The full app files path is returned, not
            // the volume root.
            for (java.io.File extFile : externalFilesDirs) {

                Logger.d(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory2() 22 : " + extFile);

                if (extFile.toString().toLowerCase().contains("storage")) {

                    realExtSdcardPath = extFile.toString();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);

            realExtSdcardPath = "";
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "getMicroSDCardDirectory2() - realExtSdcardPath : " + realExtSdcardPath);

        return realExtSdcardPath;
    }

    /**
     * 파일명(또는 경로)을 입력받아 MIME 타입 반환
     *
     * @param filePath 파일 경로 (예: "song.mp3", "image.png", "document.pdf")
     * @return MIME 타입 (예: "audio/mpeg", "image/png", "application/pdf")
     */
    public static String getMimeTypeFromFileName(String filePath) {
        // 확장자 추출
        String fileExtension = "";
        int lastDotIndex = filePath.lastIndexOf('.');
        // The dot must not be the last character: "file." yields no extension. "Song.MP3" yields
        // "mp3". filePath must not be null.
        if (lastDotIndex != -1 && lastDotIndex < filePath.length() - 1) {
            fileExtension = filePath.substring(lastDotIndex + 1).toLowerCase();
        }

        // 확장자로 MIME 타입 찾기
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        // 만약 MIME 타입을 찾지 못하면 기본값 반환
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * MIME type of a file path by its extension; "application/octet-stream" when unknown.
     */
    public static String getFileMimeType(String filePath) {
        return getMimeTypeFromFileName(filePath);
    }

    /**
     * Root of the primary shared storage, e.g. /storage/emulated/0.
     */
    public static File getPrimaryStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getPrimaryStoragePath() {
        return getPrimaryStorageRoot().getAbsolutePath();
    }

    public static File getPathWithoutFilename(final File file) {
        if (file != null) {
            if (file.isDirectory()) {
                // no file to be split off. Return everything
                return file;
            } else {
                // Example: "/sdcard/a/b.txt" loses "b.txt" and then the trailing "/", giving
                // "/sdcard/a". A path that does not exist is treated as a file.
                final String filename = file.getName();
                final String filepath = file.getAbsolutePath();

                // Construct path without file name.
                final String pathwithoutname = filepath.substring(0, filepath.length() - filename.length());
                final String pathFinal;
                if(pathwithoutname.endsWith("/"))
                    pathFinal = pathwithoutname.substring(0, pathwithoutname.length() - 1);
                else
                    pathFinal = pathwithoutname;

                final File fileFinal = new File(pathFinal);
                return fileFinal;
            }
        }
        return null;
    }

    public static File getFile(String curFolder, String fileName) {
        final File f;

        // Avoids a double slash: "/sdcard/" and "/sdcard" both give "/sdcard/a.txt".
        if(curFolder.endsWith("/"))
            f = new File(curFolder + fileName);
        else
            f = new File(curFolder + "/" + fileName);

        return f;
    }

    public static File getFile(File curFolder, String fileName) {
        return getFile(curFolder.getAbsolutePath(), fileName);
    }


    public static String getMicroSDCardDirectory() {

        // Get the Mount Points already mounted on Android system:


        String result = null;

        FileInputStream fStream = null;
        InputStreamReader inputStream = null;
        BufferedReader reader = null;

        try {
            fStream = new FileInputStream("/proc/mounts");
            inputStream = new InputStreamReader(fStream);
            reader = new BufferedReader(inputStream);

            String line;
            while ((line = reader.readLine()) != null) {
                // Splitting on spaces and commas puts the device in fields[0] and the mount point
                // in fields[1]. fields[3] is the first mount option. Returns null, not "", when no
                // writable vold mount is found.
                String[] fields = line.split(" |,");
                if (fields[0].contains("/dev/block/vold")) {
                    if (fields[3].equals("rw")) {
                        result = fields[1];
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        } finally {
            try {
                if (reader != null) reader.close();
                if (inputStream != null) inputStream.close();
                if (fStream != null) fStream.close();
            } catch (IOException e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, e2);
            }
        }

        return result;
    }


}
