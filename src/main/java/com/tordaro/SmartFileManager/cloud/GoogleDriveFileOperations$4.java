/*
 * Applies the outcome of a starred-flag toggle for one file. On the UI thread, success shows an
 * "added" or "removed" toast chosen by the returned Boolean. It then writes that Boolean into the
 * local CloudFile and redraws the adapter. Failure only shows a long toast, so the local flag
 * keeps its old value.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

class GoogleDriveFileOperations$4 implements CloudService.CloudCallback<Boolean> {
    final GoogleDriveFileOperations this$0;
    final CloudFile val$file;

    public GoogleDriveFileOperations$4(GoogleDriveFileOperations outerClass, CloudFile file) {
        this.this$0 = outerClass;
        this.val$file = file;
    }

    @Override
    public void onSuccess(Boolean isStarred) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            CloudFile file = this.val$file;
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this, isStarred, file));
        }
    }

    public static void invokeOnSuccess(GoogleDriveFileOperations$4 obj, Boolean isStarred, CloudFile file) {
        String message = isStarred.booleanValue() ? GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_added_to_favorites) : GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_removed_from_favorites);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(message, Toast.LENGTH_SHORT);
        // The local copy changes only here, after a confirmed success, so an error leaves the list
        // showing the previous state.
        file.setStarred(isStarred);
        // A full data-set refresh redraws the row so its star matches the flag just set.
        GoogleDriveFileOperations.access$getFragment(obj.this$0).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(String error) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$4 obj, String error) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_favorite_update_failed_fmt, error), Toast.LENGTH_LONG);
    }
}
