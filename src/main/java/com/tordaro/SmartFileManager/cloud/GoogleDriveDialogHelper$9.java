/*
 * Receives the folder list fetched for a move and either opens the folder picker or reports the
 * failure. The loading dialog and the file being moved are captured at construction and passed on
 * to the UI-thread handlers. Each callback first drops the result if the fragment is detached or
 * has no activity. Each handler then rechecks isAdded and dismisses the loading dialog before
 * anything else is shown.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;

import java.util.List;

/**
 * 폴더 목록 로딩 결과 처리
 */
class GoogleDriveDialogHelper$9 implements CloudService.CloudCallback<List<CloudFile>> {
	  final GoogleDriveDialogHelper helper;
	  final AlertDialog loadingDialog;
	  /**
	   * This is carried through unchanged to showFolderListDialog.
	   */
	  final CloudFile fileToMove;

	  public GoogleDriveDialogHelper$9(final GoogleDriveDialogHelper helper,
	      final AlertDialog loadingDialog, final CloudFile fileToMove) {
	    this.helper = helper;
	    this.loadingDialog = loadingDialog;
	    this.fileToMove = fileToMove;
	  }

	  @Override
    public void onSuccess(List<CloudFile> folders) {
	    // If the fragment is gone at this point, this callback never dismisses the loading dialog.
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(
	        () -> handleSuccess(loadingDialog, folders, fileToMove));
	  }

	  @Override
    public void onError(String error) {
	    if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()
	        || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
            return;
        }
	    GoogleDriveDialogHelper.getFragment(helper).getActivity()
	        .runOnUiThread(() -> handleError(loadingDialog, error));
	  }

	  private void handleSuccess(final AlertDialog loadingDialog, List<CloudFile> folders,
	      CloudFile fileToMove) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }
      loadingDialog.dismiss();
	      // The folders list is passed on exactly as received, including when it is empty.
	      GoogleDriveDialogHelper.showFolderListDialog(fileToMove, helper, folders);
	  }

	  private void handleError(final AlertDialog loadingDialog, String error) {
      if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) {
          return;
      }

      loadingDialog.dismiss();
      GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
          GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_load_folder_list_failed_fmt, error),
          Toast.LENGTH_LONG);
	  }
}
