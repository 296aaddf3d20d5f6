/*
 * A title-less dialog that shows the spinner from custom_progress_dialog over a transparent
 * window. A repeating rotation keeps the spinner turning until stopAnimation is called.
 */
package com.tordaro.SmartFileManager.utils;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.tordaro.SmartFileManager.R;

public class CustomProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private ObjectAnimator animator;

    public CustomProgressDialog(@NonNull Context context) {
        super(context);
        // Must run before content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 제거
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        // Dialog 배경을 투명하게 설정
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

        progressBar = findViewById(R.id.loadingSpinner);

        // One full turn every 500 ms, restarting from 0 with no end.
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();

    }

    public void stopAnimation() {
        // animator stays null until onCreate has run, that is, before the dialog is first shown.
        if (animator != null) {
            animator.cancel();
        }
    }
}
