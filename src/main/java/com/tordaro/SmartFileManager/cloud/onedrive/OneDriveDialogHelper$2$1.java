/*
 * Second step of the account-info flow started by OneDriveDialogHelper$2. It receives the drive
 * info and, on the UI thread, closes the parent's loading dialog. It then asks the helper to build
 * the account-info view from the name, the email and the storage figures. The name and email found
 * in the profile step arrive through the constructor. If the drive-info request fails, the view is
 * still built, with total and used both 0.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.util.Logger;

import org.json.JSONObject;

import unnamed.ExceptionMessages;

class OneDriveDialogHelper$2$1 implements CloudService.CloudCallback<JSONObject> {
    /**
     * May be an empty string when the profile had no displayName.
     */
    final /* synthetic */ String val$finalName;
    final /* synthetic */ String val$finalEmail;
    final /* synthetic */ OneDriveDialogHelper$2 this$1;

    public OneDriveDialogHelper$2$1(OneDriveDialogHelper$2 parent, String dn, String email) {
        super();
        this.this$1 = parent;
        this.val$finalName = dn;
        this.val$finalEmail = email;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runError(OneDriveDialogHelper$2$1 callback, AlertDialog dialog, String dn, String email) {
        callback.handleError(dialog, dn, email);
    }

    public static void runSuccess(OneDriveDialogHelper$2$1 callback, AlertDialog dialog, JSONObject driveInfo,
            String dn, String email) {
        callback.handleSuccess(dialog, driveInfo, dn, email);
    }

    @Override
    public void onSuccess(JSONObject driveInfo) {
        if (!OneDriveDialogHelper.getFragment(this.this$1.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$1.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$1.this$0).getActivity()
                .runOnUiThread(() -> runSuccess(this, this.this$1.val$loadingDialog, driveInfo, this.val$finalName, this.val$finalEmail));
    }

    private void handleSuccess(
            AlertDialog dialog, JSONObject driveInfo, String dn, String email) {
        if (!OneDriveDialogHelper.getFragment(this.this$1.this$0).isAdded()) return;
        dialog.dismiss();
        // Both values start at 0 and stay 0 when "quota" is absent. For example,
        // {"quota":{"total":1000,"used":250}} gives total 1000 and used 250, while
        // {"quota":{"total":1000}} gives total 1000 and used 0.
        long total = 0, used = 0;
        try {
            JSONObject quota = driveInfo.optJSONObject("quota");
            if (quota != null) {
                total = quota.optLong("total", 0);
                used = quota.optLong("used", 0);
            }
        } catch (Exception e) {
            Logger.e(
                    "OneDriveDialogHelper", "FM", ExceptionMessages.l(e, new StringBuilder("Drive info parse error: ")));
        }
        OneDriveDialogHelper.buildAccountInfoBridge(
                this.this$1.this$0, dn, email, total, used);
    }

    @Override
    public void onError(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$1.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$1.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$1.this$0).getActivity()
                .runOnUiThread(() -> runError(this, this.this$1.val$loadingDialog, this.val$finalName, this.val$finalEmail));
    }

    private void handleError(AlertDialog dialog, String dn, String email) {
        if (!OneDriveDialogHelper.getFragment(this.this$1.this$0).isAdded()) return;
        // The loading dialog closes first. Then the view is built with the profile name and email
        // but zero storage, so a quota failure still shows the account.
        dialog.dismiss();
        OneDriveDialogHelper.buildAccountInfoBridge(this.this$1.this$0, dn, email, 0, 0);
    }
}
