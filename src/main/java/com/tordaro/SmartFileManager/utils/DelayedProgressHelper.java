package com.tordaro.SmartFileManager.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * 지정한 딜레이 이후에만 다이얼로그(또는 ProgressBar 등)를 표시해주는 헬퍼 클래스
 * - 딜레이 이내 작업 완료 시 아예 표시 안 되도록 함
 * - 한 번 dismiss 되면 이후 showDelayed() 호출은 무시되도록 처리
 */
public class DelayedProgressHelper {

    private static final String LOG_TAG1 = "DelayedProgressHelper";
    private static final String LOG_TAG2 = "FM";

    private final Handler handler;
    private final long delayMs;
    private final Runnable showRunnable;
    private final Runnable dismissRunnable;
    private boolean isShowing = false;
    private boolean isRequested = false; // 표시 요청 상태
    private boolean isDismissed = false; // dismiss가 호출되었는지 여부

    /**
     * 생성자
     * @param showAction  다이얼로그 표시 동작 (addView, show 등)
     * @param dismissAction 다이얼로그 종료 동작 (removeView, dismiss 등)
     * @param delayMs 지연 시간 (ms)
     */
    public DelayedProgressHelper(@NonNull Runnable showAction, @NonNull Runnable dismissAction, long delayMs) {
        // @NonNull is not enforced at run time, so null is rejected here.
        if (showAction == null || dismissAction == null) {
            throw new IllegalArgumentException("Runnable must not be null");
        }
        this.handler = new Handler(Looper.getMainLooper());
        // A negative delay is clamped to 0, so the show runs on the next main-loop pass.
        this.delayMs = delayMs < 0 ? 0 : delayMs;

        this.showRunnable = () -> {
            // dismiss가 이미 호출되었으면 표시하지 않음
            if (isRequested && !isShowing && !isDismissed) {
                isShowing = true;
                try {
                    showAction.run();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        };

        this.dismissRunnable = () -> {
            if (!isShowing && !isRequested) return;
            try {
                dismissAction.run();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            isShowing = false;
            isRequested = false;
            isDismissed = true; // dismiss가 호출되었음을 표시
        };
    }

    /**
     * 지연 후 표시 요청
     */
    public void showDelayed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDelayed()");
        // Once dismissed, only reset() re-enables showing.
        if (isDismissed) return; // 이미 dismiss된 경우 무시
        isRequested = true;
        isShowing = false;
        // A repeat call restarts the delay instead of queuing a second show. With a 500 ms delay,
        // calls at 0 and 300 ms show at 800 ms.
        handler.removeCallbacks(showRunnable);
        try {
            handler.postDelayed(showRunnable, delayMs);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 다이얼로그 바로 종료
     */
    public void dismiss() {
        Logger.d(LOG_TAG1, LOG_TAG2, "dismiss()");
        // Removed first so a pending show cannot fire after dismissal.
        handler.removeCallbacks(showRunnable);
        // A show that was requested but never fired still runs dismissAction, so the action must
        // cope with no prior show.
        if (!isShowing && !isRequested) return;
        try {
            dismissRunnable.run();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        isShowing = false;
        isRequested = false;
        isDismissed = true; // dismiss가 호출되었음을 표시
    }

    /**
     * 현재 표시 중 여부
     */
    public boolean isShowing() {
        Logger.d(LOG_TAG1, LOG_TAG2, "isShowing()");
        return isShowing;
    }

    /**
     * 내부 상태 초기화 (재사용 시)
     */
    public void reset() {
        isShowing = false;
        isRequested = false;
        isDismissed = false;
        handler.removeCallbacks(showRunnable);
    }
}
