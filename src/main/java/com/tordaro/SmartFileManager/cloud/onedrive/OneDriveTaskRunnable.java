/*
 * Carries up to four values in untyped fields and, depending on caseIdx, passes them to one static
 * method, casting each field to the type that method takes. The two specialized constructors fix
 * caseIdx at 0 and 4, while the general constructor accepts any index.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

import org.json.JSONObject;

/**
 * 다중 onSuccess()/onError() 작업을 위한 Runnable 래퍼
 */
public final class OneDriveTaskRunnable implements Runnable {
    public final int caseIdx;
    public final CloudService.CloudCallback callback;
    public final Object payload;
    public final String text;
    /**
     * What each field means depends on caseIdx: with the general constructor extra holds detail,
     * and with the download constructor it holds the dialog.
     */
    public final Object extra;

    /** callback + payload + text + detail */
    public OneDriveTaskRunnable(CloudService.CloudCallback callback, Object payload, String text, String detail, int caseIdx) {
        this.caseIdx = caseIdx;
        this.callback = callback;
        this.payload = payload;
        this.text = text;
        this.extra = detail;
    }

    /** handleDownloadSuccess(dlg, file, tpath) */
    public OneDriveTaskRunnable(OneDriveFileOperations$1 ops, AlertDialog dlg, CloudFile file, String tpath) {
        caseIdx = 4;
        this.callback = ops;
        this.extra = dlg;
        this.payload = file;
        this.text = tpath;
    }

    /** OneDriveAuthHelper$2.dispatchSuccess(availStr, totalStr, svc) */
    public OneDriveTaskRunnable(OneDriveAuthHelper$2 h, String availStr, String totalStr,
                         OneDriveService svc) {
        this.caseIdx = 0;
        this.callback = h;
        this.text = availStr;
        this.extra = totalStr;
        this.payload = svc;
    }

    @Override
    public final void run() {
        switch (caseIdx) {
            case 0:
                // Case 0 reads text and extra as the two strings and payload as the service,
                // matching the third constructor.
                OneDriveAuthHelper$2.dispatchSuccess((OneDriveAuthHelper$2) callback, text, (String) extra,
                        (OneDriveService) payload);
                break;
            // Cases 1 to 3 come only from the general constructor; payload must be a JSONObject,
            // an AlertDialog or a CloudFile respectively, or the cast throws.
            case 1:
                OneDriveAuthHelper$3.dispatchSuccess(
                        (OneDriveAuthHelper$3) callback, (JSONObject) payload, text, (String) extra);
                break;
            case 2:
                OneDriveDialogHelper$2$1.postDriveInfoError(
                        (OneDriveDialogHelper$2$1) callback, (AlertDialog) payload, text, (String) extra);
                break;
            case 3: OneDriveDialogHelper$6.postMoveSuccess((OneDriveDialogHelper$6) callback, (CloudFile) payload, text, (String) extra); break;
            // Every index outside 0 to 3, including the 4 set by the download constructor, lands
            // here and reads extra as the dialog and text as the path.
            default: OneDriveFileOperations$1.handleDownloadSuccess((OneDriveFileOperations$1) callback, (AlertDialog) extra, (CloudFile) payload, text); break;
        }
    }
}
