/*
 * Lets one OnClickListener class drive every button of the image viewer. Each instance holds the
 * activity and a fixed kind code. onClick passes the activity and the clicked view to the static
 * handler that the code selects. Codes 0 to 13 each pick a distinct handler.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.activity.ImageViewerActivity;

/**
 * OnClickListener that forwards to an ImageViewerActivity click handler, selected by {@code kind}.
 */
public final class ImageViewerClickListener implements View.OnClickListener {

    /**
     * Final, so a given listener always triggers the same handler; the numbers mean something only
     * through the switch in onClick.
     */
    public final int kind;
    public final ImageViewerActivity activity;

    public ImageViewerClickListener(ImageViewerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // No branch checks activity or view; both reach the static handler exactly as received.
        switch (kind) {
            case 0:
                ImageViewerActivity.onSaveClick((ImageViewerActivity) activity, view);
                break;
            case 1:
                ImageViewerActivity.onMetadataClick((ImageViewerActivity) activity, view);
                break;
            case 2:
                ImageViewerActivity.onCloseClick((ImageViewerActivity) activity, view);
                break;
            case 3:
                ImageViewerActivity.onSetWallpaperClick((ImageViewerActivity) activity, view);
                break;
            case 4:
                ImageViewerActivity.onPhotoTapToggle((ImageViewerActivity) activity, view);
                break;
            case 5:
                ImageViewerActivity.onZoomInClick((ImageViewerActivity) activity, view);
                break;
            case 6:
                ImageViewerActivity.onPageTapToggle((ImageViewerActivity) activity, view);
                break;
            case 7:
                ImageViewerActivity.onResetBrightnessClick((ImageViewerActivity) activity, view);
                break;
            case 8:
                ImageViewerActivity.onResetContrastClick((ImageViewerActivity) activity, view);
                break;
            case 9:
                ImageViewerActivity.onShareClick((ImageViewerActivity) activity, view);
                break;
            case 10:
                ImageViewerActivity.onZoomOutClick((ImageViewerActivity) activity, view);
                break;
            case 11:
                ImageViewerActivity.onRotateLeftClick((ImageViewerActivity) activity, view);
                break;
            case 12:
                ImageViewerActivity.onRotateRightClick((ImageViewerActivity) activity, view);
                break;
            case 13:
                ImageViewerActivity.onResetAllClick((ImageViewerActivity) activity, view);
                break;
            // Reached for any code outside 0 to 13, such as 14 or -1, so an out-of-range code
            // calls the delete handler instead of doing nothing.
            default:
                ImageViewerActivity.onDeleteClick((ImageViewerActivity) activity, view);
                break;
        }
    }
}
