/*
 * Binds a list of cloud files to rows and keeps a multi-selection by file id rather than by
 * position. In selection mode each row shows a checkbox in place of the options button. A tap on
 * the row or on its checkbox then goes to onFileLongClick, the same call a long press makes. The
 * adapter never changes the selection on a tap; only toggleSelection and clearSelection do, and
 * each of them, like setSelectionMode and updateFiles, redraws every row through
 * notifyDataSetChanged.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 클라우드 파일 목록 어댑터 (Google Drive, OneDrive 공용)
 * Selection is kept as a set of file ids.
 */
public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.ViewHolder> {

    public interface OnFileClickListener {
        void onFileClick(CloudFile file);

        void onFileLongClick(CloudFile file);

        void onFileOptionsClick(CloudFile file);
    }

    private final Context context;
    private final OnFileClickListener listener;
    private List<CloudFile> files;
    /**
     * Ids, not positions, so a selection survives updateFiles reordering the list; ids of files
     * that are no longer listed stay in the set until cleared. LinkedHashSet keeps the order of
     * selection.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private boolean selectionMode = false;

    public CloudFileAdapter(Context context, List<CloudFile> files, OnFileClickListener listener) {
        this.context = context;
        this.files = new ArrayList<>(files);
        this.listener = listener;
    }

    public void updateFiles(List<CloudFile> newFiles) {
        // A copy, since callers may pass a list they clear and refill later.
        files = new ArrayList<>(newFiles);
        notifyDataSetChanged();
    }

    public CloudFile getFileAt(int position) {
        // An out-of-range position yields null instead of an exception.
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    public List<CloudFile> getCurrentFiles() {
        // The adapter's own list, not a copy; changes made through it are not followed by a
        // redraw.
        return files;
    }

    public Set<String> getSelectedFiles() {
        // The live set; callers see later changes and can modify it without a redraw.
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void toggleSelection(CloudFile file) {
        // remove returns false when the id was absent, so one call flips the state either way.
        if (!selectedIds.remove(file.getId())) {
            selectedIds.add(file.getId());
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CloudFile file = files.get(position);
        boolean selected = selectedIds.contains(file.getId());

        holder.name.setText(file.getName());
        holder.icon.setImageResource(iconFor(file));
        // Folders show the folder label and files their formatted size; a known modification date
        // is appended after two spaces in the default locale's medium style.
        String info = file.isFolder() ? context.getString(R.string.text_folder) : file.getFormattedSize();
        if (file.getModifiedDate() != null) {
            info += "  " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(file.getModifiedDate());
        }
        holder.info.setText(info);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected);
        holder.options.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        // Colour 0 is transparent, which clears the highlight a recycled row may carry from an
        // earlier binding.
        holder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(context, R.color.selection_overlay) : 0);

        // Each binding replaces the listeners, so a recycled row always reports the file it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                listener.onFileLongClick(file);
            } else {
                listener.onFileClick(file);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            listener.onFileLongClick(file);
            return true;
        });
        holder.checkBox.setOnClickListener(v -> listener.onFileLongClick(file));
        holder.options.setOnClickListener(v -> listener.onFileOptionsClick(file));
    }

    /**
     * Checks run in order and the first match wins, so a folder always gets the folder icon;
     * anything unmatched gets the generic file icon.
     */
    private static int iconFor(CloudFile file) {
        if (file.isFolder()) return R.drawable.ic_folder;
        if (file.isImageFile()) return R.drawable.ic_image;
        if (file.isVideoFile()) return R.drawable.ic_video;
        if (file.isAudioFile()) return R.drawable.ic_audio;
        if (file.isDocumentFile()) return R.drawable.ic_document;
        return R.drawable.ic_file;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView info;
        final CheckBox checkBox;
        final ImageButton options;

        /**
         * Every id must exist in item_cloud_file, since the holder keeps these views for its whole
         * life.
         */
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.fileIcon);
            name = itemView.findViewById(R.id.tvFileName);
            info = itemView.findViewById(R.id.tvFileInfo);
            checkBox = itemView.findViewById(R.id.checkBox);
            options = itemView.findViewById(R.id.moreOptionsButton);
        }
    }
}
