/*
 * Packs the arguments of one of two GoogleDriveDialogHelper handler calls into final fields so the
 * call can be deferred as a Runnable. The constructor chosen fixes mode, and run() casts the
 * stored fields back to the types that handler expects.
 */
package com.tordaro.SmartFileManager.cloud;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Delivers a Google Drive dialog callback result; {@code mode} selects the handler.
 */
public final class CloudCallbackRunnable implements Runnable {

    public final int    mode;
    public final CloudService.CloudCallback mCallback;
    public final CloudFile mFirst;
    /**
     * Holds the AlertDialog in mode 1 and the result id String in mode 0; mThird likewise holds
     * either the file List or the copied id, so each field's runtime type depends on mode.
     */
    public final Object mSecond;
    public final Object mThird;

    public CloudCallbackRunnable(GoogleDriveDialogHelper.FolderContentsHandler input, AlertDialog dialog, List files, CloudFile folder) {
        mode        = 1;
        mCallback   = input;
        mSecond     = dialog;
        mThird      = files;
        mFirst      = folder;
    }

    public CloudCallbackRunnable(GoogleDriveDialogHelper.MoveSuccessHandler input, CloudFile file, String resultId, String copiedId) {
        mode        = 0;
        mCallback   = input;
        mFirst      = file;
        mSecond     = resultId;
        mThird      = copiedId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveDialogHelper.MoveSuccessHandler.invokeMoveSuccessHandler((GoogleDriveDialogHelper.MoveSuccessHandler) mCallback, mFirst, (String) mSecond, (String) mThird);
                break;
            default: /* case 1 */
                GoogleDriveDialogHelper.FolderContentsHandler.dispatchSuccess((GoogleDriveDialogHelper.FolderContentsHandler) mCallback, (AlertDialog) mSecond, (List) mThird, mFirst);
                break;
        }
    }
}
