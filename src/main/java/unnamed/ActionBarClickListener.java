/*
 * Routes a click on a split-view action bar button to the matching static dispatch method of
 * SplitViewActionBar, passing along the bar and the clicked view. One listener class serves every
 * button, and each instance is fixed to one action code when it is built.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.splitview.SplitViewActionBar;

public final class ActionBarClickListener implements View.OnClickListener {
    public final int action;
    public final SplitViewActionBar bar;
    public final void onClick(View view) {
        // Codes 0 to 4 map to copy, move, swap panels, compare and select all. Any other value,
        // negatives included, falls through to deselect all.
        switch (this.action) {
            case 0:
                SplitViewActionBar.dispatchCopyClick(this.bar, view);
                return;
            case 1:
                SplitViewActionBar.dispatchMoveClick(this.bar, view);
                return;
            case 2:
                SplitViewActionBar.dispatchSwapPanelsClick(this.bar, view);
                return;
            case 3:
                SplitViewActionBar.dispatchCompareClick(this.bar, view);
                return;
            case 4:
                SplitViewActionBar.dispatchSelectAllClick(this.bar, view);
                return;
            default:
                SplitViewActionBar.dispatchDeselectAllClick(this.bar, view);
                return;
        }
    }

    public ActionBarClickListener(SplitViewActionBar splitViewActionBar, int action) {
        this.action = action;
        this.bar = splitViewActionBar;
    }
}
