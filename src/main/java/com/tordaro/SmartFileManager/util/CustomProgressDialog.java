package com.tordaro.SmartFileManager.util;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.tordaro.SmartFileManager.R;

/**
 * A frameless dialog whose spinner is turned by an ObjectAnimator on the view's rotation property.
 */
public class CustomProgressDialog extends Dialog {

    private static final String LOG_TAG1 = "CustomProgressDialog";
    private static final String LOG_TAG2 = "FM";

    private ProgressBar progressBar;
    private ObjectAnimator animator;

    public CustomProgressDialog(@NonNull Context context) {
        super(context);
        // Window features must be requested before content is set, which happens later in
        // onCreate().
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 바 제거
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. XML 레이아웃 설정
        setContentView(R.layout.custom_progress_dialog);

        // 2. 다이얼로그 배경 설정
        if (getWindow() != null) {
            // 배경을 투명하게 설정
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // 3. 뷰 찾기
        progressBar = findViewById(R.id.loadingSpinner);

        // 4. ObjectAnimator를 사용하여 회전 애니메이션 설정 (0° -> 360°)
        // View의 'rotation' 속성을 애니메이션
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0, 360);

        // 5. 애니메이션 설정 (속도 빠르게, 끊김 없이 반복)
        int animationDuration = 500;
        // Each turn restarts at 0°, which looks the same as 360°, so the rotation appears
        // seamless.
        animator.setDuration(animationDuration); // 500ms 동안 한 바퀴 회전 (매우 빠름)
        animator.setRepeatCount(ObjectAnimator.INFINITE); // 무한 반복
        animator.setRepeatMode(ObjectAnimator.RESTART); // 처음부터 다시 시작

        // 6. 애니메이션 시작
        animator.start();
    }

    // 애니메이션 중지를 위한 헬퍼 메서드 (필요 시 사용)
    public void stopAnimation() {
        // animator stays null until onCreate() has run.
        if (animator != null) {
            animator.cancel();
        }
    }
}
