/*
 * Lists large files, and tracks the selection as a set of list positions inside the adapter rather
 * than on the items. Selection mode decides what a tap does: it toggles the row's selection or
 * goes to the click listener, and it also shows or hides each checkbox. Each method that changes
 * the selection ends by calling notifySelectionChange, which sends the current count and total
 * byte size to the listener. While binding, image and video files get a thumbnail loaded by Glide,
 * and other files get a fixed icon chosen by MIME type or extension.
 */
package com.tordaro.SmartFileManager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter for displaying large files.
 *
 * Each file is shown with a checkbox, thumbnail preview (or type icon),
 * file name, parent path (subtitle), and formatted file size.
 */
public class LargeFilesAdapter extends RecyclerView.Adapter<LargeFilesAdapter.ViewHolder> {

    private static final String LOG_TAG2 = "FM";
    private static final String LOG_TAG1 = "LargeFilesAdapter";

    private final Context context;
    private List<LargeFileItem> items;
    /**
     * Holds indices into items, not the items themselves, so it is cleared whenever the list is
     * replaced to keep old indices from pointing at new files.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    /**
     * When false, checkboxes are hidden and a tap goes to the click listener instead of toggling
     * selection.
     */
    private boolean selectionMode = false;

    /**
     * Callback for item clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(LargeFileItem item, int position);
        void onItemLongClick(View anchor, LargeFileItem item, int position);
    }

    /**
     * Callback for selection changes.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int count, long totalSize);
    }

    private OnItemClickListener listener;
    private OnSelectionChangeListener selectionChangeListener;

    public LargeFilesAdapter(Context context, List<LargeFileItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * Update the list of large files.
     */
    public void setItems(List<LargeFileItem> items) {
        // Clears the selection and reports it, so the listener sees 0 items and 0 bytes for the
        // new list.
        this.items = items != null ? items : new ArrayList<>();
        this.selectedPositions.clear();
        notifyDataSetChanged();
        notifySelectionChange();
    }

    /**
     * Get list of selected items.
     */
    public List<LargeFileItem> getSelectedItems() {
        List<LargeFileItem> selected = new ArrayList<>();
        for (int pos : selectedPositions) {
            // Skips any stored index that is past the end of the current list.
            if (pos < items.size()) {
                selected.add(items.get(pos));
            }
        }
        return selected;
    }

    /**
     * Get count of selected items.
     */
    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Get total size of selected items.
     */
    public long getSelectedSize() {
        long totalSize = 0;
        for (int pos : selectedPositions) {
            if (pos < items.size()) {
                // Sums the sizes of the selected rows. For example, positions {0, 2} with sizes 10
                // MB and 30 MB give 40 MB.
                totalSize += items.get(pos).getSize();
            }
        }
        return totalSize;
    }

    /**
     * Toggle selection mode.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        // Turning the mode off discards the selection. Turning it on keeps any positions already
        // stored.
        if (!mode) {
            selectedPositions.clear();
        }
        // Every row must rebind to show or hide its checkbox.
        notifyDataSetChanged();
        notifySelectionChange();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Toggle selection for an item at position.
     */
    public void toggleSelection(int position) {
        // The int is boxed, so this calls Set.remove(Object) on the Integer value and not a
        // remove-by-index.
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        // Only the toggled row changes how it looks, but the listener still gets new totals.
        notifyItemChanged(position);
        notifySelectionChange();
    }

