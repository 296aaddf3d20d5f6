/*
 * Delays a show action by a fixed time on the main looper and pairs it with a dismiss action, so
 * an operation that ends before the delay never shows anything. Three flags track the state: show
 * requested, actually shown, and dismissed. After `dismiss`, further `showDelayed` calls are
 * ignored until `reset` clears the flags.
 */
package com.tordaro.SmartFileManager.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class DelayedProgressHelper {

    private static final String LOG_TAG1 = "DelayedProgressHelper";
    private static final String LOG_TAG2 = "FM";

    private final Handler handler;
    private final Runnable showRunnable;
    private final Runnable dismissRunnable;
    private final long delayMs;

    private boolean isShowing = false;
    private boolean isRequested = false;
    private boolean isDismissed = false;

    public DelayedProgressHelper(
            @NonNull Runnable showAction,
            @NonNull Runnable dismissAction,
            long delayMs
    ) {
        if (showAction == null || dismissAction == null) {
            throw new IllegalArgumentException("Runnable must not be null");
        }
        this.handler = new Handler(Looper.getMainLooper());
        // A negative delay is clamped, so -100 becomes 0 and the show is posted without waiting.
        this.delayMs = delayMs < 0 ? 0 : delayMs;
        // Wrapping the actions in stored runnables lets `removeCallbacks` target exactly the
        // pending show.
        this.showRunnable = () -> showWithAction(showAction);
        this.dismissRunnable = () -> dismissWithAction(dismissAction);
    }

    public void showDelayed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDelayed()");
        if (isDismissed) return;

        isRequested = true;
        isShowing = false;

        // Removing the pending show first means a repeat call restarts the delay instead of
        // queuing a second show.
        handler.removeCallbacks(showRunnable);
        try {
            handler.postDelayed(showRunnable, delayMs);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public void dismiss() {
        Logger.d(LOG_TAG1, LOG_TAG2, "dismiss()");
        // 1. 남은 지연 노출 예약 제거
        handler.removeCallbacks(showRunnable);

        // 2. 표시된 적 없다면 종료
        if (!isShowing && !isRequested) return;

        // 3. 닫기 액션 수행
        try {
            dismissRunnable.run();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // 4. 플래그 리셋
        isShowing = false;
        isRequested = false;
        // Once set, this blocks `showDelayed` until `reset`.
        isDismissed = true;
    }

    public void reset() {
        isShowing = false;
        isRequested = false;
        isDismissed = false;
        handler.removeCallbacks(showRunnable);

    }

    public boolean isShowing() {
        Logger.d(LOG_TAG1, LOG_TAG2, "isShowing()");
        return isShowing;
    }

    private void showWithAction(Runnable showAction) {
        // 이미 dismiss() 되었으면 무시
        if (!isRequested || isShowing || isDismissed) return;
        // The flag is set before the action runs, so it stays true even if the action throws.
        isShowing = true;
        try {
            showAction.run();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void dismissWithAction(Runnable dismissAction) {
        // 이미 닫힌 상태라면 무시
        if (!isShowing && !isRequested) return;
        try {
            dismissAction.run();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        isShowing = false;
        isRequested = false;
        isDismissed = true;
    }

}
