/*
 * Joins two IOPredicates into one through a static IOPredicate helper picked by kind: 0 uses j,
 * any other value uses f.
 */
package unnamed;

import org.apache.commons.io.function.IOPredicate;

public final class CombinedIOPredicate implements IOPredicate {
    public final int kind;
    public final IOPredicate first;
    public final IOPredicate second;

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        IOPredicate iOPredicate = this.second;
        IOPredicate iOPredicate2 = this.first;
        switch (i) {
            case 0:
                // Each helper receives first, second and the tested object in that order, so
                // swapping the constructor's first two arguments swaps their roles.
                return IOPredicate.j(iOPredicate2, iOPredicate, obj);
            default:
                return IOPredicate.f(iOPredicate2, iOPredicate, obj);
        }
    }

    public CombinedIOPredicate(IOPredicate iOPredicate, IOPredicate iOPredicate2, int i) {
        this.kind = i;
        this.first = iOPredicate;
        this.second = iOPredicate2;
    }
}
