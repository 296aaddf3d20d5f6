/*
 * Wraps FirebaseAnalytics in a lazily created, process-wide singleton whose methods log events,
 * screen views and user properties. Every method checks the wrapped instance and its arguments
 * first and catches all exceptions, so analytics failures are only logged and never reach callers.
 * If setup fails the field stays null, and because the instance is cached, every later call
 * becomes a logged no-op for the life of the process.
 */
package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static final String LOG_TAG1 = "FirebaseAnalyticsManager";
    private static final String LOG_TAG2 = "FM";

    /**
     * Built from the first context passed to getInstance; later contexts are ignored.
     */
    private static FirebaseAnalyticsManager instance;
    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseAnalyticsManager(@NonNull Context context) {

        try {
            // The application context is used so no Activity is kept alive by the singleton.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "FirebaseAnalytics 초기화 실패", e);
            firebaseAnalytics = null; // 비활성화
        }
    }

    /**
     * synchronized so two threads making the first call still get one shared instance.
     */
    public static synchronized FirebaseAnalyticsManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyticsManager(context);
        }
        return instance;
    }

    // 이벤트 로깅 (파라미터 없음)
    public void logEvent(@NonNull String eventName) {
        // A null Bundle sends the event with no parameters.
        logEvent(eventName, null);
    }

    // 이벤트 로깅 (파라미터 포함)
    public void logEvent(@NonNull String eventName, @Nullable Bundle params) {

        try {

            // Null checks stay despite @NonNull, because the annotation isn't enforced at run
            // time.
            if(firebaseAnalytics == null || eventName == null || eventName.isEmpty()) {

                Logger.d(LOG_TAG1, LOG_TAG2,"logEvent: firebaseAnalytics null or eventName empty");
                return;
            }

            firebaseAnalytics.logEvent(eventName, params);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logEvent 예외 발생: " + eventName, e);
        }
    }

    // 화면 추적
    public void logScreenView(@NonNull String screenName, @NonNull String screenClass) {

        try {

            if(firebaseAnalytics == null || screenName == null || screenName.isEmpty() || screenClass == null || screenClass.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2,"logScreenView: 파라미터 누락 또는 firebaseAnalytics null");
                return;
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView() - screenClass : " + screenClass);

            Bundle bundle = new Bundle();
            // Sent as the standard screen_view event with the screen name and class as its
            // parameters.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenView 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    // 사용자 속성 설정
    public void setUserProperty(@NonNull String key, @Nullable String value) {

        try {

            if(firebaseAnalytics == null || key == null || key.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2,"setUserProperty: firebaseAnalytics null or key empty");
                return;
            }

            // Passing a null value clears the property in Firebase.
            firebaseAnalytics.setUserProperty(key, value);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setUserProperty 예외 발생: " + key, e);
        }
    }
}
