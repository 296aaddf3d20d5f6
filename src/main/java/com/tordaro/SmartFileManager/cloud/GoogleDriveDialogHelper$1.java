/*
 * Handles the outcome of the sign-in started for scope migration, and moves each result onto the
 * UI thread before touching the fragment. On success it marks the fragment authenticated, stops
 * the refresh indicator and shows a short toast. It then refreshes the account details when an
 * account exists and reloads both the file list and storage usage. On failure it logs the error,
 * clears the migration flag, drops the authenticated state and sends the user back to the login
 * dialog.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import unnamed.BundleBuilder;

// performScopeMigration() 인증 결과를 처리하는 콜백
class GoogleDriveDialogHelper$1 implements CloudService.AuthCallback {
		final GoogleDriveDialogHelper helper;
		public GoogleDriveDialogHelper$1(GoogleDriveDialogHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onAuthFailure(@NonNull String error) {
			Logger.e("GoogleDriveDialogHelper", "FM", BundleBuilder
					.concat("performScopeMigration() \ub9c8\uc774\uadf8\ub808\uc774\uc158 \uc2e4\ud328: ", error));
			
			// Stops here when the fragment is detached or has no activity, because the next step
			// posts through getActivity() and there would be nothing to post to.
			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				// Checked again inside the runnable, because the fragment can detach between
				// posting and running.
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				// 로딩 표시 중지
				GoogleDriveDialogHelper.getFragment(helper).getSwipeRefreshLayout().setRefreshing(false);

				// 마이그레이션 플래그 삭제
				GoogleDriveDialogHelper.getFragment(helper).getDriveService().markScopeMigrationComplete();

				// 로그인 상태 초기화
				GoogleDriveDialogHelper.getFragment(helper).setAuthenticated(false);

				// 실패 안내
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
						GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_scope_migration_failed),
						Toast.LENGTH_LONG
				);

				// 로그인 화면으로
				helper.showLoginDialog();
			});
		}

		@Override
		public void onAuthSuccess() {
			Logger.d("GoogleDriveDialogHelper", "FM",
					"performScopeMigration() \ub9c8\uc774\uadf8\ub808\uc774\uc158 \uc131\uacf5");

			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;

				// 인증 성공 설정
				GoogleDriveDialogHelper.getFragment(helper).setAuthenticated(true);

				// 로딩 표시 중지
				GoogleDriveDialogHelper.getFragment(helper).getSwipeRefreshLayout().setRefreshing(false);

				// 성공 메시지 표시
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(
						GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_scope_migration_complete),
						Toast.LENGTH_SHORT
				);

				// 사용자 정보 업데이트
				GoogleSignInAccount currentAccount = GoogleDriveDialogHelper.getFragment(helper).getDriveService().getCurrentAccount();
				// With no account returned, the user details stay unchanged, but the file and
				// usage reloads below still run.
				if (currentAccount != null) {
					GoogleDriveDialogHelper.updateUserInfoFor(helper, currentAccount);
				}

				// 파일 목록 재로딩
				GoogleDriveDialogHelper.getFragment(helper).loadFiles();
				GoogleDriveDialogHelper.getFragment(helper).updateUsageInfo();
			});
		}
}
