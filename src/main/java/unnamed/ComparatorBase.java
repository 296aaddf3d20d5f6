/*
 * Comparator base whose descending() wraps this comparator in a ReversedComparator; the int
 * constructor ignores its argument.
 */
package unnamed;

import java.util.Comparator;

public abstract class ComparatorBase implements Comparator {
    public ComparatorBase() {}

    public ComparatorBase descending() {
        return new ReversedComparator(this);
    }

    public ComparatorBase(int i) {}
}
