/*
 * Reports the result of moving a file into a chosen folder. On success, on the UI thread, it hides
 * the progress bar and closes the helper's navigation dialog if one is showing. It also toasts the
 * moved file's name with the target folder name, then navigates to the target folder. Failure
 * hides the bar and shows a long toast with the error. Neither path does anything if the fragment
 * is no longer added or has no activity.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

class OneDriveDialogHelper$6 implements CloudService.CloudCallback<CloudFile> {
    /**
     * The destination id, used only to navigate after a successful move.
     */
    final /* synthetic */ String val$targetFolderId;
    final /* synthetic */ String val$targetFolderName;
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$6(
            OneDriveDialogHelper helper, String targetFolderName, String targetFolderId) {
        super();
        this.this$0 = helper;
        this.val$targetFolderName = targetFolderName;
        this.val$targetFolderId = targetFolderId;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runSuccess(OneDriveDialogHelper$6 callback, CloudFile movedFile, String targetFolderName,
            String targetFolderId) {
        callback.handleSuccess(movedFile, targetFolderName, targetFolderId);
    }

    public static void runError(OneDriveDialogHelper$6 callback, String error) {
        callback.handleError(error);
    }

    @Override
    public void onSuccess(CloudFile movedFile) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        {
            OneDriveDialogHelper.getFragment(this.this$0)
                    .getActivity()
                    .runOnUiThread(
                            () -> runSuccess(this, movedFile, val$targetFolderName, val$targetFolderId));
        }
    }

    private void handleSuccess(
            CloudFile movedFile, String targetFolderName, String targetFolderId) {
        // Checked again because the fragment may be detached between posting and running.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        OneDriveDialogHelper.getFragment(this.this$0).showProgressBar(false);
        // The dialog is dismissed only when it exists and is still showing. clearNavigationDialog
        // also runs only inside this branch.
        if (OneDriveDialogHelper.getCurrentNavigationDialog(this.this$0) != null
                && OneDriveDialogHelper.getCurrentNavigationDialog(this.this$0).isShowing()) {
            OneDriveDialogHelper.getCurrentNavigationDialog(this.this$0).dismiss();
            OneDriveDialogHelper.clearNavigationDialog(this.this$0);
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .showSafeToast(
                        OneDriveDialogHelper.getFragment(this.this$0)
                                .getString(
                                        R.string.text_move_done_fmt, movedFile.getName(), targetFolderName),
                        Toast.LENGTH_SHORT);
        // Navigation runs last, after the picker is closed and the toast is queued, so the view
        // moves to the destination folder.
        OneDriveDialogHelper.navigateTo(this.this$0, targetFolderId, targetFolderName);
    }

    @Override
    public void onError(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .getActivity()
                .runOnUiThread(() -> runError(this, error));
    }

    private void handleError(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        OneDriveDialogHelper.getFragment(this.this$0).showProgressBar(false);
        // The error is passed as the argument of text_move_failed_fmt. No navigation happens, so
        // the current folder stays shown.
        OneDriveDialogHelper.getFragment(this.this$0)
                .showSafeToast(
                        OneDriveDialogHelper.getFragment(this.this$0)
                                .getString(R.string.text_move_failed_fmt, error),
                        Toast.LENGTH_LONG);
    }
}
