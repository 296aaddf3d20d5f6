/*
 * Carries an FTP transfer job for FtpFragment as a Runnable. Index 0 calls uploadFilesTask and any
 * other index calls downloadFilesTask. Each call receives the fragment, file list, server and path
 * captured at construction, passed through unchanged.
 */
package unnamed;

import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.ftp.FtpServer;

import java.util.List;

public final class FtpTaskRunnable implements Runnable {
    public final FtpFragment fragment;
    public final List files;
    public final String path;
    public final FtpServer server;
    public final int switching_field;

    public FtpTaskRunnable(FtpFragment ftpFragment, List list, FtpServer ftpServer, String path, int i) {
        this.switching_field = i;
        this.fragment = ftpFragment;
        this.files = list;
        this.server = ftpServer;
        this.path = path;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.switching_field;
        String path = this.path;
        FtpServer ftpServer = this.server;
        List list = this.files;
        FtpFragment ftpFragment = this.fragment;
        switch (i) {
            case 0:
                FtpFragment.uploadFilesTask(ftpFragment, list, ftpServer, path);
                return;
            // The default branch covers every value except 0, not only 1.
            default:
                FtpFragment.downloadFilesTask(ftpFragment, list, ftpServer, path);
                return;
        }
    }
}
