/*
 * Wraps an IOComparator as a plain java.util.Comparator by delegating each comparison to one of
 * four static helpers, chosen by variant.
 */
package unnamed;

import java.util.Comparator;

import org.apache.commons.io.function.IOComparator;
import org.apache.commons.io.function.IOStream;

public final class ComparatorAdapter implements Comparator {
    public final int variant;
    public final IOComparator comparator;

    public ComparatorAdapter(IOComparator comparator, int variant) {
        this.variant = variant;
        this.comparator = comparator;
    }

    public final int compare(Object left, Object right) {
        // Variants 0 to 2 each pick a fixed helper, and any other value, negatives included, uses
        // IOStream.r. Left and right are passed on in the order received.
        switch (this.variant) {
            case 0:
                return IOComparator.a(this.comparator, left, right);
            case 1:
                return IOStream.J(this.comparator, left, right);
            case 2:
                return IOStream.e(this.comparator, left, right);
            default:
                return IOStream.r(this.comparator, left, right);
        }
    }
}
