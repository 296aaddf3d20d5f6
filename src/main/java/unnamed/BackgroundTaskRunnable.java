/*
 * Packs the arguments of one of four background jobs into a single Runnable, and switching_field
 * picks the job when run() is invoked. Case 0 and the default case move a file for the
 * duplicate-finder and large-file-finder fragments. Case 1 toggles the FTP server, and case 2
 * downloads a cloud file through GoogleDriveService. The eight fields are typed Object, so each
 * caller must place objects of exactly the types run() casts to in the matching positions.
 * Otherwise a ClassCastException appears only when the task runs.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.GoogleDriveService;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.fragment.LargeFileFinderFragment;
import com.tordaro.SmartFileManager.ftp.FtpServer;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

public final class BackgroundTaskRunnable implements Runnable {
    public final Object context;
    public final Object item;
    public final Object name;
    public final Object param1;
    public final Object param2;
    public final int switching_field;
    public final Object tag;
    public final Object target;

    /**
     * General constructor whose parameter order matches the positions used by cases 1 and 2. For
     * example, in case 2 context carries the progress callback, tag the Handler, name the result
     * callback and item the ExecutorService.
     */
    public BackgroundTaskRunnable(Object target, Object param1, Object param2, Object context, Object tag, Object name, Object item, int i) {
        this.switching_field = i;
        this.target = target;
        this.param1 = param1;
        this.param2 = param2;
        this.context = context;
        this.tag = tag;
        this.name = name;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.switching_field;
        Object tag = this.tag;
        Object target = this.target;
        Object item = this.item;
        Object param2 = this.param2;
        Object context = this.context;
        Object name = this.name;
        Object param1 = this.param1;
        switch (i) {
            case 0:
                DuplicateFinderFragment.moveFileTask((DuplicateFinderFragment) target, (File) param1, (File) param2, (Context) context, (String) tag, (DuplicateFileGroup.DuplicateFileItem) item, (String) name);
                return;
            case 1:
                FtpFragment.toggleServerTask((FtpFragment) target, (FtpServer) param1, (AppCompatButton) param2, (boolean[]) context, (TextView) tag, (AppCompatButton) name, (TextView) item);
                return;
            case 2:
                GoogleDriveService.downloadFileTask((GoogleDriveService) target, (CloudFile) param1, (OutputStream) param2, (CloudService.ProgressCallback) context, (Handler) tag, (CloudService.CloudCallback) name, (ExecutorService) item);
                return;
            // Any value other than 0, 1 or 2 runs the large-file move, not only 3.
            default:
                LargeFileFinderFragment.moveFileTask((LargeFileFinderFragment) target, (File) param1, (File) param2, (Context) context, (String) tag, (LargeFileItem) item, (String) name);
                return;
        }
    }

    /**
     * Constructor for the file-move cases. Here item comes before name, the reverse of the general
     * constructor's parameter order, yet both end up in the same fields that moveFileTask reads.
     */
    public BackgroundTaskRunnable(Fragment fragment, File sourceFile, File targetFile, Context context, String tag, Object item, String name, int i) {
        this.switching_field = i;
        this.target = fragment;
        this.param1 = sourceFile;
        this.param2 = targetFile;
        this.context = context;
        this.tag = tag;
        this.item = item;
        this.name = name;
    }
}
