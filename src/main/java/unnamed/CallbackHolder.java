/*
 * Holds a MultiTypeHolder host together with a SparseArray of callbacks keyed by int, and a
 * Handler bound to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public final class CallbackHolder {
    public final MultiTypeHolder host;
    public final SparseArray callbacks = new SparseArray();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallbackHolder(MultiTypeHolder host) {
        this.host = host;
    }
}
