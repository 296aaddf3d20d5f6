/*
 * Binds the panel's file list into RecyclerView rows: each row shows the name, a type icon, a
 * details line, a selection checkbox and a highlight bar. The adapter holds one FilePanel and
 * reads its list, selection and highlight state on every bind, so the panel is the single source
 * of truth and the rows only reflect it. Taps, long presses and checkbox changes go back to that
 * same panel with the row's file and position. After the panel changes its list or state, rows
 * show the change only once they are rebound.
 */
package com.tordaro.SmartFileManager.splitview;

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
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.io.File;
import java.util.List;

public class FilePanelAdapter extends RecyclerView.Adapter<FilePanelAdapter.ViewHolder> {

    private static final String LOG_TAG2 = "FM";
    private static final String LOG_TAG1 = "FilePanelAdapter";
    /**
     * Owner of the list and selection state. The adapter keeps no copy of its own, so every count
     * and every bind reads straight from it.
     */
    private final FilePanel panel;

    public FilePanelAdapter(FilePanel panel) {
        this.panel = panel;
    }

    /**
     * Static accessor that the inner ViewHolder uses, through FilePanelAdapter.this, to reach the
     * panel.
     */
    public static FilePanel getPanel(FilePanelAdapter adapter) {
        return adapter.panel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so that the layout params from the XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_panel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        List<File> files = panel.getFileListInternal();
        // Guards against a position that is out of range for the list as it is now, for example if
        // the list shrank after the count was taken. Such a row is left unbound.
        if (position < 0 || position >= files.size()) {
            return;
        }
        File file = files.get(position);
        holder.bind(file, position);
    }

    @Override
    public int getItemCount() {
        int result;
        // A null list counts as empty, so the RecyclerView shows no rows rather than failing.
        List<File> files = panel.getFileListInternal();
        if (files != null) {
            result = files.size();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Non-static so that bind can reach the enclosing adapter's panel. All child views are looked
     * up once here and reused as the row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivIcon;
        private final TextView tvName;
        private final TextView tvDetails;
        private final CheckBox checkbox;
        private final View checkboxContainer;
        private final View itemContainer;
        private final View highlightIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivFileIcon);
            tvName = itemView.findViewById(R.id.tvFileName);
            tvDetails = itemView.findViewById(R.id.tvFileDetails);
            checkbox = itemView.findViewById(R.id.checkbox);
            checkboxContainer = itemView.findViewById(R.id.checkboxContainer);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            highlightIndicator = itemView.findViewById(R.id.highlightIndicator);
        }

