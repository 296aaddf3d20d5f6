/*
 * Builds an initial bit set with one bit per child of the descriptor, pre-setting the bits past
 * the child count so only real positions start clear.
 */
package unnamed;

public final class BitMask {
    public static final long[] EMPTY_WORDS = new long[0];
    public final ProtoTypeInfo descriptor;
    public long inlineBits;
    public final long[] bitWords;
    public final SerializerRef serializer;

    public BitMask(ProtoTypeInfo descriptor, SerializerRef serializerRef) {
        this.descriptor = descriptor;
        this.serializer = serializerRef;
        int bitCount = descriptor.getChildCount();
        long bitMask = 0;
        if (bitCount <= 64) {
            if (bitCount != 64) {
                // Example: 3 children gives -(1L << 3), which is ...11111000, so bits 0 to 2 are
                // clear; with exactly 64 children the value stays 0 because every bit is in use.
                bitMask = -(1L << bitCount);
            }
            this.inlineBits = bitMask;
            this.bitWords = EMPTY_WORDS;
            return;
        }
        this.inlineBits = 0L;
        // Extra words cover bits past the first 64. For 100 children, (99 >>> 6) is 1 word, and
        // Java shifts by 100 & 63 = 36, so bits 36 and up of that word are set.
        int wordCount = ((bitCount - 1) >>> 6);
        long[] words = new long[wordCount];

        if ((bitCount & 0x3f) != 0) {
            long mask = -(1L << bitCount);
            words[--wordCount] = mask;
        }

        this.bitWords = words;
    }
}
