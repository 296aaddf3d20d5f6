/*
 * Immutable element-and-count pair whose count must be non-negative; the getters just return the
 * stored fields.
 */
package unnamed;

import java.io.Serializable;

public final class SingletonMultisetEntry extends BaseIterator implements Serializable  {
    public final Object element;
    public final int count;

    public SingletonMultisetEntry(Object element, int count) {
        // Passes 0 to the BaseIterator constructor, whatever the element or count.
        super(0);
        this.element = element;
        this.count = count;
        Preconditions.checkNonnegative(count, "count");
    }

    @Override
    public final Object getElement() {
        return element;
    }

    @Override
    public final int getCount() {
        return count;
    }

    private static final long serialVersionUID = 0;
}
