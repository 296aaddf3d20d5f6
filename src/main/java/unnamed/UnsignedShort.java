/*
 * Wraps a short read as unsigned. compareTo and toString mask with 0xFFFF, so (short) -1 prints as
 * 65535 and sorts above 1. equals and hashCode use the raw bits, so the two stay consistent with
 * each other.
 */
package unnamed;

public final class UnsignedShort implements Comparable {

    public final short value;

    public UnsignedShort(short value0) {

        this.value = value0;
    }

    @Override
    public final int compareTo(Object other) {

        return IntCompare.compare(this.value & 0xFFFF, ((UnsignedShort)other).value & 0xFFFF);
    }

    @Override
    public final boolean equals(Object object) {

        return object instanceof UnsignedShort && this.value == ((UnsignedShort)object).value;
    }

    @Override
    public final int hashCode() {

        return Short.hashCode(this.value);
    }

    @Override
    public final String toString() {

        return String.valueOf(this.value & 0xFFFF);
    }
}
