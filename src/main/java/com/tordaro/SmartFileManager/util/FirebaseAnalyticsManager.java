package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics 싱글톤 관리 클래스
 * <p>
 * 이벤트/스크린 로그와 사용자 속성 설정을 처리하며, 모든 이벤트에
 * 공통 파라미터(sfm_app_version, sfm_theme_mode)를 부착합니다.
 * 예외는 모두 내부에서 처리합니다.
 * </p>
 */
public class FirebaseAnalyticsManager
{
    private static final String LOG_TAG1 = "FirebaseAnalyticsManager";
    private static final String LOG_TAG2 = "FM";

    /** 앱 버전 파라미터 */
    public static final String PARAM_APP_VERSION = "sfm_app_version";

    /** 테마 모드 파라미터 */
    public static final String PARAM_THEME = "sfm_theme_mode";

    /** 앱 버전 사용자 속성 키 */
    public static final String USER_PROPERTY_APP_VERSION = PARAM_APP_VERSION;

    /** 테마 모드 사용자 속성 키 */
    public static final String USER_PROPERTY_CURRENT_THEME = PARAM_THEME;

    /** 싱글톤 인스턴스 */
    private static FirebaseAnalyticsManager instance = null;

    /** Firebase Analytics 인스턴스 (초기화 실패 시 null) */
    private FirebaseAnalytics firebaseAnalytics;

    /** 앱 버전 캐시 */
    private String appVersionName = null;

    /** 현재 테마 모드 캐시 */
    private String currentThemeMode = null;

    /**
     * Firebase Analytics 초기화 생성자
     *
     * @param context Context (Application Context를 사용)
     */
    private FirebaseAnalyticsManager(@NonNull Context context)
    {
        try
        {
            // The application context is taken so the process-wide singleton never holds on to an
            // Activity passed in by a caller.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "FirebaseAnalytics 초기화 실패", e);
            // A null here turns analytics off for the rest of the process. Every public method
            // checks it and returns quietly, and the singleton is never rebuilt, so a later
            // getInstance call does not retry.
            firebaseAnalytics = null;
        }
    }

    /**
     * 싱글톤 인스턴스 반환
     *
     * @param context Context
     * @return FirebaseAnalyticsManager 인스턴스
     */
    public static synchronized FirebaseAnalyticsManager getInstance(@NonNull Context context)
    {
        // Only the first caller's context is used; contexts passed in later are ignored once the
        // instance exists.
        if (instance == null)
        {
            instance = new FirebaseAnalyticsManager(context);
        }
        return instance;
    }

    /**
     * 공통 파라미터 부착
     * <p>캐시된 앱 버전, 테마를 아직 없는 경우에만 추가</p>
     *
     * @param bundle 기존 파라미터 (null 가능)
     * @return 공통 파라미터가 추가된 Bundle
     */
    private Bundle withCommonParams(@Nullable Bundle bundle)
    {
        // The passed-in Bundle is filled in place, so a caller that reuses its Bundle will find
        // the common parameters added to it.
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        // A value the caller already put under one of these keys wins, and the cached values only
        // fill gaps. Until setAppVersion or setCurrentTheme is first called the caches are null
        // and the parameter is left out.
        if (appVersionName != null && !appVersionName.isEmpty() && !bundle.containsKey(PARAM_APP_VERSION))
        {
            bundle.putString(PARAM_APP_VERSION, appVersionName);
        }

        if (currentThemeMode != null && !currentThemeMode.isEmpty() && !bundle.containsKey(PARAM_THEME))
        {
            bundle.putString(PARAM_THEME, currentThemeMode);
        }

        return bundle;
    }

    /**
     * 캐시된 앱 버전 반환
     *
     * @return 캐시된 앱 버전 (없으면 null)
     */
    public String getAppVersion()
    {
        return appVersionName;
    }

    /**
     * 커스텀 이벤트 로그
     *
     * @param eventName 이벤트 이름
     * @param eventParams 이벤트 파라미터 (null 가능)
     */
    public void logEvent(@NonNull String eventName, @Nullable Bundle eventParams)
    {
        try
        {
            // The null checks stay despite @NonNull, since the annotation is not enforced at
            // runtime.
            if (firebaseAnalytics == null || eventName == null || eventName.isEmpty())
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "logEvent: firebaseAnalytics null or eventName empty");
                return;
            }

