/*
 * Routes clicks from ten different controls to static handlers on OneDriveFragment: each instance
 * keeps a fragment and a kind fixed at construction, and onClick passes the fragment and the
 * clicked view to the handler for that kind. Kinds 0 through 8 go to voice search, clear search,
 * home, up, back, the floating button, and download, delete and move of the selection; any other
 * value goes to onSearchClick.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.fragment.OneDriveFragment;

public final class OneDriveClickListener2 implements View.OnClickListener {
    public final int kind;
    public final OneDriveFragment fragment;

    public OneDriveClickListener2(OneDriveFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int i = kind;
        // The fragment is held strongly, so it stays reachable for as long as the view keeps this
        // listener.
        OneDriveFragment fragment = this.fragment;
        switch (i) {
            case 0:
                OneDriveFragment.onVoiceSearchClick(fragment, v);
                return;
            case 1:
                OneDriveFragment.onClearSearchClick(fragment, v);
                return;
            case 2:
                OneDriveFragment.onHomeClick(fragment, v);
                return;
            case 3:
                OneDriveFragment.onUpButtonClick(fragment, v);
                return;
            case 4:
                OneDriveFragment.onBackButtonClick(fragment, v);
                return;
            case 5:
                OneDriveFragment.onFabClick(fragment, v);
                return;
            case 6:
                OneDriveFragment.onDownloadSelectedClick(fragment, v);
                return;
            case 7:
                OneDriveFragment.onDeleteSelectedClick(fragment, v);
                return;
            case 8:
                OneDriveFragment.onMoveSelectedClick(fragment, v);
                return;
            default:
                OneDriveFragment.onSearchClick(fragment, v);
                return;
        }
    }
}
