/*
 * Read-only ListIterator over a delegate. Navigation and index queries pass through, elements come
 * back cast to String, and every structural change throws UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class StringListIteratorAdapter implements ListIterator {

    /**
     * Must be assigned before the first call, since no constructor sets it.
     */
    public ListIterator delegate;

    @Override
    public final void add(Object entry) {
        // The cast runs before the throw, so a non-String argument surfaces as ClassCastException
        // instead.
        final String s = (String) entry;
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public final boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public final Object next() {
        // A non-String element in the delegate makes this throw ClassCastException.
        return (String) delegate.next();
    }

    @Override
    public final int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public final Object previous() {
        return (String) delegate.previous();
    }

    @Override
    public final int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object entry) {
        final String s = (String) entry;
        throw new UnsupportedOperationException();
    }
}
