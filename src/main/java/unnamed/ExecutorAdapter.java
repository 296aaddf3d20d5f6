/*
 * Executor that hands each runnable to one of two owners, chosen by mode. Mode 0 treats the target
 * as a BackgroundThreadStateHandler and runs the runnable in the background; any other mode passes
 * the target, as a SimpleBasePlayer, to SimpleBasePlayer.t.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.BackgroundThreadStateHandler;

import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    public final int mode;
    /**
     * Its type must match the mode; otherwise the cast throws ClassCastException when execute
     * runs.
     */
    public final Object target;

    public ExecutorAdapter(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void execute(Runnable runnable) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((BackgroundThreadStateHandler) obj).runInBackground(runnable);
                return;
            default:
                SimpleBasePlayer.t((SimpleBasePlayer) obj, runnable);
                return;
        }
    }
}
