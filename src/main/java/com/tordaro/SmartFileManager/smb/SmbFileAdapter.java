/*
 * Displays a list of SMB entries in a RecyclerView and tracks which of them are selected for batch
 * actions. The adapter keeps its own copy of the entry list plus a set of selected entries.
 * setFiles replaces both. toggleSelection, selectAll and clearSelection change only the set, then
 * refresh rows and report the new count to the selection listener. Each row is drawn by
 * FileViewHolder.bind, which reads the adapter's selection mode and set, and sends row, download,
 * long-press and checkbox taps back to the adapter or the click listener. Shares are shown with an
 * indicator but are never added to the selection.
 */
package com.tordaro.SmartFileManager.smb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmbFileAdapter extends RecyclerView.Adapter<SmbFileAdapter.FileViewHolder> {
    private static final String LOG_TAG1 = "SmbFileAdapter";
    private static final String LOG_TAG2 = "FM";
    /**
     * The adapter's own copy: setFiles copies its argument and getFiles hands out a copy, so
     * callers cannot change the rows without going through the adapter.
     */
    private List<SmbFileInfo> files = new ArrayList<>();

    private OnFileClickListener listener;
    private OnSelectionChangedListener selectionListener;

    /**
     * Membership uses SmbFileInfo.equals/hashCode, which compare fullPath (else path, else name),
     * so a new object for the same path counts as already selected; emptied whenever the list is
     * replaced or selection mode is turned off.
     */
    private Set<SmbFileInfo> selectedFiles = new HashSet<>();
    /**
     * When true, bind shows checkboxes on non-share rows and hides the download button; changed
     * only through setSelectionMode.
     */
    private boolean selectionMode = false;
    /**
     * Every call site checks for a null listener, so leaving it unset just ignores taps, and
     * long-press then returns false.
     */
    public interface OnFileClickListener {
        void onFileClick(SmbFileInfo smbFile);
        void onDownloadClick(SmbFileInfo smbFile);
        void onFileLongClick(SmbFileInfo smbFile, View v);
    }

    /**
     * Receives the selected count after clearSelection, selectAll or toggleSelection;
     * setSelectionMode, setFiles and clear change the selection without calling it.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        SmbFileInfo smbFile = files.get(position);
        holder.bind(smbFile);
    }

    @Override
    public @NonNull FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_smb_file, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Rebinds every row so all checkboxes show unchecked and reports a count of zero; selection
     * mode itself stays on.
     */
    public void clearSelection() {
        selectedFiles.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    /**
     * The size is read before clearing because notifyItemRangeRemoved needs the old row count,
     * e.g. 12 entries gives a removal of positions 0 to 11.
     */
    public void clear() {
        int size = files.size();
        files.clear();
        selectedFiles.clear();
        notifyItemRangeRemoved(0, size);
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    public List<SmbFileInfo> getFiles() {
        return new ArrayList<>(files); // 복사본 반환
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns a copy, so callers can iterate it while later toggles change the adapter's set.
     */
    public Set<SmbFileInfo> getSelectedFiles() {
        return new HashSet<>(selectedFiles);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Replaces rather than adds to the selection: with 5 entries of which 2 are shares, the set
     * ends with exactly the 3 non-share entries and the listener receives 3.
     */
    public void selectAll() {
        selectedFiles.clear();
        for (SmbFileInfo file : files) {
            if (!file.isShare()) { // Share는 선택 불가
                selectedFiles.add(file);
            }
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedFiles.size());
        }
    }

    /**
     * A null list becomes empty; old selections are dropped because they may refer to entries no
     * longer shown.
     */
    public void setFiles(List<SmbFileInfo> files) {
        this.files = files != null ? new ArrayList<>(files) : new ArrayList<>();
        this.selectedFiles.clear(); // 파일 목록 변경 시 선택 초기화
        notifyDataSetChanged();
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Does nothing when the mode is unchanged, avoiding a needless full rebind; leaving selection
     * mode empties the set, while entering it keeps what is already selected.
     */
    public void setSelectionMode(boolean enabled) {
        if (this.selectionMode != enabled) {
            this.selectionMode = enabled;
            if (!enabled) {
                selectedFiles.clear();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shares are ignored before any change. After membership flips, only the affected row is
     * rebound if equals finds it in the list; if indexOf returns -1, every row is rebound instead.
     */
    public void toggleSelection(SmbFileInfo file) {
        if (file.isShare()) return; // Share는 선택 불가

        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else {
            selectedFiles.add(file);
        }

        int position = files.indexOf(file);
        if (position >= 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedFiles.size());
        }
    }

    /**
     * Non-static so bind can read the adapter's selectionMode, selectedFiles and listener
     * directly; views are looked up once per holder and reused on every rebind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private final View checkboxContainer;
        private final CheckBox cbSelect;
        private final ImageView ivIcon;
        private final ImageView ivShareIndicator;
        private final TextView tvFileName;
        private final TextView tvFileSize;
        private final TextView tvModified;
        private final View viewSeparator;
        private final ImageButton btnAction;
        private final View layoutItem;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            checkboxContainer = itemView.findViewById(R.id.checkboxContainer);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivShareIndicator = itemView.findViewById(R.id.ivShareIndicator);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            viewSeparator = itemView.findViewById(R.id.viewSeparator);
            tvModified = itemView.findViewById(R.id.tvModified);
            btnAction = itemView.findViewById(R.id.btnAction);
        }

        /**
         * Checks run in order and the first match wins, so shares and directories get the folder
         * icon before any extension test. Documents choose a subtype by extension: "report.DOCX"
         * gives "docx" and the word icon, while "notes.txt" falls through to the text icon. apk
         * and source-code extensions are tested only after every category test fails.
         */
        private int getFileIcon(SmbFileInfo smbFile) {
            if (smbFile.isShare()) return R.drawable.ic_folder_smb;
            if (smbFile.isDirectory()) return R.drawable.ic_folder_smb;

            if (smbFile.isImageFile()) return R.drawable.ic_file_image_split;
            if (smbFile.isVideoFile()) return R.drawable.ic_file_video_split;
            if (smbFile.isAudioFile()) return R.drawable.ic_file_audio_split;
            if (smbFile.isDocumentFile()) {
                String ext = smbFile.getExtension();

                if (ext.equals("pdf")) return R.drawable.ic_file_pdf_split;
                if (ext.matches("doc|docx|odt|rtf")) return R.drawable.ic_file_word_split;
                if (ext.matches("xls|xlsx|ods")) return R.drawable.ic_file_excel_split;
                if (ext.matches("ppt|pptx|odp")) return R.drawable.ic_file_ppt_split;

                return R.drawable.ic_file_text_split;
            }

            if (smbFile.isArchiveFile()) return R.drawable.ic_file_archive_split;
            if (smbFile.getExtension().equals("apk")) return R.drawable.ic_file_apk_split;
            if (smbFile.getExtension().matches("java|kt|py|js|ts|html|css|xml|json|c|cpp|h"))
                return R.drawable.ic_file_code_split;

            return R.drawable.ic_file_smb;
        }

        /**
         * Each visibility is set on both branches of its condition because holders are recycled
         * and would otherwise keep the previous entry's state.
         */
        public void bind(SmbFileInfo smbFile) {
            tvFileName.setText(smbFile.getName());
            ivIcon.setImageResource(getFileIcon(smbFile));
            ivShareIndicator.setVisibility(smbFile.isShare() ? View.VISIBLE : View.GONE);

            // 선택 모드 설정
            if (selectionMode && !smbFile.isShare()) {
                // Shares never get a checkbox, matching toggleSelection and selectAll, which
                // refuse them.
                checkboxContainer.setVisibility(View.VISIBLE);
                boolean selected = selectedFiles.contains(smbFile);
                // The drawable is swapped together with the checked state because the circle
                // images are what show the selection.
                cbSelect.setButtonDrawable(selected ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);
                cbSelect.setChecked(selected);
                checkboxContainer.setOnClickListener(v -> onCheckboxClick(smbFile, v));
            } else {
                checkboxContainer.setVisibility(View.GONE);
                // Clearing the listener stops a recycled holder from toggling the entry it showed
                // before.
                checkboxContainer.setOnClickListener(null);
            }

            // Directories show only name and icon: no size, date or download button.
            if (smbFile.isDirectory()) {
                tvFileSize.setVisibility(View.GONE);
                viewSeparator.setVisibility(View.GONE);
                tvModified.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);
            } else {
                // Directory가 아닌 경우 파일 정보 표시
                tvFileSize.setVisibility(View.VISIBLE);
                tvFileSize.setText(FileFormatters.size(itemView.getContext(), smbFile.getSize()));

                // Modification time (if available)
                if (smbFile.getLastModified() != 0) {
                    // Reached only for a non-zero timestamp; zero is treated as unknown, and then
                    // both the date and its separator are hidden.
                    viewSeparator.setVisibility(View.VISIBLE);
                    tvModified.setVisibility(View.VISIBLE);
                    tvModified.setText(FileFormatters.date(smbFile.getLastModified()));
                } else {
                    viewSeparator.setVisibility(View.GONE);
                    tvModified.setVisibility(View.GONE);
                }

                // Download button
                btnAction.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
                // The button is hidden in selection mode, though its listener is still reattached
                // for the current entry.
                btnAction.setOnClickListener(v -> onDownloadClick(smbFile, v));
            }

            // 전체 아이템 클릭
            layoutItem.setOnClickListener(v -> onFileClick(smbFile, v));
            // The long press is consumed only when a listener handled it; with none it returns
            // false and is left unhandled.
            layoutItem.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onFileLongClick(smbFile, v);
                    return true;
                }
                return false;
            });
        }

        /**
         * Routes through the adapter's toggleSelection so the set change, row refresh and count
         * callback stay in one place.
         */
        private void onCheckboxClick(SmbFileInfo smbFile, View v) {
            toggleSelection(smbFile);
        }

        private void onDownloadClick(SmbFileInfo smbFile, View v) {
            if (listener != null) {
                listener.onDownloadClick(smbFile);
            }
        }

        private void onFileClick(SmbFileInfo smbFile, View v) {
            if (listener != null) {
                listener.onFileClick(smbFile);
            }
        }
    }
}
