/*
 * Supplies views for a RecyclerView, one zoomable PhotoView per Uri in the list given at
 * construction, with the item count equal to that list's size. onCreateViewHolder builds each
 * PhotoView in code, with no layout file, and fixes its zoom range. onBindViewHolder has Glide
 * load the Uri at the bound position into the holder's view. Each callback logs through Logger
 * with the class tag and the app tag.
 */
package com.tordaro.SmartFileManager.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.tordaro.SmartFileManager.utils.Logger;

import java.util.List;

public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.Holder> {
    private static final String LOG_TAG1 = "ImagePagerAdapter";
    private static final String LOG_TAG2 = "FM";
    private final List<Uri> images;
    private final Context ctx;

    public ImagePagerAdapter(Context ctx, List<Uri> images) {
        this.ctx = ctx;
        this.images = images;
    }
    @Override
    public int getItemCount() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getItemCount()");
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onBindViewHolder()");
        // Glide loads the image asynchronously; when a holder is rebound, the new request replaces
        // the earlier one for the same view.
        Glide.with(ctx)
                .load(images.get(position))
                .into(holder.photoView);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateViewHolder()");
        PhotoView pv = new PhotoView(ctx);
        // MATCH_PARENT in both directions makes each image view fill its parent.
        pv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Allows zooming out to half size and in up to ten times.
        pv.setMinimumScale(0.5f);
        pv.setMaximumScale(10.0f);

        return new Holder(pv);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final PhotoView photoView;

        public Holder(@NonNull PhotoView photoView) {
            super(photoView);
            this.photoView = photoView;
        }
    }
}
