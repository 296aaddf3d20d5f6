package unnamed;

import java.io.IOException;

public final class FixedLengthSource extends ForwardingSource {
    /** The expected number of bytes to read from this source. */
    public final long expectedBytes;

    public final boolean enforceLength;
    public long bytesRead;

    public FixedLengthSource(Source delegate, long expectedBytes, boolean enforceLength) {
        super(delegate);
        this.expectedBytes = expectedBytes;
        this.enforceLength = enforceLength;
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            sink.getClass();

            long bytesToRead;
            if (bytesRead > expectedBytes) {
                bytesToRead = 0L;
            } else if (enforceLength) {
                // Limit the number of bytes to read from the delegate so that we can assert that we didn't
                // read too many bytes.
                long remaining = expectedBytes - bytesRead;
                if (remaining == 0L) {
                    return -1L; // The endStream was already reached.
                }
                bytesToRead = Math.min(byteCount, remaining);
            } else {
                bytesToRead = byteCount;
            }

            long read = super.read(sink, bytesToRead);

            if (read != -1L) {
                bytesRead += read;
            }

            if ((bytesRead < expectedBytes && read == -1L) || bytesRead > expectedBytes) {
                if (read > 0L && bytesRead > expectedBytes) {
                    // Drop the excess bytes from the sink before failing.
                    long excess = bytesRead - expectedBytes;
                    long offset = sink.size - excess;
                    Buffer tmpBuffer = new Buffer();
                    tmpBuffer.writeAll(sink);
                    Buffer tmpBuffer2 = tmpBuffer;
                    sink.write(tmpBuffer2, offset);

                    tmpBuffer2.clear();
                }
                throw new IOException(
                        StringHelper.concat("expected ", expectedBytes, " bytes but got ").append(bytesRead).toString());
            }

            return read;
        } catch (Throwable undeclared) {
            throw sneakyRethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
