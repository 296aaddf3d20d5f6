/*
 * Shows a list of junk categories as rows and keeps each row's state in its JunkCategory object
 * rather than in the adapter. Ticking a row's checkbox writes the selected flag into the category
 * and tells the selection listener. Tapping the header or arrow flips the expanded flag and
 * rebinds that row. Each bind rebuilds the row's nested file views from the category's file list,
 * up to a fixed cap. The selection queries read those same flags back from the list, so they stay
 * in step with the checkboxes as long as the caller does not swap the list without calling
 * setCategories.
 */
package com.tordaro.SmartFileManager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.JunkCategory;
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for displaying junk categories.
 *
 * Each category is shown with a checkbox, a tinted icon,
 * name, size label, and an expand/collapse button. When expanded,
 * individual junk files under the category are listed underneath.
 */
public class JunkCategoryAdapter extends RecyclerView.Adapter<JunkCategoryAdapter.ViewHolder> {

    private static final String LOG_TAG2 = "FM";
    private static final String LOG_TAG1 = "JunkCategoryAdapter";

    private final Context context;
    /**
     * Holds the list reference passed in, so changes the adapter makes to selected and expanded
     * flags are visible to the caller through the same objects.
     */
    private List<JunkCategory> categories;

    // Max files to show per category when expanded
    private static final int MAX_FILES_TO_SHOW = 50;

    /**
     * Callback for category clicks.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(JunkCategory category, int position);
        void onCategoryExpandClick(JunkCategory category, int position);
    }

    /**
     * Callback for file clicks within expanded categories.
     */
    public interface OnFileClickListener {
        void onFileClick(File file);
        void onFileLongClick(View anchor, File file);
    }

