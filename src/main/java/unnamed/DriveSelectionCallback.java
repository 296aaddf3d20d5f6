/*
 * Serves as either a Drive download progress callback or a media3 Consumer, depending on which
 * constructor built it. The first constructor stores a GoogleDriveSelectionHelper, dialog and
 * CloudFile, which onProgress forwards with each downloaded amount. The second stores an
 * AdsMediaSource, ads id and IOException, which accept forwards together with the listener it
 * receives. Calling the method that belongs to the other constructor throws ClassCastException.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.hls.HlsInterstitialsAdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.GoogleDriveSelectionHelper;

import java.io.IOException;

public final class DriveSelectionCallback implements CloudService.ProgressCallback, Consumer {
    public final int kind;

    public final int count;
    // GoogleDriveSelectionHelper or AdsMediaSource, depending on the constructor used
    public final Object owner;
    // AlertDialog or the ads id, depending on the constructor used
    public final Object related;
    // CloudFile or IOException, depending on the constructor used
    public final Object file;
    /**
     * No state changes here; the helper receives the stored dialog, file, kind and count along
     * with the new downloaded value.
     */
    public final void onProgress(int downloaded) {
        GoogleDriveSelectionHelper.onDownloadFileProgress((GoogleDriveSelectionHelper) this.owner, (AlertDialog) this.related, (CloudFile) this.file, this.kind, this.count, downloaded);
    }

    public DriveSelectionCallback(GoogleDriveSelectionHelper googleDriveSelectionHelper, AlertDialog alertDialog, CloudFile cloudFile, int kind, int count) {
        this.owner = googleDriveSelectionHelper;
        this.related = alertDialog;
        this.file = cloudFile;
        this.kind = kind;
        this.count = count;
    }

    public DriveSelectionCallback(AdsMediaSource adsMediaSource, Object adsId, int kind, int count, IOException exception) {
        this.owner = adsMediaSource;
        this.related = adsId;
        this.kind = kind;
        this.count = count;
        this.file = exception;
    }

    /**
     * The consumed object is cast to HlsInterstitialsAdsLoader.Listener and passed last, after the
     * five stored values.
     */
    public final void accept(Object listener) {
        AdsMediaSource adsMediaSource = (AdsMediaSource) this.owner;
        Object adsId = this.related;
        int kind = this.kind;
        int count = this.count;
        IOException exception = (IOException) this.file;
        HlsInterstitialsAdsLoader.e(adsMediaSource, adsId, kind, count, exception, (HlsInterstitialsAdsLoader.Listener) listener);
    }
}
