/*
 * Shows an adaptive AdMob banner inside a given FrameLayout for a host that is either an Activity
 * or a Fragment, which is held only weakly. showBannerIfAllowed posts work to the container,
 * resolves a live host Activity at that moment, checks the ad-free status, and then either hides
 * the container or makes it visible and calls loadBannerInternal. loadBannerInternal replaces any
 * earlier AdView with a new one sized from the container width, attaches a listener that counts
 * loads, failures and impressions for logging, and requests an ad. pause, resume and destroy
 * forward to whichever AdView is current; after destroy, a later showBannerIfAllowed builds a
 * fresh one.
 */
package com.tordaro.SmartFileManager.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

public class AdmobBannerManager {

    private static final String LOG_TAG1 =  "AdmobBannerManager";
    private static final String LOG_TAG2 =  "FM";

    // ==== Fragment/Activity 참조 (객체 정보 안전하게 보관) ====
    @Nullable
    private final WeakReference<Fragment> fragmentRef;

    /**
     * Exactly one of fragmentRef and activityRef is set, depending on which constructor ran; the
     * other stays null, and resolveActivity checks both in order.
     */
    @Nullable
    private final WeakReference<Activity> activityRef;

    // ==== 배너 설정 ====
    private final FrameLayout adContainerView;
    /**
     * Fixed at construction, so every AdView rebuilt by loadBannerInternal reuses the same
     * container and unit id.
     */
    private final String adUnitId;

    // 배너 관련 상태들
    private AdView adView;
    /**
     * These counters belong to the manager, not to an AdView, so they keep counting across
     * rebuilds and destroy(); they are only used in log messages.
     */
    private int loadedCount = 0;
    private int failedCount = 0;
    private int impressionCount = 0;

