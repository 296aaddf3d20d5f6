/*
 * A single listener that forwards swipe-to-refresh gestures and adapter selection changes to the
 * SmbRemotePanel it was built with, so one instance can be registered for both events.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.SmartFileManager.smb.SmbFileAdapter;
import com.tordaro.SmartFileManager.smb.SmbRemotePanel;

public final class SmbRemoteListener implements SwipeRefreshLayout.OnRefreshListener, SmbFileAdapter.OnSelectionChangedListener {
    public final SmbRemotePanel panel;

    public SmbRemoteListener(SmbRemotePanel smbRemotePanel) {
        this.panel = smbRemotePanel;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        this.panel.refresh();
    }

    @Override // com.tordaro.SmartFileManager.smb.SmbFileAdapter.OnSelectionChangedListener
    public void onSelectionChanged(int i) {
        // The adapter's int argument goes to the panel's static dispatcher unchanged.
        SmbRemotePanel.dispatchSelectionChanged(this.panel, i);
    }
}
