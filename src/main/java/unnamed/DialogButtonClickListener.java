/*
 * Click listener for alert dialog buttons that routes each click to one static handler in a
 * fragment or activity. The integer mode fixed at construction selects the handler, and the dialog
 * it was built with is passed along with the clicked view. One class serves many dialogs across
 * duplicate finder, favorites, file explorer, FTP, cloud, image viewer, junk cleaner, large file,
 * PC connection, recent files and trash screens. Callers choose the behaviour only by the number
 * they pass, so the case numbering is the contract between this class and its callers.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveFileOperations;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.FavoritesFragment;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.fragment.JunkCleanerFragment;
import com.tordaro.SmartFileManager.fragment.LargeFileFinderFragment;
import com.tordaro.SmartFileManager.fragment.PCConnectionFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.fragment.TrashFragment;

public final class DialogButtonClickListener implements View.OnClickListener {
    /**
     * Selects the handler. Values 0 to 27 each have their own case, and any other value, negative
     * ones included, reaches the TrashFragment delete handler.
     */
    public final int mode;
    /**
     * Passed unchanged to every handler, so each listener is tied to the dialog it was constructed
     * with.
     */
    public final AlertDialog dialog;

    public DialogButtonClickListener(AlertDialog alertDialog, int i) {
        this.mode = i;
        this.dialog = alertDialog;
    }

    /**
     * Reads the mode and dialog once, then makes exactly one static call with the dialog and the
     * clicked view; nothing runs after that call.
     */
    @Override
    public final void onClick(View view) {
        int i = this.mode;
        AlertDialog alertDialog = this.dialog;
        // Cases are grouped by owner: 0–1 duplicate finder, 2–3 favorites, 4 file explorer, 5–11
        // FTP, 12 Google Drive, 13–14 image viewer, 15–16 junk cleaner, 17–18 large file finder,
        // 19–20 OneDrive, 21–22 PC connection, 23–25 recent files, 26 and up trash.
        switch (i) {
            case 0:
                DuplicateFinderFragment.dismissBulkDeleteDialog(alertDialog, view);
                return;
            case 1:
                DuplicateFinderFragment.dismissSingleDeleteDialog(alertDialog, view);
                return;
            case 2:
                FavoritesFragment.dismissAllDialog(alertDialog, view);
                return;
            case 3:
                FavoritesFragment.dismissItemDialog(alertDialog, view);
                return;
            case 4:
                FileExplorerFragment.dismissDialog(alertDialog, view);
                return;
            // The seven FTP handlers occupy the consecutive cases 5 to 11. When adding a case,
            // keep the existing numbers unchanged, because callers construct listeners by these
            // numbers.
            case 5:
                FtpFragment.dismissRemoteRenameDialog(alertDialog, view);
                return;
            case 6:
                FtpFragment.dismissDialog(alertDialog, view);
                return;
            case 7:
                FtpFragment.dismissLocalRenameDialog(alertDialog, view);
                return;
            case 8:
                FtpFragment.dismissServerDeleteDialog(alertDialog, view);
                return;
            case 9:
                FtpFragment.dismissNewFolderDialog(alertDialog, view);
                return;
            case 10:
                FtpFragment.dismissRemoteDeleteDialog(alertDialog, view);
                return;
            case 11:
                FtpFragment.dismissLocalDeleteDialog(alertDialog, view);
                return;
            case 12:
                GoogleDriveFragment.onContinueClick(alertDialog, view);
                return;
            case 13:
                ImageViewerActivity.onDismissDialogClick(alertDialog, view);
                return;
            case 14:
                ImageViewerActivity.onMetadataDialogOkClick(alertDialog, view);
                return;
            case 15:
                JunkCleanerFragment.dismissDeleteDialog(alertDialog, view);
                return;
            case 16:
                JunkCleanerFragment.dismissCleanDialog(alertDialog, view);
                return;
            case 17:
                LargeFileFinderFragment.invokeDismissConfirm(alertDialog, view);
                return;
            case 18:
                LargeFileFinderFragment.invokeDismissDialog(alertDialog, view);
                return;
            case 19:
                OneDriveDialogHelper.dismissFolderDialog(alertDialog, view);
                return;
            case 20:
                OneDriveFileOperations.dismissDialog(alertDialog, view);
                return;
            case 21:
                PCConnectionFragment.runDismissStopDialog(alertDialog, view);
                return;
            case 22:
                PCConnectionFragment.runDismissPasswordDialog(alertDialog, view);
                return;
            case 23:
                RecentFilesFragment.dismissMultiDeleteDialog(alertDialog, view);
                return;
            case 24:
                RecentFilesFragment.dismissRenameDialog(alertDialog, view);
                return;
            case 25:
                RecentFilesFragment.dismissDeleteDialog(alertDialog, view);
                return;
            case 26:
                TrashFragment.dismissRestoreDialog(alertDialog, view);
                return;
            case 27:
                TrashFragment.dismissEmptyTrashDialog(alertDialog, view);
                return;
            // Covers mode 28 as well as any unexpected value. A wrong mode therefore reaches this
            // handler silently instead of failing.
            default:
                TrashFragment.dismissDeleteDialog(alertDialog, view);
                return;
        }
    }
}
