/*
 * Receives a folder hierarchy loaded for moving a single file and, on the UI thread, passes it to
 * showHierarchicalFor. With it go the file, the current folder id and name, and the navigation
 * history captured at construction. Unlike the flat-list callback, the result arrives as a
 * FolderHierarchy rather than a list of folders. On failure it closes the loading dialog, shows
 * the error in a long toast and logs it. Nothing happens when the fragment has already left its
 * activity.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.List;

import unnamed.BundleBuilder;

// 단일 파일용 폴더 계층 로딩 결과를 처리하는 콜백
class GoogleDriveDialogHelper$13 implements GoogleDriveDialogHelper.FolderHierarchyCallback {
		final GoogleDriveDialogHelper helper;
		final AlertDialog loadingDialog;
		final CloudFile fileToMove;
		final String currentNavFolderId;
		final String currentNavFolderName;
		final List navHistory;
		public GoogleDriveDialogHelper$13(GoogleDriveDialogHelper helper, AlertDialog loadingDialog, CloudFile fileToMove, String currentNavFolderId, String currentNavFolderName, List navHistory) {
			this.helper = helper;
			this.loadingDialog = loadingDialog;
			this.fileToMove = fileToMove;
			this.currentNavFolderId = currentNavFolderId;
			this.currentNavFolderName = currentNavFolderName;
			this.navHistory = navHistory;
		}

		@Override
		public void onSuccess(GoogleDriveDialogHelper.FolderHierarchy hierarchy) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				// The loading dialog must be closed here, because the hierarchical dialog opened
				// next is not given it.
				loadingDialog.dismiss();

				// 계층 구조로 폴더 탐색 대화상자 표시
				GoogleDriveDialogHelper.showHierarchicalFor(helper, fileToMove, currentNavFolderId, currentNavFolderName, hierarchy, navHistory);
			});
		}

		@Override
		public void onError(String error) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;
				// Closed on failure too, so it does not stay open behind the error toast.
				loadingDialog.dismiss();
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_load_folder_info_failed_fmt, error),
						Toast.LENGTH_LONG);
				Logger.e("GoogleDriveDialogHelper", "FM", BundleBuilder
						.concat("\ud3f4\ub354 \uc815\ubcf4 \ub85c\ub529 \uc2e4\ud328: ", error));
			});
		}
}
