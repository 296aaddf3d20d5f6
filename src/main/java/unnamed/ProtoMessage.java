/*
 * Concrete subclass of MessageBuilderBase. Its clone returns the result of cloneBuilder, and its
 * default instance is the inherited defaultInstance field.
 */
package unnamed;

public final class ProtoMessage extends MessageBuilderBase implements ProtoMessageOrBuilder {
    public ProtoMessage(com.google.crypto.tink.shaded.protobuf.f f) {
        super(f);
    }

    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.f getDefaultInstanceForType() {
        return defaultInstance;
    }
}
