/*
 * Defers one of two OneDrive folder-creation calls to whichever thread runs this Runnable. It
 * passes along the service, remote path, local path and callback captured at construction.
 */
package unnamed;

import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveService;

public final class OneDriveTask implements Runnable {
    public final OneDriveService service;
    public final String remotePath;
    public final String localPath;
    public final CloudService.CloudCallback callback;
    public final int action;

    public OneDriveTask(OneDriveService service, String remotePath, String localPath, CloudService.CloudCallback callback, int action) {
        this.service = service;
        this.action = action;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int action = this.action;
        CloudService.CloudCallback callback = this.callback;
        String localPath = this.localPath;
        String remotePath = this.remotePath;
        OneDriveService service = this.service;
        // Action 0 calls invokeCreateFolder; any other value calls invokeCreateFolderAsync with
        // the same arguments in the same order.
        switch (action) {
            case 0:
                OneDriveService.invokeCreateFolder(service, remotePath, localPath, callback);
                return;
            default:
                OneDriveService.invokeCreateFolderAsync(service, remotePath, localPath, callback);
        }
    }
}
