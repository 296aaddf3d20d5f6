/*
 * Packages an SMB panel and the exception raised by an operation, so the failure report can run
 * later as a Runnable. Kind routes it to the connect, refresh or load-files dispatcher.
 */
package unnamed;

import com.tordaro.SmartFileManager.smb.SmbRemotePanel;

/**
 * Runnable that reports an error to SmbRemotePanel, selected by {@code kind}.
 */
public final class SmbPanelRunnable implements Runnable {

    public final int kind;
    public final SmbRemotePanel panel;
    public final Exception error;

    public SmbPanelRunnable(SmbRemotePanel panel, Exception error, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.error = error;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SmbRemotePanel.dispatchConnectFailure((SmbRemotePanel) panel, (Exception) error);
                break;
            case 1:
                SmbRemotePanel.dispatchRefreshFailure((SmbRemotePanel) panel, (Exception) error);
                break;
            case 2:
            // Kind 2 and any unknown code report a load-files failure.
            default:
                SmbRemotePanel.dispatchLoadFilesFailure((SmbRemotePanel) panel, (Exception) error);
                break;
        }
    }
}
