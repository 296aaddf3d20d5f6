/*
 * Defers one of two DelayedProgressHelper callbacks: run passes the helper and the wrapped
 * runnable to onShowDelayElapsed for kind 0 and to onTaskCompleted for any other kind.
 */
package unnamed;

import com.tordaro.SmartFileManager.util.DelayedProgressHelper;

public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final DelayedProgressHelper helper;
    public final Runnable runnable;

    public ProgressRunnable(DelayedProgressHelper helper, Runnable runnable, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        int i = kind;
        // The wrapped runnable is not run here; it is only handed to the helper.
        Runnable progressRunnable = runnable;
        DelayedProgressHelper progressHelper = helper;
        switch (i) {
            case 0:
                DelayedProgressHelper.onShowDelayElapsed(progressHelper, progressRunnable);
                return;
            default:
                DelayedProgressHelper.onTaskCompleted(progressHelper, progressRunnable);
                return;
        }
    }
}
