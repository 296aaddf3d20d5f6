/*
 * Receives the flat folder list loaded for moving a single file, then on the UI thread either
 * opens the folder-navigation dialog or reports the failure. The loading dialog, the file being
 * moved and the navigation position (current folder id, name and history) are captured at
 * construction. They are passed forward unchanged, so the next dialog continues from the same
 * place. Both outcomes dismiss the loading dialog first, and a failure also shows the error in a
 * toast and logs it.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.List;

import unnamed.BundleBuilder;

// 단일 파일 이동용 폴더 목록 로딩 결과를 처리하는 콜백
class GoogleDriveDialogHelper$12 implements CloudService.CloudCallback<List<CloudFile>> {
		final GoogleDriveDialogHelper helper;
		final AlertDialog loadingDialog;
		final CloudFile fileToMove;
		final String currentNavFolderId;
		final String currentNavFolderName;
		/**
		 * A raw list of earlier navigation steps, handed as-is to showNavigationFor; this class
		 * neither reads nor changes it.
		 */
		final List navHistory;
		public GoogleDriveDialogHelper$12(GoogleDriveDialogHelper helper, AlertDialog loadingDialog, CloudFile fileToMove, String currentNavFolderId, String currentNavFolderName, List navHistory) {
			this.helper = helper;
			this.loadingDialog = loadingDialog;
			this.fileToMove = fileToMove;
			this.currentNavFolderId = currentNavFolderId;
			this.currentNavFolderName = currentNavFolderName;
			this.navHistory = navHistory;
		}

		@Override
		public void onSuccess(List<CloudFile> allFolders) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				// Dismissed before the navigation dialog opens, so the two are never shown
				// together.
				loadingDialog.dismiss();

				// 폴더 탐색 대화상자 표시
				GoogleDriveDialogHelper.showNavigationFor(helper, fileToMove, currentNavFolderId, currentNavFolderName, allFolders, navHistory);
			});
		}

		@Override
		public void onError(String error) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;
				loadingDialog.dismiss();
				// The error string is placed into the formatted message, and the same text is
				// logged on the next step.
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_load_folder_failed_fmt, error),
						Toast.LENGTH_LONG);
				Logger.e("GoogleDriveDialogHelper", "FM", BundleBuilder
						.concat("\ud3f4\ub354 \ub85c\ub529 \uc2e4\ud328: ", error));
			});
		}
}
