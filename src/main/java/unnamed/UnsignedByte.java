/*
 * Wraps a byte and treats it as an unsigned value from 0 to 255 for ordering and printing.
 */
package unnamed;

public final class UnsignedByte implements Comparable {
    public final byte value;

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        byte other = ((UnsignedByte) obj).value;
        // Masking with 255 removes sign extension, so byte -1 compares as 255 and sorts above 127.
        return IntCompare.compare(this.value & 255, other & 255);
    }

    public final boolean equals(Object obj) {
        return (obj instanceof UnsignedByte) && this.value == ((UnsignedByte) obj).value;
    }

    public final int hashCode() {
        return Byte.hashCode(this.value);
    }

    public final String toString() {
        // Byte -128 prints as "128".
        return String.valueOf(this.value & 255);
    }

    public UnsignedByte(byte value) {
        this.value = value;
    }
}
