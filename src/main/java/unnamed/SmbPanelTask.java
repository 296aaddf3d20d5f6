/*
 * Carries an SmbRemotePanel and a list so that run, which takes no arguments, can hand the list to
 * the panel: kind 0 calls handleList and any other kind handleListUpdate.
 */
package unnamed;

import com.tordaro.SmartFileManager.smb.SmbRemotePanel;

import java.util.List;

public final class SmbPanelTask implements Runnable {
    public final int kind;
    public final SmbRemotePanel panel;
    public final List list;

    @Override
    public final void run() {
        int i = this.kind;
        // The list is passed as given and never copied here, so changes made to it before run are
        // what the panel sees.
        List list = this.list;
        SmbRemotePanel smbRemotePanel = this.panel;
        switch (i) {
            case 0:
                SmbRemotePanel.handleList(smbRemotePanel, list);
                return;
            default:
                SmbRemotePanel.handleListUpdate(smbRemotePanel, list);
                return;
        }
    }

    public SmbPanelTask(SmbRemotePanel smbRemotePanel, List list, int i) {
        this.kind = i;
        this.panel = smbRemotePanel;
        this.list = list;
    }
}
