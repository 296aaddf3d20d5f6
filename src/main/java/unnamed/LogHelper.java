package unnamed;

/**
 * Logs the arguments and starts a StringBuilder with the next message (see LogBuilder.build).
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static StringBuilder logAndStart(String tag, String tag2, String message, Object[] args) {
        return LogBuilder.build(tag, tag2, message, args);
    }
}
