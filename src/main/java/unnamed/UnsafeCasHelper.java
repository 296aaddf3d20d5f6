package unnamed;

import sun.misc.Unsafe;

/** Compare-and-swap helper that retries while the field still holds the expected value. */
public abstract class UnsafeCasHelper {
    public static boolean compareAndSetReference(
            Unsafe unsafe, AtomicHolder obj, long offset, HolderValue expect, HolderValue update) {
        boolean b;
        Object current;
        do {
            b = unsafe.compareAndSwapObject(obj, offset, expect, update);
            if (b) {
                return true;
            }
            current = unsafe.getObject(obj, offset);
        } while (current == expect);
        return false;
    }
}
