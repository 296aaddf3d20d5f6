/*
 * One DialogInterface.OnClickListener class that serves nine different dialog callbacks. The kind
 * given at construction picks the static handler that onClick calls. The three captured objects
 * are cast to that handler's first three parameter types, and the dialog and the which index
 * follow unchanged. Kinds 0 to 7 each name one handler, and any other value goes to the split-view
 * panel-list handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.LanShareFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.fragment.SplitViewFragment;
import com.tordaro.SmartFileManager.smb.SmbFileInfo;
import com.tordaro.SmartFileManager.splitview.FilePanel;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ int kind;
    /**
     * These fields are untyped, and their meaning depends on kind. For example, kind 1 holds two
     * EditText fields, and kind 6 holds a SearchHistoryManager and a String array.
     */
    public final /* synthetic */ Object target, first, second;

    /**
     * The constructor takes target, first, second and then kind. Objects of the wrong types for
     * the kind are not caught here; they fail with ClassCastException only when the dialog is
     * clicked.
     */
    public DialogClickListener(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // Kinds 0 and 5 take the same argument shape, a String and a PermissionListener, but
            // send the click to different fragments.
            case 0 -> FileExplorerFragment.onPermissionDialogClick(
                    (FileExplorerFragment) target, (String) first, (PermissionListener) second, dialog, which);
            case 1 -> FileExplorerFragment.onInputDialogClick(
                    (FileExplorerFragment) target, (EditText) first, (EditText) second, dialog, which);
            case 2 -> GlobalSearchFragment.onFileDialogClick(
                    (GlobalSearchFragment) target, (FileData) first, (Context) second, dialog, which);
            case 3 -> GoogleDriveDialogHelper.onCloudFileListDialogClick(
                    (GoogleDriveDialogHelper) target, (List) first, (CloudFile) second, dialog, which);
            case 4 -> LanShareFragment.onSmbInputDialogClick(
                    (LanShareFragment) target, (TextInputEditText) first, (SmbFileInfo) second, dialog, which);
            case 5 -> MainFragment.onPermissionDialogClick(
                    (MainFragment) target, (String) first, (PermissionListener) second, dialog, which);
            case 6 -> MainFragment.onSearchHistoryDialogClick(
                    (MainFragment) target, (SearchHistoryManager) first, (String[]) second, dialog, which);
            case 7 -> OneDriveDialogHelper.onCloudFileInputDialogClick(
                    (OneDriveDialogHelper) target, (EditText) first, (CloudFile) second, dialog, which);
            // This branch also catches any unlisted kind, so a mistyped kind value reaches the
            // split-view handler instead of failing.
            default -> SplitViewFragment.onPanelListDialogClick(
                    (SplitViewFragment) target, (List) first, (FilePanel) second, dialog, which);
        }
    }
}
