/*
 * Receives the Boolean result of an API key check and updates the registration dialog held in
 * dialog. Both callbacks first stop if the fragment reached through
 * GoogleDriveDialogHelper.getFragment is detached or has no activity. Otherwise they hand the work
 * to the UI thread, where handleSuccess or handleError checks isAdded again before touching any
 * view. A true result closes the dialog and refreshes usage info, while false or an error shows an
 * API key error message.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

/**
 * API 키 유효성 검사
 */
class GoogleDriveDialogHelper$4 implements CloudService.CloudCallback<Boolean> {
	  final GoogleDriveDialogHelper helper;
	  final AlertDialog dialog;

	  public GoogleDriveDialogHelper$4(final GoogleDriveDialogHelper helper,
	      final AlertDialog dialog) {
	    this.helper = helper;
	    this.dialog = dialog;
	  }

	  @Override
    public void onSuccess(Boolean valid) {
	    // The check comes before posting because runOnUiThread needs a live activity, so a
	    // detached screen simply drops the result.
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }

	    GoogleDriveDialogHelper.getFragment(helper).getActivity()
	        .runOnUiThread(() -> handleSuccess(dialog, valid));
	  }

	  @Override
    public void onError(String error) {
	    // Logging happens before the attachment check, so the failure is recorded even when the
	    // screen is gone.
	    Logger.e("GoogleDriveDialogHelper",
	        "FM",
	        "API 키 검증 오류: " + error);
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }

	    GoogleDriveDialogHelper.getFragment(helper).getActivity()
	        .runOnUiThread(() -> handleError(dialog, error));
	  }

	  private void handleSuccess(final AlertDialog dialog, Boolean valid) {
      // This is rechecked on the UI thread because the fragment may detach between posting and
      // running.
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      dialog.dismiss();

	    // A false result is shown with a generic failure message instead of an error string from
	    // the service.
	    if (valid) {
	      Logger.d("GoogleDriveDialogHelper", "FM", "API 키 검증 성공");
	      GoogleDriveDialogHelper.showApiKeyValidationSuccess(helper);
	      GoogleDriveDialogHelper.getFragment(helper).updateUsageInfo();
	    } else {
	      Logger.w("GoogleDriveDialogHelper", "FM", "API 키 검증이 false 반환");
	      GoogleDriveDialogHelper.showApiKeyError(helper,
	          GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_api_key_validation_unknown_failure));
	    }
	  }

	  private void handleError(final AlertDialog dialog, String error) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

	    // 여전히 등록 가능하도록 사용자가 오류를 인지할 수 있도록 버튼 복원
      Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      // Unlike the success path, the dialog is not dismissed here, so it stays open for another
      // attempt.
      okButton.setText(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_validate_and_register));
      okButton.setEnabled(true);
      dialog.setCancelable(true);
      GoogleDriveDialogHelper.showApiKeyError(helper, error);
	  }
}
