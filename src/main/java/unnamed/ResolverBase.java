/*
 * Abstract hook for picking a Serializer from a list of items.
 */
package unnamed;

import java.util.List;

public abstract class ResolverBase {

    public abstract Serializer resolve(List items);

}
