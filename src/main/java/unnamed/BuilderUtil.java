/*
 * Static string helpers that put a number after a text and a separator, plus one that starts a
 * StringBuilder with a path and a separator.
 */
package unnamed;

/**
 * "host:port", "name_index" and "path/" builders.
 */
public final class BuilderUtil {
    private BuilderUtil() {
    }

    /** join(21, "ftp.local", ":") gives "ftp.local:21". */
    public static String join(int number, String text, String separator) {
        // join(21, null, ":") gives "null:21", because concatenation turns null into "null".
        return text + separator + number;
    }

    /** h(2, "photos", "_") gives "photos_2". */
    public static String h(int number, String text, String separator) {
        return text + separator + number;
    }

    public static String joinWithIndex(int number, String text, String separator) {
        return text + separator + number;
    }

    /**
     * Returns a new builder for further appends, e.g. appending "a.txt" after
     * appendPath("/sdcard", "/") gives "/sdcard/a.txt".
     */
    public static StringBuilder appendPath(String path, String separator) {
        return new StringBuilder(path).append(separator);
    }
}
