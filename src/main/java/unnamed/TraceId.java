/*
 * Singleton marker type: every TraceId equals every other, compares as 0 and hashes to 961.
 */
package unnamed;

public final class TraceId implements Comparable {

    public static final TraceId INSTANCE = new TraceId();

    /**
     * compareTo casts its argument first, so a non-TraceId throws ClassCastException and null
     * throws NullPointerException instead of returning 0.
     */
    @Override
    public final int compareTo(Object o) {
        ((TraceId) o).getClass();
        return 0;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) {
            return true;
        } else {
            if (!(object instanceof TraceId)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {

        return 961;
    }

    @Override
    public final String toString() {
        StringBuilder r0 = new StringBuilder("TraceId{traceId=");
        // Builds a 32-character buffer filled by fillHex at offsets 0 and 16, then wraps it in the
        // traceId text.
        char[] result = new char[32];

        HexWriter.fillHex(result, 0);
        HexWriter.fillHex(result, 16);

        return LogBuilder.concat(r0, new String(result), "}");
    }
}
