/*
 * Delivers the result of a share-link request for one CloudFile. Each outcome is posted to the UI
 * thread of the fragment's activity. On success a system share chooser opens with the link as the
 * text. On failure a long toast shows the error. Both paths call updateUsageInfo first, and a
 * result that arrives after the fragment has lost its activity is dropped.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.Intent;
import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

class GoogleDriveFileOperations$3 implements CloudService.CloudCallback<String> {
    final GoogleDriveFileOperations this$0;
    /**
     * The file whose name becomes the share subject, captured so the UI-thread step still has it
     * after the request returns.
     */
    final CloudFile val$file;

    public GoogleDriveFileOperations$3(GoogleDriveFileOperations outerClass, CloudFile file) {
        this.this$0 = outerClass;
        this.val$file = file;
    }

    @Override
    public void onSuccess(String shareLink) {
        // getActivity() is null once the fragment is detached, and then there is no thread to post
        // to, so the result is ignored.
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            CloudFile file = this.val$file;
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnSuccess(this, shareLink, file));
        }
    }

    /**
     * Runs on the UI thread. Builds an ACTION_SEND plain-text intent with the link as EXTRA_TEXT
     * and the file name as EXTRA_SUBJECT. It is wrapped in a chooser titled from text_share_file
     * so the user picks the receiving app.
     */
    public static void invokeOnSuccess(GoogleDriveFileOperations$3 obj, String shareLink, CloudFile file) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareLink);
        shareIntent.putExtra("android.intent.extra.SUBJECT", file.getName());
        GoogleDriveFileOperations.access$getFragment(obj.this$0).startActivity(Intent.createChooser(shareIntent, GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_share_file)));
    }

    @Override
    public void onError(String error) {
        if (GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity() != null) {
            GoogleDriveFileOperations.access$getFragment(this.this$0).getActivity().runOnUiThread(() -> invokeOnError(this, error));
        }
    }

    public static void invokeOnError(GoogleDriveFileOperations$3 obj, String error) {
        GoogleDriveFileOperations.access$getFragment(obj.this$0).updateUsageInfo();
        GoogleDriveFileOperations.access$getFragment(obj.this$0).showSafeToast(GoogleDriveFileOperations.access$getFragment(obj.this$0).getString(R.string.text_share_failed_msg_fmt, error), Toast.LENGTH_LONG);
    }
}
