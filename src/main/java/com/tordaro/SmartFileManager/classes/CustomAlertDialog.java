/*
 * Builds and shows a yes/no confirmation dialog. show inflates a layout with a title and message
 * view, pads it by 20 dp, fills both texts and attaches the caller's listeners to the platform's
 * localized yes and no labels. Nothing is built until show is called, and each call inflates and
 * shows a new dialog.
 */
package com.tordaro.SmartFileManager.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;

public class CustomAlertDialog
{
    private static final String LOG_TAG1 = "CustomAlertDialog";
    private static final String LOG_TAG2 = "FM";
    private final DialogInterface.OnClickListener negativeAction;
    private final DialogInterface.OnClickListener positiveAction;
    private final Context context;
    private final String message;
    private final String title;

    public CustomAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveAction, DialogInterface.OnClickListener negativeAction)
    {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    public void show()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the AlertDialog becomes its container; without a
        // parent, the root's layout params from XML are not applied.
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null);

        // Converts 20 dp to pixels for the screen density, e.g. 60 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        dialogView.setPadding(padding, padding, padding, padding);

        TextView titleView = dialogView.findViewById(R.id.custom_dialog_title);
        TextView messageView = dialogView.findViewById(R.id.custom_dialog_message);

        titleView.setText(title);
        messageView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialogTheme);
        builder.setView(dialogView)
                .setPositiveButton(context.getString(android.R.string.yes), positiveAction)
                .setNegativeButton(context.getString(android.R.string.no), negativeAction);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
