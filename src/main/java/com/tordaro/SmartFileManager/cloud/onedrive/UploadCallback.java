/*
 * Completes an upload started by uploadFileFromUri, which first copied the picked content into a
 * cache file. On either outcome it moves to the UI thread, dismisses the progress dialog, toasts
 * the result and deletes that cache file. Success also refreshes the current listing so the new
 * item shows. The uploaded CloudFile passed to onSuccess is not read.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

import java.io.File;

class UploadCallback implements CloudService.CloudCallback<CloudFile> {
    final OneDriveFileOperations fileOperations;
    final AlertDialog progressDialog;
    /**
     * Display name used in the toasts; it may be the fixed fallback name when none could be read
     * from the Uri.
     */
    final String finalFileName;
    /**
     * The cache copy that was uploaded; this callback deletes it once the upload ends.
     */
    final File tempFile;

    public UploadCallback(OneDriveFileOperations fileOperations, AlertDialog progressDialog, String finalFileName, File tempFile) {
        this.fileOperations = fileOperations;
        this.progressDialog = progressDialog;
        this.finalFileName = finalFileName;
        this.tempFile = tempFile;
    }

    /**
     * Everything here, including deleting tempFile, runs only while the fragment is added.
     */
    private void showUploadError(final AlertDialog progressDialog, final String error, final File tempFile) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        progressDialog.dismiss();
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_upload_failed) + ": " + error,
                Toast.LENGTH_LONG).show();

        // 임시 파일 삭제
        tempFile.delete();
    }

    private void showUploadSuccess(final AlertDialog progressDialog, final String finalFileName, final File tempFile) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        progressDialog.dismiss();
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_upload_complete) + ": " + finalFileName,
                Toast.LENGTH_SHORT).show();
        this.fileOperations.getFragment().refreshCurrentView();

        // 임시 파일 삭제
        tempFile.delete();
    }

    @Override
    public void onSuccess(CloudFile result) {
        // Posting happens only while the fragment has an activity; otherwise neither the dialog
        // nor the temp file is touched.
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showUploadSuccess(this.progressDialog, this.finalFileName, this.tempFile));
        }
    }

    @Override
    public void onError(String error) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showUploadError(this.progressDialog, error, this.tempFile));
        }
    }
}
