/*
 * ResultCallback that routes invoke to one of five static methods chosen by kind 0 to 3, with
 * every other value taking the last branch. Each branch casts the stored target and the argument
 * to the types its method needs, so a mismatch throws ClassCastException.
 */
package unnamed;

import com.inmobi.media.J2;
import com.inmobi.media.Lf;

public final class FunctionAdapter implements ResultCallback {
    public final int kind;
    public final Object target;

    public FunctionAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Unboxing throws NullPointerException when obj is null.
            case 0: return com.inmobi.media.pi.a((com.inmobi.media.pi) target, ((Boolean) obj).booleanValue());
            case 1: return com.inmobi.media.qa.a((com.inmobi.media.qa) target, (com.inmobi.media.e6) obj);
            case 2: return com.inmobi.media.v5.a((com.inmobi.media.v5) target, (Throwable) obj);
            case 3: return com.inmobi.media.v7.a((Lf) target, (com.inmobi.media.pi) obj);
            default: return com.inmobi.media.wk.a((com.inmobi.media.wk) target, (J2) obj);
        }
    }
}
