/*
 * Reports the result of a rename to the fragment reached through the helper. Both outcomes are
 * posted to the UI thread only while the fragment is added and has an activity, and they are
 * checked again there. Each handler first hides the progress bar. Success shows a short toast with
 * the localized renamed text, a colon and the new name, then refreshes the current view. Failure
 * shows a long toast with the rename-failed text and the error.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

class OneDriveDialogHelper$4 implements CloudService.CloudCallback<CloudFile> {
    /**
     * The name shown on success comes from the caller. The CloudFile passed to onSuccess is not
     * read.
     */
    final /* synthetic */ String val$newName;
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$4(OneDriveDialogHelper helper, String name) {
        super();
        this.this$0 = helper;
        this.val$newName = name;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runError(OneDriveDialogHelper$4 callback, String error) {
        callback.handleError(error);
    }

    public static void runSuccess(OneDriveDialogHelper$4 callback, String newName) {
        callback.handleSuccess(newName);
    }

    @Override
    public void onSuccess(CloudFile cloudFile) {
        // Without an activity there is no runOnUiThread to post to, so the result is dropped.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).getActivity()
                .runOnUiThread(() -> runSuccess(this, val$newName));
    }

    private void handleSuccess(String newName) {
        // Checked again on the UI thread because the fragment may be detached after posting.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) {
            return;
        }
        // The bar is hidden before the toast in both handlers, so it stops spinning whichever way
        // the rename ends while the fragment is present.
        OneDriveDialogHelper.getFragment(this.this$0).showProgressBar(false);
        Toast.makeText(
                        OneDriveDialogHelper.getFragment(this.this$0).getContext(),
                        OneDriveDialogHelper.getFragment(this.this$0).getString(R.string.text_renamed)
                                + ": "
                                + newName,
                        Toast.LENGTH_SHORT)
                .show();
        // Only the success path reloads the current view. A failed rename leaves the listing as it
        // was.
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
        // Failures use the long duration and successes the short one, and the error string follows
        // the localized prefix after ": ".
        Toast.makeText(
                        OneDriveDialogHelper.getFragment(this.this$0).getContext(),
                        OneDriveDialogHelper.getFragment(this.this$0).getString(R.string.text_rename_failed) + ": " + error,
                        Toast.LENGTH_LONG)
                .show();
    }
}
