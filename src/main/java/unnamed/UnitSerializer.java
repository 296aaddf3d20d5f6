/*
 * Serializes the Unit singleton by delegating to an ObjectSerializer and sharing that serializer's
 * descriptor.
 */
package unnamed;

public final class UnitSerializer implements Serializer {
    public static final UnitSerializer INSTANCE = new UnitSerializer();

    public final ObjectSerializer delegate = new ObjectSerializer();

    @Override
    public final Object deserialize(Decoder decoder) {

        // Decoding still runs through the delegate so the input is consumed, but its result is
        // dropped in favour of Unit.INSTANCE.
        this.delegate.deserialize(decoder);
        return Unit.INSTANCE;
    }

    @Override
    public final ProtoTypeInfo getDescriptor() {
        return this.delegate.getDescriptor();
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        Unit value0 = (Unit)value;
        this.delegate.serialize(encoder, value0);
    }
}
