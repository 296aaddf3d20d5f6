/*
 * Immutable pair of a matched string value and its index range, with equality based on both
 * values.
 */
package unnamed;

public final class MatchGroup {
    public final String value;

    public final IndexRange range;

    public MatchGroup(String value, IndexRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public final boolean equals(Object o) {
        // Equal only when both value and range are equal. Both fields must be non-null, since
        // equals and hashCode dereference them.
        if (this != o) {
            if (o instanceof MatchGroup) {
                MatchGroup matchGroup = (MatchGroup) o;
                return this.value.equals(matchGroup.value) && this.range.equals(matchGroup.range);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is 31 * value.hashCode() + range.hashCode().
        int hash = value.hashCode() * 31;
        return range.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "MatchGroup(value=" + value + ", range=" + range + ')';
    }
}
