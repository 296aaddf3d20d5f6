/*
 * Joins a prefix and an int into one message string.
 */
package unnamed;

public final class StringHelper {
    private StringHelper() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
