/*
 * Runnable that adjusts a horizontal scroll view when run, through one of two cloud navigation
 * helpers picked by kind.
 */
package unnamed;

import android.widget.HorizontalScrollView;

import com.tordaro.SmartFileManager.cloud.GoogleDriveNavigationHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveNavigationHelper;

public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final HorizontalScrollView scrollView;

    public ScrollRunnable(HorizontalScrollView horizontalScrollView, int i) {
        this.kind = i;
        this.scrollView = horizontalScrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 goes to GoogleDriveNavigationHelper; any other kind scrolls to the end through
        // OneDriveNavigationHelper.
        switch (this.kind) {
            case 0:
                GoogleDriveNavigationHelper.onBreadcrumbScrollPosted(this.scrollView);
                return;
            default:
                OneDriveNavigationHelper.scrollToEnd(this.scrollView);
                return;
        }
    }
}
