/*
 * Routes a dialog click to one of twelve FileExplorerFragment handlers, chosen by the index fixed
 * at construction. One listener class therefore serves the delete, rename, sort, create-folder,
 * create-file, overwrite, compress, extract, permission, cancel, storage-access and view-mode
 * dialogs. Each handler receives the fragment plus the dialog and the clicked value exactly as
 * Android delivered them.
 */
package unnamed;

import android.content.DialogInterface;

import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;

public final class FileExplorerClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final FileExplorerFragment fragment;

    /**
     * The index must match the dialog this listener is attached to; a wrong value runs another
     * dialog's handler without any error.
     */
    public FileExplorerClickListener(FileExplorerFragment fileExplorerFragment, int i) {
        this.index = i;
        this.fragment = fileExplorerFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.index) {
            case 0:
                FileExplorerFragment.onDeleteConfirmed(this.fragment, dialogInterface, i);
                return;
            case 1:
                FileExplorerFragment.onRenameConfirmed(this.fragment, dialogInterface, i);
                return;
            case 2:
                FileExplorerFragment.onSortOptionSelected(this.fragment, dialogInterface, i);
                return;
            case 3:
                FileExplorerFragment.onCreateFolderConfirmed(this.fragment, dialogInterface, i);
                return;
            case 4:
                FileExplorerFragment.onCreateFileConfirmed(this.fragment, dialogInterface, i);
                return;
            case 5:
                FileExplorerFragment.onOverwriteConfirmed(this.fragment, dialogInterface, i);
                return;
            case 6:
                FileExplorerFragment.onCompressConfirmed(this.fragment, dialogInterface, i);
                return;
            case 7:
                FileExplorerFragment.onExtractConfirmed(this.fragment, dialogInterface, i);
                return;
            case 8:
                FileExplorerFragment.onPermissionRequestConfirmed(this.fragment, dialogInterface, i);
                return;
            case 9:
                FileExplorerFragment.onDialogCancelled(this.fragment, dialogInterface, i);
                return;
            case 10:
                FileExplorerFragment.onStorageAccessConfirmed(this.fragment, dialogInterface, i);
                return;
            // Every index above 10, and any negative one, falls through to the view-mode handler.
            default:
                FileExplorerFragment.onViewModeSelected(this.fragment, dialogInterface, i);
                return;
        }
    }
}
