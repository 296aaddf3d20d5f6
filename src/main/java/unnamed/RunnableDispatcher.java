/*
 * Adapts a ResultSupplier to Runnable. run passes the stored callback to one of three static entry
 * points, chosen once by kind, and does nothing else.
 */
package unnamed;

import androidx.core.view.ViewKt;

import com.vungle.ads.internal.util.ThreadUtil;

public final class RunnableDispatcher implements Runnable {
    public final ResultSupplier callback;
    public final int kind; // 0 = ThreadUtil.b, 1 = ThreadUtil.a, otherwise ViewKt.a

    public RunnableDispatcher(int kind, ResultSupplier callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: ThreadUtil.b(this.callback); break;
            case 1: ThreadUtil.a(this.callback); break;
            default: ViewKt.a(this.callback); break;
        }
    }

}
