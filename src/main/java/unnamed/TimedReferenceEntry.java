/*
 * Reference entry that belongs to two doubly linked queues at once, one ordered by access and one
 * by write, with its own previous and next links and timestamp for each. All methods are plain
 * field reads and writes. No setter updates the neighbouring node, so callers must relink both
 * sides of a queue themselves.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

/**
 * A reference entry that records access and write times.
 */
public final class TimedReferenceEntry extends AbstractReferenceEntry {
    /**
     * Volatile, as is writeTime, so a timestamp written on one thread is seen by readers on
     * another; the queue links are not volatile.
     */
    public volatile long accessTime;

    public Node previousInAccessQueue;

    public Node nextInAccessQueue;

    public volatile long writeTime;

    public Node previousInWriteQueue;

    public Node nextInWriteQueue;

    public TimedReferenceEntry(ReferenceQueue queue, Object key, int hash, Node next) {
        super(queue, key, hash, next);
    }

    @Override
    public final void setPreviousInWriteQueue(Node previous) {
        this.previousInWriteQueue = previous;
    }

    @Override
    public final void setNextInAccessQueue(Node next) {
        this.nextInAccessQueue = next;
    }

    @Override
    public final Node getNextInWriteQueue() {
        return nextInWriteQueue;
    }

    @Override
    public final long getWriteTime() {
        return writeTime;
    }

    @Override
    public final void setAccessTime(long time) {
        this.accessTime = time;
    }

    @Override
    public final void setWriteTime(long time) {
        this.writeTime = time;
    }

    @Override
    public final Node getNextInAccessQueue() {
        return nextInAccessQueue;
    }


    @Override
    public final void setNextInWriteQueue(Node next) {
        this.nextInWriteQueue = next;
    }

    @Override
    public final Node getPreviousInWriteQueue() {
        return previousInWriteQueue;
    }

    @Override
    public final Node getPreviousInAccessQueue() {
        return previousInAccessQueue;
    }

    @Override
    public final void setPreviousInAccessQueue(Node previous) {
        this.previousInAccessQueue = previous;
    }

    @Override
    public final long getAccessTime() {
        return accessTime;
    }
}
