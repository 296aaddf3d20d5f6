/*
 * Adapts one of three static file-name checks to FilenameFilter, choosing by the integer kind
 * fixed at construction.
 */
package unnamed;

import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.server.WebFileServer;

import java.io.File;
import java.io.FilenameFilter;

public final class ActivityFileFilter implements FilenameFilter {
    public final int kind;

    @Override
    public final boolean accept(File file, String str) {
        // Kind 0 asks ImageViewerActivity, 1 asks MusicPlayerActivity, and any other value,
        // negatives included, falls to WebFileServer.
        switch (this.kind) {
            case 0:
                return ImageViewerActivity.acceptFileName(file, str);
            case 1:
                return MusicPlayerActivity.acceptFileName(file, str);
            default:
                return WebFileServer.acceptFileName(file, str);
        }
    }

    public ActivityFileFilter(int i) {
        this.kind = i;
    }
}
