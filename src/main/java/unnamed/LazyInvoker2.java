/*
 * Supplier that, on each invoke, passes its wrapped supplier to one of three static helpers,
 * chosen by kind 0, kind 1, or any other value.
 */
package unnamed;

import androidx.navigation.internal.NavControllerImpl;

import okhttp3.Handshake;

public final class LazyInvoker2 implements Supplier2 {
    public final int kind;
    public final Supplier2 source;

    public LazyInvoker2(int i, Supplier2 supplier2) {
        this.kind = i;
        this.source = supplier2;
    }

    @Override // unnamed.Supplier2
    public final Object invoke() {
        // No result is cached here, so every invoke reaches the helper again.
        switch (this.kind) {
            case 0:
                return Handshake.a(this.source);
            case 1:
                return NavControllerImpl.f(this.source);
            default:
                return com.inmobi.media.d.b(this.source);
        }
    }
}
