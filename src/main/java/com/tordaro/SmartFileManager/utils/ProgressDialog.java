/*
 * A dialog without a title bar that shows the progress_dialog layout, which is set when the dialog
 * is first created.
 */
package com.tordaro.SmartFileManager.utils;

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
        // The no-title feature has to be requested before any content view is set, which is why it
        // happens in the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.d(LOG_TAG1, LOG_TAG2, "ProgressDialog()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
    }
}