    public AdmobBannerManager(@NonNull final Activity activity,
                              @NonNull final FrameLayout adContainerView,
                              @NonNull final String adUnitId) {
        this.fragmentRef = null;
        this.activityRef = new WeakReference<>(activity);
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;
        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Activity: " + activity.getClass().getSimpleName() + ")");
    }

    /**
     * The host Activity is not read here but looked up on each show via the fragment, so
     * constructing before the fragment is attached does not fail.
     */
    public AdmobBannerManager(@NonNull final Fragment fragment,
                              @NonNull final FrameLayout adContainerView,
                              @NonNull final String adUnitId) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;
        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Fragment: " + fragment.getClass().getSimpleName() + ")");
    }

    /** 호스트 Activity 복원 (Fragment는 isAdded()일 때만) */
    @Nullable
    private Activity resolveActivity() {
        final Activity a = (activityRef != null) ? activityRef.get() : null;
        // A finishing or destroyed Activity counts as absent, so no view work is started for a
        // dying window.
        if (a != null && !a.isFinishing() && !a.isDestroyed()) return a;

        final Fragment f = (fragmentRef != null) ? fragmentRef.get() : null;
        // A fragment yields an Activity only while isAdded() is true; a detached fragment or a
        // dying parent Activity makes the result null.
        if (f != null && f.isAdded()) {
            Activity fa = f.getActivity();
            if (fa != null && !fa.isFinishing() && !fa.isDestroyed()) return fa;
        }
        return null;
    }

    /** 애플리케이션 컨텍스트 안전하게 복원 */
    @Nullable
    private Context resolveAppContext() {
        final Activity a = (activityRef != null) ? activityRef.get() : null;
        if (a != null && !a.isFinishing() && !a.isDestroyed()) {
            return a.getApplicationContext();
        }
        final Fragment f = (fragmentRef != null) ? fragmentRef.get() : null;
        if (f != null && f.isAdded()) {
            try {
                Context ctx = f.getContext();
                if (ctx != null) return ctx.getApplicationContext();
            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads resolveAppContext(): Fragment context access failed", e);
            }
        }
        return null;
    }

    // 적응형 배너 사이즈 계산 (컨테이너 폭 우선, 없으면 화면 폭)
    private AdSize getAdaptiveAdSize(@NonNull Activity activity) {
        try {
            // getWidth() is 0 before the container has been laid out, which triggers the fallback
            // to the full display width.
            int widthForAd = adContainerView.getWidth();
            if (widthForAd <= 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                // API 30+ reads the Activity's own display; older levels use the WindowManager
                // default display, and if that is unavailable the metrics stay 0 and the width
                // ends up 0.
                if (Build.VERSION.SDK_INT >= 30) {
                    activity.getDisplay().getRealMetrics(metrics);
                } else {
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null && wm.getDefaultDisplay() != null) {
                        wm.getDefaultDisplay().getMetrics(metrics);
                    }
                }
                widthForAd = metrics.widthPixels;
            }
            // Pixels are converted to dp and truncated, e.g. 1080 px at density 2.75 gives 392 dp.
            int adWidthDp = (int) (widthForAd / adContainerView.getResources().getDisplayMetrics().density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, Math.max(0, adWidthDp));
        } catch (Exception e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads getAdaptiveAdSize(): Exception, using fallback banner size", e);
            // Any failure during sizing falls back to the fixed standard banner size instead of
            // aborting the load.
            return AdSize.BANNER;
        }
    }

    /** 배너 로딩 내부 로직: 컨테이너(호스트)의 context 사용 */
    private void loadBannerInternal(@NonNull Activity activity) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal()");

        try {
            if (adContainerView == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal(): adContainerView is null → abort");
                return;
            }

            // 기존 배너 정리
            if (adView != null) {
                // The previous AdView is destroyed before being replaced, so repeated show calls
                // do not leave older ad views running.
                adView.destroy();
                adView = null;
            }

            // 컨테이너의 Context 사용
            adView = new AdView(adContainerView.getContext());
            adView.setAdUnitId(adUnitId);

            // Clearing the container first guarantees it holds only the newly created AdView.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            // 적응형 배너 사이즈
            AdSize adSize = getAdaptiveAdSize(activity);
            // The size is set before loadAd, and it needs the Activity passed in rather than the
            // container's context.
            adView.setAdSize(adSize);

            // 광고 요청
            AdRequest adRequest = new AdRequest.Builder().build();

            // 광고 이벤트 로깅 및 카운트
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClicked(): 사용자가 광고를 클릭함");
                }

                @Override
                public void onAdClosed() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClosed(): 광고 오버레이(외부 창)가 닫힘");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // The listener callbacks only count and log; none of them retries a failed
                    // load or changes visibility.
                    failedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToLoad():  광고 로드 에러 " + loadAdError + " (" + failedCount + ")");
                }

                @Override
                public void onAdImpression() {
                    impressionCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdImpression(): 배너 광고가 실제로 화면에 노출됨 (" + impressionCount + ")");
                }

                @Override
                public void onAdLoaded() {
                    loadedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded(): 배너 광고가 로드됨 (" + loadedCount + ")");
                }

                @Override
                public void onAdOpened() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdOpened(): 배너 클릭후 광고가 화면에 표시");
                }
            });

            // 로딩
            adView.loadAd(adRequest);

        } catch (Exception e) {
            // Any failure is logged and swallowed; adView may already be assigned and attached at
            // that point, and is released by the next load or by destroy().
            Logger.e(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal() - Exception", e);
        }
    }

    /** 구매(광고 제거) 여부 체크 */
    public boolean isAdFreePurchased() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdFreePurchased()");
        return false;
    }

    /** 배너 보이기 (구매여부 확인 → 로드) */
    public void showBannerIfAllowed() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed()");

        if (adContainerView == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): adContainerView is null → 스킵");
            return;
        }

        // The runnable runs later on the UI thread, so the host Activity and the container width
        // are read at that time, not when this method is called.
        adContainerView.post(() -> {
            final Activity host = resolveActivity(); // UI 작업은 Activity 필요
            // Without a live host nothing changes, and the container keeps its current visibility.
            if (host == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): host Activity null → 스킵");
                return;
            }

            try {
                if (isAdFreePurchased()) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제됨 → GONE");
                    // When ad-free, the container is hidden and no AdView is created.
                    adContainerView.setVisibility(View.GONE);
                    return;
                }

                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제안됨 → 로드");
                adContainerView.setVisibility(View.VISIBLE);
                loadBannerInternal(host);

            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): Exception occurred", e);
                // If the purchase check throws, the code falls back to showing and loading the
                // banner as if not purchased.
                adContainerView.setVisibility(View.VISIBLE);
                loadBannerInternal(host);
            }
        });
    }

    /** 리소스 해제 */
    public void destroy() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy()");
        if (adView != null) {
            try {
                adView.destroy();
                // The field is cleared only after destroy() returns; if destroy throws, adView
                // keeps its reference.
                adView = null;
            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy(): Exception", e);
            }
        }
    }

    /** 일시정지 */
    public void pause() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads pause()");
        // pause and resume do nothing when no AdView exists yet or after destroy().
        if (adView != null) {
            try { adView.pause(); } catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads pause(): Exception", e); }
        }
    }

    /** 재개 */
    public void resume() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads resume()");
        if (adView != null) {
            try { adView.resume(); } catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads resume(): Exception", e); }
        }
    }
}
