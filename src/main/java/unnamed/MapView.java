/*
 * Exposes an ArrayHashMap as a live set: kind 0 acts as the entry set and any other kind as the
 * key set. Lookups and removals go straight to the map, so changes made through the view show in
 * the map and the reverse; adding is refused for every kind. Removals call the map's
 * checkIsMutable before touching it, and iteration hands out a MapItemIterator whose mode follows
 * kind.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapView extends CountedSet {
    public final int kind;
    public final ArrayHashMap map;

    /**
     * No size is stored here; computeSize reads map.length on each call, so the view always tracks
     * the map.
     */
    public MapView(ArrayHashMap map, int kind) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final boolean add(Object element) {
        switch (kind) {
            case 0:
                ((Map.Entry) element).getClass();
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection elements) {
        int i = kind;
        // A null collection fails here with NullPointerException, ahead of the refusal, in both
        // kinds.
        elements.getClass();
        switch (i) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (kind) {
            case 0:
                // Clearing the view empties the underlying map in both kinds.
                map.clear();
                return;
            default:
                map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object element) {
        int i = kind;
        ArrayHashMap mapRef = map;
        switch (i) {
            case 0:
                // Example with map {a=1}: entry a=1 gives true; a=2 gives false because the key is
                // found but the value differs; b=1 gives false because findKey is below 0; a plain
                // string gives false without any lookup.
                boolean result = element instanceof Map.Entry;
                boolean contains = false;
                if (result) {
                    Map.Entry entry = (Map.Entry) element;
                    mapRef.getClass();
                    int pos = mapRef.findKey(entry.getKey());
                    if (pos >= 0) {
                        Object[] valuesRef = mapRef.valuesArray;
                        valuesRef.getClass();
                        // A found key is not enough; the value stored at the same index must also
                        // match the entry's value.
                        contains = IntCompare.equal(valuesRef[pos], entry.getValue());
                        result = contains;
                    } else {
                        result = contains;
                    }
                }
                contains = result;
                return contains;
            default:
                // The key view asks the map directly, so values are never inspected.
                return mapRef.containsKey(element);
        }
    }

    @Override
    public boolean containsAll(Collection elements) {
        switch (kind) {
            case 0:
                elements.getClass();
                // The entry view hands the whole collection to the map in a single call.
                return map.containsAllEntries(elements);
            default:
                return super.containsAll(elements);
        }
    }

    @Override
    public final int computeSize() {
        switch (kind) {
            case 0:
                return map.length;
            default:
                return map.length;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (kind) {
            case 0:
                return map.isEmpty();
            default:
                return map.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        int i = kind;
        ArrayHashMap mapRef = map;
        switch (i) {
            case 0:
                mapRef.getClass();
                // The mode passed to MapItemIterator equals the view kind: 0 for the entry view
                // and 1 for any other kind.
                return new MapItemIterator(mapRef, 0);
            default:
                mapRef.getClass();
                return new MapItemIterator(mapRef, 1);
        }
    }

    @Override
    public final boolean remove(Object element) {
        int i = kind;
        boolean result = true;
        ArrayHashMap mapRef = map;
        switch (i) {
            case 0:
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    mapRef.getClass();
                    // Mutability is checked only once the element is a Map.Entry; any other object
                    // returns false without the check.
                    mapRef.checkIsMutable();
                    int pos = mapRef.findKey(entry.getKey());
                    if (pos >= 0) {
                        Object[] valuesRef = mapRef.valuesArray;
                        valuesRef.getClass();
                        // An entry is removed only when both key and value match: with {a=1},
                        // removing a=2 leaves the map unchanged and returns false.
                        if (IntCompare.equal(valuesRef[pos], entry.getValue())) {
                            mapRef.removeEntryAt(pos);
                            result = true;
                        } else {
                            result = false;
                        }
                        return result;
                    }
                }
                return false;
            default:
                mapRef.checkIsMutable();
                int pos2 = mapRef.findKey(element);
                // findKey below 0 means the key is absent, so nothing is removed and false is
                // returned.
                boolean removed = pos2 >= 0;
                if (removed) {
                    mapRef.removeEntryAt(pos2);
                }
                return removed;
        }
    }

    @Override
    public final boolean removeAll(Collection elements) {
        int i = kind;
        ArrayHashMap mapRef = map;
        elements.getClass();
        switch (i) {
            case 0:
                mapRef.checkIsMutable();
                // checkIsMutable runs before the inherited bulk removal, whatever the collection
                // holds.
                return super.removeAll(elements);
            default:
                mapRef.checkIsMutable();
                return super.removeAll(elements);
        }
    }

    @Override
    public final boolean retainAll(Collection elements) {
        int i = kind;
        ArrayHashMap mapRef = map;
        elements.getClass();
        switch (i) {
            case 0:
                mapRef.checkIsMutable();
                return super.retainAll(elements);
            default:
                mapRef.checkIsMutable();
                return super.retainAll(elements);
        }
    }
}