        public void bind(File file, int position) {
            tvName.setText(file.getName());

            // 아이콘 설정
            if (file.isDirectory()) {
                ivIcon.setImageResource(R.drawable.ic_folder_split);
            } else {
                ivIcon.setImageResource(getFileIcon(file));
            }

            // 상세 정보 설정 (크기/날짜 또는 아이템 개수)
            if (file.isDirectory()) {
                // listFiles returns null when the directory can't be listed, and that shows as a
                // count of 0. The directory is listed again on each bind.
                File[] children = file.listFiles();
                int count = children != null ? children.length : 0;
                // The count comes before the resource text, so 12 children gives "12" followed by
                // that string.
                tvDetails.setText(count + itemView.getContext().getString(R.string.text_split_item_count));
            } else {
                long size = file.length();
                long lastModified = file.lastModified();
                tvDetails.setText(FileFormatters.sizeAndDate(itemView.getContext(), size, lastModified));
            }

            // 체크박스 초기화 (리스너 제거)
            checkbox.setOnCheckedChangeListener(null);

            // 체크박스 상태 설정
            boolean selected = getPanel(FilePanelAdapter.this).isSelected(file);
            // Because the listener was cleared above, setting the state here does not call
            // onCheckboxClick. A recycled row's old listener, or this bind, therefore can't report
            // a change the user didn't make.
            checkbox.setButtonDrawable(selected ?
                            R.drawable.circle_checkbox_checked :
                            R.drawable.circle_checkbox_unchecked);
            checkbox.setChecked(selected);
            itemContainer.setSelected(selected);

            // 하이라이트 표시 (1: 고유, 2: 공통)
            int highlightType = getPanel(FilePanelAdapter.this).getHighlightType(file);
            if (highlightType == 1) {
                highlightIndicator.setVisibility(View.VISIBLE);
                highlightIndicator.setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.split_highlight_unique));
            } else if (highlightType == 2) {
                highlightIndicator.setVisibility(View.VISIBLE);
                highlightIndicator.setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.split_highlight_common));
            } else {
                // Any other type value hides the bar, and GONE also frees its space.
                highlightIndicator.setVisibility(View.GONE);
            }

            // 클릭 리스너 - 아이템 전체 클릭
            itemView.setOnClickListener(v -> {
                // file and position are captured when the row is bound. If the list changes
                // without a rebind, a tap reports those captured values.
                getPanel(FilePanelAdapter.this).onItemClick(file, position);
            });

            // 롱클릭 리스너
            itemView.setOnLongClickListener(v -> {
                getPanel(FilePanelAdapter.this).onItemLongClick(file, position);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            });

            // 체크박스 상태 변경 시 동작
            checkbox.setOnCheckedChangeListener((button, isChecked) -> {
                // The drawable is swapped here too, because the one set at bind time only reflects
                // the state at bind. The new state is then reported to the panel for this file.
                button.setButtonDrawable(isChecked ?
                        R.drawable.circle_checkbox_checked :
                        R.drawable.circle_checkbox_unchecked);
                getPanel(FilePanelAdapter.this).onCheckboxClick(file, isChecked);
            });

            // 체크박스 컨테이너 클릭 시 체크박스 토글
            if (checkboxContainer != null) {
                checkboxContainer.setOnClickListener(v -> {
                    // setChecked fires the listener set just above. A tap on the container
                    // therefore updates the drawable and calls onCheckboxClick the same way a
                    // direct checkbox tap does.
                    checkbox.setChecked(!checkbox.isChecked());
                });
            }

        }

        /**
         * Picks the icon from the ending of the lowercased file name. Groups are tested in order
         * and the first match wins: "Photo.JPG" gives the image icon, "backup.tar.gz" gives the
         * archive icon through ".gz", and a name with no known ending gets the generic icon.
         */
        private int getFileIcon(File file) {
            String name = file.getName().toLowerCase();

            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") ||
                    name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                return R.drawable.ic_file_image_split;
            }

            if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mkv") ||
                    name.endsWith(".mov") || name.endsWith(".wmv") || name.endsWith(".flv")) {
                return R.drawable.ic_file_video_split;
            }

            if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".flac") ||
                    name.endsWith(".aac") || name.endsWith(".ogg") || name.endsWith(".m4a")) {
                return R.drawable.ic_file_audio_split;
            }

            // 문서 파일/PDF 구분
            if (name.endsWith(".pdf")) {
                return R.drawable.ic_file_pdf_split;
            }

            // 문서 파일/Word/Excel/PPT 구분
            if (name.endsWith(".doc") || name.endsWith(".docx")) {
                return R.drawable.ic_file_word_split;
            }
            if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                return R.drawable.ic_file_excel_split;
            }
            if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
                return R.drawable.ic_file_ppt_split;
            }

            // 텍스트 파일
            if (name.endsWith(".txt") || name.endsWith(".log")) {
                return R.drawable.ic_file_text_split;
            }

            if (name.endsWith(".zip") || name.endsWith(".rar") || name.endsWith(".7z") ||
                    name.endsWith(".tar") || name.endsWith(".gz")) {
                return R.drawable.ic_file_archive_split;
            }

            if (name.endsWith(".java") || name.endsWith(".kt") || name.endsWith(".py") ||
                    name.endsWith(".js") || name.endsWith(".html") || name.endsWith(".css") ||
                    name.endsWith(".xml") || name.endsWith(".json")) {
                return R.drawable.ic_file_code_split;
            }

            if (name.endsWith(".apk")) {
                return R.drawable.ic_file_apk_split;
            }

            return R.drawable.ic_file_generic_split;
        }
    }
}
