/*
 * Adapts an IOPredicate to java.util.function.Predicate, with the kind given at construction
 * choosing which static helper evaluates it. Kind 0 uses IOPredicate.l, kinds 1 to 3 use
 * IOStream.K, o and b0, and any other kind uses IOStream.b.
 */
package unnamed;

import java.util.function.Predicate;

import org.apache.commons.io.function.IOPredicate;
import org.apache.commons.io.function.IOStream;

public final class IOPredicateAdapter implements Predicate {
    public final int kind;
    public final IOPredicate predicate;

    public IOPredicateAdapter(IOPredicate predicate, int type) {
        this.kind = type;
        this.predicate = predicate;
    }

    @Override
    public final boolean test(Object t) {
        // Any kind outside 0 to 3, including negative values, falls through to IOStream.b.
        switch (kind) {
            case 0:
                return IOPredicate.l(predicate, t);
            case 1:
                return IOStream.K(predicate, t);
            case 2:
                return IOStream.o(predicate, t);
            case 3:
                return IOStream.b0(predicate, t);
            default:
                return IOStream.b(predicate, t);
        }
    }
}
