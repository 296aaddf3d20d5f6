/*
 * Reports total and available bytes for several storage areas via StatFs. It covers the download
 * cache, the data partition, the system root and the first mounted secondary external volume. Each
 * method returns a two-element array, with index 0 as total and index 1 as available, or null when
 * the directory is missing or StatFs fails. Both sizes are block counts multiplied by the block
 * size.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtils {
    private static final String LOG_TAG1 = StorageUtils.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";

    /**
     * reading storage information for the download cache directory: [0]=total, [1]=available
     */
    public static long[] getCacheStorageInfo(Context context) {
        // Stays null unless the directory is found, so callers must check for null before reading
        // the array.
        long[] info = null;
        try {
            File cache = Environment.getDownloadCacheDirectory();
            if (cache != null) {
                info = new long[2];
                try {
                    StatFs statFs = new StatFs(cache.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();
                    // Bytes come from block count times block size. For example, 1,000,000 blocks
                    // of 4096 bytes give 4,096,000,000 total bytes, held in a long so large
                    // volumes do not overflow.
                    info[0] = statFs.getBlockCountLong() * blockSize;
                    info[1] = statFs.getAvailableBlocksLong() * blockSize;

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);


                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    // A StatFs failure returns null instead of a half-filled array, so the caller
                    // never sees a partial result.
                    return null;
                }


            }
        } catch (Exception e) {
            // Only a failure in getting the directory reaches here, and info is still null at that
            // point.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return info;
    }

    /*
     *	reading storage information for storage card: [0]=total, [1]=available
     *	TODO: multple storage[device=>sc card.. etc]
     */
    public static long[] getExternalStorageInfo(Context context) {
        // Access the system app specific directory
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);

        // Starts at index 1 because the first entry of getExternalFilesDirs is the primary shared
        // storage. Only secondary volumes such as removable cards are checked here.
        for(int i=1; i<dirs.length; i++){
            File ex = dirs[i];
            // Entries can be null for volumes that are not available, and unmounted volumes are
            // skipped.
            if(ex != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(ex))){
                // Total and available space
                try {
                    StatFs statFs = new StatFs(ex.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();

                    long info[] = new long[2];
                    info[0] = statFs.getBlockCountLong() * blockSize;
                    info[1] = statFs.getAvailableBlocksLong() * blockSize;

                    // Returns the first mounted secondary volume that StatFs can read. Later
                    // volumes are not reported.
                    return info;
                }catch (Exception e){
                    // A failing volume is logged and the loop moves on to the next one.
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }
        // Null when there are no secondary volumes or none is mounted and readable.
        return null;
    }

    /*
     *	[long]total, [long]available
     */
    public static long[] getInternalStorageInfo(Context context) {
        long[] info = null;
        try {
            // Measures the user data partition, where installed apps and their data live.
            File data = Environment.getDataDirectory();
            if(data != null) {
                info = new long[2];
                try{
                    StatFs statFs = new StatFs(data.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();
                    info[0] = statFs.getBlockCountLong() * blockSize;
                    info[1] = statFs.getAvailableBlocksLong() * blockSize;

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);


                }catch (Exception e){
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    return null;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return info;
    }

    /**
     * reading storage information for internal phone memory : APP and OS
     */
    public static long[] getSystemStorageInfo() {
        long[] info = null;
        try {
            // Measures the read-only system partition instead of the data partition.
            File data = Environment.getRootDirectory();
            if(data != null) {
                info = new long[2];

                try{
                    StatFs statFs = new StatFs(data.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();
                    info[0] = statFs.getBlockCountLong() * blockSize;
                    info[1] = statFs.getAvailableBlocksLong() * blockSize;

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);
                }catch (Exception e){
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    return null;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return info;
    }

}
