/*
 * Message builder wrapper whose clone returns a fresh builder copy and whose default instance is
 * the inherited defaultInstance field.
 */
package unnamed;

public final class KeysetMessageCopy extends MessageBuilderBase implements ProtoMessageOrBuilder {
    public KeysetMessageCopy(com.google.crypto.tink.shaded.protobuf.f base) {
        super(base);
    }
    @Override
    public final Object clone() {
        return copyBuilder();
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.f getDefaultInstanceForType() {
        return defaultInstance;
    }
}
