/*
 * Shows one directory at a time in a RecyclerView and lets the user open, preview, copy, move,
 * rename, trash, compress, extract and bookmark its entries. Each refreshList call increments
 * refreshGeneration and scans the folder on the single-thread fileOpsExecutor. The result comes
 * back through mainHandler either as one sorted list or, for large name-sorted folders, as batches
 * of 200, and any result tagged with an older generation is ignored. Copy and move take two steps:
 * the selection is stored in mCheckedFiles with mState 11 or 12, and the paste later runs on a
 * separate executor that reports progress through pasteHandler. The inner FileExplorerAdapter
 * keeps checked row positions in the fragment's listItem, which getCheckedFiles turns back into
 * files under currentDirectory.
 */
package com.tordaro.SmartFileManager.fragment;
import android.Manifest;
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.ump.FormError;
import com.tordaro.SmartFileManager.MainActivity;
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
import com.tordaro.SmartFileManager.adapter.FileExplorerOptionAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.CustomAlertDialog;
import com.tordaro.SmartFileManager.classes.CustomViewHolder;
import com.tordaro.SmartFileManager.classes.MediaStoreGlobalSyncManager;
import com.tordaro.SmartFileManager.classes.OptionItem;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.ui.FilePreviewBottomSheet;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ArchiveType;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.CompressManager;
import com.tordaro.SmartFileManager.util.ExplorerRecentPaths;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileIconsHelper;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.ImageListHolder;
import com.tordaro.SmartFileManager.util.ImageLoader;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypeParser;
import com.tordaro.SmartFileManager.util.MimeTypes;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.TordaRoNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BundleBuilder;
import unnamed.ExceptionMessages;
import unnamed.LogBuilder;
import unnamed.LogMessages;
import unnamed.MessageBuilder;
import unnamed.UserMessages;

/**
 * Explorer screen listing one directory at a time. Directory scans, renames, archive previews and
 * pastes run off the main thread and post their results back through the main-looper handlers.
 *
 * File browser screen: lists a folder, opens files by type, runs copy, move, rename and delete,
 * and resets bookmark selection.
 *
 * File browser screen. It offers storage shortcuts, multi-select copy, move, delete and zip with a
 * separate paste step, per-item context options, and back handling that climbs toward the internal
 * storage root.
 *
 * Directory browser screen. mState is 1 for plain browsing, 2 when launched to pick a file and 3
 * to pick a directory; 4 is checked before the panel is set up in onViewCreated.
 *
 * Directory-browsing screen. Dialogs started from showDialog act on mContextFile, mContextText and
 * mContextIcon or on mCheckedFiles, so these must be set before the dialog is opened. Checkable
 * calls go to _checkbox and do nothing while it is null.
 */
