/*
 * Adapts a prerender callback to WebView's ValueCallback and forwards each received value to one
 * of four static WebViewProviderAdapter methods, chosen by operation.
 */
package unnamed;

import android.webkit.ValueCallback;

import androidx.webkit.PrerenderOperationCallback;
import androidx.webkit.internal.WebViewProviderAdapter;

public final class ValueCallbackAdapter
implements ValueCallback {
    public final int operation;
    public final PrerenderOperationCallback callback;

    public ValueCallbackAdapter(PrerenderOperationCallback callback, int operation) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object object) {
        int operation = this.operation;
        PrerenderOperationCallback prerenderOperationCallback = this.callback;
        // operation 0 leaves the switch and passes the value as Void to c; 1 passes it as
        // Throwable to a, 2 as Void to b, and any other value as Throwable to d. A value of
        // another type throws ClassCastException.
        switch (operation) {

            case 1: {
                WebViewProviderAdapter.a(prerenderOperationCallback, (Throwable)object);
                return;
            }
            case 2: {
                WebViewProviderAdapter.b(prerenderOperationCallback, (Void)object);
                return;
            }
            default: {
                WebViewProviderAdapter.d(prerenderOperationCallback, (Throwable)object);
                return;
            }
            case 0: 
        }
        WebViewProviderAdapter.c(prerenderOperationCallback, (Void)object);
    }
}
