/*
 * Forwards all three SurfaceHolder.Callback events to a target held only through a WeakReference,
 * so registering this object with a SurfaceHolder does not keep the target alive. Once the target
 * has been collected, each event is dropped without error.
 */
package unnamed;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public final class SurfaceCallbackRef implements SurfaceHolder.Callback {
    public final WeakReference callbackRef;

    public SurfaceCallbackRef(SurfaceCallbackTarget callback) {
        // The declared type is SurfaceCallbackTarget, but each event casts the target to
        // SurfaceHolder.Callback, so the target must implement both.
        this.callbackRef = new WeakReference(callback);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // get() is read once into a local, so the target can't disappear between the null check
        // and the call.
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) this.callbackRef.get();
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) this.callbackRef.get();
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) this.callbackRef.get();
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
