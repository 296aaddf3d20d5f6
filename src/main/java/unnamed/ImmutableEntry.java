/*
 * Key-value pair fixed at construction; calling setValue throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractMap;

public final class ImmutableEntry extends AbstractMap.SimpleImmutableEntry {
    private static final long serialVersionUID = 0;

    public ImmutableEntry(Object obj, Object obj2) {
        super(obj, obj2);
    }
}
