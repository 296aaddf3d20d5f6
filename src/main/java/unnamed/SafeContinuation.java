/*
 * Continuation whose resume path is guarded by an atomically updated decision integer. resumeWith
 * simply forwards to tryResume.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SafeContinuation extends CoroutineContinuation {
    /**
     * A field updater over _decision$volatile avoids a separate atomic object per instance; the
     * name string must match the declared field exactly.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SafeContinuation.class, "_decision$volatile");
    private volatile int _decision$volatile;

    @Override
    public final void resumeWith(Object result) {
        tryResume(result);
    }

    @Override
    public final void tryResume(Object result) {
        AtomicIntegerFieldUpdater updater;
        // State 1 resumes the delegate, state 0 is switched to 2, anything else is an error
        do {
            updater = decisionUpdater;
            int decision = updater.get(this);
            if (decision != 0) {
                if (decision == 1) {
                    // Resumes through the intercepted delegate, passing the result through
                    // ResultStates.recover.
                    AbstractDataSource.resumeCancellable(LogHelper.intercept(delegate), ResultStates.recover(result));
                    return;
                }
                ErrorUtils.fail("Already resumed");
                return;
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }

    public SafeContinuation(lm delegate, sm context) {
        super(delegate, context);
    }
}
