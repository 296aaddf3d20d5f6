/*
 * Presents a result future and a separate scheduled future as one ScheduledFuture and
 * ListenableFuture. The result, completion state, cancellation state and listeners come from the
 * delegate, while the delay and the ordering come from the scheduled future. Cancellation reaches
 * the scheduled future only after the delegate accepts it.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ForwardingScheduledFuture
extends ForwardingObject
implements ScheduledFuture,
ListenableFuture,
Future {
    /**
     * Source of the result and of the done and cancelled state; delegate() also returns it for
     * ForwardingObject.
     */
    public final DelegateFuture delegate;
    public final ScheduledFuture scheduled;

    public ForwardingScheduledFuture(DelegateFuture delegateFuture, ScheduledFuture scheduledFuture) {
        this.delegate = delegateFuture;
        this.scheduled = scheduledFuture;
    }

    @Override
    public final void addListener(Runnable runnable, Executor executor) {
        this.delegate.addListener(runnable, executor);
    }

    public final boolean cancelDelegate(boolean mayInterrupt) {
        return this.delegate.cancel(mayInterrupt);
    }

    @Override
    public final boolean cancel(boolean mayInterrupt) {
        boolean cancelled = this.cancelDelegate(mayInterrupt);
        // If the delegate cannot be cancelled, for example because it has already completed,
        // cancel returns false and the scheduled task is left alone. The result of the scheduled
        // cancel is ignored.
        if (cancelled) {
            this.scheduled.cancel(mayInterrupt);
        }
        return cancelled;
    }

    @Override
    public final int compareTo(Object object) {
        // Ordering uses the scheduled delay, so the argument must be a Delayed, or a
        // ClassCastException follows.
        return this.scheduled.compareTo((Delayed)object);
    }

    @Override
    public final Object delegate() {
        return this.delegate;
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, timeUnit);
    }

    @Override
    public final long getDelay(TimeUnit timeUnit) {
        return this.scheduled.getDelay(timeUnit);
    }

    @Override
    public final boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.delegate.isDone();
    }
}
