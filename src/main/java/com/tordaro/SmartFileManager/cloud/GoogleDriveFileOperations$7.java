/*
 * Finishes a folder creation started by createFolder, which made the fragment's progress bar
 * visible before the request. On the UI thread, both outcomes first reset that progress bar.
 * Success then toasts the requested folder name, calls updateUsageInfo and refreshes the current
 * view. Failure toasts the error and calls updateUsageInfo without refreshing.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

class GoogleDriveFileOperations$7 implements CloudService.CloudCallback<CloudFile> {
    final GoogleDriveFileOperations this$0;
    /**
     * The name the user asked for, captured so the success toast can show it. The CloudFile
     * returned by the service is not read.
     */
    final String val$folderName;

    public GoogleDriveFileOperations$7(GoogleDriveFileOperations outerClass, String str) {
        this.this$0 = outerClass;
        this.val$folderName = str;
    }

    @Override
    public void onSuccess(CloudFile folder) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            String folderName = this.val$folderName;
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this, folderName));
        }
    }

    public static void invokeOnSuccess(GoogleDriveFileOperations$7 obj, String str) {
        // Must run on both paths, because createFolder set the progress bar to VISIBLE and nothing
        // else here changes it back.
        GoogleDriveFileOperations.access$getFragment(obj.this$0).getProgressBar().setVisibility(8);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_folder_created_fmt, str), Toast.LENGTH_SHORT);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).refreshCurrentView();
    }

    @Override
    public void onError(String error) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$7 obj, String error) {
        // Same reset as on success, so a failed request does not leave the progress bar in its
        // busy state.
        GoogleDriveFileOperations.access$getFragment(obj.this$0).getProgressBar().setVisibility(8);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_folder_creation_failed_fmt, error), Toast.LENGTH_LONG);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
    }
}
