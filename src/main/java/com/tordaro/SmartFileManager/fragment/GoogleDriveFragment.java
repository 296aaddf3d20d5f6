/*
 * Shows one Google Drive folder at a time as a list and runs sign-in, listing, search, sorting,
 * multi-selection and back-button handling around it; five helper objects receive this fragment
 * and work on its state through the public getters and setters. onCreate registers result
 * launchers, builds GoogleDriveService and the helpers, and restores navigation state;
 * onCreateView binds views and ends in checkAuthentication. Service callbacks are moved to the UI
 * thread, sorted by the saved preferences and passed to the adapter. The current folder, the id
 * and title stacks and the authenticated, search and selection flags decide what each back press
 * does.
 */
package com.tordaro.SmartFileManager.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.cloud.ApiUsageManager;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.GoogleDriveAuthHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveFileOperations;
import com.tordaro.SmartFileManager.cloud.GoogleDriveNavigationHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveSelectionHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveService;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GoogleDriveFragment extends Fragment implements CloudFileAdapter.OnFileClickListener, BackPressHandler {

    /**
     * Both tags go together as the first two arguments of every Logger call in this class;
     * onBackPressed also puts LOG_TAG1 at the front of its message text.
     */
    private static final String LOG_TAG1 = "GoogleDriveFragment";
    private static final String LOG_TAG2 = "FM";

    // ========== 상수 ==========
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    /**
     * Window in milliseconds for a double back press at the root: a second press less than this
     * long after the previous one makes handleRootBackPress return false, so the host activity
     * handles it.
     */
    private static final int BACK_PRESS_INTERVAL = 2000; // 2초

    // ========== 메인 핸들러 ==========
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ========== UI 컴포넌트 ==========
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private TextView usageInfoView;
    private TextView fileSummaryTextView;
    private ProgressBar progressBar;
    private FloatingActionButton fabUpload;
    /**
     * Shown only while isSelectionMode is true; if initializeViews finds no view for this id,
     * setupSelectionMode looks it up again.
     */
    private LinearLayout selectionBottomBar;
    private TextView selectionCountText;

    // 검색 UI 컴포넌트
    private EditText searchEditText;
    private ImageButton buttonVoice;
    private ImageButton buttonSearch;
    private ImageButton clearButton;

    // 정렬 스피너
    private Spinner sortSpinner;

    // ========== 헬퍼 객체들 ==========
    private GoogleDriveService driveService;
    /**
     * All five helpers are constructed in initializeHelpers with this fragment as their only
     * argument, and only when the GoogleDriveService constructor in onCreate returned without
     * throwing.
     */
    private GoogleDriveNavigationHelper navigationHelper;
    private GoogleDriveFileOperations fileOperations;
    private GoogleDriveDialogHelper dialogHelper;
    private GoogleDriveAuthHelper authHelper;
    private GoogleDriveSelectionHelper selectionHelper;

    /**
     * Created in setupRecyclerView with an empty list; every listing or search result replaces its
     * contents through updateFiles, and it also holds the selected items during selection mode.
     */
    private CloudFileAdapter adapter;

    // ========== Activity Result Launchers ==========
    private ActivityResultLauncher<Intent> filePickerLauncher;
    /**
     * Used only below Android 11, where requestStoragePermission asks for READ_EXTERNAL_STORAGE;
     * the granted flag arrives in onStoragePermissionResultImpl.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> voiceInputLauncher;  // 음성 입력 런처
    /**
     * Handed to driveService in onCreate so the service can start the sign-in screen; its result
     * comes back to onSignInResultImpl and is passed straight to the service.
     */
    private ActivityResultLauncher<Intent> signInLauncher;  // 구글 로그인 런처

    // ========== 상태 변수 ==========
    private String currentFolderId = "root";
    /**
     * Starts as the Drive root; enterFolder, exitFolder, onFileClick and the helpers, through
     * setCurrentFolderId, change it, and loadFiles always lists whichever id it holds at call
     * time.
     */
    private String currentFolderName = "Google Drive";
    /**
     * Local view of the sign-in state: loadFiles refuses to list while it is false and runs
     * checkAuthentication instead, and it is set from checkAuthentication, the silent refresh
     * callbacks, onResume, an auth error in loadFiles and setAuthenticated.
     */
    private boolean isAuthenticated = false;
    /**
     * Read by onBackPressed and the menu toggle; enterSelectionMode and exitSelectionMode are the
     * places here that change it together with the bottom bar, the FAB and the adapter.
     */
    private boolean isSelectionMode = false;

    // 검색 상태
    private boolean isSearchMode = false;
    /**
     * Kept so refreshCurrentView can repeat the same search and so onSaveInstanceState can write
     * it when the search box is empty.
     */
    private String lastSearchQuery = "";

    // ✨ 백버튼 처리를 위한 상태 변수
    private boolean isExitConfirmationShown = false;
    /**
     * Time of the last root-level back press from System.currentTimeMillis; at 0, as after onPause
     * or reset, the difference to the current time is far above 2,000, so the next press is always
     * treated as a first press.
     */
    private long lastBackPressTime = 0;

    /**
     * Supplies this screen's options menu; it is registered in onCreate and only reads
     * SharedPreferences and delegates to helpers, holding no state of its own.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Clearing first leaves the menu with only this fragment's items and the common
            // entries added below, even if onCreateMenu runs again on the same Menu.
            menu.clear();
            menuInflater.inflate(R.menu.menu_google_drive_fragment, menu);

            Context context = getContext();
            if (context == null) return;

            // Runs only when a Context is available, after the fragment's own items are inflated.
            OverflowMenuHelper.addCommonMenuItems(menu, context);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            // Each matched branch returns true to consume the click; anything not matched here or
            // by OverflowMenuHelper returns false so other menu handlers can take it.
            int id = menuItem.getItemId();

            if (id == R.id.action_refresh) {
                refreshCurrentView();

                return true;
            } else if (id == R.id.action_go_to_root) {
                navigationHelper.goToRoot();

                return true;
            } else if (id == R.id.sort_by_name) {
                // The four key strings "name", "date", "size" and "type" must match the ones
                // switched on in applySavedSortSettings, onPrepareMenu and the spinner position
                // mappings.
                fileOperations.toggleSort("name");

                return true;
            } else if (id == R.id.sort_by_date) {
                fileOperations.toggleSort("date");

                return true;
            } else if (id == R.id.sort_by_size) {
                fileOperations.toggleSort("size");

                return true;
            } else if (id == R.id.sort_by_type) {
                fileOperations.toggleSort("type");

                return true;
            } else if (id == R.id.action_select_multiple) {
                // ✨ 선택 모드 토글
                if (isSelectionMode) {
                    // The same menu item both enters and leaves selection mode, depending on the
                    // current flag.
                    exitSelectionMode();
                } else {
                    enterSelectionMode();
                }

                return true;
            } else if (id == R.id.action_upload) {
                selectFileToUpload();

                return true;
            } else if (id == R.id.action_new_folder) {
                dialogHelper.showCreateFolderDialog();

                return true;
            } else if (id == R.id.action_api_settings) {
                dialogHelper.showApiSettingsDialog();

                return true;
            } else if (id == R.id.action_account_info) {
                dialogHelper.showAccountInfoDialog();

                return true;
            } else if (id == R.id.action_logout) {
                dialogHelper.showLogoutDialog();

                return true;
            } else if (OverflowMenuHelper.handleCommonMenuItem(GoogleDriveFragment.this, menuItem.getItemId())) {
                return true;
            }

            return false;
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // Reads the same two preference keys and defaults as applySavedSortSettings, so the
            // arrows always match the order of the list that is loaded next.
            if (getContext() == null) return;

            // 현재 정렬 상태를 메뉴에 표시
            Context context = getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String sortType = preferences.getString("PREF_GOOGLE_SORT_TYPE", "name");
            boolean ascending = preferences.getBoolean("PREF_GOOGLE_SORT_ORDER", true);

            MenuItem sortByName = menu.findItem(R.id.sort_by_name);
            MenuItem sortByDate = menu.findItem(R.id.sort_by_date);
            MenuItem sortBySize = menu.findItem(R.id.sort_by_size);
            MenuItem sortByType = menu.findItem(R.id.sort_by_type);

            // 각 메뉴 아이템에 현재 정렬 상태 표시
            if (sortByName != null) {
                // Only the active sort type gets an arrow; for example, with type "date" and
                // ascending false the date item reads its title plus " ▼" and the other three
                // items show their plain titles.
                String indicator = sortType.equals("name") ? (ascending ? " ▲" : " ▼") : "";

                sortByName.setTitle(getString(R.string.text_sort_by_name) + indicator);
            }

            if (sortByDate != null) {
                String indicator = sortType.equals("date") ? (ascending ? " ▲" : " ▼") : "";

                sortByDate.setTitle(getString(R.string.text_sort_by_date) + indicator);
            }

            if (sortBySize != null) {
                String indicator = sortType.equals("size") ? (ascending ? " ▲" : " ▼") : "";

                sortBySize.setTitle(getString(R.string.text_sort_by_size) + indicator);
            }

            if (sortByType != null) {
                String indicator = sortType.equals("type") ? (ascending ? " ▲" : " ▼") : "";

                sortByType.setTitle(getString(R.string.text_sort_by_type) + indicator);
            }
        }
    };

    // ========== 상태 관리 ==========
    private final Stack<FolderInfo> folderStack = new Stack<>();
    /**
     * Folder ids used by onBackPressed to decide between going back a level and root handling; it
     * is saved and restored with titleStack and is kept apart from folderStack, which only
     * enterFolder and exitFolder change.
     */
    private Stack<String> navigationStack;  // 폴더 ID 스택
    /**
     * Titles matching navigationStack entry by entry; onFileClick and resetNavigationState clear
     * both together.
     */
    private Stack<String> titleStack;      // 폴더 이름 스택

    // ========== 생명주기 메서드 ==========

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Launchers are registered before anything else because signInLauncher must already exist
        // when it is handed to GoogleDriveService below, and the Activity Result API accepts
        // registration only while the fragment is being created.
        super.onCreate(savedInstanceState);

        // 🚀 Activity Result Launchers를 최우선으로 초기화 (등록 시점 보장)
        initializeActivityResultLaunchers();

        if (getActivity() != null) {
            // Passing this fragment as owner with RESUMED shows the menu items only while the
            // fragment is resumed and removes the provider when its lifecycle ends.
            requireActivity().addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);
        }

        // GoogleDriveService를 안전하게 초기화
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성...");
            // Any exception from here on lands in the catch, which sets driveService to null; the
            // stacks, the helpers and the restored state below are then not set up either.
            driveService = new GoogleDriveService(getContext());
            driveService.setSignInLauncher(signInLauncher);
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성 완료");

            // The stacks are created here, before restoreNavigationState, so the restore has
            // objects to fill.
            navigationStack = new Stack<>();
            titleStack = new Stack<>();

            // 헬퍼 객체들 초기화
            initializeHelpers();

            // 상태 복원
            if (savedInstanceState != null) {
                // Only fields are restored here; the search text goes back into the view later, in
                // onCreateView through restoreSearchState, because no view exists yet.
                restoreNavigationState(savedInstanceState);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성 오류: " + e.getMessage());
            driveService = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_google_drive, container, false);

        // 뷰 초기화
        initializeViews(view);
        // The setup calls dereference fields found by initializeViews, so that call must come
        // first, and the adapter made here must exist before any listing result reaches it.
        setupRecyclerView();
        setupSwipeRefresh();
        setupFab();
        setupSelectionMode(view);
        setupEnhancedNavigation(view);
        setupSearchUI();
        setupSortSpinner();

        // 초기 상태 설정
        updateUsageInfo();
        // An empty list shows the placeholder summary; checkAuthentication runs after every view
        // and listener is in place because it may start loadFiles at once.
        updateFileSummary(new ArrayList<>());

        // 검색 상태 복원
        restoreSearchState();

        // 로그인 체크
        checkAuthentication();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen name is logged with the same string for both arguments once the view exists.
        FirebaseAnalyticsManager.getInstance (requireContext()).logScreenView("FILE_GoogleDriveFragment", "FILE_GoogleDriveFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fragment가 붙어 있는지 확인
        if (!isAdded() || getContext() == null) {
            // Returns before touching any views or helpers if the fragment is no longer attached.
            return;
        }

        // Only a MainActivity host gets its title and drawer selection updated; any other host is
        // left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(7);

            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_cloud_google);
        }

        // 토큰 상태 재확인
        if (driveService != null && driveService.isAuthenticated() && !isAuthenticated) {
            // Covers a sign-in that completed while the fragment was not resumed: the service is
            // authenticated but the local flag is still false, so the flag is synced and files
            // load once; after that the flag check stops a reload on every resume.
            isAuthenticated = true;

            loadFiles();
        }

        // Runs on every resume, even when nothing above changed.
        authHelper.verifyExistingApiKey();
        navigationHelper.updateNavigationUI();
    }

    @Override
    public void onPause() {
        // Clearing the back-press state means a press made before leaving the screen can never
        // pair with one made after returning.
        super.onPause();

        // 백버튼 상태 초기화
        isExitConfirmationShown = false;
        lastBackPressTime = 0;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The stacks are copied into ArrayLists because Bundle stores string lists only as
        // ArrayList<String>.
        super.onSaveInstanceState(outState);

        // 네비게이션 상태 저장
        outState.putStringArrayList("navigationStack", new ArrayList<>(navigationStack));
        outState.putStringArrayList("titleStack", new ArrayList<>(titleStack));
        outState.putString("currentFolderId", currentFolderId);
        outState.putString("currentFolderName", currentFolderName);

        // 검색 상태 저장
        outState.putBoolean("isSearchMode", isSearchMode);

        // The live search box text, trimmed, wins over the last executed query; for example, if
        // "invoice" was searched and the box now reads "invoice final", "invoice final" is saved.
        String lastSearchQuery = this.lastSearchQuery;

        if (searchEditText != null && searchEditText.getText().length() > 0) {
            lastSearchQuery = searchEditText.getText().toString().trim();
        }

        outState.putString("lastSearchQuery", lastSearchQuery);
    }

    @Override
    public void onDestroyView() {
        // 메모리 누수 방지: 핸들러 콜백 정리
        mainHandler.removeCallbacksAndMessages(null);

        // Handler callbacks were removed first so a pending exit-toast reset never runs after the
        // view is gone.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // 네비게이션 상태 리셋
        resetNavigationState();

        // Navigation, search, selection and back-press fields go back to defaults before teardown;
        // what onSaveInstanceState already wrote was copied into the Bundle and is not affected.
        super.onDestroy();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy() GoogleDriveFragment 종료 및 정리 완료");
    }

    /**
     * 네비게이션, 검색, 선택, 백버튼 상태를 초기값으로 되돌림
     */
    private void resetNavigationState() {
        // Only navigationStack and titleStack are cleared here; folderStack keeps its entries.
        navigationStack.clear();
        titleStack.clear();
        currentFolderId = "root";
        currentFolderName = "Google Drive";
        isSearchMode = false;
        isSelectionMode = false;
        lastSearchQuery = "";
        isExitConfirmationShown = false;
        lastBackPressTime = 0;

        Logger.d(LOG_TAG1, LOG_TAG2, "resetNavigationState() 네비게이션 상태 리셋 완료");
    }

    /**
     * 저장된 네비게이션 및 검색 상태 복원
     */
    private void restoreNavigationState(Bundle savedInstanceState) {
        // A missing list key leaves the empty stacks created in onCreate as they are; missing
        // scalar keys fall back to the same values the fields are initialised with.
        if (savedInstanceState == null) return;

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

        currentFolderId = savedInstanceState.getString("currentFolderId", "root");
        currentFolderName = savedInstanceState.getString("currentFolderName", "Google Drive");
        isSearchMode = savedInstanceState.getBoolean("isSearchMode", false);
        lastSearchQuery = savedInstanceState.getString("lastSearchQuery", "");
    }

    // ========== 초기화 메서드 ==========

    /**
     * Activity Result Launcher 등록
     */
    private void initializeActivityResultLaunchers() {
        // 파일 선택 런처
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFilePickedImpl);

        // The contract returns a Boolean telling whether the permission was granted.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onStoragePermissionResultImpl);

        // ✨ 음성 입력 런처
        voiceInputLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onVoiceResultImpl);

        // ✨ 구글 로그인 런처
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSignInResultImpl);
    }

    /**
     * 헬퍼 객체들 초기화
     */
    private void initializeHelpers() {
        // Helpers are built after driveService is assigned, so getDriveService already returns it
        // if a helper reads it while being constructed.
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeHelpers()");

        navigationHelper = new GoogleDriveNavigationHelper(this);
        fileOperations = new GoogleDriveFileOperations(this);
        dialogHelper = new GoogleDriveDialogHelper(this);
        authHelper = new GoogleDriveAuthHelper(this);
        selectionHelper = new GoogleDriveSelectionHelper(this);
    }

    /**
     * 레이아웃의 뷰 참조 초기화
     */
    private void initializeViews(View view) {
        // Any id missing from the layout leaves its field null; the setup methods that follow
        // check some of these fields for null and use others directly.
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeViews()");

        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.emptyView);
        usageInfoView = view.findViewById(R.id.usageInfoView);
        progressBar = view.findViewById(R.id.progressBar);
        fabUpload = view.findViewById(R.id.fabUpload);

        // 선택 모드 UI
        selectionBottomBar = view.findViewById(R.id.selectionBottomBar);
        selectionCountText = view.findViewById(R.id.selectionCountText);

        // 검색 UI
        searchEditText = view.findViewById(R.id.searchEditText);
        buttonVoice = view.findViewById(R.id.buttonVoice);
        buttonSearch = view.findViewById(R.id.buttonSearch);
        clearButton = view.findViewById(R.id.clearButton);

        // 정렬 스피너
        sortSpinner = view.findViewById(R.id.sortSpinner);

        // 파일 요약 TextView
        fileSummaryTextView = view.findViewById(R.id.fileSummaryTextView);
    }

    /**
     * Fragment 활성 상태 확인
     *
     * @return 추가되어 있고 보이는 상태이면 true
     */
    private boolean isFragmentActive() {
        // All four conditions must hold; isVisible is false when the fragment is hidden or its
        // view is not attached to a window.
        return isAdded() && !isDetached() && !isRemoving() && isVisible();
    }

    /**
     * Fragment가 활성 상태일 때만 Toast 표시
     */
    public void showSafeToast(String message, int duration) {
        // Public so helpers can show messages; when the fragment is not active the message is
        // silently dropped.
        if (!isFragmentActive() || getContext() == null) {
            return; // ✅ 유효하지 않은 경우에만 차단
        }

        try {
            Toast.makeText(getContext(), message, duration).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "showSafeToast() Toast 표시 오류: " + e.getMessage());
        }
    }

    // ========== 핵심 기능 메서드 ==========

    /**
     * 파일 수, 총 크기, 폴더 수 요약 표시
     */
    public void updateFileSummary(List<CloudFile> files) {
        // Folders add only to folderCount and never to the size total. Example: 2 folders and 3
        // files of 1,000, 2,000 and 500 bytes give fileCount 3, totalSize 3,500 bytes formatted by
        // Formatter, and the mixed branch below.
        if (fileSummaryTextView == null || getContext() == null) return;

        if (files == null || files.isEmpty()) {
            fileSummaryTextView.setText(getString(R.string.text_file_summary_placeholder));

            return;
        }

        int fileCount = 0;
        int folderCount = 0;
        long totalSize = 0;

        for (CloudFile file : files) {
            if (file.isFolder()) {
                folderCount++;
            } else {
                fileCount++;
                totalSize += file.getSize();
            }
        }

        // 파일 크기 포맷팅
        String formattedSize = Formatter.formatFileSize(getContext(), totalSize);

        // 요약 텍스트 생성
        String summaryText;
        // Mixed content puts the formatted file text directly before the folder indicator, a space
        // and the folder count; a list of only folders shows just that indicator part.
        if (folderCount > 0 && fileCount > 0) {
            // 파일과 폴더 모두 있는 경우
            String fileText = getString(R.string.text_file_summary_fmt,
                    String.valueOf(fileCount),
                    formattedSize);

            String folderText = getString(R.string.text_folder_indicator) + " " + folderCount;

            summaryText = fileText + folderText;

        } else if (folderCount > 0) {
            // 폴더만 있는 경우
            summaryText = getString(R.string.text_folder_indicator) + " " + folderCount;

        } else {
            // 파일만 있는 경우
            summaryText = getString(R.string.text_file_summary_fmt,
                    String.valueOf(fileCount),
                    formattedSize);
        }

        fileSummaryTextView.setText(summaryText);
    }

    /**
     * 저장된 정렬 설정에 따라 파일 목록 정렬
     */
    private List<CloudFile> applySavedSortSettings(List<CloudFile> originalFiles) {
        // Null or empty input is returned as is; otherwise a new list is sorted, so the list
        // passed in by a service callback keeps its order.
        if (originalFiles == null || originalFiles.isEmpty() || getContext() == null) {
            return originalFiles;
        }

        // 🔧 저장된 정렬 설정 불러오기
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sortType = prefs.getString("PREF_GOOGLE_SORT_TYPE", "name");
        boolean ascending = prefs.getBoolean("PREF_GOOGLE_SORT_ORDER", true);

        Logger.d(LOG_TAG1, LOG_TAG2, "applySavedSortSettings() - sortType: " + sortType + ", ascending: " + ascending);

        List<CloudFile> sortedFiles = new ArrayList<>(originalFiles);

        // An unknown stored type keeps the order the service returned.
        switch (sortType) {
            case "name":
                sortedFiles.sort((f1, f2) -> compareByName(ascending, f1, f2));

                break;

            case "size":
                sortedFiles.sort((f1, f2) -> compareBySize(ascending, f1, f2));

                break;

            case "type":
                sortedFiles.sort((f1, f2) -> compareByExtension(ascending, f1, f2));

                break;

            case "date":
                sortedFiles.sort((f1, f2) -> compareByModifiedDate(ascending, f1, f2));

                break;

            default:
                // 알 수 없는 정렬 타입은 원래 순서 유지
                break;
        }

        return sortedFiles;
    }

    // 이름순 비교
    private static int compareByName(boolean ascending, CloudFile f1, CloudFile f2) {
        // 폴더 우선
        if (f1.isFolder() != f2.isFolder()) {
            // Folders come before files in both directions because only the later comparison is
            // negated; a folder "b" against a file "a" returns -1 whether ascending is true or
            // false.
            return f1.isFolder() ? -1 : 1;
        }

        // Case is ignored, so "apple" sorts before "Banana" when ascending.
        int result = f1.getName().compareToIgnoreCase(f2.getName());
        return ascending ? result : -result;
    }

    // 날짜순 비교
    private static int compareByModifiedDate(boolean ascending, CloudFile f1, CloudFile f2) {
        // 폴더 우선
        if (f1.isFolder() != f2.isFolder()) {
            return f1.isFolder() ? -1 : 1;
        }

        // null 체크
        if (f1.getModifiedDate() == null && f2.getModifiedDate() == null) return 0;

        // Entries without a date go after dated ones when ascending and before them when
        // descending; two undated entries compare equal.
        if (f1.getModifiedDate() == null) return ascending ? 1 : -1;

        if (f2.getModifiedDate() == null) return ascending ? -1 : 1;

        int result = f1.getModifiedDate().compareTo(f2.getModifiedDate());
        return ascending ? result : -result;
    }

    // 크기순 비교
    private static int compareBySize(boolean ascending, CloudFile f1, CloudFile f2) {
        // 폴더 우선
        if (f1.isFolder() != f2.isFolder()) {
            return f1.isFolder() ? -1 : 1;
        }

        // Long.compare gives -1, 0 or 1 without the overflow a subtraction of two long sizes could
        // cause.
        int result = Long.compare(f1.getSize(), f2.getSize());
        return ascending ? result : -result;
    }

    // 확장자순 비교
    private static int compareByExtension(boolean ascending, CloudFile f1, CloudFile f2) {
        // 폴더 우선
        if (f1.isFolder() != f2.isFolder()) {
            return f1.isFolder() ? -1 : 1;
        }

        // Extension is compared ignoring case and ties fall back to the name in the same
        // direction; "b.PDF" and "a.pdf" tie on extension, so "a.pdf" comes first when ascending.
        int extCompare = f1.getFileExtension().compareToIgnoreCase(f2.getFileExtension());

        if (extCompare == 0) {
            // 확장자가 같으면 이름순
            int nameResult = f1.getName().compareToIgnoreCase(f2.getName());
            return ascending ? nameResult : -nameResult;
        }
        return ascending ? extCompare : -extCompare;

    }

    // ========== API 콜백 메서드 ==========

    /**
     * 저장된 계정으로 토큰 자동 갱신
     */
    private void refreshAuthenticationSilently() {
        // The spinner shows until one of the two callbacks stops it; both post to the UI thread
        // and check isAdded again there because the fragment can detach between posting and
        // running.
        swipeRefreshLayout.setRefreshing(true);

        driveService.refreshAuthentication(getActivity(), new CloudService.AuthCallback() {
            @Override
            public void onAuthSuccess() {
                Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthenticationSilently() onAuthSuccess() 자동 토큰 갱신 성공");

                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    isAuthenticated = true;
                    swipeRefreshLayout.setRefreshing(false);

                    // 사용자 정보 업데이트
                    GoogleSignInAccount currentAccount = driveService.getCurrentAccount();

                    if (currentAccount != null) {
                        // User info is updated only when the service still returns an account
                        // after the refresh.
                        authHelper.updateUserInfo(currentAccount);
                    }

                    // 토큰 갱신 후 파일 로딩
                    loadFiles();

                    // Runs after loadFiles has started, so the usage text is refreshed again when
                    // the listing result arrives.
                    updateUsageInfo();
                });
            }

            @Override
            public void onAuthFailure(String error) {
                Logger.w(LOG_TAG1, LOG_TAG2, "refreshAuthenticationSilently() onAuthFailure() 자동 토큰 갱신 실패: " + error);

                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    // A failed refresh leaves the local flag false, so loadFiles keeps routing to
                    // checkAuthentication until sign-in succeeds.
                    isAuthenticated = false;
                    swipeRefreshLayout.setRefreshing(false);

                    // 로그인 요청 대화상자 표시
                    dialogHelper.showLoginDialog();
                });
            }
        });
    }

    /**
     * 현재 폴더의 파일 목록 로딩
     */
    public void loadFiles() {
        // When not authenticated this defers to checkAuthentication, which calls loadFiles again
        // only after setting isAuthenticated to true, so the two never call each other in a loop.
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles()");

        if (!isAuthenticated) {
            Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() 인증되지 않음, 인증 확인 먼저 수행");

            checkAuthentication();

            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() 폴더에서 파일 로딩: " + currentFolderId);

        swipeRefreshLayout.setRefreshing(true);

        // The empty message is hidden during loading and shown again only if the result turns out
        // empty.
        emptyView.setVisibility(View.GONE);

        // The folder id is read at call time, so the result belongs to the folder that was current
        // when the request was made.
        driveService.listFiles(currentFolderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> files) {
                Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() onSuccess() 파일 로딩 성공: " + files.size() + " 개 항목");

                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    // 저장된 정렬 설정 적용하기
                    List<CloudFile> sortedFiles = applySavedSortSettings(files);

                    // The adapter gets the sorted copy, and the same list feeds the summary and
                    // the empty check below.
                    adapter.updateFiles(sortedFiles);
                    swipeRefreshLayout.setRefreshing(false);

                    updateUsageInfo();
                    updateFileSummary(sortedFiles);

                    // An empty folder shows the no-files message in place of the list.
                    if (sortedFiles.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.text_no_files_found);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "loadFiles() onError() 파일 로딩 실패: " + error);

                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    swipeRefreshLayout.setRefreshing(false);

                    updateUsageInfo();

                    // Error text is matched in order: the exact usage-limit phrase first,
                    // case-sensitive, then "unauthorized" or "authentication" in any case, else a
                    // toast; "HTTP 401 Unauthorized" takes the second branch.
                    if (error.contains("API usage limit exceeded")) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.text_gdrive_api_limit_exceeded);

                        dialogHelper.showApiKeyRegistrationDialog();
                    } else if (error.toLowerCase().contains("unauthorized") ||
                            error.toLowerCase().contains("authentication")) {
                        Logger.w(LOG_TAG1, LOG_TAG2, "loadFiles() onError() 인증 오류 발생, 인증 새로고침");
                        // Clearing the flag makes the next loadFiles go through
                        // checkAuthentication again.
                        isAuthenticated = false;

                        dialogHelper.showLoginDialog();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.text_error_loading_files) + ": " + error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * 파일 검색
     *
     * @param query 검색어
     */
    private void searchFiles(String query) {
        Logger.d(LOG_TAG1, LOG_TAG2, "searchFiles()");

        // Search mode and the query are set before the result arrives, so a back press or refresh
        // while the request is pending already treats the screen as searching.
        lastSearchQuery = query;
        isSearchMode = true;

        swipeRefreshLayout.setRefreshing(true);

        driveService.searchFiles(query, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> files) {
                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    // 저장된 정렬 설정 적용하기
                    List<CloudFile> sortedFiles = applySavedSortSettings(files);

                    adapter.updateFiles(sortedFiles);
                    swipeRefreshLayout.setRefreshing(false);

                    updateUsageInfo();
                    updateFileSummary(sortedFiles);

                    // The empty message includes the query text, formatted into the
                    // search-no-results string.
                    if (files.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.text_search_no_results_fmt, query));
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null || !isAdded()) return;

                getActivity().runOnUiThread(() -> {
                    if (!isAdded()) return;

                    swipeRefreshLayout.setRefreshing(false);

                    updateUsageInfo();

                    Toast.makeText(getContext(), getString(R.string.text_search_failed) + ": " + error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * 인증 상태 확인 후 파일 로딩, 토큰 갱신 또는 로그인 요청
     */
    private void checkAuthentication() {
        // Checks run in a fixed order: scope migration first, then a valid session, then an
        // account needing a token refresh, then login.
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 인증 상태 확인...");

        // ✨ 1단계: 스코프 마이그레이션 확인 (최우선)
        if (driveService.needsScopeMigration()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 스코프 마이그레이션 필요");

            // ✨ 스코프 업데이트 다이얼로그 표시
            dialogHelper.showScopeMigrationDialog();

            // Returns without changing isAuthenticated; nothing is loaded until the migration
            // dialog leads to a new check.
            return;
        }

        GoogleSignInAccount account = driveService.getCurrentAccount();

        // ✨ 로컬 인증 상태 엄격하게 확인
        // 단순히 account 만 있는게 아니라, 실제 유효한 인증 상태인지 체크
        if (account != null && driveService.isAuthenticated()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 이미 인증됨: " + account.getEmail());

            isAuthenticated = true;

            authHelper.updateUserInfo(account);
            loadFiles();
        } else if (account != null) {
            // account는 있지만 인증이 유효하지 않음 - 토큰 갱신 시도
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 계정 있음, 토큰 갱신 시도: " + account.getEmail());

            // An account without a valid session gets a silent token refresh before any login
            // dialog is shown.
            refreshAuthenticationSilently();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 인증되지 않음, 로그인 필요");

            // No stored account at all: the flag is cleared and the user is asked to log in.
            isAuthenticated = false;

            dialogHelper.showLoginDialog();
        }
    }

    // ========== 이벤트 핸들러 메서드 ==========

    // 백버튼 액션을 설정에서 읽어오는 메서드
    private String getBackPressAction() {
        // Returns one of the three values handled in handleRootBackPress; any other stored value
        // takes that switch's default, the toast warning.
        if (getContext() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            return prefs.getString("google_drive_back_press_action", "toast_warning");
        }

        return "toast_warning"; // 기본값
    }

    /**
     * 검색어 유무에 따라 음성 버튼과 초기화 버튼 전환
     */
    private void updateSearchButtonsVisibility(boolean hasText) {
        // Both buttons must exist; when there is text the clear button replaces the voice button
        // and the reverse when the box is empty.
        if (buttonVoice != null && clearButton != null) {
            if (hasText) {
                // 텍스트가 있으면: 음성 버튼 숨기고, 초기화 버튼 표시
                buttonVoice.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                // 텍스트가 없으면: 음성 버튼 표시, 초기화 버튼 숨김
                buttonVoice.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 저장된 검색어를 검색창에 복원
     */
    private void restoreSearchState() {
        // Only the text and buttons are restored; no search request is sent here and isSearchMode
        // keeps its restored value.
        if (isSearchMode && !lastSearchQuery.isEmpty()) {
            if (searchEditText != null) {
                searchEditText.setText(lastSearchQuery);
                // Placing the cursor at the end lets the user keep typing after the restored
                // query.
                searchEditText.setSelection(lastSearchQuery.length());

                // 검색 버튼 가시성 업데이트
                updateSearchButtonsVisibility(true);
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "restoreSearchState() 검색 상태 복원: " + lastSearchQuery);
        }
    }

    /**
     * 루트 위치에서의 백버튼 처리
     *
     * @return 직접 처리했으면 true, 상위로 넘기면 false
     */
    private boolean handleRootBackPress() {
        // Returns false to let the host activity handle the press and true when this fragment
        // consumed it.
        Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 루트 위치에서 처리");

        long currentTime = System.currentTimeMillis();

        // Example: presses at 10,000 ms and 11,500 ms differ by 1,500, below 2,000, so the second
        // press returns false at once without reading the setting.
        if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 빠른 더블 백버튼으로 홈 이동");

            // 2초 이내 더블 탭 -> 즉시 Home으로 복귀 (false를 반환하여 상위 Activity로 전달)
            return false;
        } else {
            // The timestamp is stored before the setting is read, so every press that reaches this
            // branch starts a new two-second window.
            lastBackPressTime = currentTime;

            // 설정에 따른 백버튼 동작
            String backPressAction = getBackPressAction();

            switch (backPressAction) {
                case "immediate_exit":
                    Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 즉시 홈 이동 설정");

                    // Immediate exit hands the very first root press to the activity.
                    return false; // 즉시 상위로 전달

                case "confirmation_dialog":
                    Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 종료 확인 다이얼로그 표시");

                    showExitConfirmationDialog();

                    // The dialog decides, so the press itself is consumed.
                    return true;

                case "toast_warning":
                default:
                    Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 토스트 경고 표시");

                    // The default case also catches unknown setting values.
                    showExitConfirmationToast(true);

                    return true;
            }
        }
    }

    /**
     * 첫 입력 시 경고 토스트 표시, 경고 중 재입력 시 홈으로 이동
     */
    private void showExitConfirmationToast(boolean isShow) {
        // With false only the armed flag is cleared. With true, a press at 0 ms shows the toast
        // and arms the flag; a press at 2,500 ms is past the 2,000 ms window but before the 3,000
        // ms reset, so it reaches the else branch and goes home.
        if (!isShow) {
            isExitConfirmationShown = false;

            return;
        }

        if (!isExitConfirmationShown) {
            isExitConfirmationShown = true;

            String message = getString(R.string.text_back_press_exit_google_drive);

            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            // 3초 후 상태 초기화
            mainHandler.postDelayed(() -> {
                // Posted on mainHandler, so onDestroyView's removeCallbacksAndMessages drops it if
                // the view goes away first.
                isExitConfirmationShown = false;

            }, 3000);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationToast() 백버튼: 토스트 경고 후 재입력으로 홈 이동");

            navigateToHome();
        }
    }

    /**
     * 홈 이동 확인 다이얼로그 표시
     */
    private void showExitConfirmationDialog() {
        // Reuses the delete-confirmation layout: its icon, name and info views hold the icon,
        // title and message, and its cancel and delete buttons become continue and go home.
        if (getContext() == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvTitle = dialogView.findViewById(R.id.tvFileName);
        TextView tvMessage = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnContinue = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnGoHome = dialogView.findViewById(R.id.btnDelete);

        ivIcon.setImageResource(R.drawable.ic_cloud_24px);
        ivIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.accent_primary));

        // 다이얼로그 내용 설정
        tvTitle.setText(R.string.text_back_press_confirm_exit_title);
        tvMessage.setText(R.string.text_back_press_confirm_exit_message);

        // 버튼 텍스트 및 색상 설정
        btnContinue.setText(R.string.text_back_press_continue);
        btnGoHome.setText(R.string.text_back_press_go_home);
        btnGoHome.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.accent_primary));

        // Cancelable true lets a back press or outside tap dismiss the dialog, which has the same
        // effect as continue.
        androidx.appcompat.app.AlertDialog dialog = builder.setView(dialogView).setCancelable(true).create();

        if (dialog.getWindow() != null) {
            // The window background is replaced only when the dialog has a window.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 버튼 리스너 설정
        btnContinue.setOnClickListener(v -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationDialog() 백버튼: 사용자가 계속 사용 선택");

            dialog.dismiss();
        });

        btnGoHome.setOnClickListener(v -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationDialog() 백버튼: 사용자 확인으로 홈 이동");

            dialog.dismiss();

            navigateToHome();
        });

        dialog.show();
    }

    /**
     * 홈 화면(MainFragment)으로 이동
     */
    private void navigateToHome() {
        // Works only with a MainActivity host; otherwise nothing happens and no toast or vibration
        // is given.
        FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            // 홈 프래그먼트로 이동
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

            // The transaction replaces the container content with a new MainFragment under the tag
            // "MainFragment" and adds no back-stack entry.
            transaction.replace(R.id.frame_container, new MainFragment(), "MainFragment");
            transaction.commit();

            // UI 상태 업데이트
            mainActivity.setDrawerMenuChecked(R.id.left_main_menu_02);
            // Drawer selection and title are set to match the home screen that replaces this one.
            mainActivity.setActionBarTitle(getString(R.string.text_title_home));

            Toast.makeText(getContext(), getString(R.string.text_back_press_moved_to_home), Toast.LENGTH_SHORT).show();

            // 백버튼 처리 완료 피드백
            provideLightHapticFeedback();

            Logger.d(LOG_TAG1, LOG_TAG2, "navigateToHome() 백버튼: 홈 화면으로 이동 완료");
        }
    }

    /**
     * 검색창과 검색 관련 버튼 설정
     */
    private void setupSearchUI() {
        // Without the search box none of the search listeners are set, even if the buttons exist.
        Logger.d(LOG_TAG1, LOG_TAG2, "setupSearchUI()");

        // 검색 UI가 레이아웃에 없으면 건너뜀
        if (searchEditText == null) return;

        // ✨ 검색 기능 설정
        searchEditText.setOnEditorActionListener(
                (textView, actionId, keyEvent) -> {
                    // Only the keyboard's search action is consumed; other actions return false so
                    // default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        executeSearch();

                        return true;
                    }

                    return false;
                });

        // ✨ 텍스트 변경 시 가시성 업데이트
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 텍스트 변경 시 버튼 가시성 업데이트
                boolean hasText = charSequence.length() > 0;

                // Runs on each change, including programmatic setText calls, so restoring or
                // clearing text also switches the buttons.
                updateSearchButtonsVisibility(hasText);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // ✨ 검색 버튼
        if (buttonSearch != null) {
            // The search button and the keyboard search action both go through executeSearch.
            buttonSearch.setOnClickListener(v -> executeSearch());
        }

        // ✨ 음성검색 버튼
        if (buttonVoice != null) {
            buttonVoice.setOnClickListener(v -> startVoiceInput());
        }

        // ✨ 초기화 버튼
        if (clearButton != null) {
            // Clearing the text already hides the clear button through the TextWatcher; search
            // mode is left, which reloads the folder, only if it was on.
            clearButton.setOnClickListener(v -> {
                searchEditText.setText("");

                // 검색 모드 해제 및 전체 파일 목록 복원
                if (isSearchMode) {
                    exitSearchMode();
                }

                // 키보드 숨기기
                hideKeyboard();

                // 버튼 가시성 업데이트
                updateSearchButtonsVisibility(false);
            });
        }

        // 초기 상태 설정
        updateSearchButtonsVisibility(false);
    }

    /**
     * ✨ 음성검색 시작
     */
    private void startVoiceInput() {
        // launch throws ActivityNotFoundException when no app handles speech recognition; the
        // catch turns that into a toast.
        try {
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_voice_search_prompt));

            voiceInputLauncher.launch(speechIntent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "음성 입력 시작 오류: " + e.getMessage());

            Toast.makeText(getContext(), getString(R.string.text_voice_input_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 검색어가 비어 있지 않으면 검색 실행
     */
    private void performSearch(String query) {
        // Blank or null queries do nothing; others are trimmed before the search request.
        if (query != null && !query.trim().isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "performSearch: " + query);

            // 검색 실행
            searchFiles(query.trim());
        }
    }

    /**
     * 검색 모드 종료 후 파일 목록 다시 로딩
     */
    private void exitSearchMode() {
        // Clearing the box fires the TextWatcher; the reload then lists currentFolderId, the
        // folder that was current before the search began.
        isSearchMode = false;
        lastSearchQuery = "";

        // 검색 필드 초기화
        if (searchEditText != null) {
            searchEditText.setText("");
        }

        // 검색 버튼 가시성 업데이트
        updateSearchButtonsVisibility(false);

        // 전체 파일 목록 복원
        loadFiles();

        Logger.d(LOG_TAG1, LOG_TAG2, "exitSearchMode() 검색 모드 종료");
    }

    /**
     * The getters and setters from here on are how the helpers read and change this fragment's
     * state.
     */
    public String getCurrentFolderName() {
        return currentFolderName;
    }

    public Stack<FolderInfo> getFolderStack() {
        return folderStack;
    }

    /**
     * 폴더 스택에 폴더를 넣고 현재 폴더로 설정
     */
    public void enterFolder(String folderId, String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "enterFolder: " + folderName + " (ID: " + folderId + ")");

        // 스택이 비어 있으면 루트를 먼저 넣음
        if (folderStack.isEmpty() && !folderId.equals("root")) {
            // A root entry named My Drive is put under the first folder entered;
            // enterFolder("abc", "Docs") on an empty stack gives root then abc, and entering
            // "root" on an empty stack pushes root once.
            folderStack.push(new FolderInfo("root", getString(R.string.text_my_drive)));
        }

        folderStack.push(new FolderInfo(folderId, folderName));

        // Only the fields change; listing and title updates are left to the caller.
        setCurrentFolderId(folderId);
        setCurrentFolderName(folderName);

        Logger.d(LOG_TAG1, LOG_TAG2, "폴더 스택 크기: " + folderStack.size());
    }

    /**
     * 폴더 스택에서 현재 폴더를 빼고 이전 폴더(없으면 루트)로 설정
     */
    public void exitFolder() {
        // Example: [root, Docs, Work] pops Work and Docs becomes current; a stack with one entry
        // becomes empty and falls back to root named My Drive; an empty stack changes nothing.
        if (!folderStack.isEmpty()) {
            folderStack.pop();

            if (!folderStack.isEmpty()) {
                FolderInfo previousFolder = folderStack.peek();

                setCurrentFolderId(previousFolder.getId());
                setCurrentFolderName(previousFolder.getName());
            } else {
                setCurrentFolderId("root");
                setCurrentFolderName(getString(R.string.text_my_drive));
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "exitFolder - 남은 스택 크기: " + folderStack.size());
    }

    /**
     * Returns the live stack, so callers that push or pop change what onBackPressed checks.
     */
    public Stack<String> getNavigationStack() {
        return navigationStack;
    }

    /**
     * 검색 모드 종료 (파일 목록 다시 로딩하지 않음, 폴더 이동용)
     */
    private void exitSearchModeWithoutReload() {
        // Same as exitSearchMode without loadFiles, so the caller can set a new folder and load
        // once.
        isSearchMode = false;
        lastSearchQuery = "";

        // 검색 필드 초기화
        if (searchEditText != null) {
            searchEditText.setText("");
        }

        // 검색 버튼 가시성 업데이트
        updateSearchButtonsVisibility(false);

        Logger.d(LOG_TAG1, LOG_TAG2, "exitSearchModeWithoutReload() 검색 모드 종료 (폴더 이동용)");
    }

    /**
     * These accessors return the live objects, so helpers that change them change this fragment's
     * state directly.
     */
    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    public GoogleDriveService getDriveService() {
        return driveService;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public String getCurrentFolderId() {
        return currentFolderId;
    }

    public GoogleDriveDialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public TextView getUsageInfoView() {
        return usageInfoView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getSelectionBottomBar() {
        return selectionBottomBar;
    }

    public TextView getSelectionCountText() {
        return selectionCountText;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    public Stack<String> getTitleStack() {
        return titleStack;
    }

    public GoogleDriveFileOperations getFileOperations() {
        return fileOperations;
    }

    /**
     * The setters only assign the field; no listing reload, title or navigation update follows.
     */
    public void setAuthenticated(boolean authenticated) {
        isAuthenticated = authenticated;
    }

    public void setCurrentFolderId(String folderId) {
        this.currentFolderId = folderId;
    }

    public void setCurrentFolderName(String folderName) {
        this.currentFolderName = folderName;
    }

    /**
     * Does nothing when the layout has no progress bar.
     */
    public void showProgressBar(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * API 사용량 정보 표시
     */
    public void updateUsageInfo() {
        // Called after every listing and search result, success or error. The warning colour
        // overrides the user-key colour, and showUsageWarningIfNeeded is reached on each call
        // while the warning condition holds.
        if (!isAdded() || getContext() == null || driveService == null) return;

        if (usageInfoView == null) return;

        ApiUsageManager usageManager = driveService.getApiUsageManager();
        String usageText = getString(R.string.text_gdrive_usage_info_fmt,
                usageManager.getCurrentTier(),
                String.valueOf(usageManager.getCurrentUsage()),
                String.valueOf(usageManager.getDailyLimit()),
                String.valueOf(usageManager.getRemainingApiCalls()));

        usageInfoView.setText(usageText);

        // 사용자 키 사용 시 다른 색상
        int textColor;
        if (usageManager.isUsingUserApiKey()) {
            textColor = ContextCompat.getColor(getContext(), R.color.user_key_color);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.text_secondary);
        }

        // 경고 상태일 때 색상 변경
        if (usageManager.shouldShowUsageWarning()) {
            textColor = ContextCompat.getColor(getContext(), R.color.warning);

            // 필요시 팝업 표시
            showUsageWarningIfNeeded();
        }

        usageInfoView.setTextColor(textColor);

        Logger.d(LOG_TAG1, LOG_TAG2, "updateUsageInfo() 사용량 정보 업데이트: " + usageText);
    }

    /**
     * showUsageWarningIfNeeded 사용량 경고 팝업 표시 여부 판단
     */
    private void showUsageWarningIfNeeded() {
        // Without the user's own API key the upgrade-options dialog is shown; with one only a long
        // toast.
        if (driveService == null) return;

        ApiUsageManager usageManager = driveService.getApiUsageManager();

        if (usageManager.shouldShowUsageWarning()) {
            String warningMessage = usageManager.getUsageWarningMessage();

            // 사용자 키가 없으면 상세 업그레이드 다이얼로그 표시
            if (!usageManager.isUsingUserApiKey()) {
                dialogHelper.showUpgradeOptionsDialog(warningMessage);
            } else {
                // 사용자 키가 있으면 간단한 알림만
                Toast.makeText(getContext(), warningMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    // ========== 유틸리티 메서드 ==========

    /**
     * 저장소 접근 권한 확인
     */
    public boolean hasStoragePermission() {
        // From Android 11 the all-files access grant is checked; earlier versions return true
        // without checking any runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            // Android 10 이하에서는 별도 확인 없음
            return true;
        }
    }

    /**
     * 키보드 숨기기
     */
    private void hideKeyboard() {
        // The search box's window token is used because it is the field that opens the keyboard on
        // this screen.
        if (getActivity() != null && searchEditText != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * 검색 모드이면 검색을, 아니면 파일 목록을 다시 로딩
     */
    public void refreshCurrentView() {
        // A pending search query is rerun as a search, so the cache is not cleared on that path.
        if (isSearchMode && !lastSearchQuery.isEmpty()) {
            searchFiles(lastSearchQuery);
        } else {
            // A refresh re-reads Drive instead of answering from the listing cache.
            if (driveService != null) {
                driveService.invalidateAllCache();
            }
            loadFiles();
        }
    }

    /**
     * 네비게이션 버튼 설정
     */
    private void setupEnhancedNavigation(View view) {
        // 백버튼
        View backButton = view.findViewById(R.id.backButton);

        // Each navigation button is optional in the layout and gets a listener only if found.
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackClickImpl);
        }

        // 상위폴더 버튼
        View upButton = view.findViewById(R.id.upButton);

        if (upButton != null) {
            upButton.setOnClickListener(this::onUpClickImpl);
        }

        // 홈 버튼
        View homeButton = view.findViewById(R.id.homeButton);

        if (homeButton != null) {
            homeButton.setOnClickListener(this::onHomeClickImpl);
        }
    }

    /**
     * dp 값을 px로 변환
     */
    public int dpToPx(int i) {
        // Math.round rounds halves up: at density 2.75, 16 dp gives 44 px and 10 dp gives 27.5,
        // returned as 28.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        return Math.round(i * displayMetrics.density);
    }

    /**
     * 저장소 권한 요청 (Android 11 이상은 설정 화면으로 이동)
     */
    public void requestStoragePermission() {
        // From Android 11 the app's own all-files access screen is opened; if that fails the
        // general list is tried, and a failure there is ignored. Earlier versions ask for the
        // runtime read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                if (getContext() != null) {
                    Toast.makeText(
                            getContext(),
                            R.string.text_storage_permission_required,
                            Toast.LENGTH_LONG)
                            .show();
                }

                startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "requestStoragePermission() settings open failed: " + e.getMessage());

                try {
                    startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                } catch (Exception ignored) {
                }
            }
        } else {
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 선택 모드 진입
     */
    public void enterSelectionMode() {
        // Entering hides the upload FAB and shows the bottom bar, and the adapter is told so items
        // can be checked.
        isSelectionMode = true;

        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.VISIBLE);
        }

        // FAB 숨기기
        fabUpload.hide();

        // 어댑터에 선택 모드 알림
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "enterSelectionMode() 선택 모드 진입");
    }

    /**
     * 선택 모드 종료
     */
    public void exitSelectionMode() {
        // Selections are cleared before the adapter leaves selection mode, so no stale selection
        // remains next time.
        isSelectionMode = false;

        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.GONE);
        }

        // FAB 다시 보이기
        fabUpload.show();

        // 어댑터 선택 모드 해제
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "exitSelectionMode() 선택 모드 종료");
    }

    /**
     * 선택 개수가 0이면 선택 모드 종료, 아니면 선택 버튼 갱신
     */
    public void updateSelectionCount() {
        // Reaching zero selected items ends selection mode, so unchecking the last item closes the
        // bottom bar.
        if (adapter != null) {
            int count = adapter.getSelectedCount();

            if (count == 0) {
                // 선택된 항목이 없으면 선택 모드 종료
                exitSelectionMode();
            } else {
                selectionHelper.updateSelectionButtons();
            }
        }
    }

    /**
     * 현재 폴더 이름을 화면 제목으로 설정
     */
    public void updateTitle() {
        // Sets the host activity title, not the action-bar title handled by MainActivity in
        // onResume.
        if (getActivity() != null) {
            getActivity().setTitle(currentFolderName);
        }
    }

    // ========== Activity Result 콜백 ==========

    /**
     * 파일 선택 결과로 업로드 시작
     */
    private void onFilePickedImpl(ActivityResult result) {
        // Only a single URI from getData is read, and the picker intent does not ask for multiple
        // selection.
        Logger.d(LOG_TAG1, LOG_TAG2, "filePickerLauncher result: " + result.getResultCode());

        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri fileUri = result.getData().getData();

            if (fileUri != null) {
                fileOperations.uploadFileFromUri(fileUri);
            }
        }
    }

    /**
     * 저장소 권한 요청 결과 안내
     *
     * @param isGranted 허용 여부
     */
    private void onStoragePermissionResultImpl(Boolean isGranted) {
        // Only a toast follows the result; nothing retries the operation that needed the
        // permission.
        if (!isAdded() || getContext() == null) return;

        if (isGranted) {
            Toast.makeText(getContext(), getString(R.string.text_gdrive_storage_permission_granted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.text_storage_permission_required), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 음성 인식 결과로 검색
     *
     * @param result 음성 인식 결과
     */
    private void onVoiceResultImpl(ActivityResult result) {
        // The first recognised phrase becomes the query; setting it fires the TextWatcher, and the
        // search runs only if the search box exists.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> results = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results != null && !results.isEmpty()) {
                String query = results.get(0);

                // 음성 인식 결과를 검색창에 입력
                if (searchEditText != null) {
                    searchEditText.setText(query);
                    searchEditText.setSelection(query.length());

                    // 자동으로 검색 실행
                    performSearch(query);
                }
            }
        }
    }

    /**
     * 로그인 결과를 서비스에 전달
     *
     * @param result 로그인 결과
     */
    private void onSignInResultImpl(ActivityResult result) {
        // The fragment's own flag is not changed here; it is synced later through
        // checkAuthentication or onResume.
        Logger.d(LOG_TAG1, LOG_TAG2, "signInLauncher result: " + result.getResultCode());

        // Service에 결과 전달
        if (driveService != null) {
            driveService.handleSignInResult(result.getResultCode(), result.getData());
        }
    }

    // ========== 클릭 리스너 메서드들 ==========

    /**
     * 루트 폴더로 이동
     *
     * @param v 클릭된 뷰
     */
    private void onHomeClickImpl(View v) {
        // The three navigation buttons only delegate to navigationHelper.
        navigationHelper.navigateToRootQuick();
    }

    /**
     * 상위 폴더로 이동
     *
     * @param v 클릭된 뷰
     */
    private void onUpClickImpl(View v) {
        navigationHelper.navigateToParent();
    }

    /**
     * 이전 폴더로 이동
     *
     * @param v 클릭된 뷰
     */
    private void onBackClickImpl(View v) {
        navigationHelper.navigateBack();
    }

    /**
     * 업로드 옵션 표시
     *
     * @param v 클릭된 뷰
     */
    private void onFabClickImpl(View v) {
        // The FAB offers choosing a file or creating a folder.
        showUploadOptions();
    }

    /**
     * 선택한 파일 다운로드
     *
     * @param v 클릭된 뷰
     */
    private void onDownloadSelectedClickImpl(View v) {
        // The three selection bar actions only delegate to selectionHelper.
        selectionHelper.downloadSelectedFiles();
    }

    /**
     * 선택한 파일 삭제
     *
     * @param v 클릭된 뷰
     */
    private void onDeleteSelectedClickImpl(View v) {
        selectionHelper.deleteSelectedFiles();
    }

    /**
     * 선택한 파일 이동
     *
     * @param v 클릭된 뷰
     */
    private void onMoveSelectedClickImpl(View v) {
        selectionHelper.moveSelectedFiles();
    }

    /**
     * BackPressHandler 구현: 선택 모드, 검색 모드, 폴더 이동, 루트 순으로 처리
     */
    @Override
    public boolean onBackPressed() {
        // Order of checks: selection mode, then search mode, then a non-empty navigationStack,
        // then root handling. For example, searching while in selection mode takes two presses to
        // leave both.
        Logger.d(LOG_TAG1, LOG_TAG2, LOG_TAG1 + ".onBackPressed() called");

        // 🆕 선택 모드에서 백버튼 처리
        if (isSelectionMode) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 선택 모드 종료");
            exitSelectionMode();

            return true;
        }

        // 검색 모드에서 백버튼 처리
        if (isSearchMode) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 검색 모드 종료");
            exitSearchMode();

            return true;
        }

        // 🆕 폴더 스택이 있으면 이전 폴더로 이동
        if (!navigationStack.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 상위 폴더로 이동");
            navigationHelper.navigateBack();
            // A short vibration confirms each folder-level back step.
            provideLightHapticFeedback();

            return true;
        } else {
            // 루트에서는 설정에 따른 백버튼 처리
            return handleRootBackPress();
        }
    }

    /**
     * 선택 모드 하단 바 버튼 설정
     *
     * @param view 루트 뷰
     */
    private void setupSelectionMode(View view) {
        // Finds the bar and count again only if initializeViews left them null; each of the three
        // buttons is optional.
        Logger.d(LOG_TAG1, LOG_TAG2, "setupSelectionMode()");

        if (view == null) return;

        // 선택 모드 UI 컴포넌트 찾기
        if (selectionBottomBar == null) {
            selectionBottomBar = view.findViewById(R.id.selectionBottomBar);
        }

        if (selectionCountText == null) {
            selectionCountText = view.findViewById(R.id.selectionCountText);
        }

        // 버튼들 찾기
        View btnDownload = view.findViewById(R.id.btnDownloadSelected);
        View btnDelete = view.findViewById(R.id.btnDeleteSelected);
        View btnMove = view.findViewById(R.id.btnMoveSelected);

        // 버튼 리스너 설정
        if (btnDownload != null) {
            btnDownload.setOnClickListener(this::onDownloadSelectedClickImpl);
        }

        if (btnDelete != null) {
            btnDelete.setOnClickListener(this::onDeleteSelectedClickImpl);
        }

        if (btnMove != null) {
            btnMove.setOnClickListener(this::onMoveSelectedClickImpl);
        }
    }

    /**
     * 정렬 스피너 설정
     */
    private void setupSortSpinner() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupSortSpinner()");

        // Spinner positions 0 to 3 are name, date, size and type, the same order used by both
        // mapping methods below.
        if (sortSpinner == null || getContext() == null) return;

        // 정렬 옵션 텍스트 준비
        String[] sortOptions = {
                getString(R.string.text_sort_by_name),
                getString(R.string.text_sort_by_date),
                getString(R.string.text_sort_by_size),
                getString(R.string.text_sort_by_type)
        };

        // 어댑터 설정
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, sortOptions);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);

        // 현재 저장된 정렬 타입에 따라 선택 설정
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String currentSortType = prefs.getString("PREF_GOOGLE_SORT_TYPE", "name");
        int selectedPosition = getSortPositionFromType(currentSortType);

        // Passing false sets the position without animating.
        sortSpinner.setSelection(selectedPosition, false); // 애니메이션 없이 설정

        // 선택 리스너 설정
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean isFirstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 초기 설정 시 리스너가 호출되는 것을 방지
                if (isFirstSelection) {
                    // The first callback is skipped so the initial position set above does not
                    // call toggleSort.
                    isFirstSelection = false;

                    return;
                }

                // Only selections after the first go to toggleSort with the mapped type key.
                String sortType = getSortTypeFromPosition(position);

                // 정렬 실행 (fileOperations의 toggleSort 호출)
                if (fileOperations != null) {
                    fileOperations.toggleSort(sortType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 아무것도 선택되지 않았을 때
            }
        });
    }

    /**
     * 정렬 타입을 스피너 위치로 변환
     *
     * @param sortType 정렬 타입
     * @return 스피너 위치
     */
    private int getSortPositionFromType(String sortType) {
        // Unknown stored types map to position 0, the name entry.
        switch (sortType) {
            case "date": {
                return 1;
            }
            case "name": {
                return 0;
            }
            case "size": {
                return 2;
            }
            case "type": {
                return 3;
            }
            default: {
                return 0; // 기본값: 이름순
            }
        }
    }

    /**
     * 스피너 위치를 정렬 타입으로 변환
     *
     * @param position 스피너 위치
     * @return 정렬 타입
     */
    private String getSortTypeFromPosition(int position) {
        // Positions outside 0 to 3 map to "name".
        switch (position) {
            case 0: {
                return "name";
            }
            case 1: {
                return "date";
            }
            case 2: {
                return "size";
            }
            case 3: {
                return "type";
            }
            default: {
                return "name";
            }
        }
    }

    /**
     * 업로드할 파일 선택기 실행
     */
    private void selectFileToUpload() {
        // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE, shown in a chooser, returns
        // one URI to onFilePickedImpl.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        filePickerLauncher.launch(Intent.createChooser(intent, getString(R.string.text_select_file_to_upload)));
    }

    /**
     * 업로드 옵션 다이얼로그 표시
     */
    private void showUploadOptions() {
        // Option index 0 opens the file picker and 1 the create-folder dialog.
        String[] options = {getString(R.string.text_select_file), getString(R.string.text_create_folder)};

        new androidx.appcompat.app.AlertDialog.Builder(getContext()).setTitle(getString(R.string.text_upload_options)).setItems(options,
                (dialog, which) -> {
                    switch (which) {
                        case 0: // 파일 선택
                            selectFileToUpload();
                            break;

                        case 1: // 폴더 생성
                            dialogHelper.showCreateFolderDialog();
                            break;
                    }
                }).show();
    }

    /**
     * FAB 클릭 시 업로드 옵션 표시
     */
    private void setupFab() {
        // The FAB is used directly, so the layout must contain it.
        fabUpload.setOnClickListener(this::onFabClickImpl);
    }

    private void executeSearch() {
        // The keyboard action and the search button both end here; the trimmed text is searched,
        // or a toast asks for a query when it is empty.
        if (searchEditText == null) return;

        String query = searchEditText.getText().toString().trim();

        if (!query.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "executeSearch: " + query);
            hideKeyboard();
            performSearch(query);
        } else {
            showSafeToast(getString(R.string.text_enter_search_query), Toast.LENGTH_SHORT);
        }
    }

    private void setupSwipeRefresh() {
        // Swipe-to-refresh takes the same path as the refresh menu item.
        swipeRefreshLayout.setOnRefreshListener(this::refreshCurrentView);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
    }

    /**
     * RecyclerView와 어댑터 설정
     */
    private void setupRecyclerView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupRecyclerView()");

        // This fragment is passed as the click listener, so taps, long presses and option clicks
        // come back to the three methods below.
        adapter = new CloudFileAdapter(getContext(), new ArrayList<>(), this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
    }

    /**
     * 폴더는 열고 파일은 미리보기
     *
     * @param file 클릭된 항목
     */
    @Override
    public void onFileClick(CloudFile file) {
        // Tapping a folder in search results resets both stacks to a single root entry and opens
        // it directly; since navigationStack is then not empty, the next back press goes through
        // navigateBack instead of the root handling.
        if (file.isFolder()) {
            // 검색 모드일 때는 검색을 끝내고 해당 폴더로 바로 이동
            if (isSearchMode) {
                // 현재 검색 모드를 종료하고 일반 모드로 전환
                exitSearchModeWithoutReload(); // 파일 다시 로딩 없이 검색 상태만 해제

                // 스택을 초기화하고 루트에서 새로 시작
                navigationStack.clear();
                titleStack.clear();

                // 루트를 스택에 넣고 선택한 폴더를 현재 위치로 설정
                navigationStack.push("root");
                titleStack.push(getString(R.string.text_google_drive));
                currentFolderId = file.getId();
                currentFolderName = file.getName();

                updateTitle();
                navigationHelper.updateNavigationUI();
                loadFiles(); // 새로운 폴더의 파일 로딩

                Logger.d(LOG_TAG1, LOG_TAG2, "검색 결과에서 폴더로 이동: " + file.getName());
            } else {
                // 일반 모드: 기존 navigateToFolder 메서드 사용
                navigationHelper.navigateToFolder(file);
            }
        } else {
            // 파일 미리보기
            fileOperations.showFilePreview(file);
        }
    }

    /**
     * 롱클릭 시 선택 모드 진입 및 항목 선택 토글
     *
     * @param file 롱클릭된 항목
     */
    @Override
    public void onFileLongClick(CloudFile file) {
        // 롱클릭으로 선택 모드 진입 및 항목 선택
        if (!isSelectionMode) {
            enterSelectionMode();
        }

        // 현재 파일 선택/해제
        adapter.toggleSelection(file);
        updateSelectionCount();
    }

    /**
     * 파일 옵션 다이얼로그 표시
     *
     * @param file 대상 항목
     */
    @Override
    public void onFileOptionsClick(CloudFile file) {
        // Does nothing while fileOperations is null.
        if (fileOperations != null) {
            fileOperations.showFileOptionsDialog(file);
        }
    }

    // ========== 헬퍼 메서드들 ==========

    // 짧은 진동 피드백
    public void provideLightHapticFeedback() {
        // A 30 ms single pulse at default amplitude, played only when the device reports a
        // vibrator; any exception is logged.
        if (getContext() == null) return;

        try {
            VibrationEffect effect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(effect);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "provideLightHapticFeedback() 햅틱 피드백 오류: " + e.getMessage());
        }
    }

    /**
     * 네트워크 사용 가능 여부 확인
     *
     * @return 인터넷 연결이 있으면 true
     */
    public boolean isNetworkAvailable() {
        // True only when the active network reports the internet capability; a missing context
        // gives false and an exception gives true.
        if (getContext() == null) return false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "isNetworkAvailable() 네트워크 상태 확인 오류: " + e.getMessage());

            return true; // 오류 시 기본적으로 네트워크 사용 가능으로 간주
        }
    }

    /**
     * 폴더 스택 항목 (폴더 ID, 이름)
     */
    public static class FolderInfo {
        /**
         * Immutable id and name pair pushed by enterFolder and read by exitFolder.
         */
        private final String id;
        private final String name;

        public FolderInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
