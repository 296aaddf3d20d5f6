/*
 * Live values view of a BuildableMap: reads and removals go straight to the map, so changes show
 * on both sides, while adding values is rejected. Removals call checkIsMutable on the map first.
 * The bulk removals reuse AbstractCollection, which walks the map through this view's iterator.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection2 extends AbstractCollection implements Collection, MutableCollectionMarker {

    public final BuildableMap map;

    public MapValuesCollection2(BuildableMap map) {
        this.map = map;
    }

    @Override // java.util.Collection, java.util.AbstractCollection
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        // The null check runs first, so a null collection gives NullPointerException rather than
        // UnsupportedOperationException.
        collection.getClass();
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        map.clear();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean contains(Object obj) {
        return map.containsValue(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        BuildableMap buildableMap = map;
        buildableMap.getClass();
        return new BuildableMapIterator(buildableMap, 2);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean remove(Object obj) {
        BuildableMap buildableMap = map;
        buildableMap.checkIsMutable();
        // findValue reports a negative index when no entry holds the value. Otherwise exactly one
        // matching entry is removed, even if other keys map to the same value.
        int index = buildableMap.findValue(obj);
        if (index < 0) {
            return false;
        }
        buildableMap.removeEntryAt(index);
        return true;
    }

    @Override // java.util.Collection, java.util.AbstractCollection
    public final boolean removeAll(Collection collection) {
        collection.getClass();
        map.checkIsMutable();
        // AbstractCollection removes through the iterator, so a failing mutability check here
        // stops the call before any element is visited.
        return super.removeAll(collection);
    }

    @Override // java.util.Collection, java.util.AbstractCollection
    public final boolean retainAll(Collection collection) {
        collection.getClass();
        map.checkIsMutable();
        return super.retainAll(collection);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        // The size is the map's length field, read directly.
        return map.length;
    }
}
