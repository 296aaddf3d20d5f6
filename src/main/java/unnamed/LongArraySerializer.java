/*
 * Serializes long[] element by element through PrimitiveArrayCodec: writeElements encodes the
 * first size entries at their own indices, and decoding starts from toBuilder or empty, then
 * appends each decoded long through readElement into a LongArrayAccumulator.
 */
package unnamed;

public final class LongArraySerializer extends PrimitiveArrayCodec {
    public static final LongArraySerializer INSTANCE = new LongArraySerializer(LongElementSerializer.INSTANCE);

    @Override
    public final int sizeOf(Object collection) {
        long[] array = (long[]) collection;
        // getClass() serves only as a null check: a null array throws NullPointerException here.
        array.getClass();
        return array.length;
    }

    @Override
    public final void readElement(ElementDecoder decoder, int index, Object builder) {
        LongArrayAccumulator longBuilder = (LongArrayAccumulator) builder;
        longBuilder.getClass();
        long value = decoder.decodeLongElement(descriptor, index);
        // Capacity is ensured before the write, so buffer[pos] stays in bounds.
        ArrayBuilderBase.ensureExtraCapacity(longBuilder);
        long[] buffer = longBuilder.buffer;
        int pos = longBuilder.position;
        longBuilder.position = pos + 1;
        // The position advances by one per element, so decoded values are stored in arrival order.
        buffer[pos] = value;
    }

    @Override
    public final Object toBuilder(Object collection) {
        long[] array = (long[]) collection;
        array.getClass();
        LongArrayAccumulator builder = new LongArrayAccumulator();
        // The builder starts on the given array with its position at the end, so decoded elements
        // are appended after the existing ones.
        builder.buffer = array;
        builder.position = array.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object empty() {
        return new long[0];
    }

    @Override
    public final void writeElements(ElementEncoder encoder, Object collection, int size) {
        long[] array = (long[]) collection;
        encoder.getClass();
        array.getClass();
        for (int i = 0; i < size; i++) {
            encoder.encodeLongElement(descriptor, i, array[i]);
        }
    }

    public LongArraySerializer(Serializer serializer) {
        super(serializer);
    }
}
