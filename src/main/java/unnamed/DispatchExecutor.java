/*
 * Executor whose mode is fixed at construction and picks where each Runnable goes: mode 2 runs it
 * on the calling thread, and the other modes hand it to static helpers in AndroidX classes.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper;
import androidx.webkit.WebStorageCompat;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    public final int mode;

    public DispatchExecutor(int i) {
        this.mode = i;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ArchTaskExecutor.a(runnable);
                break;
            case 1:
                ArchTaskExecutor.b(runnable);
                break;
            case 2:
                // Runs synchronously, so execute returns only after the task ends, and any
                // exception from the task reaches the caller.
                runnable.run();
                break;
            case 3:
                PlaybackVideoGraphWrapper.a(runnable);
                break;
            case 4:
                WebStorageCompat.b(runnable);
                break;
            // Any mode outside 0 to 4, negatives included, lands here.
            default:
                WebStorageCompat.a(runnable);
                break;
        }
    }
}
