/*
 * Logger that reports every level as enabled and, instead of writing output, records each call as
 * a RecordedEvent added to its queue.
 */
package unnamed;

import java.util.Queue;

public final class QueueLogger extends BaseLogger {
    private static final long serialVersionUID = -176083308134819629L;
    public String name;
    public DelegatingLogger sink;
    public Queue queue;

    @Override
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override
    public final boolean isErrorEnabled() {
        return true;
    }

    @Override
    public final boolean isInfoEnabled() {
        return true;
    }

    @Override
    public final boolean isWarnEnabled() {
        return true;
    }

    @Override
    public final boolean isDebugEnabled() {
        return true;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void handleLoggingCall(int level, Object[] args) {
        // The event keeps the level, the sink as its logger and the same argument array, not a
        // copy. The queue must be assigned before the first call, or add throws
        // NullPointerException.
        RecordedEvent event = new RecordedEvent();

        long timestamp = System.currentTimeMillis();
        event.level = level;

        DelegatingLogger caller = sink;
        event.logger = caller;

        String threadName = Thread.currentThread().getName();
        event.arguments = args;

        queue.add(event);
    }
}
