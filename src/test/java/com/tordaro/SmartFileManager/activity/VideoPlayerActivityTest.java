package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.tordaro.SmartFileManager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsTheSubtitleBesideTheVideoAndSavesACapturedFrame() throws Exception {
        File dir = tmp.newFolder("Movies");
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        Files.write(new File(dir, "clip.srt").toPath(),
                "1\n00:00:01,000 --> 00:00:02,500\nHello\n".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .setData(Uri.fromFile(video)).putExtra("FILE_PATH", video.getAbsolutePath());
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();

        View subtitle = activity.findViewById(R.id.btnSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        subtitle.performClick();
        assertEquals(activity.getString(R.string.text_subtitle_off), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnCapture).performClick();
        ViewerTestSupport.waitUntil(() ->
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved: SmartFileManager_"));

        // The frame is in the media store under Pictures/SmartFileManager, as a PNG of the video view.
        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = resolver.query(images, new String[]{MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH},
                MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{"SmartFileManager_%.png"}, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(2).startsWith("Pictures/SmartFileManager"));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                Bitmap frame = BitmapFactory.decodeStream(in);
                View surface = ((PlayerView) activity.findViewById(R.id.playerView)).getVideoSurfaceView();
                assertEquals(surface.getWidth(), frame.getWidth());
                assertEquals(surface.getHeight(), frame.getHeight());
            }
        }
        controller.pause().stop().destroy();
    }
}
