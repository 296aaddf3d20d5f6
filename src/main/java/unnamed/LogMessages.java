package unnamed;

/**
 * Log messages of the form prefix + value (the value comes first in the argument list), and
 * dropLast for cutting a known suffix off a name.
 */
public final class LogMessages {
    private LogMessages() {
    }

    public static String e(Object value, String prefix) {
        return prefix + value;
    }

    public static String withNumber(Object value, String prefix) {
        return prefix + value;
    }

    public static String format(Object value, String prefix) {
        return prefix + value;
    }

    public static String withIndex(Object value, String prefix) {
        return prefix + value;
    }

    public static String h(Object value, String prefix) {
        return prefix + value;
    }

    public static String describe(Object value, String prefix) {
        return prefix + value;
    }

    public static String withFile(Object value, String prefix) {
        return prefix + value;
    }

    public static String fileMessage(Object value, String prefix) {
        return prefix + value;
    }

    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    public static String withFlag(String prefix, boolean flag) {
        return prefix + flag;
    }

    public static String withPort(int port, String prefix) {
        return prefix + port;
    }

    /** Appends the value, then the suffix. */
    public static String appendNumber(StringBuilder builder, String suffix, Object value) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendAndBuild(StringBuilder builder, String suffix, Object value) {
        return builder.append(value).append(suffix).toString();
    }

    /** The text from start up to its last count characters: dropLast(7, 0, "a.tar.gz") is "a". */
    public static String dropLast(int count, int start, String text) {
        return text.substring(start, text.length() - count);
    }

    public static String removeTrailingChars(int count, int start, String text) {
        return dropLast(count, start, text);
    }
}
