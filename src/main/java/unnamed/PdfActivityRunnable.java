/*
 * Runnable that captures a PdfReaderActivity and calls one of its static helpers:
 * invokeShowBannerAd for action 0, invokeScrollToRightEdge for 1 and invokeDeferredScroll for any
 * other value.
 */
package unnamed;

import com.tordaro.SmartFileManager.activity.PdfReaderActivity;

public final class PdfActivityRunnable implements Runnable {
    public final /* synthetic */ int action;
    public final /* synthetic */ PdfReaderActivity activity;

    public PdfActivityRunnable(PdfReaderActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> PdfReaderActivity.invokeShowBannerAd(activity);
            case 1 -> PdfReaderActivity.invokeScrollToRightEdge(activity);
            default -> PdfReaderActivity.invokeDeferredScroll(activity);
        }
    }
}
