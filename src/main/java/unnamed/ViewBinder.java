/*
 * Contract extending ViewComponent for an object that owns a View, binds data into it and controls
 * its drawable and visibility.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public interface ViewBinder extends ViewComponent {
    void reset();

    void clear();

    void setDrawable(Drawable drawable);

    void bind(Object obj, WeakReference weakReference, boolean z);

    void setVisible(boolean z);

    View getView();
}
