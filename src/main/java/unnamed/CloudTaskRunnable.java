package unnamed;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.GoogleDriveService;

/**
 * Runnable that forwards a file operation to GoogleDriveService.
 *
 * <p>Selected by {@code kind}:
 * <ul>
 *   <li>0 — runToggleStarred(GoogleDriveService svc, CloudFile cloudFile, CloudService.CloudCallback callback)
 *   <li>1 — runShareFile(GoogleDriveService svc, CloudFile cloudFile, CloudService.CloudCallback callback)
 *   <li>other — runDeleteFile(GoogleDriveService svc, CloudFile cloudFile, CloudService.CloudCallback callback)
 * </ul>
 */
public final class CloudTaskRunnable implements Runnable {

    public final int                kind;
    public final GoogleDriveService service;
    public final CloudFile          file;
    public final CloudService.CloudCallback callback;

    public CloudTaskRunnable(GoogleDriveService service, CloudFile file, CloudService.CloudCallback callback, int kind) {
        this.kind = kind;
        this.service = service;
        this.file = file;
        this.callback = callback;
    }


    @Override
    public void run() {
        switch (kind) {
            case 0:
                GoogleDriveService.runToggleStarred(service, file, callback);
                break;
            case 1:
                GoogleDriveService.runShareFile(service, file, callback);
                break;
            case 2:
            default:
                GoogleDriveService.runDeleteFile(service, file, callback);
                break;
        }
    }
}
