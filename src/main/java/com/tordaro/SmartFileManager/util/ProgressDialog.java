/*
 * A Dialog without a title bar that shows the progress_dialog layout as its content.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.tordaro.SmartFileManager.R;

public class ProgressDialog extends Dialog {

    private static final String LOG_TAG1 = "ProgressDialog";
    private static final String LOG_TAG2 = "FM";

    public ProgressDialog(@NonNull Context context) {
        super(context);
        // The title feature must be requested before any content is set; doing it in the
        // constructor puts it ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Logger.d(LOG_TAG1, LOG_TAG2, "ProgressDialog()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
    }
}
