/*
 * Flattens a multimap into one iterator over all its values. It walks the map's value collections
 * in order and drains each one's valueIterator before moving to the next.
 */
package unnamed;

public final class NestedIterator extends MutableListIterator {
    public final MutableListIterator entries;
    public MutableListIterator current;

    public NestedIterator(ValueMultimap dt) {
        this.entries = ((ValueList) dt.map.values()).listIterator(0);
        // Starting from an empty iterator makes the first next call fetch the first collection.
        this.current = EmptyIterator.INSTANCE;
    }

    @Override
    public boolean hasNext() {
        return this.current.hasNext() || this.entries.hasNext();
    }

    @Override
    public Object next() {
        // Move on to the next value collection once the current one is exhausted.
        if (!this.current.hasNext()) {
            // Calls entries.next without a guard, so next must only follow a true hasNext.
            Object next = this.entries.next();
            MutableListIterator mutableListIterator;
            mutableListIterator = ((ValueCollection) next).valueIterator();
            this.current = mutableListIterator;
        }
        return this.current.next();
    }
}
