/*
 * Receives the result of moving one file to a chosen folder and applies it on the UI thread if the
 * fragment is still attached. On success it hides the progress bar and closes the
 * folder-navigation dialog if that dialog is still showing. It then names the file and folder in a
 * toast and opens the target folder using the id and name captured at construction. On failure it
 * hides the progress bar and shows the error text in a long toast.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

// 파일 이동 결과를 처리하는 콜백
class GoogleDriveDialogHelper$10 implements CloudService.CloudCallback<CloudFile> {
		final GoogleDriveDialogHelper helper;
		/**
		 * The name is kept next to the id because both the success toast and the navigation into
		 * the folder use it.
		 */
		final String targetFolderName;
		final String targetFolderId;
		public GoogleDriveDialogHelper$10(GoogleDriveDialogHelper helper, String targetFolderName, String targetFolderId) {
			this.helper = helper;
			this.targetFolderName = targetFolderName;
			this.targetFolderId = targetFolderId;
		}

		@Override
		public void onSuccess(CloudFile updatedFile) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				GoogleDriveDialogHelper.getFragment(helper).showProgressBar(false);

				// 탐색 대화상자 닫기
				if (GoogleDriveDialogHelper.getCurrentNavigationDialog(helper) != null && GoogleDriveDialogHelper.getCurrentNavigationDialog(helper).isShowing()) {
					GoogleDriveDialogHelper.getCurrentNavigationDialog(helper).dismiss();
					// Clearing the helper's stored reference after dismissal makes later checks
					// see no open navigation dialog.
					GoogleDriveDialogHelper.clearNavigationDialog(helper);
				}

				// 성공 메시지 표시
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_move_done_fmt,
						updatedFile.getName(), targetFolderName), Toast.LENGTH_SHORT);

				// 대상 폴더로 이동
				GoogleDriveDialogHelper.navigateToFolderFor(helper, targetFolderId, targetFolderName);
			});
		}

		@Override
		public void onError(String error) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;
				GoogleDriveDialogHelper.getFragment(helper).showProgressBar(false);
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_move_failed_fmt, error),
						Toast.LENGTH_LONG);
			});
		}
}
