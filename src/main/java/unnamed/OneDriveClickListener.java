/*
 * Dialog click listener that passes the dialog and clicked button index to one of four
 * OneDriveDialogHelper static methods chosen by kind: 0 the hierarchy dismiss handler, 1 the
 * logout confirmation, 2 the login click, and any other value the network-required handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;

public final class OneDriveClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final OneDriveDialogHelper helper;

    public OneDriveClickListener(OneDriveDialogHelper helper, int i) {
        this.kind = i;
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        OneDriveDialogHelper helper = this.helper;
        switch (kind) {
            case 0: OneDriveDialogHelper.onHierarchyDialogDismiss(helper, dialogInterface, i); return;
            case 1: OneDriveDialogHelper.onLogoutConfirm(helper, dialogInterface, i); return;
            case 2: OneDriveDialogHelper.onLoginClick(helper, dialogInterface, i); return;
            default: OneDriveDialogHelper.onNetworkRequiredClick(helper, dialogInterface, i); return;
        }
    }
}
