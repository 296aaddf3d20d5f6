/*
 * Comparator singleton that orders Comparable values by their own compareTo, with descending
 * returning ReversedOrder.INSTANCE.
 */
package unnamed;

import java.io.Serializable;

public final class NaturalOrdering extends ComparatorBase implements Serializable {
    private static final long serialVersionUID = 0;
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    // Keeps the singleton on deserialization
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Comparable comparable = (Comparable) obj;
        Comparable comparable2 = (Comparable) obj2;
        // The getClass calls throw NullPointerException for a null on either side before compareTo
        // runs, so nulls are rejected whatever compareTo would do.
        comparable.getClass();
        comparable2.getClass();
        return comparable.compareTo(comparable2);
    }

    @Override
    public final ComparatorBase descending() {
        return ReversedOrder.INSTANCE;
    }

    @Override
    public final String toString() {
        return "Ordering.natural()";
    }

    public NaturalOrdering() {
        super(0);
    }
}
