/*
 * Single Node that carries no data: every setter ignores its argument, the other getters return
 * null or zero, and each previous and next link in the access and write queues points back to the
 * node itself.
 */
package unnamed;

public enum SentinelNode implements Node {
    /**
     * One enum constant, so all references share the same sentinel and can be compared by
     * identity.
     */
    INSTANCE;

    @Override // unnamed.Node
    public final void setValueHolder(ValueHolder valueHolder) {
    }

    @Override // unnamed.Node
    public final void setNextInAccessQueue(Node next) {
    }

    @Override // unnamed.Node
    public final void setNextInWriteQueue(Node next) {
    }

    @Override // unnamed.Node
    public final ValueHolder getValueHolder() {
        return null;
    }

    @Override // unnamed.Node
    public final Node getNextInAccessQueue() {
        // Self links mean following either queue from the sentinel never yields null.
        return this;
    }

    @Override // unnamed.Node
    public final Object getKey() {
        return null;
    }

    @Override // unnamed.Node
    public final Node getNext() {
        // Unlike the queue links, getNext returns null.
        return null;
    }

    @Override // unnamed.Node
    public final long getAccessTime() {
        return 0L;
    }

    @Override // unnamed.Node
    public final void setWriteTime(long time) {
    }

    @Override // unnamed.Node
    public final void setAccessTime(long accessTime) {
    }

    @Override // unnamed.Node
    public final Node getNextInWriteQueue() {
        return this;
    }

    @Override // unnamed.Node
    public final void setPreviousInAccessQueue(Node previous) {
    }

    @Override // unnamed.Node
    public final Node getPreviousInAccessQueue() {
        return this;
    }

    @Override // unnamed.Node
    public final Node getPreviousInWriteQueue() {
        return this;
    }

    @Override // unnamed.Node
    public final void setPreviousInWriteQueue(Node previous) {
    }

    @Override // unnamed.Node
    public final int getHash() {
        return 0;
    }

    @Override // unnamed.Node
    public final long getWriteTime() {
        return 0L;
    }
}
