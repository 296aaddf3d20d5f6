/*
 * Handles the result of a confirmed delete request. On the UI thread, success calls
 * updateUsageInfo, shows a short toast and reloads the listing with loadFiles. An error calls
 * updateUsageInfo and shows a long toast built from the error text, and the listing is not
 * reloaded. Results arriving without an activity are dropped.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

class GoogleDriveFileOperations$5 implements CloudService.CloudCallback<Boolean> {
    final GoogleDriveFileOperations this$0;

    public GoogleDriveFileOperations$5(GoogleDriveFileOperations outerClass) {
        this.this$0 = outerClass;
    }

    @Override
    public void onSuccess(Boolean res) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this));
        }
    }

    public static void invokeOnSuccess(GoogleDriveFileOperations$5 obj) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_file_deleted), Toast.LENGTH_SHORT);
        // The list is reloaded from the fragment rather than having the one item removed from the
        // adapter.
        GoogleDriveFileOperations.access$getFragment(obj.this$0).loadFiles();
    }

    @Override
    public void onError(String error) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$5 obj, String error) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_delete_failed_fmt, error), Toast.LENGTH_LONG);
    }
}
