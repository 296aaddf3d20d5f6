/*
 * Reports the outcome of a cloud delete started by OneDriveFileOperations back to its fragment.
 * The service calls onSuccess or onError, possibly off the main thread. Each one moves to the UI
 * thread through the fragment's activity. There the matching show method turns off the progress
 * bar the caller turned on and shows a toast. On success the current listing is also refreshed, so
 * the deleted entry disappears.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;

class DeleteCallback implements CloudService.CloudCallback<Boolean> {
    final OneDriveFileOperations fileOperations;
    final CloudFile file;

    public DeleteCallback(OneDriveFileOperations fileOperations, CloudFile file) {
        this.fileOperations = fileOperations;
        this.file = file;
    }

    /**
     * Checks isAdded again because the fragment can be detached between posting the runnable and
     * the runnable running on the UI thread.
     */
    private void showDeleteSuccess(final CloudFile file) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        this.fileOperations.getFragment().showProgressBar(false);
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_deleted) + ": " + file.getName(),
                Toast.LENGTH_SHORT).show();
        this.fileOperations.getFragment().refreshCurrentView();
    }

    private void showDeleteError(final String error) {
        if (!this.fileOperations.getFragment().isAdded()) {
            return;
        }
        this.fileOperations.getFragment().showProgressBar(false);
        Toast.makeText(this.fileOperations.getFragment().getContext(),
                this.fileOperations.getFragment().getString(R.string.text_delete_failed) + ": " + error,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Boolean result) {
        // The Boolean result is not inspected: reaching onSuccess is what counts as a completed
        // delete. When the fragment has no activity nothing is posted and the show methods never
        // run.
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDeleteSuccess(this.file));
        }
    }

    @Override
    public void onError(String error) {
        if (this.fileOperations.getFragment().isAdded() && this.fileOperations.getFragment().getActivity() != null) {
            this.fileOperations.getFragment().getActivity().runOnUiThread(() -> showDeleteError(error));
        }
    }
}