public class FileExplorerFragment extends Fragment implements
    Checkable,
    View.OnClickListener,
    View.OnLongClickListener,
    AdapterView.OnItemLongClickListener,
    BackPressHandler {

	/**
	 * Argument key for a public-directory name. newInstanceForPublicDir writes the same literal,
	 * and onResume removes the key after its first jump so later resumes do not navigate there
	 * again.
	 */
	private static final String ARG_PUBLIC_DIR = "arg_public_dir";
	private static final String LOG_TAG1 = "FileExplorerFragment";
	private static final String LOG_TAG2 = "FM";

	/**
	 * Request code for the runtime storage permission request. requestPermissions and
	 * onRequestPermissionsResult use the literal 112, so both must keep the same value as this
	 * constant.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;
	/**
	 * 4096 * 8 = 32768 bytes, the same size as the 32 * 1024 buffers that copyMulti and
	 * copyDirectory allocate with their own literals.
	 */
	private static final int COPY_BUFFER_SIZE = 4096 * 8;

	/**
	 * Values of mState. onViewCreated assigns the literals: 2 for the PICK_FILE intent action, 3
	 * for PICK_DIRECTORY, otherwise 1. browseTo opens files only in states 1 and 3.
	 */
	private static final int STATE_PICK_FILE = 2;
	private static final int STATE_PICK_DIRECTORY = 3;
	private static final int STATE_MULTI_SELECT = 4;
	private static final int STATE_BROWSE = 1;


	/**
	 * Pending paste states. They equal CMD_COPY and CMD_MOVE, which is why onPasteClick and the
	 * paste button can pass mState straight to commandMultiPaste as the command.
	 */
	private static final int STATE_MULTI_COPY = 11;
	private static final int STATE_MULTI_MOVE = 12;

	/**
	 * Dialog ids matched by showDialog's switch. Several constants further down share these values
	 * (8, 9, 11, 12), and call sites also pass the bare numbers, so changing a value means
	 * changing the switch and every literal use.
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
	 * Menu item ids. setupMenu creates and matches its items with the literal numbers rather than
	 * with these constants.
	 */
	private static final int MENU_SEARCH = 2003;

	private static final int MENU_NEW_FOLDER = 1002;
	private static final int MENU_FILE_SORT = 1003;
	private static final int MENU_QUICK_LINKS = 1004;

    private static final int MENU_REFRESH = 1005;
	private static final int MENU_SET_NOTIFICATION = 1006;
	private static final int MENU_VIEW_HIDDEN_ITEM = 1007;

	private static final int MENU_QUICK_LINK_EDIT = 10005;

	/**
	 * Entry count above which per-subfolder item counts are skipped. processFiles and
	 * streamProcessAndPost compare against their own literal 500.
	 */
	private static final int THRESHOLD_SKIP_SUBDIR_COUNT = 500;
	/**
	 * Saved-state keys. onSaveInstanceState and the restore in onViewCreated use the same literal
	 * strings.
	 */
	private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
	private static final String BUNDLE_STEPS_BACK = "steps_back";
	private static final String BUNDLE_CONTEXT_FILE = "context_file";
	private static final String BUNDLE_CONTEXT_TEXT = "context_text";

    /**
     * Filled once by the static initializer through reflection, and left null if the lookup
     * throws. formatFileSize calls Formatter directly instead of going through this handle.
     */
    static Method formatter_formatFileSize;

    private static final String TAG = "FileExplorerFragment";
    /**
     * Global sort preference keys. applyEffectiveSortForCurrentFolder reads them only when the
     * current folder has no key of its own, and onSortOptionSelected writes both.
     */
    private static final String PREFERENCE_SORT_KIND = "PREFERENCE_SORT_KIND";
    private static final String PREFERENCE_SORT_TYPE = "PREFERENCE_SORT_TYPE";
    private static final int DIALOG_COMPRESS = 8;
    private static final int DIALOG_EXISTS = 9;
    private static final int DIALOG_MULTI_COMPRESS = 11;
    private static final int DIALOG_BOOKMARK_DELETE_CONFIRMED = 12;

    /**
     * Values of mDialogExistsAction that tell the overwrite dialog which operation opened it. An
     * empty string selects the single-file compress path.
     */
    private static final String ACTION_RENAME = "action_rename";
    private static final String ACTION_MULTI_COMPRESS_ZIP = "action_multi_compress_zip";

    /**
     * Minimum gap in milliseconds between two openFile calls, measured with elapsedRealtime. A
     * second tap within 500 ms is dropped.
     */
    private static final long MIN_OPEN_INTERVAL = 500;
    /**
     * Paste commands. CMD_NONE also serves as panel index 1 for buttonPanelSelect in
     * onPostExecute.
     */
    public static final int CMD_NONE = 1;
    public static final int CMD_COPY = 11;
    public static final int CMD_MOVE = 12;

    static {
		// Runs once when the class is loaded, before any instance exists.
		initializeCupcakeInterface();
	}

	/**
	 * Static, so every instance shares it. onViewCreated sets it to false and then to true only
	 * when a saved state is restored.
	 */
	private static boolean mRestored = false;

	/**
	 * One formatter per thread, because SimpleDateFormat keeps mutable state and formatDate is
	 * called from the scan worker. The pattern is year-first and zero-padded, which sortItems
	 * relies on when it compares date strings.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER_TL = ThreadLocal.withInitial(() ->
		new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH));

	/**
	 * Main-looper handler for the scan, delete, rename, folder and preview results posted by work
	 * on fileOpsExecutor. onDestroyView removes everything still queued on it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Generation counter for refreshes. refreshList increments it on the main thread and hands the
	 * new value to the scan, and every result handler compares its captured value with the current
	 * one. If refresh 5 is overtaken by refresh 6, all posts tagged 5 are ignored.
	 */
	private volatile int refreshGeneration = 0;
	/**
	 * One-shot action run after the next accepted refresh result and then cleared. Assigning it
	 * again before that result replaces the earlier action.
	 */
	private Runnable pendingAfterRefresh;
	/**
	 * Path from the SHORTCUTSPATH argument. onResume uses it once as currentDirectory and then
	 * empties it; a restore from saved state empties it first.
	 */
	String mShortcutsPath = "";
	/**
	 * Folder from the DIR_PATH_FROM_WIDGET intent extra. onResume applies it only if it is an
	 * existing directory, then sets it to null.
	 */
	String mDirPathFromWidget = "";
	/**
	 * Timestamps from onStart and onResume, used only for the loading-time log line.
	 */
	long mStart01 = 0;
	long mEnd01 = 0;

	/**
	 * The RecyclerView of entries. It is set to null in onDestroyView, so code that runs after the
	 * view is gone must check it.
	 */
	RecyclerView mListView;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Read from PREFERENCE_EXPLORER_GRID_MODE in onViewCreated and flipped by toggleViewMode.
	 * While it is true, the adapter's getItemViewType returns 1, which selects the grid item
	 * layout.
	 */
	private boolean mIsGridMode = false;
	private View mEmptyView;
	View mRootView;
	Activity mActivity = null;
	Context mContext = null;
	private ProgressBar mProgressBar;
	ImageButton buttonLeft;
	ImageButton buttonLeft2;
	ImageButton buttonRight;
	ImageButton buttonRight2;
	private HorizontalScrollView horizontalScrollView01;
	private HorizontalScrollView horizontalScrollView02;
	/**
	 * Bar showing how many items wait to be pasted. showPastePendingBar fills its label, and
	 * buttonPanelSelect(1) hides it.
	 */
	private View pastePendingBar;
	private TextView pendingLabel;

	Button buttonCommandCancel;
	Button buttonCommandPaste;
	Button buttonDocuments;
	Button buttonDownload;
	Button buttonExSdcard;
	Button buttonGallery;
	Button buttonMultiCancel;
	Button buttonMultiCompressZip;
	Button buttonMultiCopy;
	Button buttonMultiDelete;
	Button buttonMultiMove;
	Button buttonMusic;
	Button buttonQuickLink;
	Button buttonSdcard;
	Button buttonSelectAll;
	Button buttonUnSelectAll;
	Button buttonUpDirectory;
	Button buttonVideos;

	private CheckBox _checkbox;
	/**
	 * Registered in onCreate and launched by openManageStorageSettings; its result goes to
	 * onStoragePermissionResult.
	 */
	private ActivityResultLauncher<Intent> activityResultLauncher;
	/**
	 * Passed to the scan as its cancelled-at-start flag. While it is true,
	 * scanDirectoryInBackground posts the empty-state result instead of listing entries.
	 */
	boolean cancel;
	/**
	 * Main-looper handler created in onViewCreated; onDestroyView clears its queue together with
	 * the other handlers.
	 */
	private Handler currentHandler;
	/**
	 * Cursor behind the delete-bookmarks dialog. onBookmarkCheckChanged and
	 * restartBookmarksChecked replace it with a fresh query after each change.
	 */
	private Cursor deleteBookmarksCursor;
	/**
	 * The paste progress dialog, created in onPreExecute and dismissed in onPostExecute.
	 */
	private AlertDialog dialog;
	/**
	 * Single worker thread created in onCreateView and shut down in onDestroy. Scans, deletes,
	 * renames, folder creation and archive previews all queue here, so they run one at a time in
	 * the order submitted.
	 */
	private ExecutorService fileOpsExecutor;
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
	InputMethodManager imm;
	LinearLayout main_layout;
	/**
	 * Views inside the paste progress dialog. applyProgress does nothing while any of them is
	 * null, for example when the dialog could not be shown.
	 */
	private ProgressBar progressBar;
	private TextView progressFiles;
	private TextView progressPercentage;

	/**
	 * Display and behaviour preferences loaded in onResume. The adapter reads the font fields when
	 * it creates each view holder.
	 */
	boolean preferenceToast;
	boolean preferenceHiddenView;
	boolean preferenceTextStyle;
	boolean preferenceSortType;
	/**
	 * Raw sort-direction string, "1" or "2". preferenceSortType is true for "1", which keeps the
	 * comparator order, while "2" reverses it. Dialog 13 uses the raw string to preselect its row.
	 */
	String preferenceSortTypeB;
	/**
	 * Sort key: 1 sorts by name, 2 by the date string and 3 by size; any other value falls back to
	 * name in sortItems. The streamed path for large folders is taken only for 0 and 1.
	 */
	int preferenceSortKind;
	String preferenceTypeFace;
	String preferenceFontsizeOutput;
	String preferenceQuickLinkPath;
	String preferenceQuickLinkTitle;

	SharedPreferences prefsDefault;

	/**
	 * Adapter positions of the checked rows, in the order they were checked. Each new
	 * FileExplorerAdapter replaces this list with an empty one, so every accepted refresh or
	 * view-mode change drops the selection.
	 */
	ArrayList<Integer> listItem;
	/**
	 * Files captured for a pending copy, move or multi-compress. It holds File objects rather than
	 * positions, so it survives navigating to another folder before pasting.
	 */
	ArrayList<File> mCheckedFiles = new ArrayList<>();
	/**
	 * Rows currently shown, replaced by each accepted scan result. getCheckedFiles and the click
	 * handlers index into it by adapter position.
	 */
	ArrayList<Custom> mItems;
	FileExplorerAdapter mFileExplorerAdapter;

	/**
	 * Cancelled and cleared at the start of every refresh and in onDestroy. The adapter holds a
	 * separate field with the same name.
	 */
	private ImageLoader mThumbnailLoader;

	/**
	 * Starts as a File with an empty path. onViewCreated replaces it with the storage root, the
	 * intent's folder or the saved folder, whichever applies and exists as a directory.
	 */
	private File currentDirectory = new File("");
	/**
	 * The folder shown before the last browseTo into a folder. After the refresh the list scrolls
	 * to its entry, so going up from /a/b to /a brings row b into view.
	 */
	private File mPreviousDirectory;

	/**
	 * Primary storage path. onBackPressed measures depth against it, and a folder whose path
	 * equals it or the SD card path gets the storage icon.
	 */
	private String mInSdcardPath = "";
	private String mExSdcardPath = "";

	private boolean mWritableOnly;
	private int mState;
	/**
	 * Folder steps taken by tapping entries or bookmarks. upOneLevel lowers it but not below zero,
	 * jumpTo resets it, and it is saved across recreation.
	 */
	private int mStepsBack;
	/**
	 * "LIST", "SEARCH" or empty. onResume calls equals on it, so it must be non-null by then;
	 * onViewCreated sets it to "LIST".
	 */
	private String mMode;
	/**
	 * Name that the overwrite dialog shows and that the compress branches of onExistsConfirmed use
	 * as the archive name.
	 */
	private String mDialogArgument;

	/**
	 * Entry last long-pressed or previewed. The single-item options and dialogs 2, 3, 6 and 8 all
	 * act on it.
	 */
	private File mContextFile = new File("");
	private String mContextText;
	private Drawable mContextIcon;
	/**
	 * Set just before finishActionMode for copy and move, so onDestroyActionMode keeps mState at
	 * 11 or 12 instead of resetting it to browse.
	 */
	private boolean mCabTransitionToPaste = false;
	private MimeTypes mMimeTypes;
	/**
	 * Names stored only when a rename target already exists. The overwrite dialog's rename branch
	 * rebuilds both files from them under currentDirectory.
	 */
	private String mOldFileName;
	private String mNewFileName;

	/**
	 * Search filter; empty means no filter. setSearchMode sets it and onResume's non-search branch
	 * clears it.
	 */
	private String mQuery = "";
	/**
	 * @noinspection FieldCanBeLocal
	 */
	private boolean searchResultNull = false;
	/**
	 * Bookmark URIs ticked in the delete-bookmarks dialog. restartBookmarksChecked empties the
	 * list after either button.
	 */
	private final List<Uri> bookmarksToDelete = new LinkedList<>();

	private FrameLayout adContainerView;

	private AdmobBannerManager bannerAdManager;

	private ActionMode mActionMode;

	/**
	 * Set by the rename and multi-compress paths before dialog 9 opens. Both dialog buttons reset
	 * it to empty afterwards.
	 */
	private String mDialogExistsAction = "";

	/**
	 * Scroll position captured in onPause: the index of the first visible row and its top offset
	 * relative to the list padding. restoreListViewPosition applies both and zeroes them, and
	 * skips index 0.
	 */
	int listviewPositionIndex = 0;
	int listviewPositionTop = 0;

	private long lastOpenTime = 0;
	private static final long OPEN_DEBOUNCE_MS = 500;

	/**
	 * Contextual action bar for multi-select, started by enterActionModeIfNeeded when the first
	 * row is checked.
	 */
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.action_copy) {
				mState = STATE_MULTI_COPY;
				// The checked files are captured before finishActionMode, because
				// onDestroyActionMode clears listItem and getCheckedFiles would then return
				// nothing.
				mCheckedFiles = getCheckedFiles();
				// Must be set before finishActionMode, since onDestroyActionMode reads it to
				// decide whether mState keeps the pending-copy value.
				mCabTransitionToPaste = true;
				finishActionMode();
				showPastePendingBar();
				return true;
			}
			if (itemId == R.id.action_move) {
				mState = STATE_MULTI_MOVE;
				mCheckedFiles = getCheckedFiles();
				mCabTransitionToPaste = true;
				finishActionMode();
				showPastePendingBar();
				return true;
			}
			if (itemId == R.id.action_delete_selected) {
				// The action mode stays open here. Dialog 23's confirm handler reads the checked
				// positions first and only then finishes the mode.
				showDialog(DIALOG_MULTI_DELETE);
				return true;
			}
			if (itemId == R.id.action_compress) {
				// Captured before the mode ends, for the same reason as copy. Dialog 11 sums file
				// counts and sizes from mCheckedFiles.
				mCheckedFiles = getCheckedFiles();
				finishActionMode();
				showDialog(DIALOG_MULTI_COMPRESS_ZIP);
				return true;
			}
			if (itemId == R.id.action_select_all) {
				if (mFileExplorerAdapter != null) {
					mFileExplorerAdapter.selectAllItems();
				}
				// selectAllItems rebinds rows with their checkbox listeners detached, so the title
				// has to be refreshed here instead of through handleCheckChanged.
				updateActionModeTitle();
				return true;
			}
			if (itemId == R.id.action_deselect_all) {
				if (mFileExplorerAdapter != null) {
					mFileExplorerAdapter.deselectAllItems();
				}
				finishActionMode();
				return true;
			}
			// Unknown ids are left to other handlers.
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_explorer_multi_select, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs for every way the mode can end, including the back button and finishActionMode.
			mActionMode = null;
			// A copy/move keeps its state so the paste bar can finish the operation.
			boolean transitionToPaste = mCabTransitionToPaste;
			mCabTransitionToPaste = false;
			// Clearing the positions and rebinding every row removes the check marks once the bar
			// closes.
			if (mFileExplorerAdapter != null) {
				if (listItem != null) {
					listItem.clear();
				}
				mFileExplorerAdapter.notifyDataSetChanged();
			}
			// Any ending other than copy or move returns to plain browsing.
			if (!transitionToPaste) {
				mState = STATE_BROWSE;
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu did not change.
			return false;
		}
	};

	/**
	 * Runs paste jobs only, separate from fileOpsExecutor, so a long paste does not hold up scans
	 * or deletes queued there.
	 */
	private final Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Posts paste progress and completion onto the main thread; onDestroyView clears its queue.
	 */
	private final Handler pasteHandler = new Handler(Looper.getMainLooper());
	/**
	 * Paste counters. They are written on the paste thread during a job and reset together at the
	 * end of onPostExecute.
	 */
	private int errorCount = 0;
	private int isPasted = 0;
	private int totalFiles = 0;

	/**
	 * Builds a dialog title view from an icon resource and a text. When the fragment has no
	 * context, it returns an empty View created from mContext.
	 */
	private View createDialogTitle(int iconRes, String title) {
		Context context = getContext();
		if (context == null) {
			return new View(mContext);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_title, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.dialogIcon);
		TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);
		iconView.setImageResource(iconRes);
		titleView.setText(title);
		return view;
	}

	private View createDialogTitle(int iconRes, int titleRes) {
		return createDialogTitle(iconRes, getString(titleRes));
	}

	/**
	 * Bookmarks the folder being shown. It queries the provider for the same path and inserts a
	 * name and path row only when none exists, showing a toast either way. A null cursor is
	 * treated like no match, and any exception is logged.
	 */
	private void addCurrentDirToFavorites() {
		Context activity = getActivity();
		if (activity == null || currentDirectory == null) {
			return;
		}
		String[] selectionArgs = new String[1];
		String absolutePath = currentDirectory.getAbsolutePath();
		try {
			// The chained assignment fills the selection argument and the local path in one step.
			String path = selectionArgs[0] = absolutePath;
			ContentResolver contentResolver = activity.getContentResolver();
			Uri uri = BookmarksProvider.CONTENT_URI;
			// try-with-resources closes the cursor on every path, including when the insert
			// throws.
			try (Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, "path=?", selectionArgs, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					Toast.makeText(activity, R.string.text_bookmark_already_exists, Toast.LENGTH_SHORT).show();
				} else {
					ContentValues values = new ContentValues();
					values.put("name", currentDirectory.getName());
					values.put("path", path);
					activity.getContentResolver().insert(uri, values);
					Toast.makeText(activity, R.string.text_bookmark_added, Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2,
				ExceptionMessages.appendMessage(e, new StringBuilder("addCurrentDirToFavorites() failed: ")));
		}
	}

	/**
	 * Adds one placeholder row whose name column holds the message. Its permission column is
	 * empty, so the adapter shows it as a plain file. The searchResultNull flag set by the caller
	 * hides its checkbox.
	 */
	private void addEmptyStateItem(String message) {
		Logger.d(LOG_TAG1, LOG_TAG2, "addEmptyStateItem() - Adding placeholder for empty state.");

		Custom item = new Custom(
			"",
			null,
			message,
			"",
			"",
			"",
			0,
			"0"
		);

		mItems.add(item);
	}

	// A sort order saved for the current folder wins over the global preference.
	private void applyEffectiveSortForCurrentFolder() {
		// The per-folder keys are null only when currentDirectory is null. Each value is looked up
		// in the folder key, then the global key, then defaults to "1". Example: folder kind "2"
		// and global type "2" give preferenceSortKind 2 and preferenceSortType false, so dates
		// sort in reverse.
		String kindKey = folderSortKeyKind();
		String typeKey = folderSortKeyType();
		String sortKind = null;
		String sortType = null;
		if (kindKey != null) {
			sortKind = prefsDefault.getString(kindKey, null);
		}
		if (typeKey != null) {
			sortType = prefsDefault.getString(typeKey, null);
		}
		if (sortKind == null) {
			sortKind = prefsDefault.getString("PREFERENCE_SORT_KIND", "1");
		}
		if (sortType == null) {
			sortType = prefsDefault.getString("PREFERENCE_SORT_TYPE", "1");
		}
		try {
			preferenceSortKind = Integer.parseInt(sortKind);
		}
		catch (NumberFormatException e) {
			// A stored value that is not a number falls back to name sorting.
			preferenceSortKind = 1;
		}
		preferenceSortTypeB = sortType;
		preferenceSortType = "1".equals(sortType);
	}

	/**
	 * Navigates or opens. A path that does not exist is only logged. A directory becomes
	 * currentDirectory, is pushed to the recent-paths list and is rescanned. A file is opened only
	 * in browse or pick-directory state; in pick-file state nothing happens. mStepsBack is left to
	 * the callers.
	 */
	private void browseTo(File directory) {
		Logger.w(LOG_TAG1, LOG_TAG2, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		Logger.d(LOG_TAG1, LOG_TAG2, "browseTo() - [mStepsBack] : " + mStepsBack + " - [DIR] : " + directory);
		if (!directory.exists()) {
			Logger.e(LOG_TAG1, LOG_TAG2,
				MessageBuilder.appendFile(directory, new StringBuilder("The specified directory or file does not exist: ")));
			return;
		}
		if (directory.isDirectory()) {
			mPreviousDirectory = currentDirectory;
			currentDirectory = directory;
			ExplorerRecentPaths.push(getContext(), directory.getAbsolutePath());
			// The lambda reads mPreviousDirectory when it runs after the refresh, when it holds
			// the folder just left.
			pendingAfterRefresh = () -> selectBrowsedFile(mPreviousDirectory);
			refreshList();
			return;
		}
		if (mState == STATE_BROWSE || mState == STATE_PICK_DIRECTORY) {
			openFile(directory);
		}
	}

    /**
     * Collects image file paths in the current directory.
     */
    private ArrayList<String> collectImagePathsInCurrentDir() {
        // Builds absolute paths, in display order, for rows whose names end in one of the listed
        // image extensions; ImageViewerActivity receives them through ImageListHolder. Rows with
        // empty names are skipped, and an exception returns the paths gathered so far.
        ArrayList<String> imagePaths = new ArrayList<>();

        try {
            if (mItems == null || currentDirectory == null) {
                return imagePaths;
            }

            String dirPath = currentDirectory.getAbsolutePath();

            for (Custom item : mItems) {
                if (item == null) {
                    continue;
                }

                String fileName = item.getData02();
                if (fileName == null || fileName.isEmpty()) {
                    continue;
                }

                // Locale.US keeps lower-casing independent of the device language.
                String lower = fileName.toLowerCase(Locale.US);

                if (lower.endsWith(".jpg") ||
                        lower.endsWith(".jpeg") ||
                        lower.endsWith(".png") ||
                        lower.endsWith(".bmp") ||
                        lower.endsWith(".gif") ||
                        lower.endsWith(".webp") ||
                        lower.endsWith(".heif") ||
                        lower.endsWith(".heic") ||
                        lower.endsWith(".avif")) {

                    imagePaths.add(dirPath + File.separator + fileName);
                }
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment",
                    "FM",
                    ExceptionMessages.l(e, new StringBuilder("collectImagePathsInCurrentDir error: ")));
        }
        return imagePaths;
    }

    /**
     * Compresses the captured selection into one archive named out. The list is copied first, so
     * later changes to mCheckedFiles do not reach the compressor. Without a MainActivity host
     * nothing happens; on completion onMultiCompressDone rescans.
     */
    private void commandMultiCompress(String out) {
        Logger.d("FileExplorerFragment", "FM", BundleBuilder.p("out : ", out));
        ArrayList<File> list = new ArrayList<>();
        Logger.d("FileExplorerFragment", "FM", "checkedFiles.size() : " + mCheckedFiles.size());
        for (int i = 0; i < mCheckedFiles.size(); i++) {
            list.add(mCheckedFiles.get(i));
        }

        Logger.d("FileExplorerFragment", "FM", "files : " + list + " ");
        Logger.d("FileExplorerFragment", "FM", "out : " + out);

        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        CompressManager manager = new CompressManager(activity);
        manager.setOnCompletionCallback(this::onMultiCompressDone);
        manager.compress(list, out);
    }


    /**
     * Reads the checked positions now, on the main thread, so it must run before the action mode
     * is finished. The list is copied for the worker; an empty selection only shows a toast.
     */
    private void commandMultiDelete() {
        ArrayList<File> files = getCheckedFiles();

        if (files.isEmpty()) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_no_selected_items, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Context context = getContext();
        if (context == null) return;
        fileOpsExecutor.execute(() -> performMultiDelete(context, new ArrayList<>(files)));
    }

    /**
     * cmd is the current mState, 11 or 12. With nothing captured it shows a toast and starts no
     * job.
     */
    private void commandMultiPaste(int cmd) {
        if (!mCheckedFiles.isEmpty()) {
            startBackgroundPasteJob(cmd);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_no_selected_items, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the paste thread after runBackgroundPaste has set totalFiles. Copy gives each source
     * a free name in currentDirectory, while move keeps the name. Each failure raises errorCount
     * and the loop goes on; an exception outside the loops counts as one more error.
     */
    private void doInBackground(int cmd) {
        Logger.d("FileExplorerFragment", "FM", LogMessages.e(cmd, "BackgroundPasteJob doInBackground() cmd : "));
        try {
            Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() checkedCount : " + mCheckedFiles.size());

            Context context = mContext;
            if (context != null) {
                MediaStoreGlobalSyncManager mediaManager = new MediaStoreGlobalSyncManager(context);

                if (cmd == 11) {
                    // copy
                    for (int i = 0; i < mCheckedFiles.size(); i++) {
                        File copyFromFile = mCheckedFiles.get(i);
                        // File drops the trailing separator, so this names the same folder as
                        // currentDirectory.
                        File destinationFolder = new File(currentDirectory + "/");

                        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() copyfrom : " + copyFromFile);
                        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() copyto : " + destinationFolder);

                        // Rejects copying a folder into itself or into one of its subfolders,
                        // which would keep copying its own output. Copying /a into /a/b gives
                        // true.
                        if (isSubdirectory(copyFromFile, destinationFolder)) {
                            Logger.e("FileExplorerFragment", "FM", "Copying within the same directory hierarchy is not allowed.");
                            showErrorMessage(getString(R.string.text_recusive_msg));
                            errorCount++;
                            continue;
                        }

                        // A null name means no free name was found, and this source is skipped.
                        File newFile = createUniqueCopyName(context, destinationFolder, copyFromFile.getName());
                        if (newFile == null) {
                            continue;
                        }

                        if (copyFromFile.isDirectory()) {
                            // copyDirectory counts each copied file itself.
                            if (copyDirectory(copyFromFile, newFile)) {
                                mediaManager.syncDirectory(newFile);
                            } else {
                                errorCount++;
                            }
                        } else {
                            if (copyMulti(copyFromFile, newFile)) {
                                isPasted++;
                                mediaManager.syncFile(newFile);
                            } else {
                                errorCount++;
                            }
                        }

                        // Progress is reported after every source, so a single large file moves
                        // the bar only once it is done.
                        updateProgress(isPasted, totalFiles);
                    }
                } else if (cmd == 12) {
                    // move
                    for (int i = 0; i < mCheckedFiles.size(); i++) {
                        File destinationFolder = currentDirectory;
                        File copyFromFile = mCheckedFiles.get(i);
                        // The target keeps the source name directly in currentDirectory; unlike
                        // copy, no other name is tried.
                        File newFile = FileUtils.getFile(destinationFolder, copyFromFile.getName());

                        // Prevent moving directories into their own subfolders
                        if (isSubdirectory(copyFromFile, newFile)) {
                            // Moving an item into the folder it already sits in makes the target
                            // equal to the source, which this check also rejects.
                            Logger.e("FileExplorerFragment", "FM", "Moving within the same directory hierarchy is not allowed.");
                            showErrorMessage(getString(R.string.text_recusive_msg));
                            errorCount++;
                            continue;
                        }

                        // The source no longer exists after the move, so check its type first
                        boolean isDirectory = copyFromFile.isDirectory();
                        // Progress is only updated after a successful move; a failed move only
                        // raises errorCount. A moved folder counts its files, as calculateTotalFiles
                        // does, including any the copy fallback has counted already.
                        int pastedBefore = isPasted;
                        if (moveMulti(copyFromFile, newFile)) {
                            // Example: with isPasted at 3 before moving a folder of 4 files, it
                            // becomes 7, whether the rename succeeded or the copy fallback had
                            // already counted some of those files.
                            isPasted = pastedBefore + calculateTotalFiles(new ArrayList<>(List.of(newFile)));

                            if (isDirectory) {
                                mediaManager.syncDirectory(newFile);
                            } else {
                                mediaManager.syncFile(newFile);
                            }

                            updateProgress(isPasted, totalFiles);
                        } else {
                            errorCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
            errorCount++;
        }
    }


    /**
     * Renames inside currentDirectory. A new name with no dot gets the old name's extension
     * appended, so renaming report.pdf to summary keeps the pdf extension. If the target exists,
     * the names are stored and dialog 9 asks first; otherwise the rename runs on the worker.
     */
    private void commandRename(File file, String newName) {
        Logger.d("FileExplorerFragment", "FM", "commandRename()");

        String newFinalName = newName;
        if (newFinalName != null && !newFinalName.isEmpty()) {
            int dotIndex = newFinalName.lastIndexOf('.');
            if (dotIndex < 0) {
                newFinalName = LogBuilder.m(newFinalName).append(FileUtils.getExtension(file.getName())).toString();
            }
        }

        File theNewFile = FileUtils.getFile(currentDirectory, newFinalName);
        // An existing target opens the overwrite dialog, whose rename branch reads these names.
        if (theNewFile.exists()) {
            mOldFileName = file.getName();
            mNewFileName = mDialogArgument = newFinalName;
            mDialogExistsAction = ACTION_RENAME;
            showDialog(DIALOG_EXISTS);
            return;
        }
        runRename(file, theNewFile);
    }

    /**
     * Counts regular files recursively. Folders add only their contents, so an empty folder adds
     * 0, and [a.txt, a folder holding b and c] gives 3. It reads the file system and runs on the
     * paste thread.
     */
    private int calculateTotalFiles(ArrayList<File> files) {
        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob calculateTotalFiles()");
        int totalFile = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                totalFile += calculateTotalFiles(FileUtils.getFilesInDirectory(f));
            }
            else {
                totalFile += 1;
            }
        }
        return totalFile;
    }

    private void commandSingleDelete(File file) {
        Logger.d("FileExplorerFragment", "FM", "commandSingleDelete()");

        Context context = getContext();
        if (context == null) return;
        // isDir is read before the worker runs, because after the move to trash the path no longer
        // exists and isDirectory would report false.
        boolean isDir = file.isDirectory();

        fileOpsExecutor.execute(() -> performSingleDelete(context, file, isDir));
    }

    /**
     * Deletes depth-first and ignores each result. recursiveDelete, by contrast, stops at the
     * first failure and reports it.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Builds a per-folder preference key from the prefix and the current folder, or returns null
     * when there is no current folder. The kind variant below uses a different prefix.
     */
    private String folderSortKeyType() {
        if (currentDirectory != null) {
            StringBuilder cacheKey = new StringBuilder("pref_sort_type_folder:");
            return MessageBuilder.k(currentDirectory, cacheKey);
        }
        return null;
    }

    private String folderSortKeyKind() {
        if (currentDirectory != null) {
            StringBuilder cacheKey = new StringBuilder("pref_sort_kind_folder:");
            return MessageBuilder.k(currentDirectory, cacheKey);
        }
        return null;
    }

    /**
     * Uses the calling thread's formatter, so it can be called from the scan worker.
     */
    private String formatDate(long ms) {
        return DATE_FORMATTER_TL.get().format(new Date(ms));
    }

    /**
     * Formats the length with the platform formatter when a context is available. Otherwise, or on
     * an exception, it falls back to whole kilobytes by integer division, so 1536 bytes becomes "1
     * KB".
     */
    private String formatFileSize(File file) {
        try {
            Context ctx = mContext != null ? mContext : getContext();

            if (ctx != null) {
                return Formatter.formatFileSize(ctx, file.length());
            }
        } catch (Exception ignored) {
        }

        return (file.length() / 1024) + " KB";
    }

    /**
     * Content URI under the package name plus ".fileprovider". A path outside the provider's
     * configured roots raises IllegalArgumentException. Every failure returns null, which sendFile
     * reports with a toast.
     */
    private Uri getFileUri(File file) {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Logger.e("FileExplorerFragment", "FM", "File URI is invalid: " + file.getAbsolutePath() + e);
            return null;
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.m("Error in getFileUri():", e));
            return null;
        }
    }

    /**
     * Three-character code stored as each row's permission column: "d" or "_" for directory, "r"
     * or "_" for readable, then a fixed "_". updateIcon treats rows starting with "d" as folders,
     * so a readable folder gives "dr_".
     */
    private String getFilePermission(File file) {
        StringBuilder permissions = new StringBuilder();
        permissions.append(file.isDirectory() ? "d" : "_");
        permissions.append(file.canRead() ? "r" : "_");
        permissions.append("_");

        return permissions.toString();
    }

    /**
     * Includes the checked column that setMultiChoiceItems needs for the delete dialog. The caller
     * owns the returned cursor.
     */
    private Cursor getBookmarksCursor() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        return context.getContentResolver().query(
                BookmarksProvider.CONTENT_URI,
                new String[]{"_id", "name", "path", "checked"},
                null,
                null,
                null
        );
    }

    // Get checked files
    private ArrayList<File> getCheckedFiles() {
        // Maps checked positions to files under currentDirectory in the order the rows were
        // checked, not in list order, so positions [4, 1] give row 4's file first. listItem and
        // the adapter's getCheckedItems are the same list, and the positions index mItems.
        Logger.d("FileExplorerFragment", "FM", "getCheckedFiles()");
        ArrayList<File> checkedFiles = new ArrayList<>();

        // For FileExplorerAdapter
        int checkedCount = listItem.size();
        if (checkedCount > 0) {
            FileExplorerAdapter adapter = (FileExplorerAdapter) mListView.getAdapter();
            for (int i = 0; i < checkedCount; i++) {
                int checkedPosition = adapter.getCheckedItems().get(i);

                Logger.d("FileExplorerFragment", "FM", LogMessages.e(checkedPosition, "checkedPosition : "));

                File checkedFile = FileUtils.getFile(currentDirectory, mItems.get(checkedPosition).getData02());

                Logger.d("FileExplorerFragment", "FM", LogMessages.h(checkedFile, "checkedFileName : "));

                checkedFiles.add(checkedFile);
            }
        }

        return checkedFiles;
    }

    private void finishActionMode() {
        // finish triggers onDestroyActionMode, which also clears the field; the second null
        // assignment keeps a repeated call from finishing twice.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Trims the name and rejects empty names, "." and "..", and names containing path separators
     * or characters many file systems refuse. It then creates the folder on the worker. Example: "
     * photos " becomes "photos".
     */
    private void createNewFolder(String input) {
        Logger.d("FileExplorerFragment", "FM", "createNewFolder()");

        // normalize input
        String dirName = (input == null) ? "" : input.trim();

        // basic validation
        if (dirName.isEmpty()
                || dirName.contains("/")
                || dirName.contains("\\")
                || dirName.contains(":")
                || dirName.contains("*")
                || dirName.contains("?")
                || dirName.contains("\"")
                || dirName.contains("<")
                || dirName.contains(">")
                || dirName.contains("|")
                || dirName.contains("\0")
                || dirName.equals(".")
                || dirName.equals("..")) {

            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.text_error_creating_new_folder, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        File newDir = FileUtils.getFile(currentDirectory, dirName);

        fileOpsExecutor.execute(() -> makeNewFolder(newDir));
    }

    /**
     * Copies one file through a 32 KB buffer, replacing any existing destination. read returns -1
     * at the end, which ends the loop; any exception is logged and returns false.
     */
    private boolean copyMulti(File source, File destination) {
        Logger.d("FileExplorerFragment", "FM", "copyMulti()");
        try {
            try (FileInputStream fis = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(destination)) {

                byte[] buffer = new byte[32 * 1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            }
            return true;
        }
        catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM" , e);
            return false;
        }
    }

    // Keeps the comparator when preferenceSortType is set, otherwise reverses it
    private Comparator<Custom> createComparator(Comparator<Custom> comparator) {
        // A false preferenceSortType turns ascending order into descending, for whichever key
        // sortItems picked.
        if (preferenceSortType) {
            return comparator;
        }
        return comparator.reversed();
    }

    /**
     * Variant for a drawable, such as an app or file icon. Clearing the tint keeps the icon's own
     * colours.
     */
    private View createDialogTitle(Drawable icon, String title) {
        Context context = getContext();
        if (context == null) {
            return new View(mContext);
        }

        View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_title, null);
        ImageView iconView = (ImageView) titleView.findViewById(R.id.dialogIcon);
        TextView titleText = (TextView) titleView.findViewById(R.id.dialogTitle);
        iconView.setImageDrawable(icon);
        ImageViewCompat.setImageTintList(iconView, null);
        titleText.setText(title);
        return titleView;
    }

    /**
     * Returns the first free name: the original, then the copy-of format, then the indexed format
     * from 2 to 499. If all 498 indexed names are taken, it returns null.
     */
    private File createUniqueCopyName(Context context, File destinationFolder, String originalFileName) {
        Logger.d("FileExplorerFragment", "FM", "createUniqueCopyName()");

        String nameWithoutExtension = originalFileName;
        String extension = "";

        int extensionIndex = originalFileName.lastIndexOf('.');
        if (extensionIndex != -1) {
            nameWithoutExtension = originalFileName.substring(0, extensionIndex);
            extension = originalFileName.substring(extensionIndex);
        }

        // Try the original name first
        File candidate = FileUtils.getFile(destinationFolder, originalFileName);
        if (!candidate.exists()) {
            return candidate;
        }

        // Then the plain copy name
        String copyOfBase = nameWithoutExtension + extension;
        // nameWithoutExtension plus extension rebuilds originalFileName, so the copy-of formats
        // receive the whole original name, extension included.
        candidate = FileUtils.getFile(destinationFolder, context.getString(R.string.text_copy_of_fmt, copyOfBase));
        if (!candidate.exists()) {
            return candidate;
        }

        // Then indexed copy names, starting at 2
        int counter = 2;
        while (counter < 500) {
            candidate = FileUtils.getFile(destinationFolder, context.getString(R.string.text_copy_indexed_fmt, counter, copyOfBase));
            if (!candidate.exists()) {
                return candidate;
            }
            counter++;
        }

        return null;
    }

    private String getFileExtension(String fileName) {
        // dotIndex > 0 means a name whose only dot comes first, such as ".nomedia", has no
        // extension. The result includes the dot and is lower-cased.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex > 0) {
            return fileName.substring(dotIndex).toLowerCase();
        }
        return "";
    }

    private String getDefaultMimeType(File file) {
        String extension = getFileExtension(file.getName());
        switch (extension) {
            case ".txt":
                return "text/plain";
            case ".jpg":
            case ".jpeg":
            case ".png":
                return "image/*";
            case ".pdf":
                return "application/pdf";
            case ".mp3":
                return "audio/mpeg";
            case ".mp4":
                return "video/mp4";
            default:
                return "*/*";
        }
    }

    private void enterActionModeIfNeeded() {
        // Only an AppCompatActivity host can start the mode. With any other host, mActionMode
        // stays null and updateActionModeTitle does nothing.
        if (mActionMode == null) {
            if (getActivity() instanceof AppCompatActivity) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            }
        }
    }

    private Cursor getBookmarks() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        return context.getContentResolver().query(
                BookmarksProvider.CONTENT_URI,
                new String[]{"_id", "name", "path"},
                null,
                null,
                null
        );
    }

    private void getInSdcardPath() {
        Logger.d("FileExplorerFragment", "FM", "getInSdcardPath()");
        // Root used for the home button, the back-navigation depth and the default start folder.
        mInSdcardPath = FileUtils.getPrimaryStoragePath();
    }

    /**
     * Shows the extract dialog for a zip file
     */
    private void extractZipFile(File archiveFile) {
        // Opens the zip extract dialog with currentDirectory as the suggested destination. A
        // MainActivity host is required, and on completion the extracted folder is opened.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        ExtractManager manager = new ExtractManager(activity);
        manager.setOnCompletionCallback(this::openExtractedZipDir);
        manager.showExtractDialog(archiveFile, currentDirectory.getAbsolutePath());
    }

    /**
     * Shows the archive extract dialog for the given file
     */
    private void extractArchiveFile(File archiveFile) {
        // Same flow as extractZipFile, for the other archive types.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        ArchiveExtractManager manager = new ArchiveExtractManager(activity);
        manager.setOnCompletionCallback(this::openExtractedArchiveDir);
        manager.showExtractDialog(archiveFile, currentDirectory.getAbsolutePath());
    }

    /**
     * Copy directory recursively
     */
    private boolean copyDirectory(File source, File destination) {
        // Copies a tree recursively, creating folders as needed. Each regular file raises isPasted
        // and posts progress. result &= lets the remaining children be copied after one fails, and
        // a folder that cannot be listed returns false.
        Logger.d("FileExplorerFragment", "FM", LogMessages.h(source, "BackgroundPasteJob copyDirectory() source : "));
        Logger.d("FileExplorerFragment", "FM", "copyDirectory()");

        boolean result = true;
        try {
            if (source.isDirectory()) {
                if (!destination.exists()) {
                    destination.mkdir();
                }

                String[] files = source.list();
                if (files == null) {
                    return false;
                }

                for (String file : files) {
                    File srcFile = new File(source, file);
                    File dstFile = new File(destination, file);
                    result &= copyDirectory(srcFile, dstFile);
                }
            } else {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {

                    byte[] buffer = new byte[32 * 1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    // increase progress
                    isPasted++;

                    updateProgress(isPasted, totalFiles);
                }
            }
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
            result = false;
        }
        return result;
    }

    private void getMimeTypes() {
        // Parses res/xml/mimetypes into mMimeTypes. A parse or read error is logged and reported
        // through UserMessages, and mMimeTypes keeps its previous value.
        Logger.d("FileExplorerFragment", "FM", "getMimeTypes()");
        MimeTypeParser mimeTypeParser = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            this.mMimeTypes = mimeTypeParser.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Logger.e("FileExplorerFragment", "FM", "PreselectedChannelsActivity: XmlPullParserException - " + e);
            UserMessages.report("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e2) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withPrefix(e2, "PreselectedChannelsActivity: IOException - "));
            UserMessages.report("PreselectedChannelsActivity: IOException");
        }
    }
    /**
     * Calculates the relative depth of 'targetPath' compared to 'basePath'.
     * @param basePath  Path of the base folder (e.g. /storage/emulated/0).
     * @param targetPath Path of the item
     * @return The depth relative to basePath (0 -> basePath itself, 1 -> direct child, etc.).
     * Returns -1 if something fails.
     */
    public static int getRelativeDepth(String basePath, String targetPath) {
        // Canonical paths resolve symbolic links before comparing, so a link into storage is
        // measured by its real location.
        try {

            File base = new File(basePath);
            File target = new File(targetPath);

            // Get canonical paths (resolving symbolic links)
            String basePathCanonical = base.getCanonicalPath();
            String targetPathCanonical = target.getCanonicalPath();

            if (!targetPathCanonical.startsWith(basePathCanonical)) {
                return -1;
            }

            //removing the common base path
            // Example: targetPath = "/storage/emulated/0/Download/file.txt", basePath = /storage/emulated/0
            //  - Relative depth: 2
            String relativePath = targetPathCanonical.substring(basePathCanonical.length());
            // The empty first part comes from the leading separator and is not counted, so
            // "/Download/file.txt" counts two parts.
            String[] parts = relativePath.split(File.separator);
            int depth = 0;
            for (String part : parts) {
                if (!part.isEmpty()) {
                    depth++;
                }
            }
            return depth;
        } catch (IOException e) {
            Logger.e("FileExplorerFragment","FM",e);
            return -1;
        }
    }

    /**
     * Column count for grid mode: screen width in dp divided by 110, clamped to 3..6. A 411 dp
     * phone gives 3; a 900 dp tablet gives 8, capped at 6. Without a context the result is 3.
     */
    private int gridSpanCount() {
        Context c = getContext();
        if (c == null) return 3;
        float dp = c.getResources().getDisplayMetrics().density;
        int widthDp = (int)(c.getResources().getDisplayMetrics().widthPixels / dp);
        return Math.max(3, Math.min(6, widthDp / 110));
    }

    /**
     * Adds a folder row with type "a". The fifth and sixth arguments receive the permission code
     * and the date from processFiles. When thumbnail is true, as for folders with more than 500
     * entries, the item count is skipped and the size column stays empty.
     */
    private void handleDirectory(File file, ArrayList<Custom> dirs, ArrayList<Custom> files,
                                 String currentPath, String parentPath,
                                 FileIconsHelper helper, String query, boolean thumbnail) {
        // The caller has already lower-cased query. A match stores "1" in the last column, and the
        // adapter shows that title in a different colour.
        boolean isMatch = query != null && !query.isEmpty() && file.getName().toLowerCase().contains(query);
        String desc;
        if (thumbnail) {
            desc = "";
        } else {
            int itemCount = FileUtils.getCountDirectoryItems(file);
            desc = itemCount > 0
                    ? getResources().getQuantityString(R.plurals.text_number_of_file,
                    itemCount,
                    itemCount)
                    : getString(R.string.text_view_no_items);
        }
        // Storage roots get the storage icon; every other folder gets the folder icon.
        Drawable icon = (!file.getAbsolutePath().equals(mInSdcardPath) &&
                !file.getAbsolutePath().equals(mExSdcardPath))
                ? helper.folderIcon
                : helper.sdIcon;
        dirs.add(new Custom("a", icon, file.getName(), desc, parentPath, currentPath, 0L, isMatch ? "1" : "0"));
    }

    /**
     * Same as handleDirectory, but appends to the single batch list that streamProcessAndPost
     * flushes.
     */
    private void handleDirectoryInto(ArrayList<Custom> dirs, File file,
                                     FileIconsHelper helper, String currentPath, String parentPath,
                                     String query, boolean thumbnailMode) {
        boolean isMatch = query != null && !query.isEmpty() && file.getName().toLowerCase().contains(query);
        String desc;
        if (thumbnailMode) {
            desc = "";
        } else {
            int itemCount = FileUtils.getCountDirectoryItems(file);
            desc = itemCount > 0
                    ? getResources().getQuantityString(R.plurals.text_number_of_file,
                    itemCount,
                    itemCount)
                    : getString(R.string.text_view_no_items);
        }
        Drawable icon = (!file.getAbsolutePath().equals(mInSdcardPath) &&
                !file.getAbsolutePath().equals(mExSdcardPath))
                ? helper.folderIcon
                : helper.sdIcon;
        dirs.add(new Custom("a", icon, file.getName(), desc, parentPath, currentPath, 0L, isMatch ? "1" : "0"));
    }

    /**
     * Adds a file row with type "b". Images and videos get a placeholder drawable, and Glide loads
     * the real thumbnail at bind time. The length goes into the numeric column used for size
     * sorting.
     */
    private void handleFile(File file, ArrayList<Custom> files,
                            String currentPath, String parentPath, FileIconsHelper helper) {
        String fileName = file.getName();
        String mimeType = FileUtils.getMimeTypeFromFileName(fileName);
        boolean isImageOrVideo = mimeType != null &&
                (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
        Drawable thumbnail = isImageOrVideo ? ContextCompat.getDrawable(mContext, R.drawable.file01_48) : null;
        files.add(new Custom("b", thumbnail, fileName,
                formatFileSize(file), parentPath, currentPath, file.length(), "0"));
    }

    private static void initializeCupcakeInterface() {
        // Looks up Formatter.formatFileSize(Context, long) by reflection; any failure leaves the
        // handle null.
        try {
            formatter_formatFileSize = Class.forName("android.text.format.Formatter")
                    .getMethod("formatFileSize", Context.class, Long.TYPE);
        } catch (Exception e) {
            // Ignored: formatter_formatFileSize stays null
        }
    }



    /**
     * Runs the option picked from the long-press menu built in onItemLongClick. Most keys act on
     * mContextFile. COPY and MOVE start a pending paste of that single file, and "APP_" keys carry
     * an app label after the prefix. A detached fragment ignores the call.
     */
    private void handleOptionAction(String key) {
        if (!isAdded() || getContext() == null) return; // Safety check
        Logger.d("FileExplorerFragment", "FM", "handleOptionAction - actionKey : " + key);
        switch (key) {
            case "DETAILS"     -> showDialog(6);
            case "RENAME"      -> showDialog(3);
            case "COPY"        -> {
                // A one-file pending copy: the user can navigate elsewhere and paste, just as
                // after a multi-select copy.
                mState = 11;
                mCheckedFiles = new ArrayList<>();
                mCheckedFiles.add(mContextFile);
                // Panel 3 shows the pending-paste bar with a count of one.
                buttonPanelSelect(3);
                horizontalScrollView01.smoothScrollTo(0, 0);
            }
            case "MOVE"        -> {
                mState = 12;
                mCheckedFiles = new ArrayList<>();
                mCheckedFiles.add(mContextFile);
                buttonPanelSelect(3);
                horizontalScrollView01.smoothScrollTo(0, 0);
            }
            // onItemLongClick builds no option with this key; it does nothing.
            case "CREATE_SHORTCUT" -> {
            }
            case "BOOKMARK_ADD" -> {
                // Get context safely
                Context context = getActivity();
                // This return ends handleOptionAction, not just this case.
                if (context == null) return;

                String path = mContextFile.getAbsolutePath();

                // Check if it already exists
                try (Cursor cursor = context.getContentResolver().query(
                        BookmarksProvider.CONTENT_URI,
                        new String[]{"_id"}, // Projection
                        "path=?",            // Selection
                        new String[]{path},  // Selection Args
                        null
                )) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Path already Exists in Bookmarks Provider
                        Toast.makeText(context, R.string.text_bookmark_already_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        // Path does not exist, so insert it
                        ContentValues values = new ContentValues();
                        values.put("name", mContextFile.getName());
                        values.put("path", path);
                        context.getContentResolver().insert(BookmarksProvider.CONTENT_URI, values);

                        Toast.makeText(context, R.string.text_bookmark_added, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case "OPEN"  -> openFile(mContextFile);
            case "SEND" -> sendFile(mContextFile);
            case "EXTRACT" -> extractZipFile(mContextFile);
            case "EXTRACT_ARCHIVE" -> extractArchiveFile(mContextFile);
            case "COMPRESS"    -> showDialog(8);
            case "DELETE"  -> showDialog(2);
            default -> {
                // The label after "APP_" must match a resolved app's label exactly, as built in
                // onItemLongClick.
                if (key.startsWith("APP_")) {
                    openAppWithMIME(key.substring(4), mContextFile);
                }
            }
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard using the focused view's window, or the decor view when nothing has
        // focus. Without imm or a host it does nothing.
        if (imm != null && getActivity() != null) {
            // Try to get the currently focused view (EditText usual)
            View currentFocusedView = getActivity().getCurrentFocus();

            if (currentFocusedView != null) {
                // Hide using the window token of the focused EditText
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            } else {
                // Fallback: if no view has focus, try hiding using the main activity window token
                View rootView = getActivity().getWindow().getDecorView();
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the list takes back the bar's space.
     */
    private void hidePastePendingBar() {
        if (pastePendingBar != null) {
            pastePendingBar.setVisibility(View.GONE);
        }
    }

    private boolean isSubdirectory(File parent, File child) {
        try {
            // getCanonicalPath resolves ".." and links, so /a/b/../b counts as /a/b.
            String parentPath = parent.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            // A path equal to the parent also returns true. The separator keeps a sibling such as
            // "/a/bc" from counting as inside "/a/b". When canonicalisation fails the result is false.
            return childPath.equals(parentPath) || childPath.startsWith(parentPath + File.separator);
        } catch (IOException e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withPrefix(e,"Error checking directory hierarchy"));
            return false;
        }
    }

    /**
     * Navigation from shortcuts and storage buttons starts a fresh back count.
     */
    private void jumpTo(File file) {
        mStepsBack = 0;
        browseTo(file);
    }

    /**
     * Scrolls to the entry with the same name as file. It is used after browsing, to bring the
     * folder just left into view.
     */
    private void selectBrowsedFile(File file) {
        selectInList(file);
    }

    private void onMultiCompressDone() {
        // A callback that arrives after detachment must not rescan.
        if (!isAdded()) return;
        refreshList();
    }

    /**
     * result is the number of items that could be neither trashed nor deleted; zero shows the
     * moved-to-trash toast. Either way the panel returns to browse mode and the list is rescanned.
     */
    private void showMultiDeleteResult(int result) {
        if (isAdded() && getContext() != null) {
            if (result > 0) {
                Toast.makeText(getContext(), getString(R.string.text_error_delete_fmt, String.valueOf(result)), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.text_moved_to_trash, Toast.LENGTH_SHORT).show();
            }
            buttonPanelSelect(1);
            refreshList();
        }
    }

    /**
     * Runs on fileOpsExecutor. Each item is moved to trash, or deleted permanently if that fails,
     * and each success is reported to MediaStore. The failure count is then posted to the main
     * thread.
     */
    private void performMultiDelete(Context targetContext, ArrayList<File> targetFiles) {
        TrashManager trashManager = TrashManager.getInstance(targetContext);
        MediaStoreGlobalSyncManager mediaSync = new MediaStoreGlobalSyncManager(targetContext);

        int deletionFailures = 0;
        for (int i = 0; i < targetFiles.size(); i++) {
            File fileOrDir = targetFiles.get(i);
            Logger.d("FileExplorerFragment", "FM", LogMessages.describe(fileOrDir, "commandMultiDelete : "));

            // Try moving to trash first
            boolean trashed = trashManager.moveToTrash(fileOrDir);

            // Fallback: if trash move failed, try permanent delete
            if (!trashed) {
                if (fileOrDir.isDirectory()) {
                    if (!recursiveDelete(fileOrDir, false)) {
                        deletionFailures++;
                        continue;
                    }
                    mediaSync.syncDirectory(fileOrDir);
                } else {
                    if (!fileOrDir.delete()) {
                        deletionFailures++;
                        continue;
                    }
                    mediaSync.syncFile(fileOrDir);
                }
            } else {
                // Trash succeeded, sync MediaStore
                if (fileOrDir.isDirectory()) {
                    // A trashed folder is synced as a directory so the media index drops every
                    // file below it.
                    mediaSync.syncDirectory(fileOrDir);
                } else {
                    mediaSync.syncFile(fileOrDir);
                }
            }
        }

        final int finalFailures = deletionFailures;
        mainHandler.post(() -> showMultiDeleteResult(finalFailures));
    }

    /**
     * Shows the result message chosen on the worker and rescans; a detached fragment skips both.
     */
    private void showSingleDeleteResult(int resultRes) {
        if (!isAdded() || getContext() == null) return;
        Toast.makeText(getContext(), resultRes, Toast.LENGTH_SHORT).show();
        refreshList();
    }

    /**
     * Same trash-then-delete order as the multi version, for one item. It picks one of five
     * messages: trashed, folder deleted, folder failed, file deleted or file failed.
     */
    private void performSingleDelete(Context targetContext, File targetFile, boolean isDir) {
        TrashManager trashManager = TrashManager.getInstance(targetContext);
        MediaStoreGlobalSyncManager mediaSync = new MediaStoreGlobalSyncManager(targetContext);
        int resultRes;

        // Try trash first
        if (trashManager.moveToTrash(targetFile)) {
            if (isDir) {
                mediaSync.syncDirectory(targetFile);
            } else {
                mediaSync.syncFile(targetFile);
            }
            resultRes = R.string.text_moved_to_trash;
        } else {
            // Fallback: permanent delete
            if (isDir) {
                if (recursiveDelete(targetFile, false)) {
                    mediaSync.syncDirectory(targetFile);
                    resultRes = R.string.text_folder_deleted;
                } else {
                    resultRes = R.string.text_folder_delete_failed;
                }
            } else if (targetFile.delete()) {
                mediaSync.syncFile(targetFile);
                resultRes = R.string.text_file_deleted;
            } else {
                resultRes = R.string.text_error_deleting_file;
            }
        }

        final int finalResultRes = resultRes;
        mainHandler.post(() -> showSingleDeleteResult(finalResultRes));
    }

    private void selectCreatedFolder(File folderDir) {
        // Scrolls the list to the folder just created.
        selectInList(folderDir);
    }

    /**
     * Main-thread result of makeNewFolder. An existing folder shows the creation error. Success
     * shows a toast and rescans with a scroll to the new folder. A failure shows permission denied
     * when the parent was not writable.
     */
    private void onFolderCreated(boolean alreadyExists, boolean created, File folderDir, boolean dirWritable) {
        if (!isAdded()) return;
        Context ctx = getContext();
        if (ctx == null) return;

        if (alreadyExists) {
            Toast.makeText(ctx, R.string.text_error_creating_new_folder, Toast.LENGTH_SHORT).show();
        } else if (created) {
            Toast.makeText(ctx, R.string.text_completed, Toast.LENGTH_SHORT).show();
            pendingAfterRefresh = () -> selectCreatedFolder(folderDir);
            refreshList();
        } else {
            Toast.makeText(ctx, dirWritable ? R.string.text_error_creating_new_folder : R.string.text_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    private void makeNewFolder(File folderDir) {
        // Both flags are read on the worker before mkdirs, so the main thread can pick the message
        // without touching the file system.
        boolean alreadyExists = folderDir.exists();
        boolean dirWritable = currentDirectory != null && currentDirectory.canWrite();
        boolean result = false;

        if (!alreadyExists) {
            try {
                // The name was checked for separators, so only one new folder level is created.
                result = folderDir.mkdirs();
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", ExceptionMessages.appendTo(e, new StringBuilder("mkdirs exception: ")));
            }
        }

        final boolean finalResult = result;
        mainHandler.post(() -> onFolderCreated(alreadyExists, finalResult, folderDir, dirWritable));
    }

    private void openExtractedArchiveDir(String extractedArchiveDir) {
        // Opens the extraction output folder when it exists; otherwise rescans so new files in the
        // current folder appear.
        if (!isAdded() || extractedArchiveDir == null) return;
        File dir = new File(extractedArchiveDir);
        if(dir.exists() && dir.isDirectory()) { browseTo(dir); }
        else { refreshList(); }
    }

    private void openExtractedZipDir(String extractedZipDir) {
        if (!isAdded() || extractedZipDir == null) return;
        File dir = new File(extractedZipDir);
        if(dir.exists() && dir.isDirectory()) { browseTo(dir); }
        else {
            refreshList();
        }
    }

    /**
     * Directories always pass, so folders stay visible during a search. Files pass when the name
     * contains mQuery, ignoring case: query "rep" keeps "Report.pdf".
     */
    private boolean matchesFilter(File currentDirectory, String fileName) {
        File file = new File(currentDirectory, fileName);
        return file.isDirectory() || fileName.toLowerCase().contains(mQuery.toLowerCase());
    }

    private void onConsentGathered(@Nullable FormError formError) {
        // Only logs the form error, if any, and whether ads may be requested; no fragment state
        // changes.
        if (formError != null) {
            // Consent not obtained in current session.
            Logger.d("FileExplorerFragment", "FM",
                    "gatherConsent() ADS UMP SDK:\ub3d9\uc758 \uc5bb\uc9c0 \ubabb\ud568 - " + formError.getErrorCode() + ": " + formError.getMessage());
        }
        // Consent has been gathered.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            Logger.d("FileExplorerFragment", "FM",
                    "gatherConsent() ADS UMP SDK:\ub3d9\uc758 \uc5bb\uc74c->" + googleMobileAdsConsentManager.canRequestAds());
        }
    }
    private void onStoragePermissionResult(ActivityResult result) {
        // Safety check
        if (!isAdded() || getContext() == null) return;
        // Checks the real permission state after returning from the settings screen: all-files
        // access from API level R on, the write permission before. Other result codes show
        // nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Sorts this app first, then the others by package name
    private static int compareOptionApps(ResolveInfo first, ResolveInfo second) {
        // The app's own handler sorts first; the others are ordered by package name.
        String firstPackage = first.activityInfo.packageName;
        String secondPackage = second.activityInfo.packageName;
        if (firstPackage.equals("com.tordaro.SmartFileManager")) {
            return -1;
        }
        if (secondPackage.equals("com.tordaro.SmartFileManager")) {
            return 1;
        }
        return firstPackage.compareTo(secondPackage);
    }

    private void onOptionItemClick(AlertDialog dialog, ArrayList<OptionItem> options, AdapterView<?> parent, View view,
            int position, long id) {
        // The dialog closes before the action runs, so an action that opens another dialog does
        // not stack it on this one.
        dialog.dismiss();
        if (position >= 0 && position < options.size()) {
            handleOptionAction(options.get(position).key());
        }
    }

    private void onRefreshClick(View view) {
        // The host rebuilds the explorer; any exception is ignored.
        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).refreshFileExplorerFragment();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void onFavoriteClick(View view) {
        addCurrentDirToFavorites();
    }

    private void onViewModeClick(View view) {
        toggleViewMode();
    }

    private void showBannerAd() {
        // The banner manager is created once per view and destroyed in onDestroyView.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        if (isAdded() && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // The swipe spinner is hidden after 600 ms whether or not the scan has finished. The
        // fragment's own loading indicator tracks the scan itself.
        refreshList();
        // Hide the refresh indicator after a short delay
        swipeRefreshLayout.postDelayed(() -> stopRefreshing(swipeRefreshLayout), 600L);
    }

    private void onCancelSelectionClick(View view) {
        // Cancels a pending copy or move: the panel returns to browse, checks are cleared and
        // mState goes back to 1. mCheckedFiles keeps its files until the next selection replaces
        // it.
        buttonPanelSelect(1);
        FileExplorerAdapter adapter = this.mFileExplorerAdapter;
        if (adapter != null) {
            adapter.deselectAllItems();
        }
        mState = 1;
    }

    private void onPasteClick(View view) {
        // mState carries the pending command, 11 or 12.
        commandMultiPaste(mState);
    }

    private void onShowDialogOneClick(View view) {
        // Opens the new-folder dialog; exceptions are swallowed.
        try {
            showDialog(1);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void onShowDialogThirteenClick(View view) {
        // Opens the sort dialog; exceptions are swallowed.
        try {
            showDialog(13);
        } catch (Exception e) {
            // Ignored
        }
    }

    // Sorts this app first, then the others by package name
    private static int compareOpenWithApps(ResolveInfo first, ResolveInfo second) {
        // Same ordering as compareOptionApps, used for the open-with entries in the long-press
        // menu.
        String firstPackage = first.activityInfo.packageName;
        String secondPackage = second.activityInfo.packageName;
        if (firstPackage.equals("com.tordaro.SmartFileManager")) {
            return -1;
        }
        if (secondPackage.equals("com.tordaro.SmartFileManager")) {
            return 1;
        }
        return firstPackage.compareTo(secondPackage);
    }

    private static boolean nameMatchesQuery(String query, File directory, String fileName) {
        // Static form of matchesFilter for the scan worker. It uses the query captured at refresh
        // start, so a later change to mQuery does not affect a running scan.
        return new File(directory, fileName).isDirectory() || fileName.toLowerCase().contains(query.toLowerCase());
    }

    // --- Refresh ---

    /** Main-thread handler for a scan that found nothing: shows the matching empty-state message. */
    private void onRefreshEmptyResult(int runningRefresh, String queryAtStart, File directoryAtStart,
            Context context) {
        // Stale results and results for a detached fragment are dropped. The message depends on
        // the captured query and folder: a search with no hits, an unwritable folder, or an empty
        // folder.
        if (isAdded() && getView() != null && mListView != null && runningRefresh == refreshGeneration) {
            mItems = new ArrayList<>();
            addEmptyStateItem(!queryAtStart.isEmpty() ? getString(R.string.text_directory_msg3)
                    : !directoryAtStart.canWrite() ? getString(R.string.text_directory_msg2)
                    : getString(R.string.text_directory_msg1));
            // Set before the adapter is built, so its rows hide their checkboxes and
            // showDirectoryContents counts zero items.
            searchResultNull = true;
            mFileExplorerAdapter = new FileExplorerAdapter(context, R.layout.fragment_explorer, mItems);
            mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mListView.setAdapter(mFileExplorerAdapter);
            showLoadingIndicator(false);
            showDirectoryContents();
            // The one-shot action runs after the new adapter is attached, so selectInList can find
            // rows.
            if (pendingAfterRefresh != null) {
                pendingAfterRefresh.run();
                pendingAfterRefresh = null;
            }
        }
    }

    /** Main-thread handler for a fully sorted scan result. */
    private void onRefreshListResult(int runningRefresh, ArrayList<Custom> items, Context context) {
        // Accepts only the latest generation. It builds a new adapter, which also resets the
        // checked positions.
        if (isAdded() && getView() != null && mListView != null && runningRefresh == refreshGeneration) {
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

    /**
     * Has no generation check: it only hides the spinner and redraws the title, keeping the
     * previous rows.
     */
    private void onRefreshFailed() {
        if (isAdded() && getView() != null) {
            showLoadingIndicator(false);
            showDirectoryContents();
        }
    }

    /**
     * Runs on fileOpsExecutor with values captured by refreshList. listFiles returns null for an
     * unreadable folder, which leads to the empty result, as does an empty listing. Exceptions
     * post onRefreshFailed.
     */
    private void scanDirectoryInBackground(String queryAtStart, File directoryAtStart, boolean isCancelledAtStart, int runningRefresh, Context context) {
        try {
            File[] files;
            if (queryAtStart.isEmpty()) {
                files = directoryAtStart.listFiles();
            } else {
                files = directoryAtStart.listFiles((dir, name) -> nameMatchesQuery(queryAtStart, dir, name));
            }

            if (!isCancelledAtStart && files != null && files.length != 0) {
                Logger.d(TAG, "FM", "Processing files. Total count: " + files.length);
                
                // For larger datasets, stream in batches. For smaller datasets, do full sort then post.
                if (preferenceSortKind == 1 || preferenceSortKind == 0) {
                    // Only name sorting can stream, because streamProcessAndPost orders entries by
                    // name before building rows.
                    if (files.length > 300) {
                        streamProcessAndPost(files, runningRefresh, context, 200);
                        return;
                    }
                }
                
                ArrayList<Custom> directories = new ArrayList<>();
                ArrayList<Custom> imagesVideos = new ArrayList<>();
                ArrayList<Custom> others = new ArrayList<>();
                FileIconsHelper iconsHelper = new FileIconsHelper(context);

                // Folders go into directories and every regular file into imagesVideos; others
                // stays empty here, so the list is all folders followed by all files.
                processFiles(files, directories, imagesVideos, others, iconsHelper);
                sortItems(others, directories, imagesVideos);

                ArrayList<Custom> allItems = new ArrayList<>();
                allItems.addAll(others);
                allItems.addAll(directories);
                allItems.addAll(imagesVideos);

                mainHandler.post(() -> onRefreshListResult(runningRefresh, allItems, context));
            } else {
                Logger.d(TAG, "FM", "Scan aborted or no files found.");
                mainHandler.post(() -> onRefreshEmptyResult(runningRefresh, queryAtStart, directoryAtStart, context));
            }
            
        } catch (Exception e) {
            Logger.e(TAG, "FM", ExceptionMessages.appendMessage(e, new StringBuilder("Error in refreshList(): ")));
            mainHandler.post(this::onRefreshFailed);
        }
    }

    /** Main-thread handler for a streamed batch of refresh results. */
    private void onStreamBatchReady(int runningRefresh, boolean firstBatch, ArrayList<Custom> batch,
            Context context, boolean last) {
        // A batch from an older scan or for a detached fragment is ignored, so the later batches
        // of an overtaken scan are dropped too.
        if (!isAdded() || getView() == null || runningRefresh != refreshGeneration) {
            return;
        }
        // The first batch replaces the adapter. Later batches are appended to mItems and submitted
        // as a new list, so ListAdapter diffs only the added rows.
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
            mFileExplorerAdapter.submitList(new ArrayList<>(mItems));
        }
        // The one-shot action waits for the last batch, so the row it looks for has arrived.
        if (last && pendingAfterRefresh != null) {
            pendingAfterRefresh.run();
            pendingAfterRefresh = null;
        }
    }

    // --- Permission helpers ---

    private void openManageStorageSettings(DialogInterface dialog, int which) {
        // From API level R on, opens the all-files access screen; earlier levels open the app
        // details page. The launcher's result goes to onStoragePermissionResult.
        if (!isAdded() || getActivity() == null) return;
        Intent intent;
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
        // The listener is told about the denial even when the toast cannot be shown.
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), deniedMessage, Toast.LENGTH_SHORT).show();
        }
        listener.onPermissionDenied();
    }

    // --- Rename ---

    private void onRenameFinished(boolean success, boolean isDirectory) {
        // Main-thread result of a rename. Success rescans, and the message names a folder or a
        // file according to isDirectory.
        if (!isAdded()) return;
        int message;
        if (success) {
            message = isDirectory ? R.string.text_folder_renamed : R.string.text_file_renamed;
            refreshList();
        } else {
            message = isDirectory ? R.string.text_error_renaming_folder : R.string.text_error_renaming_file;
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void renameInBackground(File source, File dest) {
        // isDirectory is read from the destination after the rename. If the rename failed and dest
        // does not exist, it reads false and the file messages are used.
        boolean renamed = source.renameTo(dest);
        boolean isDirectory = dest.isDirectory();
        mainHandler.post(() -> onRenameFinished(renamed, isDirectory));
    }

    // --- Archive preview ---

    private void loadArchivePreview(boolean isZip, File src, Context context,
                                    String moreItemsString,
                                    String unableToPreviewSize,
                                    String noPreviewMessage, String itemsLabel) {
        // Runs on the worker. A zip lists up to 500 entries with sizes, then adds a "... more"
        // line and stops reading. Any other archive gets four lines: name, size, a blank and the
        // no-preview text. The dialog is posted to the main thread.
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
                    if (mlist.size() >= 500) {
                        mlist.add("... " + moreItemsString);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "FM", ExceptionMessages.appendMessage(e, new StringBuilder("ZIP preview error: ")));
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
        if (!isAdded()) return;

        // heavy I/O already done on the worker thread; only UI runs on main
        mainHandler.post(() -> showArchivePreviewDialogOnUi(src, mlist, itemsLabel, isZip, finalTotalSize));
    }

    private void showArchivePreviewDialogOnUi(File src, List<String> mlist, String itemsLabel,
                                              boolean isZip,
                                              long finalTotalSize) {
        // The dialog message is the line count plus, for a zip, the summed entry sizes, so a
        // non-zip archive always reports "4 items". The positive button starts extraction for the
        // archive type.
        if (!isAdded() || getContext() == null) return;
        Context context = getContext();
        String title = src.getName();
        StringBuilder msg = new StringBuilder();
        msg.append(mlist.size()).append(" ").append(itemsLabel);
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
        // isZip picks the zip extractor or the general archive extractor.
        if (isZip) {
            extractZipFile(src);
        } else {
            extractArchiveFile(src);
        }
    }

    // --- Quick link / sort ---

    private void updateQuickLinkFromDialog(EditText nameEdit, EditText pathEdit, DialogInterface dialog, int which) {
        // Saves the title and path typed in the quick-link dialog.
        updateQuickLink(nameEdit.getText().toString(), pathEdit.getText().toString());
    }

    private static void noOpDialogClick(DialogInterface dialog, int which) { }

    private void onSortOptionSelected(DialogInterface dialog, int choice) {
        // Maps the dialog position to its code string. "1" and "2" store kind 1, "3" and "4" store
        // kind 2. The odd codes store type "1" (preferenceSortType true) and the even codes store
        // type "2" (false).
        // text_sort_kind_full_view holds the labels the dialog shows; its position is the code.
        String choiceStr = String.valueOf(choice + 1);
        // Both the global keys and this folder's keys are written, so the choice also becomes the
        // default for folders that have no keys of their own.
        SharedPreferences.Editor editor = prefsDefault.edit();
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
        // Picking a row applies it at once and closes the dialog; the OK and Cancel buttons have
        // no handlers of their own.
        dialog.dismiss();
        refreshList();
    }

    private static void noOpDialogClickTwo(DialogInterface dialog, int which) { }

    private static void noOpDialogClickThree(DialogInterface dialog, int which) { }

    private void onCreateFolderClick(EditText editText, AlertDialog alertDialog, View view) {
        // Dismisses the dialog even when createNewFolder rejects the name; the rejection appears
        // as a toast.
        createNewFolder(editText.getText().toString());
        alertDialog.dismiss();
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    // --- Bookmarks ---

    private void openBookmarkAt(Cursor cursor, DialogInterface dialog, int which) {
        // which is the row index in the dialog list, which follows the cursor order. A folder
        // raises mStepsBack before browsing. A file is handed to browseTo, which opens it only in
        // browse or pick-directory state.
        if (cursor.moveToPosition(which)) {
            File f = new File(cursor.getString(cursor.getColumnIndex("path")));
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
        // Opens dialog 12, the list for deleting bookmarks.
        showDialog(DIALOG_BOOKMARK_DELETE_CONFIRMED);
    }

    private static void noOpDialogClickFour(DialogInterface dialog, int which) { }

    private void onBookmarkCheckChanged(DialogInterface dialog, int which, boolean isChecked) {
        // Toggling a row updates the pending delete list and enables the delete button only while
        // something is ticked. The tick is also written to the provider's checked column, so a
        // later query shows the same marks.
        if (deleteBookmarksCursor.moveToPosition(which)) {
            long id = deleteBookmarksCursor.getInt(deleteBookmarksCursor.getColumnIndex("_id"));
            Uri bookmark = ContentUris.withAppendedId(BookmarksProvider.CONTENT_URI, id);
            if (isChecked) {
                bookmarksToDelete.add(bookmark);
            } else {
                bookmarksToDelete.remove(bookmark);
            }

            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!bookmarksToDelete.isEmpty());

            ContentValues values = new ContentValues();
            values.put("checked", isChecked ? 1 : 0);
            if (getActivity() != null) {
                getActivity().getContentResolver().update(bookmark, values, null, null);
            }
            deleteBookmarksCursor = getBookmarksCursor();
        }
        ((AlertDialog) dialog).getListView().invalidate();
    }

    private void onDeleteBookmarksConfirmed(DialogInterface dialog, int which) {
        // Deletes every ticked bookmark, then clears all ticks and the pending list.
        Context context = getActivity();
        if (context == null) return;
        for (Uri uri : bookmarksToDelete) {
            context.getContentResolver().delete(uri, null, null);
        }
        Toast.makeText(context, R.string.text_bookmarks_deleted, Toast.LENGTH_SHORT).show();
        restartBookmarksChecked();
    }

    private void onBookmarkDeleteCancel(DialogInterface dialog, int which) {
        // Cancel also clears the ticks written to the provider while the dialog was open.
        restartBookmarksChecked();
    }

    // --- Multi-delete / single-delete ---

    private void onMultiDeleteConfirmed(DialogInterface dialog, int which) {
        // The delete must run first, because it reads the checked positions that finishing the
        // mode clears.
        commandMultiDelete();
        finishActionMode();
    }

    private static void noOpDialogClickFive(DialogInterface dialog, int which) { }

    private void onSingleDeleteConfirmed(DialogInterface dialog, int which) {
        // Acts on the entry that was long-pressed or previewed.
        commandSingleDelete(mContextFile);
    }

    private static void noOpDialogClickSix(DialogInterface dialog, int which) { }

    private void onRenameConfirmed(EditText editText, DialogInterface dialog, int which) {
        // The typed name goes through commandRename's extension and overwrite checks.
        commandRename(mContextFile, editText.getText().toString());
    }

    private static void noOpDialogClickSeven(DialogInterface dialog, int which) { }

    private void refreshIfAddedAfterRun() {
        // Completion callback for compress; a detached fragment does not rescan.
        if (isAdded()) {
            refreshList();
        }
    }

    /** Done-action handler of the compress name editor. */
    private boolean onCompressNameEditorAction(EditText editText, TextView v, int actionId,
                                               final KeyEvent event) {
        // Handles the keyboard Done action, or Enter on keyboards that send action 0 with a
        // key-down event. The archive goes next to the context file. An existing name opens dialog
        // 9 with mDialogExistsAction unchanged, normally empty, which selects the single-compress
        // branch. Always returns true.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            hideKeyboard();

            File dest = new File(mContextFile.getParent() + File.separator
                    + editText.getText().toString());
            if (dest.exists()) {
                mDialogArgument = editText.getText().toString();
                showDialog(DIALOG_EXISTS);
            } else {
                if (getActivity() instanceof MainActivity) {
                    CompressManager compressManager = new CompressManager((MainActivity) getActivity());
                    compressManager.setOnCompletionCallback(this::refreshIfAddedAfterRun);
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
        // Same check as the editor action: the archive is created beside mContextFile unless that
        // name exists, in which case dialog 9 asks first.
        hideKeyboard();
        File dest = new File(mContextFile.getParent() + File.separator
                + editText.getText().toString());
        if (dest.exists()) {
            mDialogArgument = editText.getText().toString();
            showDialog(DIALOG_EXISTS);
        } else {
            if (getActivity() instanceof MainActivity) {
                CompressManager compressManager = new CompressManager((MainActivity) getActivity());
                compressManager.setOnCompletionCallback(this::refreshIfAddedAfterCompress);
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
        // Multi-compress writes into currentDirectory. An existing name sets the multi-compress
        // action, so confirming dialog 9 compresses again.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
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
        // Picks the branch from mDialogExistsAction. Multi-compress runs again on the existing
        // name. Rename moves the old file onto the existing target. The compress branch deletes
        // the existing archive first and compresses without a completion callback.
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
        mDialogExistsAction = "";
    }

    private void onExistsCancelled(DialogInterface dialog, int which) {
        // Returns to the dialog that asked: rename prefilled with the old name, multi-compress, or
        // single compress.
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
        // Main-thread helper for showErrorMessage.
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // --- Exit dialog ---

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Positive button of the exit confirmation; it closes the host activity.
        if (getActivity() != null) getActivity().finish();
    }

    private static void dismissOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // --- Background paste job ---

    private void finishBackgroundPaste(int msgType) {
        // Runs on the main thread through pasteHandler.
        onPostExecute(msgType);
    }

    private void runBackgroundPaste(int modeKey) {
        // Runs on the paste thread. The total is counted first so progress has a denominator:
        // a.txt plus a folder of 3 files gives 4, and after a.txt the bar shows 25%. Completion is
        // posted after the last item.
        totalFiles = calculateTotalFiles(mCheckedFiles);
        doInBackground(modeKey);
        pasteHandler.post(() -> finishBackgroundPaste(modeKey));
    }

    // --- Shared statics ---

    private static SimpleDateFormat createDateFormatter() {
        // Returns a new formatter with a dash-separated pattern in the device locale on every
        // call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /** Comparator: directories first (A-Z), then files (A-Z). */
    private static int compareFilesByTypeThenName(File f1, File f2) {
        // Called once per comparison, and each call checks isDirectory on the file system twice.
        if (f1.isDirectory() != f2.isDirectory()) {
            return f1.isDirectory() ? -1 : 1;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    private void applyProgress(int progress, int current, int total) {
        // Runs on the main thread. The dialog views may be missing if the dialog was never shown.
        if (progressBar == null || progressPercentage == null || progressFiles == null) return;
        progressBar.setProgress(progress);
        progressPercentage.setText(progress + "%");
        progressFiles.setText(current + "/" + total);
    }

    /**
     * Lists currentDirectory directly with the current mQuery filter. Returns null when the folder
     * cannot be read or an exception occurs.
     */
    private File[] loadFiles() {
        Logger.d(TAG, "FM", "loadFiles()");
        try {
            if (mQuery.isEmpty()) {
                Logger.d(TAG, "FM", "mQuery==null");
                return currentDirectory.listFiles();
            } else {
                Logger.d(TAG, "FM", "mQuery!=null");
                return currentDirectory.listFiles(this::matchesFilter);
            }
        } catch (Exception e) {
            Logger.e(TAG, "FM", ExceptionMessages.withMessage("Error loading files", e));
            return null;
        }
    }

    /**
     * publicDir should be a value accepted by Environment.getExternalStoragePublicDirectory, such
     * as DIRECTORY_DOWNLOADS; onResume jumps there once.
     */
    public static FileExplorerFragment newInstanceForPublicDir(String publicDir) {
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_public_dir", publicDir);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void populateLists(List<Custom> folders,
                               List<Custom> files,
                               List<Custom> others) {
        // mItems is cleared and refilled in place, then a new adapter is built, which resets the
        // checked positions.
        mItems.clear();
        mItems.addAll(folders);
        mItems.addAll(files);
        mItems.addAll(others);
        updateAdapter();
    }

    /**
     * Splits entries into folder rows and file rows; the third list is passed to handleDirectory,
     * which does not add to it. Hidden entries are skipped unless the hidden-files preference is
     * on, and an entry that throws is logged and skipped.
     */
    private void processFiles(File[] files, ArrayList<Custom> folders, ArrayList<Custom> fileList,
                              ArrayList<Custom> others, FileIconsHelper iconsHelper) {
        Logger.d("FileExplorerFragment", "FM",
                "processFiles() - Total files to process: " + (files != null ? files.length : 0));
        if (files == null || files.length == 0) {
            Logger.e("FileExplorerFragment", "FM", "No files to process.");
            return;
        }
        String query = mQuery != null ? mQuery.toLowerCase() : "";
        // Large folders skip counting the entries of each subdirectory
        boolean skipSubdirCount = files.length > 500;
        // Folders with more than 500 entries skip counting each subfolder's items, which would
        // mean listing every subfolder.
        if (skipSubdirCount) {
            Logger.d("FileExplorerFragment", "FM",
                    LogMessages.appendNumber(new StringBuilder("processFiles() - skipSubdirCount=true (files="), ")", files.length));
        }
        for (File file : files) {
            try {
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

    private void onPreExecute() {
        // Shows a non-cancellable progress dialog on the main thread and keeps its views for
        // applyProgress. If the fragment is detached, no dialog is shown and progress updates are
        // skipped.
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
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();

        progressBar =
                dialog.findViewById(R.id.progress_bar);

        progressPercentage =
                dialog.findViewById(R.id.progress_percentage);

        progressFiles =
                dialog.findViewById(R.id.progress_files);
    }

    private void onPostExecute(int cmd) {

        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(cmd, "BackgroundPasteJob onPostExecute() cmd : "));

        // Dismissed before the attach check, so the dialog does not remain after detachment.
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

        // Only a run without errors leaves paste mode and rescans. With errors, mState and the
        // paste bar stay as they were, so the paste can be started again.
        if (errorCount == 0) {
            mState = 1;
            buttonPanelSelect(CMD_NONE);
            refreshList();
        }

        // The counters are reset after the message has used errorCount.
        errorCount = 0;
        isPasted = 0;
        totalFiles = 0;
    }

    private void runRename(File oldFile, File newFile) {
        // The rename runs in renameInBackground, and onRenameFinished shows the result message.
        Logger.d("FileExplorerFragment", "FM", "rename()");
        fileOpsExecutor.execute(() -> renameInBackground(oldFile, newFile));
    }

    private boolean moveMulti(File sourceFile, File destFile) {
        // renameTo fails across file systems, for example between internal storage and an SD card,
        // so copy then delete is the fallback. A source that cannot be deleted after copying is
        // logged but still counts as moved. On an exception, the partial destination is removed.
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

    private void openAppWithMIME(String appName, File file) {
        // Launches the resolved handler whose label equals appName. Handlers are sorted with this
        // app first, so it wins a label tie; if none matches, a toast names the app. The MIME type
        // falls back to FileUtils when MimeTypes has no answer.
        Context context = getContext();
        if (context == null || getActivity() == null) return;
        try {
            if (!file.exists()) {
                Toast.makeText(context, R.string.text_error_file_does_not_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri fileUri = FileProvider.getUriForFile(context, "com.tordaro.SmartFileManager.fileprovider", file);
            String mimeType = mMimeTypes.getMimeType(file.getName());
            if (mimeType == null || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(file.getAbsolutePath());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, 0);
            resolvedActivities.sort(FileExplorerFragment::compareOptionApps);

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
     * Debounced opener. APKs go to the installer screen, zip and other archives to the preview
     * dialog, and SVG to the HTML viewer. After that the MIME type picks an in-app viewer, with
     * ACTION_VIEW for the rest; a null MIME type opens nothing.
     */
    private void openFile(File aFile) {
        if (!isAdded() || getContext() == null) return;
        Logger.d("FileExplorerFragment", "FM", LogMessages.withFile(aFile, "openFile() - aFile : "));
        long now = SystemClock.elapsedRealtime();
        // Two taps within 500 ms open only one viewer.
        if ((now - lastOpenTime) < MIN_OPEN_INTERVAL) return;
        lastOpenTime = now;
        if (!aFile.exists()) {
            Toast.makeText(getContext(), R.string.text_error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        // Handle APK files specially
        String fileName = aFile.toString().toLowerCase();
        // Lower-casing the full path also catches upper-case extensions such as .APK.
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
            // MimeTypes is asked first; a null or "application/unknown" answer falls back to
            // FileUtils.
            if (mimeType == null || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(aFile.getAbsolutePath());
            }
            String filePath = aFile.getAbsolutePath();
            String fileNameLower = aFile.getName().toLowerCase(Locale.US);

            // SVG files always open in HtmlViewerActivity
            if (fileNameLower.endsWith(".svg")) {
                // Checked by extension before the MIME branches, so an SVG reported as an image
                // still opens in the HTML viewer.
                intent = new Intent(activity, HtmlViewerActivity.class);
                intent.setData(Uri.fromFile(aFile));
                intent.putExtra("FILE_PATH", filePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                return;
            }

            // Handle files based on MIME type
            if (mimeType != null) {
                // XML and JSON types come before the generic text/ branch, so text/xml reaches the
                // code viewer rather than the text editor. HTML and markdown are likewise checked
                // before text/.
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
                    // Handed over before startActivity, so the viewer can page through the
                    // folder's images.
                    ImageListHolder.setPending(collectImagePathsInCurrentDir());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Logger.d("FileExplorerFragment", "FM", "openFile() - type : " + mimeType);

                    Intent aActivityIntent = activity.getIntent();
                    // When the host was started with GET_CONTENT, choosing a file returns it to
                    // the caller and finishes, instead of launching a viewer.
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
     * Scrolls to the first row whose name equals selectFile's name and puts it at the top. Nothing
     * happens when there is no adapter or no match.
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
     * Deletes a folder's contents depth-first, then the folder, stopping at the first failure and
     * returning false; entries deleted before that stay deleted. listFiles returns null for an
     * unreadable folder, which fails at once.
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
     * Sets checked to 0 on every bookmark row, re-queries the cursor and empties the pending
     * delete list.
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
     * One-shot: the saved position is cleared after use, and position 0 needs no scroll.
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

    /**
     * Shares one file through the system chooser with a content URI and read permission. The MIME
     * type falls back from MimeTypes to FileUtils to the extension table. A missing URI or any
     * exception ends in a toast.
     */
    private void sendFile(File f) {

        // 1. Check Fragment state first
        if (!isAdded() || getContext() == null) return;

        Logger.d("FileExplorerFragment", "FM", "sendFile()");

        try {
            // 2. Prepare Metadata
            String title = f.getName();
            String mimeType = mMimeTypes.getMimeType(f.getName());

            // Fallback Strategy for MIME Type
            if (mimeType == null || mimeType.isEmpty() || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(f.getAbsolutePath());
            }
            if (mimeType == null || mimeType.isEmpty()) {
                Logger.w("FileExplorerFragment", "FM", "MIME Type is null or empty. Setting default MIME Type.");
                mimeType = getDefaultMimeType(f);
            }

            Logger.d("FileExplorerFragment", "FM", "Title to send: " + title);
            Logger.d("FileExplorerFragment", "FM", "MIME Type: " + mimeType);

            // 3. Resolve the content URI of the file
            Uri uri = getFileUri(f);

            if (uri != null) {
                // 4. Create Intent
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(mimeType);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // Grant Read Permission
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 5. Launch Chooser
                startActivity(Intent.createChooser(sendIntent, getString(R.string.text_send)));
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.text_error_file_uri), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.describe("Error in sendFile():", e));
            // Catch-All Fallback for "Send" action specifically
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_send_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers the fragment's options menu through the androidx.core.view.MenuProvider API.
     */
    private void setupMenu() {
        // Registered against the view lifecycle at RESUMED, so the items exist only while the view
        // is resumed and the provider is removed with the view.
        androidx.core.view.MenuProvider menuProvider = new androidx.core.view.MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Cleared first, so a repeated onCreateMenu does not add the items twice.
                menu.clear();
                // Global search
                menu.add(Menu.NONE, 2003, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(android.R.string.search_go)))
                        .setIcon(R.drawable.ic_search_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, 10005, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_quick_link_set)));
                menu.add(Menu.NONE, 1007, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_view_hidden)))
                        .setCheckable(true);
                menu.add(Menu.NONE, 1006, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)))
                        .setCheckable(true);

                Context context = getContext();
                if (context == null) {
                    return;
                }

                // Shared overflow items
                OverflowMenuHelper.addCommonMenuItems(menu, context);

                // Fragment-specific checkable states
                boolean hiddenViewEnabled = prefsDefault.getBoolean(
                        "PREFERENCE_HIDDEN_VIEW", false);
                // Check marks reflect the saved preferences each time the menu is built;
                // status-bar integration counts as on only for "2".
                menu.findItem(1007)
                        .setChecked(hiddenViewEnabled);

                boolean statusBarViewEnabled = prefsDefault
                        .getString(
                                "PREFERENCE_STATUSBAR_INTEGRATION",
                                "2")
                        .equals("2");
                menu.findItem(1006)
                        .setChecked(statusBarViewEnabled);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                if (!isAdded() || getActivity() == null) {
                    return false;
                }

                int itemId = item.getItemId();

                // ── Search ───────────────────────────────────────────────────
                if (itemId == 2003) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity())
                                .showFragment(new GlobalSearchFragment(), "GlobalSearchFragment");
                    }
                    return true;
                }

                // These branches do not return, so the quick-link, refresh, sort, new-folder and
                // favourites ids also reach OverflowMenuHelper below, and its answer decides the
                // result.
                if (itemId == 10005) {
                    // ── Quick Link ───────────────────────────────────────────
                    try {
                        showDialog(5);
                    } catch (Exception ignored) {
                    }
                } else if (itemId == 1007) {
                    // ── Hidden file toggle ───────────────────────────────────
                    item.setChecked(!item.isChecked());
                    // The new check state is saved and the list is rescanned, so hidden entries
                    // appear or vanish.
                    boolean checked = item.isChecked();
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putBoolean("PREFERENCE_HIDDEN_VIEW", checked);
                    editor.apply();
                    Logger.d("FileExplorerFragment", "FM", "hiddenFileView : " + checked);
                    refreshList();
                    return true;
                } else if (itemId == 1005 || itemId == 1003 || itemId == 1002) {
                    try {
                        if (itemId == 1005) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).refreshFileExplorerFragment();
                            }
                        } else if (itemId == 1003) {
                            showDialog(13);
                        } else {
                            showDialog(1);
                        }
                    } catch (Exception ignored) {
                    }
                } else if (itemId == 1004) {
                    addCurrentDirToFavorites();
                } else if (itemId == 1006) {
                    // ── Status-bar notification toggle ───────────────────────
                    item.setChecked(!item.isChecked());
                    boolean checked = item.isChecked();
                    // "2" turns the status-bar shortcut on and "0" turns it off. The stored value
                    // is parsed back and passed to the notification manager, which receives 0 if
                    // parsing fails.
                    String modeValue = checked
                            ? "2"
                            : "0";
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", modeValue);
                    editor.apply();
                    int modeInt;
                    try {
                        modeInt = Integer.parseInt(prefsDefault.getString(
                                "PREFERENCE_STATUSBAR_INTEGRATION",
                                "0"));
                    } catch (NumberFormatException e) {
                        modeInt = 0;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        TordaRoNotificationManager.sendNotificationForNotiLink(activity, modeInt);
                    }
                    Logger.d("FileExplorerFragment", "FM", LogMessages.withFlag("statusBarView : ", checked));
                    return true;
                }

                // ── Shared overflow items ──
                if (!OverflowMenuHelper.handleCommonMenuItem(FileExplorerFragment.this, item.getItemId())) {
                    return false;
                }
                return true;
            }
        };
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host != null) {
            host.addMenuProvider(menuProvider, getViewLifecycleOwner(),
                    androidx.lifecycle.Lifecycle.State.RESUMED);
        }
    }

    /**
     * Loads the archive preview on the file-ops executor.
     */
    private void showArchivePreviewDialog(final File zipFile, boolean showDirWarning) {

        // The strings are resolved on the main thread while the fragment is attached, so the
        // worker only uses the captured values. showDirWarning is true for zip files, which
        // selects the entry listing.
        Logger.d("FileExplorerFragment", "FM", "showArchivePreviewDialog() - " + zipFile.getName());

        Context context = getContext();
        if (context == null) return;

        final String MORE_TXT      = getString(R.string.text_and_more);
        final String ERROR_TXT     = getString(R.string.text_error);
        final String NO_PREVIEW_TXT= getString(R.string.text_extract_preview_not_supported);
        final String ITEMS_TXT     = getString(R.string.text_items);

        fileOpsExecutor.execute(() -> loadArchivePreview(showDirWarning, zipFile, context,
                MORE_TXT, ERROR_TXT, NO_PREVIEW_TXT, ITEMS_TXT));
    }

    private void showDirectoryContents() {
        // Updates the empty view and the action-bar title, which reads "path  (count) " followed
        // by the search text. When searchResultNull is set the placeholder row is not counted, so
        // an empty folder shows 0 and the empty view.
        Logger.d("FileExplorerFragment", "FM",
                BundleBuilder.concat("showDirectoryContents() - path : ", currentDirectory.getAbsolutePath()));

        int itemCount = 0;
        try {
            itemCount = mItems.size();
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
        }

        String searchQuery;
        if (!mQuery.isEmpty()) {
            searchQuery = getString(R.string.text_title_bar_msg)
                    + " " + mQuery;
        } else {
            searchQuery = "";
        }

        if (searchResultNull) {
            itemCount = 0;
        }

        // ── empty-state toggle ────────────────────────────────────────────
        if (mEmptyView != null) {
            boolean empty = (itemCount == 0);
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (mListView != null) {
                mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity())
                        .setActionBarTitle(currentDirectory.getAbsolutePath()
                                + "  ("
                                + itemCount
                                + ") "
                                + searchQuery);
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
        }
    }

    /**
     * Can be called from the paste thread; the toast is moved onto the UI thread.
     */
    private void showErrorMessage(String msg) {
        final Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> showErrorToast(msg));
    }

    /**
     * Show the exit confirmation dialog.
     */
    private void showExitConfirmation() {
        // Asks for confirmation before onExitConfirmed closes the host activity.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        CustomAlertDialog dlg = new CustomAlertDialog(
                activity,
                getString(R.string.text_app_exit_title),
                getString(R.string.text_app_exit_message),
                this::onExitConfirmed,
                FileExplorerFragment::dismissOnClick);
        dlg.show();
    }

    /**
     * Presents a bottom-sheet preview of the given file via FilePreviewBottomSheet.
     * Selecting from the preview enters action mode and checks the matching list item.
     */
    private void showFilePreviewSheet(File targetFile) {
        // Preview actions: open goes through openFile, delete through dialog 2 on the previewed
        // file, and select checks its row and enters action mode.
        if (!isAdded() || targetFile == null) return;

        FilePreviewBottomSheet sheet = FilePreviewBottomSheet.newInstance(targetFile.getAbsolutePath());
        sheet.setActionListener(new FilePreviewBottomSheet.PreviewActionListener() {
            @Override
            public void onPreviewOpen(@NonNull File file) {
                openFile(file);
            }

            @Override
            public void onPreviewSelect(@NonNull File file) {
                // Locate the file's position in the adapter list and check it.
                if (mFileExplorerAdapter == null || mItems == null) return;
                String targetName = file.getName();
                for (int i = 0; i < mItems.size(); i++) {
                    if (targetName.equals(mItems.get(i).getData02())) {
                        enterActionModeIfNeeded();
                        ArrayList<Integer> checked = mFileExplorerAdapter.getCheckedItems();
                        if (checked == null) return;
                        // Adding to the live checked list and rebinding one row updates the
                        // selection without going through the checkbox listener.
                        if (!checked.contains(i)) {
                            checked.add(i);
                            mFileExplorerAdapter.notifyItemChanged(i);
                            updateActionModeTitle();
                        }
                        return;
                    }
                }
            }

            @Override
            public void onPreviewDelete(@NonNull File file) {
                mContextFile = file;
                try {
                    showDialog(2);
                } catch (Exception ignored) {
                }
            }
        });
        sheet.show(getChildFragmentManager(), "FilePreviewBottomSheet");
    }

    private void showLoadingIndicator(boolean show) {
        // The spinner stays visible from refreshList until a result, an empty result or a failure
        // is applied.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the bar indicating files are ready to paste. */
    private void showPastePendingBar() {
        if (pastePendingBar == null) return;
        // The label shows the size of the captured list.
        if (mCheckedFiles != null && pendingLabel != null) {
            pendingLabel.setText(getString(R.string.text_selected_count_fmt, mCheckedFiles.size()));
        }
        pastePendingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the three lists with the comparator chosen by preferenceSortKind.
     */
    private void sortItems(final List<Custom> folderLists,
            final List<Custom> fileLists,
            final List<Custom> appLists) {

        // Sorts the three lists independently with one comparator. Kind 2 compares date strings,
        // and the year-first, zero-padded pattern makes string order match time order. Kind 3
        // compares lengths.
        Comparator<Custom> comparator;

        switch (preferenceSortKind) {
            case 1:
                comparator = createComparator(Comparator.comparing(Custom::getData02, String.CASE_INSENSITIVE_ORDER));
                break;
            case 2:
                comparator = createComparator(Comparator.comparing(Custom::getData05));
                break;
            case 3:
                comparator = createComparator(Comparator.comparingLong(Custom::getData06));
                break;
            default:
                comparator = createComparator(Comparator.comparing(Custom::getData02, String.CASE_INSENSITIVE_ORDER));
                break;
        }

        folderLists.sort(comparator);
        fileLists.sort(comparator);
        appLists.sort(comparator);
    }

    /**
     * Starts the paste job in the background.
     */
    private void startBackgroundPasteJob(int cmd) {

        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(cmd, "BackgroundPasteJob startBackgroundPasteJob() - cmd:"));

        // The dialog is created on the main thread before the job is queued.
        onPreExecute();

        executor.execute(() -> runBackgroundPaste(cmd));
    }

    /**
     * Streaming file processor — processes files one at a time and posts results
     * to the UI thread in batches of {@code batchSize}.
     *
     * <ul>
     *   <li>Sort FIRST so results stream in deterministic order.</li>
     *   <li>Accumulate a local {@code batch} buffer; flush every {@code batchSize} items
     *       and on the last item.</li>
     *   <li>Only the currently-in-flight batch crosses the thread boundary.</li>
     * </ul>
     *
     * @param works     raw file array returned by the OS (may be unsorted)
     * @param iter      passed through to onStreamBatchReady
     * @param context   Android context for FileIconsHelper
     * @param batchSize number of processed items to accumulate before posting to UI
     */
    private void streamProcessAndPost(File[] works, int iter,
            Context context, int batchSize) {

        // 1. Sort BEFORE streaming so UI receives items in deterministic order.
        // Folders stay first; a descending choice reverses the names within each group.
        Arrays.sort(works, (a, b) -> a.isDirectory() != b.isDirectory() || preferenceSortType
                ? compareFilesByTypeThenName(a, b) : compareFilesByTypeThenName(b, a));

        // 2. Directories with more than 500 entries are flagged for handleDirectoryInto.
        final boolean largeDirectory = works.length > 500;

        // 3. Normalise the active search query once before the loop.
        final String query = mQuery != null ? mQuery.toLowerCase() : "";

        // By this point works is ordered folders first, then by name ignoring case, and a
        // descending choice reverses names inside each group. preferenceSortKind is not consulted.
        final FileIconsHelper iconsHelper = new FileIconsHelper(context);

        // 4. Mutable batch buffer — only crosses the thread boundary per batch, not per file.
        ArrayList<Custom> batch = new ArrayList<>(batchSize);
        boolean firstBatchSent = false;

        // Example with 650 visible entries and a batchSize of 200: posts after 200, 400 and 600
        // rows, then a last post of 50, four in all. Only the first replaces the adapter.
        for (int i = 0; i < works.length; i++) {
            final File file = works[i];

            try {
                // 5. Filter hidden files (a skipped file does not trigger a flush).
                if (!preferenceHiddenView && file.isHidden()) continue;

                // 6. Extract metadata.
                final String date = formatDate(file.lastModified());
                final String perm = getFilePermission(file);

                // 7. Item filtering / transformation.
                if (file.isDirectory()) {
                    handleDirectoryInto(batch, file, iconsHelper, date, perm, query, largeDirectory);
                } else {
                    handleFile(file, batch, date, perm, iconsHelper);
                }

            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM",
                        ExceptionMessages.appendTo(e, new StringBuilder("Stream item error: ")));
                // Skip the single bad file and continue.
            }

            // 8. Stream to UI when batch is full OR on the final item to flush the remainder.
            final boolean isLast = (i == works.length - 1);
            // Flush when the batch is full or on the last index. The check sits outside the try,
            // so a hidden or failing last file still flushes the remainder, and that flush may
            // post an empty list. An empty works array runs no iteration, so onStreamBatchReady is never
            // called for it.
            if (batch.size() >= batchSize || isLast) {
                // A copy crosses to the main thread, so clearing the buffer for the next batch
                // does not change what was posted.
                final ArrayList<Custom> snapshot    = new ArrayList<>(batch);
                batch.clear();
                final boolean isFirstBatch = !firstBatchSent;
                mainHandler.post(() -> onStreamBatchReady(iter, isFirstBatch, snapshot, context, isLast));
                // Set only after a post, so the first flush is the one marked as the first batch.
                firstBatchSent = true;
            }
        }
    }

    /**
     * Switches between grid and list layout and persists the choice.
     */
    private void toggleViewMode()
    {
        // The preference is saved even when the list view is gone; the next onViewCreated reads
        // it.
        mIsGridMode = !mIsGridMode;
        // Persist the chosen mode
        prefsDefault.edit().putBoolean("PREFERENCE_EXPLORER_GRID_MODE", mIsGridMode).apply();
        if (mListView == null) return;
        // Rebuild the layout manager to match the new mode
        mLayoutManager = mIsGridMode
                ? new GridLayoutManager(getContext(), gridSpanCount())
                : new LinearLayoutManager(getContext());
        // Switching layout managers also resets the scroll position.
        mListView.setLayoutManager(mLayoutManager);
        // Rebuild the adapter so item binding (grid vs list layout) applies to the new mode
        if (mFileExplorerAdapter != null && mItems != null) {
            // A new adapter is needed because a holder's view type is fixed when it is created;
            // the new adapter also clears the checked positions.
            FileExplorerAdapter rebuilt = new FileExplorerAdapter(
                    getContext(), R.layout.fragment_explorer, mItems);
            rebuilt.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mFileExplorerAdapter = rebuilt;
            mListView.setAdapter(rebuilt);
        }
        // Update the nav toggle button icon to reflect the current mode
        View navBtn = mRootView != null ? mRootView.findViewById(R.id.buttonViewModeNav) : null;
        // The button shows the mode that a tap would switch to.
        if (navBtn instanceof AppCompatButton) {
            ((AppCompatButton) navBtn).setCompoundDrawablesWithIntrinsicBounds(
                    mIsGridMode ? R.drawable.ic_view_list : R.drawable.ic_view_module, 0, 0, 0);
        }
    }

    public static void invokeSwipeRefresh(FileExplorerFragment fragment, SwipeRefreshLayout layout) {
        // Static entry point that lets other classes trigger the same refresh as a swipe.
        fragment.onSwipeRefresh(layout);
    }

    /** Steps one directory up in the hierarchy, if possible. */
    private void upOneLevel()
    {
        // Lowers mStepsBack (not below zero) and browses to the parent. At the file-system root
        // the parent is null and nothing happens.
        Logger.d("FileExplorerFragment", "FM", "upOneLevel() - mStepsBack : " + mStepsBack);

        if (mStepsBack > 0) {
            mStepsBack--;
        }

        if(currentDirectory.getParent() != null)
            browseTo(currentDirectory.getParentFile());
    }

    private void updateActionModeTitle() {
        // The title shows the number of checked positions.
        if (mActionMode != null && listItem != null) {
            mActionMode.setTitle(getString(R.string.text_selected_count_fmt, listItem.size()));
        }
    }

    /**
     * Rebuilds the adapter from mItems and attaches it to the list.
     */
    private void updateAdapter() {
        // Rebuilds the adapter from mItems and attaches it. An empty mItems sets searchResultNull,
        // so rows hide their checkboxes.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        this.searchResultNull = mItems.isEmpty();

        this.mFileExplorerAdapter = new FileExplorerAdapter(activity,
                R.layout.fragment_explorer, mItems);
        this.mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, this.mMimeTypes);

        mListView.setAdapter(this.mFileExplorerAdapter);
    }

    /**
     * Computes the paste progress percentage and posts it to the UI thread via {@link #pasteHandler}.
     */
    private void updateProgress(int filesProcessed, int totalFiles) {
        // Integer percentage: 3 of 8 files gives 300 / 8 = 37. A total of 0 leaves it at 0 rather
        // than dividing by zero.
        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(filesProcessed, "BackgroundPasteJob updateProgress() - filesProcessed:"));
        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob updateProgress() - totalFiles:" + totalFiles);

        int progress = 0;
        if (totalFiles > 0) progress = (filesProcessed * 100) / totalFiles;
        final int finalProgress = progress;

        // Posted to the main looper, so applyProgress can touch views even when this is
        // called from the paste thread.
        pasteHandler.post(() -> applyProgress(finalProgress, filesProcessed, totalFiles));
    }

    /**
     * Trims both values and saves them; the button text changes only for a non-empty title. The
     * path is stored as typed, without checking that it exists.
     */
    private void updateQuickLink(String title, String path) {
        Logger.d("FileExplorerFragment", "FM",
                ExceptionMessages.join("updateQuickLink() - title, path : ", title, ", ", path));

        preferenceQuickLinkTitle = title.trim();
        preferenceQuickLinkPath = path.trim();

        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putString("PREFERENCE_QUICK_LINK_TITLE", preferenceQuickLinkTitle);
        editor.putString("PREFERENCE_QUICK_LINK_PATH", preferenceQuickLinkPath);
        editor.apply();

        if (!preferenceQuickLinkTitle.isEmpty()) {
            buttonQuickLink.setText(preferenceQuickLinkTitle);
        }

        if(getActivity() != null)
            Toast.makeText(getActivity(), R.string.text_completed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggle visibility of different button panels in the UI.
     *
     * @param index Panel index: 1 hides the paste bar, 2 shows the main panel only, 3 shows the paste bar
     */
    public void buttonPanelSelect(int index) {
        // Panels 1 and 3 set the same scroll views and command buttons and differ only in the
        // pending-paste bar: 1 hides it, 3 shows it. Panel 2 leaves the buttons and the bar as
        // they are, and other values change nothing.
        Logger.d(TAG,"FM",LogMessages.format(index, "buttonPanelSelect(s) : "));
        if (index == 1) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }

            if (buttonCommandCancel != null) {
                buttonCommandCancel.setVisibility(View.GONE);
            }
            if (buttonCommandPaste != null) {
                buttonCommandPaste.setVisibility(View.GONE);
            }
            hidePastePendingBar();
        } else if (index == 2) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }
        }else if (index == 3) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }

            if (buttonCommandCancel != null) {
                buttonCommandCancel.setVisibility(View.GONE);
            }
            if (buttonCommandPaste != null) {
                buttonCommandPaste.setVisibility(View.GONE);
            }
            showPastePendingBar();
        }
    }

    @Override
    public boolean isChecked() {
        // Delegates to _checkbox; returns false while it is null.
        return _checkbox != null && _checkbox.isChecked();
    }

    /**
     * Gathers ad consent and shows the storage prompt before the view exists. If the activity or
     * context is missing, nothing after the null check runs, including the result-launcher
     * registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"FM","onCreate()");
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = getContext();
        if (mActivity == null || mContext == null) {
            return;
        }
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1. Initialize the Google Mobile Ads consent manager.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(mActivity);
        Logger.d(TAG,"FM",LogBuilder.create(TAG,"FM","onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->",
                new Object[]{LogBuilder.create(TAG,"FM","onCreate() ADS UMP SDK:canRequestAds()->",
                        new Object[]{"onCreate() ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(mActivity)})
                        .append(googleMobileAdsConsentManager.canRequestAds()).toString()})
                .append(googleMobileAdsConsentManager.isPrivacyOptionsRequired()).toString());
        // 2. Gather GDPR consent.
        googleMobileAdsConsentManager.gatherConsent(mActivity,this::onConsentGathered);
        // registerForActivityResult must be called before the fragment is started, which is why it
        // sits in onCreate.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onStoragePermissionResult
        );

        // Both listener methods are empty, so the only visible outcome is the toasts shown by the
        // dialog and result handlers.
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
     * Single click handler for the fixed buttons registered in onViewCreated, dispatched by view
     * id. A detached fragment ignores clicks.
     */
    @Override
    public void onClick(View view) {
        // CRITICAL: Check fragment is attached before accessing context/resources
        if (!isAdded() || getContext() == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.buttonQuickLink) {
            preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_quick_link));
            preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");
            // With a saved quick-link path the button jumps there; without one it opens the editor
            // dialog.
            if(!preferenceQuickLinkPath.isEmpty()){
                File file = new File(preferenceQuickLinkPath);
                jumpTo(file);
            }else {
                try {
                    showDialog(5);
                }catch (Exception e){
                }
            }
        } else if (id == R.id.buttonHome) {
            if (!mInSdcardPath.trim().isEmpty()) {
                File file = new File(mInSdcardPath);
                jumpTo(file);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.text_text_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.buttonExSdcard) {
            try {
                FragmentActivity act = getActivity();
                if (act == null)
                    return;
                // The SD card path is looked up on every tap; an empty result shows the no-SD-card
                // toast.
                mExSdcardPath = FileUtils.getMicroSDCardDirectory(act);
                if (!mExSdcardPath.trim().isEmpty()) {
                    File file = new File(mExSdcardPath);
                    jumpTo(file);
                } else {
                    Toast.makeText(act, getString(R.string.text_text_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Logger.e(TAG,"FM",e);
            }
        } else if (id == R.id.buttonGallery) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonVideos) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonMusic) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonDocuments) {
            try {
                // NoSuchFieldError is caught for platforms where DIRECTORY_DOCUMENTS is not
                // defined.
                try {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    jumpTo(new File("" + file));
                } catch (NoSuchFieldError e) {
                }
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonDownload) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonUpDirectory) { // Go up one directory
            upOneLevel();
        } else if (id == R.id.buttonRight) {
            // These pairs scroll the two button rows to their start or their end.
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonLeft) {
            horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
        } else if (id == R.id.buttonRight2) {
            horizontalScrollView02.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonLeft2) {
            horizontalScrollView02.fullScroll(View.FOCUS_RIGHT);
        } else if (id == R.id.buttonMultiCancel) {
            buttonPanelSelect(1);
            mFileExplorerAdapter.deselectAllItems();
        } else if (id == R.id.buttonMultiDelete) {
            showDialog(23);
        } else if (id == R.id.buttonMultiCopy) {
            // Same as the action-bar copy, but no action mode is closed: mCheckedFiles is captured
            // from the checked positions and panel 3 shows the paste bar.
            mState = 11;
            mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonMultiMove) {
            mState = 12;
            mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonMultiCompressZip) {
            mCheckedFiles = getCheckedFiles();
            showDialog(11);
        } else if (id == R.id.buttonCommandCancel) {
            buttonPanelSelect(1);
            mFileExplorerAdapter.deselectAllItems();
        } else if (id == R.id.buttonCommandPaste) {
            // mState supplies the pending command, 11 or 12.
            commandMultiPaste(mState);
        } else if (id == R.id.buttonSelectAll) {
            Logger.d(TAG,"FM","buttonSelectAll getCount :"+ (mFileExplorerAdapter!=null?mFileExplorerAdapter.getItemCount():0));
            // Checks every row without firing the checkbox listener, so no action mode is started
            // here.
            mFileExplorerAdapter.selectAllItems();
            if (preferenceToast && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_select_all, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.buttonUnSelectAll) {
            Logger.d(TAG,"FM","buttonUnselectAll getCount :"+ (mFileExplorerAdapter!=null?mFileExplorerAdapter.getItemCount():0));
            mFileExplorerAdapter.deselectAllItems();
            if (preferenceToast && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_unselect_all, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inside internal storage, back climbs one level. At the storage root, outside it, or when the
     * depth cannot be computed, the explorer is replaced by MainFragment. Always returns true, so
     * the host never handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        Logger.d(TAG,"FM",LogBuilder.create(TAG,"FM","onBackPressed() - currentDirectory.getPath(): ",new Object[]{"onBackPressed() - mInSdcardPath: "+mInSdcardPath}).append(currentDirectory.getPath()).toString());

        // getRelativeDepth returns 0 at the root and -1 outside it or on error; only positive
        // depths climb.
        int depth = getRelativeDepth(mInSdcardPath, currentDirectory.getPath());
        Logger.d(TAG,"FM",LogMessages.format(depth, "onBackPressed() - depth: "));

        if (depth > 0) {
            Logger.d(TAG,"FM","onBackPressed() - Navigating up one level");
            upOneLevel();
            return true;
        } else {
            Logger.d(TAG,"FM","onBackPressed() - Showing exit confirmation");
            // Return to the main screen
            if (isAdded() && getActivity() != null) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, new MainFragment(), "MainFragment")
                        .commitAllowingStateLoss();
            }
            return true;
        }
    }

    /**
     * Creates a new fileOpsExecutor for every view, shut down in onDestroy, then inflates the
     * layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG,"FM","onCreateView()");

        // Single executor shared by file operations
        fileOpsExecutor = Executors.newSingleThreadExecutor();

        try {
            mRootView = inflater.inflate(R.layout.fragment_explorer, container, false);
        } catch (final InflateException e) {
            Logger.e(TAG,"FM",e);
        }
        // If inflation throws, the error is logged and null is returned, so the fragment has no
        // view.
        return mRootView;
    }

    /**
     * The worker is interrupted and waited on for up to 3 seconds on the main thread. The field is
     * cleared before the shutdown starts.
     */
    @Override
    public void onDestroy() {
        Logger.d(TAG,"FM","onDestroy()");

        // Stop the file operations executor
        if (fileOpsExecutor != null) {
            ExecutorService executorToStop = fileOpsExecutor;
            fileOpsExecutor = null;
            executorToStop.shutdownNow();
            try {
                executorToStop.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        if (mThumbnailLoader != null) {
            mThumbnailLoader.cancel();
            mThumbnailLoader = null;
        }

        super.onDestroy();
    }

    /**
     * Finishes the action mode and drops queued results on all three handlers, so nothing touches
     * destroyed views. It then destroys the banner, detaches the adapter and clears the view
     * references.
     */
    @Override
    public void onDestroyView() {
        Logger.d(TAG,"FM","onDestroyView()");
        if (mActionMode != null) {
            try {
                mActionMode.finish();
            } catch (Exception e) {
                // Ignore
            }
            mActionMode = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        pasteHandler.removeCallbacksAndMessages(null);
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
        // Destroy the AdMob banner
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        // Detach the adapter and clear the RecyclerView reference
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }

        // Clear adapter reference
        mFileExplorerAdapter = null;

        // Clear root view reference
        mRootView = null;

        super.onDestroyView();
    }

    /**
     * Builds and shows the per-item options menu after setting mContextText, mContextIcon and
     * mContextFile for whichever option is chosen. The adapter also calls it, with a null parent.
     * Returns true when the dialog is shown.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        // CRITICAL: Check fragment is attached before accessing context/resources
        if (!isAdded() || getContext() == null) {
            return false;
        }

        if (position >= 0 && position < mItems.size()) {
            mContextText = mItems.get(position).getData02();
            mContextIcon = mItems.get(position).getData01();
            mContextFile = FileUtils.getFile(this.currentDirectory, mContextText);

            // Build options list
            final ArrayList<OptionItem> options = new ArrayList<>();
            options.add(new OptionItem(getString(R.string.text_details), R.drawable.ic_info_48px, "DETAILS"));
            options.add(new OptionItem(getString(R.string.text_add_to_favorites), R.drawable.ic_folder_special_48px, "BOOKMARK_ADD"));

            // Open and send are offered only for files.
            if (!mContextFile.isDirectory()) {
                options.add(new OptionItem(getString(R.string.text_open), R.drawable.ic_play_circle_48px, "OPEN"));
                options.add(new OptionItem(getString(R.string.text_send), R.drawable.ic_send_48px, "SEND"));
            }

            options.add(new OptionItem(getString(android.R.string.copy), R.drawable.ic_content_copy_48px, "COPY"));
            options.add(new OptionItem(getString(R.string.text_move), R.drawable.ic_drive_file_move_48px, "MOVE"));
            options.add(new OptionItem(getString(R.string.text_delete), R.drawable.ic_delete_48px, "DELETE"));
            options.add(new OptionItem(getString(R.string.text_rename), R.drawable.ic_edit_48px, "RENAME"));


            // Add Extract option if it's a zip file
            if (FileUtils.checkIfZipArchive(mContextFile)) {
                // Exactly one of extract zip, extract other archive, or compress is offered.
                options.add(new OptionItem(getString(R.string.text_extract), R.drawable.ic_folder_zip_48px, "EXTRACT"));
            } else if (FileUtils.checkIfSupportedArchive(mContextFile)) {
                // Show format-specific extract option for other supported archives
                ArchiveType type = ArchiveType.fromFile(mContextFile);
                options.add(new OptionItem(getString(R.string.text_extract_format, type.getDisplayName()), R.drawable.ic_folder_zip_48px, "EXTRACT_ARCHIVE"));
            } else {
                // Otherwise offer compression
                options.add(new OptionItem(getString(R.string.text_compress), R.drawable.ic_archive_48px, "COMPRESS"));
            }

            // Add the apps that can open the file, only while the fragment is attached
            if (!mContextFile.isDirectory() && isAdded() && getActivity() != null) {
                // Adds one entry per app that can view the file, with this app first and the rest
                // by package name. Each key is "APP_" plus the label, which openAppWithMIME
                // matches again.
                PackageManager pm = getActivity().getPackageManager();
                String mimeType = mMimeTypes.getMimeType(mContextFile.getName());

                // Fallback to FileUtils method if MimeTypes returns null or unknown
                if (mimeType == null || mimeType.equals("application/unknown")) {
                    mimeType = FileUtils.getFileMimeType(mContextFile.getAbsolutePath());
                }

                if (mimeType != null) {
                    Intent tIntent = new Intent(Intent.ACTION_VIEW);
                    // A file URI is used here only to query handlers; launching uses a
                    // FileProvider URI in openAppWithMIME.
                    tIntent.setDataAndType(Uri.fromFile(mContextFile), mimeType);
                    List<ResolveInfo> lPkgInfo = pm.queryIntentActivities(tIntent, 0);
                    lPkgInfo.sort(FileExplorerFragment::compareOpenWithApps);
                    for (final ResolveInfo app : lPkgInfo) {
                        String label = app.loadLabel(pm).toString();
                        Drawable icon = app.loadIcon(pm);
                        options.add(new OptionItem(label, icon, BundleBuilder.concat("APP_",label)));
                    }
                }
            }

            // Create custom dialog with the options
            Context context = getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCustomTitle(createDialogTitle(mContextIcon, mContextText));

                ListView listView = new ListView(context);
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.surface_primary));
                listView.setDivider(null);
                listView.setDividerHeight(0);

                FileExplorerOptionAdapter adapter = new FileExplorerOptionAdapter(context, options);
                listView.setAdapter(adapter);

                builder.setView(listView);

                final AlertDialog dialog = builder.create();
                listView.setOnItemClickListener((parent1, view, which, id1) ->
                        FileExplorerFragment.this.onOptionItemClick(dialog, options, parent1, view, which, id1));

                dialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Long-pressing the quick-link button always opens the editor, even when a path is saved;
     * every long click is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.buttonQuickLink) {
            try {
                showDialog(5);
            } catch (Exception ignored) { }
        }
        return true;
    }

    /**
     * Pauses the banner and saves the first visible row and its offset; errors are ignored.
     */
    @Override
    public void onPause() {
        Logger.d("FileExplorerFragment", "FM", "onPause()");
        if (bannerAdManager!=null)bannerAdManager.pause();

        try {
            // ri-capture posisi scroll terkini sebelum kita pause Fragment
            listviewPositionIndex = (mLayoutManager!=null)?mLayoutManager.findFirstVisibleItemPosition():0;
            View header = (mLayoutManager!=null)?mLayoutManager.findViewByPosition(listviewPositionIndex):null;
            // The offset is relative to the list's top padding, so the padding is not added twice
            // when restoring.
            listviewPositionTop = (header == null) ? 0 : (header.getTop() - mListView.getPaddingTop());

            Logger.d("FileExplorerFragment", "FM", "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
        } catch (Exception ignored) {

        }
        super.onPause();
    }

    /**
     * Only request code 112 is handled; a result with no grant entries counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isAdded() && getContext()!=null) {
            if (requestCode == 112) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getContext(),
                            getString(R.string.text_permission_denied_message),
                            Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Applies a pending public-directory argument and reloads preferences and the quick-link
     * label, then rescans. In search mode it rescans the current folder and keeps the query;
     * otherwise it first applies a shortcut or widget path and clears the query. Requires
     * onViewCreated to have set prefsDefault, mMode and the buttons.
     */
    @Override
    public void onResume()
    {
        Logger.d("FileExplorerFragment", "FM", "onResume()");
        super.onResume();
        // ambil argumen fragment
        Bundle args = getArguments();
        if (args != null) {
            String publicDir = args.getString("arg_public_dir");
            // The argument is removed before jumping, so a later resume does not jump again.
            if (publicDir != null) {
                // langsung bersihkan supaya nanti onResume() berikutnya nggak override ulang
                args.remove("arg_public_dir");

                try {
                    File directory = Environment.getExternalStoragePublicDirectory(publicDir);
                    if (directory != null) {
                        // jumpTo starts a scan that the browseTo further down overtakes, and the
                        // generation check drops the earlier result.
                        jumpTo(directory); // langsung ke folder yang diminta
                    }
                } catch (Exception ignored) {}

            }
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity1 = (MainActivity) getActivity();
            mainActivity1.setActionBarTitleNum(0);
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity1 = (MainActivity) getActivity();
            mainActivity1.setDrawerMenuChecked(R.id.left_main_menu_01);
        }

        preferenceToast = prefsDefault.getBoolean("PREFERENCE_TOAST", true);
        preferenceFontsizeOutput = prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
        preferenceTypeFace = prefsDefault.getString("PREFERENCE_TYPEFACE", "default");
        preferenceTextStyle = prefsDefault.getBoolean("PREFERENCE_TEXTSTYLE", false);
        try {
            preferenceSortKind = Integer.parseInt(prefsDefault.getString("PREFERENCE_SORT_KIND", "1"));
        } catch (NumberFormatException e) {
            preferenceSortKind = 0;
        }
        preferenceSortTypeB = prefsDefault.getString("PREFERENCE_SORT_TYPE", "1");
        preferenceHiddenView = prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW",false);
        preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE",
                                                          getString(R.string.text_quick_link));

        preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");

        // Rebuilt here from the global keys; refreshList then applies any folder-specific
        // override.
        preferenceSortType = preferenceSortTypeB.equals("1");
        if (!preferenceQuickLinkTitle.isEmpty()) buttonQuickLink.setText(preferenceQuickLinkTitle);

        Context context = getContext();
        if (context!=null) {
            main_layout.setBackgroundColor(
                    ContextCompat.getColor(
                            context,
                            R.color.colorBackgroundContent
                    )
            );

            currentDirectory.canRead();
            if (mMode.equals("SEARCH")) {
                browseTo(currentDirectory);
                mMode = "";
                horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
            } else {
                try {
                    // The shortcut path is used without checking it; browseTo below logs and stops
                    // if it does not exist.
                    if (!mShortcutsPath.isEmpty()) {
                        currentDirectory = new File(mShortcutsPath);
                        mShortcutsPath = "";
                    }
                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM",e);
                }

                try {
                    if (!TextUtils.isEmpty(mDirPathFromWidget)) {
                        File dir = new File(mDirPathFromWidget);
                        if (dir.exists() && dir.isDirectory()) {
                            currentDirectory = dir;
                        } else {
                            Logger.d("FileExplorerFragment", "FM", "Invalid directory path: " + mDirPathFromWidget);
                        }
                        mDirPathFromWidget = null; // reset setelah dipakai
                    }
                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", ExceptionMessages.m("Error while setting directory from widget:",e));
                }

                mMode = "";
                mQuery = "";
                // Browsing the current folder again is what rescans it on every resume.
                browseTo(currentDirectory);
            }
            mEnd01 = System.currentTimeMillis();
            Logger.d("FileExplorerFragment", "FM", BundleBuilder.n("App loading time: ", mEnd01 - mStart01, " milliseconds"));

            if (bannerAdManager!=null)bannerAdManager.resume();
        }
    }

    /**
     * Saves the folder, the context entry and the back count; onViewCreated reads the same keys.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d("FileExplorerFragment", "FM", "onSaveInstanceState() - "+outState);
        outState.putString("current_directory", currentDirectory.getAbsolutePath());
        outState.putString("context_file", mContextFile.getAbsolutePath());
        outState.putString("context_text", mContextText);
        outState.putInt("steps_back", mStepsBack);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d("FileExplorerFragment", "FM", "onStart()");
        super.onStart();
        // Start time for the loading-time log written at the end of onResume.
        mStart01 = System.currentTimeMillis();
        Logger.d("FileExplorerFragment", "FM", "mStart01");
    }
    @Override
    public void onStop() {
        Logger.d("FileExplorerFragment", "FM", "onStop()");
        super.onStop();
    }

    /**
     * Sets up preferences, the list layout, button listeners, the MIME table and storage paths,
     * then picks the start folder. That is the storage root (or "/"), replaced by the folder of
     * the intent's data if it is a directory, then by the saved folder on recreation. It is
     * applied only if it exists as a directory.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        try {
            // getArguments is null when no arguments were set; the NullPointerException is turned
            // into an empty path.
            mShortcutsPath = bundle.getString("SHORTCUTSPATH");
        } catch (NullPointerException e) {
            mShortcutsPath = "";
        }
        Logger.d("FileExplorerFragment", "FM", "onViewCreated() - mShortcutsPath : " + mShortcutsPath);

        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        if (context!=null)
            FirebaseAnalyticsManager.getInstance(context).logScreenView("FILE_FileExplorerFragment", "FILE_FileExplorerFragment");

        setupMenu();

        FragmentActivity activity = getActivity();
        if (activity!=null) {
            prefsDefault = PreferenceManager.getDefaultSharedPreferences(activity);
            main_layout = requireView().findViewById(R.id.main_layout);

            currentHandler = new Handler(Looper.getMainLooper());

            mMode = "LIST";
            // layout sudah di-inflate
            main_layout = requireView().findViewById(R.id.main_layout);


            horizontalScrollView01 = requireView().findViewById(R.id.horizontalScrollView01);
            horizontalScrollView02 = requireView().findViewById(R.id.horizontalScrollView02);

            horizontalScrollView01.setFocusable(false);
            horizontalScrollView01.setFocusableInTouchMode(false);

            horizontalScrollView02.setFocusable(false);
            horizontalScrollView02.setFocusableInTouchMode(false);

            // SwipeRefreshLayout
            SwipeRefreshLayout swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout);
            if (swipeRefreshLayout!=null)
                swipeRefreshLayout.setOnRefreshListener(
                        () -> onSwipeRefresh(swipeRefreshLayout)
                );


            // RecyclerView
            mListView = requireView().findViewById(android.R.id.list);
            // The assignment inside the condition stores the saved mode and picks the matching
            // layout manager.
            if (mIsGridMode = prefsDefault.getBoolean("PREFERENCE_EXPLORER_GRID_MODE",false))
                mLayoutManager = new GridLayoutManager(getContext(), gridSpanCount());
            else mLayoutManager = new LinearLayoutManager(getContext());
            mListView.setLayoutManager(mLayoutManager);

            // Fixed size tells RecyclerView that item changes do not resize the list itself.
            mListView.setHasFixedSize(true);
            mListView.setItemViewCacheSize(20);
            mListView.setFocusable(true);
            mListView.setFocusableInTouchMode(false);

            // Quick panel buttons
            buttonQuickLink = requireView().findViewById(R.id.buttonQuickLink);
            buttonSdcard = requireView().findViewById(R.id.buttonHome);
            buttonExSdcard = requireView().findViewById(R.id.buttonExSdcard);
            buttonGallery = requireView().findViewById(R.id.buttonGallery);
            buttonVideos = requireView().findViewById(R.id.buttonVideos);
            buttonMusic = requireView().findViewById(R.id.buttonMusic);
            buttonDocuments = requireView().findViewById(R.id.buttonDocuments);
            buttonDownload = requireView().findViewById(R.id.buttonDownload);
            buttonUpDirectory = requireView().findViewById(R.id.buttonUpDirectory);
            buttonLeft = requireView().findViewById(R.id.buttonLeft);
            buttonRight = requireView().findViewById(R.id.buttonRight);
            buttonMultiCancel = requireView().findViewById(R.id.buttonMultiCancel);
            buttonMultiMove = requireView().findViewById(R.id.buttonMultiMove);
            buttonMultiCopy = requireView().findViewById(R.id.buttonMultiCopy);
            buttonMultiDelete = requireView().findViewById(R.id.buttonMultiDelete);
            buttonMultiCompressZip = requireView().findViewById(R.id.buttonMultiCompressZip);
            buttonLeft2 = requireView().findViewById(R.id.buttonLeft2);
            buttonRight2 = requireView().findViewById(R.id.buttonRight2);
            buttonCommandCancel = requireView().findViewById(R.id.buttonCommandCancel);
            buttonCommandPaste = requireView().findViewById(R.id.buttonCommandPaste);
            buttonSelectAll = requireView().findViewById(R.id.buttonSelectAll);
            buttonUnSelectAll = requireView().findViewById(R.id.buttonUnSelectAll);

            // Set click listeners
            buttonQuickLink.setOnClickListener(this);
            buttonQuickLink.setOnLongClickListener(this);
            buttonSdcard.setOnClickListener(this);
            buttonExSdcard.setOnClickListener(this);
            buttonGallery.setOnClickListener(this);
            buttonVideos.setOnClickListener(this);
            buttonMusic.setOnClickListener(this);
            buttonDocuments.setOnClickListener(this);
            buttonDownload.setOnClickListener(this);
            buttonUpDirectory.setOnClickListener(this);
            buttonLeft.setOnClickListener(this);
            buttonRight.setOnClickListener(this);
            buttonMultiCancel.setOnClickListener(this);
            buttonMultiMove.setOnClickListener(this);
            buttonMultiCopy.setOnClickListener(this);
            buttonMultiDelete.setOnClickListener(this);
            buttonMultiCompressZip.setOnClickListener(this);
            buttonLeft2.setOnClickListener(this);
            buttonRight2.setOnClickListener(this);
            buttonCommandCancel.setOnClickListener(this);
            buttonCommandPaste.setOnClickListener(this);
            buttonSelectAll.setOnClickListener(this);
            buttonUnSelectAll.setOnClickListener(this);

            mProgressBar = requireView().findViewById(R.id.file_explorer_progress_bar);
            mEmptyView = requireView().findViewById(R.id.empty);

            // mState still holds its initial value here, so the panel is reset unless it is 4.
            if (!(mState== 4)) buttonPanelSelect(1);

            View root = requireView();

            pastePendingBar = root.findViewById(R.id.pastePendingBar);
            pendingLabel = root.findViewById(R.id.pendingLabel);
            View pendingCancel = root.findViewById(R.id.pendingCancel);
            View pendingPaste = root.findViewById(R.id.pendingPaste);

            if (pendingCancel!=null) pendingCancel.setOnClickListener(this::onCancelSelectionClick);
            if (pendingPaste!=null) pendingPaste.setOnClickListener(this::onPasteClick);

            // tombol navigasi (new folder, sort, refresh, favorit, view mode)
            View btnNew = root.findViewById(R.id.buttonNewFolderNav);
            if (btnNew != null) btnNew.setOnClickListener(this::onShowDialogOneClick);

            View btnSort = root.findViewById(R.id.buttonSortNav);
            if (btnSort != null) btnSort.setOnClickListener(this::onShowDialogThirteenClick);

            View btnRefresh = root.findViewById(R.id.buttonRefreshNav);
            if (btnRefresh != null) btnRefresh.setOnClickListener(this::onRefreshClick);

            View btnAddFav = root.findViewById(R.id.buttonAddFavoriteNav);
            if (btnAddFav != null) btnAddFav.setOnClickListener(this::onFavoriteClick);

            View btnViewMode = root.findViewById(R.id.buttonViewModeNav);
            if (btnViewMode != null) btnViewMode.setOnClickListener(this::onViewModeClick);

            getMimeTypes();
            getInSdcardPath();

            try {
                FragmentActivity innerActivity = getActivity();
                // A null path hides the SD card button.
                mExSdcardPath = (innerActivity != null) ? FileUtils.getMicroSDCardDirectory2(innerActivity) : null;

                if (mExSdcardPath == null)    buttonExSdcard.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", e);
            }

            mState = 1;

            FragmentActivity hostActivity = getActivity();
            if (hostActivity != null) {
                String action = hostActivity.getIntent().getAction();

                try {
                    Logger.d("FileExplorerFragment", "FM", "onActivityCreated() - DIR_PATH_FROM_WIDGET : "+getActivity().getIntent().getStringExtra("DIR_PATH_FROM_WIDGET"));
                    mDirPathFromWidget = getActivity().getIntent().getStringExtra("DIR_PATH_FROM_WIDGET");
                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", e);
                }

                File dir = new File("/");
                if (!TextUtils.isEmpty(mInSdcardPath)) dir = new File(mInSdcardPath);
                mState = 1;
                mWritableOnly = false;
                if (action != null) {
                    // The pick actions set the state that browseTo consults; PICK_DIRECTORY may
                    // also ask for writable folders only.
                    if (action.equals("com.tordaro.SmartFileManager.action.PICK_FILE")) {
                        mState = 2;
                    } else if (action.equals("com.tordaro.SmartFileManager.action.PICK_DIRECTORY")) {
                        mState = 3;
                        mWritableOnly = getActivity().getIntent().getBooleanExtra("com.tordaro.SmartFileManager.extra.WRITEABLE_ONLY", false);
                    }
                }

                // A data URI in the launch intent selects the folder that contains that file.
                File pathCurrent = FileUtils.getFile(hostActivity.getIntent().getData());
                if (pathCurrent != null) {
                    File f = FileUtils.getPathWithoutFilename(pathCurrent);
                    if (f.isDirectory()) dir = f;
                }

                String pickerTitle = getActivity().getIntent().getStringExtra("com.tordaro.SmartFileManager.extra.TITLE");
                if (pickerTitle != null) {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setActionBarTitle(pickerTitle);
                    }
                }

                mStepsBack = 0;
                mRestored = false;
                if (savedInstanceState == null) {
                    Logger.d("FileExplorerFragment", "FM", "savedInstanceState==null");
                } else {
                    // Restoring from saved state overrides the intent folder. The shortcut and
                    // widget paths are cleared, so onResume does not move away from it.
                    dir = new File(savedInstanceState.getString("current_directory"));
                    mContextFile = new File(savedInstanceState.getString("context_file"));
                    mContextText = savedInstanceState.getString("context_text");
                    mStepsBack = savedInstanceState.getInt("steps_back");
                    mRestored = true;
                    // tambahkan proteksi shortcut agar tidak mengganggu direktori saat rotate
                    mShortcutsPath = "";
                    mDirPathFromWidget = null;
                }
                // If the chosen folder does not exist, currentDirectory keeps its earlier value.
                if (!(dir.exists() && dir.isDirectory())) {
                }else {

                    currentDirectory = dir;
                }

                adContainerView = (FrameLayout)requireView().findViewById(R.id.ad_view_container);

                // Posted, so the banner is set up after the container is attached.
                adContainerView.post(this::showBannerAd);
            }
        }

    }

    /**
     * Starts a background rescan of currentDirectory and must run on the main thread. It resolves
     * the folder's sort order, claims a new generation, shows the spinner and hands copies of the
     * folder and query to the worker. A detached fragment does nothing.
     */
    public void refreshList() {
        Logger.d("FileExplorerFragment", "FM", "refreshList() ================================================================");
        if (!isAdded() || getActivity() == null) {
            // avoid crashes if the fragment is detached when the callback fires
            Logger.e("FileExplorerFragment", "FM", "Fragment not attached to Activity. Aborting refresh.");
            return;
        }
        // tentukan dulu sortKind/sortOrder yang benar sesuai folder saat ini
        applyEffectiveSortForCurrentFolder();
        // Generation counter for this refresh
        final int gen = ++refreshGeneration;
        // The hidden-files preference is re-read here, so a toggle from the menu applies to this
        // scan.
        preferenceHiddenView = prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW",false);
        Logger.d("FileExplorerFragment", "FM", "refreshList() - preferenceHiddenView : "+preferenceHiddenView);

        if (mThumbnailLoader != null) {
            mThumbnailLoader.cancel();
            mThumbnailLoader = null;
        }
        // Show "loading"
        showLoadingIndicator(true);

        // Snapshot the activity context for UI ops
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Capture the current folder and query for the background task
        final File parentSnapshot = currentDirectory;
        // Captured so that navigation during the scan cannot change which folder or query this
        // scan uses.
        final String queryText = mQuery;
        final boolean showHidden = cancel;
        fileOpsExecutor.execute(() ->
                scanDirectoryInBackground(queryText, parentSnapshot, showHidden, gen, activity));

    }

    /**
     * Sets the query and rescans the current folder with it. mMode is already back to empty when
     * this returns, so the next onResume takes its other branch, which clears mQuery.
     */
    @SuppressLint("ResourceType")
    public void setSearchMode(String query) {
        Logger.d("FileExplorerFragment", "FM", "setSearchMode() - search : " + query);

        mQuery = query;
        mMode = "SEARCH";

        browseTo(currentDirectory);

        mMode = "";

        horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * From API level R on, asks for all-files access through a rationale dialog; earlier levels
     * request read and write permissions at runtime with code 112. The listener is called at once
     * when access is already granted or the fragment is detached, and on a denial in the dialog;
     * after a runtime request it is not called.
     */
    public void requestManageExternalStoragePermission(PermissionListener permissionListener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (!Environment.isExternalStorageManager()) {

                Context context = getContext();
                FragmentActivity activity = getActivity();
                if (context != null && activity != null && isAdded()) {

                    String permissionTitle = context.getString(R.string.text_permission_rationale_title);
                    String permissionAllowButton = context.getString(R.string.text_permission_rationale_button_allow);
                    String permissionDenyButton = context.getString(R.string.text_permission_rationale_button_deny);
                    String permissionDeniedMsg = context.getString(R.string.text_permission_denied_message);

                    View permissionView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_rationale, null);

                    new AlertDialog.Builder(context)
                            .setTitle(permissionTitle)
                            .setView(permissionView)
                            .setPositiveButton(permissionAllowButton, this::openManageStorageSettings)
                            .setNegativeButton(permissionDenyButton, (dialog, which) -> onStoragePermissionDenied(permissionDeniedMsg, permissionListener, dialog, which)).create().show();

                } else {
                    permissionListener.onPermissionDenied();
                }
            } else {
                permissionListener.onPermissionGranted();
            }
        } else {

            Context context = getContext();
            if (context == null || !isAdded()) {
                permissionListener.onPermissionDenied();
                return;
            }

            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {

                permissionListener.onPermissionGranted();
            }
        }
    }

    /**
     * Forwarded to _checkbox; nothing happens while it is null.
     */
    @Override
    public void setChecked(boolean checked) {

        if (_checkbox != null) {
            _checkbox.setChecked(checked);
        }
    }

    /**
     * Forwarded to _checkbox; nothing happens while it is null.
     */
    @Override
    public void toggle() {

        if (_checkbox != null) {
            _checkbox.toggle();
        }
    }

    /**
     * Builds and shows the dialog with the given id; a detached fragment or an unknown id shows
     * nothing. The delete dialogs honour PREFERENCE_CONFIRM_DELETE and act without asking when it
     * is false.
     */
    public void showDialog(int type) {

        if (!(isAdded() && getContext() != null)) {
            return;
        }

        Logger.d("FileExplorerFragment", "FM", "showDialog()");

        switch (type) {
            // new folder
            case 1:
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.dialog_new_folder, null);
                    EditText EditFolderName = view.findViewById(R.id.etFolderName);
                    Button btnCreate = view.findViewById(R.id.btnCreate);
                    Button btnCancel = view.findViewById(R.id.btnCancel);

                    EditFolderName.setText("");

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);

                    builder1.setView(view);

                    final AlertDialog dialog = builder1.create();

                    // The dialog closes after the name is handed over, whether or not the name is
                    // accepted.
                    btnCreate.setOnClickListener(v -> onCreateFolderClick(EditFolderName, dialog, v));

                    btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));

                    dialog.show();
                }
                break;
            // delete a single file
            case 2:
                // With confirmation turned off, the context entry is deleted at once.
                if (!(prefsDefault.getBoolean("PREFERENCE_CONFIRM_DELETE", true))) {
                    commandSingleDelete(mContextFile);
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    break;
                }

                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context);

                deleteBuilder.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, R.string.text_delete));

                deleteBuilder.setMessage(getString(R.string.text_delete_confirm_fmt, mContextText));

                deleteBuilder.setPositiveButton(android.R.string.ok, this::onSingleDeleteConfirmed).setNegativeButton(android.R.string.cancel, FileExplorerFragment::noOpDialogClickSix).create();

                deleteBuilder.show();

                break;
            // rename
            case 3:
                activity = getActivity();
                if (activity != null) {
                    LayoutInflater inflaterRename = LayoutInflater.from(activity);
                    View selectedBookmarksView = inflaterRename.inflate(R.layout.dialog_rename_folder, null);

                    EditText editText = selectedBookmarksView.findViewById(R.id.foldername);
                    // The editor starts with the current name.
                    editText.setText(mContextText);

                    AlertDialog.Builder builderRename = new AlertDialog.Builder(activity);
                    builderRename.setCustomTitle(createDialogTitle(R.drawable.ic_edit_48px, R.string.text_rename));
                    builderRename.setView(selectedBookmarksView);
                    builderRename.setPositiveButton(android.R.string.ok, (di, which) -> onRenameConfirmed(editText, di, which)).setNegativeButton(android.R.string.cancel, FileExplorerFragment::noOpDialogClickSeven).create();
                    builderRename.show();
                }
                break;
            // delete the checked files
            case 23:
                // The delete runs before the mode is finished, because it reads the checked
                // positions.
                if (!(prefsDefault.getBoolean("PREFERENCE_CONFIRM_DELETE", true))) {
                    commandMultiDelete();
                    finishActionMode();
                    break;
                }
                Context contextMulti = getContext();
                if (contextMulti == null) {
                    break;
                }

                AlertDialog.Builder deleteMultiBuilder = new AlertDialog.Builder(contextMulti);
                deleteMultiBuilder.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, R.string.text_delete));
                deleteMultiBuilder.setMessage(getString(R.string.text_really_delete_multi));
                deleteMultiBuilder.setPositiveButton(android.R.string.ok, this::onMultiDeleteConfirmed).setNegativeButton(android.R.string.cancel, FileExplorerFragment::noOpDialogClickFive).create();

                deleteMultiBuilder.show();

                break;
            // compress the context file
            case 8:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                LayoutInflater inflaterAddBookmark = LayoutInflater.from(activity);
                View addBookmarkView = inflaterAddBookmark.inflate(R.layout.dialog_compress_settings, null);

                TextView textSourceFilesInfo = addBookmarkView.findViewById(R.id.textSourceFilesInfo);
                EditText editArchiveName = addBookmarkView.findViewById(R.id.editArchiveName);
                TextView textDestinationPath = addBookmarkView.findViewById(R.id.textDestinationPath);

                String selectedBookmarksInfo;
                if (mContextFile.isDirectory()) {
                    // For a folder, the file count and total size walk the whole tree on the main
                    // thread before the dialog appears.
                    int fileCount = FileUtils.getFileCount(mContextFile);
                    long folderSize = FileUtils.getDirectorySize(mContextFile);
                    selectedBookmarksInfo = getString(R.string.text_folder_info_fmt, mContextFile.getName(), fileCount, FileUtils.formatFileSize(folderSize));
                } else {
                    selectedBookmarksInfo = mContextFile.getName() + " (" + FileUtils.formatFileSize(mContextFile.length()) + ")";
                }

                textSourceFilesInfo.setText(selectedBookmarksInfo);

                // The default archive name drops the last extension and its dot. For "report.pdf"
                // the extension ".pdf" has 4 characters, so substring(0, 10 - 4) gives "report",
                // and the name becomes "report.zip". Directories and files without an extension
                // just get ".zip" appended, so a folder named "a.b" becomes "a.b.zip".
                String defaultName = mContextFile.isDirectory() ? mContextFile.getName() + ".zip" : FileUtils.getExtension(mContextFile.getName()) != null && !FileUtils.getExtension(mContextFile.getName()).isEmpty() ? mContextFile.getName().substring(0, mContextFile.getName().length() - FileUtils.getExtension(mContextFile.getName()).length()) + ".zip" : mContextFile.getName() + ".zip";
                editArchiveName.setText(defaultName);
                // Selects the name without ".zip", four characters, so typing replaces only the
                // base name: "report.zip" selects "report".
                editArchiveName.setSelection(0, defaultName.length() - 4);
                textDestinationPath.setText(mContextFile.getParent());

                editArchiveName.setOnEditorActionListener((v, actionId, event) -> onCompressNameEditorAction(editArchiveName, v, actionId, event));

                AlertDialog.Builder builderAddBookmark = new AlertDialog.Builder(activity);
                builderAddBookmark.setCustomTitle(inflaterAddBookmark.inflate(R.layout.dialog_title_compress, null));
                builderAddBookmark.setView(addBookmarkView);
                builderAddBookmark.setPositiveButton(android.R.string.ok, (di, which) -> onCompressConfirmed(editArchiveName, di, which)).setNegativeButton(android.R.string.cancel, this::hideKeyboardOnClick).create();
                builderAddBookmark.show();
                break;

            // compress the checked files
            case 11:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                LayoutInflater inflaterMultiCompress = LayoutInflater.from(activity);
                View multiCompressView = inflaterMultiCompress.inflate(R.layout.dialog_compress_settings, null);

                TextView multiSourceFilesInfo = multiCompressView.findViewById(R.id.textSourceFilesInfo);
                EditText multiArchiveName = multiCompressView.findViewById(R.id.editArchiveName);
                TextView multiDestinationPath = multiCompressView.findViewById(R.id.textDestinationPath);

                int totalFileCount = 0;
                long totalSize = 0L;
                // Totals across all captured items; each folder contributes its recursive file
                // count and size.
                if (mCheckedFiles != null) {
                    for (File file : mCheckedFiles) {
                        totalFileCount += FileUtils.getFileCount(file);
                        totalSize += file.isDirectory() ? FileUtils.getDirectorySize(file) : file.length();
                    }
                }

                multiSourceFilesInfo.setText(getString(R.string.text_multi_files_info_fmt, totalFileCount, FileUtils.formatFileSize(totalSize)));

                // The default archive name is the current folder's name, so in Camera it is
                // "Camera.zip" with "Camera" selected.
                String multiDefaultName = currentDirectory.getName() + ".zip";
                multiArchiveName.setText(multiDefaultName);
                multiArchiveName.setSelection(0, multiDefaultName.length() - 4);
                multiDestinationPath.setText(currentDirectory.getAbsolutePath());

                multiArchiveName.setOnEditorActionListener((v, actionId, event) -> onMultiCompressEditorAction(multiArchiveName, v, actionId, event));

                AlertDialog.Builder builderMultiCompress = new AlertDialog.Builder(activity);
                builderMultiCompress.setCustomTitle(inflaterMultiCompress.inflate(R.layout.dialog_title_compress, null));
                builderMultiCompress.setView(multiCompressView);
                builderMultiCompress.setPositiveButton(android.R.string.ok, (di, which) -> onMultiCompressConfirmed(multiArchiveName, di, which));
                builderMultiCompress.setNegativeButton(android.R.string.cancel, this::hideKeyboardOnCancel);
                builderMultiCompress.create();
                builderMultiCompress.show();
                break;

            // file details
            case 6:
                activity = getActivity();
                if (activity == null) {
                    break;
                }
                LayoutInflater factorySetBookmarks = LayoutInflater.from(activity);
                View setBookmarksView = factorySetBookmarks.inflate(R.layout.dialog_file_detail, null);

                TextView detailsType = setBookmarksView.findViewById(R.id.details_type_value);
                // Type label: folder, file, or other when the path is neither.
                detailsType.setText(mContextFile.isDirectory() ? R.string.text_folder : mContextFile.isFile() ? R.string.text_file : R.string.text_other);

                TextView detailsName = setBookmarksView.findViewById(R.id.details_file_name);
                detailsName.setText(mContextFile + "");

                TextView detailsSize = setBookmarksView.findViewById(R.id.details_size_value);
                detailsSize.setText(FileUtils.formatSize(activity, mContextFile.length()));

                // Three characters for read, write and execute, each a letter or "-".
                String permissions = (mContextFile.canRead() ? "r" : "-") + (mContextFile.canWrite() ? "w" : "-") + (FileUtils.canExecute(mContextFile) ? "x" : "-");
                TextView detailsPermissions = setBookmarksView.findViewById(R.id.details_permissions_value);
                detailsPermissions.setText(permissions);

                TextView detailsHidden = setBookmarksView.findViewById(R.id.details_hidden_value);
                detailsHidden.setText(mContextFile.isHidden() ? "Yes" : "No");

                TextView detailsLastModified = setBookmarksView.findViewById(R.id.details_lastmodified_value);
                detailsLastModified.setText(FileUtils.formatDate(activity, mContextFile.lastModified()));

                AlertDialog.Builder builderSetBookmarks = new AlertDialog.Builder(activity);
                builderSetBookmarks.setCustomTitle(createDialogTitle(mContextIcon, mContextText));
                builderSetBookmarks.setView(setBookmarksView);
                builderSetBookmarks.setPositiveButton(android.R.string.ok, null);

                builderSetBookmarks.create();

                builderSetBookmarks.show();
                break;
            // browse bookmarks
            case 7:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                AlertDialog.Builder builderBrowseBookmarks = new AlertDialog.Builder(activity);
                builderBrowseBookmarks.setCustomTitle(createDialogTitle(R.drawable.ic_star_48px, R.string.text_bookmarks));
                // The browse list shows the name column. Picking a row opens that bookmark, and
                // the edit button opens the delete list.
                Cursor cursor = getBookmarks();

                builderBrowseBookmarks.setCursor(cursor, (di, which) -> openBookmarkAt(cursor, di, which), "name").setPositiveButton(R.string.text_bookmark_edit, this::showBookmarkDeleteDialog).setNegativeButton(R.string.text_close, FileExplorerFragment::noOpDialogClickFour).create();

                builderBrowseBookmarks.show();

                break;
            // delete bookmarks
            case 12:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                // A fresh cursor, so the marks reflect the checked column as it is stored now.
                deleteBookmarksCursor = getBookmarksCursor();

                AlertDialog.Builder builderDeleteBookmarks = new AlertDialog.Builder(activity);
                builderDeleteBookmarks.setCustomTitle(createDialogTitle(R.drawable.ic_folder_special_48px, R.string.text_bookmarks_select_to_delete));
                // The "checked" column sets the initial check marks and "name" the labels. Each
                // toggle is passed to onBookmarkCheckChanged.
                builderDeleteBookmarks.setMultiChoiceItems(deleteBookmarksCursor, "checked", "name", (di, which, isChecked) -> onBookmarkCheckChanged(di, which, isChecked));
                builderDeleteBookmarks.setPositiveButton(R.string.text_delete, this::onDeleteBookmarksConfirmed).setNegativeButton(android.R.string.cancel, this::onBookmarkDeleteCancel).create();

                builderDeleteBookmarks.show();
                break;
            // sort criteria
            case 13:
                // Recomputed for this folder so the preselected row matches any folder-specific
                // order.
                applyEffectiveSortForCurrentFolder();

                int selectedIndex = 0;
                // Rows 0 to 3 stand for kind 1 or 2 with type "1" or "2". Any other combination,
                // such as size sort, preselects row 0.
                if (preferenceSortKind == 1 && preferenceSortTypeB.equals("1"))
                    selectedIndex = 0;
                else if (preferenceSortKind == 1 && preferenceSortTypeB.equals("2"))
                    selectedIndex = 1;
                else if (preferenceSortKind == 2 && preferenceSortTypeB.equals("1"))
                    selectedIndex = 2;
                else if (preferenceSortKind == 2 && preferenceSortTypeB.equals("2"))
                    selectedIndex = 3;

                try {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    AlertDialog.Builder builderSort = new AlertDialog.Builder(activity);
                    builderSort.setCustomTitle(createDialogTitle(R.drawable.ic_sort_48px, R.string.text_sort_criteria));
                    builderSort.setSingleChoiceItems(R.array.text_sort_kind_full_view, selectedIndex, this::onSortOptionSelected);
                    builderSort.setPositiveButton(android.R.string.ok, FileExplorerFragment::noOpDialogClickTwo).setNegativeButton(android.R.string.cancel, FileExplorerFragment::noOpDialogClickThree).create();

                    builderSort.show();
                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", e);
                }
                break;
            // quick link
            case 5:
                try {
                    // The title comes from preferences, but the path field always starts with the
                    // current folder, not the saved path.
                    preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_title_quick_link));
                    preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");

                    Activity _activity = getActivity();
                    if (_activity == null) {
                        break;
                    }
                    View QuickLinkLayout = LayoutInflater.from(_activity).inflate(R.layout.dialog_quick_link, null);
                    EditText quickLinkTitle = QuickLinkLayout.findViewById(R.id.quick_link_title);
                    EditText quickLinkPath = QuickLinkLayout.findViewById(R.id.quick_link_path);
                    quickLinkTitle.setText(preferenceQuickLinkTitle.trim());
                    quickLinkPath.setText(currentDirectory.getAbsolutePath());

                    AlertDialog.Builder builderQuickLink = new AlertDialog.Builder(_activity);
                    builderQuickLink.setCustomTitle(createDialogTitle(R.drawable.ic_link_48px, R.string.text_quick_link_set));
                    builderQuickLink.setView(QuickLinkLayout);
                    builderQuickLink.setPositiveButton(android.R.string.ok, (di, which) -> updateQuickLinkFromDialog(quickLinkTitle, quickLinkPath, di, which)).setNegativeButton(android.R.string.cancel, FileExplorerFragment::noOpDialogClick);

                    builderQuickLink.create();
                    builderQuickLink.show();

                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", e);
                }

                break;
            // overwrite an existing file
            case 9:
                context = getContext();
                if (context == null) {
                    break;
                }
                AlertDialog.Builder builderOverwrite = new AlertDialog.Builder(context);
                // The title names mDialogArgument, so callers set it before opening this dialog.
                builderOverwrite.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, getString(R.string.text_file_exists_overwrite_fmt, mDialogArgument)));
                builderOverwrite.setPositiveButton(android.R.string.ok, this::onExistsConfirmed);
                builderOverwrite.setNegativeButton(android.R.string.cancel, this::onExistsCancelled);
                builderOverwrite.create();
                builderOverwrite.show();
                break;
        }
    }

    /**
     * ListAdapter for the entries that reads and writes fragment state: listItem for checked
     * positions, mItems as a fallback row source, mIsGridMode for the layout, currentDirectory for
     * resolving names, and mMimeTypes. The context passed in must be an Activity, because it is
     * cast.
     */
    public class FileExplorerAdapter extends ListAdapter<Custom, CustomViewHolder> {
        private final Activity mContext;
        private final int textViewResourceId;
        private File parentFile;
        public ImageLoader mThumbnailLoader;
        public static final DiffUtil.ItemCallback<Custom> DIFF_CALLBACK = new DiffUtil.ItemCallback<Custom>() {
            // Two rows are the same entry when their names match; names are unique within one
            // folder.
            @Override
            public boolean areItemsTheSame(@NonNull Custom oldItem, @NonNull Custom newItem) {
                return Objects.equals(oldItem.getData02(), newItem.getData02());

            }

            @Override
            public boolean areContentsTheSame(@NonNull Custom oldItem, @NonNull Custom newItem) {

                // Content equality covers name, size text, permission, date, length and match
                // flag; the icon is not compared.
                return Objects.equals(oldItem.getData02(), newItem.getData02()) && Objects.equals(oldItem.getData03(), newItem.getData03())
                        && Objects.equals(oldItem.getData04(), newItem.getData04())
                        && Objects.equals(oldItem.getData05(), newItem.getData05()) && oldItem.getData06() == newItem.getData06()
                        && Objects.equals(oldItem.getData07(), newItem.getData07());
            }
        };

        /**
         * Creating an adapter replaces the fragment's listItem with an empty list, so a selection
         * never carries over to a new adapter. The initial list is copied before it is submitted.
         */
        public FileExplorerAdapter(Context context, int textViewResourceId, ArrayList<Custom> objects) {
            super(DIFF_CALLBACK);
            this.mContext = (Activity) context;
            this.textViewResourceId = textViewResourceId;
            listItem = new ArrayList<>();
            mThumbnailLoader = new ImageLoader(context);
            if (!(objects == null || objects.isEmpty())) {
                submitList(new ArrayList<>(objects));
            }
        }

        /**
         * sizes[0] is the title size and sizes[1] the size of the other fields, both in pixels.
         */
        private void applyFontSizes(CustomViewHolder holder) {

            Logger.d("FileExplorerFragment", "FM", "applyFontSizes() - holder : ");

            try {
                Float[] sizes = CommonUtils.getFontSize(mContext, preferenceFontsizeOutput);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
                holder.mSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
                holder.mPermission.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
                holder.mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", "Error applying font sizes: " + e);
            }
        }

        /**
         * Updates the folder used to resolve thumbnails and sets the fragment's mMimeTypes. When
         * isBackstage is true, the list itself is left unchanged.
         */
        public void setListItems(ArrayList<Custom> data, boolean isBackstage, File file, MimeTypes mimeTypes) {
            parentFile = file;
            mMimeTypes = mimeTypes;

            if (!isBackstage && data != null) {
                // submitList()에 전달하는 리스트는 반드시 새로운 리스트 객체여야 변경 알림과 애니메이션이 트리거됨
                submitList(new ArrayList<>(data));
            }
        }

        /**
         * In grid mode, a long press on an existing file opens the preview sheet. Folders, and
         * every row in list mode, fall through to the options menu, which gets the position as
         * both position and id.
         */
        private boolean handleItemLongClick(CustomViewHolder holder, View view) {

            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return false;

            // 그리드 모드에서 파일을 길게 누르면 미리보기를 표시
            if (mIsGridMode) {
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
                    File file = FileUtils.getFile(currentDirectory.getAbsolutePath(), item.getData02());
                    if (file.exists() && !file.isDirectory()) {
                        showFilePreviewSheet(file);
                        return true;
                    }
                }
            }

            return onItemLongClick(null, view, position, position);
        }

        /**
         * viewType 1 means grid mode. Fonts are applied once per holder, so a changed font
         * preference affects only holders created afterwards.
         */
        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final int layout = viewType == 1 ? R.layout.fragment_explorer_item_grid : R.layout.fragment_explorer_item;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            CustomViewHolder holder = new CustomViewHolder(view);
            applyFontStyles(holder);
            applyFontSizes(holder);

            // 리스너는 한 번만 설정하고 위치는 holder를 통해 가져옵니다.
            // 클릭/롱클릭 리스너. holder를 캡처하여 안전하게 위치를 참조하도록 함
            view.setOnClickListener(v -> onItemClick(holder, v));
            // The listeners read the position from the holder when they fire, so they stay correct
            // after rows move.
            view.setOnLongClickListener(v -> handleItemLongClick(holder, v));

            return holder;
        }

        /**
         * Resolves the tapped row against currentDirectory and hands it to browseTo. A placeholder
         * row's name is its message, so the path usually does not exist and browseTo only logs.
         */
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
                    File file02 = FileUtils.getFile(currentDirectory.getAbsolutePath(), file01);
                    if (file02.isDirectory()) {
                        FileExplorerFragment fragment = FileExplorerFragment.this;
                        // The back-step count grows only for directories, but browseTo is still
                        // called for files.
                        fragment.mStepsBack++;
                    }
                    browseTo(file02);
                }
            }
        }

        /**
         * Every row has the same type, which changes only when a new adapter is created after
         * toggling.
         */
        @Override
        public int getItemViewType(int position) {
            return mIsGridMode ? 1 : 0;
        }

        /**
         * updateIcon sets the placeholder drawable before handleThumbnailLoading lets Glide
         * replace it, so the two calls must stay in this order.
         */
        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            Custom item = getItem(position);
            if (item == null) {
                return;
            }

            updateCheckBox(holder, position);
            updateIcon(holder, item);
            updateDetails(holder, item);
            handleThumbnailLoading(holder, item);
        }

        /**
         * 이미지/비디오 썸네일 로딩 공통 처리
         */
        private void handleThumbnailLoading(CustomViewHolder holder, Custom item) {
            // Images and videos are decoded by Glide at the thumbnail dimension, centre-cropped,
            // with the placeholder shown while loading and on error. Without parentFile nothing is
            // loaded.
            try {
                String file01 = item.getData02();
                String mimeType = FileUtils.getMimeTypeFromFileName(file01);

                boolean isImage = mimeType != null && mimeType.startsWith("image/");
                boolean isVideo = mimeType != null && mimeType.startsWith("video/");

                if ((isImage || isVideo) && holder.mThumbnail != null) {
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
                Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withException("Error loading thumbnail: ", e));
            }
        }

        private void updateCheckBox(CustomViewHolder holder, int position) {
            Logger.d("FileExplorerFragment", "FM", LogMessages.withIndex(position, "updateCheckBox() - position : "));
            // The item is stored as the checkbox tag.
            holder.mCheck.setTag(getItem(position));

            boolean isChecked = listItem != null && listItem.contains(position);
            // The listener is removed before setChecked, so rebinding a row cannot fire
            // handleCheckChanged and change listItem.
            holder.mCheck.setOnCheckedChangeListener(null);
            holder.mCheck.setButtonDrawable(isChecked ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);
            holder.mCheck.setChecked(isChecked);

            // 체크박스 리스너 설정
            holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked1) -> handleCheckChanged(holder, buttonView, isChecked1));

            // Rows of an empty-state list cannot be checked.
            if (searchResultNull) {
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
            // Keeps listItem in step with the checkbox and opens or closes the action mode: the
            // first check opens it, and the last uncheck closes it and returns to browse state.
            // remove(Integer.valueOf(position)) removes that value, not the element at that index.
            buttonView.setButtonDrawable(isChecked ? R.drawable.circle_checkbox_checked : R.drawable.circle_checkbox_unchecked);

            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listItem == null) return;

            if (isChecked) {
                if (!listItem.contains(position)) {
                    listItem.add(position);
                }
            } else {
                listItem.remove(Integer.valueOf(position));
            }

            if (!listItem.isEmpty()) {
                enterActionModeIfNeeded();
                updateActionModeTitle();
            } else {
                finishActionMode();
                mState = 1;
            }
        }

        /**
         * A match flag of "1" gives the title the highlight colour used for search hits.
         */
        private void updateDetails(CustomViewHolder holder, Custom item) {
            if (holder.mTitle != null) {
                holder.mTitle.setText(item.getData02());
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

        /**
         * Three cases: images and videos show only the thumbnail view, other files hide both views
         * and show the extension badge, and folders show the icon. Folders are recognised by the
         * permission code's leading "d".
         */
        private void updateIcon(CustomViewHolder holder, Custom item) {
            if (holder.mIcon == null) {
                return;
            }

            String file01 = item.getData02();

            String mimeType = FileUtils.getMimeTypeFromFileName(file01);
            String permissions = item.getData04();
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
            // Shows the extension in upper case without its dot, sized by length: up to 3 letters
            // at 10, 4 at 8, longer at 7. "notes.txt" gives TXT at 10, and no extension gives FILE
            // at 8. The outline drawable is mutated so tinting one row does not tint every row
            // that shares it.
            if (holder.mExtBadge == null) {
                return;
            }

            String extension = FileUtils.getExtension(file01).toUpperCase(Locale.ROOT);
            if (extension.startsWith(".")) {
                extension = extension.substring(1);
            }

            if (extension.isEmpty()) {
                extension = "FILE";
            }

            int color = getExplorerExtensionColor(extension);

            holder.mExtBadge.setVisibility(View.VISIBLE);
            if (holder.mExtOutline != null) {
                Drawable background = holder.mExtOutline.getDrawable();
                if (background != null) {
                    background = background.mutate();
                    background.setTint(color);
                    holder.mExtOutline.setImageDrawable(background);
                }
            }

            if (holder.mExtText != null) {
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
            // Returns an opaque ARGB colour for each extension group; unlisted extensions,
            // including FILE, get the default colour.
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

        /**
         * Checks every row by position, 0 to count-1, including a placeholder row, and rebinds all
         * rows. Checkbox listeners are detached during binding, so this call does not open the
         * action mode.
         */
        public void selectAllItems() {
            listItem.clear();
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                listItem.add(i);
            }
            notifyDataSetChanged();
        }

        /**
         * Checkbox listeners are detached during binding, so this call does not finish the action
         * mode; callers that need that do it themselves.
         */
        public void deselectAllItems() {
            listItem.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, so changes made by the caller become the selection.
         */
        public ArrayList<Integer> getCheckedItems() {
            return listItem;
        }

        /**
         * Name of the row at position, or null when the position is out of range.
         */
        public String getItemName(int position) {
            if (position >= 0 && position < getItemCount()) {
                Custom item = getItem(position);
                return item != null ? item.getData02() : null;
            }
            return null;
        }

        /**
         * Bold applies only together with a named typeface. With the default typeface the fields
         * are reset to Typeface.DEFAULT and the bold preference has no effect.
         */
        private void applyFontStyles(CustomViewHolder holder) {
            Logger.d("FileExplorerFragment", "FM", "applyFontStyles() - holder : ");

            int style = preferenceTextStyle ? Typeface.BOLD : Typeface.NORMAL;

            // 지정된 글꼴이 없으면 기본 글꼴만 적용
            Typeface newTypeface;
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
