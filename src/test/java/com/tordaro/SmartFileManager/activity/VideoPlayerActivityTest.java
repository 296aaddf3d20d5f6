/*
 * Plays a video from the Movies folder that has an SRT file with the same base name beside it, and
 * checks two player controls. The subtitle button is visible because the subtitle was found, and
 * its first click turns subtitles off. The capture button saves a PNG into the media store under
 * Pictures/SmartFileManager, with the size of the video surface. Native graphics mode gives real
 * bitmaps for the capture.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {
    @Test
    public void findsTheSubtitleBesideTheVideoAndSavesACapturedFrame() throws Exception {
        File dir = ExplorerHost.storageDir("Movies");
        File video = new File(dir, "clip.mp4");
        // Only the file's presence and name matter here; the SRT written next shares its base name
        // with the video.
        Files.write(video.toPath(), new byte[2048]);
        Files.write(new File(dir, "clip.srt").toPath(),
                "1\n00:00:01,000 --> 00:00:02,500\nHello\n".getBytes(StandardCharsets.UTF_8));

        VideoPlayerActivity activity = ExplorerHost.openFile(video);

        View subtitle = activity.findViewById(R.id.btnSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        // The player's own error toast (the test video has no frames) may come at any time, so
        // the toasts are looked for among all those shown.
        subtitle.performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.text_subtitle_off)));

        activity.findViewById(R.id.btnCapture).performClick();
        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH};
        String byName = MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?";
        String[] capture = {"SmartFileManager_%.png"};
        // Saving the capture is asynchronous, so this polls until a row matching
        // SmartFileManager_%.png exists and the saved-to-gallery toast has been shown with that
        // row's display name. The LIKE pattern avoids depending on the generated part of the name.
        ShellHost.waitFor(() -> {
            try (Cursor row = resolver.query(images, columns, byName, capture, null)) {
                return row.moveToFirst() && ShadowToast.showedToast(
                        activity.getString(R.string.text_saved_to_gallery_fmt, row.getString(1)));
            }
        });

        // The frame is in the media store under Pictures/SmartFileManager, as a PNG of the video view.
        try (Cursor row = resolver.query(images, columns, byName, capture, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(2).startsWith("Pictures/SmartFileManager"));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                Bitmap frame = BitmapFactory.decodeStream(in);
                // The decoded PNG must be exactly as wide and tall as the player's video surface
                // view.
                View surface = ((PlayerView) activity.findViewById(R.id.playerView)).getVideoSurfaceView();
                assertEquals(surface.getWidth(), frame.getWidth());
                assertEquals(surface.getHeight(), frame.getHeight());
            }
        }
        ShellHost.closeAll();
    }
}
