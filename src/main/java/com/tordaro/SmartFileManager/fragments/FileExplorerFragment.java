/*
 * Shows one folder of device storage as a list and runs file operations on its entries, as a
 * fragment hosted by MainActivity. Navigation goes through browseTo, which records the new current
 * directory and then, on the UI thread, has refreshList list the folder, build one Custom row per
 * entry (folders first), sort the rows and install a fresh inner FileExplorerAdapter; file icons
 * are swapped in afterwards, some of them asynchronously. Row checkboxes record adapter positions
 * in listItem, and copy, move, delete and zip turn those positions into File objects before
 * anything else changes the list. Paste runs on a single worker thread and reports progress to a
 * dialog through a main-looper Handler. Dialogs are picked by integer id in showDialog and read
 * shared fields such as mContextFile, mDialogArgument and mDialogExistsAction, so those fields
 * must be set before the id is shown.
 */
package com.tordaro.SmartFileManager.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activities.AppSettingsActivity;
import com.tordaro.SmartFileManager.activities.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activities.ImageViewerActivity;
import com.tordaro.SmartFileManager.activities.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activities.PdfReaderActivity;
import com.tordaro.SmartFileManager.activities.TextEditorActivity;
import com.tordaro.SmartFileManager.activities.VideoPlayerActivity;
import com.tordaro.SmartFileManager.adapters.FileExplorerOptionAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.CustomAlertDialog;
import com.tordaro.SmartFileManager.classes.CustomViewHolder;
import com.tordaro.SmartFileManager.classes.MediaStoreGlobalSyncManager;
import com.tordaro.SmartFileManager.classes.OptionItem;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.CompressManager;
import com.tordaro.SmartFileManager.utils.ExtractManager;
import com.tordaro.SmartFileManager.utils.FileIconsHelper;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.ImageLoader;
import com.tordaro.SmartFileManager.utils.ImageUtils;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.MimeTypeIconMapper;
import com.tordaro.SmartFileManager.utils.MimeTypeParser;
import com.tordaro.SmartFileManager.utils.MimeTypes;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;
import com.tordaro.SmartFileManager.utils.TordaRoNotificationManager;

import g.f_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own click, long-click and list long-click listener, so onClick and onLongClick tell
 * buttons apart by view id. Checkable is met by delegating to _checkbox, and onBackPressed comes
 * from BackPressHandler.
 */
