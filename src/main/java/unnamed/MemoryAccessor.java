/*
 * Abstract base for access by field offset: subclasses zero a slot, store an object, or read a
 * list at an offset, and two shared instances are kept.
 */
package unnamed;

import java.util.List;

public abstract class MemoryAccessor {

    public static final BaseMemoryAccessor UNSAFE_ACCESSOR_BASE = new BaseMemoryAccessor();
    public static final AltMemoryAccessor UNSAFE_ACCESSOR_ALT = new AltMemoryAccessor();


    public abstract void zeroOut(Object obj, long offset);

    public abstract void putObject(Object buffer, Object value, long offset);

    public abstract List readList(Object builtObject, long fieldOffset);
}
