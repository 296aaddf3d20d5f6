/*
 * Carries a pending move into a confirmation dialog button. When the button is clicked, onClick
 * passes the bound helper, the file or file list, the two stored strings, the dialog and the
 * pressed button index to a static move method on the Google Drive or OneDrive dialog helper.
 */
package unnamed;

import android.content.DialogInterface;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;

import java.util.List;

/**
 * Dialog click listener that forwards to GoogleDriveDialogHelper or OneDriveDialogHelper.
 *
 * <p>Selected by {@code kind}:
 * <ul>
 *   <li>0 — GoogleDriveDialogHelper.executeMoveConfirmed with a single CloudFile
 *   <li>1 — GoogleDriveDialogHelper.executeMultiMoveConfirmed with a List of files
 *   <li>other — OneDriveDialogHelper.onMoveConfirm with a single CloudFile
 * </ul>
 */
public final class CloudDialogClickListener
        implements DialogInterface.OnClickListener {

    public final int    kind;
    public final Object target;
    /**
     * A single CloudFile for kind 0 and for every kind other than 1, and a List for kind 1; a
     * mismatch throws ClassCastException on click.
     */
    public final Object value;
    /**
     * Holds the value given as currentFolderId, not a display name.
     */
    public final String name;
    public final String path;

    public CloudDialogClickListener(Object target, Object value, String currentFolderId, String currentPath, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.name = currentFolderId;
        this.path = currentPath;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which index is passed through untouched, so the helper sees which button was
        // pressed.
        switch (kind) {
            case 0:
                GoogleDriveDialogHelper.executeMoveConfirmed(
                        (GoogleDriveDialogHelper) target, (CloudFile) value, name, path, dialog, which);
                break;
            case 1:
                GoogleDriveDialogHelper.executeMultiMoveConfirmed(
                        (GoogleDriveDialogHelper) target, (List) value, name, path, dialog, which);
                break;
            case 2:
            // Kind 2 and any unknown code, such as 9, reach the OneDrive helper, so target must
            // then be a OneDriveDialogHelper.
            default:
                OneDriveDialogHelper.onMoveConfirm(
                        (OneDriveDialogHelper) target, (CloudFile) value, name, path, dialog, which);
                break;
        }
    }
}
