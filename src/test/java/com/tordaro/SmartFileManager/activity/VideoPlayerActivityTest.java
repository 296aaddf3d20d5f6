package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.tordaro.SmartFileManager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .setData(Uri.fromFile(video)).putExtra("FILE_PATH", video.getAbsolutePath());
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();

        View subtitle = activity.findViewById(R.id.btnSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        subtitle.performClick();
        assertEquals(activity.getString(R.string.text_subtitle_off), ShadowToast.getTextOfLatestToast());

        // Robolectric has no media store: what the capture writes to its new row is kept here.
        ContentResolver resolver = activity.getContentResolver();
        ShadowContentResolver shadowResolver = shadowOf(resolver);
        shadowResolver.setNextDatabaseIdForInserts(41);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int id = 41; id <= 42; id++) {
            shadowResolver.registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), png);
        }

        activity.findViewById(R.id.btnCapture).performClick();
        ViewerTestSupport.waitUntil(() -> png.size() > 0
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved: SmartFileManager_"));

        ShadowContentResolver.InsertStatement row = shadowResolver.getInsertStatements().get(0);
        assertEquals("Pictures/SmartFileManager",
                row.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        Bitmap frame = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        View surface = ((androidx.media3.ui.PlayerView) activity.findViewById(R.id.playerView)).getVideoSurfaceView();
        assertEquals(surface.getWidth(), frame.getWidth());
        controller.pause().stop().destroy();
    }
}
