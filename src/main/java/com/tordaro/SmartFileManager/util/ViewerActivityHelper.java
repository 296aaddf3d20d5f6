package com.tordaro.SmartFileManager.util;

import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tordaro.SmartFileManager.R;

import unnamed.ExceptionMessages;

/**
 * 뷰어 Activity 공통 유틸리티 클래스
 * 
 * 공통 기능을 제공합니다:
 * - WindowInsets 설정 (Edge-to-Edge 대응)
 * - setContentView 오류 처리
 * - ActionBar 설정
 */
public class ViewerActivityHelper {
    private static final String LOG_TAG1 = ViewerActivityHelper.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";

    /**
     * setContentView를 안전하게 호출한다.
     * setContentView 실패 시 Window 직접 호출로 fallback.
     * 이후 android.R.id.content 조회로 SubDecor 상태를 확인하고,
     * 조회 중 오류가 나면 복구 불가 상태로 보고 false를 반환한다.
     *
     * @param activity AppCompatActivity
     * @param layoutResId setContentView할 레이아웃 리소스 ID
     * @return true=setContentView 성공, false=복구 불가 오류
     */
    public static boolean safeSetContentView(AppCompatActivity activity, int layoutResId) {
        // Stays true unless both content-view attempts fail or the content lookup throws.
        boolean contentViewSuccess = true;

        try {
            activity.setContentView(layoutResId);
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "safeSetContentView: setContentView error - " + e.getMessage());
            // Fallback: Window.setContentView()로 레이아웃만 설정
            try {
                // Bypasses AppCompat's delegate and sets the layout directly on the window.
                activity.getWindow().setContentView(layoutResId);
            } catch (RuntimeException e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, "safeSetContentView: fallback also failed - " + e2.getMessage());
                contentViewSuccess = false;
            }
        }

        // SubDecor 상태 검증: R.id.content 조회 중 오류가 나면 false 반환
        if (contentViewSuccess) {
            try {
                // The result is ignored; only whether the lookup throws matters.
                activity.findViewById(android.R.id.content);
            } catch (RuntimeException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "safeSetContentView: SubDecor broken - " + e.getMessage());
                contentViewSuccess = false;
            }
        }

        return contentViewSuccess;
    }

    /**
     * 표준 액션바 설정
     * Home 버튼 활성화 + 커스텀 타이틀 설정
     * @param activity Activity
     * @param titleResId 타이틀 문자열 리소스 ID
     */
    public static void setupActionBar(AppCompatActivity activity, int titleResId) {
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            // Title 제거하고 시스템 Up 버튼과 커스텀 뷰 설정
            ab.setDisplayHomeAsUpEnabled(true);
            // The custom view replaces the title, so custom display is enabled and the standard
            // title is hidden.
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            // 커스텀 타이틀 설정
            LayoutInflater inflater = LayoutInflater.from(activity);
            // No parent is passed; the view is attached by setCustomView below.
            View customView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView titleView = customView.findViewById(R.id.acionbar_title);
            titleView.setText(titleResId);

            ab.setCustomView(customView);
        }
    }

    /**
     * WindowInsets를 View에 적용
     *
     * @param view 패딩을 적용할 View
     * @param insets WindowInsets
     * @return WindowInsets 객체
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applyWindowInsetsPadding(view, insets);
    }

    /**
     * WindowInsets를 View에 적용
     *
     * @param view 패딩을 적용할 View
     * @param insets WindowInsets
     * @return WindowInsets 객체
     */
    private static WindowInsetsCompat applyWindowInsetsPadding(View view, WindowInsetsCompat insets) {
        // 시스템 바 영역만큼 패딩 적용
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces any existing padding on the view with the system bar insets.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

        // Insets are returned unconsumed so child views still receive them.
        return insets;
    }

    /**
     * [Edge-to-Edge] 엣지 투 엣지 설정
     * @param activity Activity
     */
    public static void setupEdgeToEdge(AppCompatActivity activity) {
        try {
            // Must run after the layout is set, because R.id.root_view is looked up right away.
            EdgeToEdge.enable(activity);
            // R.id.root_view에 리스너 설정
            View root = activity.findViewById(R.id.root_view);
            ViewCompat.setOnApplyWindowInsetsListener(root, ViewerActivityHelper::applyWindowInsets);
        } catch (Exception e) {
            // Any failure is logged and the activity continues without the listener.
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.concat("EdgeToEdge - e:", e));
        }
    }
}
