/*
 * Loads and shows one AdMob interstitial for a single Activity, keeping at most one ready ad in
 * mInterstitialAd. loadAd requests an ad asynchronously; on success the callback stores it and
 * attaches a full-screen callback that clears the field and starts the next load whenever the ad
 * is dismissed or fails to show. The isAdFreePurchased flag gates loading, load completion and
 * showing, and clears any held ad in each of those places. loadAd must have completed successfully
 * before showAdIfAvailable can display anything; otherwise it only logs.
 */
package com.tordaro.SmartFileManager.utils;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialManager {

    private static final String LOG_TAG1 =  "AdmobInterstitialManager";
    private static final String LOG_TAG2 =  "FM";

    /**
     * Held strongly and used both as the load context and as the Activity the ad is shown over.
     */
    private final Activity mActivity;
    private final String adUnitId;

    private InterstitialAd mInterstitialAd;
    /**
     * Starts false and changes only through setAdFreePurchased.
     */
    private boolean isAdFreePurchased = false;

    public AdmobInterstitialManager(@NonNull Activity activity, @NonNull String adUnitId) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads AdmobInterstitialManager() 생성: " + activity.getClass().getSimpleName());
        this.mActivity = activity;
        this.adUnitId = adUnitId;
    }

    /** 결제 상태 갱신 */
    public void setAdFreePurchased(boolean purchased) {
        isAdFreePurchased = purchased;
        // Turning the flag back to false does not reload; the caller has to call loadAd again.
        if (isAdFreePurchased) {
            // 이미 로딩된 광고가 있다면 해제
            mInterstitialAd = null;
            Logger.w(LOG_TAG1, LOG_TAG2, "유료 결제 완료 → 기존 로딩된 전면광고 객체 해제");
        }
    }

    /** 외부에서 즉시 광고 해제 */
    public void clearAd() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads clearAd() : 강제 광고 객체 해제");
        mInterstitialAd = null;
    }

    /** 결제 여부 확인 */
    public boolean isAdFreePurchased() {
        return isAdFreePurchased;
    }

    /** 광고 로드 여부 확인 */
    public boolean isAdLoaded() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdLoaded()");
        return (mInterstitialAd != null);
    }

    /** 전면 광고 로드 */
    public void loadAd() {
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태이므로 loadAd() 생략/해제");
            mInterstitialAd = null;
            return;
        }

        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd()");

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so mInterstitialAd stays null until a callback arrives; if
        // loadAd is called again meanwhile, the last successful callback decides which ad is kept.
        InterstitialAd.load(mActivity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The flag is checked again because it may have been set between the
                        // request and this callback.
                        if (isAdFreePurchased) {
                            // 로딩 중 결제가 끝났을 수 있으므로 즉시 해제
                            mInterstitialAd = null;
                            Logger.w(LOG_TAG1, LOG_TAG2, "로딩 직후 결제됨 → 광고 객체 해제");
                            return;
                        }
                        mInterstitialAd = ad;
                        setFullScreenContentCallback();
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : Interstitial Ad is loaded and ready");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError e) {
                        // A failed load only clears the field; no retry is scheduled here.
                        mInterstitialAd = null;
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToLoad() : " + e.getMessage());
                    }
                });
    }

    /** 전체 화면 콜백 설정 */
    private void setFullScreenContentCallback() {
        if (mInterstitialAd == null) return;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdShowedFullScreenContent() : Ad shown");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // An interstitial is single-use, so it is dropped and a new one is requested;
                // isAdLoaded() reports false until that load finishes.
                mInterstitialAd = null;
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdDismissedFullScreenContent() : Ad dismissed");
                // 닫힌 뒤 다음을 위해 프리로드
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mInterstitialAd = null;
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToShowFullScreenContent() : " + adError.getMessage());
                // 실패 시 다시 로드 시도
                loadAd();
            }
        });
    }

    /** 준비된 경우에만 광고 표시 */
    public void showAdIfAvailable() {
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태 → showAdIfAvailable() 무시");
            mInterstitialAd = null;
            return;
        }

        if (mInterstitialAd != null) {
            // 표시 전 시스템 UI 플래그 초기화
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Before showing, API 30+ lets the decor fit system windows again, while older
                // levels reset all system UI visibility flags to 0.
                mActivity.getWindow().setDecorFitsSystemWindows(true);
            } else {
                mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
            // show() leaves the field set; it is cleared only by the dismiss or show-failure
            // callbacks.
            mInterstitialAd.show(mActivity);
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() : Interstitial Ad not ready");
        }
    }
}
