/*
 * The kind fixed by the constructor selects one of two modes. Kind 0 runs each read and close of a
 * wrapped source between enter and exit on a watchdog timeout. If exit reports that the deadline
 * passed, an IOException is replaced by a timeout exception, and a call that succeeded still
 * throws one. Kind 1 reads from an InputStream straight into the sink's writable segment, checking
 * the timeout policy before each read. Both modes rethrow checked exceptions unchecked through
 * sneakyThrow.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** A source that either applies a watchdog timeout to another source or reads from an input stream. */
public final class TimeoutSource implements DataSource {
    public final int kind;
    /**
     * Holds the watchdog for kind 0 and the input stream for kind 1; the next field holds the
     * other object of each pair.
     */
    public final Object timeoutOrStream;
    public final Object sourceOrTimeout;

    public TimeoutSource(WatchdogTimeout timeout, DataSource source) {
        kind = 0;
        this.timeoutOrStream = timeout;
        this.sourceOrTimeout = source;
    }

    public TimeoutSource(InputStream input, TimeoutPolicy timeout) {
        kind = 1;
        // Rejects a null stream or policy at construction with NullPointerException.
        input.getClass();
        timeout.getClass();
        this.timeoutOrStream = input;
        this.sourceOrTimeout = timeout;
    }

    @Override
    public final void close() {
        try {
            switch (kind) {
                case 0: {
                    WatchdogTimeout timeout = (WatchdogTimeout) timeoutOrStream;
                    Closeable source = (DataSource) sourceOrTimeout;
                    // The watchdog is entered before the wrapped close, so a close that blocks
                    // past the deadline can be detected.
                    timeout.enter();
                    try {
                        try {
                            source.close();
                        } catch (IOException e) {
                            // If the deadline passed, the IOException becomes the cause of a
                            // timeout exception; otherwise it is rethrown as is.
                            throw timeout.exit() ? timeout._access$newTimeoutException(e) : e;
                        }
                    } catch (Throwable e) {
                        // Exit also runs when the failure was not an IOException.
                        timeout.exit();
                        throw e;
                    }
                    // A close that completed after the deadline still fails, with a timeout
                    // exception that has no cause.
                    if (timeout.exit()) {
                        throw timeout._access$newTimeoutException(null);
                    }
                    return;
                }
                default:
                    ((InputStream) timeoutOrStream).close();
                    return;
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave close without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final long read(DataBuffer sink, long byteCount) {
        try {
            sink.getClass();
            switch (kind) {
                case 0: {
                    WatchdogTimeout timeout = (WatchdogTimeout) timeoutOrStream;
                    DataSource source = (DataSource) sourceOrTimeout;
                    timeout.enter();
                    long read;
                    try {
                        try {
                            // Lets the IOException handler compile when read declares no checked exception
                            if (false) {
                                throw (IOException) null;
                            }
                            // The watchdog covers the read in the same way it covers close.
                            read = source.read(sink, byteCount);
                        } catch (IOException e) {
                            throw timeout.exit() ? timeout._access$newTimeoutException(e) : e;
                        }
                    } catch (Throwable e) {
                        timeout.exit();
                        throw e;
                    }
                    if (timeout.exit()) {
                        throw timeout._access$newTimeoutException(null);
                    }
                    return read;
                }
                default: {
                    long result = 0L;
                    // A byteCount of 0 returns 0 without touching the stream. A negative count is
                    // reported, and 0 is returned if the report returns.
                    if (byteCount != 0L) {
                        if (byteCount >= 0L) {
                            try {
                                ((TimeoutPolicy) sourceOrTimeout).throwIfReached();
                                BufferSegment tail = sink.writableSegment(1);
                                // Reads at most the space left in the 8192-byte segment. With the
                                // limit at 8000 and a byteCount of 1000, only 192 bytes are
                                // requested.
                                int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit);
                                int bytesRead = ((InputStream) timeoutOrStream).read(tail.data, tail.limit, maxToCopy);
                                if (bytesRead == -1) {
                                    // Drop the segment again if nothing was written into it
                                    if (tail.pos == tail.limit) {
                                        sink.head = tail.pop();
                                        SegmentRecycler.recycle(tail);
                                    }
                                    result = -1L;
                                } else {
                                    // The segment's limit and the sink's size both grow by the
                                    // bytes read.
                                    tail.limit += bytesRead;
                                    long size = sink.size;
                                    result = bytesRead;
                                    sink.size = size + result;
                                }
                            } catch (AssertionError e) {
                                // Only assertion errors identified as socket-name errors become
                                // IOExceptions; others propagate unchanged.
                                if (SocketErrors.isSocketNameError(e)) {
                                    throw new IOException(e);
                                }
                                throw e;
                            }
                        } else {
                            InternalLogger.reportInvalidArgument(TextUtil.concat("byteCount < 0: ", byteCount));
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final TimeoutPolicy timeout() {
        // Returns the watchdog in kind 0 and the stream's timeout policy in kind 1.
        switch (kind) {
            case 0:
                return (WatchdogTimeout) timeoutOrStream;
            default:
                return (TimeoutPolicy) sourceOrTimeout;
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                return "AsyncTimeout.source(" + (DataSource) sourceOrTimeout + ")";
            default:
                return "source(" + (InputStream) timeoutOrStream + ")";
        }
    }

    /**
     * The unchecked cast to T is erased, so a checked exception passes through without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(...) to end
     * the path, but a value is never actually returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
