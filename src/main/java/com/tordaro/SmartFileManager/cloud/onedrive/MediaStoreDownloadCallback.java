/*
 * Finishes a download on Android 10 and later, where the service first writes into the app's cache
 * directory. On success the UI-thread handler copies that cached file into the shared Downloads
 * collection through saveToDownloads and toasts the result. It then deletes the cached copy
 * whether or not the copy worked. Errors from the service only dismiss the progress dialog and
 * toast the message.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

import java.io.File;

class MediaStoreDownloadCallback implements CloudService.CloudCallback<String> {
    final OneDriveFileOperations fileOperations;
    final AlertDialog progressDialog;
    final CloudFile file;

    public MediaStoreDownloadCallback(OneDriveFileOperations fileOperations, AlertDialog progressDialog, CloudFile file) {
        this.fileOperations = fileOperations;
        this.progressDialog = progressDialog;
        this.file = file;
    }

    private void showDownloadError(final AlertDialog progressDialog, final String error) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        progressDialog.dismiss();
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_download_failed) + ": " + error,
                Toast.LENGTH_LONG).show();
    }

    /**
     * tempFilePath is the path the service reports in onSuccess; OneDriveFileOperations pointed it
     * at a cache-directory file named after the cloud file.
     */
    private void showDownloadSuccess(final AlertDialog progressDialog, final CloudFile file, final String tempFilePath) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        // The dialog is dismissed before the copy starts, so the copy runs on the UI thread with
        // no dialog on screen.
        progressDialog.dismiss();

        // Any exception from saveToDownloads, such as a failed MediaStore insert, becomes a
        // failure toast carrying its message instead of propagating out of the UI-thread runnable.
        try {
            final File temp = new File(tempFilePath);
            this.fileOperations.saveToDownloads(file.getName(), temp);
            Toast.makeText(this.fileOperations.getFragment().getContext(),
                    this.fileOperations.getFragment().getString(R.string.text_download_complete) + ": " + file.getName(),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this.fileOperations.getFragment().getContext(),
                    this.fileOperations.getFragment().getString(R.string.text_download_failed) + ": " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        // 임시 파일 삭제
        new File(tempFilePath).delete();
    }

    @Override
    public void onSuccess(String filePath) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDownloadSuccess(this.progressDialog, this.file, filePath));
        }
    }

    @Override
    public void onError(String error) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDownloadError(this.progressDialog, error));
        }
    }
}
