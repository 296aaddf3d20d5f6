/*
 * Routes a view click to one of five PCConnectionFragment static actions chosen by the action
 * code, passing the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.fragment.PCConnectionFragment;

public final class PCConnectionClickListener implements View.OnClickListener {

    public final int action;
    public final PCConnectionFragment fragment;


    public PCConnectionClickListener(PCConnectionFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        PCConnectionFragment fragment = this.fragment;
        // Codes 0 to 3 map to runToggleServer, runCopyUrl, runCopyPassword and runExtendSession;
        // every other value calls runReduceSession.
        switch (action) {
            case 0:
                PCConnectionFragment.runToggleServer(fragment, v);
                return;
            case 1:
                PCConnectionFragment.runCopyUrl(fragment, v);
                return;
            case 2:
                PCConnectionFragment.runCopyPassword(fragment, v);
                return;
            case 3:
                PCConnectionFragment.runExtendSession(fragment, v);
                return;
            default:
                PCConnectionFragment.runReduceSession(fragment, v);
        }
    }
}
