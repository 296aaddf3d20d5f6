/*
 * PixelCopy completion listener that passes the copy result code, together with a stored receiver
 * and argument, to one of three static handlers chosen by mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.vungle.ads.internal.util.BlackScreenDetector;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    /**
     * Mode 0 expects a ResultCallback and a Bitmap, mode 1 a VideoPlayerActivity and a Bitmap, and
     * any other mode a BooleanHolder and a zg.
     */
    public final int mode;
    public final Object receiver;
    public final Object argument;

    public PixelCopyCallback(int i, Object obj, Object obj2) {
        this.mode = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int i) {
        switch (this.mode) {
            case 0:
                BlackScreenDetector.a((ResultCallback) this.receiver, (Bitmap) this.argument, i);
                break;
            case 1:
                VideoPlayerActivity.onCaptureFinished((VideoPlayerActivity) this.receiver, (Bitmap) this.argument, i);
                break;
            default:
                com.inmobi.media.zg.a((BooleanHolder) this.receiver, (com.inmobi.media.zg) this.argument, i);
                break;
        }
    }
}
