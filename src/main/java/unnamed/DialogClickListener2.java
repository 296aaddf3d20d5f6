/*
 * Routes a dialog click to one of fourteen static handlers chosen by the which code fixed at
 * construction. Each handler receives the stored target and extra objects, the dialog and the
 * clicked index. The handlers sit in file explorer, FTP, cloud drive, LAN share and main-screen
 * classes, plus a track selection dialog builder for any other code. Each case casts target and
 * extra to the types its handler takes, so a listener built with mismatched objects throws
 * ClassCastException on click.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import androidx.media3.ui.TrackSelectionDialogBuilder;
import androidx.media3.ui.TrackSelectionView;

import com.google.android.material.textfield.TextInputEditText;
import com.tordaro.SmartFileManager.cloud.ApiUsageManager;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveNavigationHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveSelectionHelper;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.fragment.LanShareFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.smb.SmbFileInfo;
import com.tordaro.SmartFileManager.smb.SmbServer;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Object the handler acts on; for code 9 it is a SearchHistoryManager rather than a fragment
     * or helper.
     */
    public final Object target;
    /**
     * Second argument whose type depends on the code: a Cursor, an input field, a list, a server
     * or file record, an int array, a Context or a track selection view.
     */
    public final Object extra;
    public final int which;

    public DialogClickListener2(int which, Object target, Object extra) {
        this.which = which;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int clickedIndex) {
        int which = this.which;
        Object extra = this.extra;
        Object target = this.target;
        // The which field picks the handler; the clickedIndex argument is only forwarded.
        switch (which) {
            case 0:
                FileExplorerFragment.onCursorOptionSelected((FileExplorerFragment) target, (Cursor) extra, dialog, clickedIndex);
                return;
            case 1:
                FtpFragment.onInputConfirmed((FtpFragment) target, (EditText) extra, dialog, clickedIndex);
                return;
            case 2:
                GoogleDriveDialogHelper.confirmCreateFolder((GoogleDriveDialogHelper) target, (EditText) extra, dialog, clickedIndex);
                return;
            case 3:
                GoogleDriveDialogHelper.onApiSettingsOptionSelected((GoogleDriveDialogHelper) target, (ApiUsageManager) extra, dialog, clickedIndex);
                return;
            case 4:
                GoogleDriveNavigationHelper.onFullPathItemSelected((GoogleDriveNavigationHelper) target, (List) extra, dialog, clickedIndex);
                return;
            case 5:
                LanShareFragment.onNewFolderConfirmed((LanShareFragment) target, (TextInputEditText) extra, dialog, clickedIndex);
                return;
            case 6:
                LanShareFragment.onDeleteServerConfirmed((LanShareFragment) target, (SmbServer) extra, dialog, clickedIndex);
                return;
            case 7:
                LanShareFragment.onDeleteFileConfirmed((LanShareFragment) target, (SmbFileInfo) extra, dialog, clickedIndex);
                return;
            case 8:
                MainFragment.onRecentFilterPresetSelected((MainFragment) target, (int[]) extra, dialog, clickedIndex);
                return;
            case 9:
                // The handler is declared on MainFragment but receives the history manager and a
                // Context, not the fragment.
                MainFragment.onClearSearchHistoryClick((SearchHistoryManager) target, (Context) extra, dialog, clickedIndex);
                return;
            case 10:
                OneDriveDialogHelper.onCreateFolderConfirm((OneDriveDialogHelper) target, (EditText) extra, dialog, clickedIndex);
                return;
            case 11:
                OneDriveSelectionHelper.onSelectionListConfirmed((OneDriveSelectionHelper) target, (ArrayList) extra, dialog, clickedIndex);
                return;
            case 12:
                OneDriveSelectionHelper.onSelectionItemChosen((OneDriveSelectionHelper) target, (List) extra, dialog, clickedIndex);
                return;
            // Any code outside 0 to 12, negative values included, lands here.
            default:
                TrackSelectionDialogBuilder.b((TrackSelectionDialogBuilder) target, (TrackSelectionView) extra, dialog, clickedIndex);
                return;
        }
    }
}
