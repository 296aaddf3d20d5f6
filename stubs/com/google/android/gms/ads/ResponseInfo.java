// Stand-in for Google Mobile Ads (AdMob), which is not served at a usable version: no ad ever fills.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** Never handed out by this stand-in (no ad loads); here for the callers' types. */
public final class ResponseInfo {
    private ResponseInfo() {
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.emptyList();
    }

    @Nullable
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return null;
    }
}
