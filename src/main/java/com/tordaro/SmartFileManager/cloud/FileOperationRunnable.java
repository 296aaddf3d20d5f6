/*
 * Defers one of eleven error, success or status callbacks on Google Drive dialog and
 * file-operation handlers, each taking a target plus two further values. Those values sit in the
 * untyped text and dialog fields, and run() casts them according to mode, so the types a caller
 * stores must match the case it selects. Most cases pass an AlertDialog with a String message,
 * while a few carry a Boolean, CloudFile or StringBuilder instead.
 */
package com.tordaro.SmartFileManager.cloud;

import androidx.appcompat.app.AlertDialog;

public final class FileOperationRunnable implements Runnable {

    public final int    mode;
    public final Object target;
    public final Object text;
    public final Object dialog;

    /**
     * The general constructor takes dialog before text. For mode 7 the caller must pass the
     * Boolean as dialog and the CloudFile as text, because run() casts them that way.
     */
    public FileOperationRunnable(Object target, Object dialog, Object text, int mode) {
        this.mode   = mode;
        this.target = target;
        this.dialog = dialog;
        this.text   = text;
    }

    /**
     * Fixes mode 6 and stores the size string in text and the CloudFile in dialog, which matches
     * the casts in that case.
     */
    public FileOperationRunnable(GoogleDriveFileOperations.ProgressDownloadCallback mProgressDialog, String fileSizeStr, CloudFile arg) {
        mode     = 6;
        this.target = mProgressDialog;
        this.text   = fileSizeStr;
        this.dialog = arg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveDialogHelper.LoadFolderErrorHandler.invokeLoadFolderErrorHandler((GoogleDriveDialogHelper.LoadFolderErrorHandler) target, (AlertDialog) dialog, (String) text);
                break;
            case 1:
                GoogleDriveDialogHelper.FolderInfoErrorHandler.invokeFolderInfoErrorHandler((GoogleDriveDialogHelper.FolderInfoErrorHandler) target, (AlertDialog) dialog, (String) text);
                break;
            case 2:
                GoogleDriveDialogHelper.MultiFolderInfoHandler.invokeMultiFolderInfoErrorHandler((GoogleDriveDialogHelper.MultiFolderInfoHandler) target, (AlertDialog) dialog, (String) text);
                break;
            case 3:
                // Here text must hold a Boolean, not a String message.
                GoogleDriveDialogHelper.PasteCompleteHandler.dispatchSuccess((GoogleDriveDialogHelper.PasteCompleteHandler) target, (AlertDialog) dialog, (Boolean) text);
                break;
            case 4:
                GoogleDriveDialogHelper.PasteCompleteHandler.dispatchError((GoogleDriveDialogHelper.PasteCompleteHandler) target, (AlertDialog) dialog, (String) text);
                break;
            case 5:
                GoogleDriveDialogHelper.FolderContentsHandler.dispatchError((GoogleDriveDialogHelper.FolderContentsHandler) target, (AlertDialog) dialog, (String) text);
                break;
            case 6:
                GoogleDriveFileOperations.ProgressDownloadCallback.handleCompletion((GoogleDriveFileOperations.ProgressDownloadCallback) target, (String) text, (CloudFile) dialog);
                break;
            case 7:
                GoogleDriveFileOperations.StatusDownloadCallback.handleStatus((GoogleDriveFileOperations.StatusDownloadCallback) target, (Boolean) dialog, (CloudFile) text);
                break;
            case 8:
                GoogleDriveFileOperations.OperationCallback.handleError((GoogleDriveFileOperations.OperationCallback) target, (AlertDialog) dialog, (String) text);
                break;
            case 9:
                GoogleDriveFileOperations.OperationCallback.handleSuccess((GoogleDriveFileOperations.OperationCallback) target, (AlertDialog) dialog, (CloudFile) text);
                break;
            // Reached by mode 10 and by any value the earlier cases do not match; text must then
            // be a StringBuilder.
            default: /* case 10 */
                GoogleDriveSelectionHelper.ShareCompleteHandler.runShareComplete((GoogleDriveSelectionHelper.ShareCompleteHandler) target, (AlertDialog) dialog, (StringBuilder) text);
                break;
        }
    }
}
