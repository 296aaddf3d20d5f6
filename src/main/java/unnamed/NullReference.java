/*
 * Value reference that never holds anything: reads return null, writes are ignored, weight is 0,
 * it is neither active nor loading, and copying returns this same instance, so copies never create
 * a new object.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class NullReference implements ValueReference {
    @Override
    public final Object get() {
        return null;
    }

    @Override
    public final void set(Object newValue) {
    }

    @Override
    public final int weight() {
        return 0;
    }

    @Override
    public final Object waitForValue() {
        return null;
    }

    @Override
    public final Node getEntry() {
        return null;
    }

    @Override
    public final ValueReference copyFor(ReferenceQueue queue, Object value, Node entry) {
        return this;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }
}
