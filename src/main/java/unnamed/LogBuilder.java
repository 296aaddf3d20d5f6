/*
 * Static helpers that build log messages and paths by plain concatenation. The four-argument
 * build, and its aliases create and logAndBuild, pass the argument array to Logger.d under two
 * tags and return a fresh StringBuilder seeded with the message. Callers finish that builder with
 * one of the three-argument appenders, which add two values in order and return the string. The
 * other factories only wrap text, and the path helpers add no separator of their own.
 */
package unnamed;

import com.tordaro.SmartFileManager.util.Logger;

/**
 * String and path builders. build/create/logAndBuild log their arguments through Logger and
 * start a StringBuilder with the next message, for the caller to append a value to.
 */
public final class LogBuilder {
    private LogBuilder() {
    }

    public static StringBuilder build(String tag, String tag2, String message, Object[] args) {
        // The args are what gets logged; the message only seeds the returned builder.
        Logger.d(tag, tag2, args);
        return new StringBuilder(message);
    }

    public static StringBuilder create(String tag, String tag2, String message, Object[] args) {
        return build(tag, tag2, message, args);
    }

    public static StringBuilder logAndBuild(String tag, String tag2, String message, Object[] args) {
        return build(tag, tag2, message, args);
    }

    /**
     * Appends first, then second, to the builder that build started and returns the text;
     * buildString and appendAll do the same for two strings.
     */
    public static String build(StringBuilder builder, Object first, Object second) {
        return builder.append(first).append(second).toString();
    }

    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder m(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** appendPath("/a/", "b") gives "/a/b". */
    public static String appendPath(String path, String name) {
        // No slash is inserted, so one side must supply it: appendPath("/a", "b") gives "/ab".
        return path + name;
    }

    /** joinPath("/a", "/", "b") gives "/a/b". */
    public static String joinPath(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    /** withExtension("movie", ".srt") gives "movie.srt". */
    public static String withExtension(String baseName, String extension) {
        return baseName + extension;
    }
}