            firebaseAnalytics.logEvent(eventName, withCommonParams(eventParams));
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "logEvent 예외 발생: " + eventName, e);
        }
    }

    /**
     * 커스텀 이벤트 로그 (파라미터 없음)
     *
     * @param eventName 이벤트 이름
     */
    public void logEvent(@NonNull String eventName)
    {
        logEvent(eventName, null);
    }

    /**
     * 스크린 뷰 로그
     *
     * @param screenName 화면 이름
     * @param screenClass 화면 클래스명
     */
    public void logScreenView(@NonNull String screenName, @NonNull String screenClass)
    {
        try
        {
            if (firebaseAnalytics == null || screenName == null || screenName.isEmpty() 
                || screenClass == null || screenClass.isEmpty())
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView: 파라미터 누락 또는 firebaseAnalytics null");
                return;
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView() - screenClass : " + screenClass + ", appVersion: " + appVersionName); 

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, withCommonParams(params));
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenView 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    /**
     * 테마 정보와 함께 스크린 뷰 로그
     * <p>현재 테마를 먼저 갱신한 뒤 스크린 뷰 이벤트를 전송합니다.</p>
     *
     * @param screenName 화면 이름
     * @param screenClass 화면 클래스명
     * @param themeMode 현재 테마 (null 가능)
     */
    public void logScreenViewWithTheme(@NonNull String screenName, @NonNull String screenClass, @Nullable String themeMode)
    {
        try
        {
            if (firebaseAnalytics == null || screenName == null || screenName.isEmpty()
                || screenClass == null || screenClass.isEmpty())
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme: 파라미터 누락 또는 firebaseAnalytics null");
                return;
            }

            // The theme must be cached before the Bundle goes through withCommonParams, otherwise
            // this screen_view would carry the previous theme. A null or empty themeMode is stored
            // and reported as "unknown".
            setCurrentTheme(themeMode);

            Logger.d(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme() - screen: " + screenClass + ", theme: " + themeMode);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, withCommonParams(params));
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenViewWithTheme 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    /**
     * 테마 변경 로그
     * <p>현재 테마 캐시와 사용자 속성도 함께 갱신합니다.</p>
     *
     * @param oldTheme 이전 테마 (null 가능)
     * @param newTheme 새 테마
     */
    public void logThemeChange(@Nullable String oldTheme, @NonNull String newTheme)
    {
        try
        {
            if (firebaseAnalytics == null || newTheme == null || newTheme.isEmpty())
            {
                return;
            }

            // Updated first so the theme_change event itself carries the new theme as
            // sfm_theme_mode.
            setCurrentTheme(newTheme);

            Logger.d(LOG_TAG1, LOG_TAG2, "logThemeChange() - " + oldTheme + " \u2192 " + newTheme);

            Bundle params = new Bundle();
            // A null oldTheme is sent as "none", so the event always has both keys.
            params.putString("old_theme", oldTheme != null ? oldTheme : "none");
            params.putString("new_theme", newTheme);

            firebaseAnalytics.logEvent("theme_change", withCommonParams(params));
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "logThemeChange 예외 발생", e);
        }
    }

    /**
     * 사용자 속성 설정
     *
     * @param propertyName 속성 이름
     * @param propertyValue 속성 값 (null 가능)
     */
    public void setUserProperty(@NonNull String propertyName, @Nullable String propertyValue)
    {
        try
        {
            if (firebaseAnalytics == null || propertyName == null || propertyName.isEmpty())
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "setUserProperty: firebaseAnalytics null or key empty");
                return;
            }

            // propertyValue is passed on as given, including null.
            firebaseAnalytics.setUserProperty(propertyName, propertyValue);

            Logger.d(LOG_TAG1, LOG_TAG2, "setUserProperty() - " + propertyName + " = " + propertyValue);
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, "setUserProperty 예외 발생: " + propertyName, e);
        }
    }

    /**
     * 앱 버전 설정
     * <p>캐시에 저장하고 사용자 속성으로도 설정합니다. 비어 있으면 "unknown".</p>
     *
     * @param version 앱 버전
     */
    public void setAppVersion(@Nullable String version)
    {
        // Normalising to "unknown" means the cache is never empty once set, so withCommonParams
        // always attaches it from then on.
        String v = (version == null || version.isEmpty()) ? "unknown" : version;

        this.appVersionName = v;

        Logger.d(LOG_TAG1, LOG_TAG2, "setAppVersion() - version: " + v);

        setUserProperty(USER_PROPERTY_APP_VERSION, v);
    }

    /**
     * 현재 테마 설정
     * <p>캐시에 저장하고 사용자 속성으로도 설정합니다. 비어 있으면 "unknown".</p>
     *
     * @param themeMode 테마 모드
     */
    public void setCurrentTheme(@Nullable String themeMode)
    {
        String t = (themeMode == null || themeMode.isEmpty()) ? "unknown" : themeMode;

        this.currentThemeMode = t;

        Logger.d(LOG_TAG1, LOG_TAG2, "setCurrentTheme() - theme: " + t);

        setUserProperty(USER_PROPERTY_CURRENT_THEME, t);
    }
}
