/*
 * Adapts Google Mobile Ads AdListener callbacks to one of two listener holders, running the base
 * AdListener behavior before forwarding each event. The variant chosen at construction decides
 * whether holder is cast to BannerListenerHolder or NativeListenerHolder, so a mismatched pair
 * throws ClassCastException on the first event. On a failed load it also detaches the ad view from
 * its container before reporting the error code and message to the holder's listener.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdViewListener extends AdListener {
    // 0: holder is a BannerListenerHolder, otherwise a NativeListenerHolder
    public final int variant;
    /**
     * Kept as Object so one class serves both holder types; every callback casts it according to
     * variant.
     */
    public final Object holder;

    public AdViewListener(Object holder, int variant) {
        this.variant = variant;
        this.holder = holder;
    }

    public final void onAdClosed() {
        // Any variant other than 0 takes the native-holder path, here and in every other callback.
        switch (this.variant) {
            case 0:
                super.onAdClosed();
                ((BannerListenerHolder) this.holder).listener.onAdClosed();
                return;
            default:
                super.onAdClosed();
                ((NativeListenerHolder) this.holder).listener.onAdClosed();
                return;
        }
    }

    public final void onAdClicked() {
        switch (this.variant) {
            case 0:
                super.onAdClicked();
                ((BannerListenerHolder) this.holder).listener.onAdClicked();
                return;
            default:
                super.onAdClicked();
                ((NativeListenerHolder) this.holder).listener.onAdClicked();
                return;
        }
    }

    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        switch (this.variant) {
            case 0:
                super.onAdFailedToLoad(loadAdError);
                BannerState bannerState = ((BannerListenerHolder) this.holder).state;
                // The view is removed only when both the container and the ad view are set. A
                // failure before either exists skips removal but still reaches the listener.
                if (bannerState.container != null) {
                    if (bannerState.adView != null) {
                        bannerState.container.removeView(bannerState.adView);
                    }
                }
                ((BannerListenerHolder) this.holder).listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                return;
            default:
                super.onAdFailedToLoad(loadAdError);
                AdContainerState adContainerState = ((NativeListenerHolder) this.holder).state;
                if (adContainerState.container != null) {
                    if (adContainerState.adView != null) {
                        adContainerState.container.removeView(adContainerState.adView);
                    }
                }
                ((NativeListenerHolder) this.holder).listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                return;
        }
    }

    public final void onAdOpened() {
        switch (this.variant) {
            case 0:
                super.onAdOpened();
                ((BannerListenerHolder) this.holder).listener.onAdOpened();
                return;
            default:
                super.onAdOpened();
                ((NativeListenerHolder) this.holder).listener.onAdOpened();
                return;
        }
    }

    public final void onAdLoaded() {
        switch (this.variant) {
            case 0:
                super.onAdLoaded();
                ((BannerListenerHolder) this.holder).listener.onAdLoaded();
                return;
            default:
                super.onAdLoaded();
                ((NativeListenerHolder) this.holder).listener.onAdLoaded();
                return;
        }
    }

    public final void onAdImpression() {
        switch (this.variant) {
            case 0:
                super.onAdImpression();
                ((BannerListenerHolder) this.holder).listener.onAdImpression();
                return;
            default:
                super.onAdImpression();
                ((NativeListenerHolder) this.holder).listener.onAdImpression();
                return;
        }
    }
}
