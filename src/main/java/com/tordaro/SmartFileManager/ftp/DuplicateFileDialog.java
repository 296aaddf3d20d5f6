package com.tordaro.SmartFileManager.ftp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;

import unnamed.BundleBuilder;

/**
 * Dialog for resolving duplicate file conflicts during FTP transfers.
 * Allows user to choose action and whether to apply to all remaining files.
 */
public class DuplicateFileDialog extends DialogFragment {

    private static final String LOG_TAG1 = "DuplicateFileDialog";
    private static final String LOG_TAG2 = "FM";

    // Arguments
    private static final String ARG_TASK_ID = "task_id";
    private static final String ARG_EXISTING_NAME = "existing_name";
    private static final String ARG_EXISTING_SIZE = "existing_size";
    private static final String ARG_EXISTING_DATE = "existing_date";
    private static final String ARG_NEW_NAME = "new_name";
    private static final String ARG_NEW_SIZE = "new_size";
    private static final String ARG_NEW_DATE = "new_date";

    // Callback interface
    private DuplicateDialogCallback callback;

    /**
     * Interface for dialog callbacks
     */
    public interface DuplicateDialogCallback {
        /**
         * Called when user selects an action
         * @param taskId The task ID this dialog is associated with
         * @param action The selected action
         * @param applyToAll Whether to apply this action to all remaining files
         */
        void onActionSelected(String taskId, DuplicateAction action, boolean applyToAll);

        /**
         * Called when user cancels the operation
         * @param taskId The task ID this dialog is associated with
         */
        void onDialogCancelled(String taskId);
    }

    /**
     * Create a new instance of DuplicateFileDialog
     * @param taskId The task ID
     * @param existingInfo Information about the existing file
     * @param newInfo Information about the new file
     * @return New DuplicateFileDialog instance
     */
    public static DuplicateFileDialog newInstance(String taskId,
                                                   FtpTransferService.FileExistsInfo existingInfo,
                                                   FtpTransferService.FileExistsInfo newInfo) {
        // All values go into the arguments Bundle so they survive the fragment being recreated.
        // The callback is not stored there.
        DuplicateFileDialog dialog = new DuplicateFileDialog();
        Bundle args = BundleBuilder.withString(ARG_TASK_ID, taskId);
        args.putString(ARG_EXISTING_NAME, existingInfo.name);
        // Sizes and dates are stored as longs. A date of 0 or less is later shown as a blank
        // field.
        args.putLong(ARG_EXISTING_SIZE, existingInfo.size);
        args.putLong(ARG_EXISTING_DATE, existingInfo.lastModified);
        args.putString(ARG_NEW_NAME, newInfo.name);
        args.putLong(ARG_NEW_SIZE, newInfo.size);
        args.putLong(ARG_NEW_DATE, newInfo.lastModified);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Set the callback for this dialog
     * @param callback The callback to receive dialog events
     */
    public void setCallback(DuplicateDialogCallback callback) {
        // The callback is held only in a field, so it is null after the fragment is recreated
        // unless set again. Without it, both buttons just dismiss the dialog.
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        Context context = requireContext();

        // Create custom view from XML
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_duplicate_file, null);

        // Get arguments
        Bundle args = getArguments();
        // Without arguments, the callbacks receive an empty task id and all file fields stay at
        // their layout defaults.
        String taskId = args != null ? args.getString(ARG_TASK_ID) : "";

        // Get UI references
        TextView tvExistingFileName = view.findViewById(R.id.tvExistingFileName);
        TextView tvExistingFileSize = view.findViewById(R.id.tvExistingFileSize);
        TextView tvExistingFileDate = view.findViewById(R.id.tvExistingFileDate);
        TextView tvNewFileName = view.findViewById(R.id.tvNewFileName);
        TextView tvNewFileSize = view.findViewById(R.id.tvNewFileSize);
        TextView tvNewFileDate = view.findViewById(R.id.tvNewFileDate);
        RadioGroup radioGroupAction = view.findViewById(R.id.radioGroupAction);
        MaterialRadioButton rbOverwrite = view.findViewById(R.id.rbOverwrite);
        MaterialRadioButton rbSkip = view.findViewById(R.id.rbSkip);
        MaterialRadioButton rbRename = view.findViewById(R.id.rbRename);
        MaterialCheckBox cbApplyToAll = view.findViewById(R.id.cbApplyToAll);
        AppCompatButton btnCancel = view.findViewById(R.id.btnCancel);
        AppCompatButton btnConfirm = view.findViewById(R.id.btnConfirm);

        // Populate existing and new file info
        if (args != null) {
            // Missing entries default to 0. A size of 0 is still formatted, but a date of 0 leaves
            // the date text empty instead of showing the epoch.
            long existingSize = args.getLong(ARG_EXISTING_SIZE, 0);
            long existingDate = args.getLong(ARG_EXISTING_DATE, 0);
            long newSize = args.getLong(ARG_NEW_SIZE, 0);
            long newDate = args.getLong(ARG_NEW_DATE, 0);

            tvExistingFileName.setText(args.getString(ARG_EXISTING_NAME, ""));
            tvExistingFileSize.setText(FileFormatters.size(context, existingSize));
            tvExistingFileDate.setText(existingDate > 0 ? FileFormatters.date(existingDate) : "");

            tvNewFileName.setText(args.getString(ARG_NEW_NAME, ""));
            tvNewFileSize.setText(FileFormatters.size(context, newSize));
            tvNewFileDate.setText(newDate > 0 ? FileFormatters.date(newDate) : "");
        }

        // Set default selection (Overwrite)
        rbOverwrite.setChecked(true);

        // Create dialog with custom view
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();

        // Set up button click listeners
        final String finalTaskId = taskId;

        // Cancel reports the task id to the callback when one is set, then dismisses. It does not
        // pass any action or applyToAll value.
        btnCancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDialogCancelled(finalTaskId);
            }
            dismiss();
        });

        // Starts from OVERWRITE so the callback always receives an action, even if no radio button
        // is checked.
        btnConfirm.setOnClickListener(v -> {
            DuplicateAction selectedAction = DuplicateAction.OVERWRITE;
            // The checked id is read at click time, so it reflects the user's latest choice rather
            // than the default set when the dialog was built.
            int selectedId = radioGroupAction.getCheckedRadioButtonId();

            if (selectedId == R.id.rbOverwrite) {
                selectedAction = DuplicateAction.OVERWRITE;
            } else if (selectedId == R.id.rbSkip) {
                selectedAction = DuplicateAction.SKIP;
            } else if (selectedId == R.id.rbRename) {
                selectedAction = DuplicateAction.RENAME;
            }

            // applyToAll is sent together with the action, so the receiver can reuse the same
            // choice for the remaining conflicts of this task.
            boolean applyToAll = cbApplyToAll.isChecked();

            if (callback != null) {
                callback.onActionSelected(finalTaskId, selectedAction, applyToAll);
            }
            dismiss();
        });

        return dialog;
    }
}
