/*
 * Mutable, serializable box for a single boolean flag, printed as "true" or "false".
 */
package unnamed;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean enabled;

    @Override // java.lang.Object
    public final String toString() {
        return String.valueOf(this.enabled);
    }
}