public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler {
    /**
     * Filled once by the static initializer through reflection and null if the lookup failed;
     * formatFileSize then falls back to whole kilobytes.
     */
    static Method formatter_formatFileSize = null;
    /**
     * Static, so one value is shared by every instance; onViewCreated sets it to true only when a
     * saved Bundle was restored and to false otherwise.
     */
    private static boolean mRestored = false;

    /**
     * Registered in onCreate, because the Activity Result API needs registration before the
     * fragment is started; launched from the all-files-access rationale dialog, and its callback
     * reports the outcome as a toast.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    private CheckBox _checkbox;
    Button buttonCommandCancel;
    Button buttonCommandPaste;
    Button buttonDocuments;
    Button buttonDownload;
    Button buttonExSdcard;
    Button buttonGallery;
    ImageButton buttonLeft;
    ImageButton buttonLeft2;
    Button buttonMultiCancel;
    Button buttonMultiCompressZip;
    Button buttonMultiCopy;
    Button buttonMultiDelete;
    Button buttonMultiMove;
    Button buttonMusic;
    Button buttonQuickLink;
    ImageButton buttonRight;
    ImageButton buttonRight2;
    Button buttonSdcard;
    Button buttonSelectAll;
    Button buttonUnSelectAll;
    Button buttonUpDirectory;
    Button buttonVideos;
    /**
     * refreshList checks this flag before listing; while it is true the folder is not read and the
     * empty-state row is shown instead.
     */
    boolean cancel;
    private Handler currentHandler;
    private Cursor deleteBookmarksCursor;
    private AlertDialog dialog;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private HorizontalScrollView horizontalScrollView01;
    private HorizontalScrollView horizontalScrollView02;
    InputMethodManager imm;
    /**
     * Adapter positions of checked rows, as Integer objects, in the order they were ticked. Every
     * FileExplorerAdapter constructor replaces it with a new empty list, so each refresh clears
     * the selection.
     */
    ArrayList<Integer> listItem;
    private Drawable mContextIcon;
    private String mContextText;
    /**
     * Archive name carried from a compress dialog into DIALOG_WARNING_EXISTS, which either
     * compresses to it again or returns to the dialog that asked.
     */
    private String mDialogArgument;
    FileExplorerAdapter mFileExplorerAdapter;
    /**
     * Rows now shown; index i matches adapter position i, and getData02 of a row is the entry's
     * name inside currentDirectory, which the click handlers use to rebuild the File.
     */
    ArrayList<Custom> mItems;
    ListView mListView;
    /**
     * "LIST" after view creation, "SEARCH" only while setSearchMode runs, otherwise empty;
     * onResume keeps the query only when it finds "SEARCH".
     */
    private String mMode;
    /**
     * Old and new names used by the "action_rename" branch of DIALOG_WARNING_EXISTS; both are
     * resolved against currentDirectory.
     */
    private String mNewFileName;
    private String mOldFileName;
    /**
     * Folder shown before the last browseTo; its name is looked up in the new list so that after
     * going up the folder just left is in view.
     */
    private File mPreviousDirectory;
    private ProgressBar mProgressBar;
    View mRootView;
    /**
     * One of the STATE_ values; 11 and 12 also serve as the mode handed to the paste job when
     * Paste is pressed.
     */
    private int mState;
    /**
     * Steps taken into folders since the last jump: incremented on folder taps and bookmark opens,
     * decremented by upOneLevel with a floor of 0, set to 0 by jumpTo, and saved across
     * recreation.
     */
    private int mStepsBack;
    /**
     * Cancelled and set to null by refreshList and onDestroy.
     */
    private ImageLoader mThumbnailLoader;
    LinearLayout main_layout;
    String preferenceBackgroundTheme;
    String preferenceButtonTheme;
    String preferenceFontsizeOutput;
    boolean preferenceHiddenView;
    String preferenceQuickLinkPath;
    String preferenceQuickLinkTitle;
    int preferenceShakeAction;
    boolean preferenceShakeUse;
    int preferenceShakeValue;
    /**
     * 1 sorts by name, 2 by the formatted modification date; sortItems treats any other value like
     * 1.
     */
    int preferenceSortKind;
    /**
     * true means ascending; onResume derives it from preferenceSortTypeB equal to "1", and the
     * sort dialog sets it directly.
     */
    boolean preferenceSortType;
    String preferenceSortTypeB;
    boolean preferenceTextStyle;
    String preferenceTypeFace;
    SharedPreferences prefsDefault;
    private ProgressBar progressBar;
    private TextView progressFiles;
    private TextView progressPercentage;
    /**
     * Values stored in mState. Most call sites below use the literal numbers, so a change here
     * must be mirrored there.
     */
    private static final int STATE_BROWSE = 1;
    private static final int STATE_PICK_FILE = 2;
    private static final int STATE_PICK_DIRECTORY = 3;
    private static final int STATE_MULTI_SELECT = 4;
    private static final int STATE_MULTI_COPY = 11;
    private static final int STATE_MULTI_MOVE = 12;
    /**
     * Ids accepted by showDialog. Callers pass the literal numbers, and the switch uses these
     * names as case labels.
     */
    private static final int DIALOG_NEW_FOLDER = 1;
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_RENAME = 3;
    private static final int DIALOG_QUICK_LINK = 5;
    private static final int DIALOG_DETAILS = 6;
    private static final int DIALOG_BOOKMARKS = 7;
    private static final int DIALOG_COMPRESSING = 8;
    private static final int DIALOG_WARNING_EXISTS = 9;
    private static final int DIALOG_MULTI_COMPRESS_ZIP = 11;
    private static final int DIALOG_DELETE_BOOKMARKS = 12;
    private static final int DIALOG_CHOICE_FILESORT = 13;
    private static final int DIALOG_MULTI_DELETE = 23;
    /**
     * Equals the buffer size copyMulti allocates; copyDirectory copies with a 1024-byte buffer.
     */
    private static final int COPY_BUFFER_SIZE = 32768;
    /**
     * Keys of the four values onSaveInstanceState writes and onViewCreated reads back.
     */
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_STEPS_BACK = "steps_back";
    private static final String LOG_TAG1 = "FileExplorerFragment";
    private static final String LOG_TAG2 = "FM";
    /**
     * Request code of the runtime permission request made below API 30; onRequestPermissionsResult
     * reacts only to this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Read from the PICK_DIRECTORY intent extra and false for every other start.
     */
    private boolean mWritableOnly = false;
    private MimeTypes mMimeTypes = null;
    /**
     * Folder being listed. It starts as an empty path and onViewCreated sets the real start folder
     * before any listing.
     */
    private File currentDirectory = new File("");
    private String mInSdcardPath = "";
    private String mExSdcardPath = "";
    private File mContextFile = new File("");
    /**
     * Search text. When it is not empty, loadFiles keeps every folder and only files whose names
     * contain it, ignoring case.
     */
    private String mQuery = "";
    /**
     * True while the list holds only the empty-state placeholder; checkboxes are then hidden and
     * the title shows a count of 0 instead of 1.
     */
    private boolean searchResultNull = false;
    /**
     * Content URIs of bookmarks ticked in DIALOG_DELETE_BOOKMARKS; deleted on confirm and cleared
     * by restartBookmarksChecked.
     */
    private final List<Uri> bookmarksToDelete = new LinkedList<>();
    /**
     * Names the operation that raised DIALOG_WARNING_EXISTS: "action_multi_compress_zip",
     * "action_rename", or empty for compressing a single entry. Both buttons of that dialog reset
     * it to empty.
     */
    private String mDialogExistsAction = "";
    Activity mActivity = null;
    Context mContext = null;
    /**
     * Absolute files captured when copy, move or zip begins. They survive navigation to the target
     * folder, while the positions in listItem are only valid for the list they were taken from.
     */
    ArrayList<File> mCheckedFiles = new ArrayList<>();
    /**
     * First visible row and its pixel offset saved by onPause; restoreListViewPosition applies
     * them once and resets both to 0.
     */
    int listviewPositionIndex = 0;
    int listviewPositionTop = 0;
    /**
     * One worker thread for every paste job of this fragment, so two pastes never overlap: a
     * second one waits until the first has finished.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler through which the worker posts progress updates and the final
     * onPostExecute.
     */
    private final Handler pasteHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the worker and the UI: errorCount counts failures, isPasted counts finished copies
     * or moves, totalFiles is the file count from calculateTotalFiles. onPostExecute resets all
     * three to 0.
     */
    private int errorCount = 0;
    private int isPasted = 0;
    private int totalFiles = 0;
    boolean preferenceToast = false;
    /**
     * Taken from the "SHORTCUTSPATH" argument; when not empty, onResume lists that folder.
     */
    String mShortcutsPath = "";
    /**
     * Taken from the launching intent's "DIR_PATH_FROM_WIDGET" extra. onResume applies it after
     * the shortcut path, so it wins when both are set and it names an existing folder.
     */
    String mDirPathFromWidget = "";
    /**
     * Set in onStart and onResume; their difference is logged as the loading time.
     */
    long mStart01 = 0;
    long mEnd01 = 0;
    /**
     * Item ids for setupMenu; onCreateMenu and onMenuItemSelected use the same numbers written as
     * literals.
     */
    private static final int MENU_NEW_FOLDER = 1002;
    private static final int MENU_FILE_SORT = 1003;
    private static final int MENU_QUICK_LINKS = 1004;
    private static final int MENU_REFRESH = 1005;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_VIEW_HIDDEN_ITEM = 1007;
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_PRIVACY_OPTION = 1119;
    private static final int MENU_APP_SETTINGS = 10004;
    private static final int MENU_QUICK_LINK_EDIT = 10005;

    static {
        // Runs once when the class is loaded, so the reflected size formatter is ready before any
        // row is built.
        initializeCupcakeInterface();
    }

    /**
     * Adds one placeholder row whose name field holds the message, so the title column shows the
     * text. Tapping it builds a path with that text in currentDirectory, which browseTo finds
     * missing and only logs.
     */
    private void addEmptyStateItem(String message) {
        Logger.d(LOG_TAG1, LOG_TAG2, "addEmptyStateItem() - Adding placeholder for empty state.");
        Custom emptyItem = new Custom("", null, message, "", "", "", 0, "0");
        mItems.add(emptyItem);
    }

    /**
     * Missing paths are only logged. A folder is listed, and a file is opened only in STATE_BROWSE
     * or STATE_PICK_DIRECTORY, so in STATE_PICK_FILE a tapped file is not opened here.
     */
    private void browseTo(final File dir) {
        Logger.w(LOG_TAG1, LOG_TAG2, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        Logger.d(LOG_TAG1, LOG_TAG2, "browseTo() - [mStepsBack] : " + mStepsBack + " - [DIR] : " + dir);
        if (!dir.exists()) {
            Logger.e(LOG_TAG1, LOG_TAG2, "The specified directory or file does not exist: " + dir.getAbsolutePath());
        } else if (dir.isDirectory()) {
            // Shown before the worker is started and hidden again by the task it posts.
            showLoadingIndicator(true);
            // A new single-thread executor per call; shutdown after submit lets its thread end
            // once the one task is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker only swaps the two directory fields; listing and every view
                        // change happen in the posted task, because refreshList touches views and
                        // must run on the UI thread.
                        FileExplorerFragment.this.mPreviousDirectory = FileExplorerFragment.this.currentDirectory;
                        FileExplorerFragment.this.currentDirectory = dir;
                        FileExplorerFragment.this.requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileExplorerFragment.this.refreshList();
                                // Highlights the folder just left: going up from
                                // /storage/emulated/0/Download to /storage/emulated/0 puts the
                                // "Download" row in view.
                                selectInList(FileExplorerFragment.this.mPreviousDirectory);
                                FileExplorerFragment.this.showLoadingIndicator(false);
                            }
                        });
                    } catch (Exception e) {
                        // Reached, for example, when requireActivity throws because the fragment
                        // was detached before the worker ran.
                        Logger.e(LOG_TAG1, LOG_TAG2, "Error browsing to directory: " + dir.getAbsolutePath() + " Exception: " + e);
                        FileExplorerFragment.this.showLoadingIndicator(false);
                    }
                }
            });
            executor.shutdown();
        } else if (this.mState == 1 || this.mState == 3) {
            openFile(dir);
        }
    }

    /**
     * Counts regular files, recursing into folders through FileUtils.getFilesInDirectory; folders
     * add nothing themselves. The result becomes the denominator of the progress percentage.
     */
    private int calculateTotalFiles(ArrayList<File> files) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob calculateTotalFiles()");
        int total = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                total += calculateTotalFiles(FileUtils.getFilesInDirectory(file));
            } else {
                total++;
            }
        }
        return total;
    }

    /**
     * Copies the captured selection into a new list and hands it, with the name typed in the
     * dialog, to CompressManager, which decides where the archive goes.
     */
    private void commandMultiCompress(String out) {
        Logger.d(LOG_TAG1, LOG_TAG2, "out : " + out);
        List<File> file1 = new ArrayList<>();
        Logger.d(LOG_TAG1, LOG_TAG2, "checkedFiles.size() : " + this.mCheckedFiles.size());
        for (int i = 0; i < this.mCheckedFiles.size(); i++) {
            File zipfile = this.mCheckedFiles.get(i);
            file1.add(zipfile);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "files : " + file1 + " ");
        Logger.d(LOG_TAG1, LOG_TAG2, "out : " + out);
        new CompressManager((MainActivity) requireActivity()).compress(file1, out);
    }

    /**
     * Turns the checked positions into files, deletes folders recursively and files directly, and
     * tells MediaStoreGlobalSyncManager about each success so media indexes drop the entries.
     * Failures are counted and the loop goes on with the next item.
     */
    private void commandMultiDelete() {
        ArrayList<File> toDelete = getCheckedFiles();
        MediaStoreGlobalSyncManager mediaStoreGlobalSyncManager = new MediaStoreGlobalSyncManager(requireActivity());
        if (!toDelete.isEmpty()) {
            int errorCount = 0;
            for (int i = 0; i < toDelete.size(); i++) {
                File file2 = toDelete.get(i);
                Logger.d(LOG_TAG1, LOG_TAG2, "commandMultiDelete : " + file2);
                if (file2.isDirectory()) {
                    // recursiveDelete also shows its own toast on failure, so a failed folder
                    // produces that toast as well as the summary below.
                    if (recursiveDelete(file2, true)) {
                        mediaStoreGlobalSyncManager.syncDirectory(file2);
                    } else {
                        errorCount++;
                    }
                } else if (file2.delete()) {
                    mediaStoreGlobalSyncManager.syncFile(file2);
                } else {
                    errorCount++;
                }
            }
            // Example: 5 entries selected and 2 fail, so the error message is formatted with "2";
            // 0 means every entry was removed.
            if (errorCount > 0) {
                Toast.makeText(requireActivity(), getString(R.string.text_delete_error_msg, "" + errorCount), 0).show();
            } else {
                Toast.makeText(requireActivity(), R.string.text_delete_completed, 0).show();
            }
            // Back to the main button bar. refreshList then builds a new adapter, whose
            // constructor also empties listItem.
            buttonPanelSelect(1);
            refreshList();
            return;
        }
        // Reached only when no row was checked.
        Toast.makeText(requireActivity(), R.string.text_no_selected_items, 0).show();
    }

    /**
     * mode is mState, 11 for copy or 12 for move, which are the two values doInBackground acts on.
     */
    private void commandMultiPaste(int mode) {
        if (!this.mCheckedFiles.isEmpty()) {
            startBackgroundPasteJob(mode);
            return;
        }
        Toast.makeText(requireActivity(), R.string.text_no_selected_items, 0).show();
    }

    private void commandRename(File sourceFile, String newFileName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "commandRename()");
        String newName = newFileName;
        if (newFileName != null && !newFileName.isEmpty() && newFileName.lastIndexOf(46) < 0) {
            String extension = FileUtils.getExtension(sourceFile.getName());
            newName = newFileName + extension;
        }
        // The target is built in currentDirectory, which is where the long-pressed entry lives.
        File destinationFile = FileUtils.getFile(this.currentDirectory, newName);
        runRename(sourceFile, destinationFile);
    }

    /**
     * Same deletion and media sync as the multi-delete path, for the one long-pressed entry; the
     * list is refreshed only after a successful delete, and each outcome has its own toast.
     */
    private void commandSingleDelete(File fileToDelete) {
        Logger.d(LOG_TAG1, LOG_TAG2, "commandSingleDelete()");
        MediaStoreGlobalSyncManager mediaStoreGlobalSyncManager = new MediaStoreGlobalSyncManager(requireActivity());
        if (fileToDelete.isDirectory()) {
            if (recursiveDelete(fileToDelete, true)) {
                mediaStoreGlobalSyncManager.syncDirectory(fileToDelete);
                refreshList();
                Toast.makeText(requireActivity(), R.string.text_folder_deleted, 0).show();
                return;
            }
            Toast.makeText(requireActivity(), R.string.text_error_deleting_folder, 0).show();
            return;
        }
        if (fileToDelete.delete()) {
            mediaStoreGlobalSyncManager.syncFile(fileToDelete);
            refreshList();
            Toast.makeText(requireActivity(), R.string.text_file_deleted, 0).show();
            return;
        }
        Toast.makeText(requireActivity(), R.string.text_error_deleting_file, 0).show();
    }

    /**
     * Copies sourceFile to destinationFile recursively. For a folder it creates the target when
     * missing, copies each child and ANDs the results, so one failure makes the call return false
     * without stopping the remaining children. A null child listing, such as for an unreadable
     * folder, returns false at once.
     */
    private boolean copyDirectory(File sourceFile, File destinationFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob copyDirectory() source : " + sourceFile);
        Logger.d(LOG_TAG1, LOG_TAG2, "copyDirectory()");
        try {
            if (sourceFile.isDirectory()) {
                boolean result = true;
                if (!destinationFile.exists()) {
                    // mkdir makes only one level; the parent exists because the recursion works
                    // top-down from the folder doInBackground chose.
                    destinationFile.mkdir();
                }
                String[] files = sourceFile.list();
                if (files == null) {
                    return false;
                }
                for (String fileName : files) {
                    result &= copyDirectory(new File(sourceFile, fileName), new File(destinationFile, fileName));
                }
                return result;
            }
            // Regular file: streamed in 1024-byte chunks until read returns 0 or -1, the
            // end-of-stream marker.
            try (InputStream input = new FileInputStream(sourceFile)) {
                try (OutputStream output = new FileOutputStream(destinationFile)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int length = input.read(buffer);
                        if (length <= 0) {
                            break;
                        }
                        output.write(buffer, 0, length);
                    }
                    input.close();
                    output.close();
                    // Each copied file advances isPasted and posts progress; doInBackground adds
                    // one more when the whole top-level folder is done.
                    updateProgress(++this.isPasted, this.totalFiles);
                }
                return true;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                return false;
            }
        } catch (Exception e2) {
            Logger.e(LOG_TAG1, LOG_TAG2, e2);
            return false;
        }
    }

    /**
     * Copies one regular file in 32768-byte chunks and stops when read returns 0 or -1; any
     * exception is logged and reported as false, which doInBackground counts as an error.
     */
    private boolean copyMulti(File sourceFile, File destinationFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "copyMulti()");
        try {
            FileInputStream srcStream = new FileInputStream(sourceFile);
            FileOutputStream dstStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[32768];
            while (true) {
                int bytesRead = srcStream.read(buffer);
                if (bytesRead > 0) {
                    dstStream.write(buffer, 0, bytesRead);
                } else {
                    dstStream.close();
                    srcStream.close();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }

    /**
     * true keeps the base order, false reverses it: names b, a, c become a, b, c or c, b, a.
     */
    private Comparator<Custom> createComparator(Comparator<Custom> baseComparator) {
        return this.preferenceSortType ? baseComparator : baseComparator.reversed();
    }

    /**
     * Null or empty names do nothing. mkdirs also creates missing parents, so "a/b" makes two
     * levels, and it returns false when the folder already exists, which shows the error toast. On
     * success the new folder is opened.
     */
    private void createNewFolder(String newFolderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createNewFolder()");
        if (!TextUtils.isEmpty(newFolderName)) {
            File newFolder = FileUtils.getFile(this.currentDirectory, newFolderName);
            if (newFolder.mkdirs()) {
                browseTo(newFolder);
            } else {
                Toast.makeText(requireActivity(), R.string.text_error_creating_new_folder, 0).show();
            }
        }
    }

    /**
     * Picks a name in inDir that does not exist yet. The plain name is tried first, then the
     * text_copied_file_name form, then text_copied_file_name_2 with counters 2 through 499. Null
     * means all were taken, and doInBackground then skips that source without counting an error.
     */
    private File createUniqueCopyName(Context context, File inDir, String name) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createUniqueCopyName()");
        // 46 is '.'. "report.pdf" splits into "report" and ".pdf"; a name without a dot keeps ext
        // empty, and ".nomedia" gives an empty base and ext ".nomedia".
        int dotPosition = name.lastIndexOf(46);
        String nameWithoutExt = name;
        String ext = "";
        if (dotPosition != -1) {
            nameWithoutExt = name.substring(0, dotPosition);
            ext = name.substring(dotPosition);
        }
        File file = FileUtils.getFile(inDir, name);
        if (!file.exists()) {
            return file;
        }
        File file2 = FileUtils.getFile(inDir, context.getString(R.string.text_copied_file_name, nameWithoutExt) + ext);
        if (!file2.exists()) {
            return file2;
        }
        for (int i = 2; i < 500; i++) {
            File file3 = FileUtils.getFile(inDir, context.getString(R.string.text_copied_file_name_2, Integer.valueOf(i), nameWithoutExt) + ext);
            if (!file3.exists()) {
                return file3;
            }
        }
        return null;
    }

    /**
     * Runs on the worker thread. For each captured entry it refuses nesting, copies or moves,
     * updates the media index and counts successes and failures. An unexpected exception ends the
     * whole loop early and counts one error.
     */
    private void doInBackground(int mode) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob doInBackground() cmd : " + mode);
        try {
            int checkedCount = this.mCheckedFiles.size();
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob doInBackground() checkedCount : " + checkedCount);
            MediaStoreGlobalSyncManager syncManager = new MediaStoreGlobalSyncManager(requireContext());
            // Copy: the target is always a fresh name from createUniqueCopyName, so copying into
            // the same folder makes a duplicate instead of overwriting.
            if (mode == 11) {
                for (int i = 0; i < checkedCount; i++) {
                    File source = this.mCheckedFiles.get(i);
                    File directory = new File(this.currentDirectory + "/");
                    Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob doInBackground() copyfrom : " + source);
                    Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob doInBackground() copyto : " + directory);
                    // Compares the target folder with the source: copying folder /a/b into /a/b/c
                    // is refused, while copying file /a/x.txt into /a is allowed because "/a" does
                    // not start with "/a/x.txt".
                    if (isSubdirectory(source, directory)) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Copying within the same directory hierarchy is not allowed.");
                        // showErrorMessage hops to the UI thread because this code runs on the
                        // worker.
                        showErrorMessage(getString(R.string.text_recusive_msg));
                        this.errorCount++;
                    } else {
                        File destination = createUniqueCopyName(requireContext(), directory, source.getName());
                        if (destination != null) {
                            if (source.isDirectory()) {
                                if (copyDirectory(source, destination)) {
                                    this.isPasted++;
                                    syncManager.syncDirectory(destination);
                                } else {
                                    this.errorCount++;
                                }
                            } else if (copyMulti(source, destination)) {
                                this.isPasted++;
                                syncManager.syncFile(destination);
                            } else {
                                this.errorCount++;
                            }
                            // Posted once per top-level entry with the running counts.
                            updateProgress(this.isPasted, this.totalFiles);
                        }
                    }
                }
            } else if (mode == 12) {
                for (int i = 0; i < checkedCount; i++) {
                    File directory = this.currentDirectory;
                    File source = this.mCheckedFiles.get(i);
                    // Move keeps the original name with no uniqueness check. Moving into the
                    // folder the entry already sits in gives equal paths, which isSubdirectory
                    // treats as nested, so it is counted as an error.
                    File destination = FileUtils.getFile(directory, source.getName());
                    if (isSubdirectory(source, destination)) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Moving within the same directory hierarchy is not allowed.");
                        showErrorMessage(getString(R.string.text_recusive_msg));
                        this.errorCount++;
                    } else if (moveMulti(source, destination)) {
                        this.isPasted++;
                        if (source.isDirectory()) {
                            syncManager.syncDirectory(destination);
                        } else {
                            syncManager.syncFile(destination);
                        }
                        updateProgress(this.isPasted, this.totalFiles);
                    } else {
                        this.errorCount++;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            this.errorCount++;
        }
    }

    /**
     * Pattern yyyy-MM-dd (E) HH:mm:ss in the default locale and time zone. The fixed-width date
     * comes first, so comparing these strings orders by date for sort kind 2; within one day the
     * time decides.
     */
    private String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        return new SimpleDateFormat("yyyy-MM-dd (E) HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * Uses the reflected Formatter.formatFileSize(Context, long); if the Method is null, invoking
     * it throws and the catch supplies the fallback.
     */
    private String formatFileSize(File file) {
        try {
            return (String) formatter_formatFileSize.invoke(null, requireActivity(), file.length());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error formatting file size" + e);
            // Whole kilobytes by integer division: 5000 bytes gives 5000 / 1024 = "4 KB", and
            // anything under 1024 bytes gives "0 KB".
            return (file.length() / 1024) + " KB";
        }
    }

    /**
     * Cursor of every bookmark with id, name and path, which the bookmarks dialog uses as its
     * list.
     */
    private Cursor getBookmarks() {
        ContentResolver cr = requireActivity().getContentResolver();
        String[] projection = {"_id", "name", "path"};
        return cr.query(BookmarksProvider.CONTENT_URI, projection, null, null, null);
    }

    /**
     * Same query plus the "checked" column that binds the tick marks of the delete dialog.
     */
    private Cursor getBookmarksCursor() {
        ContentResolver cr = requireActivity().getContentResolver();
        String[] projection = {"_id", "name", "path", "checked"};
        return cr.query(BookmarksProvider.CONTENT_URI, projection, null, null, null);
    }

    /**
     * Maps each checked position, in the order it was ticked, to the row's name inside
     * currentDirectory. Positions only fit the list shown now, so this must run before browsing
     * elsewhere.
     */
    private ArrayList<File> getCheckedFiles() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCheckedFiles()");
        ArrayList<File> checkdFiles = new ArrayList<>();
        int size = this.listItem.size();
        if (size > 0) {
            FileExplorerAdapter fileExplorerAdapter = (FileExplorerAdapter) this.mListView.getAdapter();
            for (int i = 0; i < size; i++) {
                // getCheckedItems returns listItem itself, so index i walks the same list whose
                // size was read above.
                int checkedPosition = fileExplorerAdapter.getCheckedItems().get(i);
                Logger.d(LOG_TAG1, LOG_TAG2, "checkedPosition : " + checkedPosition);
                File checkedFileName = FileUtils.getFile(this.currentDirectory, mItems.get(checkedPosition).getData02());
                Logger.d(LOG_TAG1, LOG_TAG2, "checkedFileName : " + checkedFileName);
                checkdFiles.add(checkedFileName);
            }
        }
        return checkdFiles;
    }

    private String getDefaultMimeType(File file) {
        String extension = getFileExtension(file.getName());
        switch (extension) {
            case ".jpg":
            case ".png":
            case ".jpeg":
                return "image/*";
            case ".mp3":
                return "audio/mpeg";
            case ".mp4":
                return "video/mp4";
            case ".pdf":
                return "application/pdf";
            case ".txt":
                return "text/plain";
            default:
                return "*/*";
        }
    }

    /**
     * Returns the last dot and what follows, lower-cased: "Track.MP3" gives ".mp3". A dot at
     * position 0, as in ".bashrc", or no dot at all gives "".
     */
    private String getFileExtension(String fileName) {
        int dotPosition = fileName.lastIndexOf(".");
        return dotPosition > 0 ? fileName.substring(dotPosition).toLowerCase() : "";
    }

    /**
     * Three characters: 'd' for a folder or '_', then 'r' and 'w' or '_'; a readable file that
     * cannot be written gives "_r_".
     */
    private String getFilePermission(File file) {
        String isDir = file.isDirectory() ? "d" : "_";
        String canRead = file.canRead() ? "r" : "_";
        String canWrite = file.canWrite() ? "w" : "_";
        return isDir + canRead + canWrite;
    }

    /**
     * Builds a content URI through the FileProvider whose authority is the package name plus
     * ".fileprovider". A file outside the provider's configured paths throws
     * IllegalArgumentException, and null is returned.
     */
    private Uri getFileUri(File file) {
        try {
            return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "File URI is invalid: " + file.getAbsolutePath() + e);
            return null;
        } catch (Exception e2) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error in getFileUri():" + e2);
            return null;
        }
    }

    /**
     * Primary shared storage root; used as the default start folder, the home button target and
     * the base of the depth check in onBackPressed.
     */
    private void getInSdcardPath() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getInSdcardPath()");
        this.mInSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Parses res/xml/mimetypes into mMimeTypes. A parse or read failure is rethrown unchecked,
     * because openFile, sendFile and the long-press menu all read the table.
     */
    private void getMimeTypes() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getMimeTypes()");
        MimeTypeParser mimeTypeParser = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            this.mMimeTypes = mimeTypeParser.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "PreselectedChannelsActivity: XmlPullParserException - " + e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e2) {
            Logger.e(LOG_TAG1, LOG_TAG2, "PreselectedChannelsActivity: IOException - " + e2);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Counts path segments from parentPath down to impPath: "/storage/emulated/0" and
     * "/storage/emulated/0/DCIM/Camera" give 2, equal paths give 0.
     */
    public static int getRelativeDepth(String parentPath, String impPath) {
        try {
            File parentDir = new File(parentPath);
            File subDir = new File(impPath);
            String canonicalParentPath = parentDir.getCanonicalPath();
            String canonicalSubPath = subDir.getCanonicalPath();
            // The prefix test runs on canonical paths, so symbolic links and ".." are resolved
            // first.
            if (canonicalSubPath.startsWith(canonicalParentPath)) {
                String relativePath = canonicalSubPath.substring(canonicalParentPath.length());
                // The remainder starts with a separator, e.g. "/DCIM/Camera" splits into "",
                // "DCIM" and "Camera"; empty parts are skipped.
                String[] parts = relativePath.split(File.separator);
                int depth = 0;
                for (String part : parts) {
                    if (!part.isEmpty()) {
                        depth++;
                    }
                }
                return depth;
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // -1 when the path is not under the parent or canonicalization failed; onBackPressed then
        // treats it like the root.
        return -1;
    }

    /**
     * Builds one folder row. The size column shows the item count through a plural resource or the
     * no-items text, and the icon is the storage icon when the folder is the internal or external
     * storage root.
     */
    private void handleDirectory(File directory, ArrayList<Custom> folders, ArrayList<Custom> files, String lastModified, String permission, FileIconsHelper fileIconsHelper) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleDirectory() - dir.getAbsolutePath(): " + directory.getAbsolutePath());
        if (!directory.exists() || !directory.isDirectory()) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Invalid directory: " + directory.getAbsolutePath());
            return;
        }
        // "1" marks a folder whose lower-cased name contains the query, e.g. query "cam" and
        // folder "Camera"; the adapter draws such titles in a second colour.
        String data07 = (mQuery.isEmpty() || !directory.getName().toLowerCase().contains(this.mQuery)) ? "0" : "1";
        // Reading the child count costs one extra listing for every folder shown.
        int itemCount = FileUtils.getCountDirectoryItems(directory);
        String items = itemCount > 0 ? getResources().getQuantityString(R.plurals.numberOfFile, itemCount, Integer.valueOf(itemCount)) : getString(R.string.text_view_no_items);
        Drawable folderIcon = (directory.getAbsolutePath().equals(this.mInSdcardPath) || directory.getAbsolutePath().equals(this.mExSdcardPath)) ? fileIconsHelper.sdIcon : fileIconsHelper.folderIcon;
        folders.add(new Custom("a", folderIcon, directory.getName(), items, permission, lastModified, 0L, data07));
        Logger.d(LOG_TAG1, LOG_TAG2, "Directory added: " + directory.getName() + " with " + itemCount + " items.");
    }

    /**
     * Adds the file row right away with a generic icon and then asks a MIME-specific loader to
     * replace it. Only the MIME prefix picks the loader; the extension is passed along for the
     * fallback icon.
     */
    private void handleFile(File file, ArrayList<Custom> files, String lastModified, String permission, FileIconsHelper fileIconsHelper) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleFile() - file.getAbsolutePath(): " + file.getAbsolutePath());
        // Files that are missing or unreadable get no row at all.
        if (!file.exists() || !file.canRead()) {
            Logger.e(LOG_TAG1, LOG_TAG2, "파일이 존재하지 않거나 읽을 수 없습니다: " + file.getAbsolutePath());
            return;
        }
        String mimeType = FileUtils.getMimeTypeFromFileName(file.getName());
        String extension = FileUtils.getExtension(file.getName()).toLowerCase();
        Logger.d(LOG_TAG1, LOG_TAG2, "handleFile() - MimeType: " + mimeType + ", Extension: " + extension);
        Drawable defaultIcon = ContextCompat.getDrawable(this.mContext, R.drawable.file01_48);
        Custom fileItem = new Custom("b", defaultIcon, file.getName(), formatFileSize(file), permission, lastModified, file.length(), "0");
        files.add(fileItem);
        if (mimeType != null && mimeType.startsWith("image/")) {
            loadImageThumbnail(file, fileItem, mimeType, extension);
            return;
        }
        if (mimeType != null && mimeType.startsWith("video/")) {
            loadVideoThumbnail(file, fileItem, mimeType, extension);
            return;
        }
        if (mimeType != null && mimeType.startsWith("audio/")) {
            loadAudioThumbnail(file, fileItem, mimeType, extension);
            return;
        }
        loadDefaultThumbnail(fileItem, mimeType, extension);
    }

    /**
     * Runs the option picked in the long-press dialog; every branch works on mContextFile, the
     * long-pressed entry.
     */
    private void handleOptionAction(String key) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleOptionAction - actionKey : " + key);
        switch (key) {
            case "BOOKMARK_ADD":
                // Looks for a bookmark with this exact absolute path before inserting, so the same
                // path is not added twice from here.
                String[] selectionArgs = {this.mContextFile.getAbsolutePath()};
                ContentResolver cr = requireActivity().getContentResolver();
                Cursor cursor = cr.query(BookmarksProvider.CONTENT_URI, new String[]{"_id"}, "path=?", selectionArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("name", this.mContextFile.getName());
                    values.put("path", selectionArgs[0]);
                    requireActivity().getContentResolver().insert(BookmarksProvider.CONTENT_URI, values);
                    Toast.makeText(requireActivity(), R.string.text_bookmark_added, 0).show();
                    return;
                } else {
                    Toast.makeText(requireActivity(), R.string.text_bookmark_already_exists, 0).show();
                    cursor.close();
                    return;
                }
            case "COPY":
                // COPY and MOVE put only the long-pressed entry into mCheckedFiles and show Cancel
                // and Paste; the job starts when Paste is pressed in the target folder.
                this.mState = 11;
                this.mCheckedFiles = new ArrayList<>();
                this.mCheckedFiles.add(this.mContextFile);
                buttonPanelSelect(3);
                this.horizontalScrollView01.smoothScrollTo(0, 0);
                return;
            case "MOVE":
                this.mState = 12;
                this.mCheckedFiles = new ArrayList<>();
                this.mCheckedFiles.add(this.mContextFile);
                buttonPanelSelect(3);
                this.horizontalScrollView01.smoothScrollTo(0, 0);
                return;
            case "DELETE":
                // Dialog ids: 2 delete, 6 details, 8 compress, 3 rename; each reads mContextFile
                // and mContextText set by onItemLongClick.
                showDialog(2);
                return;
            case "DETAILS":
                showDialog(6);
                return;
            case "COMPRESS":
                showDialog(8);
                return;
            case "RENAME":
                showDialog(3);
                return;
            case "SEND":
                sendFile(this.mContextFile);
                return;
            case "OPEN":
                openFile(this.mContextFile);
                return;
            // CREATE_SHORTCUT shares the default branch. Keys starting with "APP_" carry an app
            // label after the four-character prefix, which openAppWithMIME matches.
            case "CREATE_SHORTCUT":
            default:
                if (key.startsWith("APP_")) {
                    openAppWithMIME(key.substring(4), this.mContextFile);
                    return;
                }
                return;
            case "EXTRACT":
                try {
                    // The progress bar is shown now and hidden in the ExtractManager callback,
                    // which first hops to the UI thread before touching views; the output folder
                    // is currentDirectory as a string, and MainActivity then refreshes the
                    // fragment.
                    this.mProgressBar.setVisibility(0);
                    new ExtractManager(success -> FileExplorerFragment.this.requireActivity().runOnUiThread(() -> {
                        FileExplorerFragment.this.mProgressBar.setVisibility(8);
                        if (success) {
                            Toast.makeText(FileExplorerFragment.this.requireContext(), R.string.text_extracting_success, 0).show();
                        } else {
                            Toast.makeText(FileExplorerFragment.this.requireContext(), R.string.text_extracting_error, 0).show();
                        }
                        ((MainActivity) FileExplorerFragment.this.requireActivity()).refreshFileExplorerFragment();
                    })).extract(this.mContextFile, this.currentDirectory + "");
                    return;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
        }
    }

    /**
     * Looks up Formatter.formatFileSize(Context, long) by reflection; any failure is swallowed and
     * leaves the Method null.
     */
    private static void initializeCupcakeInterface() {
        try {
            Class<?> formatterClass = Class.forName("android.text.format.Formatter");
            formatter_formatFileSize = formatterClass.getMethod("formatFileSize", Context.class, Long.TYPE);
        } catch (Exception e) {
        }
    }

    /**
     * String prefix test on canonical paths: true when destination equals source or lies inside
     * it. An IOException while resolving counts as not nested.
     */
    private boolean isSubdirectory(File source, File destination) {
        try {
            String sourcePath = source.getCanonicalPath();
            String destPath = destination.getCanonicalPath();
            return destPath.startsWith(sourcePath);
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error checking directory hierarchy" + e);
            return false;
        }
    }

    /**
     * Used by the shortcut buttons and the quick link; sets mStepsBack to 0 because the target is
     * not reached by stepping into folders.
     */
    private void jumpTo(File dir) {
        this.mStepsBack = 0;
        browseTo(dir);
    }

    /**
     * Audio files get a fixed drawable; nothing is read from the file.
     */
    private void loadAudioThumbnail(File file, Custom fileItem, String mimeType, String extension) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadAudioThumbnail() - file: " + file.getName() + ", MimeType: " + mimeType + ", Extension: " + extension);
        Drawable drawable = ContextCompat.getDrawable(this.mContext, R.drawable.file_mp3);
        updateFileItemIconOnMainThread(fileItem, drawable);
    }

    /**
     * Icon from MimeTypeIconMapper, or, when it has none, a drawable showing the extension as text
     * at size 13.
     */
    private void loadDefaultThumbnail(Custom fileItem, String mimeType, String extension) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadDefaultThumbnail() - MimeType: " + mimeType + ", Extension: " + extension);
        Drawable drawable = MimeTypeIconMapper.getDrawableIcon(mimeType, extension, requireContext());
        if (drawable == null) {
            drawable = ImageUtils.createTextImageDrawable(requireContext(), extension, 13);
        }
        updateFileItemIconOnMainThread(fileItem, drawable);
    }

    /**
     * Lists currentDirectory. Without a query all entries come back; with one, folders always stay
     * and files stay only when the lower-cased name contains the lower-cased query, so "cam" keeps
     * "IMG_Camera.JPG". Null on an exception or a refused listing, which refreshList treats as
     * empty.
     */
    private File[] loadFiles() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles()");
        try {
            if (this.mQuery.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "mQuery==null");
                return this.currentDirectory.listFiles();
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "mQuery!=null");
            return this.currentDirectory.listFiles((dir, name) -> new File(dir, name).isDirectory() || name.toLowerCase().contains(FileExplorerFragment.this.mQuery.toLowerCase()));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error loading files" + e);
            return null;
        }
    }

    /**
     * Glide decodes the image at 70x70, center-cropped, away from the main thread; the target
     * copies the result, or the placeholder when the load is cleared, into the row. The listener
     * only logs and returns false, so Glide goes on with its normal handling.
     */
    private void loadImageThumbnail(final File file, final Custom fileItem, String mimeType, String extension) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadImageThumbnail() - file: " + file.getName() + ", MimeType: " + mimeType + ", Extension: " + extension);
        Glide.with(this.mContext).load(file).placeholder(R.drawable.file01_48).error(R.drawable.file01_48).override(70, 70).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Logger.e(LOG_TAG1, LOG_TAG2, "loadImageThumbnail() - 이미지 로드 실패 - file.getName(): " + file.getName() + ", Error: " + e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                FileExplorerFragment.this.updateFileItemIconOnMainThread(fileItem, resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                FileExplorerFragment.this.updateFileItemIconOnMainThread(fileItem, placeholder);
            }
        });
    }

    /**
     * Grabs the frame at time 0 on its own thread, since MediaMetadataRetriever reads the file and
     * can take long. When the retriever throws, the generic icon stays.
     */
    private void loadVideoThumbnail(final File file, final Custom fileItem, String mimeType, String extension) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadVideoThumbnail() - file: " + file.getName() + ", MimeType: " + mimeType + ", Extension: " + extension);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());
                    Bitmap bitmap = retriever.getFrameAtTime(0L);
                    FileExplorerFragment.this.updateFileItemIconOnMainThread(fileItem, new BitmapDrawable(FileExplorerFragment.this.mContext.getResources(), bitmap));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "loadVideoThumbnail() - 동영상 썸네일 로드 실패 - file.getName(): " + file.getName() + ", Error: " + e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Rename only, with the same false result as runRename when the platform cannot rename the
     * path.
     */
    private boolean moveMulti(File sourceFile, File destinationFile) {
        return sourceFile.renameTo(destinationFile);
    }

    /**
     * Runs on the main thread after the worker is done. It dismisses the progress dialog and shows
     * a long toast with the outcome; only an error-free run returns to STATE_BROWSE, hides Cancel
     * and Paste and refreshes, so after a failure the paste bar stays up. The counters are reset
     * in every case.
     */
    private void onPostExecute(int mode) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob onPostExecute() cmd : " + mode);
        AppCompatDialog appCompatDialog = this.dialog;
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
        }
        Context context = requireContext();
        if (mode == 11) {
            if (this.errorCount > 0) {
                Toast.makeText(context, context.getString(R.string.text_copy_error_msg, "" + this.errorCount), 1).show();
            } else {
                Toast.makeText(context, R.string.text_copy_completed, 1).show();
            }
        } else if (mode == 12) {
            if (this.errorCount > 0) {
                Toast.makeText(context, context.getString(R.string.text_move_error_msg, "" + this.errorCount), 1).show();
            } else {
                Toast.makeText(context, R.string.text_move_completed, 1).show();
            }
        }
        if (this.errorCount == 0) {
            this.mState = 1;
            buttonPanelSelect(1);
            refreshList();
        }
        this.errorCount = 0;
        this.isPasted = 0;
        this.totalFiles = 0;
    }

    /**
     * Builds the progress dialog, which cannot be cancelled, and keeps its bar and two text views
     * for updateProgress; findViewById on the dialog works only after show() has created its
     * content.
     */
    private void onPreExecute() {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob onPreExecute()");
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(LayoutInflater.from(context).inflate(R.layout.progress_dialog_paste, (ViewGroup) null));
        builder.setCancelable(false);
        this.dialog = builder.create();
        this.dialog.show();
        this.progressBar = (ProgressBar) this.dialog.findViewById(R.id.progress_bar);
        this.progressPercentage = (TextView) this.dialog.findViewById(R.id.progress_percentage);
        this.progressFiles = (TextView) this.dialog.findViewById(R.id.progress_files);
    }

    /**
     * Opens the file with the app whose label equals appName. Matches are sorted with this app's
     * own package first and the rest by package name, so when two apps share a label the first in
     * that order is used.
     */
    private void openAppWithMIME(String appName, File file) {
        try {
            if (!file.exists()) {
                Toast.makeText(requireContext(), R.string.text_error_file_does_not_exists, 0).show();
                return;
            }
            Uri uriForFile = FileProvider.getUriForFile(requireContext(), "com.tordaro.SmartFileManager.fileprovider", file);
            String mimeType = this.mMimeTypes.getMimeType(file.getName());
            if (mimeType == null) {
                Toast.makeText(requireContext(), R.string.text_cannot_determine_mime_type, 0).show();
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uriForFile, mimeType);
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the chosen app read the content
            // URI.
            intent.addFlags(1);
            PackageManager packageManager = requireActivity().getPackageManager();
            // Returns only activities that declare a VIEW filter for this MIME type.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            // This app's own viewers come first, the rest by package name
            apps.sort(new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo o1, ResolveInfo o2) {
                    String aPName = o1.activityInfo.packageName;
                    String bPName = o2.activityInfo.packageName;
                    if (aPName.equals("com.tordaro.SmartFileManager")) {
                        return -1;
                    }
                    if (bPName.equals("com.tordaro.SmartFileManager")) {
                        return 1;
                    }
                    return aPName.compareTo(bPName);
                }
            });
            for (ResolveInfo resolveInfo : apps) {
                String appLabel = resolveInfo.loadLabel(packageManager).toString();
                if (appName.equals(appLabel)) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    startActivity(intent);
                    return;
                }
            }
            // Reached when no resolved activity has exactly that label.
            Toast.makeText(requireContext(), getString(R.string.text_no_apps_found) + " " + appName, 0).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), getString(R.string.text_error_opening_file) + e.getMessage(), 0).show();
            Logger.e(LOG_TAG1, LOG_TAG2, "Error opening file: " + e);
        }
    }

    /**
     * Opens a file in this app's own viewer by MIME type, falls back to a system VIEW chooser, and
     * in GET_CONTENT mode returns the file to the caller instead.
     */
    private void openFile(File aFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "openFile() - aFile : " + aFile);
        if (!aFile.exists()) {
            Toast.makeText(requireActivity(), R.string.text_error_file_does_not_exists, 0).show();
            return;
        }
        // APK files skip the MIME table and go to the package installer with read access;
        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
        if (aFile.toString().toLowerCase().endsWith(".apk")) {
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "openFile(1) - aFile : " + aFile);
                if (!aFile.exists()) {
                    Logger.e(LOG_TAG1, LOG_TAG2, getString(R.string.text_apk_not_found) + aFile);
                    Toast.makeText(requireContext(), "파일이 존재하지 않습니다.", 0).show();
                    return;
                }
                Uri apkUri = FileProvider.getUriForFile(requireActivity(), "com.tordaro.SmartFileManager.fileprovider", aFile);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.putExtra("apk_file_path", aFile.getAbsolutePath());
                intent.addFlags(1);
                intent.addFlags(268435456);
                requireActivity().startActivity(intent);
                return;
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Invalid file URI: " + aFile + e);
                return;
            } catch (Exception e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, e2);
                return;
            }
        }
        try {
            Uri uriForFile = FileProvider.getUriForFile(requireActivity(), "com.tordaro.SmartFileManager.fileprovider", aFile);
            // Routing order matters: "text/html" is tested before the general "text/" prefix so
            // HTML opens in HtmlViewerActivity and not in the text editor. A null MIME type opens
            // nothing.
            String mimeType = this.mMimeTypes.getMimeType(aFile.getName());
            String filePath = aFile.getAbsolutePath();
            if (mimeType != null) {
                if (mimeType.equals("text/html")) {
                    Intent intent2 = new Intent(requireActivity(), HtmlViewerActivity.class);
                    intent2.setData(Uri.fromFile(new File(filePath)));
                    intent2.putExtra("FILE_PATH", filePath);
                    requireActivity().startActivity(intent2);
                } else if (mimeType.startsWith("text/")) {
                    Intent intent3 = new Intent(requireActivity(), TextEditorActivity.class);
                    intent3.setData(Uri.fromFile(new File(filePath)));
                    requireActivity().startActivity(intent3);
                } else if (mimeType.startsWith("audio/")) {
                    Intent intent4 = new Intent(requireActivity(), MusicPlayerActivity.class);
                    intent4.putExtra("FILE_PATH", filePath);
                    requireActivity().startActivity(intent4);
                } else if (mimeType.startsWith("video/")) {
                    Intent intent5 = new Intent(requireActivity(), VideoPlayerActivity.class);
                    intent5.setData(Uri.fromFile(new File(filePath)));
                    // This extra holds the File object itself, which is Serializable, while the
                    // other viewers receive the path string.
                    intent5.putExtra("FILE_PATH", aFile);
                    requireActivity().startActivity(intent5);
                } else if (mimeType.equals("application/pdf")) {
                    Intent intent6 = new Intent(requireActivity(), PdfReaderActivity.class);
                    intent6.setData(Uri.fromFile(new File(filePath)));
                    intent6.putExtra("FILE_PATH", filePath);
                    requireActivity().startActivity(intent6);
                } else if (mimeType.startsWith("image/")) {
                    Intent intent7 = new Intent(requireActivity(), ImageViewerActivity.class);
                    intent7.setData(Uri.fromFile(new File(filePath)));
                    intent7.putExtra("FILE_PATH", filePath);
                    requireActivity().startActivity(intent7);
                } else {
                    Intent intent8 = new Intent("android.intent.action.VIEW");
                    intent8.setDataAndType(uriForFile, mimeType);
                    intent8.addFlags(1);
                    Logger.d(LOG_TAG1, LOG_TAG2, "openFile() - type : " + mimeType);
                    // When the activity was started with GET_CONTENT, the picked file is returned
                    // as the result instead of being opened, and the activity finishes.
                    Intent mintent = requireActivity().getIntent();
                    if (mintent != null && mintent.getAction() != null && mintent.getAction().equals("android.intent.action.GET_CONTENT")) {
                        intent8.setData(Uri.parse("content://com.tordaro.SmartFileManager/mimetype/" + aFile));
                        requireActivity();
                        // -1 is Activity.RESULT_OK.
                        requireActivity().setResult(-1, intent8);
                        requireActivity().finish();
                        return;
                    }
                    try {
                        requireActivity().startActivity(intent8);
                    } catch (ActivityNotFoundException e3) {
                        // No installed app handles the VIEW intent for this type.
                        Toast.makeText(requireActivity(), R.string.text_application_not_available, 0).show();
                    }
                }
            }
        } catch (Resources.NotFoundException e4) {
            Logger.e(LOG_TAG1, LOG_TAG2, e4);
        }
    }

    /**
     * Rebuilds mItems in argument order and installs a new adapter; refreshList passes the empty
     * thumbnails list first, so the rows end up as folders followed by files.
     */
    private void populateLists(List<Custom> folders, List<Custom> images, List<Custom> documents) {
        this.mItems.clear();
        this.mItems.addAll(folders);
        this.mItems.addAll(images);
        this.mItems.addAll(documents);
        updateAdapter();
    }

    /**
     * Skips hidden entries unless preferenceHiddenView is on. Folders go to folders through
     * handleDirectory and files to images through handleFile; the documents list passed to
     * handleDirectory receives no rows. An exception on one entry is logged and the loop moves on.
     */
    private void processFiles(File[] files, ArrayList<Custom> folders, ArrayList<Custom> images, ArrayList<Custom> documents, FileIconsHelper fileIconsHelper) {
        StringBuilder append = new StringBuilder().append("processFiles() - Total files to process: ");
        int length = files != null ? files.length : 0;
        Logger.d(LOG_TAG1, LOG_TAG2, append.append(length).toString());
        if (files == null || files.length == 0) {
            Logger.e(LOG_TAG1, LOG_TAG2, "No files to process.");
            return;
        }
        for (File currentFile : files) {
            try {
                if (this.preferenceHiddenView || !currentFile.isHidden()) {
                    if (!currentFile.exists()) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "File does not exist: " + currentFile.getAbsolutePath());
                    } else {
                        String formattedLastModified = formatDate(currentFile.lastModified());
                        String filePermission = getFilePermission(currentFile);
                        if (currentFile.isDirectory()) {
                            Logger.d(LOG_TAG1, LOG_TAG2, "processFiles() - handleDirectory() 함수 호출 - currentFile : " + currentFile);
                            handleDirectory(currentFile, folders, documents, formattedLastModified, filePermission, fileIconsHelper);
                        } else {
                            Logger.d(LOG_TAG1, LOG_TAG2, "processFiles() - handleFile() 함수 호출 - currentFile : " + currentFile);
                            handleFile(currentFile, images, formattedLastModified, filePermission, fileIconsHelper);
                        }
                    }
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Skipping hidden file: " + currentFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error processing file: " + currentFile.getAbsolutePath() + " Exception: " + e);
            }
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "processFiles() - Processing complete.");
    }

    /**
     * Deletes children depth-first, then the folder itself. It stops at the first failure and
     * returns false, and entries already deleted stay deleted; a folder whose listing is null,
     * such as an unreadable one, fails before anything is removed.
     */
    private boolean recursiveDelete(File toDelete, boolean showErrMsg) {
        Logger.d(LOG_TAG1, LOG_TAG2, "recursiveDelete()");
        File[] fileList = toDelete.listFiles();
        if (fileList == null) {
            if (showErrMsg) {
                Toast.makeText(requireActivity(), getString(R.string.text_error_deleting_folder, toDelete.getAbsolutePath()), 1).show();
            }
            return false;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                if (!recursiveDelete(file, showErrMsg)) {
                    return false;
                }
            } else if (!file.delete()) {
                if (showErrMsg) {
                    Toast.makeText(requireActivity(), getString(R.string.text_error_deleting_child_file, file.getAbsolutePath()), 1).show();
                    return false;
                }
                return false;
            }
        }
        if (toDelete.delete()) {
            return true;
        }
        if (showErrMsg) {
            Toast.makeText(requireActivity(), getString(R.string.text_error_deleting_folder, toDelete.getAbsolutePath()), 1).show();
            return false;
        }
        return false;
    }

    /**
     * Clears every bookmark's "checked" flag in the provider, queries a new cursor and empties the
     * pending list, so the next delete dialog opens with nothing ticked.
     */
    private void restartBookmarksChecked() {
        ContentValues values = new ContentValues();
        values.put("checked", (Integer) 0);
        requireActivity().getContentResolver().update(BookmarksProvider.CONTENT_URI, values, null, null);
        this.deleteBookmarksCursor = getBookmarksCursor();
        this.bookmarksToDelete.clear();
    }

    /**
     * Applies the position saved in onPause once and then resets it; index 0 means nothing to
     * restore, so a list paused at the top is left as is.
     */
    private void restoreListViewPosition() {
        if (this.listviewPositionIndex > 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Restoring ListView position: " + this.listviewPositionIndex + ", " + this.listviewPositionTop);
            this.mListView.setSelectionFromTop(this.listviewPositionIndex, this.listviewPositionTop);
            this.listviewPositionIndex = 0;
            this.listviewPositionTop = 0;
        }
    }

    /**
     * The toast picks folder or file wording by checking the new path after the attempt.
     */
    private void runRename(File fOld, File fNew) {
        int rez;
        Logger.d(LOG_TAG1, LOG_TAG2, "rename()");
        if (fOld.renameTo(fNew)) {
            refreshList();
            if (fNew.isDirectory()) {
                rez = R.string.text_folder_renamed;
            } else {
                rez = R.string.text_file_renamed;
            }
        } else if (fNew.isDirectory()) {
            rez = R.string.text_error_renaming_folder;
        } else {
            rez = R.string.text_error_renaming_file;
        }
        Toast.makeText(requireActivity(), rez, 0).show();
    }

    /**
     * Linear search by name over the adapter; no match leaves the selection unchanged.
     */
    private void selectInList(File selectFile) {
        final String fileName = selectFile.getName();
        FileExplorerAdapter mFileExplorerAdapter = (FileExplorerAdapter) this.mListView.getAdapter();
        int count = mFileExplorerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (mFileExplorerAdapter.getItem(i).equals(fileName)) {
                this.mListView.setSelection(i);
                return;
            }
        }
    }

    /**
     * Shares one file through a chooser with ACTION_SEND, the file name as subject and a content
     * URI as stream. The MIME type comes from the table with getDefaultMimeType as fallback; flag
     * 1 lets the receiving app read the URI.
     */
    private void sendFile(File aFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "sendFile()");
        try {
            String title = aFile.getName();
            String type = this.mMimeTypes.getMimeType(aFile.getName());
            if (type == null || type.isEmpty()) {
                Logger.w(LOG_TAG1, LOG_TAG2, "MIME Type is null or empty. Setting default MIME Type.");
                type = getDefaultMimeType(aFile);
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "Title to send: " + title);
            Logger.d(LOG_TAG1, LOG_TAG2, "MIME Type: " + type);
            Uri uri = getFileUri(aFile);
            if (uri == null) {
                Toast.makeText(requireActivity(), "error_file_uri", 0).show();
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(type);
            intent.putExtra("android.intent.extra.SUBJECT", title);
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.addFlags(1);
            startActivity(Intent.createChooser(intent, getString(R.string.text_send)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error in sendFile():" + e);
            Toast.makeText(requireActivity(), R.string.text_send_not_available, 0).show();
        }
    }

    /**
     * Adds the options menu through a MenuProvider tied to the view lifecycle at RESUMED, so the
     * items are present only while the view is resumed and go away with it.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // clear removes every item already in the menu, so only the entries below are
                // shown.
                menu.clear();
                menu.add(0, 1003, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_sorting)));
                menu.add(0, 1002, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_new_folder)));
                menu.add(0, 10005, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_quick_link_set)));
                menu.add(0, 1004, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_add_bookmark)));
                menu.add(0, 1005, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_refresh)));
                menu.add(0, 1007, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_view_hidden))).setCheckable(true);
                menu.add(0, 1006, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_statusbar_shortcut))).setCheckable(true);
                menu.add(0, 10004, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_app_settings)));
                menu.add(0, 1008, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_link_menu_recommend)));
                try {
                    // The privacy entry is added only when the consent manager reports that
                    // privacy options are required; an exception there just leaves it out.
                    if (FileExplorerFragment.this.googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        menu.add(0, 1119, 0, CommonUtils.stringFirstUpper(FileExplorerFragment.this.getString(R.string.text_privacy_settings)));
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                // Check marks mirror stored preferences: hidden view is a boolean, and status bar
                // integration counts as on only for the value "2".
                boolean hiddenView = FileExplorerFragment.this.prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW", false);
                MenuItem item7Hidden = menu.findItem(1007);
                item7Hidden.setChecked(hiddenView);
                String statusBarIntegration = FileExplorerFragment.this.prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
                boolean statusBarView = statusBarIntegration.equals("2");
                MenuItem item5Hidden = menu.findItem(1006);
                item5Hidden.setChecked(statusBarView);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                // 10005 opens the quick link dialog, 10004 the settings screen and 1008 the share
                // link.
                if (itemId == 10005) {
                    try {
                        FileExplorerFragment.this.showDialog(5);
                    } catch (Exception e3) {
                    }
                } else if (itemId == 10004) {
                    Intent appsettings = new Intent(FileExplorerFragment.this.requireActivity(), AppSettingsActivity.class);
                    FileExplorerFragment.this.startActivity(appsettings);
                } else if (itemId == 1008) {
                    SmartAppsUtils.linkAppShare(FileExplorerFragment.this.requireActivity());
                    return true;
                } else if (itemId == 1007) {
                    // Toggles the check, saves it and lists again; refreshList rereads
                    // PREFERENCE_HIDDEN_VIEW itself.
                    item.setChecked(!item.isChecked());
                    boolean hiddenFileView = item.isChecked();
                    SharedPreferences.Editor prefs = FileExplorerFragment.this.prefsDefault.edit();
                    prefs.putBoolean("PREFERENCE_HIDDEN_VIEW", hiddenFileView);
                    prefs.apply();
                    Logger.d(LOG_TAG1, LOG_TAG2, "hiddenFileView : " + hiddenFileView);
                    FileExplorerFragment.this.refreshList();
                    return true;
                } else {
                    try {
                        // Refresh goes through MainActivity instead of calling refreshList
                        // directly; sorting and new folder open dialogs 13 and 1.
                        if (itemId == 1005) {
                            ((MainActivity) FileExplorerFragment.this.requireActivity()).refreshFileExplorerFragment();
                            return false;
                        }
                        if (itemId == 1003) {
                            FileExplorerFragment.this.showDialog(13);
                            return false;
                        }
                        if (itemId == 1002) {
                            FileExplorerFragment.this.showDialog(1);
                            return false;
                        }
                    } catch (Exception e2) {
                        return false;
                    }
                    // Bookmarks the current folder unless a bookmark with the same path exists.
                    if (itemId == 1004) {
                        String[] selectionArgs = {FileExplorerFragment.this.currentDirectory.getAbsolutePath()};
                        ContentResolver cr = FileExplorerFragment.this.requireActivity().getContentResolver();
                        Cursor cursor = cr.query(BookmarksProvider.CONTENT_URI, new String[]{"_id"}, "path=?", selectionArgs, null);
                        if (!cursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            values.put("name", FileExplorerFragment.this.currentDirectory.getName());
                            values.put("path", selectionArgs[0]);
                            FileExplorerFragment.this.requireActivity().getContentResolver().insert(BookmarksProvider.CONTENT_URI, values);
                            Toast.makeText(FileExplorerFragment.this.requireActivity(), R.string.text_bookmark_added, 0).show();
                        } else {
                            Toast.makeText(FileExplorerFragment.this.requireActivity(), R.string.text_bookmark_already_exists, 0).show();
                        }
                    } else if (itemId == 1006) {
                        // Saves "2" or "0" and hands the parsed number, 2 or 0, to
                        // sendNotificationForNotiLink.
                        item.setChecked(!item.isChecked());
                        boolean statusBarView = item.isChecked();
                        String statusBarIntegration = statusBarView ? "2" : "0";
                        SharedPreferences.Editor prefs2 = FileExplorerFragment.this.prefsDefault.edit();
                        prefs2.putString("PREFERENCE_STATUSBAR_INTEGRATION", statusBarIntegration);
                        prefs2.apply();
                        int statusBarIntegrationSetting = Integer.parseInt(FileExplorerFragment.this.prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
                        TordaRoNotificationManager.sendNotificationForNotiLink(FileExplorerFragment.this.requireActivity(), statusBarIntegrationSetting);
                        Logger.d(LOG_TAG1, LOG_TAG2, "statusBarView : " + statusBarView);
                        return true;
                    } else if (itemId == 1119) {
                        try {
                            f_2.c(FileExplorerFragment.this.requireActivity(), formError -> {
                                if (formError != null) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" + formError.b());
                                }
                            });
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    }
                }
                return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Sets the action bar title to the path, the row count in parentheses and, during a search, a
     * label plus the query, e.g. "/storage/emulated/0  (12) " without a search.
     */
    private void showDirectoryContents() {
        String searchTitle;
        int filesCount;
        String currentDirectoryPath = this.currentDirectory.getAbsolutePath();
        Logger.d(LOG_TAG1, LOG_TAG2, "showDirectoryContents() - path : " + currentDirectoryPath);
        try {
            filesCount = this.mItems.size();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            filesCount = 0;
        }
        if (!this.mQuery.isEmpty()) {
            searchTitle = getString(R.string.text_title_bar_msg) + " " + this.mQuery;
        } else {
            searchTitle = "";
        }
        // The empty-state row is counted as 0 instead of 1.
        int filesCount2 = this.searchResultNull ? 0 : filesCount;
        try {
            ((MainActivity) requireActivity()).setActionBarTitle(currentDirectoryPath + "  (" + filesCount2 + ") " + searchTitle);
        } catch (Exception e2) {
            Logger.e(LOG_TAG1, LOG_TAG2, e2);
        }
    }

    /**
     * Safe to call from the paste worker: the toast is posted to the UI thread.
     */
    private void showErrorMessage(final String message) {
        Context context = requireContext();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FileExplorerFragment.this.requireContext(), message, 0).show();
            }
        });
    }

    /**
     * Exit dialog: the positive button finishes the activity, the negative one only dismisses.
     */
    private void showExitConfirmation() {
        CustomAlertDialog customDialog = new CustomAlertDialog(requireActivity(), getString(R.string.text_app_exit_title), getString(R.string.text_app_exit_message),
                (dialogInterface, which) -> FileExplorerFragment.this.requireActivity().finish(),
                (dialogInterface, which) -> dialogInterface.dismiss());
        customDialog.show();
    }

    /**
     * Null-safe; 0 is VISIBLE and 8 is GONE.
     */
    private void showLoadingIndicator(boolean status) {
        ProgressBar progressBar = this.mProgressBar;
        if (progressBar != null) {
            progressBar.setVisibility(status ? 0 : 8);
        }
    }

    /**
     * Uses one comparator for all three lists. Kind 1 and unknown kinds compare names, kind 2
     * compares the formatted date strings. Comparison is case-sensitive String order, so "Zeta"
     * sorts before "alpha".
     */
    private void sortItems(List<Custom> dirList, List<Custom> fileList, List<Custom> thumbnailList) {
        Comparator<Custom> comparator;
        switch (this.preferenceSortKind) {
            case 1:
                comparator = createComparator(Comparator.comparing(Custom::getData02));
                break;
            case 2:
                comparator = createComparator(Comparator.comparing(Custom::getData05));
                break;
            default:
                comparator = createComparator(Comparator.comparing(Custom::getData02));
                break;
        }
        dirList.sort(comparator);
        fileList.sort(comparator);
        thumbnailList.sort(comparator);
    }

    /**
     * Order matters: the dialog is shown and the total counted on the UI thread, then the copy or
     * move runs on the shared worker, and onPostExecute is posted back to the main looper.
     * totalFiles must be set before the worker starts because updateProgress divides by it.
     */
    private void startBackgroundPasteJob(final int mode) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob startBackgroundPasteJob() - cmd:" + mode);
        onPreExecute();
        this.totalFiles = calculateTotalFiles(this.mCheckedFiles);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                FileExplorerFragment.this.doInBackground(mode);
                FileExplorerFragment.this.pasteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileExplorerFragment.this.onPostExecute(mode);
                    }
                });
            }
        });
    }

    /**
     * At the filesystem root getParent is null and nothing changes; mStepsBack never drops below
     * 0.
     */
    private void upOneLevel() {
        Logger.d(LOG_TAG1, LOG_TAG2, "upOneLevel() - mStepsBack : " + this.mStepsBack);
        int i = this.mStepsBack;
        if (i > 0) {
            this.mStepsBack = i - 1;
        }
        if (this.currentDirectory.getParent() != null) {
            browseTo(this.currentDirectory.getParentFile());
        }
    }

    /**
     * Flags an empty list, then creates the adapter and installs it on the list view.
     */
    private void updateAdapter() {
        this.searchResultNull = this.mItems.isEmpty();
        this.mFileExplorerAdapter = new FileExplorerAdapter(requireActivity(), R.layout.fragment_explorer, this.mItems);
        this.mFileExplorerAdapter.setListItems(this.mItems, this.mListView.hasTextFilter(), this.currentDirectory, this.mMimeTypes);
        this.mListView.setAdapter(this.mFileExplorerAdapter);
    }

    /**
     * Called from Glide and worker threads; the icon swap and notifyDataSetChanged go through
     * runOnUiThread, and are skipped with a log when mContext is not an Activity.
     */
    private void updateFileItemIconOnMainThread(final Custom fileItem, final Drawable drawable) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateFileItemIconOnMainThread()");
        Context context = this.mContext;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileItem.setIcon(drawable);
                    FileExplorerFragment.this.mFileExplorerAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "mContext is not an instance of Activity. UI update skipped.");
        }
    }

    /**
     * Posts a progress update to the dialog.
     */
    private void updateProgress(int filesCopied, int totalFiles) {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob updateProgress() - filesProcessed:" + filesCopied);
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundPasteJob updateProgress() - totalFiles:" + totalFiles);
        // Empty folders count as zero files, so the total may be 0
        final int progress = totalFiles > 0 ? (filesCopied * 100) / totalFiles : 0;
        // Example: 3 of 8 gives 300 / 8 = 37 percent, shown as "37%" and "3/8". The values are
        // captured before posting, so the UI shows the numbers of this call.
        this.pasteHandler.post(new Runnable() {
            @Override
            public void run() {
                FileExplorerFragment.this.progressBar.setProgress(progress);
                FileExplorerFragment.this.progressPercentage.setText(progress + "%");
                FileExplorerFragment.this.progressFiles.setText(filesCopied + "/" + totalFiles);
            }
        });
    }

    /**
     * Trims and saves both values. The button label changes only for a non-empty title, and an
     * empty path makes the quick link button open this dialog again instead of jumping.
     */
    private void updateQuickLink(String title, String path) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateQuickLink() - title, path : " + title + ", " + path);
        this.preferenceQuickLinkTitle = title.trim();
        this.preferenceQuickLinkPath = path.trim();
        SharedPreferences.Editor prefs = this.prefsDefault.edit();
        prefs.putString("PREFERENCE_QUICK_LINK_TITLE", this.preferenceQuickLinkTitle);
        prefs.putString("PREFERENCE_QUICK_LINK_PATH", this.preferenceQuickLinkPath);
        prefs.apply();
        if (!this.preferenceQuickLinkTitle.isEmpty()) {
            this.buttonQuickLink.setText(this.preferenceQuickLinkTitle);
        }
        Toast.makeText(requireActivity(), R.string.text_completed, 0).show();
    }

    /**
     * 1 shows the main bar without Cancel and Paste, 2 swaps to the selection bar, 3 shows the
     * main bar with Cancel and Paste for a pending copy or move. Other values change nothing.
     */
    public void buttonPanelSelect(int s) {
        Logger.d(LOG_TAG1, LOG_TAG2, "buttonPanelSelect(s) : " + s);
        if (s == 1) {
            this.horizontalScrollView01.setVisibility(View.VISIBLE);
            this.horizontalScrollView02.setVisibility(View.GONE);
            this.buttonCommandCancel.setVisibility(View.GONE);
            this.buttonCommandPaste.setVisibility(View.GONE);
            return;
        }
        if (s == 2) {
            this.horizontalScrollView01.setVisibility(View.GONE);
            this.horizontalScrollView02.setVisibility(View.VISIBLE);
            return;
        }
        if (s == 3) {
            this.horizontalScrollView01.setVisibility(View.VISIBLE);
            this.horizontalScrollView02.setVisibility(View.GONE);
            this.buttonCommandCancel.setVisibility(View.VISIBLE);
            this.buttonCommandPaste.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to _checkbox when it is set; otherwise the fragment reports unchecked, and
     * setChecked and toggle do nothing.
     */
    @Override
    public boolean isChecked() {
        return this._checkbox != null && this._checkbox.isChecked();
    }

    /**
     * Goes up one folder while the current path lies below internal storage, depth above 0. At the
     * storage root or outside it, including an external card, it replaces this fragment with
     * MainFragment in frame_container. Returns true either way, so the back press is consumed.
     */
    @Override
    public boolean onBackPressed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - mInSdcardPath: " + this.mInSdcardPath);
        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - currentDirectory.getPath(): " + this.currentDirectory.getPath());
        int depth = getRelativeDepth(this.mInSdcardPath, this.currentDirectory.getPath());
        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - depth: " + depth);
        if (depth > 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - Navigating up one level");
            upOneLevel();
            return true;
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - Showing exit confirmation");
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, new MainFragment(), "MainFragment");
        transaction.commit();
        return true;
    }

    /**
     * Dispatches by view id for the shortcut buttons, the scroll arrows, the selection bar and the
     * paste bar.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonQuickLink) {
            // The quick link is reread from preferences so a value saved in the dialog takes
            // effect without waiting for onResume.
            this.preferenceQuickLinkTitle = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_quick_link));
            this.preferenceQuickLinkPath = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");
            if (!this.preferenceQuickLinkPath.isEmpty()) {
                jumpTo(new File(this.preferenceQuickLinkPath));
                return;
            } else {
                try {
                    showDialog(5);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
        if (id == R.id.buttonHome) {
            if (this.mInSdcardPath.trim().isEmpty()) {
                Toast.makeText(requireActivity(), "Not found!", 0).show();
                return;
            } else {
                jumpTo(new File(this.mInSdcardPath));
                return;
            }
        }
        if (id == R.id.buttonExSdcard) {
            try {
                // The external card path is looked up again on each press, so a card inserted
                // after the view was created is found.
                this.mExSdcardPath = FileUtils.getMicroSDCardDirectory(requireActivity());
                if (this.mExSdcardPath.trim().isEmpty()) {
                    Toast.makeText(requireActivity(), getString(R.string.text_text_no_sdcard), 0).show();
                } else {
                    jumpTo(new File(this.mExSdcardPath));
                }
                return;
            } catch (Exception e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, e2);
                return;
            }
        }
        if (id == R.id.buttonGallery) {
            try {
                File primarySdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The public folder is used even when it does not exist; browseTo then only logs.
                jumpTo(new File("" + primarySdCard));
                return;
            } catch (Exception e3) {
                return;
            }
        }
        if (id == R.id.buttonVideos) {
            try {
                File primarySdCard2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                jumpTo(new File("" + primarySdCard2));
                return;
            } catch (Exception e4) {
                return;
            }
        }
        if (id == R.id.buttonMusic) {
            try {
                File primarySdCard3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                jumpTo(new File("" + primarySdCard3));
                return;
            } catch (Exception e5) {
                return;
            }
        }
        if (id == R.id.buttonDocuments) {
            try {
                // NoSuchFieldError is caught in case DIRECTORY_DOCUMENTS is absent at runtime.
                try {
                    File primarySdCard4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    jumpTo(new File("" + primarySdCard4));
                    return;
                } catch (NoSuchFieldError e6) {
                    return;
                }
            } catch (Exception e7) {
                return;
            }
        }
        if (id == R.id.buttonDownload) {
            try {
                File primarySdCard5 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                jumpTo(new File("" + primarySdCard5));
                return;
            } catch (Exception e8) {
                return;
            }
        }
        if (id == R.id.buttonUpDirectory) {
            upOneLevel();
            return;
        }
        if (id == R.id.buttonRight) {
            // buttonRight scrolls the bar back to its start and buttonLeft to its end, 66 being
            // View.FOCUS_RIGHT; the second bar works the same way.
            this.horizontalScrollView01.smoothScrollTo(0, 0);
            return;
        }
        if (id == R.id.buttonLeft) {
            this.horizontalScrollView01.fullScroll(66);
            return;
        }
        if (id == R.id.buttonRight2) {
            this.horizontalScrollView02.smoothScrollTo(0, 0);
            return;
        }
        if (id == R.id.buttonLeft2) {
            this.horizontalScrollView02.fullScroll(66);
            return;
        }
        // Cancel empties the selection; re-binding the rows unchecks their boxes.
        if (id == R.id.buttonMultiCancel) {
            buttonPanelSelect(1);
            this.mFileExplorerAdapter.deselectAllItems();
            return;
        }
        if (id == R.id.buttonMultiDelete) {
            showDialog(23);
            return;
        }
        if (id == R.id.buttonMultiCopy) {
            // Copy and move capture the checked files now, before navigation rebuilds the list,
            // and show Cancel and Paste.
            this.mState = 11;
            this.mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            this.horizontalScrollView01.smoothScrollTo(0, 0);
            return;
        }
        if (id == R.id.buttonMultiMove) {
            this.mState = 12;
            this.mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            this.horizontalScrollView01.smoothScrollTo(0, 0);
            return;
        }
        if (id == R.id.buttonMultiCompressZip) {
            this.mCheckedFiles = getCheckedFiles();
            showDialog(11);
            return;
        }
        if (id == R.id.buttonCommandCancel) {
            buttonPanelSelect(1);
            this.mFileExplorerAdapter.deselectAllItems();
            return;
        }
        if (id == R.id.buttonCommandPaste) {
            // mState is 11 or 12 here after copy or move; any other value makes doInBackground do
            // nothing and onPostExecute only reset counters.
            commandMultiPaste(this.mState);
            return;
        }
        if (id == R.id.buttonSelectAll) {
            Logger.d(LOG_TAG1, LOG_TAG2, "buttonSelectAll getCount :" + this.mListView.getCount());
            this.mFileExplorerAdapter.selectAllItems();
            // preferenceToast decides whether the select-all confirmation toast is shown.
            if (this.preferenceToast) {
                Toast.makeText(requireActivity(), R.string.text_select_all, 1).show();
                return;
            }
            return;
        }
        if (id == R.id.buttonUnSelectAll) {
            Logger.d(LOG_TAG1, LOG_TAG2, "buttonUnselectAll getCount :" + this.mListView.getCount());
            this.mFileExplorerAdapter.deselectAllItems();
            if (this.preferenceToast) {
                Toast.makeText(requireActivity(), R.string.text_unselect_all, 1).show();
            }
        }
    }

    /**
     * Caches the activity, context and input manager, starts consent gathering, registers the
     * result launcher and asks for storage access.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        // Kept for helpers that run later or on other threads, such as the thumbnail callbacks.
        this.mActivity = requireActivity();
        this.mContext = requireContext();
        this.imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + this.googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + this.googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + this.googleMobileAdsConsentManager.isPrivacyOptionsRequired());
        // The consent result is only logged here; whether ads show is checked later by the banner
        // manager.
        this.googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            if (consentError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻지 못함 - " + String.format("%s: %s", Integer.valueOf(consentError.a()), consentError.b()));
            }
            if (FileExplorerFragment.this.googleMobileAdsConsentManager.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻음->" + FileExplorerFragment.this.googleMobileAdsConsentManager.canRequestAds());
            }
        });
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                FileExplorerFragment.this.getActivity();
                // -1 is RESULT_OK; other result codes show nothing. On API 30 and above the
                // all-files-access state is read back from Environment.isExternalStorageManager,
                // below that the write permission is checked.
                if (result.getResultCode() == -1) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (Environment.isExternalStorageManager()) {
                            Toast.makeText(FileExplorerFragment.this.getContext(), FileExplorerFragment.this.getString(R.string.text_permission_granted_message), 0).show();
                            return;
                        } else {
                            Toast.makeText(FileExplorerFragment.this.getContext(), FileExplorerFragment.this.getString(R.string.text_permission_denied_message), 0).show();
                            return;
                        }
                    }
                    if (ContextCompat.checkSelfPermission(FileExplorerFragment.this.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        Toast.makeText(FileExplorerFragment.this.getContext(), FileExplorerFragment.this.getString(R.string.text_permission_granted_message), 0).show();
                    } else {
                        Toast.makeText(FileExplorerFragment.this.getContext(), FileExplorerFragment.this.getString(R.string.text_permission_denied_message), 0).show();
                    }
                }
            }
        });
        // Both callbacks are empty; outcomes show only as toasts from the launcher callback or
        // onRequestPermissionsResult.
        requestManageExternalStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        });
    }

    /**
     * Reuses one inflated root across view recreations: later calls detach the root from its old
     * parent so it can be attached again. The first call clears the container before inflating.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        if (this.mRootView == null) {
            container.removeAllViews();
            try {
                this.mRootView = inflater.inflate(R.layout.fragment_explorer, container, false);
            } catch (InflateException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else {
            ViewGroup parent = (ViewGroup) this.mRootView.getParent();
            if (parent != null) {
                parent.removeView(this.mRootView);
            }
        }
        return this.mRootView;
    }

    /**
     * Releases the banner and cancels pending thumbnail work before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        AdmobBannerManager admobBannerManager = this.bannerAdManager;
        if (admobBannerManager != null) {
            admobBannerManager.destroy();
        }
        ImageLoader imageLoader = this.mThumbnailLoader;
        if (imageLoader != null) {
            imageLoader.cancel();
            this.mThumbnailLoader = null;
        }
        super.onDestroy();
    }

    /**
     * Detaches the cached root by clearing its parent, so the next onCreateView can attach it
     * again.
     */
    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        super.onDestroyView();
        try {
            if (mRootView != null) {
                ViewGroup parent = (ViewGroup) mRootView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Opens the option dialog for a long-pressed row; returns true so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-pressed row becomes the context for every option and dialog: its name, icon and
        // the file in currentDirectory.
        this.mContextText = this.mItems.get(position).getData02();
        this.mContextIcon = this.mItems.get(position).getData01();
        this.mContextFile = FileUtils.getFile(this.currentDirectory, this.mContextText);
        final ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(getString(R.string.text_details), Integer.valueOf(R.mipmap.ic_launcher), "DETAILS"));
        options.add(new OptionItem(getString(R.string.text_add_bookmark), Integer.valueOf(R.mipmap.ic_launcher), "BOOKMARK_ADD"));
        // Folders get no OPEN, SEND or per-app entries.
        if (!this.mContextFile.isDirectory()) {
            options.add(new OptionItem(getString(R.string.text_open), Integer.valueOf(R.mipmap.ic_launcher), "OPEN"));
            options.add(new OptionItem(getString(R.string.text_send), Integer.valueOf(R.mipmap.ic_launcher), "SEND"));
        }
        options.add(new OptionItem(getString(R.string.text_copy), Integer.valueOf(R.mipmap.ic_launcher), "COPY"));
        options.add(new OptionItem(getString(R.string.text_move), Integer.valueOf(R.mipmap.ic_launcher), "MOVE"));
        options.add(new OptionItem(getString(R.string.text_delete), Integer.valueOf(R.mipmap.ic_launcher), "DELETE"));
        options.add(new OptionItem(getString(R.string.text_rename), Integer.valueOf(R.mipmap.ic_launcher), "RENAME"));
        // Zip archives offer EXTRACT in place of COMPRESS.
        if (FileUtils.checkIfZipArchive(this.mContextFile)) {
            options.add(new OptionItem(getString(R.string.text_extract), Integer.valueOf(R.mipmap.ic_launcher), "EXTRACT"));
        } else {
            options.add(new OptionItem(getString(R.string.text_compress), Integer.valueOf(R.mipmap.ic_launcher), "COMPRESS"));
        }
        if (!this.mContextFile.isDirectory()) {
            PackageManager pm = requireActivity().getPackageManager();
            String type = this.mMimeTypes.getMimeType(this.mContextFile.getName());
            if (type != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // A file URI is enough here because the intent is only used to query handlers and
                // is never started.
                intent.setDataAndType(Uri.fromFile(this.mContextFile), type);
                List<ResolveInfo> resolvedApps = pm.queryIntentActivities(intent, 0);
                // This app's own viewers come first, the rest by package name
                resolvedApps.sort(new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo o1, ResolveInfo o2) {
                        String aPName = o1.activityInfo.packageName;
                        String bPName = o2.activityInfo.packageName;
                        if (aPName.equals("com.tordaro.SmartFileManager")) {
                            return -1;
                        }
                        if (bPName.equals("com.tordaro.SmartFileManager")) {
                            return 1;
                        }
                        return aPName.compareTo(bPName);
                    }
                });
                for (ResolveInfo appInfo : resolvedApps) {
                    String name = appInfo.loadLabel(pm).toString();
                    Drawable icon = appInfo.loadIcon(pm);
                    // The key repeats the label after "APP_" so handleOptionAction can find the
                    // app again by label.
                    options.add(new OptionItem(name, icon, "APP_" + name));
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(this.mContextText);
        ListView optionsListView = new ListView(requireContext());
        optionsListView.setDivider(null);
        optionsListView.setDividerHeight(0);
        optionsListView.setAdapter(new FileExplorerOptionAdapter(requireContext(), options));
        builder.setView(optionsListView);
        final AlertDialog dialog = builder.create();
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent2, View view2, int which, long id2) {
                // Dismissed before acting, so a dialog opened by the action is not stacked on this
                // one.
                dialog.dismiss();
                OptionItem selectedOption = options.get(which);
                FileExplorerFragment.this.handleOptionAction(selectedOption.key());
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Long-pressing the quick link button always opens its edit dialog; returns true for any view
     * so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonQuickLink) {
            try {
                showDialog(5);
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Pauses the banner and saves the list position for restoreListViewPosition.
     */
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        AdmobBannerManager admobBannerManager = this.bannerAdManager;
        if (admobBannerManager != null) {
            admobBannerManager.pause();
        }
        try {
            this.listviewPositionIndex = this.mListView.getFirstVisiblePosition();
            View topView = this.mListView.getChildAt(0);
            // Offset measured from the list padding, as setSelectionFromTop expects; 0 when no row
            // is laid out.
            this.listviewPositionTop = topView != null ? topView.getTop() - this.mListView.getPaddingTop() : 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() listviewPositionIndex, listviewPositionTop : " + String.valueOf(this.listviewPositionIndex) + ", " + String.valueOf(this.listviewPositionTop));
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Reacts only to REQUEST_WRITE_STORAGE. grantResults[0] belongs to READ_EXTERNAL_STORAGE, the
     * first permission requested, and 0 means granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Toast.makeText(requireContext(), getString(R.string.text_permission_granted_message), 0).show();
                    return;
                } else {
                    Toast.makeText(requireContext(), getString(R.string.text_permission_denied_message), 0).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Rereads preferences, picks the folder to show, lists it and resumes the banner.
     */
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        FirebaseAnalyticsManager firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance(requireContext());
        firebaseAnalyticsManager.logScreenView("FILE_FileExplorerFragment", "FILE_FileExplorerFragment");
        ((MainActivity) requireActivity()).setActionBarTitleNum(0);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_01);
        // Read again on each resume so changes made in settings apply; parseInt throws if a
        // numeric preference holds other text.
        this.preferenceToast = this.prefsDefault.getBoolean("PREFERENCE_TOAST", true);
        this.preferenceBackgroundTheme = this.prefsDefault.getString("PREFERENCE_BACKGROUND_THEME", "A");
        this.preferenceFontsizeOutput = this.prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
        this.preferenceTypeFace = this.prefsDefault.getString("PREFERENCE_TYPEFACE", "default");
        this.preferenceTextStyle = this.prefsDefault.getBoolean("PREFERENCE_TEXTSTYLE", false);
        this.preferenceShakeUse = this.prefsDefault.getBoolean("PREFERENCE_SHAKE_USE", false);
        this.preferenceShakeValue = Integer.parseInt(this.prefsDefault.getString("PREFERENCE_SHAKE_VALUE", "1500"));
        this.preferenceShakeAction = Integer.parseInt(this.prefsDefault.getString("PREFERENCE_SHAKE_ACTION", "7"));
        this.preferenceButtonTheme = this.prefsDefault.getString("PREFERENCE_BUTTON_THEME", "A");
        this.preferenceSortKind = Integer.parseInt(this.prefsDefault.getString("PREFERENCE_SORT_KIND", "1"));
        this.preferenceSortTypeB = this.prefsDefault.getString("PREFERENCE_SORT_TYPE", "1");
        this.preferenceHiddenView = this.prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW", false);
        this.preferenceQuickLinkTitle = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_quick_link));
        this.preferenceQuickLinkPath = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");
        this.preferenceSortType = this.preferenceSortTypeB.equals("1");
        if (!this.preferenceQuickLinkTitle.isEmpty()) {
            this.buttonQuickLink.setText(this.preferenceQuickLinkTitle);
        }
        this.main_layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackgroundContent));
        this.currentDirectory.canRead();
        // After a search the folder is listed again with the query kept; otherwise the shortcut
        // and widget paths may replace currentDirectory and the query is cleared.
        if (this.mMode.equals("SEARCH")) {
            browseTo(this.currentDirectory);
            this.mMode = "";
            // 66 is FOCUS_RIGHT: scrolls the top bar to its end.
            this.horizontalScrollView01.fullScroll(66);
        } else {
            try {
                if (!this.mShortcutsPath.isEmpty()) {
                    this.currentDirectory = new File(this.mShortcutsPath);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            try {
                if (!TextUtils.isEmpty(this.mDirPathFromWidget)) {
                    File dir = new File(this.mDirPathFromWidget);
                    if (dir.exists() && dir.isDirectory()) {
                        this.currentDirectory = dir;
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "Invalid directory path: " + this.mDirPathFromWidget);
                    }
                }
            } catch (Exception e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error while setting directory from widget:" + e2);
            }
            this.mMode = "";
            this.mQuery = "";
            browseTo(this.currentDirectory);
        }
        if (this.mListView != null) {
            // Focus is requested after layout, by posting, so keyboard and D-pad navigation start
            // in the list.
            this.mListView.post(() -> {
                FileExplorerFragment.this.mListView.requestFocus();
                FileExplorerFragment.this.mListView.requestFocusFromTouch();
            });
        }
        this.mEnd01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "App loading time: " + (this.mEnd01 - this.mStart01) + " milliseconds");
        AdmobBannerManager admobBannerManager = this.bannerAdManager;
        if (admobBannerManager != null) {
            admobBannerManager.resume();
        }
    }

    /**
     * Saves the folder, the long-pressed file, its name and mStepsBack for onViewCreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState() - " + outState);
        outState.putString(BUNDLE_CURRENT_DIRECTORY, this.currentDirectory.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_FILE, this.mContextFile.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_TEXT, this.mContextText);
        outState.putInt(BUNDLE_STEPS_BACK, this.mStepsBack);
        super.onSaveInstanceState(outState);
    }

    /**
     * Records the start time for the loading-time log in onResume.
     */
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        this.mStart01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "mStart01");
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    /**
     * Finds the views, wires listeners, loads the MIME table and storage paths, reads the
     * launching intent and saved state, and sets currentDirectory; listing happens later in
     * onResume.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        try {
            // Without arguments the Bundle is null; the NullPointerException is caught and turned
            // into an empty path.
            this.mShortcutsPath = bundle.getString("SHORTCUTSPATH");
        } catch (NullPointerException npe) {
            this.mShortcutsPath = "";
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() - mShortcutsPath : " + this.mShortcutsPath);
        super.onViewCreated(view, savedInstanceState);
        // setupMenu needs getViewLifecycleOwner, which is available from this callback on.
        setupMenu();
        // prefsDefault must be set before onResume and refreshList read it.
        this.prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        this.main_layout = (LinearLayout) requireView().findViewById(R.id.main_layout);
        // Handler on the main looper that passes messages to the default handling only.
        this.currentHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        this.mMode = "LIST";
        this.main_layout = (LinearLayout) requireView().findViewById(R.id.main_layout);
        this.horizontalScrollView01 = (HorizontalScrollView) requireView().findViewById(R.id.horizontalScrollView01);
        this.horizontalScrollView02 = (HorizontalScrollView) requireView().findViewById(R.id.horizontalScrollView02);
        this.horizontalScrollView01.setFocusable(false);
        this.horizontalScrollView01.setFocusableInTouchMode(false);
        this.horizontalScrollView02.setFocusable(false);
        this.horizontalScrollView02.setFocusableInTouchMode(false);
        this.mListView = (ListView) requireView().findViewById(android.R.id.list);
        this.mListView.setFocusable(true);
        this.mListView.setFocusableInTouchMode(true);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
                // A folder tap counts one step deeper; a file tap goes to browseTo, which opens
                // it.
                final String filename = FileExplorerFragment.this.mItems.get(position).getData02();
                final File checked = FileUtils.getFile(FileExplorerFragment.this.currentDirectory.getAbsolutePath(), filename);
                if (checked.isDirectory()) {
                    FileExplorerFragment.this.mStepsBack++;
                }
                FileExplorerFragment.this.browseTo(checked);
            }
        });
        this.mListView.setOnItemLongClickListener(this);
        this.buttonQuickLink = (Button) requireView().findViewById(R.id.buttonQuickLink);
        this.buttonSdcard = (Button) requireView().findViewById(R.id.buttonHome);
        this.buttonExSdcard = (Button) requireView().findViewById(R.id.buttonExSdcard);
        this.buttonGallery = (Button) requireView().findViewById(R.id.buttonGallery);
        this.buttonVideos = (Button) requireView().findViewById(R.id.buttonVideos);
        this.buttonMusic = (Button) requireView().findViewById(R.id.buttonMusic);
        this.buttonDocuments = (Button) requireView().findViewById(R.id.buttonDocuments);
        this.buttonDownload = (Button) requireView().findViewById(R.id.buttonDownload);
        this.buttonUpDirectory = (Button) requireView().findViewById(R.id.buttonUpDirectory);
        this.buttonLeft = (ImageButton) requireView().findViewById(R.id.buttonLeft);
        this.buttonRight = (ImageButton) requireView().findViewById(R.id.buttonRight);
        this.buttonMultiCancel = (Button) requireView().findViewById(R.id.buttonMultiCancel);
        this.buttonMultiMove = (Button) requireView().findViewById(R.id.buttonMultiMove);
        this.buttonMultiCopy = (Button) requireView().findViewById(R.id.buttonMultiCopy);
        this.buttonMultiDelete = (Button) requireView().findViewById(R.id.buttonMultiDelete);
        this.buttonMultiCompressZip = (Button) requireView().findViewById(R.id.buttonMultiCompressZip);
        this.buttonLeft2 = (ImageButton) requireView().findViewById(R.id.buttonLeft2);
        this.buttonRight2 = (ImageButton) requireView().findViewById(R.id.buttonRight2);
        this.buttonCommandCancel = (Button) requireView().findViewById(R.id.buttonCommandCancel);
        this.buttonCommandPaste = (Button) requireView().findViewById(R.id.buttonCommandPaste);
        this.buttonSelectAll = (Button) requireView().findViewById(R.id.buttonSelectAll);
        this.buttonUnSelectAll = (Button) requireView().findViewById(R.id.buttonUnSelectAll);
        this.buttonQuickLink.setOnClickListener(this);
        this.buttonQuickLink.setOnLongClickListener(this);
        this.buttonSdcard.setOnClickListener(this);
        this.buttonExSdcard.setOnClickListener(this);
        this.buttonGallery.setOnClickListener(this);
        this.buttonVideos.setOnClickListener(this);
        this.buttonMusic.setOnClickListener(this);
        this.buttonDocuments.setOnClickListener(this);
        this.buttonDownload.setOnClickListener(this);
        this.buttonUpDirectory.setOnClickListener(this);
        this.buttonLeft.setOnClickListener(this);
        this.buttonRight.setOnClickListener(this);
        this.buttonMultiCancel.setOnClickListener(this);
        this.buttonMultiMove.setOnClickListener(this);
        this.buttonMultiCopy.setOnClickListener(this);
        this.buttonMultiDelete.setOnClickListener(this);
        this.buttonMultiCompressZip.setOnClickListener(this);
        this.buttonLeft2.setOnClickListener(this);
        this.buttonRight2.setOnClickListener(this);
        this.buttonCommandCancel.setOnClickListener(this);
        this.buttonCommandPaste.setOnClickListener(this);
        this.buttonSelectAll.setOnClickListener(this);
        this.buttonUnSelectAll.setOnClickListener(this);
        this.mProgressBar = (ProgressBar) requireView().findViewById(R.id.file_explorer_progress_bar);
        this.mListView.setOnCreateContextMenuListener(this);
        this.mListView.setEmptyView(requireView().findViewById(R.id.empty));
        this.mListView.setTextFilterEnabled(true);
        this.mListView.requestFocus();
        this.mListView.requestFocusFromTouch();
        // On first creation mState is still its initial 0, so the main bar is shown.
        if (this.mState != 4) {
            buttonPanelSelect(1);
        }
        getMimeTypes();
        getInSdcardPath();
        try {
            // A null external card path hides the external card button.
            this.mExSdcardPath = FileUtils.getMicroSDCardDirectory2(requireActivity());
            if (this.mExSdcardPath == null) {
                this.buttonExSdcard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        this.mState = 1;
        Intent intent = requireActivity().getIntent();
        String intentAction = intent.getAction();
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onActivityCreated() - DIR_PATH_FROM_WIDGET : " + intent.getStringExtra("DIR_PATH_FROM_WIDGET"));
            this.mDirPathFromWidget = intent.getStringExtra("DIR_PATH_FROM_WIDGET");
        } catch (Exception e2) {
            Logger.e(LOG_TAG1, LOG_TAG2, e2);
        }
        // Start folder precedence, lowest first: "/", internal storage, the folder of the file in
        // the intent data, then a saved state.
        File startDirectory = new File("/");
        if (!TextUtils.isEmpty(this.mInSdcardPath)) {
            startDirectory = new File(this.mInSdcardPath);
        }
        this.mState = 1;
        this.mWritableOnly = false;
        if (intentAction != null) {
            // Picker actions change mState; PICK_DIRECTORY can also restrict to writable folders
            // through its extra.
            if (intentAction.equals("com.tordaro.SmartFileManager.action.PICK_FILE")) {
                this.mState = 2;
            } else if (intentAction.equals("com.tordaro.SmartFileManager.action.PICK_DIRECTORY")) {
                this.mState = 3;
                this.mWritableOnly = intent.getBooleanExtra("com.tordaro.SmartFileManager.extra.WRITEABLE_ONLY", false);
            }
        }
        File selectedFile = FileUtils.getFile(intent.getData());
        if (selectedFile != null) {
            File selectedFolder = FileUtils.getPathWithoutFilename(selectedFile);
            if (selectedFolder.isDirectory()) {
                startDirectory = selectedFolder;
            }
        }
        String title = intent.getStringExtra("com.tordaro.SmartFileManager.extra.TITLE");
        if (title != null) {
            ((MainActivity) requireActivity()).setActionBarTitle(title);
        }
        this.mStepsBack = 0;
        // A saved state overrides the start folder and restores the long-press context and step
        // count.
        if (savedInstanceState == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "savedInstanceState==null");
        } else {
            startDirectory = new File(savedInstanceState.getString(BUNDLE_CURRENT_DIRECTORY));
            this.mContextFile = new File(savedInstanceState.getString(BUNDLE_CONTEXT_FILE));
            this.mContextText = savedInstanceState.getString(BUNDLE_CONTEXT_TEXT);
            this.mStepsBack = savedInstanceState.getInt(BUNDLE_STEPS_BACK);
        }
        this.currentDirectory = startDirectory;
        mRestored = false;
        // Repeats the restore of the context fields and flags it in the static mRestored.
        if (savedInstanceState != null) {
            new File(savedInstanceState.getString(BUNDLE_CURRENT_DIRECTORY));
            this.mContextFile = new File(savedInstanceState.getString(BUNDLE_CONTEXT_FILE));
            this.mContextText = savedInstanceState.getString(BUNDLE_CONTEXT_TEXT);
            this.mStepsBack = savedInstanceState.getInt(BUNDLE_STEPS_BACK);
            mRestored = true;
        }
        this.adContainerView = (FrameLayout) requireView().findViewById(R.id.ad_view_container);
        // Posted so the banner is built after the view setup finishes; the manager is created once
        // and reused when the view is created again.
        this.adContainerView.post(new Runnable() {
            @Override
            public void run() {
                if (FileExplorerFragment.this.bannerAdManager == null) {
                    FileExplorerFragment.this.bannerAdManager = new AdmobBannerManager(FileExplorerFragment.this, FileExplorerFragment.this.adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }
                FileExplorerFragment.this.bannerAdManager.showBannerIfAllowed();
            }
        });
    }

    /**
     * Lists currentDirectory on the UI thread, builds rows, sorts them and installs a new adapter;
     * the title is updated at the end.
     */
    public void refreshList() {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() ================================================================");
        // Returns early when detached, since getString and requireActivity below would throw.
        if (!this.isAdded() || this.getActivity() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Fragment not attached to Activity. Aborting refresh.");
            return;
        }
        this.preferenceHiddenView = this.prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW", false);
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() - preferenceHiddenView : " + this.preferenceHiddenView);
        // Pending thumbnail work for the old list is cancelled before the rows are rebuilt.
        ImageLoader imageLoader = this.mThumbnailLoader;
        if (imageLoader != null) {
            imageLoader.cancel();
            this.mThumbnailLoader = null;
        }
        this.mProgressBar.setVisibility(View.GONE);
        this.mItems = new ArrayList<>();
        Logger.d(LOG_TAG1, LOG_TAG2, "mItems initialized. Current size: " + this.mItems.size());
        try {
            File[] files = loadFiles();
            // When cancel is set, or the listing is null or empty, the placeholder row is shown.
            if (!this.cancel && files != null && files.length != 0) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Processing files. Total count: " + files.length);
                ArrayList<Custom> dirsList = new ArrayList<>();
                ArrayList<Custom> filesList = new ArrayList<>();
                ArrayList<Custom> thumbnailsList = new ArrayList<>();
                FileIconsHelper fileIconsHelper = new FileIconsHelper(requireActivity());
                processFiles(files, dirsList, filesList, thumbnailsList, fileIconsHelper);
                // Argument order differs from the parameter names, but each list is sorted with
                // the same comparator, so the result is the same.
                sortItems(thumbnailsList, dirsList, filesList);
                populateLists(thumbnailsList, dirsList, filesList);
                this.searchResultNull = false;
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Scan aborted or no files found.");
                // Placeholder text: a search with no hits, else a folder that cannot be written,
                // else an empty writable one.
                addEmptyStateItem(!this.mQuery.isEmpty() ? getString(R.string.text_directory_msg3) : !this.currentDirectory.canWrite() ? getString(R.string.text_directory_msg2) : getString(R.string.text_directory_msg1));
                this.searchResultNull = true;
            }
            // A fresh adapter per refresh; its constructor replaces listItem, so any selection is
            // cleared.
            this.mFileExplorerAdapter = new FileExplorerAdapter(requireActivity(), R.layout.fragment_explorer, this.mItems);
            this.mFileExplorerAdapter.setListItems(this.mItems, this.mListView.hasTextFilter(), this.currentDirectory, this.mMimeTypes);
            this.mListView.setAdapter(this.mFileExplorerAdapter);
            this.mListView.post(new Runnable() {
                @Override
                public void run() {
                    FileExplorerFragment.this.mListView.requestFocus();
                }
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error in refreshList(): " + e.getMessage());
        } finally {
            // The title is updated even when listing threw.
            showDirectoryContents();
        }
    }

    /**
     * API 30 and above: granted when all-files access is on, otherwise a rationale dialog offers
     * the settings screen. Below 30: granted when both read and write are held, otherwise the
     * runtime request is made.
     */
    public void requestManageExternalStoragePermission(final PermissionListener permissionListener) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                permissionListener.onPermissionGranted();
                return;
            }
            // A missing context or a detached fragment counts as denied, since no dialog can be
            // shown.
            final Context context = getContext();
            final FragmentActivity activity = getActivity();
            if (context == null || activity == null || !isAdded()) {
                permissionListener.onPermissionDenied();
                return;
            }
            String title = context.getString(R.string.text_permission_rationale_title);
            String message = context.getString(R.string.text_permission_rationale_message);
            String positiveButtonText = context.getString(R.string.text_permission_rationale_button_allow);
            String negativeButtonText = context.getString(R.string.text_permission_rationale_button_deny);
            final String permissionDeniedMessage = context.getString(R.string.text_permission_denied_message);
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!FileExplorerFragment.this.isAdded() || FileExplorerFragment.this.getActivity() == null) {
                        return;
                    }
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= 30) {
                        intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    } else {
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + FileExplorerFragment.this.getActivity().getPackageName()));
                    }
                    try {
                        // The result comes back to the launcher callback registered in onCreate.
                        FileExplorerFragment.this.activityResultLauncher.launch(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
            }).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (FileExplorerFragment.this.isAdded() && FileExplorerFragment.this.getContext() != null) {
                        Toast.makeText(FileExplorerFragment.this.getContext(), permissionDeniedMessage, 0).show();
                    }
                    permissionListener.onPermissionDenied();
                }
            }).create().show();
            return;
        }
        Context context2 = getContext();
        if (context2 == null || !isAdded()) {
            permissionListener.onPermissionDenied();
        } else if (ContextCompat.checkSelfPermission(context2, "android.permission.READ_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(context2, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            permissionListener.onPermissionGranted();
        } else {
            // The result arrives in onRequestPermissionsResult; the listener is not called on this
            // path.
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void setChecked(boolean status) {
        if (this._checkbox != null) {
            this._checkbox.setChecked(status);
        }
    }

    /**
     * Stores the query and lists the current folder again. mMode is "SEARCH" only around this
     * browseTo call, so the next onResume clears the query.
     */
    @SuppressLint({"ResourceType"})
    public void setSearchMode(String search) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setSearchMode() - search : " + search);
        this.mQuery = search;
        this.mMode = "SEARCH";
        browseTo(this.currentDirectory);
        this.mMode = "";
        this.horizontalScrollView01.fullScroll(66);
    }

    /**
     * Builds and shows the dialog for an id. Each case reads fields set beforehand, such as
     * mContextFile from a long press or mCheckedFiles from the selection; unknown ids do nothing.
     */
    public void showDialog(final int id) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDialog()");
        switch (id) {
            case DIALOG_NEW_FOLDER:
                View textEntryView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_new_folder, (ViewGroup) null);
                final EditText input_foldername = (EditText) textEntryView.findViewById(R.id.foldername);
                // Starts empty; OK hands the text to createNewFolder.
                input_foldername.setText("");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(R.string.text_title_create_new_folder);
                builder.setIcon(R.drawable.ic_add_box_48px);
                builder.setView(textEntryView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileExplorerFragment.this.createNewFolder(input_foldername.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.create();
                builder.show();
                return;
            case DIALOG_DELETE:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(requireContext());
                builder2.setTitle(R.string.text_delete);
                builder2.setIcon(R.drawable.ic_warning_48px);
                // The confirmation message names the long-pressed entry.
                builder2.setMessage(getString(R.string.text_really_delete, this.mContextText));
                builder2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileExplorerFragment.this.commandSingleDelete(FileExplorerFragment.this.mContextFile);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder2.create();
                builder2.show();
                return;
            case DIALOG_RENAME:
                View textEntryView2 = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename_folder, (ViewGroup) null);
                final EditText input_foldername2 = (EditText) textEntryView2.findViewById(R.id.foldername);
                // Prefilled with the current name; commandRename keeps the extension if the user
                // leaves it out.
                input_foldername2.setText(this.mContextText);
                AlertDialog.Builder builder3 = new AlertDialog.Builder(requireContext());
                builder3.setTitle(R.string.text_rename);
                builder3.setIcon(R.drawable.ic_edit_48px);
                builder3.setView(textEntryView2);
                builder3.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileExplorerFragment.this.commandRename(FileExplorerFragment.this.mContextFile, input_foldername2.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder3.create();
                builder3.show();
                return;
            case DIALOG_QUICK_LINK:
                try {
                    this.preferenceQuickLinkTitle = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_title_quick_link));
                    this.preferenceQuickLinkPath = this.prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");
                    View quickLinkView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_quick_link, (ViewGroup) null);
                    final EditText inputTitle = (EditText) quickLinkView.findViewById(R.id.quick_link_title);
                    final EditText inputPath = (EditText) quickLinkView.findViewById(R.id.quick_link_path);
                    inputTitle.setText(this.preferenceQuickLinkTitle.trim());
                    // The path field starts with the current folder, not the saved path, so OK
                    // points the quick link at where the user is now.
                    inputPath.setText(this.currentDirectory.getAbsolutePath());
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(requireActivity());
                    builder4.setTitle(R.string.text_quick_link_set);
                    builder4.setIcon(R.drawable.ic_link_48px);
                    builder4.setView(quickLinkView);
                    builder4.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FileExplorerFragment.this.updateQuickLink(inputTitle.getText().toString(), inputPath.getText().toString());
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder4.create();
                    builder4.show();
                    return;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    return;
                }
            case DIALOG_DETAILS:
                View detailsColumn = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_file_detail, (ViewGroup) null);
                TextView detailsTypeView = (TextView) detailsColumn.findViewById(R.id.details_type_value);
                // Folder, file or other, e.g. a device node that is neither.
                detailsTypeView.setText(this.mContextFile.isDirectory() ? R.string.text_details_type_folder : this.mContextFile.isFile() ? R.string.text_details_type_file : R.string.text_details_type_other);
                ((TextView) detailsColumn.findViewById(R.id.details_file_name)).setText("" + this.mContextFile);
                TextView detailsSizeView = (TextView) detailsColumn.findViewById(R.id.details_size_value);
                detailsSizeView.setText(FileUtils.formatSize(requireActivity(), this.mContextFile.length()));
                // Permission text built from 'r', 'w', 'x' or '-', e.g. "rw-" for a readable,
                // writable, non-executable file.
                String permissions = (this.mContextFile.canRead() ? "r" : "-") + (this.mContextFile.canWrite() ? "w" : "-") + (FileUtils.canExecute(this.mContextFile) ? "x" : "-");
                ((TextView) detailsColumn.findViewById(R.id.details_permissions_value)).setText(permissions);
                ((TextView) detailsColumn.findViewById(R.id.details_hidden_value)).setText(this.mContextFile.isHidden() ? "Yes" : "No");
                ((TextView) detailsColumn.findViewById(R.id.details_lastmodified_value)).setText(FileUtils.formatDate(requireActivity(), this.mContextFile.lastModified()));
                AlertDialog.Builder builder5 = new AlertDialog.Builder(requireContext());
                builder5.setTitle(this.mContextText);
                builder5.setIcon(this.mContextIcon);
                builder5.setView(detailsColumn);
                builder5.setPositiveButton(android.R.string.ok, null);
                builder5.create();
                builder5.show();
                return;
            case DIALOG_BOOKMARKS:
                LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_title_list_quicklinks, (ViewGroup) null);
                AlertDialog.Builder builder6 = new AlertDialog.Builder(requireActivity());
                builder6.setTitle(R.string.text_bookmarks);
                builder6.setIcon(R.drawable.ic_archive_48px);
                // The cursor stays open for the dialog; a click moves it to the clicked row to
                // read the path.
                final Cursor bookmarks = getBookmarks();
                builder6.setCursor(bookmarks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bookmarks.moveToPosition(which)) {
                            String path = bookmarks.getString(bookmarks.getColumnIndex("path"));
                            File dirFile = new File(path);
                            if (dirFile.isDirectory()) {
                                FileExplorerFragment.this.mStepsBack++;
                            }
                            FileExplorerFragment.this.browseTo(dirFile);
                            return;
                        }
                        Toast.makeText(FileExplorerFragment.this.requireActivity(), R.string.text_bookmark_not_found, 0).show();
                    }
                }, "name").setPositiveButton(R.string.text_bookmark_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Edit opens the delete-selection dialog.
                        FileExplorerFragment.this.showDialog(12);
                    }
                }).setNegativeButton(R.string.text_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder6.create();
                builder6.show();
                return;
            case DIALOG_COMPRESSING:
                View textEntryView22 = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_new_folder, (ViewGroup) null);
                final EditText input_foldername3 = (EditText) textEntryView22.findViewById(R.id.foldername);
                String input_name;
                // Folders get their name plus ".zip".
                if (this.mContextFile.isDirectory()) {
                    input_name = this.mContextFile.getName() + ".zip";
                } else {
                    String reg_exp = FileUtils.getExtension(this.mContextFile.getName());
                    // replaceAll treats the extension string as a regular expression and removes
                    // every match, not only the last one, before ".zip" is appended.
                    input_name = this.mContextFile.getName().replaceAll(reg_exp, "") + ".zip";
                }
                input_foldername3.setText(input_name);
                // Selects the name without its 4-character ".zip", so typing replaces only the
                // base name.
                input_foldername3.setSelection(0, input_name.length() - 4);
                input_foldername3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // actionId 0 with ACTION_DOWN is the Enter key; every editor action
                        // returns true, so none reaches default handling.
                        if (actionId == 0 && event.getAction() == 0) {
                            // The archive name is checked in the source's parent folder; an
                            // existing file leads to the overwrite warning.
                            File zipfile1 = new File(FileExplorerFragment.this.mContextFile.getParent() + File.separator + input_foldername3.getText().toString());
                            if (zipfile1.exists()) {
                                FileExplorerFragment.this.mDialogArgument = input_foldername3.getText().toString();
                                FileExplorerFragment.this.showDialog(9);
                            } else {
                                new CompressManager((MainActivity) FileExplorerFragment.this.requireActivity()).compress(FileExplorerFragment.this.mContextFile, input_foldername3.getText().toString());
                            }
                            return true;
                        }
                        return true;
                    }
                });
                AlertDialog.Builder builder7 = new AlertDialog.Builder(requireContext());
                builder7.setTitle(R.string.text_compress);
                builder7.setIcon(R.drawable.ic_archive_48px);
                builder7.setView(textEntryView22);
                builder7.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File zipfile1 = new File(FileExplorerFragment.this.mContextFile.getParent() + File.separator + input_foldername3.getText().toString());
                        if (zipfile1.exists()) {
                            FileExplorerFragment.this.mDialogArgument = input_foldername3.getText().toString();
                            FileExplorerFragment.this.showDialog(9);
                        } else {
                            new CompressManager((MainActivity) FileExplorerFragment.this.requireActivity()).compress(FileExplorerFragment.this.mContextFile, input_foldername3.getText().toString());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder7.create();
                builder7.show();
                return;
            case DIALOG_WARNING_EXISTS:
                AlertDialog.Builder builder8 = new AlertDialog.Builder(requireContext());
                // The title names the existing file from mDialogArgument.
                builder8.setTitle(getString(R.string.text_warning_overwrite, this.mDialogArgument));
                builder8.setIcon(R.drawable.ic_warning_48px);
                builder8.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dispatch by mDialogExistsAction; the empty default means single
                        // compress, which deletes the existing archive before compressing again.
                        if (FileExplorerFragment.this.mDialogExistsAction.equals("action_multi_compress_zip")) {
                            FileExplorerFragment.this.commandMultiCompress(FileExplorerFragment.this.mDialogArgument);
                        } else if (FileExplorerFragment.this.mDialogExistsAction.equals("action_rename")) {
                            File newFile = FileUtils.getFile(FileExplorerFragment.this.currentDirectory, FileExplorerFragment.this.mNewFileName);
                            FileExplorerFragment.this.runRename(FileUtils.getFile(FileExplorerFragment.this.currentDirectory, FileExplorerFragment.this.mOldFileName), newFile);
                        } else {
                            new File(FileExplorerFragment.this.mContextFile.getParent() + File.separator + FileExplorerFragment.this.mDialogArgument).delete();
                            new CompressManager((MainActivity) FileExplorerFragment.this.requireActivity()).compress(FileExplorerFragment.this.mContextFile, FileExplorerFragment.this.mDialogArgument);
                        }
                        FileExplorerFragment.this.mDialogExistsAction = "";
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel returns to the dialog that raised the warning; for rename the old
                        // name is put back as the prefill.
                        if (FileExplorerFragment.this.mDialogExistsAction.equals("action_rename")) {
                            FileExplorerFragment.this.mContextText = FileExplorerFragment.this.mOldFileName;
                            FileExplorerFragment.this.showDialog(3);
                        } else if (FileExplorerFragment.this.mDialogExistsAction.equals("action_multi_compress_zip")) {
                            FileExplorerFragment.this.showDialog(11);
                        } else {
                            FileExplorerFragment.this.showDialog(8);
                        }
                        FileExplorerFragment.this.mDialogExistsAction = "";
                    }
                });
                builder8.create();
                builder8.show();
                return;
            case DIALOG_MULTI_COMPRESS_ZIP:
                View textEntryView222 = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_new_folder, (ViewGroup) null);
                final EditText input_foldername4 = (EditText) textEntryView222.findViewById(R.id.foldername);
                // The default archive name is the current folder's name plus ".zip".
                String input_name4 = currentDirectory.getName() + ".zip";
                input_foldername4.setText(input_name4);
                input_foldername4.setSelection(0, input_name4.length() - 4);
                input_foldername4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == 0 && event.getAction() == 0) {
                            File zipfile1 = new File(FileExplorerFragment.this.currentDirectory + File.separator + input_foldername4.getText().toString());
                            if (zipfile1.exists()) {
                                FileExplorerFragment.this.mDialogArgument = input_foldername4.getText().toString();
                                FileExplorerFragment.this.mDialogExistsAction = "action_multi_compress_zip";
                                FileExplorerFragment.this.showDialog(9);
                            } else {
                                FileExplorerFragment.this.commandMultiCompress(input_foldername4.getText().toString());
                            }
                            return true;
                        }
                        return true;
                    }
                });
                AlertDialog.Builder builder9 = new AlertDialog.Builder(requireContext());
                builder9.setTitle(R.string.text_compress);
                builder9.setView(textEntryView222);
                builder9.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File zipfile1 = new File(FileExplorerFragment.this.currentDirectory + File.separator + input_foldername4.getText().toString());
                        if (zipfile1.exists()) {
                            FileExplorerFragment.this.mDialogArgument = input_foldername4.getText().toString();
                            FileExplorerFragment.this.mDialogExistsAction = "action_multi_compress_zip";
                            FileExplorerFragment.this.showDialog(9);
                        } else {
                            FileExplorerFragment.this.commandMultiCompress(input_foldername4.getText().toString());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder9.create();
                builder9.show();
                return;
            case DIALOG_DELETE_BOOKMARKS:
                LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_title_edit_quicklinks, (ViewGroup) null);
                // A new cursor including the "checked" column backs the tick marks.
                this.deleteBookmarksCursor = getBookmarksCursor();
                AlertDialog.Builder builder10 = new AlertDialog.Builder(requireActivity());
                builder10.setTitle(R.string.text_bookmarks_select_to_delete);
                builder10.setIcon(R.drawable.ic_folder_special_48px);
                builder10.setMultiChoiceItems(this.deleteBookmarksCursor, "checked", "name", new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (FileExplorerFragment.this.deleteBookmarksCursor.moveToPosition(which)) {
                            Uri bookmarkUri = ContentUris.withAppendedId(BookmarksProvider.CONTENT_URI, FileExplorerFragment.this.deleteBookmarksCursor.getInt(FileExplorerFragment.this.deleteBookmarksCursor.getColumnIndex("_id")));
                            if (isChecked) {
                                FileExplorerFragment.this.bookmarksToDelete.add(bookmarkUri);
                            } else {
                                FileExplorerFragment.this.bookmarksToDelete.remove(bookmarkUri);
                            }
                            ((AlertDialog) dialog).getButton(-1).setEnabled(!FileExplorerFragment.this.bookmarksToDelete.isEmpty());
                            ContentValues values = new ContentValues();
                            // Stores the tick in the provider and queries the field's cursor
                            // again.
                            values.put("checked", Integer.valueOf(isChecked ? 1 : 0));
                            FileExplorerFragment.this.requireActivity().getContentResolver().update(bookmarkUri, values, null, null);
                            FileExplorerFragment.this.deleteBookmarksCursor = FileExplorerFragment.this.getBookmarksCursor();
                        }
                        ((AlertDialog) dialog).getListView().invalidate();
                    }
                });
                builder10.setPositiveButton(R.string.text_bookmarks_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes each ticked bookmark by its id URI, then resets ticks and the
                        // pending list.
                        for (Uri bookmarkToDelete : FileExplorerFragment.this.bookmarksToDelete) {
                            FileExplorerFragment.this.requireActivity().getContentResolver().delete(bookmarkToDelete, null, null);
                        }
                        Toast.makeText(FileExplorerFragment.this.requireActivity(), R.string.text_bookmarks_deleted, 0).show();
                        FileExplorerFragment.this.restartBookmarksChecked();
                    }
                });
                builder10.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileExplorerFragment.this.restartBookmarksChecked();
                    }
                });
                builder10.create();
                builder10.show();
                return;
            case DIALOG_CHOICE_FILESORT:
                // Sort kind and direction are reread so the preselected entry matches the stored
                // values.
                this.preferenceSortKind = Integer.parseInt(this.prefsDefault.getString("PREFERENCE_SORT_KIND", "1"));
                this.preferenceSortTypeB = this.prefsDefault.getString("PREFERENCE_SORT_TYPE", "1");
                // Preselected entry: 0 = name ascending, 1 = name descending, 2 = date ascending, 3 = date descending
                int preferenceSortKindTypeInt = 0;
                if (this.preferenceSortKind == 1 && this.preferenceSortTypeB.equals("1")) {
                    preferenceSortKindTypeInt = 0;
                } else if (this.preferenceSortKind == 1 && this.preferenceSortTypeB.equals("2")) {
                    preferenceSortKindTypeInt = 1;
                } else if (this.preferenceSortKind == 2 && this.preferenceSortTypeB.equals("1")) {
                    preferenceSortKindTypeInt = 2;
                } else if (this.preferenceSortKind == 2 && this.preferenceSortTypeB.equals("2")) {
                    preferenceSortKindTypeInt = 3;
                }
                try {
                    AlertDialog.Builder builder11 = new AlertDialog.Builder(requireActivity());
                    builder11.setTitle(R.string.text_dialog_sort_title);
                    builder11.setIcon(R.drawable.ic_sort_48px);
                    builder11.setSingleChoiceItems(R.array.text_sort_kind_full_view, preferenceSortKindTypeInt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The chosen entry's text, not its index, is matched against "1" to
                            // "4"; other text stores nothing new but still dismisses and lists
                            // again.
                            String prefsFilesort = getResources().getStringArray(R.array.text_sort_kind_full_view)[which];
                            SharedPreferences.Editor prefsEditor = FileExplorerFragment.this.prefsDefault.edit();
                            switch (prefsFilesort) {
                                case "1":
                                    prefsEditor.putString("PREFERENCE_SORT_KIND", "1");
                                    prefsEditor.putString("PREFERENCE_SORT_TYPE", "1");
                                    FileExplorerFragment.this.preferenceSortKind = 1;
                                    FileExplorerFragment.this.preferenceSortType = true;
                                    break;
                                case "2":
                                    prefsEditor.putString("PREFERENCE_SORT_KIND", "1");
                                    prefsEditor.putString("PREFERENCE_SORT_TYPE", "2");
                                    FileExplorerFragment.this.preferenceSortKind = 1;
                                    FileExplorerFragment.this.preferenceSortType = false;
                                    break;
                                case "3":
                                    prefsEditor.putString("PREFERENCE_SORT_KIND", "2");
                                    prefsEditor.putString("PREFERENCE_SORT_TYPE", "1");
                                    FileExplorerFragment.this.preferenceSortKind = 2;
                                    FileExplorerFragment.this.preferenceSortType = true;
                                    break;
                                case "4":
                                    prefsEditor.putString("PREFERENCE_SORT_KIND", "2");
                                    prefsEditor.putString("PREFERENCE_SORT_TYPE", "2");
                                    FileExplorerFragment.this.preferenceSortKind = 2;
                                    FileExplorerFragment.this.preferenceSortType = false;
                                    break;
                                default:
                                    break;
                            }
                            prefsEditor.apply();
                            dialog.dismiss();
                            FileExplorerFragment.this.refreshList();
                        }
                    });
                    builder11.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder11.create();
                    builder11.show();
                    return;
                } catch (Exception e2) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e2);
                    return;
                }
            case DIALOG_MULTI_DELETE:
                // Confirmation for deleting every checked row through commandMultiDelete.
                AlertDialog.Builder builder13 = new AlertDialog.Builder(requireContext());
                builder13.setTitle(R.string.text_delete);
                builder13.setIcon(R.drawable.ic_warning_48px);
                builder13.setMessage(getString(R.string.text_really_delete_multi));
                builder13.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileExplorerFragment.this.commandMultiDelete();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder13.create();
                builder13.show();
                return;
            default:
                return;
        }
    }

    /**
     * No-op without _checkbox.
     */
    @Override
    public void toggle() {
        if (this._checkbox != null) {
            this._checkbox.toggle();
        }
    }

    /**
     * Adapter over the Custom rows. It shares selection state with the fragment through listItem
     * and reads font preferences from the fragment when a row view is inflated.
     */
    public class FileExplorerAdapter extends BaseAdapter {
        public ImageLoader mThumbnailLoader;
        private final Activity mContext;
        private final ArrayList<Custom> items;
        private final int textViewResourceId;
        private File parentFile;

        /**
         * Each new adapter replaces the fragment's listItem with an empty list, so installing an
         * adapter always starts with nothing checked.
         */
        public FileExplorerAdapter(Context context, int textViewResourceId, ArrayList<Custom> items) {
            this.mContext = (Activity) context;
            this.textViewResourceId = textViewResourceId;
            this.items = items == null ? new ArrayList<>() : items;
            FileExplorerFragment.this.listItem = new ArrayList<>();
            // Each adapter owns its own ImageLoader.
            this.mThumbnailLoader = new ImageLoader(context);
        }

        /**
         * Index 0 sizes the title and index 1 the three detail lines; unit 0 is pixels.
         */
        private void applyFontSizes(CustomViewHolder holder) {
            Logger.d(LOG_TAG1, LOG_TAG2, "applyFontSizes() - holder : ");
            try {
                Float[] fontSizes = CommonUtils.getFontSize(this.mContext, FileExplorerFragment.this.preferenceFontsizeOutput);
                holder.mTitle.setTextSize(0, fontSizes[0].floatValue());
                holder.mSize.setTextSize(0, fontSizes[1].floatValue());
                holder.mPermission.setTextSize(0, fontSizes[1].floatValue());
                holder.mDate.setTextSize(0, fontSizes[1].floatValue());
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error applying font sizes: " + e);
            }
        }

        /**
         * Style 1 is bold when preferenceTextStyle is set, 0 is normal; the default case ignores
         * the bold setting.
         */
        private void applyFontStyles(CustomViewHolder holder) {
            Logger.d(LOG_TAG1, LOG_TAG2, "applyFontStyles() - holder : ");
            switch (FileExplorerFragment.this.preferenceTypeFace) {
                case "monospace":
                    holder.mTitle.setTypeface(Typeface.MONOSPACE, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mSize.setTypeface(Typeface.MONOSPACE, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mPermission.setTypeface(Typeface.MONOSPACE, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mDate.setTypeface(Typeface.MONOSPACE, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    return;
                case "sans_serif":
                    holder.mTitle.setTypeface(Typeface.SANS_SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mSize.setTypeface(Typeface.SANS_SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mPermission.setTypeface(Typeface.SANS_SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mDate.setTypeface(Typeface.SANS_SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    return;
                case "serif":
                    holder.mTitle.setTypeface(Typeface.SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mSize.setTypeface(Typeface.SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mPermission.setTypeface(Typeface.SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    holder.mDate.setTypeface(Typeface.SERIF, FileExplorerFragment.this.preferenceTextStyle ? 1 : 0);
                    return;
                default:
                    holder.mTitle.setTypeface(Typeface.DEFAULT);
                    holder.mSize.setTypeface(Typeface.DEFAULT);
                    holder.mPermission.setTypeface(Typeface.DEFAULT);
                    holder.mDate.setTypeface(Typeface.DEFAULT);
                    return;
            }
        }

        /**
         * Passes the entry's full path, the row and its icon view to the ImageLoader; skipped when
         * either is null.
         */
        private void handleThumbnailLoading(CustomViewHolder holder, Custom item) {
            if (holder.mIcon != null && this.mThumbnailLoader != null) {
                try {
                    File currFile = FileUtils.getFile(this.parentFile, item.getData02());
                    String imgPath = currFile.getPath();
                    this.mThumbnailLoader.loadImage(imgPath, item, holder.mIcon);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Error loading thumbnail: " + e);
                }
            }
        }

        /**
         * Binds a checkbox to a position and keeps listItem and the bottom bar in step with it.
         */
        private void updateCheckBox(CustomViewHolder holder, final int position) {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateCheckBox() - position : " + position);
            holder.mCheck.setTag(this.items.get(position));
            // The listener is replaced before setChecked, so the state applied here updates this
            // row's position and not the position a recycled view showed earlier.
            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (FileExplorerFragment.this.listItem != null && !FileExplorerFragment.this.listItem.contains(Integer.valueOf(position))) {
                            FileExplorerFragment.this.listItem.add(Integer.valueOf(position));
                        }
                    } else if (FileExplorerFragment.this.listItem != null) {
                        // Removes by Integer value, not by index.
                        FileExplorerFragment.this.listItem.remove(Integer.valueOf(position));
                    }
                    Logger.d(LOG_TAG1, LOG_TAG2, "Checked items: " + (FileExplorerFragment.this.listItem != null ? FileExplorerFragment.this.listItem.size() : 0));
                    // The bottom bar follows the selection: empty goes back to the main bar and
                    // STATE_BROWSE, otherwise the selection bar shows.
                    if (FileExplorerFragment.this.listItem == null || FileExplorerFragment.this.listItem.isEmpty()) {
                        FileExplorerFragment.this.buttonPanelSelect(1);
                        FileExplorerFragment.this.mState = 1;
                    } else {
                        FileExplorerFragment.this.buttonPanelSelect(2);
                    }
                }
            });
            holder.mCheck.setChecked(FileExplorerFragment.this.listItem != null && FileExplorerFragment.this.listItem.contains(Integer.valueOf(position)));
            // The empty-state row gets no checkbox.
            if (FileExplorerFragment.this.searchResultNull) {
                holder.mCheck.setVisibility(View.INVISIBLE);
            }
        }

        private void updateDetails(CustomViewHolder holder, Custom item) {
            if (holder.mTitle != null) {
                holder.mTitle.setText(item.getData02());
                holder.mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.mTitle.setSelected(true);
                // "1" marks a folder matching the search query, drawn in the second title colour.
                if (item.getData07().equals("1")) {
                    holder.mTitle.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorListTitle02));
                } else {
                    holder.mTitle.setTextColor(ContextCompat.getColor(this.mContext, R.color.colorListTitle));
                }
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
            if (holder.mIcon != null) {
                holder.mIcon.setImageDrawable(item.getData01());
            }
        }

        /**
         * Empties the selection and re-binds; each unchecked box's listener then shows the main
         * bar.
         */
        public void deselectAllItems() {
            FileExplorerFragment.this.listItem.clear();
            notifyDataSetChanged();
        }

        public ArrayList<Integer> getCheckedItems() {
            return FileExplorerFragment.this.listItem;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Returns the entry name, or null outside 0 to count-1; selectInList compares against it.
         */
        @Override
        public String getItem(int position) {
            if (position < 0 || position >= this.items.size()) {
                return null;
            }
            return this.items.get(position).getData02();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row view and fills it from the Custom at position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Custom currentItem = this.items.get(position);
            CustomViewHolder viewHolder;
            View view = convertView;
            // A new row view gets a holder and its fonts once; recycled views reuse the holder
            // from the tag, so font changes reach only newly inflated rows.
            if (view == null) {
                view = this.mContext.getLayoutInflater().inflate(R.layout.fragment_explorer_item, parent, false);
                viewHolder = new CustomViewHolder();
                viewHolder.mIcon = (ImageView) view.findViewById(R.id.imageIcon);
                viewHolder.mTitle = (TextView) view.findViewById(R.id.textTitle);
                viewHolder.mSize = (TextView) view.findViewById(R.id.textSize);
                viewHolder.mPermission = (TextView) view.findViewById(R.id.textPermission);
                viewHolder.mDate = (TextView) view.findViewById(R.id.textDate);
                viewHolder.mCheck = (CheckBox) view.findViewById(R.id.checkBox);
                applyFontStyles(viewHolder);
                applyFontSizes(viewHolder);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CustomViewHolder) view.getTag();
            }
            final CustomViewHolder holder = viewHolder;
            // Binding is deferred: the new thread at once posts the work back to the UI thread, so
            // the view is returned before its contents are set.
            new Thread(() -> FileExplorerFragment.this.requireActivity().runOnUiThread(() -> {
                updateCheckBox(holder, position);
                updateIcon(holder, currentItem);
                updateDetails(holder, currentItem);
                handleThumbnailLoading(holder, currentItem);
            })).start();

            return view;
        }

        /**
         * Checks every position 0 to size-1 and re-binds; the boxes' listeners then switch to the
         * selection bar.
         */
        public void selectAllItems() {
            FileExplorerFragment.this.listItem.clear();
            for (int i = 0; i < this.items.size(); i++) {
                FileExplorerFragment.this.listItem.add(Integer.valueOf(i));
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps the folder used to build thumbnail paths and shares the MIME table with the
         * fragment; the fragment's mItems is replaced only when the list is not text-filtered.
         */
        public void setListItems(ArrayList<Custom> items, boolean isFiltered, File parentFile, MimeTypes mimeTypes) {
            this.parentFile = parentFile;
            FileExplorerFragment.this.mMimeTypes = mimeTypes;
            if (!isFiltered) {
                FileExplorerFragment.this.mItems = items;
            }
        }
    }
}
