/*
 * Completion state that holds only an active flag and has no node list, so getNodeList gives null.
 */
package unnamed;

public final class EmptyState 
implements CompletionState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final NodeList getNodeList() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final String toString() {
        // Prints Empty{Active} or Empty{New}.
        return StringBuilderUtils.appendAndFinish(new StringBuilder("Empty{"), this.active ? "Active" : "New", '}');
    }
}
