/*
 * Forwards each progress value, together with the stored service, dialog and file, to a static
 * progress method of the service class; kind decides which one.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveFileOperations;

public final class ProgressCallbackAdapter 
implements CloudService.ProgressCallback {
    /**
     * Fixed at construction, so every update from one adapter goes the same way.
     */
    public final int kind;
    public final OneDriveFileOperations service;
    public final AlertDialog dialog;
    public final CloudFile file;

    public ProgressCallbackAdapter(OneDriveFileOperations service, AlertDialog dialog, CloudFile file, int kind) {
        this.kind = kind;
        this.service = service;
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public final void onProgress(int progress) {
        int kind = this.kind;
        OneDriveFileOperations oneDriveFileOperations = this.service;
        AlertDialog alertDialog = this.dialog;
        CloudFile cloudFile = this.file;
        // kind 0 leaves the switch and posts media-store download progress. Any other value, such
        // as 1, takes the default and posts plain download progress.
        switch (kind) {

            default: {
                OneDriveFileOperations.postDownloadProgress(oneDriveFileOperations, alertDialog, cloudFile, progress);
                return;
            }
            case 0: 
        }
        OneDriveFileOperations.postMediaStoreDownloadProgress(oneDriveFileOperations, alertDialog, cloudFile, progress);
    }
}
