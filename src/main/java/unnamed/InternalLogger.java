package unnamed;

import com.tordaro.SmartFileManager.util.Logger;

/**
 * Reports an internal failure the caller works around; it is logged.
 */
public final class InternalLogger {
    private InternalLogger() {
    }

    public static void report(String message) {
        Logger.e("InternalLogger", "FM", message);
    }
}
