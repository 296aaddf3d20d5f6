package unnamed;

import java.io.File;

/**
 * Base of the record-like value classes (classes.OptionItem, GoogleDriveNavigationHelper
 * .BreadcrumbItem), which define equals, hashCode and toString themselves; plus a few string and
 * layout helpers.
 */
public abstract class MessageBuilder {
    protected MessageBuilder() {
    }

    public static String appendFile(File file, StringBuilder prefix) {
        return prefix.append(file).toString();
    }

    /** A per-folder key: prefix + the folder's path. */
    public static String k(File file, StringBuilder prefix) {
        return prefix.append(file).toString();
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** The offset that centres content of size * scale in a view: (view - size * scale) / divisor. */
    public static float centerOffset(float size, float scale, float viewSize, float divisor) {
        return (viewSize - size * scale) / divisor;
    }
}
