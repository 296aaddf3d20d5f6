// Stand-in for Google Mobile Ads (AdMob), which is not served at a usable version: no ad ever fills.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
