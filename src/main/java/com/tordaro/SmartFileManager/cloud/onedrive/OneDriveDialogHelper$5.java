/*
 * Receives the folder hierarchy fetched for a move and opens the hierarchy picker. The constructor
 * captures the loading dialog, the file being moved, the id and name of the folder currently
 * shown, and the navigation history list. On success the loading dialog closes, and these values
 * go unchanged, with the hierarchy, to OneDriveDialogHelper.showHierarchyDialog. On error the
 * loading dialog closes and a long toast shows the formatted failure text. The success lambda
 * calls handleSuccess directly, while the error side goes through the static runError.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;

import java.util.List;

class OneDriveDialogHelper$5 implements OneDriveDialogHelper.FolderHierarchyCallback {
    final /* synthetic */ CloudFile val$fileToMove;
    final /* synthetic */ AlertDialog val$loadingDialog;
    final /* synthetic */ String val$currentNavFolderId;
    final /* synthetic */ String val$currentNavFolderName;
    /**
     * Raw List of the navigation history. It is passed through to the hierarchy dialog without
     * being read or changed here.
     */
    final /* synthetic */ List val$navHistory;
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$5(
            OneDriveDialogHelper helper,
            AlertDialog dialog,
            CloudFile file,
            String navId,
            String navName,
            List history) {
        super();
        this.this$0 = helper;
        this.val$loadingDialog = dialog;
        this.val$fileToMove = file;
        this.val$currentNavFolderId = navId;
        this.val$currentNavFolderName = navName;
        this.val$navHistory = history;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runError(OneDriveDialogHelper$5 callback, AlertDialog dialog, String error) {
        callback.handleError(dialog, error);
    }

    @Override
    public void onSuccess(OneDriveDialogHelper.FolderHierarchy hierarchy) {
        // The result is dropped when the fragment is not added or has no activity, since the
        // activity is needed to reach the UI thread.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .getActivity()
                .runOnUiThread(
                        () -> OneDriveDialogHelper$5.this.handleSuccess(
                                val$loadingDialog,
                                val$fileToMove,
                                val$currentNavFolderId,
                                val$currentNavFolderName,
                                hierarchy,
                                val$navHistory));
    }

    private void handleSuccess(
            AlertDialog dialog,
            CloudFile fileToMove,
            String currentNavFolderId,
            String currentNavFolderName,
            OneDriveDialogHelper.FolderHierarchy hierarchy,
            List navHistory) {
        // Checked again on the UI thread because the fragment may have been removed after posting.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        // The loading dialog closes before the hierarchy dialog opens, so the two are never shown
        // together on this path.
        dialog.dismiss();
        OneDriveDialogHelper.showHierarchyDialog(
                this.this$0,
                fileToMove,
                currentNavFolderId,
                currentNavFolderName,
                hierarchy,
                navHistory);
    }

    @Override
    public void onError(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .getActivity()
                .runOnUiThread(() -> runError(this, val$loadingDialog, error));
    }

    private void handleError(AlertDialog dialog, String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        dialog.dismiss();
        // The error is inserted as the format argument of text_load_folder_info_failed_fmt and
        // shown with the long duration.
        OneDriveDialogHelper.getFragment(this.this$0)
                .showSafeToast(
                        OneDriveDialogHelper.getFragment(this.this$0)
                                .getString(R.string.text_load_folder_info_failed_fmt, error),
                        Toast.LENGTH_LONG);
    }
}
