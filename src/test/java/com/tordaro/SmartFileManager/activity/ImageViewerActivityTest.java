/*
 * Tests ImageViewerActivity when it is opened on the middle of three images in DCIM. Rotating and
 * then saving as writes an upright Edited_ JPEG beside the image. Deleting after confirmation
 * removes the shown file while the viewer stays open on the two left. image() writes solid-colour
 * 60x30 bitmaps. openMiddleOfThree() sets dir, which later checks list and probe. shownImage()
 * waits until the ViewPager2's current page holder has a drawable, so buttons act on a loaded
 * image. Native graphics mode gives real bitmap encoding and decoding.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.adapter.ImagePagerAdapter;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {
    /**
     * Set by openMiddleOfThree; the tests read it after opening.
     */
    private File dir;

    private File image(String name, Bitmap.CompressFormat format, int color) throws Exception {
        // Landscape on purpose, so a quarter turn can be seen from the saved copy's width and
        // height alone.
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 affects only the JPEG; PNG ignores it.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Opens the middle image from the explorer, which hands the viewer the folder's list. */
    private ImageViewerActivity openMiddleOfThree() throws Exception {
        dir = ExplorerHost.storageDir("DCIM");
        List<File> files = Arrays.asList(image("a.png", Bitmap.CompressFormat.PNG, Color.RED),
                image("b.jpg", Bitmap.CompressFormat.JPEG, Color.GREEN),
                image("c.png", Bitmap.CompressFormat.PNG, Color.BLUE));
        // Index 1 is b.jpg, so the viewer opens as "2 / 3".
        return ExplorerHost.openFile(files.get(1));
    }

    private static PhotoView shownImage(ImageViewerActivity activity) throws InterruptedException {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // ViewPager2 keeps its pages in an internal RecyclerView, which is its first child.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        // A one-element array lets the lambda pass the found view out.
        PhotoView[] view = new PhotoView[1];
        ShellHost.waitFor(() -> {
            // The holder is null until the current page has been laid out.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pager.getCurrentItem());
            view[0] = holder == null ? null : ((ImagePagerAdapter.Holder) holder).photoView;
            return view[0] != null && view[0].getDrawable() != null;
        });
        return view[0];
    }

    @Test
    public void savesARotatedCopyBesideTheImage() throws Exception {
        ImageViewerActivity activity = openMiddleOfThree();
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.tvPageIndicator)).getText().toString());
        shownImage(activity);

        activity.findViewById(R.id.btnRotateRight).performClick();
        activity.findViewById(R.id.btnSaveAs).performClick();

        File[] saved = new File[1];
        ShellHost.waitFor(() -> {
            // Only a single Edited_ JPEG with non-zero length counts, so a file still empty at the
            // first poll is not taken.
            File[] edited = dir.listFiles((d, name) -> name.startsWith("Edited_") && name.endsWith(".jpg"));
            saved[0] = edited != null && edited.length == 1 && edited[0].length() > 0 ? edited[0] : null;
            return saved[0] != null;
        });
        // The 60x30 landscape image was turned a quarter: the copy stands upright.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the dimensions, for example 30x60 after the quarter turn, without decoding
        // pixels.
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outHeight > bounds.outWidth);
    }

    @Test
    public void deletesTheShownImageAfterConfirmation() throws Exception {
        ImageViewerActivity activity = openMiddleOfThree();
        shownImage(activity);

        activity.findViewById(R.id.btnDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog has its own button with the same btnDelete id; pressing it
        // confirms.
        confirm.findViewById(R.id.btnDelete).performClick();

        TextView indicator = activity.findViewById(R.id.tvPageIndicator);
        // Waits for both the file's removal and the indicator's new count, for example "1 / 2".
        ShellHost.waitFor(() -> !new File(dir, "b.jpg").exists()
                && indicator.getText().toString().endsWith("/ 2"));
        assertTrue(new File(dir, "a.png").exists());
        // Two images remain, so the viewer stays open.
        assertFalse(activity.isFinishing());
    }
}
