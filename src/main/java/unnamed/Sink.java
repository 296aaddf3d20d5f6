package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Accepts buffered writes under a timeout. Its close narrows Closeable by dropping IOException, so
 * flush is its only method that declares it.
 */
public interface Sink extends Closeable, Flushable {
    void close();

    void flush() throws IOException;

    Timeout timeout();

    void write(Buffer buffer, long byteCount);
}
