/*
 * Adapts a TaskDispatcher to java.util.concurrent.Executor, passing the shared empty dispatch
 * context on every execute.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DispatcherExecutor implements Executor {
    public final TaskDispatcher delegate;

    public DispatcherExecutor(TaskDispatcher dispatcher) {
        this.delegate = dispatcher;
    }

    @Override
    public final void execute(Runnable runnable) {
        TaskDispatcher delegate = this.delegate;
        EmptyDispatchContext context = EmptyDispatchContext.INSTANCE;
        // Runs inline when the dispatcher does not need to hop threads
        if (AbstractDataSource.needsDispatch(delegate, context)) {
            AbstractDataSource.dispatchTask(delegate, context, runnable);
        } else {
            // An inline run happens on the caller's thread, so the runnable has finished or thrown
            // before execute returns.
            runnable.run();
        }
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
