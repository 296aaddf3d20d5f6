/*
 * Abstract set whose size() is always whatever computeSize() returns, so subclasses define the
 * count and AbstractSet supplies everything else.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet extends AbstractSet implements Set, KotlinCollectionMarker {
    public CountedSet() {
    }

    public abstract int computeSize();

    @Override // java.util.AbstractCollection
    public final int size() {
        return computeSize();
    }

    // The argument is ignored.
    public CountedSet(int i) {
    }
}
