/*
 * Finishes an upload started by uploadFileFromUri and cleans up two things that method handed
 * over: the cache copy at tempPath and the non-cancelable progress dialog. The cache copy is
 * deleted on the calling thread first in both paths, before any fragment check. The dialog is
 * dismissed on the UI thread. The toast, the usage update and the refresh run only while the
 * fragment is still added. That is checked before posting and again inside the posted step, since
 * the fragment can detach in between.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;

import java.io.File;

class GoogleDriveFileOperations$8 implements CloudService.CloudCallback<CloudFile> {
    final GoogleDriveFileOperations this$0;
    /**
     * Absolute path of the copy made by copyUriToTempFile; after the upload is started, this
     * callback is where it gets deleted.
     */
    final String val$tempPath;
    /**
     * Dialog created and shown by uploadFileFromUri with setCancelable(false), so the user cannot
     * close it and it relies on this callback to dismiss it.
     */
    final AlertDialog val$progressDialog;

    public GoogleDriveFileOperations$8(GoogleDriveFileOperations outerClass, String str, AlertDialog alertDialog) {
        this.this$0 = outerClass;
        this.val$tempPath = str;
        this.val$progressDialog = alertDialog;
    }

    @Override
    public void onSuccess(CloudFile file) {
        // Deleted before the attachment check so the cache copy is removed even when the fragment
        // is gone; the boolean result of delete is ignored.
        new File(this.val$tempPath).delete();
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).isAdded() && GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            AlertDialog dialog = this.val$progressDialog;
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this, dialog, file));
        }
    }

    public static void invokeOnSuccess(GoogleDriveFileOperations$8 obj, AlertDialog alertDialog, CloudFile file) {
        // Dismissing comes before the isAdded check so the dialog closes even if the fragment
        // detached after the post.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Checked again on the UI thread, because the fragment can be removed between posting this
        // step and running it.
        if (!GoogleDriveFileOperations.access$getFragment(obj.this$0).isAdded()) {
            return;
        }
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_upload_complete_fmt, file.getName()), Toast.LENGTH_SHORT);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).refreshCurrentView();
    }

    @Override
    public void onError(String error) {
        new File(this.val$tempPath).delete();
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).isAdded() && GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            AlertDialog dialog = this.val$progressDialog;
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, dialog, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$8 obj, AlertDialog alertDialog, String error) {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (!GoogleDriveFileOperations.access$getFragment(obj.this$0).isAdded()) {
            return;
        }
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_upload_failed_fmt, error), Toast.LENGTH_LONG);
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
    }
}
