/*
 * Click listener that sends a click and its view to one of six actions on a remote FTP panel,
 * chosen by kind: 0 navigate up, 1 refresh, 2 new folder, 3 deselect all, 4 add-server button, and
 * any other value add server.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;

public final class FtpPanelClickListener implements View.OnClickListener {
    public final int kind;
    public final FtpRemotePanel panel;

    public FtpPanelClickListener(FtpRemotePanel ftpRemotePanel, int i) {
        this.kind = i;
        this.panel = ftpRemotePanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Values above 4 and negative values all fall to the default branch, so kind 7 behaves
        // like kind 5.
        switch (this.kind) {
            case 0:
                FtpRemotePanel.onNavUpClicked(this.panel, view);
                return;
            case 1:
                FtpRemotePanel.onRefreshClicked(this.panel, view);
                return;
            case 2:
                FtpRemotePanel.onNewFolderClicked(this.panel, view);
                return;
            case 3:
                FtpRemotePanel.onDeselectAllClicked(this.panel, view);
                return;
            case 4:
                FtpRemotePanel.onAddServerFabClicked(this.panel, view);
                return;
            default:
                FtpRemotePanel.onAddServerClicked(this.panel, view);
                return;
        }
    }
}
