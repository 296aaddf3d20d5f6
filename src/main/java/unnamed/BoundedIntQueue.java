/*
 * Concrete BoundedQueue that only forwards its int argument to the superclass.
 */
package unnamed;

public final class BoundedIntQueue extends BoundedQueue {
    public BoundedIntQueue(int i) {
        super(i);
    }
}