    /**
     * Callback for selection changes.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    private OnCategoryClickListener listener;
    private OnFileClickListener fileClickListener;
    private OnSelectionChangeListener selectionChangeListener;

    public JunkCategoryAdapter(Context context, List<JunkCategory> categories) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and the selection queries never have
        // to check for null.
        this.categories = categories != null ? categories : new ArrayList<>();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * Update the list of categories.
     */
    public void setCategories(List<JunkCategory> categories) {
        this.categories = categories != null ? categories : new ArrayList<>();
        // Rebinds every row, because the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    /**
     * Get list of selected categories.
     */
    public List<JunkCategory> getSelectedCategories() {
        // Leaves out selected categories that have no items, so disabled, dimmed rows are never
        // handed on. For example, if a temp-files category is selected but empty, it is not in the
        // result.
        List<JunkCategory> selected = new ArrayList<>();
        for (JunkCategory category : categories) {
            if (category.isSelected() && category.getItemCount() > 0) {
                selected.add(category);
            }
        }
        return selected;
    }

    /**
     * Get count of selected categories.
     */
    public int getSelectedCount() {
        // Uses the same rule as getSelectedCategories, so this count always equals the size of
        // that list.
        int count = 0;
        for (JunkCategory category : categories) {
            if (category.isSelected() && category.getItemCount() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get total size of selected categories.
     */
    public long getSelectedSize() {
        // Adds getTotalSize for every selected category and does not check the item count, unlike
        // the two methods above.
        long totalSize = 0;
        for (JunkCategory category : categories) {
            if (category.isSelected()) {
                totalSize += category.getTotalSize();
            }
        }
        return totalSize;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView attaches the row itself but the
        // parent is still needed to resolve layout params.
        View view = LayoutInflater.from(context)
            .inflate(R.layout.item_junk_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a stale position after the list was replaced under a pending bind.
        if (position < 0 || position >= categories.size()) {
            return;
        }

        JunkCategory category = categories.get(position);

        // Set category name and size
        holder.tvName.setText(category.getName());
        holder.tvSize.setText(category.getSizeText());

        // Set icon
        holder.ivIcon.setImageResource(category.getIconResId());

        // Setup checkbox
        boolean isSelected = category.isSelected();
        // The old listener must be removed before setChecked. Otherwise a recycled row would fire
        // the previous category's listener and write this row's value into the wrong JunkCategory.
        holder.checkbox.setOnCheckedChangeListener(null);
        // The checkbox look comes from swapping drawables, not from a state list, so the drawable
        // must be set here and again inside the change listener.
        holder.checkbox.setButtonDrawable(isSelected
                ? R.drawable.circle_checkbox_checked
                : R.drawable.circle_checkbox_unchecked);
        holder.checkbox.setChecked(isSelected);

        // Setup expand icon rotation
        holder.ivExpand.setRotation(category.isExpanded() ? 180f : 0f);

        // Icon color based on category type
        int iconColor;
        // Picks a tint per category type. Any type not listed uses the secondary text color.
        switch (category.getType()) {
            case APP_CACHE:
                iconColor = ContextCompat.getColor(context, R.color.tool_junk);
                break;
            case TEMP_FILES:
                iconColor = ContextCompat.getColor(context, R.color.tool_large_files);
                break;
            case EMPTY_FOLDERS:
                iconColor = ContextCompat.getColor(context, R.color.tool_analyzer);
                break;
            case THUMBNAILS:
                iconColor = ContextCompat.getColor(context, R.color.chart_images);
                break;
            case LOG_FILES:
                iconColor = ContextCompat.getColor(context, R.color.chart_documents);
                break;
            case APK_FILES:
                iconColor = ContextCompat.getColor(context, R.color.chart_apps);
                break;
            default:
                iconColor = ContextCompat.getColor(context, R.color.text_secondary);
                break;
        }
        holder.ivIcon.setColorFilter(iconColor);

        // Dim if empty
        boolean isEmpty = category.getItemCount() <= 0;
        // A category with zero items is drawn at half opacity, and its checkbox is disabled on the
        // next line so it cannot be ticked.
        holder.itemView.setAlpha(isEmpty ? 0.5f : 1.0f);
        holder.checkbox.setEnabled(!isEmpty);

        // Checkbox listener
        holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Storing the choice in the model lets it survive view recycling and rebinding.
            category.setSelected(isChecked);
            buttonView.setButtonDrawable(isChecked
                    ? R.drawable.circle_checkbox_checked
                    : R.drawable.circle_checkbox_unchecked);
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionChanged();
            }
        });

        // Click on header row to expand/collapse
        holder.layoutHeader.setOnClickListener(v -> {
            // Empty categories never expand. Otherwise the flag is flipped and only this row is
            // rebound, which runs the file-list code below.
            if (!isEmpty) {
                category.setExpanded(!category.isExpanded());
                notifyItemChanged(position);
            }
        });

        // Click on expand icon
        holder.ivExpand.setOnClickListener(v -> {
            if (!isEmpty) {
                // Same toggle as the header click, so tapping the arrow has the same effect
                // wherever it sits in the layout.
                category.setExpanded(!category.isExpanded());
                notifyItemChanged(position);
            }
        });

        // Show expanded file list if expanded
        holder.layoutFiles.removeAllViews();
        // The container was emptied just above, so each bind starts from scratch and never adds
        // its file views on top of those from the last bind.
        if (category.isExpanded() && !isEmpty) {
            holder.layoutFiles.setVisibility(View.VISIBLE);
            List<File> files = category.getFiles();
            // Caps the nested views at MAX_FILES_TO_SHOW. For example, a category with 120 files
            // shows 50 rows, then a line reporting the other 70.
            int showCount = Math.min(files.size(), MAX_FILES_TO_SHOW);

            for (int i = 0; i < showCount; i++) {
                final File file = files.get(i);
                View fileItem = createFileItemView(file, category.getType());
                holder.layoutFiles.addView(fileItem);
            }

            // The remaining count is files.size() - MAX_FILES_TO_SHOW. With exactly 50 files, no
            // extra line is added.
            if (files.size() > MAX_FILES_TO_SHOW) {
                TextView tvMore = new TextView(context);
                tvMore.setText(context.getString(R.string.text_n_more_files_fmt, files.size() - MAX_FILES_TO_SHOW));
                tvMore.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                // setPadding takes pixels, so this is 8px and not 8dp.
                tvMore.setPadding(0, 8, 0, 8);
                holder.layoutFiles.addView(tvMore);
            }
        } else {
            // Collapsed rows, and expanded rows that are empty, hide the container so it takes no
            // space.
            holder.layoutFiles.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Create a view for an individual file within an expanded category.
     */
    private View createFileItemView(File file, JunkCategory.Type categoryType) {
        // Inflate the item_junk_file layout
        View view = LayoutInflater.from(context).inflate(R.layout.item_junk_file, null);
        // These ids belong to item_junk_file, not to the category row layout.
        ImageView ivIcon = view.findViewById(R.id.iv_file_icon);
        TextView tvName = view.findViewById(R.id.tv_file_name);
        TextView tvSize = view.findViewById(R.id.tv_file_size);

        tvName.setText(file.getName());

        // Folders show a text label instead of a size. For files, length() is read from disk on
        // each bind.
        if (file.isDirectory()) {
            tvSize.setText(context.getString(R.string.text_folder));
            ivIcon.setImageResource(R.drawable.folder02_48);
            ivIcon.setColorFilter(null);
        } else {
            tvSize.setText(formatFileSize(file.length()));

            ivIcon.setColorFilter(null);
            // Apply icon based on category type
            switch (categoryType) {
                case THUMBNAILS:
                    ivIcon.setImageResource(R.drawable.ic_image_40px);
                    break;
                case LOG_FILES:
                    ivIcon.setImageResource(R.drawable.ic_article_40px);
                    break;
                case APK_FILES:
                    ivIcon.setImageResource(R.drawable.ic_android_24px);
                    break;
                default:
                    ivIcon.setImageResource(R.drawable.ic_description_24px);
                    break;
            }
        }

        // Click -> file click callback
        view.setOnClickListener(v -> {
            if (fileClickListener != null) {
                fileClickListener.onFileClick(file);
            }
        });
        // Long-press -> file long-click callback
        view.setOnLongClickListener(v -> {
            // The long press counts as handled only when a listener is set. Returning false
            // otherwise lets the system treat it as not handled.
            if (fileClickListener != null) {
                fileClickListener.onFileLongClick(v, file);
                return true;
            }
            return false;
        });

        return view;
    }

    private String formatFileSize(long bytes) {
        // All size text goes through FileFormatters.size with this adapter's context.
        return com.tordaro.SmartFileManager.util.FileFormatters.size(context, bytes);
    }

    /**
     * Caches the row's child views once per inflated row, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutHeader;
        CheckBox checkbox;
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;
        ImageView ivExpand;
        LinearLayout layoutFiles;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutHeader = itemView.findViewById(R.id.layout_header);
            checkbox = itemView.findViewById(R.id.checkbox);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            ivExpand = itemView.findViewById(R.id.iv_expand);
            layoutFiles = itemView.findViewById(R.id.layout_files);
        }
    }
}
