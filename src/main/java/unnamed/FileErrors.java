/*
 * Static helpers that unconditionally throw: q and throwWithName raise IOException, and notFound
 * raises FileNotFoundException. Each message is prefix followed by name, though prefix is the
 * second argument.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each method throws, with message prefix + name.
 */
public final class FileErrors {
    /**
     * Private, so the class is never instantiated.
     */
    private FileErrors() {
    }

    public static void q(String name, String prefix) throws IOException {
        throw new IOException(prefix + name);
    }

    public static void throwWithName(String name, String prefix) throws IOException {
        throw new IOException(prefix + name);
    }

    public static void notFound(String name, String prefix) throws FileNotFoundException {
        throw new FileNotFoundException(prefix + name);
    }
}
