/*
 * Gesture listener that turns a long press into the attacher's long-click callback and leaves
 * flings unconsumed.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final GestureViewAttacher attacher;

    public ViewGestureListener(GestureViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // Returning false reports the fling as not consumed.
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        GestureViewAttacher attacher = this.attacher;
        // The listener is read at press time, so one set on the attacher after construction is
        // still used.
        View.OnLongClickListener onLongClickListener = attacher.onLongClickListener;
        // A long press with no listener does nothing, and the listener's return value is ignored.
        if (onLongClickListener != null) {
            onLongClickListener.onLongClick(attacher.view);
        }
    }
}
