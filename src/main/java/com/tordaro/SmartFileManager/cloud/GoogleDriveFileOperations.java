/*
 * Carries out file actions for a GoogleDriveFragment. It builds the option menus, sends requests
 * to the fragment's drive service and turns the asynchronous results into dialogs, toasts and list
 * refreshes. Results come back through CloudCallback objects, the GoogleDriveFileOperations$N
 * classes and inline ones. Before touching views, these hop to the activity's UI thread and check
 * that the fragment is still attached. Downloads split by API level: from Q up they write into a
 * MediaStore Downloads entry kept pending until finished, and below Q they go to a public
 * Downloads subfolder after a storage permission check. Sorting stores its type and direction in
 * default SharedPreferences and reorders the adapter's list.
 */
package com.tordaro.SmartFileManager.cloud;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class GoogleDriveFileOperations {

    /**
     * The only shared state: it supplies the context, drive service, current folder id, adapter
     * and progress bar, and every step reads it.
     */
    private final GoogleDriveFragment fragment;
    /**
     * Rename, move and copy are handed to this helper, which is built from the same fragment.
     */
    private final GoogleDriveDialogHelper dialogHelper;
    private static final String LOG_TAG1 = "GoogleDriveFileOperations";
    private static final String LOG_TAG2 = "FM";
    /**
     * Request code sent with the storage permission request in downloadFileLegacy; the receiver of
     * the permission result has to match this value.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 100;

    public GoogleDriveFileOperations(GoogleDriveFragment fragment) {
        this.fragment = fragment;
        this.dialogHelper = new GoogleDriveDialogHelper(fragment);
    }

    /**
     * Static accessor through which the callback classes reach the private fragment field.
     */
    public static GoogleDriveFragment access$getFragment(GoogleDriveFileOperations operations) {
        return operations.fragment;
    }

    // ========== 파일/폴더 생성 및 관리 ==========
    public void createFolder(String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createFolder()");
        // Made visible here and reset only by the GoogleDriveFileOperations$7 callback on either
        // outcome.
        fragment.getProgressBar().setVisibility(View.VISIBLE);

        // The folder is created under the fragment's current folder id as read at the time of this
        // call.
        fragment.getDriveService().createFolder(folderName, fragment.getCurrentFolderId(),
                new GoogleDriveFileOperations$7(this, folderName));
    }

    // ========== 파일 업로드 ==========
    public void uploadFileFromUri(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "uploadFileFromUri()");

        // A null Uri means nothing usable was picked, so the user gets a short toast and no dialog
        // or copy is made.
        if (uri == null) {
            fragment.showSafeToast(fragment.getString(R.string.text_invalid_file_selected), Toast.LENGTH_SHORT);
            return;
        }

        try {
            String fileName = getFileNameFromUri(uri);
            // Fallback when the content provider gives no display name: "uploaded_file_" followed
            // by the current epoch milliseconds.
            if (fileName == null || fileName.isEmpty()) {
                fileName = "uploaded_file_" + System.currentTimeMillis();
            }

            // Stops before building a dialog from a fragment that is no longer attached.
            if (!fragment.isAdded()) {
                return;
            }

            // Not cancelable, so it stays until GoogleDriveFileOperations$8 dismisses it. It
            // starts at 0% and the progress lambda below rewrites the message.
            AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                    .setTitle(fragment.getString(R.string.text_uploading_file))
                    .setMessage(fileName + "\n0%")
                    .setCancelable(false)
                    .create();
            progressDialog.show();

            // The whole content is copied to a cache file on the calling thread before the upload
            // starts, because uploadFile takes a file path; a copy failure throws into the catch
            // below.
            String tempPath = copyUriToTempFile(uri, fileName);
            // Effectively final copy for the lambda, since fileName may have been reassigned by
            // the fallback above.
            String finalFileName = fileName;
            fragment.getDriveService().uploadFile(tempPath, fileName, fragment.getCurrentFolderId(),
                    progress -> {
                        if (fragment.isAdded() && fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(
                                    () -> updateUploadProgress(progressDialog, finalFileName, progress));
                        }
                    },
                    new GoogleDriveFileOperations$8(this, tempPath, progressDialog));

        } catch (Exception e) {
            // Catches any failure from naming, copying or starting the upload and shows its
            // message in a long toast.
            fragment.showSafeToast(fragment.getString(R.string.text_upload_preparation_failed_fmt, e.getMessage()), Toast.LENGTH_LONG);
            Logger.e(LOG_TAG1, LOG_TAG2, "업로드 준비 오류: " + e.getMessage());
        }
    }

    /**
     * Streams the content Uri into cacheDir/uploads/<last segment of fileName> and returns the
     * absolute path. A second upload with the same name overwrites the earlier copy. Both streams
     * are closed by try-with-resources, and any read or write error propagates to the caller.
     */
    private String copyUriToTempFile(Uri uri, String fileName) throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "copyUriToTempFile()");

        File tempDir = new File(fragment.getContext().getCacheDir(), "uploads");
        if (!tempDir.exists()) {
            // The mkdirs result is ignored; if the folder cannot be created, opening the
            // FileOutputStream below fails instead.
            tempDir.mkdirs();
        }

        // Only the last path segment is used so the copy stays inside the upload folder
        File tempFile = new File(tempDir, new File(fileName).getName());

        try (InputStream inputStream = fragment.getContext().getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(tempFile)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 at end of stream. Only bytesRead bytes are written each pass, so a
            // final partial chunk, for example 100 bytes of an 8192-byte buffer, is written
            // without padding.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        return tempFile.getAbsolutePath();
    }

    // ========== 파일 다운로드 ==========
    private void downloadFile(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() - file:" + file);
        // VERSION_CODES.Q is API 29, the level from which the MediaStore Downloads collection is
        // used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            downloadFileModern(file);
        } else {
            downloadFileLegacy(file);
        }
    }


    @RequiresApi(api = android.os.Build.VERSION_CODES.Q)
    private void downloadFileModern(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFileModern() - file:" + file);
        // The display name is made unique before the insert by probing MediaStore, so "report.pdf"
        // becomes "report (1).pdf" when the first name is taken.
        String fileName = getUniqueFileName(file.getName());
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        String mimeType = file.getMimeType() != null ?
                file.getMimeType() : "application/octet-stream";
        contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + "/SmartFileManager");
        // IS_PENDING = 1 keeps the entry hidden from other apps while it is written. onSuccess
        // below sets it to 0, and onError deletes the entry.
        contentValues.put(MediaStore.Downloads.IS_PENDING, 1);

        if (!fragment.isAdded()) {
            return;
        }

        ContentResolver resolver = fragment.getContext().getContentResolver();
        Uri tempUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        // insert returns null when the entry could not be created, and the download is abandoned
        // with a toast before any dialog is shown.
        if (tempUri == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to create MediaStore entry");
            fragment.showSafeToast("Failed to create download file", Toast.LENGTH_SHORT);
            return;
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "Created MediaStore URI: " + tempUri);

        AlertDialog progressDialog = createProgressDialog(file);
        if (!fragment.isAdded()) {
            return;
        }
        // The dialog is shown only after the attachment re-check; createProgressDialog itself does
        // not show it.
        progressDialog.show();

        try {
            // The output stream for the pending entry is handed to the drive service, which writes
            // the file bytes into it.
            OutputStream outputStream = resolver.openOutputStream(tempUri);
            if (outputStream == null) {
                throw new IOException("Cannot open output stream for URI: " + tempUri);
            }

            // Progress is routed through updateProgress, which posts each value to the UI thread.
            fragment.getDriveService().downloadFile(file, outputStream,
                    progress -> updateProgress(progressDialog, file, progress),
                    new CloudService.CloudCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Clearing IS_PENDING publishes the file. An update count of 0 or an
                            // exception is only logged, and success is still reported with the
                            // chosen display name.
                            try {
                                ContentValues completedValues = new ContentValues();
                                completedValues.put(MediaStore.Downloads.IS_PENDING, 0);
                                int updateCount = resolver.update(tempUri, completedValues, null, null);
                                if (updateCount == 0) {
                                    Logger.w(LOG_TAG1, LOG_TAG2, "Failed to update IS_PENDING flag");
                                }
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Error updating IS_PENDING", e);
                            }
                            (GoogleDriveFileOperations.this).handleDownloadSuccess(progressDialog, fileName);
                        }

                        @Override
                        public void onError(String error) {
                            try {
                                // Removes the pending, partly written entry so no broken file is
                                // left in Downloads; the error is reported whether or not the
                                // delete worked.
                                int deleteCount = resolver.delete(tempUri, null, null);
                                Logger.d(LOG_TAG1, LOG_TAG2, "Failed entry deleted: " + deleteCount);
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting failed entry", e);
                            }
                            (GoogleDriveFileOperations.this).handleDownloadError(progressDialog, error);
                        }
                    });

        } catch (IOException e) {
            // Reached only before the download has started, so the dialog is dismissed directly on
            // this thread and the fresh entry is deleted.
            Logger.e(LOG_TAG1, LOG_TAG2, "OutputStream 생성 실패", e);
            progressDialog.dismiss();
            try {
                resolver.delete(tempUri, null, null);
            } catch (Exception deleteEx) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting entry", deleteEx);
            }
            fragment.showSafeToast("Download failed: " + e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    private void downloadFileLegacy(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFileLegacy() - file:" + file);

        // Without write permission the request is raised and the method returns; the user has to
        // choose Download again once it is granted.
        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragment.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
            return;
        }

        // The target is the SmartFileManager subfolder of the public Downloads directory, created
        // on demand with the mkdirs result only logged.
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SmartFileManager");
        if (!downloadDir.exists()) {
            boolean created = downloadDir.mkdirs();
            Logger.d(LOG_TAG1, LOG_TAG2, "Download directory created: " + created);
        }

        // Only the last name segment is kept, and then the canonical parent must equal the
        // download folder. A file named ".." survives getName() unchanged, resolves to the
        // Downloads folder itself, and has the storage root as parent, so it is rejected.
        File downloadTarget = new File(downloadDir, new File(file.getName()).getName());
        try {
            File parent = downloadTarget.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(downloadDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + file.getName());
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Invalid download path", e);
            fragment.showSafeToast("Download failed: " + e.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        String downloadPath = downloadTarget.getAbsolutePath();
        Logger.d(LOG_TAG1, LOG_TAG2, "Download path: " + downloadPath);

        AlertDialog progressDialog = createProgressDialog(file);
        if (!fragment.isAdded()) {
            return;
        }
        progressDialog.show();

        fragment.getDriveService().downloadFile(file, downloadPath,
                progress -> updateProgress(progressDialog, file, progress),
                new CloudService.CloudCallback<String>() {
                    @Override
                    public void onSuccess(String path) {
                        // The path passed on is whatever the service returns on success.
                        handleDownloadSuccess(progressDialog, path);
                    }

                    @Override
                    public void onError(String error) {
                        handleDownloadError(progressDialog, error);
                    }
                });
    }

    /**
     * Returns the dialog unshown at 0% and not cancelable; callers show it after re-checking that
     * the fragment is attached.
     */
    private AlertDialog createProgressDialog(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createProgressDialog() - file:" + file);
        return new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_downloading_file))
                .setMessage(file.getName() + "\n0%")
                .setCancelable(false)
                .create();
    }


    private boolean fileExistsLegacy(String selection, String[] selectionArgs) {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Existing files are not looked up here
        return false;
    }

    /**
     * May be called from the service's thread, so the dialog and toast work is posted to the UI
     * thread; nothing is posted once the fragment is detached.
     */
    private void handleDownloadSuccess(AlertDialog progressDialog, String localFilePath) {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> invokeDownloadSuccess(this, localFilePath, progressDialog));
        }
    }

    private void handleDownloadError(AlertDialog progressDialog, String error) {
        // Logged before the attachment check so the failure is recorded even when nothing can be
        // shown.
        Logger.e(LOG_TAG1, LOG_TAG2, "handleDownloadError() Download failed: " + error);
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> invokeDownloadError(this, error, progressDialog));
        }
    }

    // ========== 파일 이동/복사 ==========
    private void showMoveDialog(CloudFile file) {
        // Thin wrappers: move, copy and rename are handled entirely by dialogHelper.
        dialogHelper.showMoveDialog(file);
    }

    private void showCopyDialog(CloudFile file) {
        dialogHelper.showCopyDialog(file);
    }

    private void showRenameDialog(CloudFile file) {
        dialogHelper.showRenameDialog(file);
    }

    // ========== 파일 공유 ==========
    private void shareFile(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareFile()");
        // The link arrives in GoogleDriveFileOperations$3, which opens the share chooser.
        fragment.getDriveService().shareFile(file, new GoogleDriveFileOperations$3(this, file));
    }

    // ========== 즐겨찾기 토글 ==========
    private void toggleStarred(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleStarred()");
        // GoogleDriveFileOperations$4 sets the local starred flag from the service's reply and
        // redraws the list.
        fragment.getDriveService().toggleStarred(file, new GoogleDriveFileOperations$4(this, file));
    }

    // ========== 파일 상세 정보 ==========
    private void showFileDetails(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showFileDetails()");
        // Only the id is sent; GoogleDriveFileOperations$6 builds the dialog from the CloudFile
        // the service returns.
        fragment.getDriveService().getFileDetails(file.getId(), new GoogleDriveFileOperations$6(this));
    }

    /**
     * Builds the details dialog entirely in code: a scroll view around a vertical layout with a
     * header card (icon, name, type, size) followed by titled sections. Sections whose data is
     * absent are skipped. It has package access so GoogleDriveFileOperations$6 can call it with
     * freshly fetched details. The dialog has an OK button and, when a web link exists, a button
     * that opens it.
     */
    void showFileDetailsDialog(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showFileDetailsDialog()");
        ScrollView scrollView = new ScrollView(fragment.getContext());
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_file_header));
        headerLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(16), fragment.dpToPx(16), fragment.dpToPx(16));

        ImageView iconView = new ImageView(fragment.getContext());
        // Folders get the folder icon with no tint. Files get an icon chosen from the MIME type
        // and tinted with file_color.
        if (file.isFolder()) {
            iconView.setImageResource(R.drawable.folder02_48);
        } else {
            iconView.setImageResource(getFileTypeIcon(file.getMimeType()));
            iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.file_color));
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(48), fragment.dpToPx(48));
        iconParams.setMargins(0, 0, fragment.dpToPx(16), 0);
        iconParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconParams);
        headerLayout.addView(iconView);

        LinearLayout nameLayout = new LinearLayout(fragment.getContext());
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column take whatever space the 48dp icon and its
        // 16dp margin leave.
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(file.getName());
        nameView.setTextSize(16);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setTypeface(null, Typeface.BOLD);
        // Long names wrap to at most two lines and then end in an ellipsis.
        nameView.setMaxLines(2);
        nameView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        nameLayout.addView(nameView);

        TextView typeView = new TextView(fragment.getContext());
        // For files the extension from getFileExtension is upper-cased into
        // text_file_extension_fmt, so "pdf" is shown as "PDF".
        typeView.setText(file.isFolder() ? fragment.getString(R.string.text_folder) :
                fragment.getString(R.string.text_file_extension_fmt, file.getFileExtension().toUpperCase()));
        typeView.setTextSize(13);
        typeView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        typeView.setPadding(0, fragment.dpToPx(4), 0, 0);
        nameLayout.addView(typeView);

        TextView sizeView = new TextView(fragment.getContext());
        sizeView.setText(file.getFormattedSize());
        sizeView.setTextSize(13);
        sizeView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        nameLayout.addView(sizeView);

        headerLayout.addView(nameLayout);
        layout.addView(headerLayout);

        View spacer = new View(fragment.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(20)));
        layout.addView(spacer);

        // Basic info and sharing are always added. Dates appear when either date exists, ownership
        // when there is at least one owner, and technical info when a MIME type or MD5 exists.
        // This matches the checks inside the item builders so no empty section is drawn.
        addDetailSection(layout, fragment.getString(R.string.text_basic_info), createBasicInfoItems(file));
        if (file.getModifiedDate() != null || file.getCreatedDate() != null) {
            addDetailSection(layout, fragment.getString(R.string.text_date_info), createDateInfoItems(file));
        }
        if (file.getOwners() != null && !file.getOwners().isEmpty()) {
            addDetailSection(layout, fragment.getString(R.string.text_ownership_info), createOwnershipItems(file));
        }
        addDetailSection(layout, fragment.getString(R.string.text_sharing_permissions), createPermissionItems(file));
        if (file.getMimeType() != null || file.getMd5Checksum() != null) {
            addDetailSection(layout, fragment.getString(R.string.text_technical_info), createTechnicalItems(file));
        }

        scrollView.addView(layout);

        // The positive button has a null listener, so tapping it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(scrollView)
                .setPositiveButton(fragment.getString(android.R.string.ok), null);

        // The neutral button appears only for a non-empty web link and opens it with ACTION_VIEW.
        if (file.getWebViewLink() != null && !file.getWebViewLink().isEmpty()) {
            builder.setNeutralButton(fragment.getString(R.string.text_open_in_google_drive), (dialog, which) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getWebViewLink()));
                fragment.startActivity(intent);
            });
        }

        builder.show();
    }

    /**
     * Immutable label/value pair for one row of the details dialog. Equality, hash and text form
     * use both fields and accept nulls through Objects. The private constructor means only the
     * enclosing class creates items.
     */
    public static final class DetailItem {
        private final String label;
        private final String value;

        private DetailItem(String label, String value) {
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
                DetailItem that = (DetailItem) o;
                return Objects.equals(this.label, that.label)
                        && Objects.equals(this.value, that.value);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Combines both fields as 31 * hash(label) + hash(value), so two null fields give 0.
            int result = Objects.hashCode(label);
            return 31 * result + Objects.hashCode(value);
        }

        @Override
        public final String toString() {
            return DetailItem.class.getSimpleName() + "[label=" + label + ", value=" + value + "]";
        }
    }

    /**
     * Appends a bold accent title, then a background box with one row per item, then a 16dp
     * spacer. In each row the label is at least 80dp wide and the value fills the rest. An empty
     * item list still draws the title and an empty box.
     */
    private void addDetailSection(LinearLayout parent, String title, List<DetailItem> items) {
        Logger.d(LOG_TAG1, LOG_TAG2, "addDetailSection()");
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        parent.addView(titleView);

        LinearLayout sectionLayout = new LinearLayout(fragment.getContext());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_detail_section));
        sectionLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        for (int i = 0; i < items.size(); i++) {
            DetailItem item = items.get(i);
            LinearLayout rowLayout = new LinearLayout(fragment.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Rows after the first get 8dp of top padding, so the first row sits directly on the
            // box's own padding.
            rowLayout.setPadding(0, i > 0 ? fragment.dpToPx(8) : 0, 0, 0);

            TextView labelView = new TextView(fragment.getContext());
            labelView.setText(item.label());
            labelView.setTextSize(13);
            labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            labelView.setMinWidth(fragment.dpToPx(80));
            rowLayout.addView(labelView);

            TextView valueView = new TextView(fragment.getContext());
            valueView.setText(item.value());
            valueView.setTextSize(13);
            valueView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            valueParams.setMargins(fragment.dpToPx(16), 0, 0, 0);
            valueView.setLayoutParams(valueParams);
            rowLayout.addView(valueView);

            sectionLayout.addView(rowLayout);
        }

        parent.addView(sectionLayout);

        View spacer = new View(fragment.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(16)));
        parent.addView(spacer);
    }

    /**
     * Always three rows (name, size, folder or file) plus a fourth for the MIME type when it is
     * known.
     */
    private List<DetailItem> createBasicInfoItems(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createBasicInfoItems()");
        List<DetailItem> items = new ArrayList<>();

        items.add(new DetailItem(fragment.getString(R.string.text_name_label), file.getName()));
        items.add(new DetailItem(fragment.getString(R.string.text_size_label), file.getFormattedSize()));
        items.add(new DetailItem(fragment.getString(R.string.text_type_label),
                file.isFolder() ? fragment.getString(R.string.text_folder) : fragment.getString(R.string.text_file)));
        if (file.getMimeType() != null) {
            items.add(new DetailItem(fragment.getString(R.string.text_mime_type_label), file.getMimeType()));
        }

        return items;
    }

    /**
     * Up to two rows, modified before created, each formatted by formatDate.
     */
    private List<DetailItem> createDateInfoItems(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createDateInfoItems()");
        List<DetailItem> items = new ArrayList<>();

        if (file.getModifiedDate() != null) {
            items.add(new DetailItem(fragment.getString(R.string.text_modified_date_label), formatDate(file.getModifiedDate())));
        }
        if (file.getCreatedDate() != null) {
            items.add(new DetailItem(fragment.getString(R.string.text_created_date_label), formatDate(file.getCreatedDate())));
        }

        return items;
    }

    private List<DetailItem> createOwnershipItems(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createOwnershipItems()");
        List<DetailItem> items = new ArrayList<>();

        if (file.getOwners() != null && !file.getOwners().isEmpty()) {
            // Owners are joined with ", ", so owners "a" and "b" are shown as "a, b".
            items.add(new DetailItem(fragment.getString(R.string.text_owner_label), String.join(", ", file.getOwners())));
        }

        return items;
    }

    /**
     * Two rows whose yes/no text comes from the platform strings, so it follows the device
     * language.
     */
    private List<DetailItem> createPermissionItems(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createPermissionItems()");
        List<DetailItem> items = new ArrayList<>();

        items.add(new DetailItem(fragment.getString(R.string.text_shared_label),
                file.isShared() ? fragment.getString(android.R.string.yes) : fragment.getString(android.R.string.no)));
        items.add(new DetailItem(fragment.getString(R.string.text_starred_label),
                file.isStarred() ? fragment.getString(android.R.string.yes) : fragment.getString(android.R.string.no)));

        return items;
    }

    private List<DetailItem> createTechnicalItems(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createTechnicalItems()");
        List<DetailItem> items = new ArrayList<>();

        // The MD5 row is added only when a checksum exists; the file id row is always last.
        if (file.getMd5Checksum() != null) {
            items.add(new DetailItem(fragment.getString(R.string.text_md5_label), file.getMd5Checksum()));
        }
        items.add(new DetailItem(fragment.getString(R.string.text_file_id_label), file.getId()));

        return items;
    }

    // ========== 파일 삭제 ==========
    private void deleteFile(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile()");
        // Nothing is sent to the service until the positive button is tapped; the result is
        // handled by GoogleDriveFileOperations$5, and the cancel button only closes the dialog.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_delete_file))
                .setMessage(fragment.getString(R.string.text_delete_confirm_quote_fmt, file.getName()))
                .setPositiveButton(fragment.getString(R.string.text_delete),
                        (dialog, which) -> fragment.getDriveService().deleteFile(file, new GoogleDriveFileOperations$5(this)))
                .setNegativeButton(fragment.getString(android.R.string.cancel), null)
                .show();
    }

    // ========== 정렬 기능 ==========
    public void toggleSort(String sortType) {
        // Choosing the stored sort type again flips the direction, while a new type starts from
        // its default. With name ascending stored, choosing name gives descending. Choosing size
        // gives getDefaultSortOrder("size") = false, so largest first.
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleSort() - sortType: " + sortType);

        // Without a context there are no preferences to read, so nothing is saved or sorted.
        if (fragment.getContext() == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
        // When nothing is stored yet, the defaults are name, ascending.
        String currentType = prefs.getString("PREF_GOOGLE_SORT_TYPE", "name");
        boolean currentOrder = prefs.getBoolean("PREF_GOOGLE_SORT_ORDER", true);

        boolean newOrder = currentType.equals(sortType) ? !currentOrder : getDefaultSortOrder(sortType);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREF_GOOGLE_SORT_TYPE", sortType);
        editor.putBoolean("PREF_GOOGLE_SORT_ORDER", newOrder);
        // apply() saves in the background; performSort receives newOrder directly and does not
        // re-read the preferences.
        editor.apply();

        performSort(sortType, newOrder);
    }

    /**
     * Sorts the list returned by the adapter's getCurrentFiles in place with the chosen
     * comparator, passes it to updateFiles, rebuilds the options menu and toasts the sort
     * description. A null adapter, an empty list or an unknown type stops early with a warning.
     */
    private void performSort(String sortType, boolean ascending) {
        Logger.d(LOG_TAG1, LOG_TAG2, "performSort() - type: " + sortType + ", ascending: " + ascending);

        if (fragment.getAdapter() == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "performSort() - adapter is null");
            return;
        }

        List<CloudFile> files = fragment.getAdapter().getCurrentFiles();
        if (files == null || files.isEmpty()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "performSort() - no files to sort");
            return;
        }

        String sortMessage = "";

        switch (sortType) {
            case "name":
                files.sort((first, second) -> compareByName(ascending, first, second));
                sortMessage = fragment.getString(ascending ? R.string.text_sorted_by_name_asc : R.string.text_sorted_by_name_desc);
                break;
            case "size":
                files.sort((first, second) -> compareBySize(ascending, first, second));
                sortMessage = fragment.getString(ascending ? R.string.text_sorted_by_size_asc : R.string.text_sorted_by_size_desc);
                break;
            case "date":
                files.sort((first, second) -> compareByDate(ascending, first, second));
                sortMessage = fragment.getString(ascending ? R.string.text_sorted_by_date_asc : R.string.text_sorted_by_date_desc);
                break;
            case "type":
                files.sort((first, second) -> compareByType(ascending, first, second));
                sortMessage = fragment.getString(ascending ? R.string.text_sorted_by_type_asc : R.string.text_sorted_by_type_desc);
                break;
            default:
                // Unknown types return without touching the list or showing a toast, though
                // toggleSort has already stored the type.
                Logger.w(LOG_TAG1, LOG_TAG2, "performSort() - unknown sort type: " + sortType);
                return;
        }

        fragment.getAdapter().updateFiles(files);

        if (fragment.getActivity() != null) {
            // The options menu is invalidated so the activity rebuilds it after the order changes.
            fragment.getActivity().invalidateOptionsMenu();
        }

        if (!sortMessage.isEmpty()) {
            fragment.showSafeToast(sortMessage, Toast.LENGTH_SHORT);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "performSort() - completed: " + sortMessage);
    }

    // Folders always come before files; the direction applies within each group
    private static int compareByName(boolean ascending, CloudFile first, CloudFile second) {
        // Folder versus file is decided before the name, so the direction flag never mixes the two
        // groups.
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        int result = first.getName().compareToIgnoreCase(second.getName());
        return ascending ? result : -result;
    }

    /**
     * Missing modified dates sort after dated items when ascending and before them when
     * descending; two missing dates count as equal.
     */
    private static int compareByDate(boolean ascending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        if (first.getModifiedDate() == null && second.getModifiedDate() == null) {
            return 0;
        }
        if (first.getModifiedDate() == null) {
            return ascending ? 1 : -1;
        }
        if (second.getModifiedDate() == null) {
            return ascending ? -1 : 1;
        }
        int result = first.getModifiedDate().compareTo(second.getModifiedDate());
        return ascending ? result : -result;
    }

    private static int compareBySize(boolean ascending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        // Long.compare is used instead of subtraction, which could overflow for large sizes.
        // Folders are ordered by their own size values among themselves.
        int result = Long.compare(first.getSize(), second.getSize());
        return ascending ? result : -result;
    }

    private static int compareByType(boolean ascending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        // When extensions are equal ignoring case, names decide in the same direction. For two
        // ".txt" files "b.txt" and "A.TXT", ascending puts "A.TXT" first.
        int result = first.getFileExtension().compareToIgnoreCase(second.getFileExtension());
        if (result == 0) {
            int nameResult = first.getName().compareToIgnoreCase(second.getName());
            return ascending ? nameResult : -nameResult;
        }
        return ascending ? result : -result;
    }

    /**
     * Date and size start descending (newest or largest first); name, type and any other value
     * start ascending.
     */
    private boolean getDefaultSortOrder(String sortType) {
        switch (sortType) {
            case "date":
            case "size":
                return false;
            default:
                return true;
        }
    }

    // ========== 파일 옵션 다이얼로그 ==========
    public void showFileOptionsDialog(CloudFile file) {
        // Folders get 7 entries (no Download, no favorite) and files get 9. The favorite label
        // reflects the starred flag when the menu is built. The clicked index is mapped by
        // handleFolderOption or handleFileOption, whose case numbers must follow these array
        // orders, so adding an entry means renumbering those cases.
        Logger.d(LOG_TAG1, LOG_TAG2, "showFileOptionsDialog()");
        String[] options = file.isFolder() ?
                new String[]{
                        fragment.getString(R.string.text_open),
                        fragment.getString(R.string.text_rename),
                        fragment.getString(R.string.text_move),
                        fragment.getString(android.R.string.copy),
                        fragment.getString(R.string.text_share),
                        fragment.getString(R.string.text_file_details),
                        fragment.getString(R.string.text_delete)
                } :
                new String[]{
                        fragment.getString(R.string.text_open),
                        fragment.getString(R.string.text_download),
                        fragment.getString(R.string.text_rename),
                        fragment.getString(R.string.text_move),
                        fragment.getString(android.R.string.copy),
                        fragment.getString(R.string.text_share),
                        file.isStarred() ? fragment.getString(R.string.text_remove_from_favorites) : fragment.getString(R.string.text_add_to_favorites),
                        fragment.getString(R.string.text_file_details),
                        fragment.getString(R.string.text_delete)
                };

        // Returns before building the dialog if the fragment has detached.
        if (!fragment.isAdded()) {
            return;
        }

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(file.getName())
                .setItems(options, (dialog, which) -> {
                    // Checked again on click, because the fragment can detach while the menu is
                    // open.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    if (file.isFolder()) {
                        handleFolderOption(file, which);
                    } else {
                        handleFileOption(file, which);
                    }
                })
                .show();
    }

    private void handleFileOption(CloudFile file, int which) {
        // Indices follow the 9-entry file menu; for example 6 is the favorite toggle here, while 6
        // is delete in the folder menu.
        switch (which) {
            case 0: showFilePreview(file); break;
            case 1: downloadFile(file); break;
            case 2: showRenameDialog(file); break;
            case 3: showMoveDialog(file); break;
            case 4: showCopyDialog(file); break;
            case 5: shareFile(file); break;
            case 6: toggleStarred(file); break;
            case 7: showFileDetails(file); break;
            case 8: deleteFile(file); break;
        }
    }

    private void handleFolderOption(CloudFile file, int which) {
        switch (which) {
            // "Open" on a folder goes to the fragment's onFileClick, as a normal tap would.
            case 0: fragment.onFileClick(file); break;
            case 1: showRenameDialog(file); break;
            case 2: showMoveDialog(file); break;
            case 3: showCopyDialog(file); break;
            case 4: shareFile(file); break;
            case 5: showFileDetails(file); break;
            case 6: deleteFile(file); break;
        }
    }

    // ========== 파일 미리보기 ==========
    public void showFilePreview(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showFilePreview()");
        // With a web link, the file opens in an external viewer through ACTION_VIEW; without one,
        // the option menu is shown again instead.
        if (file.getWebViewLink() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getWebViewLink()));
            fragment.startActivity(intent);
        } else {
            showFileOptionsDialog(file);
        }
    }

    // ========== 유틸리티 메서드들 ==========
    private String formatDate(Date date) {
        // A new formatter on each call with a Korean-locale pattern: year, month and day with unit
        // markers, then 24-hour HH:mm in the default time zone.
        return new SimpleDateFormat("yyyy년 MM월 dd일 HH:mm", Locale.KOREA).format(date);
    }

    private int getFileTypeIcon(String mimeType) {
        // Checks run top to bottom and the first match wins, so "application/pdf" gets the PDF
        // icon before the looser document or text checks are reached; null or unmatched types get
        // the generic icon.
        if (mimeType == null) return R.drawable.ic_file;

        if (mimeType.startsWith("image/")) return R.drawable.ic_image;
        else if (mimeType.startsWith("video/")) return R.drawable.ic_video;
        else if (mimeType.startsWith("audio/")) return R.drawable.ic_audio;
        else if (mimeType.contains("pdf")) return R.drawable.ic_pdf;
        else if (mimeType.contains("document") || mimeType.contains("text")) return R.drawable.ic_document;
        else if (mimeType.contains("spreadsheet")) return R.drawable.ic_spreadsheet;
        else if (mimeType.contains("presentation")) return R.drawable.ic_presentation;
        else if (mimeType.contains("zip") || mimeType.contains("archive")) return R.drawable.ic_archive;
        else return R.drawable.ic_file;
    }

    /**
     * Queries the content Uri and reads the DISPLAY_NAME column of the first row. It returns null
     * when there is no cursor or no row, or on any exception, and uploadFileFromUri then
     * substitutes a generated name. The cursor is closed in finally on every path.
     */
    private String getFileNameFromUri(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileNameFromUri()");
        Cursor cursor = null;
        try {
            cursor = fragment.getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "URI에서 파일명 가져오기 오류: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns baseName if it is free in Downloads/SmartFileManager, otherwise the first free "name
     * (n).ext". Example: with photo.jpg and "photo (1).jpg" taken, the loop tries "photo (1).jpg",
     * finds it taken, and returns "photo (2).jpg".
     */
    private String getUniqueFileName(String baseName) {
        ContentResolver resolver = fragment.getContext().getContentResolver();
        String fileName = baseName;
        int counter = 1;

        // 확장자 분리
        String extension = "";
        String nameWithoutExt = baseName;
        int lastDot = baseName.lastIndexOf('.');
        // lastDot > 0 keeps a leading-dot name like ".env" whole with no extension, and
        // "archive.tar.gz" splits at the last dot into "archive.tar" and ".gz".
        if (lastDot > 0) {
            nameWithoutExt = baseName.substring(0, lastDot);
            extension = baseName.substring(lastDot);
        }

        String selection = MediaStore.Downloads.DISPLAY_NAME + "=? AND " +
                MediaStore.Downloads.RELATIVE_PATH + "=?";
        // The query matches by display name within the app's Downloads subfolder only; element 0
        // is replaced with each new candidate name.
        String[] selectionArgs = {fileName, Environment.DIRECTORY_DOWNLOADS + "/SmartFileManager/"};

        // 중복 확인
        while (fileExistsInMediaStore(resolver, selection, selectionArgs)) {
            // counter is used and then incremented, so the numbered candidates start at "(1)".
            fileName = nameWithoutExt + " (" + counter + ")" + extension;
            selectionArgs[0] = fileName;
            counter++;

            // Candidates "(1)" through "(99)" are checked. On the pass that sets "(100)", counter
            // reaches 101 and the name becomes nameWithoutExt + "_" + epoch millis + extension,
            // which is returned without a further check.
            if (counter > 100) { // 무한루프 방지
                fileName = nameWithoutExt + "_" + System.currentTimeMillis() + extension;
                break;
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "Unique filename: " + fileName);
        return fileName;
    }



    private boolean fileExistsInMediaStore(ContentResolver resolver, String selection, String[] selectionArgs) {
        // From Q up MediaStore is queried for a matching row; any query error is logged and
        // counted as "not found", so the current name is accepted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            try (Cursor cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Downloads._ID}, selection, selectionArgs, null)) {
                return cursor != null && cursor.getCount() > 0;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error checking file existence", e);
                return false;
            }
        } else {
            // API 28 이하에서는 기존 방식 사용
            return fileExistsLegacy(selection, selectionArgs);
        }
    }
    /**
     * Called from the service's progress reporting; each value is posted to the UI thread, and
     * nothing is posted once the fragment is detached.
     */
    private void updateProgress(AlertDialog dialog, CloudFile file, int progress) {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> updateDownloadProgress(dialog, file, progress));
        }
    }

    public static void updateDownloadProgress(AlertDialog dialog, CloudFile file, int progress) {
        // The isShowing check drops late updates that arrive after the dialog has been dismissed.
        if (dialog.isShowing()) {
            dialog.setMessage(file.getName() + "\n" + progress + "%");
        }
    }

    public static void updateUploadProgress(AlertDialog dialog, String fileName, int progress) {
        if (dialog.isShowing()) {
            dialog.setMessage(fileName + "\n" + progress + "%");
        }
    }

    /**
     * Runs on the UI thread through handleDownloadSuccess. localFilePath is the chosen display
     * name on the MediaStore path or the service-returned path on the legacy path, and it is
     * inserted into the completion toast.
     */
    public static void invokeDownloadSuccess(GoogleDriveFileOperations outerClass, String localFilePath, AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        outerClass.fragment.updateUsageInfo();
        outerClass.fragment.showSafeToast(outerClass.fragment.getString(R.string.text_download_complete_fmt, localFilePath), Toast.LENGTH_SHORT);
        Logger.d(LOG_TAG1, LOG_TAG2, "Download success: " + localFilePath);
    }

    /**
     * Mirrors the success step: dismiss if showing, update usage, then a long toast with the error
     * text.
     */
    public static void invokeDownloadError(GoogleDriveFileOperations outerClass, String error, AlertDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        outerClass.fragment.updateUsageInfo();
        outerClass.fragment.showSafeToast(outerClass.fragment.getString(R.string.text_download_failed_fmt, error), Toast.LENGTH_LONG);
    }
}
