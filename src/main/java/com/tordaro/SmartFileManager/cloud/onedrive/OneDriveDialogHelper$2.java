/*
 * First step of the account-info flow. It receives the signed-in user's profile as JSON, picks a
 * display name and an email, and chains a drive-info request handled by OneDriveDialogHelper$2$1.
 * val$loadingDialog stays open across both requests, and whichever handler ends the flow closes
 * it. If the profile request fails, the UI-thread handler closes the dialog and builds the account
 * view. That view has no name, the current account's username as email when available, and zero
 * storage.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import androidx.appcompat.app.AlertDialog;

import com.microsoft.identity.client.IClaimable;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.util.Logger;

import org.json.JSONObject;

import unnamed.BundleBuilder;

class OneDriveDialogHelper$2 implements CloudService.CloudCallback<JSONObject> {
    final /* synthetic */ AlertDialog val$loadingDialog;
    /**
     * The service is kept here so the profile success path can start the drive-info request and
     * the error path can read the current account.
     */
    final /* synthetic */ OneDriveService val$service;
    final /* synthetic */ OneDriveDialogHelper this$0;

    public OneDriveDialogHelper$2(
            OneDriveDialogHelper helper, OneDriveService service, AlertDialog dialog) {
        super();
        this.this$0 = helper;
        this.val$service = service;
        this.val$loadingDialog = dialog;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runError(OneDriveDialogHelper$2 callback, AlertDialog dialog, OneDriveService service) {
        callback.handleError(dialog, service);
    }

    @Override
    public void onSuccess(JSONObject userInfo) {
        // This path does no fragment check and no thread switch. It only reads the JSON and starts
        // the next request, leaving all UI work to the nested callback.
        String displayName = userInfo.optString("displayName", "");
        String email = userInfo.optString("mail", "");
        // "mail" is preferred. "userPrincipalName" is used only when mail is missing or empty. If
        // both are missing, the email is "".
        if (email.isEmpty()) email = userInfo.optString("userPrincipalName", "");
        String finalDisplayName = displayName;
        String finalEmail = email;
        this.val$service.getDriveInfo(new OneDriveDialogHelper$2$1(this, finalDisplayName, finalEmail));
    }

    @Override
    public void onError(String error) {
        Logger.e("OneDriveDialogHelper", "FM", BundleBuilder.p("getUserProfileInfo 실패: ", error));
        // Checked before posting because getActivity() is null once the fragment is detached.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()
                || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0)
                .getActivity()
                .runOnUiThread(() -> runError(this, val$loadingDialog, val$service));
    }

    private void handleError(AlertDialog dialog, OneDriveService service) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        dialog.dismiss();
        String email = null;
        IClaimable acct = service.getCurrentAccount();
        // The email stays null when there is no current account or the account has no username.
        if (acct != null && acct.getUsername() != null) email = acct.getUsername();
        OneDriveDialogHelper.buildAccountInfoBridge(this.this$0, null, email, 0, 0);
    }
}
