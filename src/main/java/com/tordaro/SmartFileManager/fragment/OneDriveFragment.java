package com.tordaro.SmartFileManager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveAuthHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveFileOperations;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveNavigationHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveSelectionHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveService;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import unnamed.ExceptionMessages;

/**
 * OneDriveFragment - Microsoft OneDrive Integration
 *
 * <p><b>KEY FEATURES:</b></p>
 * <ul>
 *   <li>Dual-mode file browsing: Normal folder navigation and Search result viewing</li>
 *   <li>Search functionality with inline results display</li>
 *   <li>Multiple selection mode for batch operations (download, delete, move)</li>
 *   <li>Folder navigation with stack-based history management</li>
 *   <li>Folder creation and file upload</li>
 *   <li>Sorting options (name, date, size, type) with SharedPreferences persistence</li>
 *   <li>Pull-to-refresh support</li>
 * </ul>
 *
 * <p><b>ARCHITECTURE:</b></p>
 * <ul>
 *   <li>OneDriveService - OneDrive API communication layer</li>
 *   <li>OneDriveAuthHelper - Authentication flow management</li>
 *   <li>OneDriveDialogHelper - Dialog/UI interaction handling</li>
 *   <li>OneDriveFileOperations - File operations and sorting</li>
 *   <li>OneDriveNavigationHelper - Folder navigation logic</li>
 *   <li>OneDriveSelectionHelper - Multi-selection operations</li>
 * </ul>
 *
 * <p><b>CRITICAL STATE VARIABLES:</b></p>
 * <ul>
 *   <li>currentFolderId (String): Current folder ID.
 *       Special value "root" = OneDrive root directory.</li>
 *   <li>currentFolderName (String): Current folder display name, shown in the title.</li>
 *   <li>navigationStack (Stack&lt;String&gt;): Stack of folder IDs for back navigation.</li>
 *   <li>titleStack (Stack&lt;String&gt;): Parallel stack of folder names.</li>
 *   <li>isAuthenticated (boolean): Authentication state.</li>
 *   <li>isSelectionMode (boolean): Multi-selection mode state.</li>
 *   <li>isSearchMode (boolean): Search mode state.
 *       When true, displays search results instead of folder contents.</li>
 *   <li>lastSearchQuery (String): Last executed search query.
 *       Preserved across configuration changes.</li>
 * </ul>
 *
 * <p><b>LIFECYCLE CALLBACKS:</b></p>
 * <ul>
 *   <li>onCreate(): Initialize navigation stacks, helper classes, OneDriveService</li>
 *   <li>onCreateView(): Inflate layout, setup RecyclerView, search UI, sort spinner</li>
 *   <li>onViewCreated(): Log screen view to analytics</li>
 *   <li>onSaveInstanceState(): Save navigation stacks and current folder for recreation</li>
 *   <li>onPause(): Reset back press confirmation state</li>
 *   <li>onDestroyView(): Cleanup mainHandler callbacks</li>
 *   <li>onDestroy(): Final cleanup of navigation stacks</li>
 * </ul>
 *
 * <p><b>BACK PRESS HANDLING:</b></p>
 * <ul>
 *   <li>Priority 1: Exit selection mode if active</li>
 *   <li>Priority 2: Exit search mode if active</li>
 *   <li>Priority 3: Navigate back through folder stack</li>
 *   <li>Priority 4: Confirmation toast, then exit to Home</li>
 * </ul>
 */
