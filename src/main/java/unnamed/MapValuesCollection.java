/*
 * Read-only collection view over every value in a MultimapStore; membership, size and iteration go
 * straight to the store, and the view holds nothing but the store reference.
 */
package unnamed;

public final class MapValuesCollection extends FrozenCollection {
    private static final long serialVersionUID = 0;
    public final transient MultimapStore map;

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final int copyInto(int i, Object[] objArr) {
        IndexedIterator listIterator = ((BaseSet) this.map.backingMap.values()).listIterator(0);
        while (listIterator.hasNext()) {
            // Each per-key collection copies its values in turn; the index one call returns is the
            // start for the next, and the last one is returned.
            i = ((FrozenCollection) listIterator.next()).copyInto(i, objArr);
        }
        return i;
    }

    @Override
    public final MutableListIterator unmodifiableIterator() {
        MultimapStore multimap = this.map;
        multimap.getClass();
        return new NestedIterator(multimap);
    }

    @Override
    public final int size() {
        return this.map.totalSize;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }

    public MapValuesCollection(MultimapStore multimap) {
        this.map = multimap;
    }
}
