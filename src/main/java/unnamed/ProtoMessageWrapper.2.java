/*
 * Protobuf builder over a given message that reports the stored default instance and clones by
 * delegating to cloneBuilder.
 */
package unnamed;

public final class ProtoMessageWrapper extends MessageBuilderBase implements ProtoMessageOrBuilder {
    public ProtoMessageWrapper(com.google.crypto.tink.shaded.protobuf.f message) {
        super(message);
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.f getDefaultInstanceForType() {
        return this.defaultInstance;
    }

    @Override
    public final Object clone() {
        // Returns whatever cloneBuilder produces, typed as Object to satisfy clone().
        return cloneBuilder();
    }
}