public class OneDriveFragment extends Fragment
        implements CloudFileAdapter.OnFileClickListener, BackPressHandler {

    // ========== Constants ==========
    private static final String LOG_TAG1 = "OneDriveFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Two-press back confirmation window in milliseconds.
     */
    private static final int BACK_PRESS_INTERVAL = 2000;

    // ========== Helper Class Instances ==========
    private OneDriveNavigationHelper navigationHelper;
    private OneDriveFileOperations fileOperations;
    private OneDriveDialogHelper dialogHelper;
    private OneDriveAuthHelper authHelper;
    private OneDriveSelectionHelper selectionHelper;

    private OneDriveService driveService;
    /**
     * Bound to the main looper, so the confirmation reset runs on the same thread as back presses
     * and needs no synchronisation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CloudFileAdapter adapter;
    private TextView emptyView;
    private TextView usageInfoView;
    private ProgressBar progressBar;
    private FloatingActionButton fabUpload;

    // Selection Mode Views
    private LinearLayout selectionBottomBar;
    private TextView selectionCountText;

    // Search UI Components
    private EditText searchEditText;
    private ImageButton buttonSearch;
    private ImageButton clearButton;
    private ImageButton buttonVoice;

    // Sort Spinner
    private Spinner sortSpinner;
    private TextView fileSummaryTextView;

    /**
     * File picker launcher for uploading files from local storage.
     * Uses ActivityResultContracts for modern Activity Result API.
     */
    private ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Permission launcher for storage access.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Voice input launcher for speech-to-text search.
     * Uses ActivityResultContracts for speech recognition Intent.
     */
    private ActivityResultLauncher<Intent> voiceInputLauncher;

    /**
     * Navigation stack storing parent folder IDs for back navigation.
     */
    private Stack<String> navigationStack;

    /**
     * Title stack parallel to navigationStack, holding folder names.
     */
    private Stack<String> titleStack;

    /**
     * Current folder ID: "root" for OneDrive root, or actual folder ID for subfolders.
     */
    private String currentFolderId = "root";

    /**
     * Current folder display name shown in the title.
     */
    private String currentFolderName = "OneDrive";

    /**
     * Authentication state, set by OneDriveAuthHelper.
     */
    private boolean isAuthenticated = false;

    /**
     * Selection mode state for multi-file operations.
     * When true: selection bottom bar appears and the adapter is in selection mode
     */
    private boolean isSelectionMode = false;
    private boolean isSearchMode = false;             // Search result viewing mode
    private String lastSearchQuery = "";              // Last executed search query string

    // ========== Double-Back Press Confirmation ==========
    private boolean isExitConfirmationShown = false;   // Whether exit confirmation Toast is showing
    private long lastBackPressTime = 0;               // Timestamp of last back press for timing check

    /**
     * MenuProvider for fragment toolbar menu.
     * Sort options are synced with SharedPreferences via onPrepareMenu().
     * Includes Account Info and Logout menu items.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Always clear existing menu items first to prevent duplication
            menu.clear();
            // Inflate OneDrive-specific menu item(s)
            menuInflater.inflate(R.menu.menu_onedrive_fragment, menu);

            // Add common menu items
            Context context = getContext();
            // Without a context the inflated items stay but the common overflow items are not
            // added.
            if (context == null) {
                return; // Fragment detached, abort menu creation
            }
            OverflowMenuHelper.addCommonMenuItems(menu, context);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_refresh) {
                refreshCurrentView();
                return true;
            } else if (itemId == R.id.action_go_to_root) {
                navigationHelper.goToRoot();
                return true;
            } else if (itemId == R.id.sort_by_name) {
                // Delegate to fileOperations
                fileOperations.toggleSort("name");
                return true;
            } else if (itemId == R.id.sort_by_date) {
                // Delegate to fileOperations
                fileOperations.toggleSort("date");
                return true;
            } else if (itemId == R.id.sort_by_size) {
                // Delegate to fileOperations
                fileOperations.toggleSort("size");
                return true;
            } else if (itemId == R.id.sort_by_type) {
                // Delegate to fileOperations
                fileOperations.toggleSort("type");
                return true;
            } else if (itemId == R.id.action_select_multiple) {
                if (isSelectionMode()) {
                    exitSelectionMode();
                } else {
                    enterSelectionMode();
                }
                return true;
            } else if (itemId == R.id.action_upload) {
                selectFileToUpload();
                return true;
            } else if (itemId == R.id.action_new_folder) {
                dialogHelper.showCreateFolderDialog();
                return true;
            } else if (itemId == R.id.action_account_info) {
                dialogHelper.showAccountInfoDialog();
                return true;
            } else if (itemId == R.id.action_logout) {
                dialogHelper.showLogoutDialog();
                return true;
            }

            // Handle common menu items
            if (OverflowMenuHelper.handleCommonMenuItem(OneDriveFragment.this, menuItem.getItemId())) {
                return true;
            }

            return false;
        }

        /**
         * Syncs sort menu item titles with current SharedPreferences.
         *
         * This method is called every time the menu is about to be displayed.
         * Updates menu titles to show current sort direction arrows (▲/▼).
         */
        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            if (getContext() != null) {
                // The keys "PREF_ONEDRIVE_SORT_TYPE" and "PREF_ONEDRIVE_SORT_ORDER" are also read
                // by setupSortSpinner() and applySavedSortSettings(). Renaming one breaks the sync
                // with the others.
                android.content.SharedPreferences sortPrefs =
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                // SharedPreferences keys specific to OneDrive sort settings
                String sortType = sortPrefs.getString("PREF_ONEDRIVE_SORT_TYPE", "name");
                boolean isAscending = sortPrefs.getBoolean("PREF_ONEDRIVE_SORT_ORDER", true);

                MenuItem sortByName = menu.findItem(R.id.sort_by_name);
                MenuItem sortByDate = menu.findItem(R.id.sort_by_date);
                MenuItem sortBySize = menu.findItem(R.id.sort_by_size);
                MenuItem sortByType = menu.findItem(R.id.sort_by_type);

                // Update sort menu titles with current sort direction
                // ▲ = ascending (오름차순), ▼ = descending (내림차순)
                if (sortByName != null) {
                    // Only the active sort type gets an arrow. Example: type "date" with ascending
                    // false gives "…date ▼", and the other three titles have no suffix.
                    String suffix = sortType.equals("name") ? (isAscending ? " \u25b2" : " \u25bc") : "";
                    sortByName.setTitle(getString(R.string.text_sort_by_name) + suffix);
                }
                if (sortByDate != null) {
                    String suffix = sortType.equals("date") ? (isAscending ? " \u25b2" : " \u25bc") : "";
                    sortByDate.setTitle(getString(R.string.text_sort_by_date) + suffix);
                }
                if (sortBySize != null) {
                    String suffix = sortType.equals("size") ? (isAscending ? " \u25b2" : " \u25bc") : "";
                    sortBySize.setTitle(getString(R.string.text_sort_by_size) + suffix);
                }
                if (sortByType != null) {
                    String suffix = sortType.equals("type") ? (isAscending ? " \u25b2" : " \u25bc") : "";
                    sortByType.setTitle(getString(R.string.text_sort_by_type) + suffix);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize launchers first (required before other operations)
        initializeActivityResultLaunchers();

        // Add MenuProvider for toolbar menu
        if (getActivity() != null) {
            // Tied to this fragment's lifecycle at RESUMED, the menu appears only while the
            // fragment is resumed and is removed automatically afterwards.
            getActivity().addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);
        }

        // Initialize state
        navigationStack = new Stack<>();
        titleStack = new Stack<>();

        // Initialize helpers
        initializeHelpers();

        // OneDriveService 생성
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() OneDriveService 생성...");
            // If construction throws, driveService stays null.
            driveService = new OneDriveService(getContext());
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() OneDriveService 생성 완료");

            // Restore state
            if (savedInstanceState != null) {
                // Restoring the state sits inside the try, so a saved state is applied only when
                // OneDriveService was constructed.
                restoreNavigationState(savedInstanceState);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    ExceptionMessages.appendMessage(e, new StringBuilder("onCreate() OneDriveService 생성 오류: ")));
            driveService = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        View view = inflater.inflate(R.layout.fragment_onedrive, container, false);

        // View fields must be assigned before the setup calls that use them. restoreSearchState()
        // runs after setupSearchUI() so the restored text passes through the watcher. The auth
        // check runs last, once every view is wired.
        initializeViews(view);

        setupRecyclerView();
        setupSwipeRefresh();
        setupFab();
        setupSelectionMode(view);
        setupEnhancedNavigation(view);
        setupSearchUI();
        setupSortSpinner();

        // Initialize file summary with placeholder
        updateFileSummary(new ArrayList<>());

        // Restore search state if needed
        restoreSearchState();

        // Check authentication
        authHelper.checkAuthentication();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_OneDriveFragment", "FILE_OneDriveFragment");
    }

    /**
     * Initializes helper classes for decomposed functionality.
     */
    private void initializeHelpers() {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeHelpers()");

        navigationHelper = new OneDriveNavigationHelper(this);  // Manages folder navigation
        fileOperations = new OneDriveFileOperations(this);        // Handles file operations
        dialogHelper = new OneDriveDialogHelper(this);            // Shows dialogs
        authHelper = new OneDriveAuthHelper(this);                // Manages authentication
        selectionHelper = new OneDriveSelectionHelper(this);      // Handles multi-select operations
    }

    /**
     * Initializes all view references from layout.
     */
    private void initializeViews(View view) {
        // Main UI views
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.emptyView);
        usageInfoView = view.findViewById(R.id.usageInfoView);
        progressBar = view.findViewById(R.id.progressBar);
        fabUpload = view.findViewById(R.id.fabUpload);

        // Selection mode views
        selectionBottomBar = view.findViewById(R.id.selectionBottomBar);
        selectionCountText = view.findViewById(R.id.selectionCountText);

        // Search UI views
        searchEditText = view.findViewById(R.id.searchEditText);
        buttonVoice = view.findViewById(R.id.buttonVoice);
        buttonSearch = view.findViewById(R.id.buttonSearch);
        clearButton = view.findViewById(R.id.clearButton);

        // Sort spinner
        sortSpinner = view.findViewById(R.id.sortSpinner);

        // File summary
        fileSummaryTextView = view.findViewById(R.id.fileSummaryTextView);
    }

    /**
     * registerForActivityResult must be called before the fragment is started, which is why
     * onCreate() calls this first.
     */
    private void initializeActivityResultLaunchers() {
        // File picker launcher for uploading files
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleFilePickerResult);

        // Permission launcher
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onStoragePermissionResult);
        
        // Voice input launcher
        voiceInputLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleVoiceInputResult);
    }

    private void setupRecyclerView() {
        // The adapter starts with an empty list. Content arrives through updateFiles().
        adapter = new CloudFileAdapter(getContext(), new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // If authenticated, load files directly
            if (isAuthenticated) {
                // A swipe lists files only when authenticated. Otherwise it re-runs the auth
                // check.
                loadFiles();
            } else {
                authHelper.checkAuthentication();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent);
    }

    private void setupFab() {
        fabUpload.setOnClickListener(v -> showUploadOptions());
    }

    private void showUploadOptions() {
        String[] options = {
                getString(R.string.text_select_file),
                getString(R.string.text_create_folder)
        };

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.text_upload_options))
                .setItems(options, (dialog, which) -> {
                    // The indices follow the order of the options array: 0 is select file and 1 is
                    // create folder.
                    switch (which) {
                        case 0: selectFileToUpload(); break;
                        case 1: dialogHelper.showCreateFolderDialog(); break;
                    }
                })
                .show();
    }

    private void selectFileToUpload() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerLauncher.launch(Intent.createChooser(intent, getString(R.string.text_select_file_to_upload)));
    }

    private void handleFilePickerResult(ActivityResult result) {
        Logger.d(LOG_TAG1, LOG_TAG2, "filePickerLauncher result: " + result.getResultCode());
        // A cancelled picker or one that returns no data uploads nothing. Only the single data URI
        // is read.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri != null) {
                // Delegate to fileOperations
                fileOperations.uploadFileFromUri(uri);
            }
        }
    }

    // ENHANCED NAVIGATION HANDLERS

    private void setupEnhancedNavigation(View view) {
        ImageButton homeButton = view.findViewById(R.id.homeButton);
        ImageButton upButton = view.findViewById(R.id.upButton);
        ImageButton backButton = view.findViewById(R.id.backButton);
        
        if (homeButton != null) {
            homeButton.setOnClickListener(this::onHomeClick);
        }

        if (upButton != null) {
            upButton.setOnClickListener(this::onUpButtonClick);
        }
        
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackButtonClick);
        }
    }
    
    /**
     * Sets up search UI with keyboard search action, voice input and clear button.
     */
    private void setupSearchUI() {
        if (searchEditText == null) return;
        
        // Setup search functionality
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                executeSearch();
                return true;
            }
            return false;
        });
        
        // Setup text watcher to toggle voice/clear buttons
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update clear button visibility
                updateSearchButtonsVisibility(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // Setup button click listeners
        if (buttonSearch != null) {
            buttonSearch.setOnClickListener(this::onSearchClick);
        }
        
        if (buttonVoice != null) {
            buttonVoice.setOnClickListener(this::onVoiceSearchClick);
        }
        
        if (clearButton != null) {
            clearButton.setOnClickListener(this::onClearSearchClick);
        }
        
        // Initially hide clear button
        updateSearchButtonsVisibility(false);
    }
    
    /**
     * Setup sort spinner with sort options.
     * The first selection event (fired during initialization) is ignored.
     */
    private void setupSortSpinner() {
        if (sortSpinner == null || getContext() == null) {
            return;
        }

        // Sort options for Spinner
        String[] sortOptions = {
            getString(R.string.text_sort_by_name),
            getString(R.string.text_sort_by_date),
            getString(R.string.text_sort_by_size),
            getString(R.string.text_sort_by_type)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
            getContext(),
            android.R.layout.simple_spinner_item,
            sortOptions
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);

        // Set current selection based on saved preference
        android.content.SharedPreferences prefs =
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        String savedSortType = prefs.getString("PREF_ONEDRIVE_SORT_TYPE", "name");
        // Passing false for animate only affects the selection animation. The initial callback
        // still arrives and is swallowed by isFirstSelection.
        sortSpinner.setSelection(getSortPositionFromType(savedSortType), false);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Skips the first onItemSelected after the listener is attached. The Spinner reports
            // its initial selection once on layout, and without this guard opening the screen
            // would call toggleSort() with the saved type.
            private boolean isFirstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skip the first selection event (triggered during initialization)
                if (isFirstSelection) {
                    isFirstSelection = false;
                    return;
                }

                String sortType = getSortTypeFromPosition(position);
                if (fileOperations != null) {
                    fileOperations.toggleSort(sortType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
    
    /**
     * Convert sort type to spinner position.
     * @param sortType The sort type from SharedPreferences
     * @return Spinner position (0=Name, 1=Date, 2=Size, 3=Type)
     */
    private int getSortPositionFromType(String sortType) {
        // Unknown or stale preference values map to position 0 ("name"). Positions must match the
        // order of sortOptions in setupSortSpinner().
        switch (sortType) {
            case "date": return 1;
            case "size": return 2;
            case "type": return 3;
            case "name":
            default: return 0;
        }
    }
    
    /**
     * Convert spinner position to sort type.
     * @param position Spinner position
     * @return Sort type string for SharedPreferences
     */
    private String getSortTypeFromPosition(int position) {
        // Inverse of getSortPositionFromType(). Out-of-range positions fall back to "name".
        switch (position) {
            case 1: return "date";
            case 2: return "size";
            case 3: return "type";
            case 0:
            default: return "name";
        }
    }

    /**
     * Returns a sorted copy of the list using the saved sort type and order.
     * Folders always come before files. Returns the list itself if it is null or empty
     * or the fragment has no context.
     */
    private List<CloudFile> applySavedSortSettings(List<CloudFile> files) {
        // A null or empty input is returned as the same instance rather than a copy.
        if (files == null || files.isEmpty() || getContext() == null) {
            return files;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sortType = prefs.getString("PREF_ONEDRIVE_SORT_TYPE", "name");
        boolean isAscending = prefs.getBoolean("PREF_ONEDRIVE_SORT_ORDER", true);

        // Sorting a copy leaves the caller's list order untouched. An unknown sort type returns
        // the copy in its original order.
        List<CloudFile> sortedList = new ArrayList<>(files);
        switch (sortType) {
            case "date":
                sortedList.sort((first, second) -> compareByDate(isAscending, first, second));
                break;
            case "name":
                sortedList.sort((first, second) -> compareByName(isAscending, first, second));
                break;
            case "size":
                sortedList.sort((first, second) -> compareBySize(isAscending, first, second));
                break;
            case "type":
                sortedList.sort((first, second) -> compareByType(isAscending, first, second));
                break;
            default:
                break;
        }
        return sortedList;
    }

    private static int compareByName(boolean isAscending, CloudFile first, CloudFile second) {
        // The folder-before-file check runs before the direction is applied. Folders lead in both
        // ascending and descending order, and only items of the same kind are ordered by name.
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        int result = first.getName().compareToIgnoreCase(second.getName());
        return isAscending ? result : -result;
    }

    private static int compareByDate(boolean isAscending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        // Missing dates go last in ascending order, first in descending order
        if (first.getModifiedDate() == null && second.getModifiedDate() == null) {
            // Two missing dates compare equal, so List.sort keeps their relative order because the
            // sort is stable.
            return 0;
        }
        // A missing first date sorts after a present one in ascending order and before it in
        // descending order. The next check mirrors this for the second date.
        if (first.getModifiedDate() == null) {
            return isAscending ? 1 : -1;
        }
        if (second.getModifiedDate() == null) {
            return isAscending ? -1 : 1;
        }
        int result = first.getModifiedDate().compareTo(second.getModifiedDate());
        return isAscending ? result : -result;
    }

    private static int compareBySize(boolean isAscending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        int result = Long.compare(first.getSize(), second.getSize());
        return isAscending ? result : -result;
    }

    private static int compareByType(boolean isAscending, CloudFile first, CloudFile second) {
        if (first.isFolder() != second.isFolder()) {
            return first.isFolder() ? -1 : 1;
        }
        // Equal extensions, compared ignoring case, fall back to name order in the same direction.
        // Example: "b.TXT" and "a.txt" ascending gives "a.txt" first.
        int result = first.getFileExtension().compareToIgnoreCase(second.getFileExtension());
        if (result == 0) {
            // Same extension: fall back to name order
            int nameResult = first.getName().compareToIgnoreCase(second.getName());
            return isAscending ? nameResult : -nameResult;
        }
        return isAscending ? result : -result;
    }
    
    private void setupSelectionMode(View view) {
        if (view != null) {
            // Delegate selection bar buttons to selectionHelper
            View btnDownload = view.findViewById(R.id.btnDownloadSelected);
            View btnDelete = view.findViewById(R.id.btnDeleteSelected);
            View btnMove = view.findViewById(R.id.btnMoveSelected);

            if (btnDownload != null) btnDownload.setOnClickListener(v -> selectionHelper.downloadSelectedFiles());
            if (btnDelete != null) btnDelete.setOnClickListener(v -> selectionHelper.deleteSelectedFiles());
            if (btnMove != null) btnMove.setOnClickListener(v -> selectionHelper.moveSelectedFiles());
        }
    }
    
    // BUTTON CLICK HANDLERS

    /**
     * Called when Home button is clicked.
     */
    private void onHomeClick(View view) {
        navigationHelper.navigateToRootQuick();
    }

    private void onUpButtonClick(View view) {
        // Navigate to parent folder
        navigationHelper.navigateToParent();
    }

    private void onBackButtonClick(View view) {
        // Navigate back in navigation history
        navigationHelper.navigateBack();
    }
    
    // SEARCH AND VOICE FUNCTIONALITY
    
    /**
     * Called when Clear button (X) is clicked.
     * Clears search text and exits search mode.
     */
    private void onClearSearchClick(View view) {
        // Clear search text
        searchEditText.setText("");

        // Exit search mode if active
        if (isSearchMode) {
            exitSearchMode();
        }

        // Hide keyboard
        hideKeyboard();

        // Update button visibility
        updateSearchButtonsVisibility(false);
    }

    /**
     * Called when Search button is clicked.
     * Executes search with current query text.
     */
    private void onSearchClick(View view) {
        executeSearch();
    }

    /**
     * Executes search with current EditText query.
     * Called by:
     * - onSearchClick(): User clicks search button
     * - setOnEditorActionListener: User presses the search action on keyboard
     */
    private void executeSearch() {
        if (searchEditText == null) {
            return;
        }

        String query = ExceptionMessages.textOf(searchEditText);

        // An empty query shows a prompt toast and sends no request.
        if (!query.isEmpty()) {
            hideKeyboard();
            performSearch(query);
        } else {
            showSafeToast(getString(R.string.text_enter_search_query), Toast.LENGTH_SHORT);
        }
    }

    private void onVoiceSearchClick(View view) {
        startVoiceInput();
    }
    
    private void startVoiceInput() {
        try {
            // With no speech recognizer installed, launch throws ActivityNotFoundException, which
            // the catch turns into a toast.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_voice_search_prompt));
            
            voiceInputLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.text_voice_input_not_available), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void handleVoiceInputResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> results = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Recognizer results are ordered by confidence, so index 0 is the best match.
                String spokenText = results.get(0);
                if (searchEditText != null) {
                    searchEditText.setText(spokenText);
                    // This puts the cursor at the end of the inserted text. performSearch() trims
                    // the query before sending it.
                    searchEditText.setSelection(spokenText.length());
                    performSearch(spokenText);
                }
            }
        }
    }
    
    private void updateSearchButtonsVisibility(boolean hasText) {
        if (buttonVoice == null || clearButton == null) return;
        
        if (hasText) {
            // The voice and clear buttons never show together. Voice appears only while the field
            // is empty.
            buttonVoice.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            buttonVoice.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides soft keyboard using the search field's window token.
     */
    private void hideKeyboard() {
        if (getActivity() == null || searchEditText == null) {
            return;
        }
        Activity activity = getActivity();
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }
    
    private void performSearch(String query) {
        // A whitespace-only query reaches here from executeSearch(), which checks only isEmpty(),
        // and is dropped without a message.
        if (query != null && !query.trim().isEmpty()) {
            searchFiles(query.trim());
        }
    }

    public void loadFiles() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles()");
        // When not authenticated, this method starts no refresh spinner and delegates to the auth
        // check.
        if (!isAuthenticated) {
            authHelper.checkAuthentication();
            return;
        }

        // Show loading state
        swipeRefreshLayout.setRefreshing(true);
        emptyView.setVisibility(View.GONE);

        // Fetch files of current folder
        driveService.listFiles(currentFolderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> list) {
                if (getActivity() != null && isAdded()) {
                    // The service callback is not assumed to run on the main thread, so view
                    // updates are posted to it.
                    getActivity().runOnUiThread(() -> {
                        // isAdded() is checked again because the fragment can detach between
                        // posting and running.
                        if (!isAdded()) {
                            return;
                        }

                        List<CloudFile> sortedList = applySavedSortSettings(list);
                        adapter.updateFiles(sortedList);
                        swipeRefreshLayout.setRefreshing(false);

                        // Update file summary with current folder contents
                        updateFileSummary(sortedList);

                        if (sortedList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.text_no_files_found);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "loadFiles 실패: " + error);
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) {
                            return;
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        // Handle auth error
                        if (error.toLowerCase().contains("unauthorized") ||
                            error.toLowerCase().contains("authentication")) {
                            // Auth failures are recognised only by the lowercase message
                            // containing "unauthorized" or "authentication". Clearing the flag
                            // makes the next loadFiles() or swipe run checkAuthentication()
                            // instead of listing.
                            isAuthenticated = false;
                            dialogHelper.showLoginDialog();
                        } else {
                            String message = getString(R.string.text_error_loading_files) + ": " + error;
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    // SEARCH FUNCTIONALITY

    private void searchFiles(String query) {
        // Search state is set before the request returns. refreshCurrentView() and a recreated
        // fragment then repeat this query even if the search fails.
        lastSearchQuery = query;
        isSearchMode = true;

        swipeRefreshLayout.setRefreshing(true);

        driveService.searchFiles(query, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> files) {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        handleSuccess(files, query);
                    });
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        handleError(error);
                    });
                }
            }

            private void handleSuccess(List<CloudFile> files, String query) {
                if (!isAdded()) {
                    return;
                }

                List<CloudFile> sortedList = applySavedSortSettings(files);
                adapter.updateFiles(sortedList);
                swipeRefreshLayout.setRefreshing(false);

                // Update file summary with search results
                updateFileSummary(sortedList);

                // This checks the unsorted list. The sorted copy always has the same size.
                if (files.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.text_search_no_results_fmt, query));
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            private void handleError(String error) {
                if (!isAdded()) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                String message = getString(R.string.text_search_failed) + ": " + error;
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void exitSearchMode() {
        isSearchMode = false;
        lastSearchQuery = "";
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        updateSearchButtonsVisibility(false);

        // Refresh to show normal file list
        loadFiles();
    }

    /**
     * Leaves search mode without reloading, so the caller can load another folder.
     */
    private void exitSearchModeWithoutReload() {
        // This method does not call loadFiles(). exitSearchMode() would fetch the pre-search
        // currentFolderId just before the caller switches to another folder, causing a wasted load
        // that could race the intended one.
        isSearchMode = false;
        lastSearchQuery = "";
        if (searchEditText != null) {
            searchEditText.setText("");
        }
        updateSearchButtonsVisibility(false);
    }

    /**
     * Handle storage permission request result.
     * Shows a Toast only while the fragment is attached.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isAdded() && getContext() != null) {
            if (isGranted) {
                Toast.makeText(getContext(), R.string.text_gdrive_storage_permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.text_storage_permission_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void refreshCurrentView() {
        // Search mode with an empty stored query falls back to listing the current folder.
        if (isSearchMode && !lastSearchQuery.isEmpty()) {
            searchFiles(lastSearchQuery);
        } else {
            loadFiles();
        }
    }

    // Selection Mode 메서드들
    public void enterSelectionMode() {
        isSelectionMode = true;
        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.VISIBLE);
        }
        fabUpload.hide();
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }
    }

    public void exitSelectionMode() {
        isSelectionMode = false;
        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.GONE);
        }
        fabUpload.show();
        if (adapter != null) {
            // Clearing before leaving selection mode means the next entry starts with nothing
            // selected.
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }
    }

    public void updateSelectionCount() {
        if (adapter != null) {
            int count = adapter.getSelectedCount();
            if (count == 0) {
                // A selection count of zero ends selection mode, whether it was reached by
                // deselecting or after a batch action.
                exitSelectionMode();
            } else {
                // Delegate UI updates to selectionHelper
                selectionHelper.updateSelectionButtons();
            }
        }
    }
    
    public void showProgressBar(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    // UPDATE FILE SUMMARY
    /**
     * Updates the file summary TextView with file count, total file size and folder count,
     * or a placeholder when the list is empty.
     * @param cloudFiles List of files and folders in current directory
     */
    public void updateFileSummary(List<CloudFile> cloudFiles) {
        if (fileSummaryTextView == null || getContext() == null) {
            return;
        }
        
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            // An empty or null list shows the placeholder instead of zero counts.
            fileSummaryTextView.setText(getString(R.string.text_file_summary_placeholder));
            return;
        }
        
        // Count files and folders, calculate total size (files only)
        int fileCount = 0;
        int folderCount = 0;
        // totalSize is a long so large totals do not overflow. Folder sizes are not added.
        long totalSize = 0;
        
        for (CloudFile file : cloudFiles) {
            if (file.isFolder()) {
                folderCount++;
            } else {
                fileCount++;
                totalSize += file.getSize();
            }
        }
        
        // Format file size
        String formattedSize = Formatter.formatFileSize(getContext(), totalSize);
        
        // Build summary text based on what items exist
        String summary;
        // Example: three files of 1, 2 and 3 MB plus two folders give the file format filled with
        // "3" and the formatted 6 MB, followed by the folder indicator, a space and "2". No
        // separator is added between the two parts beyond what the strings contain.
        if (fileCount > 0 && folderCount > 0) {
            // Both files and folders exist
            summary = getString(R.string.text_file_summary_fmt, String.valueOf(fileCount), formattedSize) + 
                      getString(R.string.text_folder_indicator) + " " + folderCount;
        } else if (folderCount > 0) {
            // Only folders exist
            summary = getString(R.string.text_folder_indicator) + " " + folderCount;
        } else {
            // Only files exist
            summary = getString(R.string.text_file_summary_fmt, String.valueOf(fileCount), formattedSize);
        }
        
        fileSummaryTextView.setText(summary);
    }

    // ========== Double-Back Press Confirmation ==========

    /**
     * Replaces this fragment with the Home screen (MainFragment).
     * Does nothing if the fragment is not attached to MainActivity.
     */
    private void navigateToHome() {
        FragmentActivity activity = getActivity();
        // Outside MainActivity nothing happens, and the back press is still reported as consumed.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            // Replace current fragment with MainFragment (Home)
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // The parent fragment manager is used with the "MainFragment" tag. commit() is
            // asynchronous, so the replacement happens after this method returns.
            transaction.replace(R.id.frame_container, new MainFragment(), "MainFragment");
            transaction.commit();

            // Update navigation drawer and action bar title to Home
            mainActivity.setDrawerMenuChecked(R.id.left_main_menu_02);
            mainActivity.setActionBarTitle(getString(R.string.text_title_home));

            Toast.makeText(getContext(), getString(R.string.text_back_press_moved_to_home), Toast.LENGTH_SHORT).show();
            provideLightHapticFeedback();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Priority 1: If in selection mode, exit that first
        if (isSelectionMode) {
            // Selection is checked before search. Back with a selection on search results first
            // clears the selection and keeps the results showing.
            exitSelectionMode();
            return true;
        }

        // Priority 2: If in search mode, exit that
        if (isSearchMode) {
            // Searching never changes currentFolderId, so exitSearchMode() reloads the folder that
            // was shown before the search.
            exitSearchMode();
            return true;
        }

        // Priority 3: If in subfolder, go back
        if (!navigationStack.isEmpty()) {
            // A non-empty navigationStack means a subfolder is open. Haptic feedback is given only
            // on this path.
            navigationHelper.navigateBack();
            provideLightHapticFeedback();
            return true;
        }

        // Priority 4: At root folder, use confirmation before leaving
        // Returns false only for a press within 2 seconds of the previous one
        return handleRootBackPress();
    }

    /**
     * Handles back presses at the root folder.
     * Press within 2 seconds of the previous one: returns false (not consumed).
     * Otherwise, first press: shows confirmation Toast (flag resets after 3 seconds), returns true.
     * Otherwise, while confirmation is still shown: navigates to Home, returns true.
     */
    private boolean handleRootBackPress() {
        // Worked timing with both back limits, pressing at the root: a press at t=0 shows the
        // toast and returns true. A press at t=1500 falls inside the 2000 ms window and returns
        // false. A press at t=2500 finds the flag still set and goes Home. A press at t=3500 or
        // later finds the flag cleared and shows the toast again.
        long currentTime = System.currentTimeMillis();
        // Returning false leaves the press unconsumed for the caller. lastBackPressTime is not
        // updated on this path, so the window is always measured from the last consumed press.
        if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
            return false;
        }
        lastBackPressTime = currentTime;

        if (!isExitConfirmationShown) {
            // First press - show confirmation
            isExitConfirmationShown = true;
            Toast.makeText(getContext(), getString(R.string.text_back_press_exit_onedrive), Toast.LENGTH_SHORT).show();

            // Reset flag after timeout; pending callbacks are removed in onDestroyView()
            mainHandler.postDelayed(() -> {
                // The flag clears 1000 ms after the 2000 ms window ends, so only a press between
                // 2000 and 3000 ms after the toast reaches navigateToHome().
                isExitConfirmationShown = false;
            }, 3000L);

            return true;
        }

        // Reached only while the confirmation flag is still set, meaning the previous consumed
        // press showed the toast at most 3000 ms ago.
        navigateToHome();
        return true;
    }

    /**
     * Called when fragment is paused.
     * Resets exit confirmation state and back press timing.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets both back-press values. The first press after resuming always
        // shows the toast, because its difference from 0 exceeds the window.
        isExitConfirmationShown = false;
        lastBackPressTime = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && getContext() != null) {
            // Locale.US keeps the uppercase title independent of the device locale. In a Turkish
            // locale, for example, "i" would otherwise uppercase to a dotted capital I.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity())
                        .setActionBarTitle(getString(R.string.text_onedrive).toUpperCase(Locale.US));
                ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_cloud_onedrive);
            }
            navigationHelper.updateNavigationUI();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The stacks are saved as new ArrayList copies, so clearing them in onDestroy() does not
        // affect the saved state.
        outState.putStringArrayList("navigationStack", new ArrayList<>(navigationStack));
        outState.putStringArrayList("titleStack", new ArrayList<>(titleStack));
        outState.putString("currentFolderId", currentFolderId);
        outState.putString("currentFolderName", currentFolderName);
        outState.putBoolean("isSearchMode", isSearchMode);

        // Save search query
        String currentQuery = lastSearchQuery;
        // Text in the field takes precedence over lastSearchQuery, so a typed but unsubmitted
        // query is saved too.
        if (searchEditText != null && searchEditText.getText().length() > 0) {
            currentQuery = ExceptionMessages.textOf(searchEditText);
        }
        outState.putString("lastSearchQuery", currentQuery);
    }

    private void restoreNavigationState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<String> savedNavigationStack = savedInstanceState.getStringArrayList("navigationStack");
            ArrayList<String> savedTitleStack = savedInstanceState.getStringArrayList("titleStack");

            if (savedNavigationStack != null) {
                navigationStack.clear();
                navigationStack.addAll(savedNavigationStack);
            }

            if (savedTitleStack != null) {
                titleStack.clear();
                titleStack.addAll(savedTitleStack);
            }

            // Missing keys fall back to the same defaults as the field initialisers, "root" and
            // "OneDrive".
            currentFolderId = savedInstanceState.getString("currentFolderId", "root");
            currentFolderName = savedInstanceState.getString("currentFolderName", "OneDrive");
            isSearchMode = savedInstanceState.getBoolean("isSearchMode", false);
            lastSearchQuery = savedInstanceState.getString("lastSearchQuery", "");
        }
    }

    public CloudFileAdapter getAdapter() { return adapter; }
    public OneDriveDialogHelper getDialogHelper() { return dialogHelper; }
    public OneDriveFileOperations getFileOperations() { return fileOperations; }
    public boolean isSelectionMode() { return isSelectionMode; }

    // ========== Cleanup and Restoration Methods ==========

    /**
     * Restores search UI state after configuration changes.
     * Called in onCreateView after initializing views.
     */
    private void restoreSearchState() {
        // The query is restored only when search mode was on with a non-empty query. Only the text
        // and buttons come back here, and no search request is sent.
        if (isSearchMode && !lastSearchQuery.isEmpty()) {
            // Restore search query text
            if (searchEditText != null) {
                searchEditText.setText(lastSearchQuery);
                searchEditText.setSelection(lastSearchQuery.length());
                updateSearchButtonsVisibility(true);
            }
        }
    }

    /**
     * Removing with a null token drops every pending callback on mainHandler, including the 3000
     * ms confirmation reset, so nothing runs after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Cancel all pending callbacks before view destruction
        mainHandler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    /**
     * Runs after onSaveInstanceState(), whose bundle holds copies, so clearing the stacks loses no
     * saved history.
     */
    @Override
    public void onDestroy() {
        // Clear stacks
        navigationStack.clear();
        titleStack.clear();

        super.onDestroy();
    }

    /**
     * Converts dp to pixels for UI measurements.
     * @param dp Value in density-independent pixels
     * @return Value in pixels
     */
    public int dpToPx(int dp) {
        // Example: at density 2.75, 16 dp becomes Math.round(44.0), which is 44 px. getResources()
        // throws if the fragment is not attached.
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    // ========== Helper 인터페이스 구현 메서드들 ==========
    
    // === CloudFileAdapter.OnFileClickListener Implementation ===
    
    @Override
    public void onFileClick(CloudFile cloudFile) {
        if (cloudFile.isFolder()) {
            // 폴더 클릭 시 해당 폴더로 이동
            if (isSearchMode) {
                // Exit without automatic reload to allow folder navigation
                exitSearchModeWithoutReload();
                // Search results can come from any depth, and their parent chain is not known
                // here. The history is reset to a single root entry, so back from the opened
                // folder returns to the root.
                navigationStack.clear();
                titleStack.clear();

                // Set up for folder navigation
                navigationStack.push("root");
                // The title pushed with "root" keeps titleStack the same depth as navigationStack.
                // Helpers pop both together.
                titleStack.push(getString(R.string.text_my_onedrive));
                // currentFolderId and currentFolderName must be set before updateTitle(),
                // updateNavigationUI() and loadFiles(), which all read them.
                currentFolderId = cloudFile.getId();
                currentFolderName = cloudFile.getName();
                updateTitle();
                navigationHelper.updateNavigationUI();
                loadFiles();
            } else {
                // 일반 모드에서는 기존 방식대로 이동
                navigationHelper.navigateToFolder(cloudFile);
            }
        } else {
            // 파일 클릭 시 미리보기 표시
            fileOperations.showFilePreview(cloudFile);
        }
    }

    @Override
    public void onFileLongClick(CloudFile cloudFile) {
        // Selection mode is entered before toggling so the adapter already shows checkboxes when
        // the item is marked.
        if (!isSelectionMode()) {
            enterSelectionMode();
        }
        // 클릭된 아이템만 토글
        adapter.toggleSelection(cloudFile);
        // Long-pressing the only selected item deselects it. The count then drops to 0 and
        // selection mode is exited.
        updateSelectionCount();
    }
    
    @Override
    public void onFileOptionsClick(CloudFile cloudFile) {
        // 파일 옵션 다이얼로그 표시
        if (fileOperations != null) {
            fileOperations.showFileOptionsDialog(cloudFile);
        }
    }


    /**
     * Provides haptic feedback for UI interactions.
     * Creates a light one-shot vibration (30ms, default amplitude).
     * Errors are caught and logged.
     */
    public void provideLightHapticFeedback() {
        if (getContext() != null) {
            try {
                // VibrationEffect requires API 26. Any exception, such as a SecurityException when
                // vibration is not permitted, is logged rather than thrown.
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(
                        30, VibrationEffect.DEFAULT_AMPLITUDE);

                // Get Vibrator service and check if it's available
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    vibrator.vibrate(vibrationEffect);
                }
            } catch (Exception e) {
                Logger.e("OneDriveFragment", "FM",
                        ExceptionMessages.appendMessage(e, new StringBuilder("햅틱 피드백 오류: ")));
            }
        }
    }

    /**
     * Shows a Toast only while the fragment is attached and has a context.
     * Errors while showing the Toast are logged.
     *
     * @param message The message to display
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public void showSafeToast(String message, int duration) {
        // isDetached() is checked alongside isAdded(), so a toast is never shown against a context
        // the fragment no longer holds.
        if (isAdded() && !isDetached() && getContext() != null) {
            try {
                Toast.makeText(getContext(), message, duration).show();
            } catch (Exception e) {
                Logger.e("OneDriveFragment", "FM",
                        ExceptionMessages.appendMessage(e, new StringBuilder("Toast 표시 오류: ")));
            }
        }
    }

    // === Accessor Methods for Helper Classes ===

    /**
     * Returns OneDriveService instance for API calls.
     * @return OneDriveService instance
     */
    public OneDriveService getDriveService() { return driveService; }

    /**
     * Returns NavigationHelper instance for folder navigation.
     * @return OneDriveNavigationHelper instance
     */
    public OneDriveNavigationHelper getNavigationHelper() { return navigationHelper; }

    /**
     * Returns navigation stack for back navigation.
     * @return Stack of folder IDs
     */
    public Stack<String> getNavigationStack() { return navigationStack; }

    /**
     * Returns current folder ID.
     * "root" for OneDrive root, actual folder ID otherwise.
     * @return Current folder ID
     */
    public String getCurrentFolderId() { return currentFolderId; }

    /**
     * Returns whether user is authenticated to OneDrive.
     * @return true if authenticated, false otherwise
     */
    public boolean isAuthenticated() { return isAuthenticated; }

    /**
     * Returns AuthHelper instance for authentication management.
     * @return OneDriveAuthHelper instance
     */
    public OneDriveAuthHelper getAuthHelper() { return authHelper; }

    /**
     * Returns SwipeRefreshLayout instance.
     * Provides pull-to-refresh functionality.
     * @return SwipeRefreshLayout instance
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() { return swipeRefreshLayout; }

    /**
     * Returns ProgressBar for showing loading state.
     * @return ProgressBar instance
     */
    public ProgressBar getProgressBar() { return progressBar; }

    /**
     * Returns UsageInfoView for displaying storage usage.
     * @return TextView for storage info
     */
    public TextView getUsageInfoView() { return usageInfoView; }

    /**
     * Returns the selection bottom bar.
     * @return LinearLayout shown in selection mode
     */
    public LinearLayout getSelectionBottomBar() { return selectionBottomBar; }

    /**
     * Returns the selection count TextView.
     * @return TextView for selection count
     */
    public TextView getSelectionCountText() { return selectionCountText; }

    /**
     * Returns title stack parallel to navigationStack containing folder names.
     * @return Stack of folder names
     */
    public Stack<String> getTitleStack() { return titleStack; }

    /**
     * Returns current folder name.
     * @return Current folder name
     */
    public String getCurrentFolderName() { return currentFolderName; }

    /**
     * Sets current folder name.
     * @param folderName New folder name to display
     */
    public void setCurrentFolderName(String folderName) { this.currentFolderName = folderName; }

    /**
     * Sets current folder ID.
     * @param folderId New folder ID to load
     */
    public void setCurrentFolderId(String folderId) { this.currentFolderId = folderId; }

    /**
     * Updates activity title with current folder name.
     */
    public void updateTitle() {
        // This sets the Activity title to the folder name. onResume() separately sets the action
        // bar title through MainActivity.
        if (getActivity() != null) {
            getActivity().setTitle(currentFolderName);
        }
    }

    /**
     * Sets authentication state.
     * @param authenticated true after successful login, false after logout
     */
    public void setAuthenticated(boolean authenticated) { this.isAuthenticated = authenticated; }

}
