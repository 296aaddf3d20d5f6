package unnamed;

import com.tordaro.SmartFileManager.util.Logger;

/**
 * Reports a failure the app recovers from; it is logged.
 */
public final class UserMessages {
    private UserMessages() {
    }

    public static void report(String message) {
        Logger.e("UserMessages", "FM", message);
    }
}
