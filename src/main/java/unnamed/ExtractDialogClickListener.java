/*
 * Dialog click listener that forwards a confirmed extract dialog to one of two extract managers.
 * The constructor captures the target manager, the text field and the file details. onClick then
 * passes them on unchanged, together with the dialog and the clicked button.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ExtractManager;

import java.io.File;

public final class ExtractDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the handler: 0 casts target to ArchiveExtractManager, and any other value casts it
     * to ExtractManager, so target must match the kind.
     */
    public final int kind;
    public final Object target;
    public final EditText input;
    public final String name;
    public final File directory;
    public final String archiveName;

    public ExtractDialogClickListener(Object target, EditText input, String name, File directory, String archiveName, int type) {
        this.kind = type;
        this.target = target;
        this.input = input;
        this.name = name;
        this.directory = directory;
        this.archiveName = archiveName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast inside each branch throws ClassCastException if target was built for the other
        // kind.
        switch (kind) {
            case 0:
                ArchiveExtractManager.onExtractDialogConfirmed((ArchiveExtractManager) target, input, name, directory, archiveName, dialog, which);
                return;
            default:
                ExtractManager.onExtractConfirmed((ExtractManager) target, input, name, directory, archiveName, dialog, which);
                return;
        }
    }
}
