/*
 * Turns the result of a share-link request into an Android share sheet. OneDriveFileOperations
 * turns the fragment's progress bar on and hands this callback to the service. Either outcome
 * moves to the UI thread and turns the progress bar off. It then either offers the link as plain
 * text through a chooser or toasts a failure.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.Intent;
import android.widget.Toast;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.util.Logger;

class ShareLinkCallback implements CloudService.CloudCallback<String> {
    final OneDriveFileOperations fileOperations;
    final CloudFile file;

    public ShareLinkCallback(OneDriveFileOperations fileOperations, CloudFile file) {
        this.fileOperations = fileOperations;
        this.file = file;
    }

    private void showShareSuccess(final String shareLink, final CloudFile file) {
        if (this.fileOperations.getFragment().isAdded()) {
            this.fileOperations.getFragment().showProgressBar(false);

            // A success with a null or empty link is still treated as a failure, so the user sees
            // the share-failed toast rather than an empty share.
            if (shareLink == null || shareLink.isEmpty()) {
                Toast.makeText(this.fileOperations.getFragment().getContext(),
                        this.fileOperations.getFragment().getString(R.string.text_share_failed),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The link goes in EXTRA_TEXT and the file name in EXTRA_SUBJECT, so targets that use
            // a subject line, such as mail apps, receive the name.
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

            // If starting the chooser throws, the error is logged and a no-app toast is shown
            // instead of the exception propagating.
            try {
                this.fileOperations.getFragment().startActivity(
                        Intent.createChooser(shareIntent,
                                this.fileOperations.getFragment().getString(R.string.text_onedrive_file_share)));
            } catch (Exception e) {
                Logger.e("OneDriveFileOperations", "FM", "startActivity error: " + e.getMessage());
                Toast.makeText(this.fileOperations.getFragment().getContext(), R.string.text_no_app_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike the empty-link case on the success path, this toast appends the service's error text
     * and stays up longer.
     */
    private void showShareError(final String error) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        this.fileOperations.getFragment().showProgressBar(false);
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_share_failed) + ": " + error,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(String shareLink) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showShareSuccess(shareLink, this.file));
        }
    }

    @Override
    public void onError(String error) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showShareError(error));
        }
    }
}