    /**
     * Select all files.
     */
    public void selectAll() {
        selectedPositions.clear();
        // Adds every index from 0 to size - 1. For example, 3 items give {0, 1, 2}, and an empty
        // list gives an empty set.
        for (int i = 0; i < items.size(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
        notifySelectionChange();
    }

    /**
     * Clear selection.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
        notifySelectionChange();
    }

    /**
     * Totals are recomputed from selectedPositions on each call, so they always match the set at
     * that moment.
     */
    private void notifySelectionChange() {
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(getSelectedCount(), getSelectedSize());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_large_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a stale position after setItems shrank the list.
        if (position < 0 || position >= items.size()) {
            return;
        }

        LargeFileItem item = items.get(position);

        // Set file name
        holder.tvFileName.setText(item.getName());

        // Set file path (subtitle) - parent directory
        holder.tvFilePath.setText(item.getParentPath());

        // Set file size
        holder.tvFileSize.setText(formatFileSize(item.getSize()));

        // Setup checkbox visibility
        holder.checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        boolean isSelected = selectedPositions.contains(position);
        holder.checkbox.setButtonDrawable(isSelected
                ? R.drawable.circle_checkbox_checked
                : R.drawable.circle_checkbox_unchecked);
        // The checkbox reacts to clicks, not to checked-state changes, so setting its state here
        // does not call toggleSelection.
        holder.checkbox.setChecked(isSelected);

        // Load thumbnail
        loadThumbnail(holder, item);

        // Click to toggle selection or notify item click
        holder.itemView.setOnClickListener(v -> {
            // The same tap toggles selection in selection mode and opens the item otherwise.
            if (selectionMode) {
                toggleSelection(position);
            } else if (listener != null) {
                listener.onItemClick(item, position);
            }
        });

        // Long click - always consumed
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, item, position);
            }
            // Returns true even without a listener, so a long press never also fires the click.
            return true;
        });
        // Checkbox click - toggle selection without entering selection mode check
        holder.checkbox.setOnClickListener(v -> toggleSelection(position));
    }

    /**
     * Load thumbnail for the file. Uses Glide for images/videos,
     * or shows a type icon for other file types.
     */
    private void loadThumbnail(ViewHolder holder, LargeFileItem item) {
        String mimeType = item.getMimeType();

        // Reset tints
        holder.ivThumbnail.setColorFilter(null);
        // Tints are cleared because a recycled holder may still carry the previous row's filter.
        holder.ivTypeIcon.setColorFilter(null);

        try {
            // Cancels any load still pending for this recycled view, so an older image cannot land
            // in the new row.
            Glide.with(context).clear(holder.ivThumbnail);

            // Show image thumbnail
            if (mimeType != null && mimeType.startsWith("image/")) {
                holder.ivThumbnail.setVisibility(View.VISIBLE);
                holder.ivTypeIcon.setVisibility(View.GONE);
                Glide.with(context)
                    .load(new File(item.getPath()))
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_40px)
                    .error(R.drawable.ic_image_40px)
                    .into(holder.ivThumbnail);
                return;
            }

            // Show video thumbnail
            if (mimeType != null && mimeType.startsWith("video/")) {
                holder.ivThumbnail.setVisibility(View.VISIBLE);
                holder.ivTypeIcon.setVisibility(View.GONE);
                Glide.with(context)
                    .load(new File(item.getPath()))
                    .centerCrop()
                    .placeholder(R.drawable.ic_videocam_40px)
                    .error(R.drawable.ic_videocam_40px)
                    .into(holder.ivThumbnail);
                return;
            }

            // Show type icon for other file types
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.ivTypeIcon.setVisibility(View.VISIBLE);

            // Set the appropriate icon based on file type
            if (mimeType != null && mimeType.startsWith("audio/")) {
                holder.ivTypeIcon.setImageResource(R.drawable.ic_music_note_40px);
            } else if (item.getName().toLowerCase().endsWith(".apk")) {
                holder.ivTypeIcon.setImageResource(R.drawable.ic_android_24px);
            } else {
                holder.ivTypeIcon.setImageResource(R.drawable.ic_article_40px);
            }

        } catch (Exception e) {
            // Any exception while loading falls back to the generic document icon, so the row is
            // never left blank.
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.ivTypeIcon.setVisibility(View.VISIBLE);
            holder.ivTypeIcon.setImageResource(R.drawable.ic_article_40px);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String formatFileSize(long bytes) {
        // Size text uses the same formatter as the junk category list.
        return com.tordaro.SmartFileManager.util.FileFormatters.size(context, bytes);
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        ImageView ivThumbnail;
        ImageView ivTypeIcon;
        TextView tvFileName;
        TextView tvFilePath;
        TextView tvFileSize;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivTypeIcon = itemView.findViewById(R.id.iv_type_icon);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFilePath = itemView.findViewById(R.id.tv_file_path);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
        }
    }
}
