/*
 * Map entry view over a compact map that keeps entries in parallel key and value arrays, or in a
 * delegate map once one exists. The entry pins its key and caches an array index. Before any array
 * read or write it revalidates that index, because insertions and removals can shift entries after
 * the entry was created.
 */
package unnamed;

import java.util.Map;

public final class CompactMapEntry extends BaseMapEntry {

    public final CompactMap map;
    public final Object key;
    public int index;

    public CompactMapEntry(CompactMap map, int index) {
        super(0);
        this.map = map;
        key = map.keyArray()[index];
        this.index = index;
    }

    /**
     * Looks the key up again when the cached slot is unset, past the end, or holds another key.
     * Example: an entry cached at index 3 after the map shrinks to size 3 fails the bound check
     * and calls indexOf, which gives -1 if the key is gone.
     */
    public final void refreshIndex() {
        int i = index;
        final Object currentKey = key;
        if (i == -1 || i >= map.size() || !EqualityUtils.areEqual(currentKey, map.keyArray()[index])) {
            index = map.indexOf(currentKey);
        }
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        final CompactMap compactMap = map;
        // When a delegate map is present it holds the data, so the arrays are not consulted.
        final Map delegate = compactMap.delegateOrNull();
        if (delegate != null) {
            return delegate.get(key);
        }
        refreshIndex();
        final int i = index;
        // A key that has been removed reads as null instead of failing.
        return i == -1 ? null : compactMap.valueArray()[i];
    }

    @Override
    public final Object setValue(Object obj) {
        final CompactMap compactMap = map;
        final Map delegate = compactMap.delegateOrNull();
        final Object entryKey = key;
        if (delegate != null) {
            return delegate.put(entryKey, obj);
        }
        refreshIndex();
        final int i = index;
        // If the key was removed, setting a value puts it back into the map and reports no
        // previous value.
        if (i == -1) {
            compactMap.put(entryKey, obj);
            return null;
        }
        final Object oldValue = compactMap.valueArray()[i];
        compactMap.valueArray()[index] = obj;
        return oldValue;
    }
}
