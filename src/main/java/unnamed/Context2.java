/*
 * Immutable link in a chain of contexts that records only its element and its distance from the
 * root. Each child sits one deeper than the context it was built from, and a severe log entry is
 * written when a chain reaches 1000 links.
 */
package unnamed;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Context2 {
    public static final Logger LOGGER = Logger.getLogger(Context2.class.getName());

    /** The root context. */
    public static final Context2 EMPTY = new Context2();

    public final ContextElement element;

    public final int depth;

    /** Construct for the root of a tree. */
    public Context2() {
        this.element = null;
        this.depth = 0;
    }

    /**
     * Only the parent's depth is kept, not the parent itself; a null parent throws
     * NullPointerException.
     */
    public Context2(Context2 left, ContextElement element) {
        Objects.requireNonNull(left);
        this.element = element;
        this.depth = left.depth + 1;
        // Equality rather than greater-or-equal, so only a link created at exactly depth 1000
        // logs; the new Exception records the creating call's stack trace.
        if (this.depth == 1000) {
            LOGGER.log(
                    Level.SEVERE,
                    "Context ancestry chain length is abnormally long. This suggests an error in application code."
                            + " Length exceeded: "
                            + 1000,
                    new Exception());
        }
    }
}
