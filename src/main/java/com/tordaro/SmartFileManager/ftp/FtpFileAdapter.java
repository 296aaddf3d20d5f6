/*
 * Shows an FTP directory listing in a RecyclerView and keeps a multi-selection on top of it. The
 * adapter holds the current list and a set of selected entries, and each row bind reads both. For
 * that reason every change to either one is followed by a notify call that redraws rows. Taps and
 * long presses go from a row's view holder back into the adapter: in selection mode a tap toggles
 * that entry, and otherwise it goes to the click listener. The '..' parent entry is never
 * selected, and each change to the selection reports the new count to the selection listener when
 * one is set.
 */
package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.LogBuilder;

/**
 * RecyclerView Adapter for displaying FTP file lists
 */
public class FtpFileAdapter extends RecyclerView.Adapter<FtpFileAdapter.FileViewHolder> {
    
    private static final String LOG_TAG1 = "FtpFileAdapter";
    private static final String LOG_TAG2 = "FM";
    private final Context context;
    private List<FtpFileInfo> files;
    private OnFileClickListener clickListener;
    private OnFileLongClickListener longClickListener;
    private OnSelectionChangedListener selectionChangedListener;
    
    // Selection state
    private final Set<FtpFileInfo> selectedFiles;
    /**
     * Starts false. While true, bind shows a checkbox on every row except '..', and a tap toggles
     * that row's selection instead of opening it.
     */
    private boolean selectionMode = false;
    
    public interface OnFileClickListener {
        void onFileClick(FtpFileInfo file);
    }
    
    public interface OnFileLongClickListener {
        void onFileLongClick(FtpFileInfo file, View view);
    }
    
    /**
     * Receives the selection size after each toggle, clear or select-all, for example 0 after
     * clearSelection or setFiles.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    public FtpFileAdapter(Context context) {
        this.context = context;
        this.files = new ArrayList<>();
        // HashSet membership uses FtpFileInfo.equals and hashCode, which compare full paths. A
        // separate object with the same directory and name therefore counts as the same selected
        // entry.
        this.selectedFiles = new HashSet<>();
    }
    
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }
    
    /**
     * Get set of currently selected files
     */
    public Set<FtpFileInfo> getSelectedFiles() {
        // Returns a copy, so callers can iterate or change the returned set without touching the
        // adapter's own selection.
        return new HashSet<>(selectedFiles);
    }
    
    /**
     * Get count of selected files
     */
    public int getSelectedCount() {
        return selectedFiles.size();
    }
    
    /**
     * Check if selection mode is active
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }
    
    /**
     * Enable or disable selection mode
     */
    public void setSelectionMode(boolean enabled) {
        // Acts only when the mode really changes. Turning it off first clears the selection, which
        // reports 0, and then rebinds every row so the checkboxes hide or show.
        if (this.selectionMode != enabled) {
            this.selectionMode = enabled;
            if (!enabled) {
                clearSelection();
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Toggle selection state of a file
     */
    public void toggleSelection(FtpFileInfo file) {
        if (file.isParentDirectory()) return; // Don't select '..'

        // Membership and removal go by full path, so toggling an entry rebuilt from a fresh
        // listing still removes the stored one.
        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else {
            selectedFiles.add(file);
        }
        
        // The row is found with indexOf, which also uses path equality, and only that row is
        // redrawn rather than the whole list.
        notifyItemChanged(files.indexOf(file));
        
        // Example: selecting a and then b reports 1 and then 2, and toggling a again removes it
        // and reports 1.
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selectedFiles.size());
        }
    }
    
    /**
     * Clear all selected files
     */
    public void clearSelection() {
        selectedFiles.clear();
        // Rebinds every row, because any of them may still show the selected background or a
        // checked box.
        notifyDataSetChanged();
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(0);
        }
    }
    
