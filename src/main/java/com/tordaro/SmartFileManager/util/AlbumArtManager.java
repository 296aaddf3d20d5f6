package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.palette.graphics.Palette;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a track's embedded album art off the main thread and hands it to the player with a blurred
 * background copy and its palette colours, or reports that the track has none.
 */
public class AlbumArtManager {
    private static final String LOG_TAG1 = "AlbumArtManager";
    private static final String LOG_TAG2 = "FM";

    /** Longest side of the decoded art; embedded pictures are often far larger than the view. */
    private static final int MAX_ART_SIZE = 512;
    /** The background is shrunk by this factor and drawn scaled up, which blurs it. */
    private static final int BLUR_FACTOR = 8;
    // The visualizer's own colours when there is no art.
    private static final int DEFAULT_DOMINANT = Color.parseColor("#1a1a2e");
    private static final int DEFAULT_VIBRANT = Color.parseColor("#6366f1");

    public interface AlbumArtCallback {
        void onAlbumArtLoaded(Bitmap albumArt, Bitmap blurredBackground, int dominantColor, int vibrantColor);

        void onNoAlbumArt();
    }

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Each load takes the next number; a result whose number is no longer current is dropped, so
    // a slow track can't overwrite the art of the one after it.
    private volatile int currentRequest = 0;

    public AlbumArtManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * An existing file path is read directly, otherwise the Uri. The callback runs on the main
     * thread.
     */
    public void loadAlbumArt(String filePath, Uri uri, AlbumArtCallback callback) {
        final int request = ++currentRequest;
        try {
            executor.execute(() -> load(request, filePath, uri, callback));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "loadAlbumArt() after shutdown: " + e.getMessage());
        }
    }

    private void load(int request, String filePath, Uri uri, AlbumArtCallback callback) {
        Bitmap art = readEmbeddedArt(filePath, uri);
        if (art == null) {
            mainHandler.post(() -> {
                if (request == currentRequest) callback.onNoAlbumArt();
            });
            return;
        }
        Palette palette = Palette.from(art).generate();
        int dominant = palette.getDominantColor(DEFAULT_DOMINANT);
        int vibrant = palette.getVibrantColor(palette.getLightVibrantColor(DEFAULT_VIBRANT));
        Bitmap small = Bitmap.createScaledBitmap(art,
                Math.max(1, art.getWidth() / BLUR_FACTOR), Math.max(1, art.getHeight() / BLUR_FACTOR), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, art.getWidth(), art.getHeight(), true);
        if (small != blurred && small != art) small.recycle();
        mainHandler.post(() -> {
            if (request == currentRequest) {
                callback.onAlbumArtLoaded(art, blurred, dominant, vibrant);
            } else {
                art.recycle();
                blurred.recycle();
            }
        });
    }

    private Bitmap readEmbeddedArt(String filePath, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null && new File(filePath).exists()) {
                retriever.setDataSource(filePath);
            } else if (uri != null) {
                retriever.setDataSource(context, uri);
            } else {
                return null;
            }
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_ART_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "readEmbeddedArt() failed: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops the worker; results still on their way are dropped. */
    public void shutdown() {
        currentRequest++;
        executor.shutdownNow();
    }
}
