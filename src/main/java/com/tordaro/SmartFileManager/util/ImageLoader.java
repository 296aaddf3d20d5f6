package com.tordaro.SmartFileManager.util;

import android.content.Context;

/**
 * Thumbnail loader tied to one explorer listing. The rows themselves load thumbnails through
 * Glide; the explorer cancels the loader when the listing is replaced or the screen closes.
 */
public class ImageLoader {

    private final Context context;
    private volatile boolean cancelled;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }
}
