/*
 * Caches the first result of a wrapped ValueSupplier, computing it at most once per instance
 * through double-checked locking on lock.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class MemoizedSupplier implements ValueSupplier, Serializable {
    private static final long serialVersionUID = 0;
    public final ValueSupplier delegate;
    /**
     * Volatile and written after value, so a thread that reads true also sees the stored value.
     */
    public transient volatile boolean initialized;
    public transient Object lock = new Object();
    public transient Object value;

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        // lock is transient, so it is rebuilt here or get would synchronize on null; value and
        // initialized also come back unset, so a deserialized copy calls the delegate again.
        this.lock = new Object();
    }

    @Override
    public final Object get() {
        if (!this.initialized) {
            synchronized (this.lock) {
                if (!this.initialized) {
                    // If the delegate throws, initialized stays false and a later get tries again.
                    Object obj = this.delegate.get();
                    this.value = obj;
                    this.initialized = true;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Suppliers.memoize(");
        Object obj = this.initialized ? "<supplier that returned " + this.value + ">" : this.delegate;
        return stringBuilder.append(obj).append(")").toString();
    }

    public MemoizedSupplier(ValueSupplier supplier) {
        supplier.getClass();
        this.delegate = supplier;
    }
}
