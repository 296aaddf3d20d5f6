/*
 * Defers one of four static calls until invoke runs, holding a target, an argument and the flag t
 * until then. The kind selects the call, and target and argument must have the types that call
 * casts to, or invoke throws ClassCastException.
 */
package unnamed;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.controllers.PublisherCallbacks;
import com.inmobi.media.Wl;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;

import org.xmlpull.v1.XmlPullParser;

public final class DispatchingSupplier implements ResultSupplier {
    public final int kind;

    public final Object target;

    public final Object argument;

    public final boolean t;
    public final Object invoke() {
        // Kinds 0 to 2 name fixed calls. Any other value uses Wl.a, with target as the
        // XmlPullParser and argument as the Wl.
        switch (this.kind) {
            case 0:
                return Http2Connection.ReaderRunnable.d((Http2Connection.ReaderRunnable) this.target, this.t, (Settings) this.argument);
            case 1:
                return InMobiBanner.a((InMobiBanner) this.target, (PublisherCallbacks) this.argument, this.t);
            case 2:
                return NavController.NavControllerNavigatorState.b((NavController.NavControllerNavigatorState) this.target, (NavBackStackEntry) this.argument, this.t);
            default:
                return Wl.a((XmlPullParser) this.target, this.t, (Wl) this.argument);
        }
    }

    public DispatchingSupplier(Object target, boolean t, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.t = t;
        this.argument = argument;
    }

    /**
     * Sets the same fields as the other constructor; only the position of the boolean among the
     * parameters differs.
     */
    public DispatchingSupplier(Object target, Object argument, boolean t, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.t = t;
    }
}
