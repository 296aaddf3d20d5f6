/*
 * Shows one AdMob adaptive banner inside a host FrameLayout, tied weakly to either an Activity or
 * a Fragment. showBannerIfAllowed checks the container, the ad-free flag and ad consent, then
 * posts to the container so the host is resolved and its width read after layout;
 * loadBannerInternal replaces any previous AdView, sizes it, attaches a listener and sends a
 * request. A failed load calls scheduleRetry, which reloads on a main-thread Handler with doubling
 * delays up to three times; a successful load resets that counter. Static maps keep per-network
 * load and failure counts shared by every instance, and initializeMobileAds starts the SDK behind
 * a static flag. The host drives pause, resume and destroy from its own lifecycle.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdmobBannerManager {

	private static final String LOG_TAG1 = "AdmobBannerManager";
	private static final String LOG_TAG2 = "FM";

	/**
	 * Weak references keep the manager from holding the host alive; each constructor sets exactly
	 * one of fragmentRef and activityRef and leaves the other null.
	 */
	@Nullable
    private final WeakReference<Fragment> fragmentRef;

    @Nullable
    private final WeakReference<Activity> activityRef;

    /**
     * Holds the banner; its width feeds the adaptive size, and its post queue defers loading until
     * after layout.
     */
    private final FrameLayout adContainerView;
    private final String adUnitId;
    /**
     * The current banner view; every load destroys and replaces it, and destroy sets it to null.
     */
    private AdView adView;

    // 네트워크 구분 식별자
    private static final String NETWORK_ADMOB = "AdMob";
    private static final String NETWORK_META = "Meta";
    private static final String NETWORK_PANGLE = "Pangle";
    private static final String NETWORK_MINTEGRAL = "Mintegral";
    private static final String NETWORK_APPLOVIN = "AppLovin";
    private static final String NETWORK_INMOBI = "InMobi";
    private static final String NETWORK_UNITY = "UnityAds";
    private static final String NETWORK_VUNGLE = "Vungle";
    private static final String NETWORK_UNKNOWN = "Unknown";

    /**
     * Per-network tallies keyed by the labels from identifyNetworkStatic and summed with merge;
     * they are static, so they add up across every manager instance, and nothing in this class
     * clears them.
     */
    private static final Map<String, Integer> sNetworkLoadCount = new HashMap<>();
    private static final Map<String, Integer> sNetworkFailCount = new HashMap<>();

    /**
     * With a 30 s base and doubling, the three retries wait 30 s, 60 s and 120 s.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long INITIAL_RETRY_DELAY_MS = 30_000L;

    /**
     * Counts retries scheduled since the last successful load; onAdLoaded puts it back to 0.
     */
    private int retryCount = 0;
    private int loadedCount = 0;
    private int failedCount = 0;
    private int impressionCount = 0;
    /**
     * Set from elapsedRealtime at each request, including retries, so the listener can report the
     * latency of that attempt.
     */
    private long loadStartTime = 0;

    /**
     * Set only inside the initialization completion callback and checked under INIT_LOCK.
     */
    private static boolean sInitialized = false;
    private static final Object INIT_LOCK = new Object();

    /**
     * Bound to the main looper so delayed reloads run on the UI thread, where the AdView is
     * created and attached.
     */
    private Handler retryHandler;
    private Runnable retryRunnable;

    /**
     * Stays "None" until the first load that reports a loaded adapter.
     */
    private String lastLoadedNetwork = "None";

    /**
     * Used only by getCurrentTime for the initialization log line.
     */
    private static final SimpleDateFormat sdf =
            new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    // ============================================================
    // 생성자
    // ============================================================

    public AdmobBannerManager(@NonNull Activity activity,
                             @NonNull FrameLayout container,
                             @NonNull String adUnitId) {
        this.fragmentRef = null;
        this.activityRef = new WeakReference<>(activity);
        this.adContainerView = container;
        this.adUnitId = adUnitId;
        this.retryHandler = new Handler(Looper.getMainLooper());

        Logger.d(LOG_TAG1, LOG_TAG2, "ads [생성] BannerAdManager (Activity: " + activity.getClass().getSimpleName() + ")");
    }

    public AdmobBannerManager(@NonNull Fragment fragment,
                             @NonNull FrameLayout container,
                             @NonNull String adUnitId) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
        this.adContainerView = container;
        this.adUnitId = adUnitId;
        this.retryHandler = new Handler(Looper.getMainLooper());

        Logger.d(LOG_TAG1, LOG_TAG2, "ads [생성] BannerAdManager (Fragment: " + fragment.getClass().getSimpleName() + ")");
    }

    // ============================================================
    // Activity / Fragment 분기
    // ============================================================

    @Nullable
    private Activity resolveActivity() {
        // The Fragment path is tried first and yields its Activity only while the fragment is
        // added; the Activity path rejects a finishing or destroyed Activity. Null means no usable
        // host, and every caller then abandons the load.
        if (fragmentRef != null) {
            Fragment f = fragmentRef.get();
            if (f != null && f.isAdded() && f.getActivity() != null)
                return f.getActivity();
        }
        if (activityRef != null) {
            Activity a = activityRef.get();
            if (a != null && !a.isFinishing() && !a.isDestroyed())
                return a;
        }
        return null;
    }

    /**
     * Returns a constant false, so the ad-free checks here and in the retry runnable never stop a
     * load.
     */
    public boolean isAdFreePurchased() {
		return false;
    }

    /**
     * Entry point for the host. Hiding the container covers the ad-free and no-consent cases;
     * otherwise the actual load is deferred to the container's message queue.
     */
    public void showBannerIfAllowed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed() 호출");

        if (adContainerView == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): adContainerView is null → 스킵");
            return;
        }

        if (isAdFreePurchased()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "ads 광고 제거 구매됨 → 광고 숨김");
            adContainerView.setVisibility(View.GONE);
            return;
        }

        // UMP 동의 거부 상태면 광고 요청 자체를 하지 않음.
        android.content.Context appCtx = adContainerView.getContext();
        if (appCtx != null) {
            GoogleMobileAdsConsentManager ump =
                    GoogleMobileAdsConsentManager.getInstance(appCtx);
            if (!ump.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2,
                        "ads canRequestAds()=false → UMP 동의 대기, 광고 로드 스킵");
                adContainerView.setVisibility(View.GONE);
                return;
            }
        }

        // Posting runs the load after the container's pending layout pass, so getAdaptiveAdSize
        // usually sees a measured width instead of 0.
        adContainerView.post(this::showBannerAfterResolve);
    }

    /**
     * Runs from the posted task, so the host is checked again at that point; if the host has gone
     * the container keeps its current visibility and nothing loads.
     */
    private void showBannerAfterResolve() {
        Activity hostActivity = resolveActivity();
        if (hostActivity == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "ads hostActivity null → 광고 로드 실패");
            return;
        }
        // Shown before the request; onAdLoaded sets VISIBLE again after a retry succeeds.
        adContainerView.setVisibility(View.VISIBLE);
        loadBannerInternal(hostActivity);
    }

    // ============================================================
    // 광고 로드
    // ============================================================

    private void loadBannerInternal(@NonNull Activity hostActivity) {

        Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal() 시작");

        // Reset for every attempt, so the times logged after a retry measure only that retry.
        loadStartTime = SystemClock.elapsedRealtime();

        // The previous banner is detached and destroyed first, so its listener and resources do
        // not outlive the replacement on a retry or a repeat call.
        if (adView != null) {
            adContainerView.removeView(adView);
            adView.destroy();
        }
        // Built with the resolved Activity as context, and sized below before the request is sent.
        adView = new AdView(hostActivity);
        adView.setAdUnitId(adUnitId);

        AdSize size = getAdaptiveAdSize(hostActivity);
        adView.setAdSize(size);

        Logger.d(LOG_TAG1, LOG_TAG2, "ads 배너 크기: " + size.getWidth() + "x" + size.getHeight());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Logger.d(LOG_TAG1, LOG_TAG2, "ads [클릭]");
            }

            @Override
            public void onAdClosed() {
                Logger.d(LOG_TAG1, LOG_TAG2, "ads [닫힘]");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                // Latency is measured from the loadStartTime of the latest attempt.
                long elapsed = SystemClock.elapsedRealtime() - loadStartTime;

                failedCount++;

                Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
                Logger.e(LOG_TAG1, LOG_TAG2, "ads [로드 실패] 배너 광고");
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러코드: " + error.getCode());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러메시지: " + error.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러도메인: " + error.getDomain());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + elapsed + "ms");
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   총 로드: " + loadedCount + "회, 실패: " + failedCount + "회");

                // Only adapters that report an error add to sNetworkFailCount; adapters without an
                // error are logged as waiting and are not counted.
                ResponseInfo responseInfo = error.getResponseInfo();
                if (responseInfo != null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "ads --- 어댑터별 응답 ---");
                    List<AdapterResponseInfo> adapters = responseInfo.getAdapterResponses();
                    for (int i = 0; i < adapters.size(); i++) {
                        AdapterResponseInfo adapter = adapters.get(i);
                        String networkName = identifyNetwork(adapter.getAdapterClassName());
                        AdError adapterError = adapter.getAdError();
                        if (adapterError != null) {
                            sNetworkFailCount.merge(networkName, 1, Integer::sum);
                            Logger.e(LOG_TAG1, LOG_TAG2,
                                    String.format("ads   [%d] %s | 에러: %d - %s", (i + 1), networkName, adapterError.getCode(), adapterError.getMessage()));
                        } else {
                            Logger.d(LOG_TAG1, LOG_TAG2,
                                    String.format("ads   [%d] %s | 응답 대기중", (i + 1), networkName));
                        }
                    }
                }

                Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");

                // Called on every failure; scheduleRetry stops on its own once retryCount reaches
                // MAX_RETRY_COUNT.
                scheduleRetry();
            }

            @Override
            public void onAdImpression() {
                impressionCount++;
                Logger.d(LOG_TAG1, LOG_TAG2, "ads [노출] 총 노출: " + impressionCount);
            }

            @Override
            public void onAdLoaded() {
                long elapsed = SystemClock.elapsedRealtime() - loadStartTime;

                loadedCount++;
                // Resetting here gives later failures a fresh backoff that starts again at 30 s.
                retryCount = 0;

                // Reads the field, which by this point holds the view from the latest
                // loadBannerInternal call.
                ResponseInfo responseInfo = adView.getResponseInfo();
                if (responseInfo != null) {
                    AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();
                    if (loadedAdapter != null) {
                        String networkName = identifyNetwork(loadedAdapter.getAdapterClassName());
                        lastLoadedNetwork = networkName;
                        sNetworkLoadCount.merge(networkName, 1, Integer::sum);

                        Logger.d(LOG_TAG1, LOG_TAG2, "ads ========================================");
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads [로드 성공] 배너 광고");
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + networkName);
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   어댑터: " + loadedAdapter.getAdapterClassName());
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + elapsed + "ms");
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   광고소스ID: " + loadedAdapter.getAdSourceId());
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads   총 로드: " + loadedCount + "회, 실패: " + failedCount + "회");
                        Logger.d(LOG_TAG1, LOG_TAG2, "ads ========================================");
                    }

                    // The waterfall is logged even when no loaded adapter is reported, as long as
                    // response info exists.
                    logMediationWaterfall(responseInfo);
                }

                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                Logger.d(LOG_TAG1, LOG_TAG2, "ads [열림]");
            }
        });

        // Clears any other child as well, so the container holds only the new banner.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        Logger.d(LOG_TAG1, LOG_TAG2, "ads 광고 요청 전송 완료");
    }

    // ============================================================
    // MobileAds 초기화
    // ============================================================

    public static void initializeMobileAds(@NonNull Context context) {
        // The lock serialises the flag check; the flag becomes true only when the SDK's
        // asynchronous completion callback runs.
        synchronized (INIT_LOCK) {
            if (sInitialized) {
                Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 이미 초기화됨");
                return;
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 초기화 시작... " + getCurrentTime());

            long start = SystemClock.elapsedRealtime();

            // The callback captures start, so the logged time covers the whole SDK and adapter
            // initialization.
            MobileAds.initialize(context, initializationStatus -> {
                long elapsed = SystemClock.elapsedRealtime() - start;

                sInitialized = true;

                Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 초기화 완료 (소요시간: " + elapsed + "ms)");

                logMediationAdapterStatus(initializationStatus);
            });
        }
    }

    // ============================================================
    // 미디에이션 로그
    // ============================================================

    private static void logMediationAdapterStatus(
            @NonNull InitializationStatus status) {

        Logger.d(LOG_TAG1, LOG_TAG2, "ads ========== 미디에이션 어댑터 상태 ==========");

        Map<String, AdapterStatus> map =
                status.getAdapterStatusMap();

        // Keys are adapter class names, mapped to network labels the same way response adapters
        // are; entries with a null status are skipped.
        for (String key : map.keySet()) {

            AdapterStatus a = map.get(key);
            if (a == null) continue;

            String network = identifyNetworkStatic(key);

            Logger.d(LOG_TAG1, LOG_TAG2,
                    String.format("ads [%s] %s | 지연: %dms",
                            network,
                            a.getInitializationState().name(),
                            a.getLatency()));
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "ads ============================================");
    }

    /**
     * Logs every adapter in response order, numbered from 1, with its latency and either its error
     * code or a success label; any adapter without an error gets the success label.
     */
    private void logMediationWaterfall(@Nullable ResponseInfo responseInfo) {
        if (responseInfo == null) {
            return;
        }

        List<AdapterResponseInfo> adapters =
                responseInfo.getAdapterResponses();

        if (adapters == null || adapters.isEmpty()) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "ads --- 미디에이션 워터폴 ---");

        for (int i = 0; i < adapters.size(); i++) {
            AdapterResponseInfo a = adapters.get(i);

            String network = identifyNetwork(a.getAdapterClassName());
            long latency = a.getLatencyMillis();

            AdError error = a.getAdError();

            if (error != null) {
                Logger.d(LOG_TAG1, LOG_TAG2,
                        String.format("ads   [%d] %s | 지연: %dms | 실패: %d",
                                i + 1,
                                network,
                                latency,
                                error.getCode()));
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2,
                        String.format("ads   [%d] %s | 지연: %dms | 성공",
                                i + 1,
                                network,
                                latency));
            }
        }
    }

    // ============================================================
    // 네트워크 식별
    // ============================================================

    private String identifyNetwork(@Nullable String adapterClassName) {
        return identifyNetworkStatic(adapterClassName);
    }

    /**
     * Case-insensitive substring matching where the first rule in order wins. For example,
     * "com.google.ads.mediation.facebook.FacebookAdapter" contains both "google" and "facebook",
     * but the Meta rule is checked first, so it returns "Meta". Null or empty gives "Unknown".
     */
    private static String identifyNetworkStatic(
            @Nullable String adapterClassName) {

        if (adapterClassName == null || adapterClassName.isEmpty()) {
            return NETWORK_UNKNOWN;
        }

        // Locale.ROOT keeps lowercasing independent of the device language, so the substring
        // checks behave the same on every locale.
        String t = adapterClassName.toLowerCase(Locale.ROOT);

        if (t.contains("facebook") || t.contains("fan") || t.contains("meta")) {
            return NETWORK_META;
        }

        if (t.contains("pangle") || t.contains("bytedance") || t.contains("tiktok")) {
            return NETWORK_PANGLE;
        }

        if (t.contains("mintegral") || t.contains("mtg")) {
            return NETWORK_MINTEGRAL;
        }

        if (t.contains("applovin")) {
            return NETWORK_APPLOVIN;
        }

        if (t.contains("inmobi")) {
            return NETWORK_INMOBI;
        }

        if (t.contains("unity")) {
            return NETWORK_UNITY;
        }

        if (t.contains("vungle") || t.contains("liftoff")) {
            return NETWORK_VUNGLE;
        }

        // The Google check comes last because mediation adapters for other networks can also carry
        // "google" in their package names.
        if (t.contains("admob") || t.contains("google")) {
            return NETWORK_ADMOB;
        }

        // The fallback returns the simple class name. With no dot, lastIndexOf gives -1, so
        // substring(0) returns the whole string.
        return adapterClassName.substring(
                adapterClassName.lastIndexOf('.') + 1);
    }

    // ============================================================
    // 배너 크기
    // ============================================================

    private AdSize getAdaptiveAdSize(@NonNull Activity act) {
        // Width is taken in pixels from the container, or from the screen if the container is not
        // laid out yet, then converted to dp with a floor of 320. For example, 1080 px at density
        // 2.625 gives 411 dp, while 600 px at density 2.0 gives 300, which is raised to 320. Any
        // exception falls back to the fixed BANNER size.
        try {
            int width = adContainerView.getWidth();

            if (width <= 0) {
                DisplayMetrics m = act.getResources().getDisplayMetrics();
                width = m.widthPixels;
            }

            // Density comes from the container's resources, while the fallback width comes from
            // the Activity's display metrics.
            float density = adContainerView.getResources().getDisplayMetrics().density;
            int adWidth = (int) (width / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    act,
                    Math.max(320, adWidth)
            );

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "ads getAdaptiveAdSize() 예외 → 기본 배너 사용", e);
            return AdSize.BANNER;
        }
    }

    // ============================================================
    // 생명주기
    // ============================================================

    public void pause() {
        // Forwards pause to the current banner, if there is one, and logs exceptions instead of
        // rethrowing them; resume mirrors this.
        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "ads pause() 예외", e);
            }
        }
    }

    public void resume() {
        if (adView != null) {
            try {
                adView.resume();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "ads resume() 예외", e);
            }
        }
    }

    public void destroy() {

        // The pending retry is cancelled first so a queued reload cannot build a new AdView after
        // destroy. The view is destroyed but stays attached to the container, and the field is
        // nulled only if destroy does not throw.
        Logger.d(LOG_TAG1, LOG_TAG2, "ads [라이프사이클] destroy() - " + getStats());
        cancelRetry();

        if (adView != null) {
            try {
                adView.destroy();
                adView = null;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "ads destroy() 예외", e);
            }
        }
    }

    // ============================================================
    // Retry
    // ============================================================

    private void scheduleRetry() {

        // Once three retries have been scheduled without a success, later failures schedule
        // nothing more until a success resets retryCount.
        if (retryCount >= MAX_RETRY_COUNT) {
            Logger.d(LOG_TAG1, LOG_TAG2, "ads [재시도] 최대 재시도 횟수 도달 (" + MAX_RETRY_COUNT + "회) → 중단");
            return;
        }

        // Cancelling first keeps at most one pending retry.
        cancelRetry();

        // The delay is 30000 × 2^retryCount, read before the increment: 30000 ms for the first
        // retry, 60000 ms for the second and 120000 ms for the third.
        long delay = (long) (INITIAL_RETRY_DELAY_MS * Math.pow(2, retryCount));

        retryCount++;

        Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads [재시도] %d초 후 재시도 예약 (#%d/%d)", delay / 1000, retryCount, MAX_RETRY_COUNT));

        // 실행 시점에 호스트 Activity 를 다시 확인한 뒤 로드
        retryRunnable = () -> {
            // The host and the ad-free state are checked again when the delay expires, because the
            // Activity or Fragment may have gone in the meantime.
            Activity hostActivity = resolveActivity();
            if (hostActivity != null && !isAdFreePurchased()) {
                loadBannerInternal(hostActivity);
            }
        };

        retryHandler.postDelayed(retryRunnable, delay);
    }

    private void cancelRetry() {

        // Only the runnable this instance stored is removed, and the field is cleared so a later
        // call does nothing.
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    // ============================================================
    // 통계
    // ============================================================

    @NonNull
    public String getStats() {

        // Per-instance counters, unlike the static network maps.
        return String.format("로드: %d, 실패: %d, 노출: %d, 마지막네트워크: %s", loadedCount, failedCount, impressionCount, lastLoadedNetwork);
    }

    /**
     * Builds a text report from the two static maps; the lines follow HashMap iteration order,
     * which is unspecified.
     */
    public static String getNetworkStats() {

        StringBuilder s = new StringBuilder();

        s.append("=== 네트워크별 통계 ===\n");
        s.append("[로드 성공]\n");

        for (Map.Entry<String, Integer> e : sNetworkLoadCount.entrySet()) {
            s.append("  ").append(e.getKey()).append(": ").append(e.getValue()).append("회\n");
        }

        s.append("[로드 실패]\n");

        for (Map.Entry<String, Integer> e : sNetworkFailCount.entrySet()) {
            s.append("  ").append(e.getKey()).append(": ").append(e.getValue()).append("회\n");
        }

        return s.toString();
    }

    // ============================================================
    // 시간 출력
    // ============================================================

    private static String getCurrentTime() {
        // Formats the wall-clock time as hours, minutes, seconds and milliseconds.
        return sdf.format(new Date());
    }
}
