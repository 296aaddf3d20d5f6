/*
 * Drives the per-file actions of a OneDrive file list: option menus, download, upload, share,
 * delete, details and sort order. Menus built here dispatch by item index to these methods or to
 * the fragment's dialog helper, so each options array must keep the order of its switch.
 * Long-running work goes through the fragment's OneDriveService with a callback class from this
 * package. Each callback holds this object and reaches the fragment through getFragment to post UI
 * updates on the main thread. Public entry points return early when the fragment has no context.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OneDriveFileOperations {

    /**
     * Immutable label/value pair for one row of the details dialog; equality and hashing cover
     * both fields, and nulls are allowed in either.
     */
    public static final class DetailItem {
        private final String label;
        private final String value;

        public DetailItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String label() {
            return label;
        }

        public String value() {
            return value;
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof DetailItem) {
                DetailItem other = (DetailItem) o;
                return Objects.equals(this.label, other.label)
                        && Objects.equals(this.value, other.value);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Combines the two hashes with multiplier 31, so items with equal label and value
            // always get equal hashes, which matches equals.
            return 31 * Objects.hashCode(this.label) + Objects.hashCode(this.value);
        }

        /**
         * Pairs each name from the semicolon list with the value at the same index, so the names
         * and valueArray must keep the same order and count. For example, label "MD5:" and value
         * "abc" give DetailItem[label=MD5:, value=abc].
         */
        @Override
        public final String toString() {
            String[] fieldNames;
            String format = "label;value";
            Object[] valueArray = new Object[]{this.label, this.value};
            if (format.length() == 0) {
                fieldNames = new String[0];
            } else {
                fieldNames = format.split(";");
            }
            StringBuilder sb = new StringBuilder();
            sb.append(DetailItem.class.getSimpleName());
            sb.append("[");
            int i = 0;
            while (i < fieldNames.length) {
                sb.append(fieldNames[i]);
                sb.append("=");
                sb.append(valueArray[i]);
                // The separator goes after every field except the last, so two fields produce
                // "label=..., value=..." with no trailing comma.
                if (i != fieldNames.length - 1) {
                    sb.append(", ");
                }
                i++;
            }
            return sb.append("]").toString();
        }
    }

    /**
     * Both tags are passed to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "OneDriveFileOperations";
    private static final String LOG_TAG2 = "FM";

    /**
     * Supplies the context, drive service, current folder id and UI helpers; the callback classes
     * reach it only through getFragment.
     */
    private final OneDriveFragment fragment;

    public OneDriveFileOperations(OneDriveFragment fragment) {
        this.fragment = fragment;
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveFileOperations()");
    }

    OneDriveFragment getFragment() {
        return fragment;
    }

    /**
     * Shows a dialog starting at 0% and chooses a strategy by platform level. From Android 10 the
     * file goes to a cache file and is then copied into MediaStore Downloads; below that it goes
     * straight to the public Downloads directory. The callbacks dismiss the dialog.
     */
    public void downloadFile(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile: " + file.getName());

        // setCancelable(false) keeps back presses and outside taps from closing the dialog while
        // the transfer runs.
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_downloading)
                .setMessage(file.getName() + "\n0%")
                .setCancelable(false)
                .create();

        progressDialog.show();

        // Android 버전별 다운로드 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 이상: 임시 폴더에 다운로드 후 MediaStore에 저장
            downloadWithMediaStore(file, null, progressDialog);
        } else {
            // Android 9 이하: 직접 다운로드
            downloadLegacy(file, null, progressDialog);
        }
    }

    /**
     * Downloads into the app's cache directory under the cloud file's name;
     * MediaStoreDownloadCallback later copies that file to Downloads and deletes it.
     */
    private void downloadWithMediaStore(CloudFile file, ProgressBar progressBar, AlertDialog progressDialog) {
        OneDriveService driveService = fragment.getDriveService();
        if (driveService == null) {
            return;
        }

        // 임시 파일로 다운로드
        File tempFile = new File(fragment.getContext().getCacheDir(), file.getName());

        // Progress arrives from the service, possibly off the main thread, so it is re-posted to
        // the UI thread. The inner isAdded check covers a detach between posting and running. For
        // example, progress 42 for report.pdf sets the message to "report.pdf\n42%".
        driveService.downloadFile(file, tempFile.getAbsolutePath(),
                progress -> {
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (fragment.isAdded()) {
                                progressDialog.setMessage(file.getName() + "\n" + progress + "%");
                            }
                        });
                    }
                },
                new MediaStoreDownloadCallback(this, progressDialog, file));
    }


    private void downloadLegacy(CloudFile file, ProgressBar progressBar, AlertDialog progressDialog) {
        OneDriveService driveService = fragment.getDriveService();
        if (driveService == null) {
            return;
        }

        // Writes directly into the shared Downloads directory as a plain file path, under the
        // cloud file's name.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File destFile = new File(downloadDir, file.getName());

        driveService.downloadFile(file, destFile.getAbsolutePath(),
                progress -> {
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (fragment.isAdded()) {
                                progressDialog.setMessage(file.getName() + "\n" + progress + "%");
                            }
                        });
                    }
                },
                new LegacyDownloadCallback(this, progressDialog, file));
    }

    /**
     * Copies sourceFile into a new MediaStore Downloads entry named fileName. The entry is
     * inserted with IS_PENDING 1 so other apps do not see a half-written file. It is filled in 8
     * KB chunks and then published by setting IS_PENDING back to 0. Below Android 10 no entry is
     * created and the method throws, as it also does when insert returns null. A missing context
     * returns silently without copying.
     */
    public void saveToDownloads(String fileName, File sourceFile) throws Exception {
        if (fragment.getContext() == null) {
            return;
        }

        ContentResolver resolver = fragment.getContext().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = null;
        }

        if (uri == null) {
            throw new Exception("Failed to create MediaStore entry");
        }

        // Both streams are closed when the block ends; if copying throws, the exception propagates
        // to the caller and the IS_PENDING update below is not reached.
        try (java.io.OutputStream out = resolver.openOutputStream(uri);
             java.io.FileInputStream in = new java.io.FileInputStream(sourceFile)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }

        // Clearing first means the update changes only IS_PENDING and does not write the display
        // name again.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
    }

    /**
     * Turns the fragment's progress bar on before asking the service for a share link;
     * ShareLinkCallback turns it off on either outcome.
     */
    public void shareFile(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "shareFile: " + file.getName());

        OneDriveService driveService = fragment.getDriveService();
        if (driveService == null) {
            return;
        }

        fragment.showProgressBar(true);

        driveService.shareFile(file, new ShareLinkCallback(this, file));
    }

    /**
     * Builds a confirmation dialog from a custom layout. Every view lookup is null-checked, so a
     * layout that lacks an id simply leaves that part out. Delete dismisses the dialog and then
     * starts deleteFile, while Cancel only dismisses.
     */
    public void showDeleteConfirmDialog(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }

        // 커스텀 레이아웃 인플레이트
        View dialogView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.dialog_delete_confirm, null);

        // 뷰 참조 가져오기
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        // 데이터 설정
        if (ivFileIcon != null) {
            ivFileIcon.setImageResource(file.isFolder() ? R.drawable.ic_folder : R.drawable.ic_file);
        }
        if (tvFileName != null) {
            tvFileName.setText(file.getName());
        }
        if (tvFileInfo != null) {
            String infoText = file.isFolder() ? fragment.getString(R.string.text_delete_folder_confirm) : fragment.getString(R.string.text_delete_file_confirm);
            tvFileInfo.setText(infoText);
        }

        // AlertDialog 생성
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // 둥근 모서리 배경 설정
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 버튼 리스너 설정
        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }

        if (btnDelete != null) {
            // The dialog is closed before the delete starts, so the result is reported only by
            // DeleteCallback's toast.
            btnDelete.setOnClickListener(v -> {
                dialog.dismiss();
                deleteFile(file);
            });
        }

        dialog.show();
    }

    /**
     * Shows the fragment's progress bar and asks the service to delete the file; DeleteCallback
     * hides the bar and refreshes the view. Without a service the call does nothing.
     */
    private void deleteFile(CloudFile file) {
        OneDriveService driveService = fragment.getDriveService();
        if (driveService == null) {
            return;
        }

        fragment.showProgressBar(true);

        driveService.deleteFile(file, new DeleteCallback(this, file));
    }


    /**
     * Builds the details dialog in code. It is a scrollable column with a header of icon, name,
     * type and size, followed by titled sections made by addDetailSection. Sections come in a
     * fixed order: basic, dates (only when at least one date exists), sharing, then technical. A
     * neutral button that opens the web link is added only when the file has a non-empty link.
     */
    public void showFileDetails(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "showFileDetails()");

        // 메인 레이아웃 (스크롤 가능하게 만들기)
        ScrollView scrollView = new ScrollView(fragment.getContext());

        LinearLayout mainLayout = new LinearLayout(fragment.getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(
                fragment.dpToPx(24), fragment.dpToPx(16),
                fragment.dpToPx(24), fragment.dpToPx(16));

        // 헤더 섹션 (아이콘 + 이름)
        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_file_header));
        headerLayout.setPadding(
                fragment.dpToPx(16), fragment.dpToPx(16),
                fragment.dpToPx(16), fragment.dpToPx(16));

        // 아이콘
        ImageView ivIcon = new ImageView(fragment.getContext());
        if (file.isFolder()) {
            ivIcon.setImageResource(R.drawable.folder02_48);
        } else {
            int iconRes = getFileTypeIcon(file.getMimeType());
            ivIcon.setImageResource(iconRes);
            // Only file icons are tinted with the file color; the folder drawable keeps its own
            // colors.
            ivIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.file_color));
        }
        int iconSize = fragment.dpToPx(48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMargins(0, 0, fragment.dpToPx(16), 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        ivIcon.setLayoutParams(iconParams);
        headerLayout.addView(ivIcon);

        // 파일명 및 타입
        LinearLayout nameLayout = new LinearLayout(fragment.getContext());
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the name column take the space left over after the icon.
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        nameLayout.setLayoutParams(nameLayoutParams);

        TextView tvFileName = new TextView(fragment.getContext());
        tvFileName.setText(file.getName());
        tvFileName.setTextSize(16);
        tvFileName.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        tvFileName.setTypeface(null, Typeface.BOLD);
        // Long names wrap to at most two lines and end with an ellipsis.
        tvFileName.setMaxLines(2);
        tvFileName.setEllipsize(TextUtils.TruncateAt.END);
        nameLayout.addView(tvFileName);

        TextView tvFileType = new TextView(fragment.getContext());
        // The extension is upper-cased for display, so an extension of pdf appears as PDF inside
        // the format string.
        tvFileType.setText(file.isFolder() ? fragment.getString(R.string.text_folder) : fragment.getString(R.string.text_file_extension_fmt, file.getFileExtension().toUpperCase()));
        tvFileType.setTextSize(13);
        tvFileType.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        tvFileType.setPadding(0, fragment.dpToPx(4), 0, 0);
        nameLayout.addView(tvFileType);

        // Folders get no size line in the header, although the basic section below still lists a
        // size for them.
        if (!file.isFolder()) {
            TextView tvFileSize = new TextView(fragment.getContext());
            tvFileSize.setText(file.getFormattedSize());
            tvFileSize.setTextSize(13);
            tvFileSize.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            nameLayout.addView(tvFileSize);
        }

        headerLayout.addView(nameLayout);
        mainLayout.addView(headerLayout);

        // 헤더 아래 간격
        View divider1 = new View(fragment.getContext());
        int dividerHeight = fragment.dpToPx(20);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        divider1.setLayoutParams(dividerParams);
        mainLayout.addView(divider1);

        // 기본 정보 섹션
        List<DetailItem> basicInfo = new ArrayList<>();
        basicInfo.add(new DetailItem(fragment.getString(R.string.text_name_label), file.getName()));
        basicInfo.add(new DetailItem(fragment.getString(R.string.text_size_label), file.getFormattedSize()));
        basicInfo.add(new DetailItem(fragment.getString(R.string.text_type_label), file.isFolder() ? fragment.getString(R.string.text_folder) : fragment.getString(R.string.text_file)));
        // The MIME row is left out when the type is null, which leaves three basic rows.
        if (file.getMimeType() != null) {
            basicInfo.add(new DetailItem(fragment.getString(R.string.text_mime_type_label), file.getMimeType()));
        }
        addDetailSection(mainLayout, fragment.getString(R.string.text_basic_info), basicInfo);

        // 날짜 정보 섹션
        if (file.getModifiedDate() != null || file.getCreatedDate() != null) {
            List<DetailItem> dateInfo = new ArrayList<>();
            // A single formatter serves both dates, using a year-month-day pattern with 24-hour
            // time in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            if (file.getModifiedDate() != null) {
                dateInfo.add(new DetailItem(fragment.getString(R.string.text_modified_date_label),
                        dateFormat.format(file.getModifiedDate())));
            }
            if (file.getCreatedDate() != null) {
                dateInfo.add(new DetailItem(fragment.getString(R.string.text_created_date_label),
                        dateFormat.format(file.getCreatedDate())));
            }
            addDetailSection(mainLayout, fragment.getString(R.string.text_date_info), dateInfo);
        }

        // 공유 정보 섹션
        List<DetailItem> shareInfo = new ArrayList<>();
        shareInfo.add(new DetailItem(fragment.getString(R.string.text_shared_label), file.isShared() ? fragment.getString(android.R.string.yes) : fragment.getString(android.R.string.no)));
        addDetailSection(mainLayout, fragment.getString(R.string.text_sharing_permissions), shareInfo);

        // 추가 정보 섹션 (MD5, ID 등)
        if (file.getMimeType() != null || file.getId() != null) {
            List<DetailItem> advancedInfo = new ArrayList<>();
            if (file.getMd5Checksum() != null) {
                advancedInfo.add(new DetailItem("MD5:", file.getMd5Checksum()));
            }
            advancedInfo.add(new DetailItem(fragment.getString(R.string.text_file_id_label), file.getId()));

            addDetailSection(mainLayout, fragment.getString(R.string.text_technical_info), advancedInfo);
        }

        scrollView.addView(mainLayout);

        // A positive button with a null listener just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(scrollView)
                .setPositiveButton(R.string.text_close, null);

        // OneDrive에서 열기 버튼 (웹 링크가 있는 경우)
        if (file.getWebViewLink() != null && !file.getWebViewLink().isEmpty()) {
            builder.setNeutralButton(R.string.text_open_in_onedrive, (d, which) -> openInOneDrive(file));
        }

        // builder.show creates and shows the dialog in one step; no reference to the dialog is
        // kept.
        builder.show();
    }

    /**
     * Appends to parent a bold accent-colored title, a padded box holding one label/value row per
     * item, and a 16 dp spacer. Consecutive calls therefore stack sections with even gaps. An
     * empty list still produces a title and an empty box.
     */
    private void addDetailSection(LinearLayout parent, String sectionTitle, List<DetailItem> items) {
        // 섹션 제목
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(sectionTitle);
        titleView.setTextSize(14);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        parent.addView(titleView);

        // 섹션 컨테이너
        LinearLayout sectionLayout = new LinearLayout(fragment.getContext());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_detail_section));
        sectionLayout.setPadding(
                fragment.dpToPx(16), fragment.dpToPx(12),
                fragment.dpToPx(16), fragment.dpToPx(12));

        // 각 항목 추가
        for (int i = 0; i < items.size(); i++) {
            DetailItem item = items.get(i);

            LinearLayout itemLayout = new LinearLayout(fragment.getContext());
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Only rows after the first get top padding, so the first row sits flush with the
            // box's own padding.
            itemLayout.setPadding(0, i > 0 ? fragment.dpToPx(8) : 0, 0, 0);

            // 레이블
            TextView labelView = new TextView(fragment.getContext());
            labelView.setText(item.label());
            labelView.setTextSize(13);
            labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            // A minimum label width lines values up when labels are short; the weighted value view
            // takes the remaining width and wraps.
            labelView.setMinWidth(fragment.dpToPx(80));
            itemLayout.addView(labelView);

            // 값
            TextView valueView = new TextView(fragment.getContext());
            valueView.setText(item.value());
            valueView.setTextSize(13);
            valueView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            valueParams.setMargins(fragment.dpToPx(16), 0, 0, 0);
            valueView.setLayoutParams(valueParams);
            itemLayout.addView(valueView);

            sectionLayout.addView(itemLayout);
        }

        parent.addView(sectionLayout);

        // 섹션 간 간격
        View spacer = new View(fragment.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(16)));
        parent.addView(spacer);
    }


    /**
     * Maps a MIME type to an icon by testing in order: the image, video and audio prefixes first,
     * then substrings. Order matters. For example,
     * "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" contains "document", so
     * it gets the document icon before the spreadsheet check is reached. Null or unmatched types
     * get the generic file icon.
     */
    private int getFileTypeIcon(String mimeType) {
        if (mimeType == null) return R.drawable.ic_file;

        if (mimeType.startsWith("image/")) return R.drawable.ic_image;
        if (mimeType.startsWith("video/")) return R.drawable.ic_video;
        if (mimeType.startsWith("audio/")) return R.drawable.ic_audio;
        if (mimeType.contains("pdf")) return R.drawable.ic_pdf;
        if (mimeType.contains("document") || mimeType.contains("text"))
            return R.drawable.ic_document;
        if (mimeType.contains("spreadsheet")) return R.drawable.ic_spreadsheet;
        if (mimeType.contains("presentation")) return R.drawable.ic_presentation;
        if (mimeType.contains("zip") || mimeType.contains("archive")) return R.drawable.ic_archive;

        return R.drawable.ic_file;
    }

    /**
     * Opens the web link in whatever app handles ACTION_VIEW. If starting the activity throws, for
     * example because no app can handle the link, a toast is shown instead. Null or empty links do
     * nothing.
     */
    private void openInOneDrive(CloudFile file) {
        String webViewLink = file.getWebViewLink();
        if (webViewLink != null && !webViewLink.isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webViewLink));
                fragment.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.text_cannot_open_url), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shows a list dialog whose items differ for folders and files. The chosen index goes to
     * handleFolderOption or handleFileOption, so the arrays here and the switch cases there must
     * list actions in the same order.
     */
    public void showFileOptionsDialog(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "showFileOptionsDialog: " + file.getName());

        if (file.isFolder()) {
            CharSequence[] options_folder = new CharSequence[]{
                    fragment.getString(R.string.text_open_folder), fragment.getString(R.string.text_rename), fragment.getString(R.string.text_move),
                    fragment.getString(R.string.text_delete), fragment.getString(R.string.text_details)
            };

            new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                    .setTitle(file.getName())
                    .setItems(options_folder, (dialog, which) -> {
                        handleFolderOption(file, which);
                    })
                    .show();

        } else {
            CharSequence[] options_file = new CharSequence[]{
                    fragment.getString(R.string.text_download), fragment.getString(R.string.text_share), fragment.getString(R.string.text_rename), fragment.getString(R.string.text_move),
                    fragment.getString(R.string.text_delete), fragment.getString(R.string.text_details)
            };

            new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                    .setTitle(file.getName())
                    .setItems(options_file, (dialog, which) -> {
                        handleFileOption(file, which);
                    })
                    .show();
        }
    }

    /**
     * Indexes follow the folder array: 0 opens the folder through the fragment's click handler, 1
     * renames, 2 moves, 3 confirms delete, 4 shows details. Any other index does nothing.
     */
    private void handleFolderOption(CloudFile file, int which) {
        switch (which) {
            case 0:
                fragment.onFileClick(file);
                break;
            case 1:
                fragment.getDialogHelper().showRenameDialog(file);
                break;
            case 2:
                fragment.getDialogHelper().showMoveDialog(file);
                break;
            case 3:
                showDeleteConfirmDialog(file);
                break;
            case 4:
                showFileDetails(file);
                break;
        }
    }

    /**
     * File indexes are shifted by the extra download and share items, so delete is 4 and details
     * is 5 here, unlike in the folder menu.
     */
    private void handleFileOption(CloudFile file, int which) {
        switch (which) {
            case 0:
                downloadFile(file);
                break;
            case 1:
                shareFile(file);
                break;
            case 2:
                fragment.getDialogHelper().showRenameDialog(file);
                break;
            case 3:
                fragment.getDialogHelper().showMoveDialog(file);
                break;
            case 4:
                showDeleteConfirmDialog(file);
                break;
            case 5:
                showFileDetails(file);
                break;
        }
    }


    /**
     * A lighter menu offering download, open-in-web and details; handleFilePreviewOption maps
     * indexes 0 to 2 in that order. The open item appears even without a link, in which case
     * openInOneDrive does nothing.
     */
    public void showFilePreview(CloudFile file) {
        if (fragment.getContext() == null) {
            return;
        }

        CharSequence[] options = new CharSequence[]{
                fragment.getString(R.string.text_download), fragment.getString(R.string.text_open_in_onedrive), fragment.getString(R.string.text_details)
        };

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(file.getName())
                .setItems(options, (dialog, which) -> {
                    handleFilePreviewOption(file, which);
                })
                .show();
    }

    private void handleFilePreviewOption(CloudFile file, int which) {
        switch (which) {
            case 0:
                downloadFile(file);
                break;
            case 1:
                openInOneDrive(file);
                break;
            case 2:
                showFileDetails(file);
                break;
        }
    }

    /**
     * Choosing the current sort type again flips the direction; choosing any other type saves that
     * type with ascending order. With nothing stored the defaults are name and ascending. So the
     * first toggleSort("name") saves descending, and a second call saves ascending again. apply
     * updates memory at once and writes to disk in the background, and the view is refreshed
     * afterwards.
     */
    public void toggleSort(String sortType) {
        if (fragment.getContext() == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
        String currentSort = prefs.getString("PREF_ONEDRIVE_SORT_TYPE", "name");
        boolean currentAsc = prefs.getBoolean("PREF_ONEDRIVE_SORT_ORDER", true);

        boolean newAsc = currentSort.equals(sortType) ? !currentAsc : true;

        prefs.edit()
                .putString("PREF_ONEDRIVE_SORT_TYPE", sortType)
                .putBoolean("PREF_ONEDRIVE_SORT_ORDER", newAsc)
                .apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "toggleSort: " + sortType + " asc=" + newAsc);
        fragment.refreshCurrentView();
    }

    /**
     * Copies the picked content into the cache directory, then uploads that copy into the
     * fragment's current folder while a progress dialog is shown. UploadCallback deletes the copy
     * when the upload ends. Any exception during the copy or setup is logged and toasted. Because
     * the dialog is created after the copy, a failed copy shows no dialog.
     */
    public void uploadFileFromUri(Uri uri) {
        if (fragment.getContext() == null) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "uploadFileFromUri: " + uri);

        // URI에서 파일 이름 가져오기
        String fileName = getFileNameFromUri(uri);

        try {
            // Falls back to a fixed name when none can be read from the Uri; a name such as
            // "a/b/c.txt" is reduced below to the cache file "c.txt".
            String finalFileName = fileName != null ? fileName : "uploaded_file";

            // 임시 파일로 복사 (경로 구분자가 캐시 폴더를 벗어나지 않도록 이름만 사용)
            File tempFile = new File(fragment.getContext().getCacheDir(),
                    new File(finalFileName).getName());

            // Reading in 8 KB chunks until read returns -1 copies the whole stream without holding
            // it in memory.
            try (java.io.InputStream in = fragment.getContext().getContentResolver().openInputStream(uri);
                 java.io.OutputStream out = new java.io.FileOutputStream(tempFile)) {

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }

            // 업로드 진행
            AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.text_uploading)
                    .setMessage(finalFileName + "\n0%")
                    .setCancelable(false)
                    .create();

            progressDialog.show();

            OneDriveService driveService = fragment.getDriveService();
            // Without a service, the dialog just shown is dismissed and the method ends.
            if (driveService == null) {
                progressDialog.dismiss();
                return;
            }

            // Uploads into the fragment's current folder; progress is posted to the UI thread the
            // same way as in the download path.
            driveService.uploadFile(tempFile.getAbsolutePath(), null,
                    fragment.getCurrentFolderId(),
                    progress -> {
                        if (fragment.isAdded() && fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(() -> {
                                if (fragment.isAdded()) {
                                    progressDialog.setMessage(finalFileName + "\n" + progress + "%");
                                }
                            });
                        }
                    },
                    new UploadCallback(this, progressDialog, finalFileName, tempFile));

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "uploadFileFromUri 실패: " + e.getMessage());
            Toast.makeText(fragment.getContext(),
                    fragment.getString(R.string.text_upload_failed) + ": " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME from the first row for content Uris. Otherwise, or when
     * that column is missing, it falls back to the Uri's last path segment, which can itself be
     * null. try-with-resources closes the cursor.
     */
    private String getFileNameFromUri(Uri uri) {
        Context context = fragment.getContext();
        if (context == null) return null;

        String result = null;

        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = fragment.getContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            }
        }

        if (result == null) {
            result = uri.getLastPathSegment();
        }

        return result;
    }


}
