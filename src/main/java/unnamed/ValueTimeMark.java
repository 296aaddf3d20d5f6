/*
 * Time mark holding a raw long reading. Static elapsedSince measures from a reading to
 * TimeSource.now(), and compareTo compares two marks through DurationOps.
 */
package unnamed;

public final class ValueTimeMark implements TimeMark, Comparable {

    public final long reading;

    public ValueTimeMark(long reading) {
        this.reading = reading;
    }

    // Elapsed time from the given reading to the current one
    public static long elapsedSince(long reading) {
        long now = TimeSource.now();
        // (reading - 1) | 1 equals Long.MAX_VALUE only when reading is Long.MAX_VALUE or
        // Long.MIN_VALUE, because MIN_VALUE - 1 wraps to MAX_VALUE; those two readings are
        // converted directly instead of being subtracted from now.
        if ((1L | reading - 1L) == Long.MAX_VALUE) {
            return DurationOps.toDurationUnit(DurationKt.nanos(reading));
        }
        return DurationKt.diff(now, reading);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        long other = ((ValueTimeMark) obj).reading;
        int state = TimeSource.state;
        long current = this.reading;
        long difference;
        // Same extreme-value test as in elapsedSince, applied first to other and then to this
        // mark's reading.
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            if (current == other) {
                ContextKey zero = DurationOps.ZERO;
                difference = 0L;
            } else {
                difference = DurationOps.toDurationUnit(DurationKt.nanos(other));
            }
        } else {
            difference = (current - 1L | 1L) == Long.MAX_VALUE ? DurationKt.nanos(current) : DurationKt.diff(current, other);
        }
        return DurationOps.compare(difference, 0L);
    }

    public final boolean equals(Object obj) {
        return (obj instanceof ValueTimeMark) && this.reading == ((ValueTimeMark) obj).reading;
    }

    public final int hashCode() {
        return Long.hashCode(this.reading);
    }

    public final String toString() {
        return "ValueTimeMark(reading=" + this.reading + ')';
    }
}
