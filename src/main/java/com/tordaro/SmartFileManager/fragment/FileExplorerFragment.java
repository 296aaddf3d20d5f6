package com.tordaro.SmartFileManager.fragment;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ExplorerRecentPaths;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.ImageLoader;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import unnamed.ExceptionMessages;
import unnamed.FileExplorerRunnable;
import unnamed.MessageBuilder;

public class FileExplorerFragment extends Fragment implements
    Checkable,
    View.OnClickListener,
    View.OnLongClickListener,
    AdapterView.OnItemLongClickListener,
    BackPressHandler {

	private static final String ARG_PUBLIC_DIR = "arg_public_dir";
	private static final String LOG_TAG1 = "FileExplorerFragment";
	private static final String LOG_TAG2 = "FM";

	private static final int REQUEST_WRITE_STORAGE = 112;
	/**
	 * 4096 * 8 = 32768 bytes per copy buffer.
	 */
	private static final int COPY_BUFFER_SIZE = 4096 * 8;

	private static final int STATE_PICK_FILE = 2;
	private static final int STATE_PICK_DIRECTORY = 3;
	private static final int STATE_MULTI_SELECT = 4;
	private static final int STATE_BROWSE = 1;


	private static final int STATE_MULTI_COPY = 11;
	private static final int STATE_MULTI_MOVE = 12;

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

	private static final int MENU_SEARCH = 2003;

	private static final int MENU_NEW_FOLDER = 1002;
	private static final int MENU_FILE_SORT = 1003;
	private static final int MENU_QUICK_LINKS = 1004;

    private static final int MENU_REFRESH = 1005;
	private static final int MENU_SET_NOTIFICATION = 1006;
	private static final int MENU_VIEW_HIDDEN_ITEM = 1007;

	private static final int MENU_QUICK_LINK_EDIT = 10005;

	private static final int THRESHOLD_SKIP_SUBDIR_COUNT = 500;
	private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
	private static final String BUNDLE_STEPS_BACK = "steps_back";
	private static final String BUNDLE_CONTEXT_FILE = "context_file";
	private static final String BUNDLE_CONTEXT_TEXT = "context_text";

    static Method formatter_formatFileSize;

    static {
		initializeCupcakeInterface();
	}

	/**
	 * Static, so the value is shared by every instance of this fragment and outlives a single
	 * fragment's lifecycle.
	 */
	private static boolean mRestored = false;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER_TL = ThreadLocal.withInitial(() ->
		new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH));

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile int refreshGeneration = 0;
	private Runnable pendingAfterRefresh;
	String mShortcutsPath = "";
	String mDirPathFromWidget = "";
	long mStart01 = 0;
	long mEnd01 = 0;

	RecyclerView mListView;
	private LinearLayoutManager mLayoutManager;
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
	private ActivityResultLauncher<Intent> activityResultLauncher;
	boolean cancel;
	private Handler currentHandler;
	private Cursor deleteBookmarksCursor;
	private AlertDialog dialog;
	private ExecutorService fileOpsExecutor;
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
	InputMethodManager imm;
	LinearLayout main_layout;
	private ProgressBar progressBar;
	private TextView progressFiles;
	private TextView progressPercentage;

	boolean preferenceToast;
	boolean preferenceHiddenView;
	boolean preferenceTextStyle;
	boolean preferenceSortType;
	String preferenceSortTypeB;
	int preferenceSortKind;
	String preferenceTypeFace;
	String preferenceFontsizeOutput;
	String preferenceQuickLinkPath;
	String preferenceQuickLinkTitle;

	SharedPreferences prefsDefault;

	ArrayList<Integer> listItem;
	/**
	 * Starts non-null, so the list can be read before any selection has been made.
	 */
	ArrayList<File> mCheckedFiles = new ArrayList<>();
	ArrayList<Custom> mItems;
	FileExplorerAdapter mFileExplorerAdapter;

	private ImageLoader mThumbnailLoader;

	private File currentDirectory = new File("");
	private File mPreviousDirectory;

	private String mInSdcardPath = "";
	private String mExSdcardPath = "";

	private boolean mWritableOnly;
	private int mState;
	private int mStepsBack;
	private String mMode;
	private String mDialogArgument;

	private File mContextFile = new File("");
	private String mContextText;
	private Drawable mContextIcon;
	private boolean mCabTransitionToPaste = false;
	private MimeTypes mMimeTypes;
	private String mOldFileName;
	private String mNewFileName;

	private String mQuery = "";
	private boolean searchResultNull = false;
	private final List<Uri> bookmarksToDelete = new LinkedList<>();

	private FrameLayout adContainerView;

	private AdmobBannerManager bannerAdManager;

	private ActionMode mActionMode;

	private String mDialogExistsAction = "";

	int listviewPositionIndex = 0;
	int listviewPositionTop = 0;

	private long lastOpenTime = 0;
	private static final long OPEN_DEBOUNCE_MS = 500;

	/**
	 * Bridges the multi-select action bar to the paste bar. Copy and move leave the paste state
	 * standing after the action mode ends; every other way out returns to STATE_BROWSE.
	 */
	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.action_copy) {
				mState = STATE_MULTI_COPY;
				// The selection is captured before finishActionMode(), because
				// onDestroyActionMode() clears listItem and redraws the list.
				mCheckedFiles = getCheckedFiles();
				// This must be set before finishActionMode(). Without it, onDestroyActionMode()
				// resets mState to STATE_BROWSE and the paste bar has no pending operation.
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
				// The action mode stays open here, so the selection is still live while the delete
				// dialog is shown.
				showDialog(DIALOG_MULTI_DELETE);
				return true;
			}
			// No paste flag is set, so ending the action mode drops mState back to STATE_BROWSE.
			// Only mCheckedFiles carries the selection into the zip dialog.
			if (itemId == R.id.action_compress) {
				mCheckedFiles = getCheckedFiles();
				finishActionMode();
				showDialog(DIALOG_MULTI_COMPRESS_ZIP);
				return true;
			}
			if (itemId == R.id.action_select_all) {
				if (mFileExplorerAdapter != null) {
					mFileExplorerAdapter.selectAllItems();
				}
				updateActionModeTitle();
				return true;
			}
			if (itemId == R.id.action_deselect_all) {
				if (mFileExplorerAdapter != null) {
					mFileExplorerAdapter.deselectAllItems();
				}
				// Clearing every item also ends multi-select instead of leaving an empty selection
				// open.
				finishActionMode();
				return true;
			}
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_explorer_multi_select, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			// A copy/move keeps its state so the paste bar can finish the operation.
			boolean transitionToPaste = mCabTransitionToPaste;
			// The flag is consumed here so it applies to one action-mode exit only.
			mCabTransitionToPaste = false;
			if (mFileExplorerAdapter != null) {
				if (listItem != null) {
					listItem.clear();
				}
				mFileExplorerAdapter.notifyDataSetChanged();
			}
			if (!transitionToPaste) {
				mState = STATE_BROWSE;
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu was not changed on prepare.
			return false;
		}
	};

	/**
	 * Runs queued tasks one at a time, in submission order.
	 */
	private final Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Posts to the main thread, so work sent through it may touch views.
	 */
	private final Handler pasteHandler = new Handler(Looper.getMainLooper());
	private int errorCount = 0;
	private int isPasted = 0;
	private int totalFiles = 0;

	/**
	 * When the fragment is detached, a blank View built on mContext is returned, so callers still
	 * get a non-null title.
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
	 * Bookmarks the current folder once per absolute path. An existing row with the same path only
	 * shows a toast. Any provider failure is logged and swallowed, leaving no bookmark added.
	 */
	private void addCurrentDirToFavorites() {
		Context activity = getActivity();
		if (activity == null || currentDirectory == null) {
			return;
		}
		String[] selectionArgs = new String[1];
		String absolutePath = currentDirectory.getAbsolutePath();
		try {
			// The path is passed as a bound argument to "path=?", not concatenated into the
			// selection.
			String path = selectionArgs[0] = absolutePath;
			ContentResolver contentResolver = activity.getContentResolver();
			Uri uri = BookmarksProvider.CONTENT_URI;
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
	 * The placeholder has an empty path, a null icon and size "0". The message sits in the third
	 * field, so the list is never empty to the adapter.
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
		String kindKey = folderSortKeyKind();
		String typeKey = folderSortKeyType();
		String sortKind = null;
		String sortType = null;
		if (kindKey != null) {
			// A null folder key means no per-folder setting exists, and the global values below
			// are used.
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
			// A stored kind that is not a number falls back to kind 1 rather than failing.
			preferenceSortKind = 1;
		}
		preferenceSortTypeB = sortType;
		// Only the exact string "1" turns preferenceSortType on. Any other stored value, including
		// "0" or "", turns it off.
		preferenceSortType = "1".equals(sortType);
	}

	/**
	 * Directories are entered and refreshed. Files are opened only while browsing or picking a
	 * directory. A missing path is logged and leaves every state unchanged.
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
			// The previous directory must be saved before currentDirectory is overwritten, because
			// the runnable below is handed this saved value.
			mPreviousDirectory = currentDirectory;
			currentDirectory = directory;
			ExplorerRecentPaths.push(getContext(), directory.getAbsolutePath());
			// Stored for use after refreshList(). Each navigation replaces any runnable still
			// pending.
			pendingAfterRefresh = new FileExplorerRunnable(this, mPreviousDirectory, 1);
			refreshList();
			return;
		}
		// In pick-file or multi-select states, tapping a file does nothing here.
		if (mState == STATE_BROWSE || mState == STATE_PICK_DIRECTORY) {
			openFile(directory);
		}
	}

}
