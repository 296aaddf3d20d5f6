/*
 * Shows a list that mixes date-group header rows and file rows, where a FileData with a null type
 * is a header and any other is a file. Binding fills file rows with a highlighted name, size, date
 * and icon: images and videos get Glide thumbnails, other files get a colored extension badge, and
 * audio files then try embedded album art on one background thread, with the result posted back to
 * the main thread. A normal click reports the file path and marks one row. A long click starts
 * multi-select mode, where clicks toggle row indexes in a shared set, each change goes to the
 * selection listener, and emptying the set leaves the mode. Selections are plain indexes into the
 * list, so they stay on the same positions if the list changes.
 */
package com.tordaro.SmartFileManager.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RecyclerView adapter for displaying a list of recently opened files.
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG1 = "RecentFilesAdapter";
    private static final String LOG_TAG2 = "FM";

    /**
     * Row source for the adapter, holding both header and file rows; selectedPosition and every
     * entry of selectedPositions are indexes into it.
     */
    private final List<FileData> filesList;
    private final Context context;

    /**
     * Stored lowercased by setQuery; an empty string turns highlighting off.
     */
    private String query = "";
    /**
     * Row marked in single-select mode; -1 equals RecyclerView.NO_POSITION, so the click handler
     * refreshes no previous row until a first row has been clicked.
     */
    private int selectedPosition = -1;
    private boolean isMultiSelectMode = false;
    /**
     * Row indexes selected in multi-select mode; not final because setSelectedPositions swaps in
     * the caller's set.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    private static final int VIEW_TYPE_DATE = 0;
    private static final int VIEW_TYPE_FILE = 1;

    private final OnFileClickListener onFileClickListener;
    private final OnFileLongClickListener onFileLongClickListener;
    private final OnItemSelectionListener onItemSelectionListener;
    private final OnFileOptionsClickListener onFileOptionsClickListener;
    /**
     * A single worker thread, so album-art extractions run one at a time in the order rows are
     * bound.
     */
    private final ExecutorService albumArtExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from the worker thread back to the UI thread, the only thread that may touch
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Interface for handling regular file clicks.
     */
    public interface OnFileClickListener {
        /**
         * Receives the path of the clicked file, but only when not in multi-select mode.
         */
        void onFileClick(String filePath);
    }

    /**
     * Interface for handling file long-click events.
     */
    public interface OnFileLongClickListener {
        void onFileLongClick(String filePath);
    }

    /**
     * Interface for handling multi-select mode changes.
     */
    public interface OnItemSelectionListener {
        /**
         * Called after each toggle with the row's new state, and with true for the row a long
         * click starts the mode on.
         */
        void onItemSelectionChanged(int position, boolean isSelected);
        /**
         * Called with true when a long click starts the mode and with false when the last
         * selection is removed; setMultiSelectMode does not call it.
         */
        void onMultiSelectModeChanged(boolean isInMultiSelectMode);
    }

    /**
     * Interface for handling file options button click.
     */
    public interface OnFileOptionsClickListener {
        /**
         * Gets the button view as a popup anchor, plus the position read at click time and that
         * row's FileData.
         */
        void onFileOptionsClick(View anchor, int position, FileData fileData);
    }

    /**
     * Constructor for RecentFilesAdapter.
     */
    public RecentFilesAdapter(List<FileData> filesList, Context context,
                              OnFileClickListener clickListener,
                              OnFileLongClickListener longClickListener,
                              OnFileOptionsClickListener optionsClickListener,
                              OnItemSelectionListener selectionListener) {
        // The click, options and selection listeners may be null; their call sites check first,
        // and a null options listener shows a toast instead.
        this.filesList = filesList;
        this.context = context;
        this.onFileClickListener = clickListener;
        this.onFileLongClickListener = longClickListener;
        this.onFileOptionsClickListener = optionsClickListener;
        this.onItemSelectionListener = selectionListener;
    }

    /**
     * Turns multi-select mode on/off
     */
    public void setMultiSelectMode(boolean enabled) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setMultiSelectMode called: " + enabled);
        // Turning the mode off also clears selections, while turning it on keeps any restored set;
        // the selection listener is not told, and every row rebinds so indicators update.
        this.isMultiSelectMode = enabled;
        if (!enabled) {
            selectedPositions.clear();
            Logger.d(LOG_TAG1, LOG_TAG2, "Multi-select mode disabled, selections cleared");
        }
        notifyDataSetChanged();
    }

    /**
     * Returns selected file data list
     */
    public List<FileData> getSelectedFiles() {
        List<FileData> selectedFiles = new ArrayList<>();
        // Positions at or beyond the list size and header rows are skipped, so a set restored
        // against a changed list yields only existing file rows; order follows HashSet iteration,
        // not list order.
        for (int position : selectedPositions) {
            if (position < filesList.size()) {
                FileData fileData = filesList.get(position);
                if (fileData.getType() != null) {
                    selectedFiles.add(fileData);
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Returns selected file positions list
     */
    public Set<Integer> getSelectedPositions() {
        // Returns a copy, so callers saving state cannot change the live selection through it.
        return new HashSet<>(selectedPositions);
    }

    /**
     * Restores selected file positions
     */
    public void setSelectedPositions(Set<Integer> positions) {
        // Keeps the given set object itself, so later toggles modify that same set; the full
        // rebind redraws every row's indicator.
        this.selectedPositions = positions;
        notifyDataSetChanged();
    }

    /**
     * Selects all files
     */
    public void selectAllFiles() {
        // Clears first and then adds only rows with a type, so header rows are never selected; for
        // rows [header, file, file] the set becomes {1, 2}.
        selectedPositions.clear();
        for (int i = 0; i < filesList.size(); i++) {
            FileData fileData = filesList.get(i);
            if (fileData.getType() != null) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Deselects all files
     */
    public void deselectAllFiles() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns this item view type
     */
    @Override
    public int getItemViewType(int position) {
        // A null type marks a header row; onCreateViewHolder and onBindViewHolder both rely on
        // this split.
        if (filesList.get(position).getType() == null)
            return VIEW_TYPE_DATE;
        return VIEW_TYPE_FILE;
    }

    /**
     * Returns Item's views count.
     *
     * @return Size of the file list.
     */
    @Override
    public int getItemCount() {
        return filesList.size();
    }

    /**
     * Returns ViewHolder for item.
     *
     * @return The new ViewHolder instance describing the UI.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recent_files_item_group, parent, false);
            return new DateViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recent_files_item, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Binds data to the view for the item (item's content).
     *
     * @param holder The ViewHolder containing the UI.
     * @param position The position of the item in the list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding when the position no longer fits the list, as can happen after the list
        // shrinks.
        if (position < 0 || position >= filesList.size())
            return;

        if (holder.getItemViewType() == VIEW_TYPE_DATE) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;

            FileData fileData = filesList.get(position);
            // Header rows only show their group label and get no listeners.
            dateViewHolder.dateTextView.setText(fileData.getDateGroup());
        }
        else {
            FileViewHolder viewHolder = (FileViewHolder) holder;
            Logger.d(LOG_TAG1, LOG_TAG2, "Binding file: " + filesList.get(position).getName() + " at position: " + position);

            FileData fileData = filesList.get(position);

            // The name gets query highlights, the size becomes readable text, and the date comes
            // from a timestamp in seconds.
            viewHolder.fileNameTextView.setText(highlightQuery(fileData.getName()));
            viewHolder.fileSizeTextView.setText(getReadableFileSize(fileData.getSize()));
            viewHolder.dateAddedTextView.setText(formatDate(fileData.getDateAdded()));

            loadFileIcon(viewHolder, fileData);

            // The button may be absent from the inflated layout, in which case findViewById left
            // the field null.
            if (viewHolder.moreOptionsButton != null) {
                viewHolder.moreOptionsButton.setOnClickListener(v -> {
                            // The position is read at click time because the position bound
                            // earlier can be stale after inserts or removals.
                            int currentPos = viewHolder.getBindingAdapterPosition();
                            if (currentPos != RecyclerView.NO_POSITION && currentPos < filesList.size()) {
                                FileData currentFile = filesList.get(currentPos);
                                if (onFileOptionsClickListener != null) {
                                    onFileOptionsClickListener.onFileOptionsClick(v, currentPos, currentFile);
                                } else {
                                    Toast.makeText(context, context.getString(R.string.text_option_menu_uninitialized), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

            // Runs on every bind, so a recycled holder drops the activated state of the item it
            // showed before.
            updateItemSelection(viewHolder, position);

            viewHolder.itemView.setOnClickListener(v -> {
                        int currentPos = viewHolder.getBindingAdapterPosition();
                        if (currentPos != RecyclerView.NO_POSITION && currentPos < filesList.size()) {
                            FileData currentFile = filesList.get(currentPos);

                            if (isMultiSelectMode) {
                                toggleSelection(currentPos);
                            } else {
                                // Single-select: rebinds the old and the new row so only the
                                // clicked one is activated, then reports the path; e.g. with row 3
                                // marked, clicking row 5 rebinds rows 3 and 5 and only 5 shows
                                // activated.
                                int prev = selectedPosition;
                                selectedPosition = currentPos;
                                if (prev != RecyclerView.NO_POSITION) notifyItemChanged(prev);
                                notifyItemChanged(selectedPosition);
                                if (onFileClickListener != null) {
                                    onFileClickListener.onFileClick(currentFile.getPath());
                                }
                            }
                        }
                    });

            viewHolder.itemView.setOnLongClickListener(v -> {
                        int currentPos = viewHolder.getBindingAdapterPosition();
                        if (currentPos != RecyclerView.NO_POSITION && currentPos < filesList.size()) {
                            // A first long click starts multi-select with this row, and later long
                            // clicks toggle like normal clicks; returning true consumes the event
                            // so no click follows.
                            if (!isMultiSelectMode) {
                                startMultiSelectMode(currentPos);
                            } else {
                                toggleSelection(currentPos);
                            }
                            return true;
                        }
                        return false;
                    });
        }
    }

    /**
     * Update Item's Query
     */
    public void setQuery(String query) {
        // Lowercased here although highlightQuery matches case-insensitively; the full rebind
        // re-highlights every visible name.
        this.query = query.toLowerCase(Locale.getDefault());
        notifyDataSetChanged();
    }

    /**
     * One entry in the open-with list: the app label, its icon and an intent already pinned to
     * that app's package.
     */
    public static class AppInfo {
        String appName;
        Drawable appIcon;
        Intent appIntent;

        public AppInfo(String appName, Drawable appIcon, Intent appIntent) {
            this.appName = appName;
            this.appIcon = appIcon;
            this.appIntent = appIntent;
        }
    }

    /**
     * Fills the open-with dialog rows from appInfoList, matching the list order that launchApp
     * indexes into.
     */
    public class AppListAdapter extends ArrayAdapter<AppInfo> {
        private final Context context;
        private final List<AppInfo> appInfoList;

        public AppListAdapter(@NonNull Context context, @NonNull List<AppInfo> appInfoList) {
            super(context, 0, appInfoList);
            this.context = context;
            this.appInfoList = appInfoList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates app_list_item only when no recycled row view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            }

            AppInfo appInfo = appInfoList.get(position);

            ImageView appIconImageView = convertView.findViewById(R.id.appIcon);
            TextView appNameTextView = convertView.findViewById(R.id.appName);

            appIconImageView.setImageDrawable(appInfo.appIcon);
            appNameTextView.setText(appInfo.appName);

            return convertView;
        }
    }

    /**
     * Start multi-select mode
     */
    private void startMultiSelectMode(int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "startMultiSelectMode called for position: " + position);
        // Starts a fresh selection holding only this row, tells the listener about the mode before
        // the row, and rebinds every row so indicators appear.
        isMultiSelectMode = true;
        selectedPositions.clear();
        selectedPositions.add(position);

        if (onItemSelectionListener != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Calling onMultiSelectModeChanged(true)");
            onItemSelectionListener.onMultiSelectModeChanged(true);
            onItemSelectionListener.onItemSelectionChanged(position, true);
        }
        else {
            Logger.e(LOG_TAG1, LOG_TAG2, "onItemSelectionListener is null!");
        }

        notifyDataSetChanged();
    }

    /**
     * Exit multi-select mode
     */
    private void exitMultiSelectMode() {
        // Leaves the mode with nothing selected, tells the listener, and rebinds all rows so
        // indicators hide; toggleSelection calls it once the set is empty.
        isMultiSelectMode = false;
        selectedPositions.clear();

        if (onItemSelectionListener != null) {
            onItemSelectionListener.onMultiSelectModeChanged(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Toggle item selection
     */
    private void toggleSelection(int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleSelection called for position: " + position);

        // Flips this position's membership and reports the new state, then either leaves the mode
        // when nothing is left or rebinds just this row.
        boolean isSelected = selectedPositions.contains(position);

        if (isSelected) {
            // Set.remove takes an Object, so the int is boxed and removed by value rather than as
            // an index.
            selectedPositions.remove(position);
            Logger.d(LOG_TAG1, LOG_TAG2, "Removed from selection. Total: " + selectedPositions.size());
        }
        else {
            selectedPositions.add(position);
            Logger.d(LOG_TAG1, LOG_TAG2, "Added to selection. Total: " + selectedPositions.size());
        }

        if (onItemSelectionListener != null) {
            onItemSelectionListener.onItemSelectionChanged(position, selectedPositions.contains(position));
        }

        // E.g. with the set {4}, toggling 4 empties it, so exitMultiSelectMode runs instead of a
        // one-row refresh.
        if (selectedPositions.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "No items selected, exiting multi-select mode");
            exitMultiSelectMode();
        }
        else {
            notifyItemChanged(position);
        }
    }

    /**
     * Clear all selections
     */
    public void clearSelections() {
        Logger.d(LOG_TAG1, LOG_TAG2, "clearSelections called - current selections: " + selectedPositions.size());
        // Copies before clearing so each formerly selected row can be rebound; multi-select mode
        // and the listener are left as they are, so those rows still show indicators, now
        // unselected.
        Set<Integer> oldSelections = new HashSet<>(selectedPositions);
        selectedPositions.clear();

        for (int position : oldSelections) {
            notifyItemChanged(position);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "All selections cleared");
    }

    /**
     * Loads the icon for the file item: a thumbnail for images and videos,
     * otherwise an extension badge (with album art loaded later for audio).
     *
     * @param holder The ViewHolder containing the views
     * @param file The file data whose icon is shown.
     */
    private void loadFileIcon(FileViewHolder holder, FileData file) {
        // Header rows have no type and get no icon.
        if (file.getType() == null)
            return;

        try {
            // The MIME type prefix picks the icon path; images show a placeholder while Glide
            // loads from the file path, and videos load from the path without one.
            if (file.getType().startsWith("image/")) {
                showThumbnail(holder);
                Glide.with(context)
                        .load(file.getPath())
                        .placeholder(R.drawable.file01_48)
                        .centerCrop()
                        .into(holder.fileIconImageView);
            }
            else if (file.getType().startsWith("video/")) {
                showThumbnail(holder);
                Glide.with(context)
                        .load(file.getPath())
                        .centerCrop()
                        .into(holder.fileIconImageView);
            }
            else if (file.getType().startsWith("audio/")) {
                // The badge shows at once, and the path tag lets applyThumbnail check later that
                // this holder still shows the same file.
                showExtensionBadge(holder, file);
                String path = file.getPath();
                holder.fileIconImageView.setTag(path);
                albumArtExecutor.execute(() -> loadAlbumArtAsync(path, holder));
            }
            else showExtensionBadge(holder, file);
        }
        catch (Exception e) {
            // Any failure while setting up the icon is only logged, so one bad file does not stop
            // the row from binding.
            Logger.e(LOG_TAG1, LOG_TAG2, "Error loading file icon: " + e.getMessage());
        }
    }

    /**
     * Shows full thumbnail view and hides extension badge.
     */
    private void showThumbnail(FileViewHolder holder) {
        holder.fileIconImageView.setVisibility(View.VISIBLE);
        // The badge view may be absent from the layout, hence the null check.
        if (holder.fileExtBadge != null) holder.fileExtBadge.setVisibility(View.GONE);
    }

    /**
     * Hides full thumbnail view, shows extension badge with colored outline and matching text.
     */
    private void showExtensionBadge(FileViewHolder holder, FileData file) {
        // The extension is uppercased with a fixed locale so matching in getExtensionColor does
        // not depend on the device language, a leading dot is cut off, and a missing extension
        // becomes FILE; e.g. '.pdf' becomes 'PDF'.
        String ext = FileUtils.getExtension(file.getName()).toUpperCase(Locale.ROOT);
        if (ext.startsWith(".")) ext = ext.substring(1);
        if (ext.isEmpty()) ext = "FILE";

        int accentColor = getExtensionColor(ext);

        holder.fileIconImageView.setVisibility(View.GONE);

        if (holder.fileExtBadge != null) {
            holder.fileExtBadge.setVisibility(View.VISIBLE);
            
            if (holder.fileExtOutline != null) {
                android.graphics.drawable.Drawable outlineDrawable = holder.fileExtOutline.getDrawable();
                if (outlineDrawable != null) {
                    // mutate gives this row its own drawable state, so the tint does not leak into
                    // the shared drawable that other rows use.
                    android.graphics.drawable.Drawable mutableDrawable = outlineDrawable.mutate();
                    mutableDrawable.setTint(accentColor);
                    holder.fileExtOutline.setImageDrawable(mutableDrawable);
                }
            }

            if (holder.fileExtText != null) {
                // Longer labels get smaller text to fit the badge: PDF gets size 10, DOCX size 8,
                // and anything of five or more letters size 7.
                if (ext.length() <= 3) {
                    holder.fileExtText.setTextSize(10);
                } else if (ext.length() <= 4) {
                    holder.fileExtText.setTextSize(8);
                } else {
                    holder.fileExtText.setTextSize(7);
                }
                holder.fileExtText.setText(ext);
                holder.fileExtText.setTextColor(accentColor);
            }
        }
    }

    /**
     * Extracts embedded album art of an audio file in the background and posts it to the main thread.
     */
    private void loadAlbumArtAsync(String path, FileViewHolder holder) {
        // Runs on the worker thread; views are touched only through mainHandler, and only when an
        // embedded picture exists, so audio without art keeps its badge.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null) {
                mainHandler.post(() -> applyThumbnail(path, holder, art));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error extracting album art: " + e.getMessage());
        } finally {
            // Release runs after both success and failure, and any error it throws is ignored.
            try { mmr.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * Apply extracted thumbnail bytes safely if the view holder still corresponds to the same item.
     */
    private void applyThumbnail(String path, FileViewHolder holder, byte[] art) {
        // The tag was set to the path when the load was queued; if the holder has since been
        // rebound to another audio file, the tags differ and the art is dropped.
        if (path.equals(holder.fileIconImageView.getTag())) {
            try {
                showThumbnail(holder);
                Glide.with(context)
                        .load(art)
                        .centerCrop()
                        .into(holder.fileIconImageView);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Shows an "Open With" dialog listing the apps that can open the file.
     */
    private void showOpenWithDialog(Context context, String filePath) {
        File file = new File(filePath);
        // The path becomes a content URI through this app's FileProvider, whose authority is the
        // package name plus '.fileprovider'; the intent grants the receiving app read access to
        // it.
        Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        String fileType = FileUtils.getFileMimeType(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, fileType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();
        // Flag 0 lists every activity that can view this URI and type; if none match, a toast is
        // shown and no dialog opens.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        if (resolveInfos.isEmpty()) {
            Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Puts this app's own package first and orders the rest by package name.
        resolveInfos.sort((a, b) -> compareResolveInfos(a, b));

        List<AppInfo> appInfoList = new ArrayList<>();
        for (ResolveInfo ri : resolveInfos) {
            String appName = ri.loadLabel(pm).toString();
            Drawable appIcon = ri.loadIcon(pm);

            // Each entry gets its own copy of the intent pinned to one package, so picking a row
            // opens that app directly without a system chooser.
            Intent appSpecificIntent = new Intent(intent);
            appSpecificIntent.setPackage(ri.activityInfo.packageName);

            appInfoList.add(new AppInfo(appName, appIcon, appSpecificIntent));
        }

        String fileName = file.getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(fileName);
        // A tapped row launches through its index, which matches appInfoList because the adapter
        // was built from the same list.
        builder.setAdapter(new AppListAdapter(context, appInfoList), (dialog, which) ->
                launchApp(appInfoList, context, dialog, which));
        builder.setNegativeButton(context.getString(android.R.string.cancel), RecentFilesAdapter::dismissDialog);
        builder.show();
    }

    /**
     * Formats the file size into a human-readable string.
     *
     * @param size The size of the file in bytes.
     * @return A formatted string representing the file size.
     */
    private String getReadableFileSize(long size) {
        // A negative size means unknown; zero and above go through the platform formatter, which
        // picks the unit.
        if (size < 0) return context.getString(R.string.text_size_unknown);
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Formats the timestamp into a human-readable date.
     *
     * @param timestamp The timestamp of the file.
     * @return A formatted string representing the date.
     */
    private String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The timestamp is in seconds and is scaled to milliseconds for Date, e.g. 60 becomes
        // 60000; the pattern is formatted in the device locale.
        return sdf.format(new Date(timestamp * 1000L));
    }

    /**
     * Compare two ResolveInfo objects for sorting.
     * The specific package goes to the front of the list.
     *
     * @param a The first ResolveInfo object.
     * @param b The second ResolveInfo object.
     * @return A negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     */
    private static int compareResolveInfos(ResolveInfo a, ResolveInfo b) {
        // If A is this app's package it sorts first; otherwise, if B is, B sorts first; otherwise
        // package names compare in plain string order.
        String packageNameA = a.activityInfo.packageName;
        String packageNameB = b.activityInfo.packageName;

        String targetPackage = "com.tordaro.SmartFileManager";
        if (packageNameA.equals(targetPackage)) {
            return -1;
        } else if (packageNameB.equals(targetPackage)) {
            return 1;
        } else {
            return packageNameA.compareTo(packageNameB);
        }
    }

    /**
     * Dismiss the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the selected app with the specified file.
     */
    private static void launchApp(List<AppInfo> appInfoList, Context context, DialogInterface dialog, int which) {
        // which is the tapped row index; a failure to start the chosen activity is logged and
        // nothing else happens.
        AppInfo selectedApp = appInfoList.get(which);
        try {
            context.startActivity(selectedApp.appIntent);
        }
        catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to start app: " + e.getMessage());
        }
    }

    /**
     * Highlights the query text in the given text.
     */
    private SpannableString highlightQuery(String originalText) {
        // Pattern.quote makes characters such as '.' or '(' match literally, and each match gets
        // its own accent span; e.g. query 'ab' on 'AbcAB' colors characters 0–2 and 3–5.
        SpannableString spannableString = new SpannableString(originalText);
        if (!query.isEmpty()) {
            Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(originalText);

            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Returns label color by file extension type.
     */
    private int getExtensionColor(String extUpper) {
        // Expects an uppercase extension without a dot, as showExtensionBadge builds it; any
        // unmatched value, FILE included, gets the default color.
        switch (extUpper) {
            // Documents / Text
            case "DOC": case "DOCX": case "ODT": case "RTF": case "HWPX":
                return 0xFF1E88E5; // Blue
            case "PDF":
                return 0xFFE53935; // Red
            case "TXT": case "MD": case "LOG": case "JSON": case "CSV": case "XML": case "HTML": case "HTM":
                return 0xFF546E7A; // Blue grey
            case "PPT": case "PPTX": case "ODP":
                return 0xFFEF6C00; // Orange
            case "XLS": case "XLSX": case "ODS":
                return 0xFF43A047; // Green
            
            // Media / Audio
            case "MP3": case "WAV": case "FLAC": case "AAC": case "OGG": case "WMA": case "M4A": case "OPUS":
                return 0xFF8E24AA; // Purple
                
            // Archives
            case "ZIP": case "RAR": case "7Z": case "TAR": case "GZ": case "BZ2": case "XZ":
                return 0xFF6D4C41; // Brown
                
            // Applications / Packages
            case "APK": case "APKS": case "XAPK":
                return 0xFF00897B; // Teal
                
            default:
                return 0xFF78909C; // Grey
        }
    }

    private void updateItemSelection(FileViewHolder holder, int position) {
        // Membership comes from the multi-select set, and the activated state is reset on every
        // bind so recycled rows do not keep stale highlights.
        boolean isSelected = selectedPositions.contains(position);
        Logger.d(LOG_TAG1, LOG_TAG2, "updateItemSelection - position: " + position + ", isSelected: " + isSelected + ", isMultiSelectMode: " + isMultiSelectMode);

        // Multi-select: the indicator is visible, accent-colored when selected and transparent
        // otherwise, and activation follows membership in the set.
        if (isMultiSelectMode) {
            if (holder.selectionIndicator != null) {
                holder.selectionIndicator.setVisibility(View.VISIBLE);
                if (isSelected) holder.selectionIndicator.setBackgroundColor(ContextCompat.getColor(context, R.color.accent_modern));
                else holder.selectionIndicator.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
            holder.itemView.setActivated(isSelected);
        }
        else {
            // Single-select: the indicator is hidden and only the row at selectedPosition is
            // activated.
            if (holder.selectionIndicator != null) holder.selectionIndicator.setVisibility(View.GONE);
            holder.itemView.setActivated(selectedPosition == position);
        }
    }

    /**
     * Custom ViewHolder to hold the views for each file item.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder; an id absent from the inflated layout leaves its
         * field null, which is why the optional views are checked before use.
         */
        ImageView fileIconImageView;
        TextView fileNameTextView;
        TextView fileSizeTextView;
        TextView dateAddedTextView;
        ImageView moreOptionsButton;
        View selectionIndicator;
        View fileExtBadge;
        ImageView fileExtOutline;
        TextView fileExtText;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIconImageView = itemView.findViewById(R.id.fileIconImageView);
            fileNameTextView = itemView.findViewById(R.id.fileNameTextView);
            fileSizeTextView = itemView.findViewById(R.id.fileSizeTextView);
            dateAddedTextView = itemView.findViewById(R.id.dateAddedTextView);
            moreOptionsButton = itemView.findViewById(R.id.moreOptionsButton);
            selectionIndicator = itemView.findViewById(R.id.selectionIndicator);
            fileExtBadge = itemView.findViewById(R.id.fileExtBadge);
            fileExtOutline = itemView.findViewById(R.id.fileExtOutline);
            fileExtText = itemView.findViewById(R.id.fileExtText);
        }
    }


    /**
     * Custom ViewHolder to hold Date of group item.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
        }
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable when it has one; otherwise draws the drawable
     * onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Non-positive intrinsic sizes, which some drawables report as -1, fall back to 1, and
        // each side is capped at 4096; e.g. -1 by 5000 gives a 1 by 4096 bitmap.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;

        width = Math.min(width, 4096);
        height = Math.min(height, 4096);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Bitmap OOM: " + width + "x" + height);
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the bitmap size so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
