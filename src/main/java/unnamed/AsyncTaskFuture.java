/*
 * Runs one user task, either an AsyncCallable or a plain Callable, and reports its outcome to a
 * TrustedFutureTask. The kind field is fixed by whichever constructor is used, and it picks the
 * branch in every override. runTask calls the task, onSuccess and onFailure pass its result or
 * failure to the future, isTaskDone asks the future whether it has finished, and describeTask uses
 * the task's own toString.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

public final class AsyncTaskFuture extends InterruptibleTask {
    public final int kind; // 0 = AsyncCallable, 1 = Callable
    public final TrustedFutureTask future;
    public final Object task; // holds AsyncCallable or Callable depending on kind

    public AsyncTaskFuture(TrustedFutureTask future, AsyncCallable task) {
        super();
        this.kind = 0;
        this.future = future;
        // Dereferences the task so that a null argument throws NullPointerException here, at
        // construction, rather than later in runTask.
        task.getClass();
        this.task = task;
    }

    public AsyncTaskFuture(TrustedFutureTask future, Callable task) {
        super();
        this.kind = 1;
        this.future = future;
        task.getClass();
        this.task = task;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 0: // AsyncCallable
                this.future.setException(throwable);
                break;
            default: // Callable
                this.future.setException(throwable);
                break;
        }
    }

    @Override
    public final void onSuccess(Object value) {
        switch (this.kind) {
            case 0: // AsyncCallable - expects Future
                // An async task yields a ListenableFuture, so the value goes to setFuture. The
                // outer future then takes on that future's outcome instead of holding the future
                // object itself as its value.
                this.future.setFuture((ListenableFuture) value);
                break;
            default: // Callable - direct set
                this.future.set(value);
                break;
        }
    }

    @Override
    public final boolean isTaskDone() {
        switch (this.kind) {
            case 0: // AsyncCallable
                return this.future.isDone();
            default: // Callable
                return this.future.isDone();
        }
    }

    @Override
    public final Object runTask() {
        try {
            switch (this.kind) {
                case 0: // AsyncCallable
                    AsyncCallable asyncCallable = (AsyncCallable) this.task;
                    ListenableFuture result = asyncCallable.call();
                    IntCompare.checkNotNull(asyncCallable, "AsyncCallable.call returned null instead of a Future. Did you mean to return immediateFuture(null)? %s", result);
                    return result;
                default: // Callable
                    return ((java.util.concurrent.Callable<?>) this.task).call();
            }
        } catch (Throwable thrown) {
            // Rethrows the task's own throwable as it is, without wrapping, even when it is a
            // checked exception that runTask does not declare.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String describeTask() {
        switch (this.kind) {
            case 0: // AsyncCallable
                return ((AsyncCallable) this.task).toString();
            default: // Callable
                return ((java.util.concurrent.Callable<?>) this.task).toString();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast check runs and the original throwable propagates.
        // The RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }

}
