/*
 * Receives a folder hierarchy loaded for moving several files at once and, on the UI thread, hands
 * it to showMultiFileNavigationFor. It also passes the list of files and the navigation position
 * captured at construction. It works like the single-file hierarchy callback, except that a list
 * of files travels through instead of one file. Either outcome dismisses the loading dialog first,
 * and a failure then shows the error in a long toast and logs it.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.List;

import unnamed.BundleBuilder;

// 다중 파일용 폴더 계층 로딩 결과를 처리하는 콜백
class GoogleDriveDialogHelper$15 implements GoogleDriveDialogHelper.FolderHierarchyCallback {
		final GoogleDriveDialogHelper helper;
		final AlertDialog loadingDialog;
		/**
		 * A raw list of the files selected for moving; this class only forwards it and never
		 * inspects it.
		 */
		final List filesToMove;
		final String currentNavFolderId;
		final String currentNavFolderName;
		final List navHistory;
		public GoogleDriveDialogHelper$15(GoogleDriveDialogHelper helper, AlertDialog loadingDialog, List filesToMove, String currentNavFolderId, String currentNavFolderName, List navHistory) {
			this.helper = helper;
			this.loadingDialog = loadingDialog;
			this.filesToMove = filesToMove;
			this.currentNavFolderId = currentNavFolderId;
			this.currentNavFolderName = currentNavFolderName;
			this.navHistory = navHistory;
		}

		@Override
		public void onSuccess(GoogleDriveDialogHelper.FolderHierarchy hierarchy) {
			// Returns when the fragment is detached or lacks an activity, because posting to the
			// UI thread needs getActivity().
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				loadingDialog.dismiss();

				// 계층 구조로 다중 파일 폴더 탐색 대화상자 표시
				GoogleDriveDialogHelper.showMultiFileNavigationFor(helper, filesToMove, currentNavFolderId, currentNavFolderName, hierarchy, navHistory);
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
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_load_folder_info_failed_fmt, error),
						Toast.LENGTH_LONG);
				Logger.e("GoogleDriveDialogHelper", "FM", BundleBuilder
						.concat("\ud3f4\ub354 \uc815\ubcf4 \ub85c\ub529 \uc2e4\ud328: ", error));
			});
		}
}
