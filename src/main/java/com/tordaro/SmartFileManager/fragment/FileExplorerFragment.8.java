package com.tordaro.SmartFileManager.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.ImageLoader;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;

import unnamed.BundleBuilder;
import unnamed.ExceptionMessages;
import unnamed.FragmentTask;
import unnamed.SwipeRefreshListener;
import unnamed.ToolbarClickListener;

/**
 * Directory browser screen. mState is 1 for plain browsing, 2 when launched to pick a file and 3
 * to pick a directory; 4 is checked before the panel is set up in onViewCreated.
 */
public class FileExplorerFragment extends Fragment
        implements Checkable, View.OnClickListener, android.view.View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler
{
    private boolean mIsGridMode = false;
    private ImageLoader mThumbnailLoader;
    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    /**
     * Empty placeholder until onViewCreated adopts a directory that exists.
     */
    private File currentDirectory = new File("");
    private String mInSdcardPath = "";
    private String mExSdcardPath = "";
    private File mContextFile = new File("");
    private String mContextText;
    private int mStepsBack;
    private String mQuery = "";
    private String mMode;
    int listviewPositionIndex = 0;
    int listviewPositionTop = 0;
    private boolean mWritableOnly;

    private View mEmptyView;

    private int mState;
    boolean preferenceToast;
    String preferenceFontsizeOutput;
    String preferenceTypeFace;
    boolean preferenceTextStyle;
    int preferenceSortKind;
    String preferenceSortTypeB;
    boolean preferenceSortType;
    String preferenceQuickLinkPath;
    String preferenceQuickLinkTitle;
    boolean preferenceHiddenView;

    String mShortcutsPath = "";
    String mDirPathFromWidget = "";

    long mStart01 = 0;
    long mEnd01 = 0;

    private static boolean mRestored;

    Button buttonQuickLink, buttonSdcard, buttonExSdcard, buttonGallery, buttonVideos, buttonMusic,
            buttonDocuments, buttonDownload, buttonUpDirectory;
    ImageButton buttonLeft, buttonRight;
    Button buttonMultiCancel, buttonMultiMove, buttonMultiCopy, buttonMultiDelete, buttonMultiCompressZip;
    ImageButton buttonLeft2, buttonRight2;
    Button buttonCommandCancel, buttonCommandPaste;
    Button buttonSelectAll, buttonUnSelectAll;
    private ProgressBar mProgressBar;

    LinearLayout main_layout;
    private HorizontalScrollView horizontalScrollView01;
    private HorizontalScrollView horizontalScrollView02;
    private LinearLayoutManager mLayoutManager;
    private View pastePendingBar;
    private TextView pendingLabel;

    SharedPreferences prefsDefault;
    private Handler currentHandler;
    RecyclerView mListView;

    boolean cancel;
    private ExecutorService fileOpsExecutor;
    /**
     * Volatile because the executor thread reads it while the main thread bumps it on every
     * refresh.
     */
    private volatile int refreshGeneration = 0;

    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        // Only the quick link button reacts. Returning true for every view consumes the long
        // press, so no click follows it.
        if (viewId == R.id.buttonQuickLink) {
            try {
                showDialog(5);
            } catch (Exception ignored) { }
        }
        return true;
    }

    @Override
    public void onPause() {
        Logger.d("FileExplorerFragment", "FM", "onPause()");
        if (bannerAdManager!=null)bannerAdManager.pause();

        try {
            // ri-capture posisi scroll terkini sebelum kita pause Fragment
            listviewPositionIndex = (mLayoutManager!=null)?mLayoutManager.findFirstVisibleItemPosition():0;
            View header = (mLayoutManager!=null)?mLayoutManager.findViewByPosition(listviewPositionIndex):null;
            // The offset is measured from the list's padded content top, not the view edge. It
            // falls back to 0 when the first visible row has no view.
            listviewPositionTop = (header == null) ? 0 : (header.getTop() - mListView.getPaddingTop());

            Logger.d("FileExplorerFragment", "FM", "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
        } catch (Exception ignored) {

        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isAdded() && getContext()!=null) {
            // Only request 112 is handled. An empty grantResults, as from a cancelled request,
            // counts as denied.
            if (requestCode == 112) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getContext(),
                            getString(R.string.text_permission_denied_message),
                            Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume()
    {
        Logger.d("FileExplorerFragment", "FM", "onResume()");
        super.onResume();
        // ambil argumen fragment
        Bundle args = getArguments();
        if (args != null) {
            String publicDir = args.getString("arg_public_dir");
            if (publicDir != null) {
                // langsung bersihkan supaya nanti onResume() berikutnya nggak override ulang
                args.remove("arg_public_dir");

                try {
                    File directory = Environment.getExternalStoragePublicDirectory(publicDir);
                    if (directory != null) {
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

        // Preferences are reread on every resume so settings changed elsewhere take effect when
        // the user returns.
        preferenceToast = prefsDefault.getBoolean("PREFERENCE_TOAST", true);
        preferenceFontsizeOutput = prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
        preferenceTypeFace = prefsDefault.getString("PREFERENCE_TYPEFACE", "default");
        preferenceTextStyle = prefsDefault.getBoolean("PREFERENCE_TEXTSTYLE", false);
        try {
            // An unparsable value falls back to 0, not to the stored default of "1".
            preferenceSortKind = Integer.parseInt(prefsDefault.getString("PREFERENCE_SORT_KIND", "1"));
        } catch (NumberFormatException e) {
            preferenceSortKind = 0;
        }
        preferenceSortTypeB = prefsDefault.getString("PREFERENCE_SORT_TYPE", "1");
        preferenceHiddenView = prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW",false);
        preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE",
                                                          getString(R.string.text_quick_link));

        preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");

        // Any sort type other than "1" means false.
        preferenceSortType = preferenceSortTypeB.equals("1");
        // An empty title keeps the button's current text.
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
            // mMode is set to "LIST" in onViewCreated, so it is non-null here. A SEARCH mode is
            // consumed once: it is cleared right after browsing.
            if (mMode.equals("SEARCH")) {
                browseTo(currentDirectory);
                mMode = "";
                // Scrolls the bar to its right end.
                horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
            } else {
                try {
                    // A shortcut path is applied once and then cleared, so later resumes keep
                    // whatever folder the user moved to.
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
                        // The widget path is used only if it is an existing directory. It is
                        // cleared either way, so a bad path is not retried.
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
                // Both branches browse, but only this one resets mode and query first.
                browseTo(currentDirectory);
            }
            // Covers the span from onStart through the browse call above.
            mEnd01 = System.currentTimeMillis();
            Logger.d("FileExplorerFragment", "FM", BundleBuilder.n("App loading time: ", mEnd01 - mStart01, " milliseconds"));

            if (bannerAdManager!=null)bannerAdManager.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d("FileExplorerFragment", "FM", "onSaveInstanceState() - "+outState);
        // These keys must match the ones read back in onViewCreated.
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
        mStart01 = System.currentTimeMillis();
        Logger.d("FileExplorerFragment", "FM", "mStart01");
    }
    @Override
    public void onStop() {
        Logger.d("FileExplorerFragment", "FM", "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        try {
            // A null arguments bundle throws here and falls back to an empty shortcut path.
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

            // Main-looper handler, so posted work can touch views.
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
                        new SwipeRefreshListener(17, this, swipeRefreshLayout)
                );


            // RecyclerView
            mListView = requireView().findViewById(android.R.id.list);
            // The assignment stores the grid preference and picks the layout manager in one step.
            if (mIsGridMode = prefsDefault.getBoolean("PREFERENCE_EXPLORER_GRID_MODE",false))
                mLayoutManager = new GridLayoutManager(getContext(), gridSpanCount());
            else mLayoutManager = new LinearLayoutManager(getContext());
            mListView.setLayoutManager(mLayoutManager);

            // Tells the list that adapter content changes never resize the list view itself.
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

            // mState is only set to 1 further down, so the state at this point decides whether the
            // panel is reset.
            if (!(mState== 4)) buttonPanelSelect(1);

            View root = requireView();

            pastePendingBar = root.findViewById(R.id.pastePendingBar);
            pendingLabel = root.findViewById(R.id.pendingLabel);
            View pendingCancel = root.findViewById(R.id.pendingCancel);
            View pendingPaste = root.findViewById(R.id.pendingPaste);

            // Toolbar views may be absent from some layouts, so each one is bound only if found.
            if (pendingCancel!=null) pendingCancel.setOnClickListener(new ToolbarClickListener(this, 0));
            if (pendingPaste!=null) pendingPaste.setOnClickListener(new ToolbarClickListener(this, 1));

            // tombol navigasi (new folder, sort, refresh, favorit, view mode)
            View btnNew = root.findViewById(R.id.buttonNewFolderNav);
            if (btnNew != null) btnNew.setOnClickListener(new ToolbarClickListener(this, 2));

            View btnSort = root.findViewById(R.id.buttonSortNav);
            if (btnSort != null) btnSort.setOnClickListener(new ToolbarClickListener(this, 3));

            View btnRefresh = root.findViewById(R.id.buttonRefreshNav);
            if (btnRefresh != null) btnRefresh.setOnClickListener(new ToolbarClickListener(this, 4));

            View btnAddFav = root.findViewById(R.id.buttonAddFavoriteNav);
            if (btnAddFav != null) btnAddFav.setOnClickListener(new ToolbarClickListener(this, 5));

            View btnViewMode = root.findViewById(R.id.buttonViewModeNav);
            if (btnViewMode != null) btnViewMode.setOnClickListener(new ToolbarClickListener(this, 6));

            getMimeTypes();
            getInSdcardPath();

            try {
                FragmentActivity innerActivity = getActivity();
                mExSdcardPath = (innerActivity != null) ? FileUtils.getMicroSDCardDirectory2(innerActivity) : null;

                // A null path hides the button. If the lookup throws, the button stays visible.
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

                // Start directory precedence, lowest to highest: root, internal storage path,
                // parent of the intent's data file, then saved state.
                File dir = new File("/");
                if (!TextUtils.isEmpty(mInSdcardPath)) dir = new File(mInSdcardPath);
                mState = 1;
                mWritableOnly = false;
                if (action != null) {
                    if (action.equals("com.tordaro.SmartFileManager.action.PICK_FILE")) {
                        // The picker modes are decided by the launching intent's action. Any other
                        // action leaves plain browsing (1).
                        mState = 2;
                    } else if (action.equals("com.tordaro.SmartFileManager.action.PICK_DIRECTORY")) {
                        mState = 3;
                        // The writable-only extra is read only when picking a directory.
                        mWritableOnly = getActivity().getIntent().getBooleanExtra("com.tordaro.SmartFileManager.extra.WRITEABLE_ONLY", false);
                    }
                }

                File pathCurrent = FileUtils.getFile(hostActivity.getIntent().getData());
                if (pathCurrent != null) {
                    File f = FileUtils.getPathWithoutFilename(pathCurrent);
                    // Only the folder part of the intent data is used, and only if it is a
                    // directory.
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
                // Static, so the flag is shared by every instance and rewritten on each
                // onViewCreated.
                mRestored = false;
                if (savedInstanceState == null) {
                    Logger.d("FileExplorerFragment", "FM", "savedInstanceState==null");
                } else {
                    // Saved state wins over intent data so a rotation returns to the folder the
                    // user was in.
                    dir = new File(savedInstanceState.getString("current_directory"));
                    mContextFile = new File(savedInstanceState.getString("context_file"));
                    mContextText = savedInstanceState.getString("context_text");
                    mStepsBack = savedInstanceState.getInt("steps_back");
                    mRestored = true;
                    // tambahkan proteksi shortcut agar tidak mengganggu direktori saat rotate
                    mShortcutsPath = "";
                    mDirPathFromWidget = null;
                }
                // A missing or non-directory start path leaves currentDirectory unchanged.
                if (!(dir.exists() && dir.isDirectory())) {
                }else {

                    currentDirectory = dir;
                }

                adContainerView = (FrameLayout)requireView().findViewById(R.id.ad_view_container);

                // Deferred with post so the task runs on the main thread after the current layout
                // pass.
                adContainerView.post(new FragmentTask(this, 0));
            }
        }

    }

    public void refreshList() {
        Logger.d("FileExplorerFragment", "FM", "refreshList() ================================================================");
        // The refresh can be triggered by callbacks that arrive after detach. getActivity and
        // prefsDefault would not be usable then.
        if (!isAdded() || getActivity() == null) {
            // avoid crashes if the fragment is detached when the callback fires
            Logger.e("FileExplorerFragment", "FM", "Fragment not attached to Activity. Aborting refresh.");
            return;
        }
        // tentukan dulu sortKind/sortOrder yang benar sesuai folder saat ini
        applyEffectiveSortForCurrentFolder();
        // Generation counter for this refresh
        final int gen = ++refreshGeneration;
        preferenceHiddenView = prefsDefault.getBoolean("PREFERENCE_HIDDEN_VIEW",false);
        Logger.d("FileExplorerFragment", "FM", "refreshList() - preferenceHiddenView : "+preferenceHiddenView);

        // Stop the previous thumbnail loader so it does not keep working for the old listing.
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
        final String queryText = mQuery;
        final boolean showHidden = cancel;
        // Listing runs off the main thread. The activity reference is captured once for any UI
        // work afterwards.
        fileOpsExecutor.execute(() ->
                loadFileList(queryText, parentSnapshot, showHidden, gen, activity));

    }
}
