/*
 * Reports the result of a key check that runs without a dialog, using the fragment's progress bar
 * and toasts. Each callback drops the result when the fragment is detached or has no activity, and
 * otherwise posts to the UI thread. There the handler checks isAdded again and hides the progress
 * bar on both outcomes.
 */
package com.tordaro.SmartFileManager.cloud;

import android.view.View;
import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

/**
 * API 키 유효성 검사
 */
class GoogleDriveDialogHelper$5 implements CloudService.CloudCallback<Boolean> {
	  final GoogleDriveDialogHelper helper;

	  public GoogleDriveDialogHelper$5(final GoogleDriveDialogHelper helper) {
	    this.helper = helper;
	  }

	  @Override
    public void onSuccess(Boolean valid) {
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> handleSuccess(valid));
	  }

	  @Override
    public void onError(String error) {
	    // Unlike the dialog-based check, errors here are not logged and reach the user only as a
	    // toast.
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> handleError(error));
	  }

	  private void handleSuccess(Boolean valid) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      GoogleDriveDialogHelper.getFragment(helper).getProgressBar().setVisibility(View.GONE);
	    // A valid key gets just a short toast, while an invalid one gets a long toast followed by
	    // a usage info refresh.
	    if (valid) {
          GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
              GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_api_key_is_valid), Toast.LENGTH_SHORT);
	    } else {
          GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
              GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_api_key_invalid_removed), Toast.LENGTH_LONG);
	      GoogleDriveDialogHelper.getFragment(helper).updateUsageInfo();
	    }
	  }

	  private void handleError(String error) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      GoogleDriveDialogHelper.getFragment(helper).getProgressBar().setVisibility(View.GONE);
      // The service's error text is inserted into a format string and shown as a long toast.
      GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
          GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_api_key_verify_failed_fmt, error),
          Toast.LENGTH_LONG);
	  }
}
