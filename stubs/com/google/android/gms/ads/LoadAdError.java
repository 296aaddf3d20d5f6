// Stand-in for Google Mobile Ads (AdMob), which is not served at a usable version: no ad ever fills.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** No mediation response exists without an ad server. */
    @Nullable
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
