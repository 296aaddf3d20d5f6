/*
 * Shows a pageable list of image URIs, each page a zoomable PhotoView that fills its parent. Each
 * bind starts a Glide load with disk caching of the decoded result and an error image. A failed
 * load is logged and shown to the user as a toast. When a page is recycled, its load is cleared
 * and its rotation and color filter are reset, so the next image starts unmodified.
 */
package com.tordaro.SmartFileManager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.List;

import unnamed.ExceptionMessages;
import unnamed.LogMessages;

public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.Holder> {
	private static final String LOG_TAG1 = ImagePagerAdapter.class.getSimpleName();
	private static final String LOG_TAG2 = "FM";
    private final Context ctx;
    /**
     * The list is held by reference, and the item count reads it directly.
     */
    private final List<Uri> images;

	public static class Holder extends RecyclerView.ViewHolder {
        public final PhotoView photoView;
        public Holder(@NonNull PhotoView v) { super(v); photoView = v; }
    }

    public ImagePagerAdapter(Context ctx, List<Uri> images) {
        this.ctx = ctx; this.images = images;
    }

    @Override public int getItemCount() {return images.size();}

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreateViewHolder()");
		// The view is built in code rather than inflated, with match_parent in both directions so
		// each page fills the pager.
		PhotoView iv = new PhotoView(ctx);
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Pinch zoom is limited to between half size and ten times.
        iv.setMinimumScale(0.5f); iv.setMaximumScale(10f);
        return new Holder(iv);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int pos) {
		Logger.d(LOG_TAG1, LOG_TAG2, LogMessages.concat(pos, "onBindViewHolder() position="));
		// Skips positions outside the list.
		if (pos < 0 || pos >= images.size()) return;
        Uri uri = images.get(pos);
		RequestListener<Drawable> listener = new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model,
										Target<Drawable> target, boolean isFirstResource) {
				// Logs the URI and the reason, which is the text "null" when Glide passes no
				// exception.
				Logger.e(LOG_TAG1, LOG_TAG2, "Glide onLoadFailed uri=" + uri +
						" reason=" + (e != null ? e.getMessage() : "null"));
				if (ctx != null) {
					try {
						Toast.makeText(ctx, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
					} catch (Exception ignored) {}
				}
				// Returning false lets Glide continue its normal failure handling, so the error
				// drawable from the options is still shown.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model,
										   Target<Drawable> target, DataSource dataSource,
										   boolean isFirstResource) {
				return false; // 성공 시 여기서 중단하지 않음
			}
		};

		// RESOURCE caches the decoded and transformed image on disk, not the source data.
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.error(R.drawable.ic_image);

		try {
			// Binding the request to the item view ties the load to that view's lifecycle.
			Glide.with(h.itemView)
					.load(uri)
					.apply(options)
					.addListener(listener)
					.into(h.photoView);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withMessage(e, new StringBuilder("Glide load error: ")));
		}
	}

	@Override
	public void onViewRecycled(@NonNull Holder holder) {
		super.onViewRecycled(holder);
		try {
			// Clearing cancels any pending load and releases the image, so a reused page does not
			// briefly show the previous image.
			Glide.with(holder.itemView).clear(holder.photoView);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withMessage(e, new StringBuilder("Glide clear error: ")));
		}
		// This adapter does not set rotation or color filter itself. Resetting them removes any
		// that were applied to this view from outside before it shows another image.
		holder.photoView.setRotation(0f);
		holder.photoView.setColorFilter(null);
	}
}
