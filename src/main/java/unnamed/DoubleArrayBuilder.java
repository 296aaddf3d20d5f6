/*
 * Grows a double array as values are appended, then hands back a copy cut to the filled length.
 */
package unnamed;

import java.util.Arrays;

public final class DoubleArrayBuilder extends ArrayBuilderBase {
    public double[] values;
    public int size;

    @Override
    public final Object build() {
        // Copies only the first size slots, so spare capacity never reaches the result.
        double[] result = Arrays.copyOf(this.values, this.size);
        return result;
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        double[] currentValues = this.values;
        if (currentValues.length < minCapacity) {
            int newCapacity = currentValues.length * 2;
            // Doubles the length, or jumps to minCapacity when doubling falls short: length 4 and
            // minimum 5 gives 8; length 4 and minimum 20 gives 20.
            this.values = Arrays.copyOf(currentValues, minCapacity < newCapacity ? newCapacity : minCapacity);
        }
    }

    @Override
    public final int getSize() {
        return this.size;
    }
}
