/*
 * Contract for a view-backed video surface: it exposes its holder and view, and accepts a
 * callback, a size and a visibility.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

public interface VideoSurfaceController {
    void setCallback(com.bytedance.sdk.openadsdk.core.mjg.hn.sk callback);
    SurfaceHolder getHolder();
    View getView();
    void setSurfaceSize(int width, int height);
    void setVisibility(int visibility);
}
