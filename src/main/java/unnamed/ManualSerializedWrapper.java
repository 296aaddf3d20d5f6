/*
 * Serializes only through a proxy: writeReplace swaps in a ManualSerializationProxy that holds the
 * delegate, and readObject rejects any stream that carries this class directly.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class ManualSerializedWrapper implements Serializable {
    private static final long serialVersionUID = 1;
    public final SerializationTarget delegate;

    public ManualSerializedWrapper(SerializationTarget delegate) {
        this.delegate = delegate;
    }

    /**
     * Throws on every call, so the wrapper itself can never be rebuilt from a stream.
     */
    private void readObject(ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Use ManualSerializationProxy");
    }

    public Object writeReplace() {
        return new ManualSerializationProxy(this.delegate);
    }
}
