/*
 * A BoundedCache with a chosen maximum; the two shared pools are each built with a maximum of 16.
 */
package unnamed;

public final class BufferPool extends BoundedCache {
    public static final BufferPool SMALL_POOL = new BufferPool(16);
    public static final BufferPool LARGE_POOL = new BufferPool(16);

    public BufferPool(int max) {
        super(max);
    }
}
