/*
 * Wraps a TaskDispatcher under a display name: dispatch, dispatchYield and isDispatchNeeded go to
 * the wrapped dispatcher, while delay and timeout calls go to its own DelaySupport or, when it has
 * none, to MainDispatcherLoader.MAIN_DISPATCHER. toString returns the given name, so that name,
 * not the wrapped dispatcher's, is what shows in output.
 */
package unnamed;

public final class DelegatingDispatcher extends TaskDispatcher implements DelaySupport {
    public final DelaySupport delegate;
    public final TaskDispatcher dispatcher;
    public final String name;

    public DelegatingDispatcher(TaskDispatcher dispatcher, String name) {
        DelaySupport delaySupport;
        if (dispatcher instanceof DelaySupport) {
            delaySupport = (DelaySupport) dispatcher;
        } else {
            delaySupport = null;
        }
        // Falls back to the shared delay implementation when the wrapped dispatcher has none
        this.delegate = delaySupport == null ? MainDispatcherLoader.MAIN_DISPATCHER : delaySupport;
        this.dispatcher = dispatcher;
        this.name = name;
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, ResumableContinuation continuation) {
        // The delay runs on the source chosen in the constructor, which can differ from the
        // dispatcher that runs tasks.
        this.delegate.scheduleResumeAfterDelay(timeMillis, continuation);
    }

    @Override
    public final void dispatch(DispatchContext context, Runnable runnable) {
        this.dispatcher.dispatch(context, runnable);
    }

    @Override
    public final void dispatchYield(DispatchContext context, Runnable runnable) {
        this.dispatcher.dispatchYield(context, runnable);
    }

    @Override
    public final boolean isDispatchNeeded(DispatchContext context) {
        return this.dispatcher.isDispatchNeeded(context);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, TimedTask task, DispatchContext context) {
        // Timeouts share the same delay source as scheduleResumeAfterDelay, so both follow the
        // constructor's fallback rule.
        return this.delegate.invokeOnTimeout(timeMillis, task, context);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
