/*
 * Thin static wrappers that each make one platform call with no checks: a slice spec named
 * "RemoteEntry" at version 1, default-typeface variants by weight and italic style, a WebView data
 * directory suffix, two JobInfo.Builder options, and adding or testing a pending-intent slice
 * action.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.slice.Slice;
import android.app.slice.SliceItem;
import android.app.slice.SliceSpec;
import android.graphics.Typeface;
import android.net.NetworkRequest;
import android.webkit.WebView;

public abstract class CompatUtils {
    public static SliceSpec createRemoteEntrySpec() {
        return new SliceSpec("RemoteEntry", 1);
    }

    public static Typeface createTypefaceWithWeight(int weight) {
        // Weight uses the platform's 1 to 1000 scale, so 700 gives a bold non-italic default
        // typeface.
        return Typeface.create(Typeface.DEFAULT, weight, false);
    }

    public static Typeface createTypeface(int weight, boolean italic) {
        return Typeface.create(Typeface.DEFAULT, weight, italic);
    }

    public static void setWebViewDataDirectorySuffixAuth() {
        // The platform only accepts a suffix before any WebView is created in the process, so this
        // must run early.
        WebView.setDataDirectorySuffix("auth");
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void addPendingIntentSliceAction(Slice.Builder sliceBuilder, PendingIntent pendingIntent, Slice subSlice) {
        // The null is the subtype argument, so the action is added without one.
        sliceBuilder.addAction(pendingIntent, subSlice, (String) null);
    }

    public static boolean hasPendingIntentHint(SliceItem sliceItem) {
        return sliceItem.hasHint("androidx.credentials.provider.remoteEntry.SLICE_HINT_PENDING_INTENT");
    }
}
