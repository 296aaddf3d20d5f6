/*
 * Dialog click listener that sends a click to TextEditorActivity's save-dialog yes or no handler,
 * according to the action code given at construction, and passes the dialog and button on.
 */
package unnamed;

import android.content.DialogInterface;

import com.tordaro.SmartFileManager.activity.TextEditorActivity;

public final class TextEditorDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the yes handler; every other value, negatives included, selects the no handler.
     */
    public final int action;
    public final TextEditorActivity activity;

    public TextEditorDialogListener(TextEditorActivity textEditorActivity, int i) {
        this.action = i;
        this.activity = textEditorActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        TextEditorActivity textEditorActivity = this.activity;
        switch (i2) {
            case 0:
                TextEditorActivity.onSaveDialogYes(textEditorActivity, dialogInterface, i);
                return;
            default:
                TextEditorActivity.onSaveDialogNo(textEditorActivity, dialogInterface, i);
                return;
        }
    }
}
