/*
 * Bridges the ads SDK's full-screen content callback to a listener held by one of four ad holder
 * types. The SDK calls the five overridden methods when the ad is clicked, shown, recorded as an
 * impression, dismissed, or fails to show. Each method first runs the base
 * FullScreenContentCallback behaviour, then calls the matching method on owner.listener. The kind
 * and owner pair is fixed at construction, so one instance serves a single holder, and every cast
 * must agree with the owner passed in.
 */
package unnamed;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * FullScreenContentCallback that forwards each event to the listener of the owning ad holder.
 *
 * <p>Selected by {@code kind}:
 * <ul>
 *   <li>0 — InterstitialAdHolder
 *   <li>1 — RewardedAdHolder
 *   <li>2 — AppOpenAdHolder
 *   <li>other — RewardedInterstitialAdHolder
 * </ul>
 */
public final class AdCallbackForwarder extends FullScreenContentCallback {

    /**
     * Read by every callback to decide which holder type owner is cast to; it is final, so the
     * choice cannot change after construction.
     */
    public final int   kind;
    /**
     * Held as Object so one class can serve all holder types; a kind that does not match the
     * owner's real type throws ClassCastException, and a null listener field throws
     * NullPointerException, only when the first event arrives.
     */
    public final Object owner;

    /**
     * Stores both values with no check, so a wrong pairing only surfaces when the SDK delivers an
     * event.
     */
    public AdCallbackForwarder(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public void onAdClicked() {
        // Every branch calls super before forwarding, so the base class behaviour has already run
        // even if the listener call then throws.
        switch (kind) {
            case 0:
                super.onAdClicked();
                ((InterstitialAdHolder) owner).listener.onAdClicked();
                break;
            case 1:
                super.onAdClicked();
                ((RewardedAdHolder) owner).listener.onAdClicked();
                break;
            case 2:
                super.onAdClicked();
                ((AppOpenAdHolder) owner).listener.onAdClicked();
                break;
            case 3:
            default:
                super.onAdClicked();
                ((RewardedInterstitialAdHolder) owner).listener.onAdClicked();
                break;
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The SDK's dismissed event reaches the listener as onAdClosed.
        switch (kind) {
            case 0:
                super.onAdDismissedFullScreenContent();
                ((InterstitialAdHolder) owner).listener.onAdClosed();
                break;
            case 1:
                super.onAdDismissedFullScreenContent();
                ((RewardedAdHolder) owner).listener.onAdClosed();
                break;
            case 2:
                super.onAdDismissedFullScreenContent();
                ((AppOpenAdHolder) owner).listener.onAdClosed();
                break;
            case 3:
            default:
                super.onAdDismissedFullScreenContent();
                ((RewardedInterstitialAdHolder) owner).listener.onAdClosed();
                break;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The listener gets the error's numeric code and its toString() text rather than the
        // AdError object itself.
        switch (kind) {
            case 0:
                super.onAdFailedToShowFullScreenContent(adError);
                ((InterstitialAdHolder) owner).listener
                        .onAdFailedToShow(adError.getCode(),
                                adError.toString());
                break;
            case 1:
                super.onAdFailedToShowFullScreenContent(adError);
                ((RewardedAdHolder) owner).listener
                        .onAdFailedToShow(adError.getCode(),
                                adError.toString());
                break;
            case 2:
                super.onAdFailedToShowFullScreenContent(adError);
                ((AppOpenAdHolder) owner).listener
                        .onAdFailedToShow(adError.getCode(),
                                adError.toString());
                break;
            case 3:
            // Kind 3 and any unlisted value, such as 5 or -1, take this branch, so the owner must
            // then be a RewardedInterstitialAdHolder.
            default:
                super.onAdFailedToShowFullScreenContent(adError);
                ((RewardedInterstitialAdHolder) owner).listener
                        .onAdFailedToShow(adError.getCode(),
                                adError.toString());
                break;
        }
    }

    @Override
    public void onAdImpression() {
        // Impressions are forwarded under the same name for every holder type.
        switch (kind) {
            case 0:
                super.onAdImpression();
                ((InterstitialAdHolder) owner).listener.onAdImpression();
                break;
            case 1:
                super.onAdImpression();
                ((RewardedAdHolder) owner).listener.onAdImpression();
                break;
            case 2:
                super.onAdImpression();
                ((AppOpenAdHolder) owner).listener.onAdImpression();
                break;
            case 3:
            default:
                super.onAdImpression();
                ((RewardedInterstitialAdHolder) owner).listener.onAdImpression();
                break;
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // The SDK's shown event reaches the listener as onAdOpened.
        switch (kind) {
            case 0:
                super.onAdShowedFullScreenContent();
                ((InterstitialAdHolder) owner).listener.onAdOpened();
                break;
            case 1:
                super.onAdShowedFullScreenContent();
                ((RewardedAdHolder) owner).listener.onAdOpened();
                break;
            case 2:
                super.onAdShowedFullScreenContent();
                ((AppOpenAdHolder) owner).listener.onAdOpened();
                break;
            case 3:
            default:
                super.onAdShowedFullScreenContent();
                ((RewardedInterstitialAdHolder) owner).listener.onAdOpened();
                break;
        }
    }
}
