/*
 * Holds a SoftReference in a volatile field, so a new reference written by one thread is seen by
 * others.
 */
package unnamed;

import java.lang.ref.SoftReference;

public final class SoftRefHolder {
    public volatile SoftReference reference;

    public SoftRefHolder() {}
}
