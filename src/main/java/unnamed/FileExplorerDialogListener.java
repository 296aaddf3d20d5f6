/*
 * Routes a dialog button press to one of three static handlers on FileExplorerFragment, passing
 * the captured fragment and text field along with the dialog and the pressed button's which value.
 * Kind 0 calls onCreateFolderConfirmed, kind 1 onCreateFileConfirmed and any other value
 * onRenameConfirmed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;

public final class FileExplorerDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileExplorerFragment fragment;
    public final EditText text;

    public FileExplorerDialogListener(FileExplorerFragment fragment, EditText text, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = kind;
        // Nothing is read from the field here; the handler receives the EditText itself.
        EditText textField = text;
        FileExplorerFragment fragment = this.fragment;
        switch (i) {
            case 0:
                FileExplorerFragment.onCreateFolderConfirmed(fragment, textField, dialog, which);
                return;
            case 1:
                FileExplorerFragment.onCreateFileConfirmed(fragment, textField, dialog, which);
                return;
            default:
                FileExplorerFragment.onRenameConfirmed(fragment, textField, dialog, which);
                return;
        }
    }
}
