/*
 * Forwards a click on an in-app review pre-prompt dialog button to InAppReviewHelper, together
 * with the dialog and the clicked view. Variant 0 selects the later handler, and any other value
 * selects the no handler.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.util.InAppReviewHelper;

public final class ReviewDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final InAppReviewHelper helper;
    public final int variant;

    public ReviewDialogClickListener(InAppReviewHelper inAppReviewHelper, AlertDialog alertDialog, int variant) {
        this.variant = variant;
        this.helper = inAppReviewHelper;
        this.dialog = alertDialog;
    }

    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                InAppReviewHelper.onPrePromptLaterClicked(this.helper, this.dialog, view);
                return;
            default:
                InAppReviewHelper.onPrePromptNoClicked(this.helper, this.dialog, view);
                return;
        }
    }
}
