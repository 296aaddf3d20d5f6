/*
 * Comparable version value whose ordering, equality and hash code all rest on a single int.
 * DEFAULT is the shared instance, built once in the static initializer.
 */
package unnamed;

public final class Version implements Comparable {

    public static final Version DEFAULT;
    public final int value;

    @Override
    public final String toString() {
        // The text is fixed and does not read value.
        return "2.3.20";
    }

    @Override
    public final int compareTo(Object object) {
        final Version version = (Version) object;
        // Returns the int difference, so its sign gives the order and 0 means equal.
        return value - version.value;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof Version ? (Version) obj : null) != null && value == ((Version) obj).value;
    }

    @Override
    public final int hashCode() {
        return value;
    }

    static {
        Version version = new Version();
        DEFAULT = version;
    }

    public Version() {
        // 2.3.20 packed as (major << 16) | (minor << 8) | patch
        value = 131860;
    }
}
