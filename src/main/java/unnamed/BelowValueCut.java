/*
 * Cut placed just below its endpoint value; it renders as a closed lower bound or an open upper
 * bound and hashes by its endpoint.
 */
package unnamed;

public final class BelowValueCut extends CutBase {
    private static final long serialVersionUID = 0L;

    public BelowValueCut(Comparable value) {
        super(value);
    }

    /**
     * True when the endpoint is at most value: for endpoint 5, value 5 gives true and value 4
     * gives false.
     */
    @Override
    public final boolean isLessThan(Comparable value) {
        CutSentinel sentinel = CutSentinel.c;
        return endpoint.compareTo(value) <= 0;
    }

    @Override
    public final void appendLowerBound(StringBuilder sb) {
        sb.append('[').append(endpoint);
    }

    @Override
    public final void appendUpperBound(StringBuilder sb) {
        sb.append(endpoint).append(')');
    }

    @Override
    public final int hashCode() {
        return endpoint.hashCode();
    }

    @Override
    public final String toString() {
        return "\\" + endpoint + "/";
    }
}