    /**
     * Select all items except the parent directory entry
     */
    public void selectAll() {
        // Starts from an empty set, so the result is exactly the current list minus '..'. For
        // '..', a.txt and docs, the listener gets 2.
        selectedFiles.clear();
        for (FtpFileInfo file : files) {
            if (!file.isParentDirectory()) {
                selectedFiles.add(file);
            }
        }
        notifyDataSetChanged();
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selectedFiles.size());
        }
    } 

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnFileLongClickListener(OnFileLongClickListener listener) {
        this.longClickListener = listener;
    }
    
    /**
     * Set new list of files
     */
    public void setFiles(List<FtpFileInfo> files) {
        // A null list becomes an empty one. A non-null list is kept as given rather than copied,
        // so getFiles returns that same instance.
        this.files = files != null ? files : new ArrayList<>();
        // Drops the selection so it never holds entries from a previous listing, and the listener
        // hears 0.
        clearSelection();
        notifyDataSetChanged();
    }
    
    /**
     * Get current list of files
     */
    public List<FtpFileInfo> getFiles() {
        return files;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ftp_file, parent, false);
        return new FileViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // The position comes from RecyclerView and lies within getItemCount, so it indexes the
        // current list directly.
        FtpFileInfo file = files.get(position);
        holder.bind(file);
    }
    
    @Override
    public int getItemCount() {
        return files.size();
    }
    
    /**
     * ViewHolder for FTP file items
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivFileIcon;
        private final ImageView ivSymlink;
        private final TextView tvFileName;
        private final TextView tvFileInfo;
        private final TextView tvPermissions;
        private final View checkboxContainer;
        private final View itemLayout;
        private final CheckBox cbSelect;
        
        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up once per holder, and bind only updates them, because
            // holders are reused for other rows.
            itemLayout = itemView.findViewById(R.id.layoutFileItem);
            ivFileIcon = itemView.findViewById(R.id.ivFileIcon);
            ivSymlink = itemView.findViewById(R.id.ivSymlink);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileInfo = itemView.findViewById(R.id.tvFileInfo);
            tvPermissions = itemView.findViewById(R.id.tvPermissions);
            checkboxContainer = itemView.findViewById(R.id.checkboxContainer);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
        
        /**
         * Bind file data to view
         */
        public void bind(FtpFileInfo file) {
            // Name
            tvFileName.setText(file.getName());
            
            // Showing appropriate icon for '..' parent directory, folder, or file
            if (file.isParentDirectory()) {
                // The '..' entry gets the up-folder icon but the same tint as ordinary folders.
                ivFileIcon.setImageResource(R.drawable.ic_folder_up);
                ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_folder_icon_tint));
            } else if (file.isDirectory()) {
                ivFileIcon.setImageResource(R.drawable.ic_folder_ftp);
                ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_folder_icon_tint));
            } else {
                // Plain files pick an icon from their extension, and files with no extension end
                // up with the generic icon.
                ivFileIcon.setImageResource(getFileIcon(file.getExtension()));
                ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_file_icon_tint));
            }
            
            // Symlink indicator
            if (file.isSymbolicLink()) {
                // Holders are recycled, so each branch sets the visibility explicitly rather than
                // relying on the inflated default.
                ivSymlink.setVisibility(View.VISIBLE);
            } else {
                ivSymlink.setVisibility(View.GONE);
            }
            
            // File info (size, date based on type)
            if (file.isParentDirectory()) {
                // '..' shows a fixed label, directories show only their date (which may be empty),
                // and files show their size, plus the date when one exists.
                tvFileInfo.setText(R.string.text_ftp_parent_directory);
            } else if (file.isDirectory()) {
                tvFileInfo.setText(file.getFormattedDate());
            } else {
                String formattedSize = file.getFormattedSize();
                String formattedDate = file.getFormattedDate();
                String fileInfo = formattedSize;
                // getFormattedDate is empty for a modification time of zero or less, so such a
                // file shows its size alone instead of size and date.
                if (!formattedDate.isEmpty()) {
                    fileInfo = LogBuilder.join(formattedSize, " · ", formattedDate);
                }
                tvFileInfo.setText(fileInfo);
            }
            
            // Permissions
            if (file.getPermissions() != null && !file.getPermissions().isEmpty() && !file.isParentDirectory()) {
                // Permissions appear only for real entries with a non-empty permission string, and
                // are hidden otherwise so a recycled row doesn't keep old text.
                tvPermissions.setText(file.getPermissions());
                tvPermissions.setVisibility(View.VISIBLE);
            } else {
                tvPermissions.setVisibility(View.GONE);
            }
            
            // Selection state
            if (selectionMode && !file.isParentDirectory()) { // Exclude parent dir from selection
                // checkboxContainer is null-checked, so a layout without it still binds. Its
                // listener is set on each bind to capture this row's current file.
                if (checkboxContainer != null) {
                    checkboxContainer.setVisibility(View.VISIBLE);
                    checkboxContainer.setOnClickListener(v -> handleCheckboxClick(file, v));
                }
                // Checked state is read from the shared selection set, not from the view, so it
                // survives scrolling and recycling.
                boolean isSelected = selectedFiles.contains(file);
                
                // Icon dynamic based on state
                cbSelect.setButtonDrawable(isSelected ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);
                // The button drawable is swapped along with the checked flag, because the custom
                // drawables carry the visual state.
                cbSelect.setChecked(isSelected);
            } else {
                if (checkboxContainer != null) {
                    checkboxContainer.setVisibility(View.GONE);
                    // Clearing the listener keeps a hidden container from toggling the file that
                    // this holder showed before it was recycled.
                    checkboxContainer.setOnClickListener(null);
                }
            }
            
            // Background highlight for selected items
            if (selectedFiles.contains(file)) {
                // The highlight follows membership in selectedFiles, not selectionMode. Rows
                // chosen with selectAll are highlighted even while the checkboxes are hidden.
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ftp_item_selected_bg));
            } else {
                itemLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            
            // Click listener - handles both selection mode and file opening
            itemLayout.setOnClickListener(v -> handleItemClick(file, v));
            
            // Long click listener (works on entire item)
            itemLayout.setOnLongClickListener(v -> handleItemLongClick(file, v));
        }

        /**
         * Maps an extension to a drawable, and a null or empty extension gives the generic icon.
         */
        private int getFileIcon(String extension) {
            if (extension == null || extension.isEmpty()) {
                return R.drawable.ic_file_generic;
            }
            
            // Lowercased so that 'JPG' and 'jpg' both match. For example 'photo.JPG' gets the
            // image icon, and an unlisted extension such as 'iso' falls through to default.
            switch (extension.toLowerCase()) {
                // Text files
                case "txt":
                case "log":
                case "md":
                    return R.drawable.ic_file_text;
                
                // Code files
                case "java":
                case "kt":
                case "py":
                case "js":
                case "ts":
                case "html":
                case "css":
                case "xml":
                case "json":
                case "c":
                case "cpp":
                case "h":
                case "rs":
                case "go":
                case "php":
                case "rb":
                case "sh":
                    return R.drawable.ic_file_code;
                
                // Archive files
                case "zip":
                case "rar":
                case "7z":
                case "tar":
                case "gz":
                case "bz2":
                case "xz":
                    return R.drawable.ic_file_archive;
                
                // Image files
                case "jpg":
                case "jpeg":
                case "png":
                case "gif":
                case "bmp":
                case "webp":
                case "svg":
                    return R.drawable.ic_file_image;
                
                // Audio files
                case "mp3":
                case "wav":
                case "ogg":
                case "m4a":
                case "flac":
                case "aac":
                case "wma":
                    return R.drawable.ic_file_audio;
                
                // Video files
                case "mp4":
                case "mkv":
                case "avi":
                case "mov":
                case "flv":
                case "wmv":
                case "webm":
                    return R.drawable.ic_file_video;
                
                // Document files
                case "pdf":
                    return R.drawable.ic_file_pdf;
                case "doc":
                case "docx":
                    return R.drawable.ic_file_word;
                case "xls":
                case "xlsx":
                    return R.drawable.ic_file_excel;
                case "ppt":
                case "pptx":
                    return R.drawable.ic_file_powerpoint;
                
                // APK
                case "apk":
                    return R.drawable.ic_file_apk;
                
                default:
                    return R.drawable.ic_file_generic;
            }
        }

        /**
         * Handle checkbox click logic
         */
        private void handleCheckboxClick(FtpFileInfo file, View view) {
            // Same toggle as a row tap in selection mode: it redraws this row and reports the new
            // count.
            toggleSelection(file);
        }

        /**
         * Handle item click logic
         */
        private void handleItemClick(FtpFileInfo file, View view) {
            // If in selection mode, toggle selection instead of clicking
            if (selectionMode && !file.isParentDirectory()) {
                // Returning here keeps the click listener from opening the entry. '..' is excluded
                // from this branch, so tapping it still navigates up while selecting.
                toggleSelection(file);
                return;
            }
            
            // Normal click
            if (clickListener != null) {
                // With no listener set, a tap outside selection mode does nothing.
                clickListener.onFileClick(file);
            }
        }
        
        /**
         * Handle item long click logic
         */
        private boolean handleItemLongClick(FtpFileInfo file, View view) {
            // Don't allow long click on parent directory
            if (file.isParentDirectory()) return false;
            
            // For '..', or when no listener is set, the method returns false, so the long press is
            // not consumed. Otherwise the listener gets itemLayout as its anchor view, and
            // returning true consumes the press.
            if (longClickListener != null) {
                longClickListener.onFileLongClick(file, itemLayout);
                return true;
            }
            return false;
        }
    }

}
