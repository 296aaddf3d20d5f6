/*
 * Receives the result of copying a file and reports it on the UI thread once the fragment is
 * confirmed attached. On success it hides the progress bar, shows a short toast and refreshes the
 * current view so the copy appears. On failure it hides the progress bar and shows the error in a
 * long toast.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import com.tordaro.SmartFileManager.R;

// 파일 복사 결과를 처리하는 콜백
class GoogleDriveDialogHelper$11 implements CloudService.CloudCallback<CloudFile> {
		final GoogleDriveDialogHelper helper;
		public GoogleDriveDialogHelper$11(GoogleDriveDialogHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onSuccess(CloudFile copiedFile) {
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}
			// runOnUiThread is used because the result may arrive off the UI thread. The attach
			// check is repeated inside because the fragment can detach before the runnable runs.
			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;
				GoogleDriveDialogHelper.getFragment(helper).showProgressBar(false);
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_copy_done),
						Toast.LENGTH_SHORT);
				// 파일 목록 새로고침
				GoogleDriveDialogHelper.getFragment(helper).refreshCurrentView();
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
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_copy_failed_fmt, error),
						Toast.LENGTH_LONG);
			});
		}
}
