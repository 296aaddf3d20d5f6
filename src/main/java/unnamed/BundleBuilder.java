/*
 * Static helpers that either wrap one string in a new Bundle or build text by plain concatenation.
 * Each pair of methods gives identical results.
 */
package unnamed;

import android.os.Bundle;

/**
 * Fragment arguments with one string, and plain "prefix + value" messages.
 */
public final class BundleBuilder {
    private BundleBuilder() {
    }

    public static Bundle withString(String key, String value) {
        // Each call makes a fresh Bundle, so callers never share one.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle create(String key, String value) {
        return withString(key, value);
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    public static String p(String prefix, Object value) {
        return prefix + value;
    }

    /**
     * n("Copied ", 3, " files") gives "Copied 3 files"; a null prefix or suffix appears as "null".
     */
    public static String n(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }

    public static String joinParts(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }
}
