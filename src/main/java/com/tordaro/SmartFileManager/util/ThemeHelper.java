package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;

/**
 * 다크 모드/테마 관리 헬퍼 클래스
 * 
 * 다크 모드 테마 적용 및 관리를 담당합니다.
 */
public class ThemeHelper {
    private static final String LOG_TAG1 = ThemeHelper.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";

    /**
     * 저장된 테마 설정을 적용
     * 
     * @param context 애플리케이션 컨텍스트
     */
    public static void applyTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference falls back to "system".
        String mode = prefs.getString("PREFERENCE_THEME_MODE", "system");
        applyTheme(mode);
    }

    /**
     * 지정된 테마 모드 적용
     * 
     * @param mode 테마 모드 (light, dark, system)
     */
    public static void applyTheme(String mode) {
        Logger.d(LOG_TAG1, LOG_TAG2, "applyTheme() - themeMode: " + mode);
        
        int nightMode;
        // mode must not be null, since a switch on a null String throws NullPointerException.
        // Unknown values follow the system setting.
        switch (mode) {
            case "light":
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case "dark":
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "system":
            default:
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }
        
        // Applies process-wide; AppCompat recreates started activities when the mode actually
        // changes.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /**
     * 현재 적용된 테마 모드 반환
     * 
     * @param context 애플리케이션 컨텍스트
     * @return 현재 테마 모드 (light, dark, system)
     */
    public static String getCurrentThemeMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("PREFERENCE_THEME_MODE", "system");
    }

    /**
     * 다크 모드가 현재 적용되어 있는지 확인
     * 
     * @param context 컨텍스트
     * @return 다크 모드 활성화 여부
     */
    public static boolean isDarkModeActive(Context context) {
        // Masks uiMode down to its night bits, so this reflects the resolved configuration, not
        // the stored preference.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * Activity의 시스템 바 색상과 표시기 밝기를 현재 테마에 맞게 설정
     * 
     * @param activity 테마를 업데이트할 Activity
     */
    public static void updateSystemBarsForTheme(Activity activity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateSystemBarsForTheme()");
        
        try {
            Window window = activity.getWindow();
            
            // 1. 상태바 색상 설정
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            
            // 2. 전체 제스처바 배경색을 background_primary 색상으로 설정
            window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.background_primary));
            
            // 3. 제스처 영역의 시각적 회색 막대 표시기 밝기 동적 조절
            WindowInsetsControllerCompat insetsController = 
                WindowCompat.getInsetsController(window, window.getDecorView());
                
            if (insetsController != null) {
                // 상태바 텍스트는 항상 밝은 색으로
                insetsController.setAppearanceLightStatusBars(false);
                
                // 제스처 영역의 시각적 회색 막대 표시기 밝기 동적 조절
                boolean isDarkMode = isDarkModeActive(activity);
                // A light theme gets dark navigation icons and a dark theme gets light ones, so
                // they stay visible against background_primary.
                insetsController.setAppearanceLightNavigationBars(!isDarkMode);
            }
            
        } catch (Exception e) {
            // Failures are only logged, and any steps not yet reached are skipped.
            Logger.e(LOG_TAG1, LOG_TAG2, "updateSystemBarsForTheme() error: " + e.getMessage());
        }
    }
}
