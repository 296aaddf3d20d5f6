/*
 * A KeyLookup whose get returns a List for the given key.
 */
package unnamed;

import java.util.List;

public interface KeyListLookup extends KeyLookup {
    List get(Object key);
}
