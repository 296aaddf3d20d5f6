/*
 * Manages one interstitial ad for an activity: it loads an ad, keeps it until it is shown, and
 * loads the next one once the current ad closes or fails to show. `mInterstitialAd` is the shared
 * state, and a null value means no ad is ready. `loadAd` fills it asynchronously through its load
 * callback. `showAdIfAvailable` displays it, and the full-screen callback attached after each load
 * clears it and triggers the next load. `isAdFreePurchased` and the consent check gate both
 * loading and showing, and the rest of the class writes diagnostic logs of the load result and the
 * mediation adapters tried.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;
import java.util.Locale;

public class AdmobInterstitialManager {

    private static final String LOG_TAG1 = "AdmobInterstitialManager";
    private static final String LOG_TAG2= "FM";

    private final Activity mActivity;
    private final String adUnitId;
    /**
     * Non-null only between a successful `onAdLoaded` and the next dismissal, show failure, load
     * failure, `clearAd()` or ad-free purchase; every one of those paths sets it back to null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Once true, it blocks loading and showing, and it also discards an ad that finishes loading
     * afterwards.
     */
    private boolean isAdFreePurchased = false;
    /**
     * Shared by every load started from this instance; if `loadAd()` runs again before an earlier
     * load finishes, the earlier callback measures its time from the later start.
     */
    private long loadStartTime = 0;


    /**
     * The activity is kept for the manager's lifetime and is used for the ad request, the consent
     * lookup and the window adjusted before showing.
     */
    public AdmobInterstitialManager(@NonNull Activity activity, @NonNull String adUnitId) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads AdmobInterstitialManager() 생성: " + activity.getClass().getSimpleName());

        this.mActivity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * 미디에이션 어댑터 클래스명에서 네트워크 이름 식별
     */
    private String identifyNetwork(String adapterClassName) {
        // Both a null and an empty class name give "Unknown" rather than falling through to the
        // substring fallback.
        if (adapterClassName == null || adapterClassName.isEmpty()) {
            return "Unknown";
        }

        // `Locale.ROOT` keeps the lowercase conversion independent of the device language, so
        // keyword matching behaves the same on every locale.
        String lowerName = adapterClassName.toLowerCase(Locale.ROOT);

        // Checks run in order and the first matching keyword wins, so a class name containing
        // keywords from two branches gets the earlier label.
        if (lowerName.contains("facebook") || lowerName.contains("fan") || lowerName.contains("meta")) {
            return "Meta";
        } else if (lowerName.contains("pangle") || lowerName.contains("bytedance") || lowerName.contains("tiktok")) {
            return "Pangle";
        } else if (lowerName.contains("mintegral") || lowerName.contains("mtg")) {
            return "Mintegral";
        } else if (lowerName.contains("applovin")) {
            return "AppLovin";
        } else if (lowerName.contains("inmobi")) {
            return "InMobi";
        } else if (lowerName.contains("unity")) {
            return "UnityAds";
        } else if (lowerName.contains("vungle") || lowerName.contains("liftoff")) {
            return "Vungle";
        } else if (lowerName.contains("admob") || lowerName.contains("google")) {
            return "AdMob";
        }

        // 그 외: 클래스명 마지막 부분 반환
        int lastDot = adapterClassName.lastIndexOf('.');
        // Fallback for unmatched names: "com.example.SomeAdapter" returns "SomeAdapter", and a
        // name with no dot is returned whole.
        return lastDot >= 0 ? adapterClassName.substring(lastDot + 1) : adapterClassName;
    }

    /**
     * 미디에이션 워터폴 로그 출력
     */
    private void logMediationWaterfall(ResponseInfo responseInfo) {
        if (responseInfo == null) return;

        List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();
        // Returns without logging anything when there is no response info or no adapter entries.
        if (adapterResponses == null || adapterResponses.isEmpty()) return;

        Logger.d(LOG_TAG1, LOG_TAG2, "ads --- 미디에이션 워터폴 ---");
        // Entries are numbered from 1 in the order the response lists them, so the third adapter
        // logs as "[3]" along with its latency and either its error code or success.
        for (int i = 0; i < adapterResponses.size(); i++) {
            AdapterResponseInfo adapterResponse = adapterResponses.get(i);
            String networkName = identifyNetwork(adapterResponse.getAdapterClassName());
            long latencyMs = adapterResponse.getLatencyMillis();
            AdError adError = adapterResponse.getAdError();

            if (adError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 지연: %dms | 실패: %d",
                        i + 1, networkName, latencyMs, adError.getCode()));
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 지연: %dms | 성공",
                        i + 1, networkName, latencyMs));
            }
        }
    }

    private void setFullScreenContentCallback() {
        // Called only from `onAdLoaded` after the field is assigned, so this guard covers the
        // field having been cleared in between.
        if (mInterstitialAd == null) return;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                // Clearing the reference first means a later `showAdIfAvailable()` cannot reuse a
                // consumed ad. Reloading right away chains load, show, dismiss and load, so an ad
                // is usually ready for the next show.
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdDismissedFullScreenContent() : Ad dismissed");

                // ✅ 다음 광고 미리 로드 (메모리 캐싱)
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when fullscreen content failed to show.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                // Each show failure drops the ad and starts exactly one new load, so repeated
                // failures produce one reload per failure.
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToShowFullScreenContent() : " + adError.getMessage());

                // ✅ 재시도
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                Logger.w(LOG_TAG1, LOG_TAG2, "ads [노출] 전면 광고 표시됨");

                // ✅ 표시된 어댑터 정보
                if (mInterstitialAd != null) {
                    // The null check covers the ad being cleared by `clearAd()` or an ad-free
                    // purchase between the call to show and this callback.
                    ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
                    if (responseInfo != null) {
                        AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();
                        if (loadedAdapter != null) {
                            Logger.w(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + identifyNetwork(loadedAdapter.getAdapterClassName()));
                            Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
                        }
                    }
                }
                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
            }
        });
    }

    /**
     * Drops the held ad without changing the purchase flag, so the next `loadAd()` will request a
     * fresh ad.
     */
    public void clearAd() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads clearAd() : 강제 광고 객체 해제");
        mInterstitialAd = null;
    }

    public boolean isAdFreePurchased() {
        return isAdFreePurchased;
    }

    /**
     * True only means an ad object is held; the purchase flag and consent are still checked
     * separately by `showAdIfAvailable()`.
     */
    public boolean isAdLoaded() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdLoaded()");
        return mInterstitialAd != null;
    }

    public void loadAd() {

        // The purchase check comes before the consent lookup, so ad-free users never reach the
        // consent manager or the network, and any held ad is also released.
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태이므로 loadAd() 생략/해제");
            mInterstitialAd = null;
            return;
        }

        // GDPR: 동의 없으면 전면 광고 로드 안 함
        if (!GoogleMobileAdsConsentManager.getInstance(mActivity).canRequestAds()) {
            // Unlike the purchase branch, this path leaves an already loaded ad in place.
            Logger.w(LOG_TAG1, LOG_TAG2, "ads canRequestAds()=false → 전면 loadAd 스킵 (UMP 동의 대기)");
            return;
        }

        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd()");

        // 로드 시작 시간 기록
        loadStartTime = SystemClock.elapsedRealtime();

        // `loadStartTime` is taken just before the request with `elapsedRealtime()`, which counts
        // since boot and is unaffected by clock changes. A start at 10,000 ms and a callback at
        // 10,850 ms log 850 ms.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous and `loadAd()` returns immediately, so `isAdLoaded()` stays
        // false until `onAdLoaded` runs.
        InterstitialAd.load(mActivity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // ★ 예외 처리: 로딩 중 구매가 완료된 경우 즉시 해제
                        if (isAdFreePurchased) {
                            // Handles a purchase that completed while the request was in flight;
                            // the delivered ad is simply not stored, and no full-screen callback
                            // is attached.
                            mInterstitialAd = null;
                            Logger.w(LOG_TAG1, LOG_TAG2, "로딩 직후 결제됨 → 광고 객체 해제");
                            return;
                        }

                        // The field must be assigned before `setFullScreenContentCallback()`,
                        // because that method reads the field and returns early on null.
                        mInterstitialAd = interstitialAd;
                        setFullScreenContentCallback();

                        // 로드 완료 시간 계산
                        long loadTime = SystemClock.elapsedRealtime() - loadStartTime;

                        // ✅ 로드 성공 로그
                        ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                        // With response info present, the summary uses the loaded adapter if one
                        // is reported, otherwise only the elapsed time. The per-adapter waterfall
                        // is logged either way.
                        if (responseInfo != null) {
                            // 성공한 어댑터 정보
                            AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();
                            if (loadedAdapter != null) {
                                String adapterClassName = loadedAdapter.getAdapterClassName();
                                String networkName = identifyNetwork(adapterClassName);

                                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads [로드 성공] 전면 광고");
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + networkName);
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads   어댑터: " + adapterClassName);
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + loadTime + "ms");
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스ID: " + loadedAdapter.getAdSourceId());
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                            } else {
                                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : 전면 광고 로드 완료 (소요시간: " + loadTime + "ms)");
                            }

                            // 미디에이션 워터폴 로그
                            logMediationWaterfall(responseInfo);
                        } else {
                            Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : 전면 광고 로드 완료 (소요시간: " + loadTime + "ms)");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // A failed load also discards any ad still held from an earlier load. No
                        // retry is scheduled here; the next load comes from a caller or a later
                        // full-screen callback.
                        mInterstitialAd = null;

                        // 실패 시간 계산
                        long loadTime = SystemClock.elapsedRealtime() - loadStartTime;

                        Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads [로드 실패] 전면 광고");
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러코드: " + adError.getCode());
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러메시지: " + adError.getMessage());
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러도메인: " + adError.getDomain());
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + loadTime + "ms");

                        // 미디에이션 워터폴 로그 (실패 시에도 어떤 네트워크가 시도되었는지 확인)
                        ResponseInfo responseInfo = adError.getResponseInfo();
                        // The failure path lists adapters itself rather than through
                        // `logMediationWaterfall`, so it can add each error message at error
                        // level. An entry without an error is logged at debug level as still
                        // waiting.
                        if (responseInfo != null) {
                            Logger.e(LOG_TAG1, LOG_TAG2, "ads --- 어댑터별 응답 ---");
                            List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();
                            if (adapterResponses != null) {
                                for (int i = 0; i < adapterResponses.size(); i++) {
                                    AdapterResponseInfo adapterResponse = adapterResponses.get(i);
                                    String networkName = identifyNetwork(adapterResponse.getAdapterClassName());

                                    AdError error = adapterResponse.getAdError();
                                    if (error != null) {
                                        Logger.e(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT,
                                                "ads   [%d] %s | 에러: %d - %s",
                                                i + 1, networkName, error.getCode(), error.getMessage()));
                                    } else {
                                        Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT,
                                                "ads   [%d] %s | 응답 대기중",
                                                i + 1, networkName));
                                    }
                                }
                            }
                        }
                        Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
                    }
                });
    }

    /**
     * Setting the flag to false does not start a load; a caller has to invoke `loadAd()` again to
     * resume ads.
     */
    public void setAdFreePurchased(boolean adFreePurchased) {
        this.isAdFreePurchased = adFreePurchased;
        if (adFreePurchased) {
            mInterstitialAd = null;
            Logger.w(LOG_TAG1, LOG_TAG2, "유료 결제 완료 → 기존 로딩된 전면광고 객체 해제");
        }
    }

    public void showAdIfAvailable() {

        // This is the same purchase gate as in `loadAd()`, and any held ad is released.
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태 → showAdIfAvailable() 무시");
            mInterstitialAd = null;
            return;
        }

        // GDPR: 동의 없으면 이미 로드된 광고도 표시하지 않음
        if (!GoogleMobileAdsConsentManager.getInstance(mActivity).canRequestAds()) {
            // Consent blocks display even for an ad loaded while consent was available; the ad
            // stays held for a later call.
            Logger.w(LOG_TAG1, LOG_TAG2, "ads canRequestAds()=false → showAdIfAvailable 스킵");
            return;
        }

        // A missing ad is only logged and no load is triggered here, so callers rely on the reload
        // chain or an explicit `loadAd()`.
        if (mInterstitialAd != null) {
            // The window is switched to fit the system windows before the ad is shown, and nothing
            // in this class switches it back afterwards.
            WindowCompat.setDecorFitsSystemWindows(mActivity.getWindow(), true);
            mInterstitialAd.show(mActivity);
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() : Interstitial Ad not ready");
        }
    }

}
