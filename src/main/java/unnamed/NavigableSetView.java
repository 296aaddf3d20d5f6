/*
 * A NavigableSet over the keys of the NavigableMap held by SortedKeySet. Point lookups call the
 * map's matching key methods. Every range view and the descending view wraps the corresponding map
 * view in a new NavigableSetView with the same owner, so derived sets stay backed by the same map,
 * as NavigableMap views are.
 */
package unnamed;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedSet;

/** A navigable key-set view backed by a {@link NavigableMap NavigableMap}. */
public final class NavigableSetView extends SortedKeySet implements NavigableSet {
    /**
     * Passed unchanged to every view derived from this one.
     */
    public final /* synthetic */ BackingMultimap owner;

    public NavigableSetView(BackingMultimap owner, NavigableMap a) {
        super(owner, a);
        this.owner = owner;
    }

    @Override
    public final Object ceiling(Object e) {
        return backingNavigableMap().ceilingKey(e);
    }

    @Override
    public final Iterator descendingIterator() {
        return descendingSet().iterator();
    }

    @Override
    public final NavigableSet descendingSet() {
        // Taking descendingSet twice wraps the map's descending map twice, which gives ascending
        // order again.
        return new NavigableSetView(owner, backingNavigableMap().descendingMap());
    }

    @Override
    public final NavigableMap backingNavigableMap() {
        return (NavigableMap) backingMap;
    }

    @Override
    public final Object floor(Object e) {
        return backingNavigableMap().floorKey(e);
    }

    @Override
    public final NavigableSet headSet(Object toElement, boolean inclusive) {
        return new NavigableSetView(owner, backingNavigableMap().headMap(toElement, inclusive));
    }

    @Override
    public final Object higher(Object e) {
        return backingNavigableMap().higherKey(e);
    }

    @Override
    public final Object lower(Object e) {
        return backingNavigableMap().lowerKey(e);
    }

    @Override
    public final Object pollFirst() {
        // Returns null on an empty set instead of throwing, as NavigableSet requires; the first
        // key is removed through the iterator that produced it.
        Iterator it = iterator();
        if (it.hasNext()) {
            Object first = it.next();
            it.remove();
            return first;
        }
        return null;
    }

    @Override
    public final Object pollLast() {
        // The descending iterator yields the largest key first, so removing it removes the last
        // element.
        Iterator descendingIterator = descendingIterator();
        if (descendingIterator.hasNext()) {
            Object ret = descendingIterator.next();
            descendingIterator.remove();
            return ret;
        }
        return null;
    }

    @Override
    public final SortedSet subSet(Object fromElement, Object toElement) {
        // SortedSet bounds apply here: the lower bound is included and the upper one excluded. For
        // example, subSet(2, 5) over integer keys holds 2, 3 and 4.
        return subSet(fromElement, true, toElement, false);
    }

    @Override
    public final NavigableSet subSet(
            Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return new NavigableSetView(
                owner, backingNavigableMap().subMap(fromElement, fromInclusive, toElement, toInclusive));
    }

    @Override
    public final SortedSet headSet(Object before) {
        // The two-argument headSet excludes before, and tailSet includes fromElement, matching
        // SortedSet.
        return headSet(before, false);
    }

    @Override
    public final SortedSet tailSet(Object fromElement) {
        return tailSet(fromElement, true);
    }

    @Override
    public final NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return new NavigableSetView(owner, backingNavigableMap().tailMap(fromElement, inclusive));
    }
}
