package unnamed;

public abstract class ForwardingObject {
    /** Delegate toString. */
    @Override
    public String toString() {
        return delegate().toString();
    }

    /** @return the backing-object of the forwarding object. */
    public abstract Object delegate();
}
