/*
 * Wraps a call on a BackgroundThreadStateHandler with a state object as a Runnable, so it can run
 * later on another thread. Variant 0 calls b and any other value calls c, each with the handler
 * and state stored at construction.
 */
package unnamed;

import androidx.media3.common.util.BackgroundThreadStateHandler;

public final class StateUpdateTask implements Runnable {
    public final BackgroundThreadStateHandler handler;
    public final Object state;
    public final int variant;

    public StateUpdateTask(BackgroundThreadStateHandler backgroundThreadStateHandler, Object state, int variant) {
        this.variant = variant;
        this.handler = backgroundThreadStateHandler;
        this.state = state;
    }

    public final void run() {
        switch (this.variant) {
            case 0:
                BackgroundThreadStateHandler.b(this.handler, this.state);
                return;
            default:
                BackgroundThreadStateHandler.c(this.handler, this.state);
                return;
        }
    }
}
