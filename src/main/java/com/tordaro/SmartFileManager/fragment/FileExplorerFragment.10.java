package com.tordaro.SmartFileManager.fragment;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.CustomViewHolder;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import unnamed.ExceptionMessages;
import unnamed.LogMessages;

public class FileExplorerFragment extends Fragment
                                implements Checkable, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener,
                                            BackPressHandler {

    ArrayList<Integer> listItem;
    ArrayList<Custom> mItems;
    Context mContext                    = null;

    boolean preferenceTextStyle;
    String preferenceTypeFace;

    public class FileExplorerAdapter extends ListAdapter<Custom, CustomViewHolder> {

        private final Activity mContext;
        private File parentFile;

        public void setListItems(ArrayList<Custom> data, boolean isBackstage, File file, MimeTypes mimeTypes) {
            parentFile = file;
            // The mime types and the parent directory are updated even when isBackstage is true or
            // data is null. In that case only submitList is skipped.
            FileExplorerFragment.setMimeTypes(FileExplorerFragment.this, mimeTypes);

            if (!isBackstage && data != null) {
                // submitList()에 전달하는 리스트는 반드시 새로운 리스트 객체여야 변경 알림과 애니메이션이 트리거됨
                submitList(new ArrayList<>(data));
            }
        }

        private boolean handleItemLongClick(CustomViewHolder holder, View view) {

            int position = holder.getBindingAdapterPosition();
            // A holder that is being removed or is not yet laid out reports NO_POSITION. Returning
            // false leaves the long press unconsumed.
            if (position == RecyclerView.NO_POSITION) return false;

            // 그리드 모드에서 파일을 길게 누르면 미리보기를 표시
            if (FileExplorerFragment.isGridModeEquals(FileExplorerFragment.this)) {
                // getItem(position)을 사용하는 것이 더 권장되지만,
                // ListAdapter를 사용하지 않을 경우를 대비해 기존 방식(mItems)도 체크
                Custom item = null;
                if (position < getItemCount()) {
                    item = getItem(position);
                }
                if (item == null && position < mItems.size()) {
                    item = mItems.get(position);
                }

                if (item != null) {
                    File file = FileUtils.getFile(FileExplorerFragment.getCurrentDirectory(FileExplorerFragment.this).getAbsolutePath(), item.getData02());
                    // Only existing regular files get a preview. Directories and missing files
                    // fall through to the normal long-click handling.
                    if (file.exists() && !file.isDirectory()) {
                        FileExplorerFragment.showFilePreview(FileExplorerFragment.this, file);
                        return true;
                    }
                }
            }

            // No AdapterView exists here, so parent is null and the position doubles as the id.
            return onItemLongClick(null, view, position, position);
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 selects the grid layout. Switching grid mode changes getItemViewType, so
            // new holders are created with the other layout.
            final int layout = viewType == 1 ? R.layout.fragment_explorer_item_grid : R.layout.fragment_explorer_item;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            CustomViewHolder holder = new CustomViewHolder(view);
            // Fonts are applied once when the holder is created. A preference change reaches only
            // holders created after it.
            applyFontStyles(holder);
            applyFontSizes(holder);

            // 리스너는 한 번만 설정하고 위치는 holder를 통해 가져옵니다.
            // 클릭/롱클릭 리스너. holder를 캡처하여 안전하게 위치를 참조하도록 함
            view.setOnClickListener(v -> onItemClick(holder, v));
            view.setOnLongClickListener(v -> handleItemLongClick(holder, v));

            return holder;
        }

        private void onItemClick(CustomViewHolder holder, View view) {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Custom item = null;
                if (position >= 0 && position < getItemCount()) {
                    item = getItem(position);
                }
                // getItem(position)이 null이거나 갱신 전일 수 있으므로 mItems 체크 (선택 사항)
                if (item == null && position >= 0 && position < mItems.size()) {
                    item = mItems.get(position);
                }

                if (item != null) {
                    String file01 = item.getData02();
                    File file02 = FileUtils.getFile(FileExplorerFragment.getCurrentDirectory(FileExplorerFragment.this).getAbsolutePath(), file01);
                    if (file02.isDirectory()) {
                        FileExplorerFragment fragment = FileExplorerFragment.this;
                        // The back-step count grows only for directories, but browseDirectory is
                        // still called for files.
                        FileExplorerFragment.setStepsBack(fragment, FileExplorerFragment.getStepsBack(fragment) + 1);
                    }
                    FileExplorerFragment.browseDirectory(FileExplorerFragment.this, file02);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return FileExplorerFragment.isGridModeEquals(FileExplorerFragment.this) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            Custom item = getItem(position);
            if (item == null) {
                return;
            }

            updateCheckBox(holder, position);
            // updateIcon runs before handleThumbnailLoading. Glide can deliver a memory-cached
            // thumbnail inside into(), and a later setImageDrawable from updateIcon would
            // overwrite it.
            updateIcon(holder, item);
            updateDetails(holder, item);
            handleThumbnailLoading(holder, item);
        }

        /**
         * 이미지/비디오 썸네일 로딩 공통 처리
         */
        private void handleThumbnailLoading(CustomViewHolder holder, Custom item) {
            try {
                String file01 = item.getData02();
                String mimeType = FileUtils.getMimeTypeFromFileName(file01);

                boolean isImage = mimeType != null && mimeType.startsWith("image/");
                boolean isVideo = mimeType != null && mimeType.startsWith("video/");

                if ((isImage || isVideo) && holder.mThumbnail != null) {
                    // Without a parent directory, no load is started and the row keeps the
                    // drawable that updateIcon set.
                    if (parentFile != null) {
                        File videoFile = FileUtils.getFile(parentFile, file01);
                        int px = (int) holder.mThumbnail.getResources().getDimension(R.dimen.list_item_thumbnail_size);
                        Glide.with(holder.mThumbnail)
                                .load(videoFile)
                                .override(px, px)     // ← 해상도 제한 (디코딩 단계)
                                .centerCrop()
                                .placeholder(R.drawable.file01_48)
                                .error(R.drawable.file01_48)
                                .into(holder.mThumbnail);
                    }
                }
            } catch (Exception e) {
                // A failed load only logs the error, and the row keeps its current image.
                Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withException("Error loading thumbnail: ", e));
            }
        }

        private void updateCheckBox(CustomViewHolder holder, int position) {
            Logger.d("FileExplorerFragment", "FM", LogMessages.withIndex(position, "updateCheckBox() - position : "));
            holder.mCheck.setTag(getItem(position));

            // listItem stores adapter positions, not items. A selection therefore follows the
            // index, not the file, whenever the submitted list changes order or length.
            boolean isChecked = listItem != null && listItem.contains(position);
            // The old listener is detached before setChecked so that binding a recycled holder
            // does not fire handleCheckChanged, which would add or remove positions in listItem
            // and start or end the action mode for the wrong row.
            holder.mCheck.setOnCheckedChangeListener(null);
            holder.mCheck.setButtonDrawable(isChecked ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);
            holder.mCheck.setChecked(isChecked);

            // 체크박스 리스너 설정
            holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked1) -> handleCheckChanged(holder, buttonView, isChecked1));

            if (FileExplorerFragment.isSearchResultNull(FileExplorerFragment.this)) {
                // INVISIBLE keeps the checkbox's space, so rows stay aligned in search results.
                holder.mCheck.setVisibility(View.INVISIBLE);
            } else {
                holder.mCheck.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 버튼 스타일 변경, 리스트 아이템 목록에 위치 추가(add) 또는 삭제(remove) 처리 및
         * ActionMode 실행 여부 판단
         */
        private void handleCheckChanged(CustomViewHolder holder, CompoundButton buttonView, boolean isChecked) {
            buttonView.setButtonDrawable(isChecked ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);

            int position = holder.getBindingAdapterPosition();
            // The drawable above is swapped even when the position is no longer valid. Only the
            // selection list is left untouched.
            if (position == RecyclerView.NO_POSITION || listItem == null) return;

            if (isChecked) {
                // The contains check keeps positions unique, so one row is never counted twice in
                // the action mode title.
                if (!listItem.contains(position)) {
                    listItem.add(position);
                }
            } else {
                // The position must be boxed here. remove(int) would remove by index instead of
                // removing the stored position value.
                listItem.remove(Integer.valueOf(position));
            }

            if (!listItem.isEmpty()) {
                FileExplorerFragment.enterActionMode(FileExplorerFragment.this);
                FileExplorerFragment.refreshActionModeTitle(FileExplorerFragment.this);
            } else {
                FileExplorerFragment.endActionMode(FileExplorerFragment.this);
                FileExplorerFragment.setState(FileExplorerFragment.this, 1);
            }
        }

        private void updateDetails(CustomViewHolder holder, Custom item) {
            if (holder.mTitle != null) {
                holder.mTitle.setText(item.getData02());
                // Items whose getData07() is "1" use the alternate title color.
                holder.mTitle.setTextColor((item.getData07().equals("1")) ? ContextCompat.getColor(mContext, R.color.colorListTitle02) : ContextCompat.getColor(mContext, R.color.colorListTitle));
            }
            if (holder.mSize != null) {
                holder.mSize.setText(item.getData03());
            }
            if (holder.mPermission != null) {
                holder.mPermission.setText(item.getData04());
            }
            if (holder.mDate != null) {
                holder.mDate.setText(item.getData05());
            }
        }

        private void updateIcon(CustomViewHolder holder, Custom item) {
            if (holder.mIcon == null) {
                return;
            }

            String file01 = item.getData02();

            String mimeType = FileUtils.getMimeTypeFromFileName(file01);
            String permissions = item.getData04();
            // A permission string that starts with "d" marks a directory, as in ls -l output. The
            // mime check comes first, so a name with an image or video extension takes the
            // thumbnail branch.
            boolean isDirectory = (permissions != null && permissions.startsWith("d"));

            if (mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))) {
                if (holder.mThumbnail != null) {
                    // 이미지나 동영상인 경우 썸네일 영역만 노출
                    holder.mThumbnail.setVisibility(View.VISIBLE);
                    holder.mThumbnail.setImageDrawable(item.getData01());
                }
                holder.mIcon.setVisibility(View.GONE);

                // 이미지, 동영상 파일일 때 확장자 배지는 숨김
                if (holder.mExtBadge != null) {
                    holder.mExtBadge.setVisibility(View.GONE);
                }
            } else if (!isDirectory) {
                if (holder.mThumbnail != null) {
                    holder.mThumbnail.setVisibility(View.GONE);
                }
                holder.mIcon.setVisibility(View.GONE);

                showExplorerExtensionBadge(holder, file01);
            } else {
                if (holder.mThumbnail != null) {
                    holder.mThumbnail.setVisibility(View.GONE);
                }
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageDrawable(item.getData01());

                // 폴더 아이템일 경우에도 배지 숨김
                if (holder.mExtBadge != null) {
                    holder.mExtBadge.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 확장자 배지를 표시하고 확장자별 색상을 적용한다.
         */
        private void showExplorerExtensionBadge(CustomViewHolder holder, String file01) {
            if (holder.mExtBadge == null) {
                return;
            }

            // Locale.ROOT keeps uppercasing locale-independent. In a Turkish locale, for example,
            // "zip" would otherwise become "ZİP" and miss its switch case.
            String extension = FileUtils.getExtension(file01).toUpperCase(Locale.ROOT);
            // The leading dot is stripped in case getExtension returns it with the dot. The switch
            // keys have no dot.
            if (extension.startsWith(".")) {
                extension = extension.substring(1);
            }

            // A name with no extension gets "FILE". That is four characters, so it is drawn at
            // size 8.
            if (extension.isEmpty()) {
                extension = "FILE";
            }

            int color = getExplorerExtensionColor(extension);

            holder.mExtBadge.setVisibility(View.VISIBLE);
            if (holder.mExtOutline != null) {
                Drawable background = holder.mExtOutline.getDrawable();
                if (background != null) {
                    // mutate() gives this row its own drawable state. Without it, the tint can
                    // spill over to other badges that share the same drawable.
                    background = background.mutate();
                    background.setTint(color);
                    holder.mExtOutline.setImageDrawable(background);
                }
            }

            if (holder.mExtText != null) {
                // The text shrinks as the label grows: "PDF" is drawn at 10, "DOCX" at 8, and
                // "XAPK" at 8. Labels of five or more characters, such as "FLAC1", are drawn at 7.
                if (extension.length() <= 3) {
                    holder.mExtText.setTextSize(10);
                } else if (extension.length() <= 4) {
                    holder.mExtText.setTextSize(8);
                } else {
                    holder.mExtText.setTextSize(7);
                }

                holder.mExtText.setText(extension);
                holder.mExtText.setTextColor(color);
            }
        }

        /**
         * 확장자 그룹별 배지 색상을 반환한다.
         */
        private int getExplorerExtensionColor(String extension) {
            // Keys must be uppercase and have no dot. Anything unlisted gets the default grey. All
            // values carry an 0xFF alpha, so they are opaque.
            switch (extension) {
                case "AAC":
                case "MP3":
                case "OGG":
                case "WAV":
                case "WMA":
                case "FLAC":
                case "M4A":
                case "OPUS":
                    return 0xFF8E24AA;

                case "CSV":
                case "HTM":
                case "HTML":
                case "XML":
                case "JSON":
                case "LOG":
                case "MD":
                case "TXT":
                    return 0xFF546E7A;

                case "ZIP":
                case "RAR":
                case "7Z":
                case "TAR":
                case "GZ":
                case "BZ2":
                case "XZ":
                    return 0xFF6D4C41;

                case "APK":
                case "XAPK":
                case "APKS":
                    return 0xFF00897B;

                case "DOC":
                case "DOCX":
                case "HWPX":
                case "ODT":
                case "RTF":
                    return 0xFF1E88E5;

                case "XLS":
                case "XLSX":
                case "ODS":
                    return 0xFF43A047;

                case "PPT":
                case "PPTX":
                case "ODP":
                    return 0xFFEF6C00;

                case "PDF":
                    return 0xFFE53935;

                default:
                    return 0xFF78909C;
            }
        }

        public void selectAllItems() {
            listItem.clear();
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                listItem.add(i);
            }
            // Rebinding sets each checkbox while its listener is detached, so handleCheckChanged
            // is not called and the action mode is not entered or retitled here.
            notifyDataSetChanged();
        }

        public void deselectAllItems() {
            listItem.clear();
            notifyDataSetChanged();
        }

        public ArrayList<Integer> getCheckedItems() {
            // This returns the live selection list, so changes made by the caller change the
            // adapter's checked state directly.
            return listItem;
        }

        public String getItemName(int position) {
            // Positions outside the current list return null instead of throwing.
            if (position >= 0 && position < getItemCount()) {
                Custom item = getItem(position);
                return item != null ? item.getData02() : null;
            }
            return null;
        }

        private void applyFontStyles(CustomViewHolder holder) {
            Logger.d("FileExplorerFragment", "FM", "applyFontStyles() - holder : ");

            int style = preferenceTextStyle ? Typeface.BOLD : Typeface.NORMAL;

            // 지정된 글꼴이 없으면 기본 글꼴만 적용
            Typeface newTypeface;
            // preferenceTypeFace must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (preferenceTypeFace) {
                case "serif":
                    newTypeface = Typeface.SERIF;
                    break;
                case "monospace":
                    newTypeface = Typeface.MONOSPACE;
                    break;
                case "sans_serif":
                    newTypeface = Typeface.SANS_SERIF;
                    break;
                default:
                    newTypeface = null;
            }

            if (newTypeface != null) {
                holder.mTitle.setTypeface(newTypeface, style);
                holder.mSize.setTypeface(newTypeface, style);
                holder.mPermission.setTypeface(newTypeface, style);
                holder.mDate.setTypeface(newTypeface, style);
            } else {
                holder.mTitle.setTypeface(Typeface.DEFAULT);
                holder.mSize.setTypeface(Typeface.DEFAULT);
                holder.mPermission.setTypeface(Typeface.DEFAULT);
                holder.mDate.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
