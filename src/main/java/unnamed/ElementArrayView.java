/*
 * List view over an Element array that reports the array length as its size and returns array
 * slots by position. contains, indexOf and lastIndexOf reject any non-Element argument up front,
 * returning false or -1. Only then do they hand the search to BaseList, so a search for a String
 * never reaches the parent.
 */
package unnamed;

import java.util.RandomAccess;

public final class ElementArrayView extends BaseList implements RandomAccess {
    public final Element[] elements;
    public final int[] indices;

    @Override // unnamed.BaseList
    public final boolean contains(Object element) {
        if (!(element instanceof Element)) {
            return false;
        }
        return super.contains((Element) element);
    }

    @Override // unnamed.BaseList
    public final Object get(int i) {
        // There is no bounds check of its own; an index outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException from the array access.
        return this.elements[i];
    }

    @Override // unnamed.BaseList
    public final int getSize() {
        return this.elements.length;
    }

    @Override // unnamed.BaseList
    public final int indexOf(Object element) {
        if (!(element instanceof Element)) {
            return -1;
        }
        return super.indexOf((Element) element);
    }

    @Override // unnamed.BaseList
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Element)) {
            return -1;
        }
        return super.lastIndexOf((Element) element);
    }

    public ElementArrayView(Element[] elements, int[] indices) {
        super(0);
        this.elements = elements;
        this.indices = indices;
    }
}
