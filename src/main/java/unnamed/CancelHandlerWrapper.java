/*
 * Adapts one of three handle kinds to CancelHandler. The mode picks how the stored handle is cast
 * and cancelled, and toString makes the same choice so its label matches the behaviour.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandlerWrapper implements CancelHandler {
    /**
     * 0 means a ScheduledFuture, 1 a ResultCallback, and any other value a DisposableHandle; a
     * handle of another type throws ClassCastException on first use.
     */
    public final int mode;
    public final Object handle;

    public CancelHandlerWrapper(Object obj, int i) {
        this.mode = i;
        this.handle = obj;
    }

    @Override
    public final void cancel(Throwable th) {
        switch (this.mode) {
            // Passing false lets an already-running task finish instead of interrupting its
            // thread.
            case 0:
                ((ScheduledFuture) this.handle).cancel(false);
                break;
            case 1:
                ((ResultCallback) this.handle).invoke(th);
                break;
            default:
                ((DisposableHandle) this.handle).dispose();
                break;
        }
    }

    public final String toString() {
        switch (this.mode) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) this.handle) + ']';
            case 1:
                return "CancelHandler.UserSupplied[" + ((ResultCallback) this.handle).getClass().getSimpleName() + "@" + DurationKt.hexIdentity(this) + "]";
            default:
                return "DisposeOnCancel[" + ((DisposableHandle) this.handle) + ']';
        }
    }
}
