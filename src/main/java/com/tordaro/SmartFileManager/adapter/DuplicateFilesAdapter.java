/*
 * Shows groups of duplicate files in a RecyclerView. Each group gets one row: a header with a
 * thumbnail of its first file, a file count and the group's wasted size, and below it an
 * expandable list of the group's files. Tapping a header flips the group's expanded flag and
 * rebinds that row, which rebuilds its file views from scratch. The first file of each group is
 * marked as the original and gets no checkbox, so only the later files can be selected. Selection
 * is stored in the item models, so counts, sizes and selected lists are recomputed by walking
 * every group, and each change is reported to the selection listener.
 */
package com.tordaro.SmartFileManager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 중복 파일 리스트 어댑터
 * - 썸네일 표시
 * - 전체 선택/개별 선택
 * - 그룹 접기/펼치기
 */
public class DuplicateFilesAdapter extends RecyclerView.Adapter<DuplicateFilesAdapter.GroupViewHolder> {
	private static final String LOG_TAG1 = DuplicateFilesAdapter.class.getSimpleName();
	private static final String LOG_TAG2 = "FM";

    private final Context context;
    /**
     * The list is held by reference, so in-place changes made by removeDeletedFiles also change
     * the caller's list.
     */
    private List<DuplicateFileGroup> groups;
    private OnFileClickListener fileClickListener;
    private OnSelectionChangeListener selectionChangeListener;

    /**
     * Callbacks for taps on individual file rows. Header taps are handled inside the adapter.
     */
    public interface OnFileClickListener {
        void onFileClick(DuplicateFileGroup.DuplicateFileItem item);
        void onFileLongClick(View view, DuplicateFileGroup.DuplicateFileItem item);
    }

