/*
 * Sink with two modes set by kind. Kind 0 wraps another Sink and brackets each close, flush and
 * write chunk with enter and exit on a WatchdogTimeout: when exit returns true, an IOException
 * from the delegate becomes _access$newTimeoutException(e), and a call that succeeded still throws
 * _access$newTimeoutException(null). Any other kind copies Buffer segments into an OutputStream,
 * checking a Timeout before each segment. close, flush and write rethrow checked exceptions
 * unchecked through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class TimeoutSinkAdapter implements Sink {
    public final int kind;
    /**
     * WatchdogTimeout in kind 0, OutputStream otherwise.
     */
    public final Object first;
    /**
     * Delegate Sink in kind 0, Timeout otherwise.
     */
    public final Object second;

    @Override
    public final void close() {
        try {
            switch (this.kind) {
                case 0:
                    {
                        WatchdogTimeout watchdogTimeout = (WatchdogTimeout) this.first;
                        Sink sink = (Sink) this.second;
                        // enter comes before the delegate call so the whole close is covered, and
                        // the outer catch runs exit for any other throwable, so exit runs on every
                        // failure path.
                        watchdogTimeout.enter();
                        try {
                            try {
                                // lets the IOException catch below compile
                                if (false) {
                                    throw (IOException) null;
                                }
                                sink.close();
                            } catch (IOException iOException) {
                                throw watchdogTimeout.exit() ? watchdogTimeout._access$newTimeoutException(iOException) : iOException;
                            }
                        } catch (Throwable th) {
                            watchdogTimeout.exit();
                            throw th;
                        }
                        // Reached only after the delegate returned normally; a true exit still
                        // turns this into a thrown timeout exception.
                        if (watchdogTimeout.exit()) {
                            throw watchdogTimeout._access$newTimeoutException(null);
                        }
                        return;
                    }
                default:
                    ((OutputStream) this.first).close();
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (this.kind) {
                case 0:
                    {
                        WatchdogTimeout watchdogTimeout = (WatchdogTimeout) this.first;
                        Sink sink = (Sink) this.second;
                        // Same enter, delegate, exit sequence as close, applied to flush.
                        watchdogTimeout.enter();
                        try {
                            try {
                                sink.flush();
                            } catch (IOException iOException) {
                                throw watchdogTimeout.exit() ? watchdogTimeout._access$newTimeoutException(iOException) : iOException;
                            }
                        } catch (Throwable th) {
                            watchdogTimeout.exit();
                            throw th;
                        }
                        if (watchdogTimeout.exit()) {
                            throw watchdogTimeout._access$newTimeoutException(null);
                        }
                        return;
                    }
                default:
                    ((OutputStream) this.first).flush();
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final Timeout timeout() {
        // Returns the timeout this sink enforces: the watchdog in kind 0, the stored Timeout
        // otherwise.
        switch (this.kind) {
            case 0:
                return (WatchdogTimeout) this.first;
            default:
                return (Timeout) this.second;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "AsyncTimeout.sink(" + ((Sink) this.second) + ")";
            default:
                return "sink(" + ((OutputStream) this.first) + ")";
        }
    }

    @Override
    public final void write(Buffer buffer, long byteCount) {
        try {
            buffer.getClass();
            switch (this.kind) {
                case 0:
                    // byteCount is checked against buffer.size by LogHelper.checkOffsetAndCount
                    // before any segment is touched.
                    LogHelper.checkOffsetAndCount(buffer.size, 0L, byteCount);
                    while (byteCount > 0L) {
                        // The head is read again each round, relying on the delegate's write to
                        // remove the bytes it took from the front of the buffer; a null head
                        // throws NullPointerException.
                        BufferSegment segment = buffer.head;
                        segment.getClass();
                        long toWrite = 0L;
                        // gather whole segments, up to 64 KiB, for one timed write
                        while (true) {
                            if (toWrite < 65536L) {
                                // The sum stops growing once it reaches 65536 and can overshoot by
                                // up to one segment; with 8192-byte segments and 100000 bytes to
                                // write, eight segments give 65536, then the remaining 34464 fit
                                // in five more segments and are capped to byteCount.
                                toWrite += (long) (segment.limit - segment.pos);
                                if (toWrite < byteCount) {
                                    segment = segment.next;
                                    segment.getClass();
                                    continue;
                                }
                                toWrite = byteCount;
                            }
                            WatchdogTimeout watchdogTimeout = (WatchdogTimeout) this.first;
                            Sink sink = (Sink) this.second;
                            watchdogTimeout.enter();
                            try {
                                try {
                                    // lets the IOException catch below compile
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    sink.write(buffer, toWrite);
                                } catch (IOException iOException) {
                                    throw watchdogTimeout.exit() ? watchdogTimeout._access$newTimeoutException(iOException) : iOException;
                                }
                            } catch (Throwable th) {
                                watchdogTimeout.exit();
                                throw th;
                            }
                            if (watchdogTimeout.exit()) {
                                throw watchdogTimeout._access$newTimeoutException(null);
                            }
                            // break leaves the inner loop so the outer loop recomputes a chunk
                            // from the new head.
                            byteCount -= toWrite;
                            break;
                        }
                    }
                    return;
                default:
                    LogHelper.checkOffsetAndCount(buffer.size, 0L, byteCount);
                    while (byteCount > 0L) {
                        ((Timeout) this.second).throwIfReached();
                        BufferSegment segment = buffer.head;
                        segment.getClass();
                        // Writes at most what remains in the head segment; for 10000 bytes over an
                        // 8192-byte head, the first pass writes 8192 and the second 1808.
                        int min = (int) Math.min(byteCount, (long) (segment.limit - segment.pos));
                        ((OutputStream) this.first).write(segment.data, segment.pos, min);
                        segment.pos += min;
                        long written = (long) min;
                        byteCount -= written;
                        buffer.size -= written;
                        // A drained segment is unlinked and recycled; a partly written one stays
                        // at the head with pos advanced, so the next write resumes there.
                        if (segment.pos == segment.limit) {
                            buffer.head = segment.pop();
                            SegmentRecycler.recycle(segment);
                        }
                    }
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public TimeoutSinkAdapter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Type erasure makes the cast unchecked, so a checked exception leaves without a throws
     * clause; the RuntimeException return type only lets callers write throw, and no value is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
