/*
 * Mutable pair of ints plus a label; the empty constructor leaves them at 0, 0 and null.
 */
package unnamed;

public final class IntPairHolder {
    public int start;
    public int end;
    public String label;

    public IntPairHolder(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public IntPairHolder() {
    }
}
