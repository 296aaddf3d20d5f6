// Stand-in for Google Mobile Ads (AdMob), which is not served at a usable version: no ad ever fills.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

/** Never handed out by this stand-in (no ad loads); here for the callers' types. */
public final class AdapterResponseInfo {
    private AdapterResponseInfo() {
    }

    public String getAdapterClassName() {
        return "";
    }

    @Nullable
    public AdError getAdError() {
        return null;
    }

    public long getLatencyMillis() {
        return 0;
    }

    public String getAdSourceName() {
        return "";
    }

    public String getAdSourceId() {
        return "";
    }
}
