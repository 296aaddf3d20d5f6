/*
 * Relays login results from the cloud service to the fragment reached through the helper in
 * this$0. Each callback first logs. It then posts to the UI thread through the fragment's
 * activity, where the handler checks again that the fragment is still added. Success marks the
 * fragment authenticated, stops the refresh spinner, updates the user info and loads files.
 * Failure stops the spinner and shows an auth error dialog with the message.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.util.Logger;

import unnamed.BundleBuilder;

class OneDriveDialogHelper$1 implements CloudService.AuthCallback {
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$1(OneDriveDialogHelper helper) {
        super();
        this.this$0 = helper;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runAuthSuccess(OneDriveDialogHelper$1 callback) {
        callback.handleAuthSuccess();
    }

    public static void runAuthFailure(OneDriveDialogHelper$1 callback, String error) {
        callback.handleAuthFailure(error);
    }

    @Override
    public void onAuthSuccess() {
        Logger.d("OneDriveDialogHelper", "FM", "로그인 성공");
        // getActivity() is null once the fragment is detached, so both checks must pass before
        // runOnUiThread is called on it. If either check fails, the login result is only logged
        // and nothing else happens.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).getActivity().runOnUiThread(() -> runAuthSuccess(this));
    }

    private void handleAuthSuccess() {
        // Checked again because the fragment can be removed between posting the Runnable and its
        // running on the UI thread.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) {
            return;
        }
        // The fragment is updated on the UI thread only after the added check. The flag is set
        // before the spinner stops and the file list loads.
        OneDriveDialogHelper.getFragment(this.this$0).setAuthenticated(true);
        OneDriveDialogHelper.getFragment(this.this$0).getSwipeRefreshLayout().setRefreshing(false);
        OneDriveDialogHelper.getFragment(this.this$0).getAuthHelper().updateUserInfo();
        OneDriveDialogHelper.getFragment(this.this$0).loadFiles();
    }

    @Override
    public void onAuthFailure(String error) {
        Logger.e("OneDriveDialogHelper", "FM", BundleBuilder.p("로그인 실패: ", error));
        // The same guard as on success, so a failure that arrives after the fragment is gone only
        // leaves the log entry above.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).getActivity().runOnUiThread(() -> runAuthFailure(this, error));
    }

    private void handleAuthFailure(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) {
            return;
        }
        // The spinner is stopped before the dialog appears, so the refresh indicator does not stay
        // on behind the error.
        OneDriveDialogHelper.getFragment(this.this$0).getSwipeRefreshLayout().setRefreshing(false);
        OneDriveDialogHelper.getFragment(this.this$0).getAuthHelper().showAuthErrorDialog(error);
    }
}
