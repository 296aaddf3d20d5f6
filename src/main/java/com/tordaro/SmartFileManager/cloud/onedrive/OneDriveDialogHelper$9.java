/*
 * Reports the result of creating a folder. Each outcome is posted to the UI thread only while the
 * fragment is added and has an activity, and it is checked again there. Both handlers hide the
 * progress bar first. Success shows a short toast with the localized folder-created text, a colon
 * and the folder name, then refreshes the current view. Failure shows a long toast with the
 * create-failed text and the error.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

class OneDriveDialogHelper$9 implements CloudService.CloudCallback<CloudFile> {
    /**
     * Name supplied by the caller. The CloudFile passed to onSuccess is not used for the message.
     */
    final /* synthetic */ String val$folderName;
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$9(OneDriveDialogHelper helper, String name) {
        super();
        this.this$0 = helper;
        this.val$folderName = name;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runSuccess(OneDriveDialogHelper$9 callback, String folderName) {
        callback.handleSuccess(folderName);
    }

    public static void runError(OneDriveDialogHelper$9 callback, String error) {
        callback.handleError(error);
    }

    @Override
    public void onSuccess(CloudFile cloudFile) {
        // getActivity() is null once detached, so the result is dropped instead of being posted.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .getActivity()
                .runOnUiThread(() -> runSuccess(this, val$folderName));
    }

    private void handleSuccess(String folderName) {
        // Checked again on the UI thread, as the fragment can be removed after the Runnable is
        // queued.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).showProgressBar(false);
        Toast.makeText(
                        OneDriveDialogHelper.getFragment(this.this$0).getContext(),
                        OneDriveDialogHelper.getFragment(this.this$0).getString(R.string.text_folder_created) + ": " + folderName,
                        Toast.LENGTH_SHORT)
                .show();
        // Only success reloads the view, so the new folder appears only after a confirmed
        // creation.
        OneDriveDialogHelper.getFragment(this.this$0).refreshCurrentView();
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
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).showProgressBar(false);
        // The error text follows the localized prefix after ": " and is shown with the long
        // duration. The view is not refreshed.
        Toast.makeText(
                        OneDriveDialogHelper.getFragment(this.this$0).getContext(),
                        OneDriveDialogHelper.getFragment(this.this$0).getString(R.string.text_create_folder_failed) + ": " + error,
                        Toast.LENGTH_LONG)
                .show();
    }
}
