/*
 * Dialog click listener that routes each click to one static handler, selected by an integer mode
 * fixed at construction. Unlike the button listener, it captures no dialog. The Android dialog
 * interface and the clicked index are forwarded as received, so each handler identifies the dialog
 * and the choice from those two arguments alone.
 */
package unnamed;

import android.content.DialogInterface;

import com.tordaro.SmartFileManager.adapter.RecentFilesAdapter;
import com.tordaro.SmartFileManager.cloud.GoogleDriveAuthHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    /**
     * The only state. The same listener class can serve any dialog, because the dialog arrives as
     * a parameter of onClick.
     */
    public final int mode;

    public DialogClickDispatcher(int i) {
        this.mode = i;
    }

    /**
     * The int from Android is either the clicked button constant or the position of a list item,
     * and it is forwarded unchanged.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Values 0 to 7 go to file explorer handlers, 8 to 12 to Google Drive helpers, 13 to
        // OneDrive, 14 to the recent files adapter, and 15 and up to the recent files fragment.
        switch (this.mode) {
            case 0:
                FileExplorerFragment.onDialogClick(dialogInterface, i);
                return;
            case 1:
                FileExplorerFragment.onDialogButtonClick(dialogInterface, i);
                return;
            case 2:
                FileExplorerFragment.onDialogItemClick(dialogInterface, i);
                return;
            case 3:
                FileExplorerFragment.onDialogChoiceClick(dialogInterface, i);
                return;
            case 4:
                FileExplorerFragment.onDialogCancelClick(dialogInterface, i);
                return;
            case 5:
                FileExplorerFragment.onDialogDismissClick(dialogInterface, i);
                return;
            case 6:
                FileExplorerFragment.onDialogConfirmClick(dialogInterface, i);
                return;
            case 7:
                FileExplorerFragment.onDialogOptionClick(dialogInterface, i);
                return;
            case 8:
                GoogleDriveAuthHelper.onDismissClicked(dialogInterface, i);
                return;
            case 9:
                GoogleDriveAuthHelper.onRetryCancelClicked(dialogInterface, i);
                return;
            case 10:
                GoogleDriveDialogHelper.dismissApiKeyRegistration(dialogInterface, i);
                return;
            case 11:
                GoogleDriveDialogHelper.dismissAuthErrorDialog(dialogInterface, i);
                return;
            case 12:
                GoogleDriveDialogHelper.dismissLoginDialog(dialogInterface, i);
                return;
            case 13:
                OneDriveDialogHelper.dismissDialog(dialogInterface, i);
                return;
            case 14:
                RecentFilesAdapter.dismissDialog(dialogInterface, i);
                return;
            case 15:
                RecentFilesFragment.dismissOpenWithDialog(dialogInterface, i);
                return;
            // Mode 16 and any out-of-range value end up here.
            default:
                RecentFilesFragment.ignoreDialogClick(dialogInterface, i);
                return;
        }
    }
}
