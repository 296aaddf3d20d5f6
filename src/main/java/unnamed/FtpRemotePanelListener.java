/*
 * One object serves as every server-list, file-list and pull-to-refresh callback for a single
 * remote FTP panel. Each adapter event is forwarded, with its arguments unchanged, to a matching
 * static dispatch method on the panel class. The panel reference is its only state. Refresh is the
 * one event handled by an instance call on the panel rather than a static dispatcher.
 */
package unnamed;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.SmartFileManager.ftp.FtpFileAdapter;
import com.tordaro.SmartFileManager.ftp.FtpFileInfo;
import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.ftp.FtpServerAdapter;

public final class FtpRemotePanelListener implements
      FtpServerAdapter.OnServerClickListener,
      FtpServerAdapter.OnServerLongClickListener,
      FtpServerAdapter.OnServerMenuClickListener,
      FtpFileAdapter.OnFileClickListener,
      FtpFileAdapter.OnFileLongClickListener,
      FtpFileAdapter.OnSelectionChangedListener,
      SwipeRefreshLayout.OnRefreshListener {

   /**
    * Passed as the first argument of every dispatch call and never replaced after construction.
    */
   public final FtpRemotePanel panel;

   public FtpRemotePanelListener(FtpRemotePanel panel) {
      this.panel = panel;
   }

   @Override
   public void onServerClick(FtpServer server) {
      FtpRemotePanel.dispatchServerClick(panel, server);
   }

   @Override
   public void onServerLongClick(FtpServer server, View anchor) {
      // The anchor view is passed through so the panel can position any popup it shows against the
      // pressed row.
      FtpRemotePanel.dispatchServerLongClick(panel, server, anchor);
   }

   @Override
   public void onServerMenuClick(FtpServer server, View anchor) {
      FtpRemotePanel.dispatchServerMenuClick(panel, server, anchor);
   }

   @Override
   public void onFileClick(FtpFileInfo item) {
      FtpRemotePanel.dispatchFileClick(panel, item);
   }

   @Override
   public void onFileLongClick(FtpFileInfo item, View anchor) {
      FtpRemotePanel.dispatchFileLongClick(panel, item, anchor);
   }

   @Override
   public void onSelectionChanged(int count) {
      // count is the selection size reported by the file adapter, passed on as given.
      FtpRemotePanel.dispatchSelectionChanged(panel, count);
   }

   @Override
   public void onRefresh() {
      // Called when the user pulls down to refresh. Unlike the other callbacks it calls the panel
      // instance directly.
      panel.refresh();
   }
}
