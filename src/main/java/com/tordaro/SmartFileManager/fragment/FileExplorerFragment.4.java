package com.tordaro.SmartFileManager.fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.util.CompressManager;
import com.tordaro.SmartFileManager.util.FileIconsHelper;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import unnamed.FragmentTask;
import unnamed.RenameResultTask2;
import unnamed.FileNameFilter;
import unnamed.ExceptionMessages;
import unnamed.RefreshResultTask;
import unnamed.ListResultTask;
import unnamed.PasteCompletionTask;

/**
 * Explorer screen listing one directory at a time. Directory scans, renames, archive previews and
 * pastes run off the main thread and post their results back through the main-looper handlers.
 */
public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener,
    View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler {

    private static final String TAG = "FileExplorerFragment";
    private static final String PREFERENCE_SORT_KIND = "PREFERENCE_SORT_KIND";
    private static final String PREFERENCE_SORT_TYPE = "PREFERENCE_SORT_TYPE";

    /**
     * Ids passed to showDialog; the exists-dialog handlers reopen the rename, compress or
     * multi-compress dialog by these ids when the overwrite is declined.
     */
    private static final int DIALOG_RENAME = 3;
    private static final int DIALOG_COMPRESS = 8;
    private static final int DIALOG_EXISTS = 9;
    private static final int DIALOG_MULTI_COMPRESS = 11;
    private static final int DIALOG_BOOKMARK_DELETE_CONFIRMED = 12;

    private static final String ACTION_RENAME = "action_rename";
    private static final String ACTION_MULTI_COMPRESS_ZIP = "action_multi_compress_zip";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Identifies the latest refresh. Every result handler compares its own number with this value
     * and drops the result when they differ, so a slow scan of an earlier directory cannot
     * overwrite a newer listing.
     */
    private volatile int refreshGeneration = 0;

    // file explorer
    ArrayList<File> mCheckedFiles = new ArrayList<>();  //items checked
    ArrayList<Custom> mItems;  //items in list
    RecyclerView mListView;

    private File currentDirectory = new File("");
    private File mContextFile = new File("");
    private String mContextText;
    private String mQuery = "";

    /**
     * @noinspection FieldCanBeLocal
     */
    private boolean searchResultNull = false;
    private MimeTypes mMimeTypes;

    boolean cancel;
    private ProgressBar progressBar;
    private TextView progressPercentage, progressFiles;

    private Cursor deleteBookmarksCursor;
    private final List<Uri> bookmarksToDelete = new LinkedList<>();

    //dialogs
    private String mDialogArgument;
    /**
     * Any value other than ACTION_RENAME or ACTION_MULTI_COMPRESS_ZIP selects the single-item
     * compress branch in the exists-dialog handlers. The handlers reset it after each use, so
     * single compress never needs to set it.
     */
    private String mDialogExistsAction = "";
    private String mOldFileName, mNewFileName;
    private int mStepsBack;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    SharedPreferences prefsDefault;

    int preferenceSortKind;
    boolean preferenceSortType;

    FileExplorerAdapter mFileExplorerAdapter;

    /**
     * Runs once after the next refresh that delivers a list, then is cleared. A failed refresh
     * leaves it pending.
     */
    private Runnable pendingAfterRefresh;

    private final Handler pasteHandler = new Handler(Looper.getMainLooper());
    private int totalFiles = 0;

    // --- Refresh ---

    /** Main-thread handler for a scan that found nothing: shows the matching empty-state message. */
    private void onRefreshEmptyResult(int runningRefresh, String queryAtStart, File directoryAtStart,
            Context context) {
        // Besides the generation check, the fragment must still be attached with a live view and
        // list. Otherwise the empty result is dropped without touching the adapter or the pending
        // action.
        if (isAdded() && getView() != null && mListView != null && runningRefresh == refreshGeneration) {
            mItems = new ArrayList<>();
            // An active search takes precedence: a search with no hits shows msg3 even in a
            // read-only folder. Without a search, a folder that is not writable shows msg2, and
            // any other empty folder shows msg1.
            addEmptyStateItem(!queryAtStart.isEmpty() ? getString(R.string.text_directory_msg3)
                    : !directoryAtStart.canWrite() ? getString(R.string.text_directory_msg2)
                    : getString(R.string.text_directory_msg1));
            searchResultNull = true;
            mFileExplorerAdapter = new FileExplorerAdapter(context, R.layout.fragment_explorer, mItems);
            mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mListView.setAdapter(mFileExplorerAdapter);
            showLoadingIndicator(false);
            showDirectoryContents();
            // Run before clearing, so a callback that queues a new pending action during the run
            // would have it cleared here.
            if (pendingAfterRefresh != null) {
                pendingAfterRefresh.run();
                pendingAfterRefresh = null;
            }
        }
    }

    /** Main-thread handler for a fully sorted scan result. */
    private void onRefreshListResult(int runningRefresh, ArrayList<Custom> items, Context context) {
        if (isAdded() && getView() != null && mListView != null && runningRefresh == refreshGeneration) {
            // The scanned list itself becomes mItems and is shared with the new adapter; it is not
            // copied.
            mItems = items;
            searchResultNull = false;
            mFileExplorerAdapter = new FileExplorerAdapter(context, R.layout.fragment_explorer, mItems);
            mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mListView.setAdapter(mFileExplorerAdapter);
            showLoadingIndicator(false);
            showDirectoryContents();
            if (pendingAfterRefresh != null) {
                pendingAfterRefresh.run();
                pendingAfterRefresh = null;
            }
        }
    }

    private void onRefreshFailed() {
        if (isAdded() && getView() != null) {
            showLoadingIndicator(false);
            showDirectoryContents();
        }
    }

    /**
     * Runs on a worker thread and posts every outcome to mainHandler, so the UI code runs only on
     * the main thread. listFiles returns null when the path is not a readable directory, and that
     * case takes the empty-state path.
     */
    private void scanDirectoryInBackground(String queryAtStart, File directoryAtStart, boolean isCancelledAtStart, int runningRefresh, Context context) {
        try {
            File[] files;
            if (queryAtStart.isEmpty()) {
                files = directoryAtStart.listFiles();
            } else {
                files = directoryAtStart.listFiles(new FileNameFilter(queryAtStart, 1));
            }

            if (!isCancelledAtStart && files != null && files.length != 0) {
                Logger.d(TAG, "FM", "Processing files. Total count: " + files.length);
                
                // For larger datasets, stream in batches. For smaller datasets, do full sort then post.
                if (preferenceSortKind == 1 || preferenceSortKind == 0) {
                    if (files.length > 300) {
                        streamProcessAndPost(files, runningRefresh, context, 200);
                        return;
                    }
                }
                
                ArrayList<Custom> directories = new ArrayList<>();
                ArrayList<Custom> imagesVideos = new ArrayList<>();
                ArrayList<Custom> others = new ArrayList<>();
                FileIconsHelper iconsHelper = new FileIconsHelper(context);

                processFiles(files, directories, imagesVideos, others, iconsHelper);
                sortItems(others, directories, imagesVideos);

                // The combined list is built in a fixed order: others, then directories, then
                // images and videos.
                ArrayList<Custom> allItems = new ArrayList<>();
                allItems.addAll(others);
                allItems.addAll(directories);
                allItems.addAll(imagesVideos);

                mainHandler.post(new ListResultTask(this, context, runningRefresh, allItems));
            } else {
                Logger.d(TAG, "FM", "Scan aborted or no files found.");
                mainHandler.post(new RefreshResultTask(this, runningRefresh, queryAtStart, directoryAtStart, context, 0));
            }
            
        } catch (Exception e) {
            Logger.e(TAG, "FM", ExceptionMessages.appendMessage(e, new StringBuilder("Error in refreshList(): ")));
            // Any exception during the scan ends here, so the main thread is still notified when a
            // refresh fails.
            mainHandler.post(new FragmentTask(this, 4));
        }
    }

    /** Main-thread handler for a streamed batch of refresh results. */
    private void onStreamBatchReady(int runningRefresh, boolean firstBatch, ArrayList<Custom> batch,
            Context context, boolean last) {
        if (!isAdded() || getView() == null || runningRefresh != refreshGeneration) {
            return;
        }
        // The first batch replaces the adapter and hides the loading indicator. Later batches
        // append to the existing list. If the first batch was dropped, later batches extend
        // whatever list mItems already holds.
        if (firstBatch) {
            if (mListView == null) return;
            mItems = new ArrayList<>(batch);
            searchResultNull = false;
            mFileExplorerAdapter = new FileExplorerAdapter(context, R.layout.fragment_explorer, mItems);
            mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mListView.setAdapter(mFileExplorerAdapter);
            showLoadingIndicator(false);
            showDirectoryContents();
        } else if (mItems != null && mFileExplorerAdapter != null) {
            mItems.addAll(batch);
            // The adapter is handed a fresh copy on each batch, so mItems remains the fragment's
            // own accumulating list.
            mFileExplorerAdapter.submitList(new ArrayList<>(mItems));
        }
        // The pending action waits for the last batch, so it sees the complete listing rather than
        // a partial one.
        if (last && pendingAfterRefresh != null) {
            pendingAfterRefresh.run();
            pendingAfterRefresh = null;
        }
    }

    // --- Permission helpers ---

    private void openManageStorageSettings(DialogInterface dialog, int which) {
        if (!isAdded() || getActivity() == null) return;
        Intent intent;
        // Android 11 and newer has a dedicated all-files-access settings screen. Older versions
        // open this app's details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        }
        try {
            activityResultLauncher.launch(intent);
        } catch (Exception e) {
            Logger.e(TAG, "FM", e);
        }
    }

    private void onStoragePermissionDenied(String deniedMessage, PermissionListener listener,
                                            DialogInterface dialog, int which) {
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), deniedMessage, Toast.LENGTH_SHORT).show();
        }
        // The listener is told about the denial even when the fragment is detached; only the toast
        // requires a context.
        listener.onPermissionDenied();
    }

    // --- Rename ---

    private void onRenameFinished(boolean success, boolean isDirectory) {
        if (!isAdded()) return;
        int message;
        if (success) {
            message = isDirectory ? R.string.text_folder_renamed : R.string.text_file_renamed;
            // The list is refreshed only after a successful rename. A failure leaves the current
            // listing untouched.
            refreshList();
        } else {
            message = isDirectory ? R.string.text_error_renaming_folder : R.string.text_error_renaming_file;
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void renameInBackground(File source, File dest) {
        boolean renamed = source.renameTo(dest);
        // Checked on the destination after the attempt. When the rename fails and the destination
        // does not exist, this is false and the file wording is used even for a folder.
        boolean isDirectory = dest.isDirectory();
        mainHandler.post(new RenameResultTask2(this, renamed, isDirectory, 0));
    }

    // --- Archive preview ---

    private void loadArchivePreview(boolean isZip, File src, Context context,
                                    String moreItemsString,
                                    String unableToPreviewSize,
                                    String noPreviewMessage, String itemsLabel) {
        ArrayList<String> mlist = new ArrayList<>();
        long totalSize = 0L;

        if (isZip) {
            // ZIP file: list entries through ZipInputStream
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(src))) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String line = entry.getName()
                            + (entry.isDirectory() ? "" : "  (" + Formatter.formatFileSize(context, entry.getSize()) + ")");
                    mlist.add(line);
                    totalSize += entry.getSize();
                    // Reading stops after 500 entries and adds one "..." line, so the list holds
                    // at most 501 lines. ZipEntry.getSize returns -1 when the local header does
                    // not carry the size.
                    if (mlist.size() >= 500) {
                        mlist.add("... " + moreItemsString);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "FM", ExceptionMessages.appendMessage(e, new StringBuilder("ZIP preview error: ")));
                // A read error adds its message as a line and still shows the dialog, together
                // with any entries read before the error.
                mlist.add(unableToPreviewSize + ": " + e.getMessage());
            }
        } else {
            // other archives: only name and size are shown
            mlist.add(src.getName());
            mlist.add(Formatter.formatFileSize(context, src.length()));
            mlist.add("");
            mlist.add(noPreviewMessage);
        }

        final long finalTotalSize = totalSize;
        // The fragment may be detached by the time the I/O finishes. The UI method checks
        // attachment again because the post itself runs later.
        if (!isAdded()) return;

        // heavy I/O already done on the worker thread; only UI runs on main
        mainHandler.post(() -> showArchivePreviewDialogOnUi(src, mlist, itemsLabel, isZip, finalTotalSize));
    }

    private void showArchivePreviewDialogOnUi(File src, List<String> mlist, String itemsLabel,
                                              boolean isZip,
                                              long finalTotalSize) {
        if (!isAdded() || getContext() == null) return;
        Context context = getContext();
        String title = src.getName();
        StringBuilder msg = new StringBuilder();
        // The count is the number of lines, so it includes the "..." line or an error line when
        // present.
        msg.append(mlist.size()).append(" ").append(itemsLabel);
        // The total is shown only for ZIP files and only when it is positive.
        if (isZip && finalTotalSize > 0) {
            msg.append(" | ").append(Formatter.formatFileSize(context, finalTotalSize));
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg.toString())
                .setItems(mlist.toArray(new String[0]), null)
                .setPositiveButton(R.string.text_extract, (dialog, which) -> onArchiveExtractClick(isZip, src, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onArchiveExtractClick(boolean isZip, File src, DialogInterface dialog, int which) {
        if (isZip) {
            extractZipFile(src);
        } else {
            extractArchiveFile(src);
        }
    }

    // --- Quick link / sort ---

    private void updateQuickLinkFromDialog(EditText nameEdit, EditText pathEdit, DialogInterface dialog, int which) {
        updateQuickLink(nameEdit.getText().toString(), pathEdit.getText().toString());
    }

    private static void noOpDialogClick(DialogInterface dialog, int which) { }

    private void onSortOptionSelected(DialogInterface dialog, int choice) {
        // Maps the dialog position to its code string. "1" and "2" store kind 1, "3" and "4" store
        // kind 2. The odd codes store type "1" (preferenceSortType true) and the even codes store
        // type "2" (false).
        String choiceStr = getResources().getStringArray(R.array.text_sort_kind_full_view)[choice];
        SharedPreferences.Editor editor = prefsDefault.edit();
        // The per-folder keys are written only when these return non-null, while the global keys
        // are always written. An unmatched code writes nothing but still applies, dismisses and
        // refreshes.
        String folderSortKeyKind = folderSortKeyKind();
        String folderSortKeyType = folderSortKeyType();
        switch (choiceStr) {
            case "1":
                editor.putString(PREFERENCE_SORT_KIND, "1");
                editor.putString(PREFERENCE_SORT_TYPE, "1");
                if (folderSortKeyKind != null) {
                    editor.putString(folderSortKeyKind, "1");
                }
                if (folderSortKeyType != null) {
                    editor.putString(folderSortKeyType, "1");
                }
                preferenceSortKind = 1;
                preferenceSortType = true;
                break;
            case "2":
                editor.putString(PREFERENCE_SORT_KIND, "1");
                editor.putString(PREFERENCE_SORT_TYPE, "2");
                if (folderSortKeyKind != null) {
                    editor.putString(folderSortKeyKind, "1");
                }
                if (folderSortKeyType != null) {
                    editor.putString(folderSortKeyType, "2");
                }
                preferenceSortKind = 1;
                preferenceSortType = false;
                break;
            case "3":
                editor.putString(PREFERENCE_SORT_KIND, "2");
                editor.putString(PREFERENCE_SORT_TYPE, "1");
                if (folderSortKeyKind != null) {
                    editor.putString(folderSortKeyKind, "2");
                }
                if (folderSortKeyType != null) {
                    editor.putString(folderSortKeyType, "1");
                }
                preferenceSortKind = 2;
                preferenceSortType = true;
                break;
            case "4":
                editor.putString(PREFERENCE_SORT_KIND, "2");
                editor.putString(PREFERENCE_SORT_TYPE, "2");
                if (folderSortKeyKind != null) {
                    editor.putString(folderSortKeyKind, "2");
                }
                if (folderSortKeyType != null) {
                    editor.putString(folderSortKeyType, "2");
                }
                preferenceSortKind = 2;
                preferenceSortType = false;
                break;
        }
        editor.apply();
        dialog.dismiss();
        refreshList();
    }

    private static void noOpDialogClickTwo(DialogInterface dialog, int which) { }

    private static void noOpDialogClickThree(DialogInterface dialog, int which) { }

    private void onCreateFolderClick(EditText editText, AlertDialog alertDialog, View view) {
        createNewFolder(editText.getText().toString());
        alertDialog.dismiss();
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    // --- Bookmarks ---

    private void openBookmarkAt(Cursor cursor, DialogInterface dialog, int which) {
        if (cursor.moveToPosition(which)) {
            File f = new File(cursor.getString(cursor.getColumnIndex("path")));
            // Only directories count toward mStepsBack. A file bookmark is still passed to
            // browseTo.
            if (f.isDirectory()) {
                mStepsBack++;
            }
            browseTo(f);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_bookmark_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showBookmarkDeleteDialog(DialogInterface dialog, int which) {
        showDialog(DIALOG_BOOKMARK_DELETE_CONFIRMED);
    }

    private static void noOpDialogClickFour(DialogInterface dialog, int which) { }

    private void onBookmarkCheckChanged(DialogInterface dialog, int which, boolean isChecked) {
        if (deleteBookmarksCursor.moveToPosition(which)) {
            // The id is read as an int and widened to the long that ContentUris expects.
            long id = deleteBookmarksCursor.getInt(deleteBookmarksCursor.getColumnIndex("_id"));
            Uri bookmark = ContentUris.withAppendedId(BookmarksProvider.CONTENT_URI, id);
            if (isChecked) {
                bookmarksToDelete.add(bookmark);
            } else {
                bookmarksToDelete.remove(bookmark);
            }

            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!bookmarksToDelete.isEmpty());

            ContentValues values = new ContentValues();
            // The checked state is also stored in the provider, and the cursor is reloaded so that
            // later position lookups see the updated rows.
            values.put("checked", isChecked ? 1 : 0);
            if (getActivity() != null) {
                getActivity().getContentResolver().update(bookmark, values, null, null);
            }
            deleteBookmarksCursor = getBookmarksCursor();
        }
        ((AlertDialog) dialog).getListView().invalidate();
    }

    private void onDeleteBookmarksConfirmed(DialogInterface dialog, int which) {
        Context context = getActivity();
        if (context == null) return;
        // One delete call per selected URI.
        for (Uri uri : bookmarksToDelete) {
            context.getContentResolver().delete(uri, null, null);
        }
        Toast.makeText(context, R.string.text_bookmarks_deleted, Toast.LENGTH_SHORT).show();
        restartBookmarksChecked();
    }

    private void onBookmarkDeleteCancel(DialogInterface dialog, int which) {
        restartBookmarksChecked();
    }

    // --- Multi-delete / single-delete ---

    private void onMultiDeleteConfirmed(DialogInterface dialog, int which) {
        commandMultiDelete();
        finishActionMode();
    }

    private static void noOpDialogClickFive(DialogInterface dialog, int which) { }

    private void onSingleDeleteConfirmed(DialogInterface dialog, int which) {
        commandSingleDelete(mContextFile);
    }

    private static void noOpDialogClickSix(DialogInterface dialog, int which) { }

    private void onRenameConfirmed(EditText editText, DialogInterface dialog, int which) {
        commandRename(mContextFile, editText.getText().toString());
    }

    private static void noOpDialogClickSeven(DialogInterface dialog, int which) { }

    private void refreshIfAddedAfterRun() {
        if (isAdded()) {
            refreshList();
        }
    }

    /** Done-action handler of the compress name editor. */
    private boolean onCompressNameEditorAction(EditText editText, TextView v, int actionId,
                                               final KeyEvent event) {
        // Actions other than Done count only when actionId is 0 with a key-down event, as from a
        // hardware Enter key. The method always returns true, so the action is consumed either
        // way.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            hideKeyboard();

            // The archive goes next to the selected item, in its parent folder, not in
            // currentDirectory.
            File dest = new File(mContextFile.getParent() + File.separator
                    + editText.getText().toString());
            // An existing target opens the overwrite dialog. mDialogExistsAction is left as it is,
            // so a confirm routes to the single-compress branch.
            if (dest.exists()) {
                mDialogArgument = editText.getText().toString();
                showDialog(DIALOG_EXISTS);
            } else {
                if (getActivity() instanceof MainActivity) {
                    CompressManager compressManager = new CompressManager((MainActivity) getActivity());
                    compressManager.setOnCompletionCallback(new FragmentTask(this, 2));
                    compressManager.compress(mContextFile, editText.getText().toString());
                }
            }
        }
        return true;
    }

    private void refreshIfAddedAfterCompress() {
        if (isAdded()) {
            refreshList();
        }
    }

    private void onCompressConfirmed(EditText editText, DialogInterface dialog, int which) {
        hideKeyboard();
        File dest = new File(mContextFile.getParent() + File.separator
                + editText.getText().toString());
        if (dest.exists()) {
            mDialogArgument = editText.getText().toString();
            showDialog(DIALOG_EXISTS);
        } else {
            if (getActivity() instanceof MainActivity) {
                CompressManager compressManager = new CompressManager((MainActivity) getActivity());
                compressManager.setOnCompletionCallback(new FragmentTask(this, 3));
                compressManager.compress(mContextFile, editText.getText().toString());
            }
        }
    }

    private void hideKeyboardOnClick(DialogInterface dialog, int which) {
        hideKeyboard();
    }

    // --- Multi-compress dialog ---

    private boolean onMultiCompressEditorAction(EditText editText, TextView v, int actionId,
                                                final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            hideKeyboard();
            // Multi-compress writes into the directory being browsed, so the existence check uses
            // currentDirectory.
            File dest = new File(currentDirectory + File.separator + editText.getText().toString());
            if (dest.exists()) {
                mDialogArgument = editText.getText().toString();
                mDialogExistsAction = ACTION_MULTI_COMPRESS_ZIP;
                showDialog(DIALOG_EXISTS);
            } else {
                commandMultiCompress(editText.getText().toString());
            }
        }
        return true;
    }

    private void onMultiCompressConfirmed(EditText editText, DialogInterface dialog, int which) {
        hideKeyboard();
        File dest = new File(currentDirectory + File.separator + editText.getText().toString());
        if (dest.exists()) {
            mDialogArgument = editText.getText().toString();
            mDialogExistsAction = ACTION_MULTI_COMPRESS_ZIP;
            showDialog(DIALOG_EXISTS);
        } else {
            commandMultiCompress(editText.getText().toString());
        }
    }

    private void hideKeyboardOnCancel(DialogInterface dialog, int which) {
        hideKeyboard();
    }

    // --- Exists dialog ---

    private void onExistsConfirmed(DialogInterface dialog, int which) {
        // The rename branch resolves both the old and the new names against currentDirectory.
        if (mDialogExistsAction.equals(ACTION_MULTI_COMPRESS_ZIP)) {
            //multi compress
            commandMultiCompress(mDialogArgument);
        } else if (mDialogExistsAction.equals(ACTION_RENAME)) {
            //rename
            File dest = FileUtils.getFile(currentDirectory, mNewFileName);
            File source = FileUtils.getFile(currentDirectory, mOldFileName);
            runRename(source, dest);
        } else {
            //Compress action
            new File(mContextFile.getParent() + File.separator + mDialogArgument).delete();
            if (getActivity() instanceof MainActivity) {
                CompressManager compressManager = new CompressManager((MainActivity) getActivity());
                compressManager.compress(mContextFile, mDialogArgument);
            }
        }
        // Reset after every confirm so the next exists dialog defaults to single compress.
        mDialogExistsAction = "";
    }

    private void onExistsCancelled(DialogInterface dialog, int which) {
        if (mDialogExistsAction.equals(ACTION_RENAME)) {
            //back to rename if rename canceled
            mContextText = mOldFileName;
            showDialog(DIALOG_RENAME);
        } else if (mDialogExistsAction.equals(ACTION_MULTI_COMPRESS_ZIP)) {
            showDialog(DIALOG_MULTI_COMPRESS);
        } else {
            showDialog(DIALOG_COMPRESS);
        }
        mDialogExistsAction = "";
    }

    // --- Shared helpers ---

    private void showErrorToast(String message) {
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // --- Exit dialog ---

    private void onExitConfirmed(DialogInterface dialog, int which) {
        if (getActivity() != null) getActivity().finish();
    }

    private static void dismissOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // --- Background paste job ---

    private void finishBackgroundPaste(int msgType) {
        onPostExecute(msgType);
    }

    private void runBackgroundPaste(int modeKey) {
        // Counted before the copy starts so progress has its total from the first update. The
        // completion task is posted to the main looper after doInBackground returns.
        totalFiles = calculateTotalFiles(mCheckedFiles);
        doInBackground(modeKey);
        pasteHandler.post(new PasteCompletionTask(this, modeKey, 1));
    }

    // --- Shared statics ---

    private static SimpleDateFormat createDateFormatter() {
        // A new instance is created on each call because SimpleDateFormat is not thread-safe and
        // must not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /** Comparator: directories first (A-Z), then files (A-Z). */
    private static int compareFilesByTypeThenName(File f1, File f2) {
        // Directories come before files, and names within each group compare case-insensitively.
        // For example, a folder "b" sorts before the file "A.txt", and "a.txt" sorts before
        // "B.txt".
        if (f1.isDirectory() != f2.isDirectory()) {
            return f1.isDirectory() ? -1 : 1;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    private void applyProgress(int progress, int current, int total) {
        // Returns without effect while the progress views are absent. For example, progress 40,
        // current 2 and total 5 show "40%" and "2/5".
        if (progressBar == null || progressPercentage == null || progressFiles == null) return;
        progressBar.setProgress(progress);
        progressPercentage.setText(progress + "%");
        progressFiles.setText(current + "/" + total);
    }

    /**
     * Returns null on an exception, and also whenever listFiles returns null, so callers must
     * handle null. A non-empty mQuery switches to a name filter built from this fragment.
     */
    private File[] loadFiles() {
        Logger.d(TAG, "FM", "loadFiles()");
        try {
            if (mQuery.isEmpty()) {
                Logger.d(TAG, "FM", "mQuery==null");
                return currentDirectory.listFiles();
            } else {
                Logger.d(TAG, "FM", "mQuery!=null");
                return currentDirectory.listFiles(new FileNameFilter(this, 0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "FM", ExceptionMessages.withMessage("Error loading files", e));
            return null;
        }
    }
}
