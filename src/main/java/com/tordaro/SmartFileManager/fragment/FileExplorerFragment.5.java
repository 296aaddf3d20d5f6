package com.tordaro.SmartFileManager.fragment;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.ApkInstallerActivity;
import com.tordaro.SmartFileManager.activity.CodeViewerActivity;
import com.tordaro.SmartFileManager.activity.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MarkdownViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activity.PdfReaderActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.util.FileIconsHelper;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.ImageListHolder;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import unnamed.IndexedComparator;
import unnamed.ExceptionMessages;
import unnamed.IndexedRunnable;
import unnamed.LogMessages;
import unnamed.MessageBuilder;

/**
 * File browser screen: lists a folder, opens files by type, runs copy, move, rename and delete,
 * and resets bookmark selection.
 */
public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler {

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime().
     */
    private static final long MIN_OPEN_INTERVAL = 500;
    public static final int CMD_NONE = 1;
    public static final int CMD_COPY = 11;
    public static final int CMD_MOVE = 12;
    private long lastOpenTime = 0;

    private String mQuery = "";
    private MimeTypes mMimeTypes;
    boolean preferenceHiddenView;


    ArrayList<Custom> mItems;
    RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;

    // ─── File operation state ──────────────────────────────────────────
    private int mState;
    private final List<Uri> bookmarksToDelete = new LinkedList<>();
    private Cursor deleteBookmarksCursor;
    /**
     * Saved scroll position, consumed and reset by restoreListViewPosition().
     */
    int listviewPositionIndex = 0;
    int listviewPositionTop = 0;


    // ── Background-paste UI/state ────────────────────────────────────────────
    private ExecutorService fileOpsExecutor;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView progressPercentage;
    private TextView progressFiles;
    /**
     * Paste job counters. Shown in the result toast and reset in onPostExecute().
     */
    private int errorCount = 0;
    private int isPasted = 0;
    private int totalFiles = 0;

    /**
     * The directory is stored under the "arg_public_dir" argument key.
     */
    public static FileExplorerFragment newInstanceForPublicDir(String publicDir) {
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_public_dir", publicDir);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Folders come first, then files, then others. The list is cleared first, so the previous
     * contents never mix in.
     */
    private void populateLists(List<Custom> folders,
                               List<Custom> files,
                               List<Custom> others) {
        mItems.clear();
        mItems.addAll(folders);
        mItems.addAll(files);
        mItems.addAll(others);
        updateAdapter();
    }

    /**
     * Null or empty input returns without touching the lists. Each entry is handled in its own
     * try, so one failing entry is logged and skipped rather than ending the scan.
     */
    private void processFiles(File[] files, ArrayList<Custom> folders, ArrayList<Custom> fileList,
                              ArrayList<Custom> others, FileIconsHelper iconsHelper) {
        Logger.d("FileExplorerFragment", "FM",
                "processFiles() - Total files to process: " + (files != null ? files.length : 0));
        if (files == null || files.length == 0) {
            Logger.e("FileExplorerFragment", "FM", "No files to process.");
            return;
        }
        // Lower-cased once here and passed to every directory entry.
        String query = mQuery != null ? mQuery.toLowerCase() : "";
        // Large folders skip counting the entries of each subdirectory
        boolean skipSubdirCount = files.length > 500;
        if (skipSubdirCount) {
            Logger.d("FileExplorerFragment", "FM",
                    LogMessages.appendNumber(new StringBuilder("processFiles() - skipSubdirCount=true (files="), ")", files.length));
        }
        for (File file : files) {
            try {
                // Hidden entries are listed only when preferenceHiddenView is on.
                if (preferenceHiddenView || !file.isHidden()) {
                    String date = formatDate(file.lastModified());
                    String filePermission = getFilePermission(file);
                    if (file.isDirectory()) {
                        handleDirectory(file, folders, others, date, filePermission, iconsHelper, query, skipSubdirCount);
                    } else {
                        handleFile(file, fileList, date, filePermission, iconsHelper);
                    }
                }
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM",
                        "Error processing file: " + file.getAbsolutePath() + " Exception: " + e);
            }
        }
        Logger.d("FileExplorerFragment", "FM", "processFiles() - Processing complete.");
    }

    /**
     * Without an attached context no dialog is created, and dialog and the progress views keep
     * their previous values.
     */
    private void onPreExecute() {
        if (!isAdded() || getContext() == null) {
            return;
        }
        Logger.d("FileExplorerFragment", "FM",
                "BackgroundPasteJob onPreExecute()");

        Context context = getContext();
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);

        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.progress_dialog_paste, null);

        builder.setView(view);
        // The dialog cannot be dismissed with Back. It closes only in onPostExecute.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();

        // The custom view is only attached once show() has run, so these lookups must follow it.
        progressBar =
                dialog.findViewById(R.id.progress_bar);

        progressPercentage =
                dialog.findViewById(R.id.progress_percentage);

        progressFiles =
                dialog.findViewById(R.id.progress_files);
    }

    /**
     * The dialog is dismissed before the attachment check, so it is not left on screen when the
     * fragment has detached. Detached, the method returns before the counters below are reset.
     */
    private void onPostExecute(int cmd) {

        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(cmd, "BackgroundPasteJob onPostExecute() cmd : "));

        if (dialog != null) {
            dialog.dismiss();
        }

        if (!isAdded() || getContext() == null) {
            return;
        }

        Context context = getContext();

        if (cmd == CMD_COPY) {

            if (errorCount > 0) {
                Toast.makeText(context,
                        getString(
                                R.string.text_error_copy_fmt,
                                String.valueOf(errorCount)
                        ),
                        Toast.LENGTH_LONG
                ).show();

            } else {
                Toast.makeText(context,
                        R.string.text_copy_completed,
                        Toast.LENGTH_LONG
                ).show();
            }
        }

        else if (cmd == CMD_MOVE) {

            if (errorCount > 0) {
                Toast.makeText(context,
                        getString(
                                R.string.text_error_move_fmt,
                                String.valueOf(errorCount)
                        ),
                        Toast.LENGTH_LONG
                ).show();

            } else {
                Toast.makeText(context,
                        R.string.text_move_completed,
                        Toast.LENGTH_LONG
                ).show();
            }
        }

        // With any errors, the selection state, button panel and list are left as they are.
        if (errorCount == 0) {
            mState = 1;
            buttonPanelSelect(CMD_NONE);
            refreshList();
        }

        // Counters are cleared so the next paste job starts from zero.
        errorCount = 0;
        isPasted = 0;
        totalFiles = 0;
    }

    private void runRename(File oldFile, File newFile) {
        Logger.d("FileExplorerFragment", "FM", "rename()");
        // Runs on fileOpsExecutor and returns before the rename has happened.
        fileOpsExecutor.execute(new IndexedRunnable(this, oldFile, newFile, 18));
    }

    /**
     * Tries a plain rename first, which only works within one filesystem. On failure it copies and
     * then deletes the source. Returns true once the copy succeeded, even if removing the source
     * then fails (that failure is only logged). A copy that returns false leaves any partial
     * destination in place.
     */
    private boolean moveMulti(File sourceFile, File destFile) {
        if (sourceFile.renameTo(destFile)) {
            return true;
        }
        Logger.d("FileExplorerFragment", "FM",
                MessageBuilder.appendFile(sourceFile, new StringBuilder("moveMulti: rename failed, trying copy+delete fallback: ")));
        try {
            boolean copied;
            if (sourceFile.isDirectory()) {
                copied = copyDirectory(sourceFile, destFile);
            } else {
                copied = copyMulti(sourceFile, destFile);
            }
            if (copied) {
                if (sourceFile.isDirectory()) {
                    deleteRecursive(sourceFile);
                } else if (!sourceFile.delete()) {
                    Logger.e("FileExplorerFragment", "FM",
                            "moveMulti: copied but failed to delete source: "
                                    + sourceFile.getAbsolutePath());
                }
                return true;
            }
            Logger.e("FileExplorerFragment", "FM",
                    "moveMulti: copy fallback failed: " + sourceFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.appendTo(e, new StringBuilder("moveMulti: fallback exception: ")));
            // Partial output is removed only when the fallback throws, so a half-copied file or
            // tree is not left behind after an exception.
            if (destFile.exists()) {
                if (destFile.isDirectory()) {
                    deleteRecursive(destFile);
                } else {
                    destFile.delete();
                }
            }
        }
        return false;
    }

    /**
     * Launches the first resolved activity, in the sorted order, whose label exactly equals
     * appName. If none matches, a "no apps found" toast names appName.
     */
    private void openAppWithMIME(String appName, File file) {
        Context context = getContext();
        if (context == null || getActivity() == null) return;
        try {
            if (!file.exists()) {
                Toast.makeText(context, R.string.text_error_file_does_not_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            // The authority must match the manifest's FileProvider. A file outside its configured
            // paths throws IllegalArgumentException, which the catch below reports as an opening
            // error.
            Uri fileUri = FileProvider.getUriForFile(context, "com.tordaro.SmartFileManager.fileprovider", file);
            String mimeType = mMimeTypes.getMimeType(file.getName());
            // "application/unknown" is treated like null, so the path-based lookup gets a second
            // try.
            if (mimeType == null || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(file.getAbsolutePath());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            // Without this grant the chosen app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, 0);
            // The sort order decides which activity wins when several share the label.
            resolvedActivities.sort(new IndexedComparator(6));

            boolean appFound = false;
            for (ResolveInfo resolvedActivity : resolvedActivities) {
                String label = resolvedActivity.loadLabel(packageManager).toString();
                if (appName.equals(label)) {
                    appFound = true;
                    intent.setComponent(new ComponentName(
                            resolvedActivity.activityInfo.packageName,
                            resolvedActivity.activityInfo.name));
                    startActivity(intent);
                    break;
                }
            }
            if (!appFound) {
                Toast.makeText(context, getString(R.string.text_no_apps_found) + " " + appName, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.text_error_opening_file) + e.getMessage(), Toast.LENGTH_SHORT).show();
            Logger.e("FileExplorerFragment", "FM", "Error opening file: " + e);
        }
    }

    /**
     * Dispatch order: debounce, existence, APK installer, ZIP preview, other archive preview, SVG,
     * then MIME type.
     */
    private void openFile(File aFile) {
        if (!isAdded() || getContext() == null) return;
        Logger.d("FileExplorerFragment", "FM", LogMessages.withFile(aFile, "openFile() - aFile : "));
        long now = SystemClock.elapsedRealtime();
        // Debounce on the monotonic clock: an open within 500 ms of the last accepted one is
        // dropped. lastOpenTime is set before the existence check, so a tap on a missing file also
        // starts the window.
        if ((now - lastOpenTime) < MIN_OPEN_INTERVAL) return;
        lastOpenTime = now;
        if (!aFile.exists()) {
            Toast.makeText(getContext(), R.string.text_error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        // Handle APK files specially
        String fileName = aFile.toString().toLowerCase();
        if (fileName.endsWith(".apk")) {
            try {
                Logger.d("FileExplorerFragment", "FM", "openFile(1) - aFile : " + aFile);

                if (!aFile.exists()) {
                    String error = getString(R.string.text_apk_not_found) + aFile;
                    Logger.e("FileExplorerFragment", "FM", error);
                    Toast.makeText(getContext(), getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Open the APK in the installer screen
                Activity activity = getActivity();
                if (activity != null) {
                    Intent installerIntent = new Intent(activity, ApkInstallerActivity.class);
                    installerIntent.putExtra("apk_file_path", aFile.getAbsolutePath());
                    activity.startActivity(installerIntent);
                }
                return; // Early return, don't try to open as regular file
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", ExceptionMessages.prefixed("APK open error: ", e));
                return;
            }
        } else if (FileUtils.checkIfZipArchive(aFile)) {
            // ZIP archive preview
            showArchivePreviewDialog(aFile, true);
            return;
        } else if (FileUtils.checkIfSupportedArchive(aFile)) {
            // Other supported archive formats
            showArchivePreviewDialog(aFile, false);
            return;
        }

        // Handle all other files
        try {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;

            Uri fileUri;
            try {
                // A path the provider cannot map is reported to the user as a missing file.
                fileUri = FileProvider.getUriForFile(activity, "com.tordaro.SmartFileManager.fileprovider", aFile);
            } catch (IllegalArgumentException e) {
                Logger.e("FileExplorerFragment", "FM",
                        "openFile() FileProvider failed: " + e.getMessage());
                Toast.makeText(activity, R.string.text_error_file_does_not_exists, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent;
            // Use MimeTypes utility class to get MIME type, fallback to FileUtils if needed
            String mimeType = mMimeTypes.getMimeType(aFile.getName());
            if (mimeType == null || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(aFile.getAbsolutePath());
            }
            String filePath = aFile.getAbsolutePath();
            String fileNameLower = aFile.getName().toLowerCase(Locale.US);

            // SVG files always open in HtmlViewerActivity
            if (fileNameLower.endsWith(".svg")) {
                intent = new Intent(activity, HtmlViewerActivity.class);
                intent.setData(Uri.fromFile(aFile));
                intent.putExtra("FILE_PATH", filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                return;
            }

            // Handle files based on MIME type
            if (mimeType != null) {
                // Branch order matters: XML and JSON, HTML and Markdown must be tested before the
                // startsWith("text/") catch-all, or text/xml and text/html would land in the text
                // editor.
                if (mimeType.equals("application/json") ||
                    mimeType.equals("text/xml") ||
                    mimeType.equals("application/xml")) {
                    // Use CodeViewerActivity for XML/JSON files
                    intent = new Intent(activity, CodeViewerActivity.class);
                    intent.setData(Uri.fromFile(aFile));
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.equals("text/html")) {
                    // Use HtmlViewerActivity for HTML files
                    intent = new Intent(activity, HtmlViewerActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.equals("text/markdown")) {
                    // Use MarkdownViewerActivity for Markdown files
                    intent = new Intent(activity, MarkdownViewerActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.startsWith("text/")) {
                    // Use TextEditorActivity for other text files
                    intent = new Intent(activity, TextEditorActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.startsWith("audio/")) {
                    // Use MusicPlayerActivity for audio files
                    intent = new Intent(activity, MusicPlayerActivity.class);
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.startsWith("video/")) {
                    // Use VideoPlayerActivity for video files
                    intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.equals("application/pdf")) {
                    intent = new Intent(activity, PdfReaderActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.putExtra("FILE_PATH", filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else if (mimeType.startsWith("image/")) {
                    // Use ImageViewerActivity, passing along the images of the current folder
                    intent = new Intent(activity, ImageViewerActivity.class);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    intent.putExtra("FILE_PATH", filePath);
                    // The folder's image list is handed over before the launch, so it is in place
                    // when the viewer starts.
                    ImageListHolder.setPending(collectImagePathsInCurrentDir());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Logger.d("FileExplorerFragment", "FM", "openFile() - type : " + mimeType);

                    // Only types with no in-app viewer reach this pick-mode check. When the host
                    // was started for ACTION_GET_CONTENT, the file is returned as the result and
                    // the host finishes instead of opening a viewer. Files with in-app viewers
                    // still open the viewer in pick mode.
                    Intent aActivityIntent = activity.getIntent();
                    if (aActivityIntent != null && aActivityIntent.getAction() != null &&
                            aActivityIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                        Intent result = new Intent();
                        // This result URI uses the com.tordaro.SmartFileManager authority with
                        // /mimetype/ plus the absolute path, not the FileProvider authority used
                        // elsewhere.
                        Uri newFileUri = Uri.parse("content://com.tordaro.SmartFileManager/mimetype/" + aFile);
                        result.setDataAndType(newFileUri, mimeType);
                        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                        } catch (SecurityException e) {
                            Logger.e("FileExplorerFragment", "FM",
                                    "openFile() - SecurityException on GET_CONTENT finish: " + e.getMessage());
                        }
                        return;
                    }
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            Logger.e("FileExplorerFragment", "FM", e);
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.prefixed("openFile() viewer launch failed: ", e));
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Matches on the name alone, takes the first hit and scrolls it to the top edge. Nothing
     * happens if there is no adapter or no match.
     */
    private void selectInList(File selectFile) {
        String filename = selectFile.getName();
        FileExplorerAdapter adapter = (FileExplorerAdapter) mListView.getAdapter();
        if (adapter == null) return;
        int count = adapter.getItemCount();
        for (int index = 0; index < count; index++) {
            String currentName = adapter.getItemName(index);
            if (currentName != null && currentName.equals(filename)) {
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(index, 0);
                }
                break;
            }
        }
    }

    /**
     * Depth-first delete that stops at the first entry it cannot remove, so entries already
     * deleted stay gone. listFiles() is null for a plain file or on an I/O error, so calling this
     * on a file returns false without deleting anything.
     */
    private boolean recursiveDelete(File aFile, boolean aDeleteDir) {
        Logger.d("FileExplorerFragment", "FM", "recursiveDelete()");

        File[] children = aFile.listFiles();
        if (children == null) {
            Logger.e("FileExplorerFragment", "FM", MessageBuilder.appendFile(aFile, new StringBuilder("recursiveDelete() - listFiles() returned null: ")));
            return false;
        }

        for (File child : children) {
            if (child.isDirectory()) {
                // A subdirectory failure aborts the whole walk, and the parent is never attempted.
                if (!recursiveDelete(child, false)) {
                    return false;
                }
            } else {
                if (!child.delete()) {
                    Logger.e("FileExplorerFragment", "FM", MessageBuilder.appendFile(child, new StringBuilder("recursiveDelete() - failed to delete: ")));
                    return false;
                }
            }
        }
        if (!aFile.delete()) {
            Logger.e("FileExplorerFragment", "FM", MessageBuilder.appendFile(aFile, new StringBuilder("recursiveDelete() - failed to delete dir: ")));
            return false;
        }
        return true;
    }

    /**
     * A null selection clears the checked flag on every bookmark row. The cursor is then reloaded
     * and the pending deletions are emptied.
     */
    private void restartBookmarksChecked() {
        Context context = getActivity();
        if (context == null) return;

        ContentValues values = new ContentValues();
        values.put("checked", 0);
        context.getContentResolver().update(BookmarksProvider.CONTENT_URI, values, null, null);
        deleteBookmarksCursor = getBookmarksCursor();
        bookmarksToDelete.clear();
    }

    /**
     * Index 0 counts as nothing saved, so a top-of-list position with an offset is never restored.
     * The values are cleared after use, so a saved position is applied once.
     */
    private void restoreListViewPosition() {
        if (listviewPositionIndex > 0) {
            Logger.d("FileExplorerFragment", "FM", "Restoring ListView position: " + listviewPositionIndex + ", " + listviewPositionTop);
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(listviewPositionIndex, listviewPositionTop);
            }
            listviewPositionIndex = 0;
            listviewPositionTop = 0;
        }
    }
}
