package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;

/**
 * Collects every byte to be signed in memory, so memory use grows with the input until the next
 * reset.
 */
public final class ByteSignatureEngine extends SignatureEngineBase {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ByteSignatureEngine(ResultCallback2 callback) {
        super(callback);
    }

    @Override
    public final byte[] toBytes() {
        return this.buffer.toByteArray();
    }

    @Override
    public final void writeByte(byte b) {
        this.buffer.write(b);
    }

    @Override
    public final void writeBytes(byte[] bArr, int i, int i2) {
        this.buffer.write(bArr, i, i2);
    }

    @Override
    public final void engineInitSign(PrivateKey privateKey) {
        super.engineInitSign(privateKey);
        // Reset after super, so each new signing session starts with an empty buffer and drops
        // data written earlier.
        this.buffer.reset();
    }
}
