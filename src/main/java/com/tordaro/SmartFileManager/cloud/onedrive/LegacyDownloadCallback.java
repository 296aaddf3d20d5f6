/*
 * Reports the result of a download written straight to the public Downloads folder, which
 * OneDriveFileOperations uses below Android 10. Both outcomes move to the UI thread, dismiss the
 * progress dialog the caller showed, and toast either the file name or the error text. The path
 * passed to onSuccess is not read, because the file is already at its final location.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

class LegacyDownloadCallback implements CloudService.CloudCallback<String> {
    final OneDriveFileOperations fileOperations;
    final AlertDialog progressDialog;
    final CloudFile file;

    public LegacyDownloadCallback(OneDriveFileOperations fileOperations, AlertDialog progressDialog, CloudFile file) {
        this.fileOperations = fileOperations;
        this.progressDialog = progressDialog;
        this.file = file;
    }

    /**
     * Skips all work, including dismissing the dialog, when the fragment is no longer added.
     */
    private void showDownloadFailure(final AlertDialog progressDialog, final String error) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        progressDialog.dismiss();
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_download_failed) + ": " + error,
                Toast.LENGTH_LONG).show();
    }

    private void showDownloadComplete(final AlertDialog progressDialog, final CloudFile file) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        progressDialog.dismiss();
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_download_complete) + ": " + file.getName(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String filePath) {
        // This check avoids posting when there is no activity; the show method checks isAdded
        // again once it runs on the UI thread.
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDownloadComplete(this.progressDialog, this.file));
        }
    }

    @Override
    public void onError(String error) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDownloadFailure(this.progressDialog, error));
        }
    }
}
