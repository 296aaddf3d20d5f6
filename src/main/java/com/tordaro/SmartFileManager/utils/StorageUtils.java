/*
 * Reports the size of the cache, system and data partitions and of the first mounted secondary
 * external volume. Each size is a two-element long array of total and available bytes, computed
 * from StatFs block counts times block size. On failure the methods log the exception and return
 * null. Results are computed anew on each call, and the methods share no state.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtils {

    private static final String LOG_TAG1 = "StorageUtils";
    private static final String LOG_TAG2 = "FM";

    // get cache storage information or null.
    public static long[] getCacheStorageInfo(Context context) {
        try {
            File cacheDirectory = Environment.getDownloadCacheDirectory();
            if (cacheDirectory != null) {
                // A StatFs failure is caught here and logged, then the method falls through to the
                // null return.
                try {
                    StatFs statFs = new StatFs(cacheDirectory.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();

                    // Index 0 is the total size and index 1 the space available to apps. For
                    // example, 4096-byte blocks times 1,000,000 blocks give 4,096,000,000 bytes.
                    long[] info = {
                            statFs.getBlockCountLong() * blockSize,
                            statFs.getAvailableBlocksLong() * blockSize
                    };

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);

                    return info;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    // get system storage information or null.
    public static long[] getSystemStorageInfo() {
        try {
            File systemDirectory = Environment.getRootDirectory();
            if (systemDirectory != null) {
                try {
                    StatFs statFs = new StatFs(systemDirectory.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();

                    long[] info = {
                            statFs.getBlockCountLong() * blockSize,
                            statFs.getAvailableBlocksLong() * blockSize
                    };

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);

                    return info;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    // get internal storage information or null.
    public static long[] getInternalStorageInfo(Context context) {
        try {
            File dataDirectory = Environment.getDataDirectory();
            if (dataDirectory != null) {
                try {
                    StatFs statFs = new StatFs(dataDirectory.getAbsolutePath());
                    long blockSize = statFs.getBlockSizeLong();

                    long[] info = {
                            statFs.getBlockCountLong() * blockSize,
                            statFs.getAvailableBlocksLong() * blockSize
                    };

                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + info[0]);
                    Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + info[1]);

                    return info;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    // get external storage information or null.
    public static long[] getExternalStorageInfo(Context context) {
        // Index 0 of this array is the primary shared storage and later entries are secondary
        // volumes such as removable cards. Entries can be null when a volume is unavailable.
        File[] fileArr = ContextCompat.getExternalFilesDirs(context, null);

        // Starting at 1 skips primary storage, so a device with no secondary volume gets null.
        for (int i = 1; i < fileArr.length; i++) {
            File file = fileArr[i];

            if (file != null) {
                // Only a mounted volume is measured. The first one that measures successfully is
                // returned and later volumes are ignored.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file))) {
                    try {
                        StatFs statFs = new StatFs(file.getAbsolutePath());
                        long blockSize = statFs.getBlockSizeLong();

                        return new long[]{

                                // total storage
                                statFs.getBlockCountLong() * blockSize,

                                // free storage
                                statFs.getAvailableBlocksLong() * blockSize
                        };
                    } catch (Exception e) {
                        // A volume that fails to measure is logged and the loop moves on to the
                        // next one.
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
            }
        }
        return null;
    }

}
