/*
 * Runnable that binds a CloudFileCacheManager to a kind code and, when run, passes the manager to
 * one of two static CloudFileCacheManager methods chosen by that code.
 */
package unnamed;

import com.tordaro.SmartFileManager.cloud.database.CloudFileCacheManager;

public final class CloudCacheTask implements Runnable {
    public final int kind;
    public final CloudFileCacheManager manager;

    public CloudCacheTask(CloudFileCacheManager cloudFileCacheManager, int i) {
        this.kind = i;
        this.manager = cloudFileCacheManager;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CloudFileCacheManager cloudFileCacheManager = this.manager;
        switch (i) {
            case 0:
                CloudFileCacheManager.runCleanupExpiredCache(cloudFileCacheManager);
                return;
            // Any kind other than 0, negative values included, goes to runInvalidateAll.
            default:
                CloudFileCacheManager.runInvalidateAll(cloudFileCacheManager);
                return;
        }
    }
}
