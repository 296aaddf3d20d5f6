/*
 * Receives the detailed metadata fetched for one file. Success calls updateUsageInfo and then
 * hands the returned CloudFile to the outer object's showFileDetailsDialog on the UI thread.
 * Failure calls updateUsageInfo and shows a long toast with the error. Nothing happens if the
 * fragment has no activity.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

class GoogleDriveFileOperations$6 implements CloudService.CloudCallback<CloudFile> {
    final GoogleDriveFileOperations this$0;

    public GoogleDriveFileOperations$6(GoogleDriveFileOperations outerClass) {
        this.this$0 = outerClass;
    }

    @Override
    public void onSuccess(CloudFile detailedFile) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this, detailedFile));
        }
    }

    public static void invokeOnSuccess(GoogleDriveFileOperations$6 obj, CloudFile detailedFile) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        // The dialog is built from detailedFile as returned by the service, not from the list item
        // the user tapped, so it shows the fields the detail request filled in.
        obj.this$0.showFileDetailsDialog(detailedFile);
    }

    @Override
    public void onError(String error) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$6 obj, String error) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_file_details_loading_failed_fmt, error), Toast.LENGTH_LONG);
    }
}
