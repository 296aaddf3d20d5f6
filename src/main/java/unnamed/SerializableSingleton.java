/*
 * Serializable singleton whose deserialized copies are replaced by ResolvedSingleton.INSTANCE, not
 * by this class's own INSTANCE.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableSingleton implements Serializable {
    public static final SerializableSingleton INSTANCE = new SerializableSingleton();
    private static final long serialVersionUID = 0;

    /**
     * Java serialization calls this after reading, and the returned object replaces the one just
     * read.
     */
    private final Object readResolve() {
        return ResolvedSingleton.INSTANCE;
    }
}
