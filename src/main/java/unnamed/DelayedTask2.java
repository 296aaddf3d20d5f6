/*
 * Base for a task due at an absolute nanoTime that lives in a DelayedTaskQueue: tryScheduleOn
 * inserts it while holding the task's lock and then the queue's lock, compareTo orders tasks by
 * deadline, and dispose takes the task out of its queue. The _heap field doubles as state: it
 * holds the owning queue, or the DISPOSED_TASK marker once disposed, after which scheduling
 * returns 2 and setHeap rejects the task.
 */
package unnamed;

public abstract class DelayedTask2 implements Runnable, Comparable, Disposable {
    /**
     * Deadline in nanoseconds; it is compared by subtraction, so values that wrap past
     * Long.MAX_VALUE still order correctly while deadlines lie less than half the long range
     * apart.
     */
    public long nanoTime;
    /**
     * Starts at -1; dispose passes it to removeAt to take the task out of the queue's array.
     */
    public int index;

    /**
     * Volatile so that setHeap's unlocked read sees the disposed marker that dispose writes under
     * the lock.
     */
    private volatile Object _heap;

    public DelayedTask2(long nanoTime) {
        this.nanoTime = nanoTime;
        this.index = -1;
    }

    // Returns 0 when queued, 1 when the event loop is already completed and 2 when this task was disposed.
    public final int tryScheduleOn(long now, DelayedTaskQueue queue, EventLoopBase eventLoop) {
        synchronized (this) {
            Object heap = _heap;
            MarkerSymbol disposed = IntCompare.DISPOSED_TASK;
            if (heap == disposed) return 2;
            synchronized (queue) {
                // tasks[0] is taken as the current head; a null array means nothing has been
                // queued yet.
                DelayedTask2 head = queue.tasks != null ? queue.tasks[0] : null;
                if (EventLoopBase.IS_COMPLETED.get(eventLoop) == 1) return 1;
                if (head == null) {
                    queue.timeNow = now;
                } else {
                    long headNanoTime = head.nanoTime;
                    // Example: timeNow 100, now 150, head at 120: now drops to 120 and timeNow
                    // rises to 120, so the clock only moves forward and never passes the head's
                    // deadline.
                    if (headNanoTime - now < 0) now = headNanoTime;
                    if (now - queue.timeNow > 0) queue.timeNow = now;
                }
                // A deadline already behind the clock is raised to it: nanoTime 90 with timeNow
                // 120 becomes 120, so no queued deadline is earlier than timeNow.
                if (nanoTime - queue.timeNow < 0) nanoTime = queue.timeNow;
                queue.addTask(this);
                return 0;
            }
        }
    }

    public final void setHeap(DelayedTaskQueue heap) {
        Object h = _heap;
        MarkerSymbol disposed = IntCompare.DISPOSED_TASK;
        if (h != disposed) {
            _heap = heap;
            return;
        }
        // The disposed marker stays in place, so a disposed task can't be attached to a queue
        // again.
        InternalLogger.argumentError("Failed requirement.");
    }

    @Override
    public final int compareTo(Object other) {
        DelayedTask2 task = (DelayedTask2) other;
        long diff = this.nanoTime - task.nanoTime;
        // The sign of the long difference is returned, not the difference, because narrowing it to
        // int could flip or lose it.
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    @Override
    public final void dispose() {
        synchronized (this) {
            Object heap = _heap;
            MarkerSymbol disposed = IntCompare.DISPOSED_TASK;
            if (heap == disposed) return;
            DelayedTaskQueue delayed = heap instanceof DelayedTaskQueue ? (DelayedTaskQueue) heap : null;
            if (delayed != null) {
                synchronized (delayed) {
                    Object current = _heap;
                    // removeAt runs only if _heap, read again under the queue's lock, is a
                    // TaskHeap.
                    if ((current instanceof TaskHeap ? (TaskHeap) current : null) != null) {
                        delayed.removeAt(index);
                    }
                }
            }
            // Set even when the task was never queued, so any later tryScheduleOn returns 2.
            _heap = disposed;
        }
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + nanoTime + "]";
    }
}
