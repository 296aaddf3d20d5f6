/*
 * Returns the shared SerializerCompanion.INSTANCE on every call instead of building a serializer.
 */
package unnamed;

public final class SerializerProvider {
    public final Serializer serializer() {
        return SerializerCompanion.INSTANCE;
    }
}
