/*
 * Handles the outcome of the regular sign-in started by authenticateUser, switching to the UI
 * thread before touching the fragment. On success it sets the authenticated state, stops the
 * refresh indicator, confirms with a toast and refreshes the account details. It then loads the
 * file list and storage usage. On failure it stops the refresh indicator and chooses a reaction
 * from the error text. A usage-limit error opens an API key registration dialog, and a cancelled
 * sign-in stays silent. Any other error opens an authentication error dialog, but only while the
 * fragment is not authenticated.
 */
package com.tordaro.SmartFileManager.cloud;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import unnamed.BundleBuilder;
import unnamed.ExceptionMessages;

// authenticateUser() 인증 결과를 처리하는 콜백
class GoogleDriveDialogHelper$2 implements CloudService.AuthCallback {
		final GoogleDriveDialogHelper helper;
		public GoogleDriveDialogHelper$2(GoogleDriveDialogHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onAuthSuccess() {
			Logger.d("GoogleDriveDialogHelper", "FM",
					"authenticateUser() onAuthSuccess() \uc778\uc99d \uc131\uacf5!");

			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;     // 인증 성공 플래그 설정
				GoogleDriveDialogHelper.getFragment(helper).setAuthenticated(true);                // 로딩 표시 중지
				GoogleDriveDialogHelper.getFragment(helper).getSwipeRefreshLayout().setRefreshing(false);
				GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_login_success), Toast.LENGTH_SHORT);
				// 사용자 정보 업데이트
				try {
					GoogleSignInAccount currentAccount = GoogleDriveDialogHelper.getFragment(helper).getDriveService().getCurrentAccount();
					if (currentAccount != null) {
						GoogleDriveDialogHelper.updateUserInfoFor(helper, currentAccount);
						Logger.d("GoogleDriveDialogHelper", "FM",
								"authenticateUser() onAuthSuccess() \uc0ac\uc6a9\uc790 \uc815\ubcf4 \uc5c5\ub370\uc774\ud2b8: "
										+ currentAccount.getEmail());
					}
				} catch (Exception e) {
					Logger.e("GoogleDriveDialogHelper", "FM",
							ExceptionMessages.appendMessage(e, new StringBuilder("authenticateUser() onAuthSuccess() \uc0ac\uc6a9\uc790 \uc815\ubcf4 \uc5c5\ub370\uc774\ud2b8 \uc624\ub958: ")));
				}                // 파일 목록 로딩 시작
				GoogleDriveDialogHelper.getFragment(helper).loadFiles();                // 저장공간 정보 업데이트
				GoogleDriveDialogHelper.getFragment(helper).updateUsageInfo();
			});
		}

		@Override
		public void onAuthFailure(@NonNull String error) {
			Logger.e("GoogleDriveDialogHelper", "FM",
					BundleBuilder.concat("\uc778\uc99d \uc2e4\ud328: ", error));

			if (!GoogleDriveDialogHelper.getFragment(helper).isAdded() || GoogleDriveDialogHelper.getFragment(helper).getActivity() == null) {
				return;
			}

			GoogleDriveDialogHelper.getFragment(helper).getActivity().runOnUiThread(() -> {
				if (!GoogleDriveDialogHelper.getFragment(helper).isAdded()) return;             // 로딩 표시 중지
				GoogleDriveDialogHelper.getFragment(helper).getSwipeRefreshLayout().setRefreshing(false);

				// The toast is shown before the error is classified, so it also appears for
				// usage-limit and cancelled errors. It is skipped when the fragment already counts
				// as authenticated.
				if (!GoogleDriveDialogHelper.getFragment(helper).isAuthenticated()) {
					GoogleDriveDialogHelper.getFragment(helper).showSafeToast(GoogleDriveDialogHelper.getFragment(helper).getString(R.string.text_sign_in_failed_fmt, error), Toast.LENGTH_LONG);
				}

				// API 한도 초과 에러 처리
				if (error.contains("API usage limit exceeded")) {
					helper.showApiKeyRegistrationDialog();
					return;
				}

				// 사용자가 로그인을 취소한 경우
				if (error.toLowerCase().contains("cancelled") || error.toLowerCase().contains("cancel")) {
					Logger.d("GoogleDriveDialogHelper", "FM",
							"authenticateUser() onAuthFailure() \uc0ac\uc6a9\uc790\uac00 \ub85c\uadf8\uc778 \ucde8\uc18c");
					return;
				}

				if (!GoogleDriveDialogHelper.getFragment(helper).isAuthenticated()) {
					GoogleDriveDialogHelper.showAuthErrorDialogFor(helper, error);
				}
			});
		}
}
