/*
 * Abstract list view that leaves get to subclasses and hands array copying and iteration to
 * delegate(), while asSet wraps this list itself in a ListIteratorImpl.
 */
package unnamed;

public abstract class AbstractListView extends BaseList {
    public abstract Object get(int i);

    @Override
    public final int copyIntoArray(int i, Object[] objArr) {
        return delegate().copyIntoArray(i, objArr);
    }

    @Override
    public final MutableListIterator listIterator() {
        // Iteration always starts at index 0 of the delegate's list iterator.
        return delegate().listIterator(0);
    }

    @Override
    public final BaseSet asSet() {
        return new ListIteratorImpl(this);
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
