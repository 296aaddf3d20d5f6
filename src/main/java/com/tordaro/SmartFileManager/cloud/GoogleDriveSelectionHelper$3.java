/*
 * Takes the share-link result for one Drive file during a multi-file link share and appends it to
 * a text buffer that every per-file callback of that share writes to. Success and failure each
 * raise a shared counter while holding the buffer's lock. Once successes plus failures equal the
 * file count, completion moves to the UI thread, where it closes the progress dialog, opens the
 * share chooser and leaves selection mode.
 */
package com.tordaro.SmartFileManager.cloud;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class GoogleDriveSelectionHelper$3 implements CloudService.CloudCallback<String> {
    final GoogleDriveSelectionHelper this$0;

    final AtomicInteger val$completedCount;

    final CloudFile val$file;

    final AtomicInteger val$errorCount;

    final List val$files;

    final AlertDialog val$progressDialog;

    final StringBuilder val$shareText;

    public GoogleDriveSelectionHelper$3(GoogleDriveSelectionHelper helper, StringBuilder shareText, CloudFile file, AtomicInteger completedCount, AtomicInteger errorCount, List files, AlertDialog progressDialog) {
        this.this$0 = helper;
        this.val$shareText = shareText;
        this.val$file = file;
        this.val$completedCount = completedCount;
        this.val$errorCount = errorCount;
        this.val$files = files;
        this.val$progressDialog = progressDialog;
    }

    /**
     * Static entry point for the UI-thread runnable posted by checkShareComplete.
     */
    public static void onShareComplete(GoogleDriveSelectionHelper$3 callback, AlertDialog progressDialog, StringBuilder shareText) {
        callback.completeShare(progressDialog, shareText);
    }

    @Override // com.tordaro.SmartFileManager.cloud.CloudService.CloudCallback
    public void onSuccess(String shareInfo) {
        // The shared builder also serves as the lock, so entries from callbacks on different
        // threads never interleave and the count check sees both counters settled. Entries appear
        // in the order results arrive, not in list order.
        synchronized (this.val$shareText) {
            this.val$shareText.append("\ud83d\udcc4 ").append(this.val$file.getName()).append("\n");
            this.val$shareText.append("   ").append(shareInfo).append("\n\n");
            this.val$completedCount.incrementAndGet();
            checkShareComplete();
        }
    }

    @Override // com.tordaro.SmartFileManager.cloud.CloudService.CloudCallback
    public void onError(String error) {
        synchronized (this.val$shareText) {
            this.val$shareText.append(GoogleDriveSelectionHelper.getFragment(this.this$0).getString(R.string.text_share_failed_indicator_fmt, this.val$file.getName()));
            this.val$errorCount.incrementAndGet();
            checkShareComplete();
        }
    }
    
    private void checkShareComplete() {
        // Only the callback whose increment brings the sum to files.size() posts completion. With
        // 3 files, 2 successes and 1 failure, the third callback to report posts it.
        if (this.val$completedCount.get() + this.val$errorCount.get() == this.val$files.size()) {
            if (GoogleDriveSelectionHelper.getFragment(this.this$0).isAdded() && GoogleDriveSelectionHelper.getFragment(this.this$0).getActivity() != null) {
                GoogleDriveSelectionHelper.getFragment(this.this$0).getActivity().runOnUiThread(() -> onShareComplete(this, this.val$progressDialog, this.val$shareText));
            }
        }
    }

    private void completeShare(AlertDialog progressDialog, StringBuilder shareText) {
        // Checked again on the UI thread because the fragment can detach between the post and the
        // run.
        if (!GoogleDriveSelectionHelper.getFragment(this.this$0).isAdded()) return;
        progressDialog.dismiss();
        GoogleDriveSelectionHelper.executeShareText(this.this$0, shareText.toString(), GoogleDriveSelectionHelper.getFragment(this.this$0).getString(R.string.text_google_drive_file_share));
        GoogleDriveSelectionHelper.getFragment(this.this$0).exitSelectionMode();
    }
}
