/*
 * Adapts one static accessor of Tc to ResultSupplier. invoke passes the held Tc to the accessor
 * picked by kind and returns that result unchanged.
 */
package unnamed;

import com.inmobi.media.Tc;

public final class TcAccessor implements ResultSupplier {
    public final Tc source;
    public final int kind;   // 0=c, 1=e, 2=b, 3=a, otherwise d

    public TcAccessor(Tc source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int k = this.kind;
        Tc target = this.source;

        switch (k) {
            case 0: return Tc.c(target);
            case 1: return Tc.e(target);
            case 2: return Tc.b(target);
            case 3: return Tc.a(target);
            default: return Tc.d(target);
        }
    }
}
