/*
 * Handles the result of a cloud rename, where the returned CloudFile is ignored and only success
 * or failure matters. Both callbacks drop the result when the fragment is detached or has no
 * activity, then post to the UI thread. There the handler rechecks isAdded, hides the progress bar
 * and shows a toast.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

/**
 * 이름 변경 결과 처리
 */
class GoogleDriveDialogHelper$8 implements CloudService.CloudCallback<CloudFile> {
	  final GoogleDriveDialogHelper helper;

	  public GoogleDriveDialogHelper$8(final GoogleDriveDialogHelper helper) {
	    this.helper = helper;
	  }

	  @Override
    public void onSuccess(CloudFile result) {
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    // A method reference works here because handleSuccess needs nothing from the result.
	    GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(this::handleSuccess);
	  }

	  @Override
    public void onError(String error) {
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> handleError(error));
	  }

	  private void handleSuccess() {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      GoogleDriveDialogHelper.getFragment(helper).showProgressBar(false);
      GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
          GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_rename_done), Toast.LENGTH_SHORT);
      // The current listing is reloaded so the new name appears, while the error path leaves the
      // listing untouched.
      GoogleDriveDialogHelper.getFragment(helper).refreshCurrentView();
	  }

	  private void handleError(String error) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      GoogleDriveDialogHelper.getFragment(helper).showProgressBar(false);
      // The error string is formatted into the failure message and shown as a long toast.
      GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
          GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_rename_failed_fmt, error),
          Toast.LENGTH_LONG);
	  }
}
