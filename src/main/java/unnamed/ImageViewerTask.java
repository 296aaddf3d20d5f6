/*
 * Runnable that defers one ImageViewerActivity action, chosen by an integer code, so that the
 * action can be handed to anything that accepts a Runnable and later run on the activity captured
 * at construction.
 */
package unnamed;

import com.tordaro.SmartFileManager.activity.ImageViewerActivity;

public final class ImageViewerTask implements Runnable {
    /**
     * Codes 0 to 5 select the named static helpers below; any other value, negatives included,
     * calls attachPhotoViewClickNow.
     */
    public final int action;
    /**
     * Held as a strong reference, so the activity stays reachable for as long as this task is.
     */
    public final ImageViewerActivity activity;

    public ImageViewerTask(ImageViewerActivity imageViewerActivity, int i) {
        this.action = i;
        this.activity = imageViewerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        ImageViewerActivity imageViewerActivity = this.activity;
        switch (i) {
            case 0:
                ImageViewerActivity.notifyWallpaperSet(imageViewerActivity);
                return;
            case 1:
                ImageViewerActivity.notifyWallpaperFailed(imageViewerActivity);
                return;
            case 2:
                ImageViewerActivity.retryAttachPhotoViewClick(imageViewerActivity);
                return;
            case 3:
                ImageViewerActivity.loadBannerAd(imageViewerActivity);
                return;
            case 4:
                ImageViewerActivity.notifySaveFailed(imageViewerActivity);
                return;
            case 5:
                ImageViewerActivity.notifySaveFailedMessage(imageViewerActivity);
                return;
            default:
                ImageViewerActivity.attachPhotoViewClickNow(imageViewerActivity);
                return;
        }
    }
}
