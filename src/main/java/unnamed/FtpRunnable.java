/*
 * Runnable that captures an FtpFragment and a File and passes both to one static FtpFragment
 * helper chosen by action. Action 0 calls createLocalFolderOnWorker, 1 calls
 * deleteLocalFileOnWorker, and any other value calls deleteSingleLocalPath.
 */
package unnamed;

import com.tordaro.SmartFileManager.fragment.FtpFragment;

import java.io.File;

public final /* synthetic */ class FtpRunnable implements Runnable {
    public final /* synthetic */ int action;
    public final /* synthetic */ FtpFragment fragment;
    public final /* synthetic */ File file;

    public FtpRunnable(FtpFragment fragment, File file, int action) {
        this.action = action;
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> FtpFragment.createLocalFolderOnWorker(fragment, file);
            case 1 -> FtpFragment.deleteLocalFileOnWorker(fragment, file);
            default -> FtpFragment.deleteSingleLocalPath(fragment, file);
        }
    }
}