    /**
     * Receives the number and total byte size of all selected items after each selection change.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selectedCount, long selectedSize);
    }

    public DuplicateFilesAdapter(Context context, List<DuplicateFileGroup> groups) {
        this.context = context;
        // A null list becomes an empty one, so the later size() and loop calls need no null
        // checks.
        this.groups = groups != null ? groups : new ArrayList<>();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_duplicate_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Skips binding for a position outside the current list.
        if (position < 0 || position >= groups.size()) return;

        DuplicateFileGroup group = groups.get(position);

        // 그룹 정보 바인딩
        holder.tvFileName.setText(group.getDisplayName());
        // The header joins the localized file-count text and the formatted wasted size with " | ".
        holder.tvFileInfo.setText(context.getString(R.string.text_n_files_fmt, group.getFileCount()) +
                " | " + formatFileSize(group.getTotalWastedSize()));

        // 첫 번째 파일의 썸네일 표시
        if (!group.getFiles().isEmpty()) {
            // Only the first file's thumbnail stands for the whole group.
            DuplicateFileGroup.DuplicateFileItem firstFile = group.getFiles().get(0);
            loadThumbnail(holder, firstFile);
        }

        // 펼치기/접기 아이콘
        float rotation = group.isExpanded() ? 180f : 0f;
        // The expand icon sits at 0 degrees when collapsed and is turned 180 degrees when
        // expanded.
        holder.ivExpand.setRotation(rotation);

        // 헤더 클릭 - 펼치기/접기
        holder.layoutHeader.setOnClickListener(v -> toggleGroupExpanded(group, position, v));

        // 파일 리스트 표시/숨김
        holder.layoutFiles.removeAllViews();
        // The file rows were cleared just before this, so a recycled holder never keeps rows from
        // another group. An expanded group then inflates one new view per file on every bind.
        if (group.isExpanded()) {
            holder.layoutFiles.setVisibility(View.VISIBLE);

            for (int i = 0; i < group.getFiles().size(); i++) {
                DuplicateFileGroup.DuplicateFileItem file = group.getFiles().get(i);
                // Index 0 is treated as the original. In a group of three files, row 0 gets the
                // badge and rows 1 and 2 get checkboxes.
                boolean isOriginal = (i == 0);
                View fileView = createFileItemView(file, isOriginal, position);
                holder.layoutFiles.addView(fileView);
            }
        } else {
            holder.layoutFiles.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one file row from item_duplicate_file. The row shows the path, plus either the
     * original badge or a checkbox bound to the item's selected flag.
     */
    private View createFileItemView(DuplicateFileGroup.DuplicateFileItem item, boolean isOriginal,
                                    @SuppressLint("RecyclerView") int groupPosition) {
		View fileView = LayoutInflater.from(context).inflate(R.layout.item_duplicate_file, null);

		// item_duplicate_file.xml의 ID 사용
		CheckBox checkbox = fileView.findViewById(R.id.checkbox);
		TextView tvPath = fileView.findViewById(R.id.tv_file_path);
		TextView tvOriginal = fileView.findViewById(R.id.tv_original);

		// 파일 경로만 표시
		tvPath.setText(item.getPath());

		// 원본 여부에 따라 UI 분기
		if (isOriginal) {
			// Writes the original flag into the model as a side effect of binding, so it follows
			// whichever file is first when the row is built.
			item.setOriginal(true);

			checkbox.setVisibility(View.INVISIBLE); // 체크박스 자리는 유지하되 안보이게 (GONE을 쓰면 레이아웃 밀림)

			tvOriginal.setVisibility(View.VISIBLE); // "원본" 뱃지 표시

		} else {
			// 원본이 아니면 체크박스 활성화
			checkbox.setVisibility(View.VISIBLE);

			// 복제본일 때는 "원본" 뱃지 숨김
			tvOriginal.setVisibility(View.GONE);

			// --- [체크박스 상태 바인딩 로직] ---
			boolean isSelected = item.isSelected();
			// The listener is removed before setChecked, so restoring the stored state does not
			// run toggleItemSelection or send a selection callback.
			checkbox.setOnCheckedChangeListener(null);
			// The circle drawable replaces the default checkbox button, so it must be chosen to
			// match the stored state.
			int iconRes = isSelected ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked;
			checkbox.setButtonDrawable(iconRes);
			checkbox.setChecked(isSelected);

			// [리스너 설정]
			checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				toggleItemSelection(item, (CompoundButton) buttonView, isChecked);
			});
		}

		// 클릭 & 롱클릭 리스너
		fileView.setOnClickListener(v -> dispatchFileClick(item, v));
		fileView.setOnLongClickListener(v -> dispatchFileLongClick(item, v));

		return fileView;
	}

	/**
	 * The model is updated before notifySelectionChange because the totals are computed from the
	 * models. Reversing the order would report the old count and size.
	 */
	private void toggleItemSelection(DuplicateFileGroup.DuplicateFileItem item, CompoundButton buttonView, boolean isChecked) {
		// 1. 데이터 모델 업데이트
		item.setSelected(isChecked);

		// 2. UI 업데이트 (아이콘 교체)
		// buttonView는 CheckBox이므로 setButtonDrawable 사용
		int iconRes = isChecked ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked;
		buttonView.setButtonDrawable(iconRes);

		// 3. 리스너에 선택 변경 알림 (카운트 및 크기 갱신)
		notifySelectionChange();
	}

	/**
	 * Forwards a row tap to the click listener if one is set. The view is not passed on.
	 */
	private void dispatchFileClick(DuplicateFileGroup.DuplicateFileItem item, View v) {
		if (fileClickListener != null) {
			fileClickListener.onFileClick(item);
		}
	}

	/**
	 * Returning false when no listener is set lets the long press fall through to default
	 * handling.
	 */
	private boolean dispatchFileLongClick(DuplicateFileGroup.DuplicateFileItem item, View v) {
		// 리스너가 있으면 이벤트를 소비함(true)
		if (fileClickListener != null) {
			fileClickListener.onFileLongClick(v, item);
			return true;
		}
		return false;
	}

	/**
	 * After the flag flips, only this row is rebound, and onBindViewHolder then rebuilds or hides
	 * the file list and rotates the icon.
	 */
	private void toggleGroupExpanded(DuplicateFileGroup group, int position, View v) {
		// 1. 데이터 상태 반전
		group.setExpanded(!group.isExpanded());

		// 2. 해당 아이템만 갱신
		notifyItemChanged(position);
	}

    /**
     * 썸네일 로드
     */
	private void loadThumbnail(GroupViewHolder holder, DuplicateFileGroup.DuplicateFileItem item) {
		// The MIME type chooses the display. Image and video types get a Glide thumbnail loaded
		// from the file path, audio gets a music icon, and any other type, including null, gets a
		// document icon.
		String mimeType = item.getMimeType();

		// Glide 로딩 중 오류 발생 시 기본 아이콘으로 처리
		try {
			// 1. 기존 이미지 클리어 (RecyclerView 재활용 시 찌꺼기 제거)
			Glide.with(context).clear(holder.ivThumbnail);

			// 2. 이미지/동영상: 썸네일 표시
			if (mimeType != null && mimeType.startsWith("image/")) {
				holder.ivThumbnail.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.GONE);

				Glide.with(context)
						.load(new File(item.getPath()))
						.centerCrop()
						.placeholder(R.drawable.ic_image_40px) // 로딩 중 표시
						.into(holder.ivThumbnail);

			} else if (mimeType != null && mimeType.startsWith("video/")) {
				holder.ivThumbnail.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.GONE);

				Glide.with(context)
						.load(new File(item.getPath()))
						.centerCrop()
						.placeholder(R.drawable.ic_videocam_40px)
						.into(holder.ivThumbnail);

			} else {
				// 3. 기타 파일: 아이콘만 표시
				holder.ivThumbnail.setVisibility(View.GONE);
				// Only one of the two image views is visible at a time. Setting both each time
				// keeps a recycled header from showing both.
				holder.ivTypeIcon.setVisibility(View.VISIBLE);

				if (mimeType != null && mimeType.startsWith("audio/")) {
					holder.ivTypeIcon.setImageResource(R.drawable.ic_music_note_40px);
				} else {
					holder.ivTypeIcon.setImageResource(R.drawable.ic_article_40px);
				}
			}

		} catch (Exception e) {
			// 예외 발생 시 기본 아이콘 처리
			holder.ivThumbnail.setVisibility(View.GONE);
			holder.ivTypeIcon.setVisibility(View.VISIBLE);
			holder.ivTypeIcon.setImageResource(R.drawable.ic_article_40px);
		}
	}

    /**
     * Formats through FileFormatters using the adapter's context.
     */
    private String formatFileSize(long bytes) {
        return FileFormatters.size(context, bytes);
    }

    /**
     * When no listener is registered, the two full scans of all groups are skipped.
     */
    private void notifySelectionChange() {
        if (selectionChangeListener != null) {
            int selectedCount = getSelectedCount();
            long selectedSize = getSelectedSize();
            selectionChangeListener.onSelectionChanged(selectedCount, selectedSize);
        }
    }

    // ========== Public Methods ==========

    public void setGroups(List<DuplicateFileGroup> groups) {
        // Uses the same null rule as the constructor. The whole list is replaced, so every row is
        // rebound.
        this.groups = groups != null ? groups : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<DuplicateFileGroup> getGroups() {
        // Returns the live list, not a copy, so a caller's changes affect what the adapter shows
        // without any notification.
        return groups;
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Wraps a single file in a list to reuse the bulk removal. Returns the number of groups left.
     */
    public int removeFile(DuplicateFileGroup.DuplicateFileItem targetFile) {
        List<DuplicateFileGroup.DuplicateFileItem> list = new ArrayList<>();
        list.add(targetFile);
        return removeDeletedFiles(list);
    }

	public int removeDeletedFiles(List<DuplicateFileGroup.DuplicateFileItem> deletedFiles) {
		// The HashSet matches files through DuplicateFileItem's equals and hashCode, which default
		// to object identity unless overridden.
		Set<DuplicateFileGroup.DuplicateFileItem> deletedSet = new HashSet<>(deletedFiles);

		// 1. 각 그룹에서 삭제된 파일 제거
		for (DuplicateFileGroup group : groups) {
			// Files are removed from each group's own list in place, and any group left with fewer
			// than two files is then dropped.
			group.getFiles().removeAll(deletedSet);
		}

		// 2. 파일이 2개 이상(복수)인 그룹만 남김
		groups.removeIf(group -> group.getFileCount() < 2);

		// UI 갱신
		notifyDataSetChanged();
		// Deleted items are no longer in any group, so the listener receives totals that already
		// exclude them.
		notifySelectionChange();

		// For example, a group of three files with two deleted keeps one file and is dropped. If
		// every group shrinks this way, the result is 0.
		return groups.size();
	}

    /**
     * The loop starts at index 1, so the original is never selected. A group of four files gets
     * three selected.
     */
    public void selectAllDuplicates() {
        for (DuplicateFileGroup group : groups) {
            List<DuplicateFileGroup.DuplicateFileItem> files = group.getFiles();
            for (int i = 1; i < files.size(); i++) {
                files.get(i).setSelected(true);
            }
        }
        notifyDataSetChanged();
        notifySelectionChange();
    }

    /**
     * Unlike selectAllDuplicates, this clears every file, including index 0.
     */
    public void clearSelection() {
        for (DuplicateFileGroup group : groups) {
            for (DuplicateFileGroup.DuplicateFileItem item : group.getFiles()) {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
        notifySelectionChange();
    }

    /**
     * Walks groups and then files in order, so the result follows display order.
     */
    public List<DuplicateFileGroup.DuplicateFileItem> getSelectedItems() {
        List<DuplicateFileGroup.DuplicateFileItem> selected = new ArrayList<>();
        for (DuplicateFileGroup group : groups) {
            for (DuplicateFileGroup.DuplicateFileItem item : group.getFiles()) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        int count = 0;
        for (DuplicateFileGroup group : groups) {
            for (DuplicateFileGroup.DuplicateFileItem item : group.getFiles()) {
                if (item.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sums into a long, so totals above the int range do not overflow.
     */
    public long getSelectedSize() {
        long size = 0;
        for (DuplicateFileGroup group : groups) {
            for (DuplicateFileGroup.DuplicateFileItem item : group.getFiles()) {
                if (item.isSelected()) {
                    size += item.getSize();
                }
            }
        }
        return size;
    }

    /**
     * Adds up each group's own wasted size, regardless of selection.
     */
    public long getTotalWastedSize() {
        long totalWasted = 0;
        for (DuplicateFileGroup group : groups) {
            totalWasted += group.getTotalWastedSize();
        }
        return totalWasted;
    }

    // ========== Listeners ==========

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * There is one adapter item per group. File rows are child views inside a group's row, not
     * adapter items.
     */
    @Override
    public int getItemCount() {
        return groups.size();
    }

    // ========== ViewHolder ==========

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        LinearLayout layoutHeader;
        ImageView ivThumbnail, ivTypeIcon, ivExpand;
        TextView tvFileName, tvFileInfo;
        LinearLayout layoutFiles;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutHeader = itemView.findViewById(R.id.layout_header);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivTypeIcon = itemView.findViewById(R.id.iv_type_icon);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileInfo = itemView.findViewById(R.id.tv_file_info);
            ivExpand = itemView.findViewById(R.id.iv_expand);
            layoutFiles = itemView.findViewById(R.id.layout_files);
        }
    }
}
