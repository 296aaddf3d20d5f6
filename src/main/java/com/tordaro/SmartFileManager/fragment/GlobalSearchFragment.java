/*
 * Searches the device's MediaStore files table by file name and lists the matches with a type
 * filter, sorting, search history and per-file actions. A query from the text box, the keyboard,
 * voice input or a history entry goes to performSearch. It records the query, shows the loading
 * state and runs searchFiles on a single-thread executor. Results come back on the UI thread into
 * searchResults, and applyTypeFilter copies the matching rows into filteredResults, sorts them and
 * refreshes the view. The results adapter holds that same filteredResults list, so filters, sorts,
 * deletes and renames change it in place and then notify the adapter.
 */
package com.tordaro.SmartFileManager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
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
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.ApkInstallerActivity;
import com.tordaro.SmartFileManager.activity.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activity.PdfReaderActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypeParser;
import com.tordaro.SmartFileManager.util.MimeTypes;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BundleBuilder;
import unnamed.MenuIconHelper;
import unnamed.ExceptionMessages;

/**
 * GlobalSearchFragment - 전역 파일 검색
 */
public class GlobalSearchFragment extends Fragment {

    /**
     * Both tags are passed together as the first two arguments of every Logger call in this class.
     */
    private static final String LOG_TAG1 = "GlobalSearchFragment";
    private static final String LOG_TAG2 = "FM";

    // MIME 타입 관리
    private MimeTypes mMimeTypes;

    // 자동완성 히스토리
    private SearchHistoryManager historyManager;

    /**
     * 자동완성 히스토리 팝업 PopupWindow
     */
    private PopupWindow historyPopup;
    /**
     * The popup's view, list and adapter are rebuilt each time showHistoryPopup creates a new
     * popup; refreshHistoryList reuses historyAdapter only while a popup is showing.
     */
    private View historyPopupView;
    private RecyclerView historyRecyclerView;
    private SearchHistoryAdapter historyAdapter;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * One worker thread runs both searches and multi-file deletes, so tasks run one at a time in
     * submission order, and a delete queued behind a running search waits for it. It is created in
     * onCreate and shut down in onDestroy.
     */
    private ExecutorService searchExecutor;

    // 정적 필터 정의
    private static final Set<String> IMAGE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "svg", "ico", "tiff", "tif"
    )));
    /**
     * The extension sets hold lowercase names without the dot, and every caller lowercases
     * getExtension's result before the lookup. No extension appears in more than one of the nine
     * sets, so a file matches at most one named type filter. The sets drive the type filter, the
     * "other" test, the choice of thumbnail or badge, and getFileIcon.
     */
    private static final Set<String> VIDEO_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "mpeg", "mpg", "ts"
    )));
    private static final Set<String> AUDIO_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "ogg", "wav", "wma", "opus", "amr", "mid", "midi"
    )));
    private static final Set<String> PDF_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "pdf"
    )));
    private static final Set<String> DOCUMENT_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "hwp", "hwpx",
            "odt", "ods", "odp", "csv", "xml", "json", "html", "htm", "md", "log"
    )));
    private static final Set<String> EBOOK_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "epub", "mobi", "azw", "azw3", "fb2", "djvu", "cbz", "cbr"
    )));
    private static final Set<String> APK_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "apk", "xapk", "apks", "apkm"
    )));
    private static final Set<String> ARCHIVE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "lz", "cab", "iso"
    )));
    /**
     * Subtitle files get no thumbnail and have no entry in the badge colour switch, so in the list
     * they show the default-coloured extension badge.
     */
    private static final Set<String> SUBTITLE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "srt",   // SubRip
            "smi",   // SAMI
            "ass",   // Advanced SubStation Alpha
            "sub",   // MicroDVD
            "ssa",   // SubStation Alpha
            "vtt"    // WebVTT
    )));

    // UI 컴포넌트
    private EditText searchEditText;
    private ImageButton voiceButton;
    private ImageButton searchButton;
    private ImageButton clearButton;

    private AppCompatSpinner typeFilterSpinner;
    private AppCompatSpinner sortSpinner;
    private TextView summaryTextView;
    private RecyclerView recyclerView;
    private FrameLayout adContainerView;

    /**
     * showLoading, updateUI and resetSearch each leave just one state visible: loading, the
     * initial guide, the empty message, or the list with its summary.
     */
    private View loadingView;
    private View initialView;
    private View emptyView;

    private SearchResultsAdapter adapter;
    private AdmobBannerManager bannerAdManager;

    // 데이터
    private List<FileData> searchResults = new ArrayList<>();
    /**
     * This list object is handed to the adapter in setupRecyclerView. It is cleared and refilled
     * in place and never reassigned, so the adapter always sees the current rows. searchResults
     * above keeps the unfiltered query result, and every type-filter change rebuilds from it.
     */
    private List<FileData> filteredResults = new ArrayList<>();
    /**
     * Empty means no search has run since creation or the last reset. The type spinner re-filters
     * only when this is non-empty.
     */
    private String currentQuery = "";
    private String currentTypeFilter = "";
    /**
     * Sort kind 1 sorts by name and 2 by date. Sort type "1" is ascending and "2" is descending.
     * These defaults match the preference defaults read in setupSortSpinner, and
     * sortFilteredResults treats any kind other than 2 as a name sort.
     */
    private int currentSortKind = 1;
    private String currentSortType = "1";

    // 음성 입력용 ActivityResultLauncher
    private ActivityResultLauncher<Intent> voiceInputLauncher;

    // 멀티 선택 모드
    private boolean isSelectionMode = false;
    /**
     * Selection is keyed by file path, so it survives re-filtering and resorting while the same
     * paths stay in the list. It is emptied by finishActionMode and by onDestroyActionMode.
     */
    private final Set<String> selectedPaths = new HashSet<>();
    /**
     * Non-null only while the support action mode started by enterSelectionMode is active.
     */
    private ActionMode actionMode;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the selection menu whose delete and cancel ids are handled in
            // onActionItemClicked.
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu needed no update. The title is set
            // separately through updateActionModeTitle.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();

            if (itemId == R.id.action_delete_selected) {
                // Deletion waits for the confirm dialog, and the selection stays active until the
                // background delete reports back.
                showMultiDeleteConfirmDialog();
                return true;
            } else if (itemId == R.id.action_cancel_selection) {
                finishActionMode();
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode closes, including through the system back or done control, so
            // the selection state is reset here as well. finishActionMode resets the same state
            // and its finish() call also ends up here, so the result is the same on either path.
            actionMode = null;
            isSelectionMode = false;
            selectedPaths.clear();
            if (adapter != null) {
                // A full refresh clears the selection indicator and activated state on every row.
                adapter.notifyDataSetChanged();
            }
        }
    };

    public GlobalSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Sets up the objects that outlive the view: the executor, the history store, the MIME table
     * and the voice launcher. The launcher is registered here, before the fragment starts, as the
     * Activity Result API requires.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        searchExecutor = Executors.newSingleThreadExecutor();

        // 히스토리 매니저 초기화
        historyManager = new SearchHistoryManager(requireContext());

        // MIME 타입 로드
        getMimeTypes();

        // 음성 입력 ActivityResultLauncher 초기화
        voiceInputLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onVoiceResult
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView(
                "FILE_GlobalSearchFragment",
                "FILE_GlobalSearchFragment");

        // initViews must run before the setup calls that use the views. setupSortSpinner loads the
        // saved sort before restoreLastSearch starts a search, so the first results come out in
        // the saved order. The adapter also exists before any results can arrive.
        setupMenu();
        initViews(view);
        setupTypeFilter();
        setupSortSpinner();
        setupListeners();
        setupRecyclerView();
        setupAds(view);

        // 마지막 검색어 복원 (searchEditText 초기화 후 실행)
        restoreLastSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks that the fragment is added and has a context before touching the host activity.
        if (!isAdded() || getContext() == null) return;
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        // Only a MainActivity host gets its title and drawer selection updated; any other host
        // skips this step.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(8);
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_search);
        }

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 프래그먼트가 백그라운드로 가면 팝업 닫기
        hideHistoryPopup();
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // 팝업 리소스 정리
        hideHistoryPopup();
        // RecyclerView 어댑터 해제
        if (recyclerView != null) {
            // Detaching the adapter lets the RecyclerView drop its reference to it. As an inner
            // class, the adapter also refers to this fragment.
            recyclerView.setAdapter(null);
        }
        // 배너 광고 리소스 정리
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            // Setting the manager to null makes showBannerAd build a new one when the next view is
            // created.
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued searches and deletes finish but rejects new tasks. Those tasks
        // check isAdded or getActivity before posting results back.
        if (searchExecutor != null && !searchExecutor.isShutdown()) {
            searchExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Every id must exist in the inflated layout, because most setup methods use these fields
     * without null checks.
     */
    private void initViews(View view) {
        searchEditText = view.findViewById(R.id.searchEditText);
        voiceButton = view.findViewById(R.id.buttonVoice);
        searchButton = view.findViewById(R.id.searchButton);
        clearButton = view.findViewById(R.id.buttonClear);
        typeFilterSpinner = view.findViewById(R.id.typeFilterSpinner);
        sortSpinner = view.findViewById(R.id.sortSpinner);
        summaryTextView = view.findViewById(R.id.summaryTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        initialView = view.findViewById(R.id.initialView);
        emptyView = view.findViewById(R.id.emptyView);
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                Context context = getContext();
                if (context == null) return;

                // Clearing first keeps the common items from being added twice when the menu is
                // rebuilt.
                menu.clear();
                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                if (!isAdded()) return false;

                // The shared helper handles the common overflow items; any other item is left to
                // other menu providers.
                if (OverflowMenuHelper.handleCommonMenuItem(GlobalSearchFragment.this, item.getItemId())) {
                    return true;
                }

                return false;
            }
        };

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Binding the provider to the view lifecycle at RESUMED shows these items only while this
        // view is resumed, and removes them when the view is destroyed.
        activity.addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void setupTypeFilter() {
        // Spinner positions follow the order of the string array. The typeValues table in
        // onItemSelected must keep that same order.
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.text_type_filter_options,
                android.R.layout.simple_spinner_item
        );
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeFilterSpinner.setAdapter(typeAdapter);

        typeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 타입 필터 (0=All, 1=Image, 2=Video, 3=Audio, 4=PDF, 5=Document, 6=Ebook, 7=APK, 8=Archive, 9=Subtitle, 10=Other)
                String[] typeValues = {"", "image", "video", "audio", "pdf", "document", "ebook", "apk", "archive", "subtitle", "other"};
                // Example: position 3 gives "audio". An out-of-range position falls back to "",
                // which means no filter.
                currentTypeFilter = (position >= 0 && position < typeValues.length) ? typeValues[position] : "";

                // With no query there are no results to filter, so only the stored filter changes;
                // the next search applies it through applyTypeFilter.
                if (!currentQuery.isEmpty()) {
                    applyTypeFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSortSpinner() {
        if (sortSpinner == null) return;

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(requireContext());

        try {
            // Sort settings are stored as strings. A stored kind that does not parse as an int
            // falls back to 1, which sorts by name.
            currentSortKind = Integer.parseInt(sPref.getString("PREFERENCE_SEARCH_SORT_KIND", "1"));
        } catch (NumberFormatException e) {
            currentSortKind = 1;
        }

        currentSortType = sPref.getString("PREFERENCE_SEARCH_SORT_TYPE", "1");

        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.text_sort_kind_full_view,
                android.R.layout.simple_spinner_item
        );
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        // 초기 선택 설정
        int initialPosition = 0;
        // Example: kind 2 with type "2" selects position 3, date descending. Any combination not
        // listed leaves position 0, while the fields keep their stored values.
        if (currentSortKind == 1 && "1".equals(currentSortType)) {
            initialPosition = 0; // Name Ascending
        } else if (currentSortKind == 1 && "2".equals(currentSortType)) {
            initialPosition = 1; // Name Descending
        } else if (currentSortKind == 2 && "1".equals(currentSortType)) {
            initialPosition = 2; // Date Ascending
        } else if (currentSortKind == 2 && "2".equals(currentSortType)) {
            initialPosition = 3; // Date Descending
        }
        // The selection is set with animation off, before the listener is attached. If the spinner
        // still reports this initial selection to the listener, the equality check below finds no
        // change and returns.
        sortSpinner.setSelection(initialPosition, false);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 0: Name Ascending, 1: Name Descending, 2: Date Ascending, 3: Date Descending

                int newSortKind;
                String newSortType;

                // Example: position 2 maps to kind 2 and type "1", date ascending. Any position
                // other than 1 to 3 falls back to name ascending.
                switch (position) {
                    case 1: // Name Descending
                        newSortKind = 1;
                        newSortType = "2";
                        break;
                    case 2: // Date Ascending
                        newSortKind = 2;
                        newSortType = "1";
                        break;
                    case 3: // Date Descending
                        newSortKind = 2;
                        newSortType = "2";
                        break;
                    default: // Name Ascending
                        newSortKind = 1;
                        newSortType = "1";
                        break;
                }

                // 값 변경 없으면 중복 실행 방지
                if (newSortKind == currentSortKind && newSortType.equals(currentSortType)) {
                    return;
                }

                // The new values are saved with apply(), which writes in the background.
                // setupSortSpinner reads the same keys back the next time a view is created.
                currentSortKind = newSortKind;
                currentSortType = newSortType;

                // 정렬 설정 저장
                sPref.edit()
                        .putString("PREFERENCE_SEARCH_SORT_KIND", String.valueOf(currentSortKind))
                        .putString("PREFERENCE_SEARCH_SORT_TYPE", currentSortType)
                        .apply();

                // 결과 반영
                if (!filteredResults.isEmpty()) {
                    // Only the filtered list is resorted here. searchResults keeps the query's
                    // order, and applyTypeFilter sorts again after each re-filter.
                    sortFilteredResults();
                    updateUI();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupListeners() {
        // 음성 버튼
        voiceButton.setOnClickListener(v -> startVoiceInput());

        // 검색 버튼
        searchButton.setOnClickListener(v -> {
            // ExceptionMessages.textOf supplies the box text. An empty result does nothing, so the
            // previous results stay on screen.
            String query = ExceptionMessages.textOf(searchEditText);
            if (!query.isEmpty()) {
                hideKeyboard();
                hideHistoryPopup();
                performSearch(query);
            }
        });

        // X 버튼 - 상태 초기화
        clearButton.setOnClickListener(v -> resetSearch());

        // 키보드 검색 버튼
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The search action is consumed even when the text is empty, so the keyboard does not
            // run its default handling for it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = ExceptionMessages.textOf(searchEditText);
                if (!query.isEmpty()) {
                    hideKeyboard();
                    hideHistoryPopup();
                    performSearch(query);
                }
                return true;
            }
            return false;
        });

        // 텍스트 변경 감지
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls from voice input, history and
                // reset, so the X button always follows what the box contains.
                updateClearButtonVisibility();
            }
        });

        // 포커스 변경 시 히스토리 팝업 토글
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus opens the popup on the first tap. The click listener below covers taps when
            // the box already has focus, because those fire no focus change.
            if (hasFocus && historyManager.hasHistory()) {
                // 포커스 시 히스토리 있으면 표시
                showHistoryPopup();
            } else {
                // 그 외에는 히스토리 팝업 숨김
                hideHistoryPopup();
            }
        });

        // 클릭 시 히스토리 팝업 표시 (이미 포커스된 상태에서)
        searchEditText.setOnClickListener(v -> {
            if (historyManager.hasHistory()) {
                showHistoryPopup();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the filteredResults object itself, not a copy, which is why later code
        // changes that list in place.
        adapter = new SearchResultsAdapter(filteredResults);
        recyclerView.setAdapter(adapter);
    }

    private void setupAds(View view) {
        // 광고 초기화 및 데이터 수집 동의가 허용된 경우에만 광고 표시
        adContainerView = view.findViewById(R.id.ad_view_container);
        // post delays the banner setup until the container is attached to the window and the UI
        // thread reaches the queued call.
        adContainerView.post(this::showBannerAd);
    }

    /**
     * 배너 광고 표시
     */
    private void showBannerAd() {
        // The manager is created once for each view and reused by later calls; onDestroyView
        // clears it.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void updateClearButtonVisibility() {
        // 콜백 발생 시 뷰 유효성 확인
        if (clearButton == null) return;

        // The button is visible only while the box holds at least one character. Otherwise it is
        // GONE, so it takes up no layout space.
        boolean hasText = searchEditText != null && searchEditText.getText().length() > 0;
        clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        if (!isAdded() || getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchEditText != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    private void startVoiceInput() {
        // The prompt reuses the search hint. If no speech recognizer activity exists, launch
        // throws ActivityNotFoundException, and the catch below shows a toast.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_hint));

        try {
            voiceInputLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.text_voice_input_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void onVoiceResult(ActivityResult result) {
        // A cancelled result or an empty list changes nothing. Otherwise the first candidate goes
        // into the box and is searched at once, which also records it in history.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> results = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                String spokenText = results.get(0);
                searchEditText.setText(spokenText);
                performSearch(spokenText);
            }
        }
    }

    private void getMimeTypes() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getMimeTypes()");
        MimeTypeParser mtp = new MimeTypeParser();

        // Parses the bundled MIME table once for each fragment instance. On an XML or IO error
        // mMimeTypes stays null, and openFile then falls back to FileUtils for every file.
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "XmlPullParserException - " + e);
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.describe(e, "IOException - "));
        }
    }

    // ===== 히스토리 PopupWindow 메서드 =====

    /**
     * 히스토리 팝업 표시 (표시할 때마다 새로 생성)
     */
    private void showHistoryPopup() {
        // The attach check comes first because this can be triggered from focus and click
        // callbacks while the fragment is leaving.
        if (!isAdded() || getContext() == null) return;

        // 이미 표시 중이면 데이터만 새로고침
        if (historyPopup != null && historyPopup.isShowing()) {
            refreshHistoryList();
            return;
        }

        Context context = getContext();
        if (context == null) return;

        // 팝업 뷰 생성
        historyPopupView = LayoutInflater.from(context)
                .inflate(R.layout.popup_search_history, null);

        // RecyclerView 설정
        historyRecyclerView = historyPopupView.findViewById(R.id.recyclerHistory);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // 어댑터 생성
        historyAdapter = new SearchHistoryAdapter(
                historyManager.getHistory(),
                this::onHistoryItemClick,
                this::onHistoryItemDelete
        );
        historyRecyclerView.setAdapter(historyAdapter);

        // 전체 삭제 버튼 리스너
        TextView clearAllButton = historyPopupView.findViewById(R.id.buttonClearAll);
        clearAllButton.setOnClickListener(this::clearSearchHistory);

        // PopupWindow 생성
        historyPopup = new PopupWindow(
                historyPopupView,
                searchEditText.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        // 외부 터치 시 닫힘
        historyPopup.setOutsideTouchable(true);

        // 팝업이 포커스를 가져가지 않음
        historyPopup.setFocusable(false);

        // The setFocusable(false) above overrides the true passed to the constructor, so typing
        // continues in the search box while the list is open. The popup width is copied from the
        // search box at the moment it is shown.
        historyPopup.setElevation(8f);
        // Any dismissal, including a touch outside the popup, clears the field, so the next show
        // builds a fresh popup instead of refreshing a closed one.
        historyPopup.setOnDismissListener(() -> historyPopup = null);

        // searchEditText 아래에 표시
        historyPopup.showAsDropDown(searchEditText, 0, 4);
    }

    /**
     * 히스토리 팝업 숨김
     */
    private void hideHistoryPopup() {
        // Does nothing when no popup is showing, so lifecycle and click paths can call it without
        // checking first.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyPopup = null;
        }
    }

    /**
     * 히스토리 목록 새로고침
     */
    private void refreshHistoryList() {
        // Only an existing popup has an adapter; before the first show this does nothing.
        if (historyAdapter != null) {
            historyAdapter.updateData(historyManager.getHistory());
        }
    }

    /**
     * 히스토리 항목 클릭 (검색어 재실행)
     */
    private void onHistoryItemClick(String query) {
        // The popup closes before the text is replaced. The cursor moves to the end of the query,
        // the keyboard hides, and the search runs again, which records the query in history again.
        hideHistoryPopup();
        searchEditText.setText(query);
        searchEditText.setSelection(query.length());
        hideKeyboard();
        performSearch(query);
    }

    /**
     * 히스토리 항목 삭제
     */
    private void onHistoryItemDelete(String query) {
        // The history manager is the source of truth. After removing the last entry the popup
        // closes; otherwise the list is reloaded from the manager.
        historyManager.removeSearch(query);

        if (!historyManager.hasHistory()) {
            hideHistoryPopup();
        } else {
            refreshHistoryList();
        }
    }

    /**
     * 전체 히스토리 삭제
     */
    private void clearSearchHistory(View v) {
        // Clears every stored entry, closes the popup, and confirms with a toast if a context is
        // still available.
        historyManager.clearAll();
        hideHistoryPopup();
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.text_history_cleared, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 마지막 검색어 복원 (히스토리의 가장 최근 검색어 표시)
     */
    private void restoreLastSearch() {
        // Index 0 of the history is taken as the latest query. Because this runs in every
        // onViewCreated, coming back to this screen through the back stack runs that search again
        // automatically.
        if (historyManager == null) return;

        List<SearchHistoryManager.HistoryItem> history = historyManager.getHistory();
        if (!history.isEmpty()) {
            String lastQuery = history.get(0).getQuery();
            if (lastQuery != null && !lastQuery.isEmpty()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "restoreLastSearch() - 마지막 검색어 복원: " + lastQuery);
                searchEditText.setText(lastQuery);
                searchEditText.setSelection(lastQuery.length());
                updateClearButtonVisibility();
                // 자동 검색 실행
                performSearch(lastQuery);
            }
        }
    }

    private void performSearch(String query) {
        // currentQuery is set before the background work starts, so a type-filter change made
        // while loading counts as having a query.
        currentQuery = query;
        Logger.d(LOG_TAG1, LOG_TAG2, "performSearch() - query: " + query);

        // 검색 실행 시점에 히스토리 추가
        historyManager.addSearch(query);

        showLoading();

        Context context = getContext();
        // The context is captured here on the UI thread and handed to the worker, so the worker
        // never calls getContext itself.
        if (context == null) return;

        // 백그라운드 스레드에서 검색
        searchExecutor.execute(() -> runSearchInBackground(context, query));
    }

    private void runSearchInBackground(Context appContext, String query) {
        // Runs on the executor thread. isAdded is checked before posting, and onSearchResultsReady
        // checks again on the UI thread, because the fragment can detach in between.
        List<FileData> results = searchFiles(appContext, query);

        Activity activity = getActivity();
        if (!isAdded() || activity == null) return;

        activity.runOnUiThread(() -> onSearchResultsReady(results));
    }

    private List<FileData> searchFiles(Context context, String query) {
        List<FileData> results = new ArrayList<>();

        try {
            // Matches names that contain the query anywhere. The query is bound as an argument,
            // but LIKE still treats % and _ inside it as wildcards. SQLite's LIKE ignores case for
            // ASCII letters, so "IMG" matches "img_1.jpg". Rows without a name or file path are
            // excluded in SQL.
            String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?"
                    + " AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " IS NOT NULL"
                    + " AND " + MediaStore.Files.FileColumns.DATA + " IS NOT NULL";
            String[] selectionArgs = new String[]{"%" + query + "%"};

            // 최근 수정순 정렬
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

            // A null projection returns every column of the external files table. The needed
            // columns are looked up by name below, and rows arrive newest-modified first.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    null,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            // A null cursor gives an empty result list.
            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                    int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                    int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

                    // If any expected column is missing, the search returns an empty list instead
                    // of reading with an index of -1. The finally block still closes the cursor.
                    if (nameIndex < 0 || dataIndex < 0 || sizeIndex < 0 || dateIndex < 0 || mimeIndex < 0) {
                        return results;
                    }
                    // 최대 500개까지
                    while (cursor.moveToNext() && results.size() < 500) {
                        // The 500-row cap counts only rows kept after the existence check, and the
                        // loop stops once 500 have been collected.
                        String name = cursor.getString(nameIndex);
                        String path = cursor.getString(dataIndex);
                        long size = cursor.getLong(sizeIndex);
                        // DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds;
                        // for example, 1,000 s becomes 1,000,000 ms.
                        long dateModified = cursor.getLong(dateIndex) * 1000L; // Convert to milliseconds
                        String mimeType = cursor.getString(mimeIndex);

                        if (name != null && path != null) {
                            File file = new File(path);
                            // Rows whose path does not exist on disk are skipped, at the cost of
                            // one file-system check per row.
                            if (file.exists()) {
                                // A null MIME type from the index is stored as "" here.
                                FileData fileData = new FileData(
                                        name,
                                        path,
                                        size,
                                        dateModified,
                                        mimeType != null ? mimeType : "",
                                        ""
                                );
                                results.add(fileData);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the rows gathered before it are still returned.
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("Error searching files: ", e));
        }

        return results;
    }

    private void onSearchResultsReady(List<FileData> results) {
        if (!isAdded() || getView() == null) return;

        // Each result set replaces the previous one completely. Because the executor runs searches
        // in order, the last search submitted is the last to arrive here.
        searchResults.clear();
        searchResults.addAll(results);
        applyTypeFilter();
    }

    private void applyTypeFilter() {
        // Rebuilds filteredResults in place from the full set, so switching filters never loses
        // rows that an earlier filter hid.
        filteredResults.clear();

        for (FileData item : searchResults) {
            if (matchesTypeFilter(item)) {
                filteredResults.add(item);
            }
        }

        // 필터링된 결과 정렬
        sortFilteredResults();

        updateUI();
    }

    /**
     * 현재 정렬 설정에 따라 필터링된 결과 정렬 (2개 이상일 때)
     */
    private void sortFilteredResults() {
        // With zero or one row there is nothing to sort.
        if (filteredResults == null || filteredResults.size() < 2) return;

        // Comparator 생성
        Comparator<FileData> comparator;

        // sortKind: 1=이름, 2=날짜
        if (currentSortKind == 2) {
            // 날짜 기준 정렬
            comparator = Comparator.comparingLong(FileData::getDateAdded);
        } else {
            // 이름 기준 정렬 (대소문자 무시)
            comparator = (first, second) -> first.getName().compareToIgnoreCase(second.getName());
        }

        // sortType: "1"=오름차순, "2"=내림차순
        if ("2".equals(currentSortType)) {
            // reversed() flips the whole comparator, so name descending puts Z before A, still
            // ignoring case.
            comparator = comparator.reversed();
        }

        // List.sort is stable, so rows with equal keys keep the query's newest-modified-first
        // order. For example, two files both named "a.txt" in different folders keep that relative
        // order.
        filteredResults.sort(comparator);
    }

    /**
     * 현재 타입 필터에 확장자가 맞는지 확인
     */
    private boolean matchesTypeFilter(FileData item) {
        // An empty filter, the All position, keeps every row.
        if (currentTypeFilter.isEmpty()) {
            return true;
        }

        String name = item.getName();
        String extension = getExtension(name).toLowerCase();

        // Example: "README" has no extension, so it appears only under the other filter, while
        // "photo.JPG" becomes "jpg" and matches image.
        if (extension.isEmpty() && !"other".equals(currentTypeFilter)) {
            return false;
        }

        boolean matchesType;

        switch (currentTypeFilter) {
            case "image":
                matchesType = IMAGE_EXTENSIONS.contains(extension);
                break;
            case "video":
                matchesType = VIDEO_EXTENSIONS.contains(extension);
                break;
            case "audio":
                matchesType = AUDIO_EXTENSIONS.contains(extension);
                break;
            case "pdf":
                matchesType = PDF_EXTENSIONS.contains(extension);
                break;
            case "document":
                matchesType = DOCUMENT_EXTENSIONS.contains(extension);
                break;
            case "ebook":
                matchesType = EBOOK_EXTENSIONS.contains(extension);
                break;
            case "apk":
                matchesType = APK_EXTENSIONS.contains(extension);
                break;
            case "archive":
                matchesType = ARCHIVE_EXTENSIONS.contains(extension);
                break;
            case "subtitle":
                matchesType = SUBTITLE_EXTENSIONS.contains(extension);
                break;
            case "other":
                matchesType = isOtherFile(extension);
                break;
            // Any filter string not in the table keeps the row.
            default:
                matchesType = true;
                break;
        }

        return matchesType;
    }

    /**
     * A file counts as other when it has no extension or its extension is in none of the nine
     * sets. For example, "data.bin" and "notes" both qualify, while "a.pdf" does not.
     */
    private boolean isOtherFile(String extension) {
        if (extension.isEmpty()) {
            return true;
        }

        return !IMAGE_EXTENSIONS.contains(extension)
                && !VIDEO_EXTENSIONS.contains(extension)
                && !AUDIO_EXTENSIONS.contains(extension)
                && !PDF_EXTENSIONS.contains(extension)
                && !DOCUMENT_EXTENSIONS.contains(extension)
                && !EBOOK_EXTENSIONS.contains(extension)
                && !APK_EXTENSIONS.contains(extension)
                && !ARCHIVE_EXTENSIONS.contains(extension)
                && !SUBTITLE_EXTENSIONS.contains(extension);
    }

    private void updateUI() {
        // Ends with either the list and summary visible, when rows remain after the filter, or the
        // empty view, when none do.
        loadingView.setVisibility(View.GONE);
        initialView.setVisibility(View.GONE);

        if (filteredResults.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            summaryTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.VISIBLE);

            // Example: 12 rows give "12" followed directly by the text of
            // text_search_results_count, so that resource supplies its own spacing.
            String summary = filteredResults.size() + getString(R.string.text_search_results_count);
            summaryTextView.setText(summary);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shown before each background search; updateUI replaces it when the results arrive.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        initialView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        summaryTextView.setVisibility(View.GONE);
    }

    /**
     * Clears the query, both result lists and the type filter, and shows the initial screen; the
     * sort choice is kept. Moving the spinner back to 0 can fire its listener, which finds
     * currentQuery empty and so does not re-filter.
     */
    private void resetSearch() {
        Logger.d(LOG_TAG1, LOG_TAG2, "resetSearch()");

        // 검색창 초기화
        searchEditText.setText("");
        currentQuery = "";
        searchResults.clear();
        filteredResults.clear();

        // 필터 초기화
        currentTypeFilter = "";
        if (typeFilterSpinner != null) {
            typeFilterSpinner.setSelection(0);
        }

        // UI 초기화 (초기 안내 화면 표시)
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        summaryTextView.setVisibility(View.GONE);
        initialView.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // X 버튼 숨김
        updateClearButtonVisibility();

        // 키보드 숨김 및 히스토리 팝업 닫기
        hideKeyboard();
        // The popup is closed here, but the focus request that follows can reopen it through the
        // focus listener when history exists.
        hideHistoryPopup();

        // 검색창 포커스
        searchEditText.requestFocus();
    }

    // ===== Adapter =====

    /**
     * 검색 결과 목록 어댑터
     */
    public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {

        /**
         * This is the same list object as filteredResults; the adapter never copies it.
         */
        private final List<FileData> items;
        /**
         * One formatter for each adapter. SimpleDateFormat is not thread-safe, and this one is
         * used only from bind on the UI thread.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // 썸네일 RequestOptions 재활용
        private final RequestOptions thumbnailOptions;

        public SearchResultsAdapter(List<FileData> items) {
            this.items = items;

            // The options are built once and reused for every row. Glide caches both the original
            // data and the transformed result on disk, center-crops, and decodes at the thumbnail
            // dimension, which is converted to pixels and truncated to an int.
            int thumbnailSize = (int) getResources().getDimension(R.dimen.list_item_thumbnail_size);
            this.thumbnailOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .override(thumbnailSize, thumbnailSize);
        }

        // 태그가 경로와 같거나 비어 있으면 아이콘 적용
        private static void setIconIfTagMatches(String placeholderPath, ImageView imageView, Drawable icon) {
            // Called on the UI thread after a background APK icon load. The icon is applied only
            // when the view's tag still equals the path that started the load, or when no tag is
            // set. A row recycled for another APK carries that other path and keeps its own icon.
            Object currentTag = imageView.getTag();
            if (placeholderPath.equals(currentTag)) {
                imageView.setImageDrawable(icon);
            } else if (currentTag == null) {
                imageView.setImageDrawable(icon);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * ViewHolder - View 객체 캐싱으로 findViewById() 호출 최소화
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final View iconContainer;
            private final ImageView thumbnail;
            private final ImageView icon;
            private final FrameLayout fileExtBadge;
            private final ImageView fileExtOutline;
            private final TextView fileExtText;
            private final View selectionIndicator;
            private final TextView fileName;
            private final TextView filePath;
            private final TextView fileSize;
            private final TextView fileDate;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // View 객체 캐싱
                iconContainer = itemView.findViewById(R.id.iconContainer);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                icon = itemView.findViewById(R.id.icon);
                fileExtBadge = itemView.findViewById(R.id.fileExtBadge);
                fileExtOutline = itemView.findViewById(R.id.fileExtOutline);
                fileExtText = itemView.findViewById(R.id.fileExtText);
                selectionIndicator = itemView.findViewById(R.id.selectionIndicator);
                fileName = itemView.findViewById(R.id.fileName);
                filePath = itemView.findViewById(R.id.filePath);
                fileSize = itemView.findViewById(R.id.fileSize);
                fileDate = itemView.findViewById(R.id.fileDate);
            }

            /**
             * Rebinds the text, image and listeners on every call, because a recycled holder may
             * now show a different item.
             */
            public void bind(FileData item) {
                File file = new File(item.getPath());
                String name = item.getName();
                // The extension comes from the file name on disk, while the displayed text is
                // FileData's name; a rename updates both.
                String extension = getExtension(file.getName()).toLowerCase();

                // 파일명
                fileName.setText(name);

                // 파일 경로
                if (file.isDirectory()) {
                    // A directory row shows its own full path. A file row shows its parent folder,
                    // or "" when the file has none.
                    filePath.setText(file.getAbsolutePath());
                } else {
                    File parentFile = file.getParentFile();
                    filePath.setText(parentFile != null ? parentFile.getAbsolutePath() : "");
                }

                // 날짜
                String formattedDate = dateFormat.format(new Date(item.getDateAdded()));

                // 파일 크기 또는 폴더
                if (file.isDirectory()) {
                    // Directories show the folder label instead of a byte size.
                    fileSize.setText(R.string.text_folder);
                } else {
                    fileSize.setText(formatFileSize(item.getSize()));
                }

                fileDate.setText(formattedDate);

                // 썸네일 또는 아이콘 로드
                loadThumbnail(file, extension);

                // 선택 상태 처리
                boolean isSelected = selectedPaths.contains(item.getPath());
                // Selection is read from selectedPaths on every bind, so a full notify repaints
                // every row's selection state.
                if (selectionIndicator != null) {
                    selectionIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                }

                itemView.setActivated(isSelected);

                // 클릭 이벤트
                itemView.setOnClickListener(v -> onItemClick(item, v));

                // 롱클릭 이벤트 - 선택 모드 진입 또는 옵션 메뉴
                itemView.setOnLongClickListener(v -> {
                    // Outside selection mode a long press starts the mode and selects this row.
                    // Inside it, a long press opens the per-file popup menu instead of toggling.
                    if (!isSelectionMode) {
                        enterSelectionMode();
                        toggleSelection(item);
                    } else {
                        showFileOptionsDialog(v, item);
                    }
                    return true;
                });
            }

            private void onItemClick(FileData item, View v) {
                // In selection mode a tap toggles the row; otherwise it opens the file according
                // to its type.
                if (isSelectionMode) {
                    toggleSelection(item);
                } else {
                    openFile(item);
                }
            }

            private void loadThumbnail(File file, String extension) {
                // Clearing both views cancels any Glide load still bound to this recycled row, so
                // a late image cannot appear on the wrong file.
                Glide.with(thumbnail).clear(thumbnail);
                Glide.with(icon).clear(icon);
                // 확장자 배지 숨김
                if (fileExtBadge != null) {
                    fileExtBadge.setVisibility(View.GONE);
                }

                // Images and videos get a Glide thumbnail loaded from the file, with the type icon
                // used as both placeholder and error image. For videos, Glide decodes a frame.
                if (IMAGE_EXTENSIONS.contains(extension)) {
                    thumbnail.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);

                    Glide.with(thumbnail)
                            .load(file)
                            .apply(thumbnailOptions)
                            .placeholder(R.drawable.ic_file_image)
                            .error(R.drawable.ic_file_image)
                            .into(thumbnail);
                } else if (VIDEO_EXTENSIONS.contains(extension)) {
                    thumbnail.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.GONE);

                    Glide.with(thumbnail)
                            .load(file)
                            .apply(thumbnailOptions)
                            .placeholder(R.drawable.ic_file_video)
                            .error(R.drawable.ic_file_video)
                            .into(thumbnail);
                } else {
                    thumbnail.setVisibility(View.GONE);

                    // 폴더 처리
                    if (file.isDirectory()) {
                        // Folders get the folder drawable and no badge.
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.folder02_48);
                    }
                    // APK 아이콘 추출
                    else if (APK_EXTENSIONS.contains(extension)) {
                        // An APK first shows the generic Android icon. loadApkIconAsync then swaps
                        // in the package's own icon if it can be read.
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.ic_android_24px); // Android 로봇 로고
                        loadApkIconAsync(file, icon);
                    } else {
                        // Every other file gets a text badge showing its extension.
                        icon.setVisibility(View.GONE);
                        showExtensionBadge(extension);
                    }
                }
            }

            private void loadApkIconAsync(File apkFile, ImageView iconView) {
                // The tag is set after the thread starts, but the icon is applied through post on
                // the UI thread. That callback cannot run before this method returns, so the tag
                // is in place when setIconIfTagMatches reads it.
                String path = apkFile.getAbsolutePath();

                // A new thread starts for each bind of an APK row.
                new Thread(() -> loadApkIcon(path, iconView)).start();

                iconView.setTag(path);
            }

            // 백그라운드에서 APK 아이콘을 읽어 UI 스레드에 적용
            private void loadApkIcon(String sourceDir, ImageView iconView) {
                // Parses the APK archive for its application info. sourceDir and publicSourceDir
                // must point at the archive so that loadIcon can read the icon from its resources.
                // Any exception, including requireContext throwing after detachment, is swallowed,
                // and the placeholder stays.
                try {
                    PackageManager packageManager = requireContext().getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(sourceDir, 0);
                    // A file that cannot be parsed as a package gives null, and the placeholder
                    // stays.
                    if (packageInfo != null) {
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        // APK 경로를 sourceDir로 지정
                        applicationInfo.sourceDir = sourceDir;
                        applicationInfo.publicSourceDir = sourceDir;
                        Drawable apkIcon = applicationInfo.loadIcon(packageManager);
                        iconView.post(() -> setIconIfTagMatches(sourceDir, iconView, apkIcon));
                    }
                } catch (Exception ignored) {
                }
            }

            private void showExtensionBadge(String extension) {
                // 확장자에서 레이블 추출
                String label;
                if (extension != null && !extension.isEmpty()) {
                    // Locale.ROOT keeps the upper-casing independent of the device language, which
                    // the colour switch keys rely on.
                    label = extension.toUpperCase(Locale.ROOT);
                } else {
                    // A missing or empty extension shows "FILE", which gets the default colour.
                    label = "FILE";
                }

                int color = getSearchExtensionColor(label);

                if (fileExtBadge != null) {
                    fileExtBadge.setVisibility(View.VISIBLE);

                    if (fileExtOutline != null) {
                        Drawable drawable = fileExtOutline.getDrawable();
                        if (drawable != null) {
                            // mutate() gives this row its own drawable state, so the tint does not
                            // recolour other rows that use the same drawable resource.
                            Drawable tinted = drawable.mutate();
                            tinted.setTint(color);
                            fileExtOutline.setImageDrawable(tinted);
                        }
                    }

                    if (fileExtText != null) {
                        // Text size in sp shrinks with the label length. Three or fewer characters
                        // use 10, exactly four use 8, and longer labels use 7. For example, "PDF"
                        // gets 10, "DOCX" gets 8, and "BACKUP" gets 7.
                        if (label.length() <= 3) {
                            fileExtText.setTextSize(10);
                        } else if (label.length() <= 4) {
                            fileExtText.setTextSize(8);
                        } else {
                            fileExtText.setTextSize(7);
                        }

                        fileExtText.setText(label);
                        fileExtText.setTextColor(color);
                    }
                }
            }

            /**
             * 검색 결과용 확장자별 색상 반환
             */
            private int getSearchExtensionColor(String extension) {
                // The keys are the upper-case labels from showExtensionBadge. Each group returns
                // an ARGB colour used for both the outline tint and the text. Any label not
                // listed, such as "FILE" or "SRT", gets the default colour.
                return switch (extension) {
                    case "PDF" -> 0xFFE53935;
                    case "DOC", "DOCX", "HWPX", "RTF", "ODT" -> 0xFF1E88E5;
                    case "XLS", "XLSX", "ODS" -> 0xFF43A047;
                    case "PPT", "PPTX", "ODP" -> 0xFFEF6C00;
                    case "TXT", "MD", "CSV", "JSON", "HTM", "LOG", "XML", "HTML" -> 0xFF546E7A;
                    case "ZIP", "RAR", "7Z", "TAR", "GZ", "BZ2", "XZ" -> 0xFF6D4C41;
                    case "APK", "XAPK", "APKS" -> 0xFF00897B;
                    case "MP3", "FLAC", "WAV", "AAC", "OGG", "WMA", "M4A", "OPUS" -> 0xFF8E24AA;
                    default -> 0xFF78909C;
                };
            }
        }
    }

    /**
     * 검색 히스토리 목록 어댑터
     */
    public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private List<SearchHistoryManager.HistoryItem> items;
        private final OnHistoryItemClickListener clickListener;
        private final OnHistoryItemDeleteListener deleteListener;

        public SearchHistoryAdapter(List<SearchHistoryManager.HistoryItem> list,
                                    OnHistoryItemClickListener clickListener,
                                    OnHistoryItemDeleteListener deleteListener) {
            // Copies the list so later changes in the history manager do not change the rows until
            // updateData is called.
            items = new ArrayList<>(list);
            this.clickListener = clickListener;
            this.deleteListener = deleteListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_history, parent, false);
            return new ViewHolder(view);
        }

        public void updateData(List<SearchHistoryManager.HistoryItem> list) {
            // Replaces the copy and redraws every row; refreshHistoryList calls this while a popup
            // is showing.
            items = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        /**
         * showHistoryPopup supplies these through the method references onHistoryItemClick and
         * onHistoryItemDelete.
         */
        public interface OnHistoryItemClickListener {
            void onClick(String query);
        }

        public interface OnHistoryItemDeleteListener {
            void onDelete(String query);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textQuery;
            private final TextView textDate;
            private final ImageButton buttonDelete;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textQuery = itemView.findViewById(R.id.textQuery);
                textDate = itemView.findViewById(R.id.textDate);
                buttonDelete = itemView.findViewById(R.id.buttonDelete);
            }

            public void bind(SearchHistoryManager.HistoryItem item) {
                textQuery.setText(item.getQuery());
                // The timestamp is passed to Date, so it is read as milliseconds since the epoch.
                textDate.setText(dateFormat.format(new Date(item.getTimestamp())));

                // 항목 클릭 - 검색어 재실행
                itemView.setOnClickListener(v -> {
                    if (clickListener != null) {
                        // Listeners receive the query string, not the item, so both re-search and
                        // removal work by text.
                        clickListener.onClick(item.getQuery());
                    }
                });

                // 삭제 버튼
                buttonDelete.setOnClickListener(v -> {
                    if (deleteListener != null) {
                        deleteListener.onDelete(item.getQuery());
                    }
                });
            }
        }
    }

    // ===== File Operations =====

    /**
     * 파일 열기
     */
    private void openFile(FileData item) {
        // Dispatches in a fixed order and returns at the first match: missing file, directory, ZIP
        // archive, other supported archive, ".apk" suffix, then MIME type. Inside the MIME branch
        // the specific viewers are tried before the external app.
        File file = new File(item.getPath());
        // The activity is used as the context so the archive branches can cast it to MainActivity.
        Context context = getActivity();
        if (context == null || !isAdded()) return;

        Logger.d(LOG_TAG1, LOG_TAG2, "openFile() - aFile : " + file);

        if (!file.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.isDirectory()) {
            navigateToFileExplorer(file.getAbsolutePath());
            return;
        }

        // ZIP 압축 파일
        if (FileUtils.checkIfZipArchive(file)) {
            // Extraction needs MainActivity, so under any other host a ZIP tap does nothing. When
            // extraction completes, the explorer opens at the returned path; a null path means no
            // navigation.
            if (context instanceof MainActivity) {
                ExtractManager extractManager = new ExtractManager((MainActivity) context);

                // 압축 해제 완료 시 해당 폴더로 이동
                extractManager.setOnCompletionCallback(path -> {
                    if (path != null) {
                        navigateToFileExplorer(path);
                    }
                });
                extractManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        // 기타 지원 압축 파일
        if (FileUtils.checkIfSupportedArchive(file)) {
            if (context instanceof MainActivity) {
                ArchiveExtractManager archiveManager = new ArchiveExtractManager((MainActivity) context);
                // 압축 해제 완료 시 해당 폴더로 이동
                archiveManager.setOnCompletionCallback(path -> {
                    if (path != null) {
                        navigateToFileExplorer(path);
                    }
                });
                archiveManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        // APK 파일
        if (file.toString().toLowerCase().endsWith(".apk")) {
            // The installer screen is chosen by a case-insensitive match on the ".apk" suffix
            // only, and receives the absolute path as an extra.
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "openFile() - APK file");
                Intent intent = new Intent(context, ApkInstallerActivity.class);
                intent.putExtra("apk_file_path", file.getAbsolutePath());
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("APK open error: ", e));
                Toast.makeText(context, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // 일반 파일
        try {
            Uri uri = FileProvider.getUriForFile(context,
                    "com.tordaro.SmartFileManager.fileprovider", file);

            // MimeTypes 우선 사용
            String type = null;
            if (mMimeTypes != null) {
                type = mMimeTypes.getMimeType(file.getName());
            }
            // MimeTypes로 해결되지 않으면 FileUtils
            if (type == null || type.equals("application/unknown")) {
                type = FileUtils.getFileMimeType(file.getAbsolutePath());
            }

            String fullPath = file.getAbsolutePath();
            if (type != null) {
                Intent viewIntent;

                // text/html is tested before the text/ prefix; otherwise HTML would open in the
                // text editor instead of the HTML viewer.
                if (type.equals("text/html")) {
                    viewIntent = new Intent(context, HtmlViewerActivity.class);
                    viewIntent.setData(Uri.fromFile(file));
                    viewIntent.putExtra("FILE_PATH", fullPath);
                    context.startActivity(viewIntent);
                } else if (type.startsWith("text/")) {
                    viewIntent = new Intent(context, TextEditorActivity.class);
                    viewIntent.setData(Uri.fromFile(file));
                    context.startActivity(viewIntent);
                } else if (type.startsWith("audio/")) {
                    viewIntent = new Intent(context, MusicPlayerActivity.class);
                    viewIntent.putExtra("FILE_PATH", fullPath);
                    context.startActivity(viewIntent);
                } else if (type.startsWith("video/")) {
                    viewIntent = new Intent(context, VideoPlayerActivity.class);
                    viewIntent.setData(Uri.fromFile(file));
                    viewIntent.putExtra("FILE_PATH", fullPath);
                    // SINGLE_TOP reuses the video player when it is already on top of the task,
                    // delivering the intent to it instead of stacking another copy.
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(viewIntent);
                } else if (type.equals("application/pdf")) {
                    viewIntent = new Intent(context, PdfReaderActivity.class);
                    viewIntent.setData(Uri.fromFile(file));
                    viewIntent.putExtra("FILE_PATH", fullPath);
                    context.startActivity(viewIntent);
                } else if (type.startsWith("image/")) {
                    viewIntent = new Intent(context, ImageViewerActivity.class);
                    viewIntent.setData(Uri.fromFile(file));
                    viewIntent.putExtra("FILE_PATH", fullPath);
                    context.startActivity(viewIntent);
                } else {
                    openWithExternalApp(uri, type);
                }
            } else {
                openWithChooser(uri);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("Error opening file: ", e));
            Toast.makeText(context, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void openWithExternalApp(Uri uri, String type) {
        Context context = getActivity();
        if (context == null || !isAdded()) return;

        // The read grant lets the receiving app open the content URI. With no handler, the
        // ActivityNotFoundException becomes a toast.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(uri, type);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Logger.d(LOG_TAG1, LOG_TAG2, "openWithExternalApp() - type : " + type);

        try {
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_no_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 앱 선택 화면으로 파일 열기
     */
    private void openFileWithChooser(FileData item) {
        Context context = getContext();
        if (context == null) return;

        File file = new File(item.getPath());
        if (!file.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // FileProvider를 통해 URI 생성
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);

            String mimeType = item.getType();
            if (mimeType == null || mimeType.isEmpty()) {
                String extension = getExtension(file.getName());
                if (!extension.isEmpty()) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
            if (mimeType == null) {
                mimeType = "*/*"; // Fallback MIME type
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, getString(R.string.text_open_with));
            startActivity(chooser);

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_no_application_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("openFileWithChooser error: ", e));
            Toast.makeText(context, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void openWithChooser(Uri uri) {
        Context context = getActivity();
        if (context == null || !isAdded()) return;

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(uri, "*/*");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(Intent.createChooser(viewIntent,
                    getString(R.string.text_open_with)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_no_application_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 폴더로 이동 - 상위 폴더를 FileExplorerFragment로 표시
     */
    private void goToFolder(FileData item) {
        try {
            // Opens the explorer at the file's parent folder, not at the file itself, and shows a
            // toast if that folder is missing.
            File file = new File(item.getPath());
            File parentFolder = file.getParentFile();

            if (parentFolder != null && parentFolder.exists()) {
                String targetPath = parentFolder.getAbsolutePath();
                navigateToFileExplorer(targetPath);
            } else {
                Toast.makeText(getContext(), R.string.text_folder_not_found, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("Error navigating to folder: ", e));
        }
    }

    /**
     * FileExplorerFragment로 이동 (FragmentTransaction 직접 사용)
     */
    private void navigateToFileExplorer(String path) {
        // Replaces whatever is in frame_container and adds the transaction to the back stack, so
        // Back returns to search, whose recreated view reruns the last query.
        // commitAllowingStateLoss allows the commit even after state is saved, but the change can
        // be lost on restore.
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) return;

        // Bundle 생성
        Bundle args = BundleBuilder.withString("SHORTCUTSPATH", path);

        FileExplorerFragment fragment = new FileExplorerFragment();
        fragment.setArguments(args);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.frame_container, fragment, "FileExplorerFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Builds the menu in code. Item ids 1 to 7 are the ones onFileOptionSelected dispatches on,
     * and each item's order equals its id. Folders get only open (1) and info (5).
     */
    private void showFileOptionsDialog(View anchor, FileData item) {
        Context context = getContext();
        if (context == null) return;

        File file = new File(item.getPath());

        PopupMenu popup = new PopupMenu(context, anchor);
        String title = item.getName(); // FileData에서 이름 가져오기

        if (!TextUtils.isEmpty(title)) {
            // Example: a 40-character name becomes its first 13 characters, "...", and its last
            // 13. Id 0 is this disabled title row, which onFileOptionSelected ignores.
            String ellipsizedTitle = ellipsizeMiddle(title, 30);
            popup.getMenu().add(0, 0, 0, ellipsizedTitle).setEnabled(false);;
        }

        if (file.isDirectory()) {
            popup.getMenu().add(0, 1, 1, R.string.text_open)
                    .setIcon(R.drawable.ic_open_in_new_24px);
            popup.getMenu().add(0, 5, 5, R.string.text_file_info)
                    .setIcon(R.drawable.ic_info_24px);
        } else {
            popup.getMenu().add(0, 1, 1, R.string.text_open)
                    .setIcon(R.drawable.ic_open_in_new_24px);
            popup.getMenu().add(0, 2, 2, R.string.text_open_with)
                    .setIcon(R.drawable.ic_apps_24px);
            popup.getMenu().add(0, 3, 3, R.string.text_share)
                    .setIcon(R.drawable.ic_share_24px);
            popup.getMenu().add(0, 4, 4, R.string.text_go_to_folder)
                    .setIcon(R.drawable.ic_folder_open_24px);
            popup.getMenu().add(0, 5, 5, R.string.text_file_info)
                    .setIcon(R.drawable.ic_info_24px);
            popup.getMenu().add(0, 6, 6, R.string.text_rename)
                    .setIcon(R.drawable.ic_edit_24px);
            popup.getMenu().add(0, 7, 7, R.string.text_delete)
                    .setIcon(R.drawable.ic_delete_24px);
        }

        // API 29 이상에서 아이콘 강제 표시
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MenuIconHelper.forceShowIcons(popup);
        }

        popup.setOnMenuItemClickListener(menuItem -> onFileOptionSelected(item, menuItem));

        popup.show();
    }

    /**
     * 파일 옵션 선택 처리
     */
    private boolean onFileOptionSelected(FileData item, MenuItem menuItem) {
        // The ids match those added in showFileOptionsDialog; id 0, the title row, falls through
        // to false.
        int id = menuItem.getItemId();
        if (id == 1) {
            openFile(item);
            return true;
        } else if (id == 2) {
            openFileWithChooser(item);
            return true;
        } else if (id == 3) {
            shareFile(item);
            return true;
        } else if (id == 4) {
            goToFolder(item);
            return true;
        } else if (id == 5) {
            showFileInfoDialog(item);
            return true;
        } else if (id == 6) {
            renameFile(item);
            return true;
        } else if (id == 7) {
            deleteFile(item);
            return true;
        }
        return false;
    }

    /**
     * 파일 공유
     */
    private void shareFile(FileData item) {
        Context context = getContext();
        if (context == null) return;

        // Sends ACTION_SEND with the file as EXTRA_STREAM through a chooser, resolving the type
        // the same way as openFileWithChooser. Any exception ends in the share-error toast.
        File file = new File(item.getPath());
        if (!file.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // FileProvider를 사용하여 URI 생성
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);

            String mimeType = item.getType();
            if (mimeType == null || mimeType.isEmpty()) {
                String extension = getExtension(file.getName());
                if (!extension.isEmpty()) {
                    mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
            if (mimeType == null) {
                mimeType = "*/*";
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("shareFile error: ", e));
            Toast.makeText(context, R.string.text_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 파일 정보 대화상자
     */
    private void showFileInfoDialog(FileData item) {
        Context context = getContext();
        if (context == null) return;

        // Details are read from the file system, not from FileData, so size and date reflect the
        // file as it is now, while the title uses the stored name. The permission text is three
        // characters; for example, readable, writable and not executable gives "rw-".
        File file = new File(item.getPath());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(alertDialogBuilder.getContext())
                .inflate(R.layout.dialog_file_detail, null);

        ((TextView) dialogView.findViewById(R.id.details_file_name)).setText(file.getAbsolutePath());

        TextView typeLabel = dialogView.findViewById(R.id.details_type_value);
        // A path that is neither a directory nor a regular file, such as a missing one, shows the
        // "other" label.
        typeLabel.setText(file.isDirectory()
                ? getString(R.string.text_folder)
                : (file.isFile() ? getString(R.string.text_file) : getString(R.string.text_other)));

        ((TextView) dialogView.findViewById(R.id.details_size_value))
                .setText(FileUtils.formatSize(context, file.length()));

        ((TextView) dialogView.findViewById(R.id.details_permissions_value))
                .setText((file.canRead() ? "r" : "-") +
                        (file.canWrite() ? "w" : "-") +
                        (FileUtils.canExecute(file) ? "x" : "-"));

        ((TextView) dialogView.findViewById(R.id.details_hidden_value))
                .setText(file.isHidden() ? "Yes" : "No");

        ((TextView) dialogView.findViewById(R.id.details_lastmodified_value))
                .setText(FileUtils.formatDate(context, file.lastModified()));

        alertDialogBuilder
                .setTitle(item.getName())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void renameFile(FileData item) {
        Context context = getContext();
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View v = inflater.inflate(R.layout.dialog_rename_folder, null);

        EditText input = v.findViewById(R.id.foldername);

        String currentName = item.getName();
        input.setText(currentName);

        // The last dot decides the initial selection. "report.pdf" selects "report" (0 to 6),
        // while "notes" and ".nomedia" (dot at index 0) select everything. The selection is posted
        // so it applies after the text is set and the field can take focus.
        int lastDotIndex = currentName.lastIndexOf('.');
        if (lastDotIndex > 0) {
            input.post(() -> selectNameWithoutExtension(input, lastDotIndex));
        } else {
            input.post(() -> selectAllText(input));
        }

        // The positive button gets a null listener here and is wired in onRenameDialogShow, so
        // clicking it does not close the dialog by default.
        AlertDialog dialog = builder
                .setTitle(R.string.text_rename)
                .setView(v)
                .setPositiveButton(R.string.text_rename_action, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // 확인 버튼은 표시 후 직접 처리 (입력 오류 시 닫히지 않도록)
        dialog.setOnShowListener(d -> onRenameDialogShow(dialog, input, item, context, d));

        dialog.show();
    }

    /**
     * 파일 삭제 확인 대화상자
     */
    private void deleteFile(FileData item) {
        Context context = getContext();
        if (context == null) return;

        // The confirmation message names the file through a format string, and the action runs in
        // onDeleteFileConfirmed.
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_delete)
                .setMessage(getString(R.string.text_delete_confirm_fmt, item.getName()))
                .setPositiveButton(R.string.text_delete,
                        (dialogInterface, which) -> onDeleteFileConfirmed(item, context, dialogInterface, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 파일 삭제 실행 - 휴지통 이동 실패 시 직접 삭제, 이후 MediaStore 정리
     */
    private void onDeleteFileConfirmed(FileData item, Context context, DialogInterface dialog, int which) {
        // Runs on the UI thread. A file that is already gone is treated as deleted: its row is
        // dropped and the success toast shown.
        File file = new File(item.getPath());
        if (!file.exists()) {
            searchResults.remove(item);
            filteredResults.remove(item);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, R.string.text_delete_success, Toast.LENGTH_SHORT).show();
            return;
        }

        // moveToTrash is tried first, and a permanent delete is attempted only if it returns
        // false.
        boolean deleted = TrashManager.getInstance(context).moveToTrash(file) || file.delete();
        if (deleted) {
            searchResults.remove(item);
            filteredResults.remove(item);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, R.string.text_moved_to_trash, Toast.LENGTH_SHORT).show();
            try {
                // The MediaStore row for the path is removed so the next search does not list it;
                // a failure here is only logged.
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{item.getPath()});
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("MediaStore delete error: ", e));
            }
        } else {
            Toast.makeText(context, R.string.text_delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 문자열의 중간을 ... 으로 대체하여 제한 길이에 맞춥니다.
     * 이름 앞/뒤부를 남겨야 확장자 등을 식별하기 용이합니다.
     * ABC...XYZ 형태로 생성됩니다
     *
     * @param str    원본 문자열 (파일 이름 등)
     * @param maxLen 최대 허용 길이 (예: 20)
     * @return 가운데가 생략된 문자열
     */
    private String ellipsizeMiddle(String str, int maxLen) {
        // Example with maxLen 30: partLen is (30 - 3) / 2 = 13, so a 40-character name becomes 13
        // + 3 + 13 = 29 characters. Integer division can leave the result one under maxLen. A null
        // string, or one at or under maxLen, comes back unchanged.
        if (str != null && str.length() > maxLen) {
            int partLen = (maxLen - 3) / 2;
            return str.substring(0, partLen) + "..." + str.substring(str.length() - partLen);
        }
        return str;
    }

    private void enterSelectionMode() {
        // The flag is set even when the host is not an AppCompatActivity; in that case no action
        // mode appears and actionMode stays null.
        if (!isSelectionMode) {
            isSelectionMode = true;

            if (getActivity() instanceof AppCompatActivity) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                updateActionModeTitle();
            }
        }
    }

    private void toggleSelection(FileData item) {
        // Adds or removes the path, repaints only that row using its index in filteredResults, and
        // ends the mode when nothing is left selected. For example, deselecting the only selected
        // file closes the action bar.
        String path = item.getPath();

        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }

        if (adapter != null) {
            int index = filteredResults.indexOf(item);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
        }

        if (selectedPaths.isEmpty()) {
            finishActionMode();
        } else {
            updateActionModeTitle();
        }
    }

    private void updateActionModeTitle() {
        if (actionMode != null) {
            int count = selectedPaths.size();
            // The count fills a format string resource that the delete dialog and the result toast
            // also use.
            actionMode.setTitle(getString(R.string.text_selected_count_fmt, count));
        }
    }

    private void finishActionMode() {
        // The reset happens before finish(), and finish() leads to onDestroyActionMode, which
        // repeats the same reset.
        isSelectionMode = false;
        selectedPaths.clear();

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showMultiDeleteConfirmDialog() {
        Context context = getContext();
        if (context == null || selectedPaths.isEmpty()) return;

        // The message is the selected-count text followed by "?". Confirming runs
        // onDeleteConfirmed, which starts the background delete.
        new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.text_delete)
                .setMessage(getString(R.string.text_selected_count_fmt, selectedPaths.size()) + "?")
                .setPositiveButton(android.R.string.ok, this::onDeleteConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 다중 삭제 확인
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedFiles();
    }

    /**
     * 선택된 파일을 백그라운드에서 삭제
     */
    private void deleteSelectedFiles() {
        // The set is copied on the UI thread, so the worker iterates its own list while
        // selectedPaths can still change or be cleared.
        ArrayList<String> pathsToDelete = new ArrayList<>(selectedPaths);

        searchExecutor.execute(() -> deleteFilesInBackground(pathsToDelete));
    }

    /**
     * 백그라운드 스레드에서 실제 파일 삭제 수행
     */
    private void deleteFilesInBackground(ArrayList<String> pathsToDelete) {
        // Runs on searchExecutor, so it waits behind any running search. The context is read once
        // at the start, and an exception for one path is ignored while the loop moves on.
        int deletedCount = 0;
        Context context = getContext();

        for (String path : pathsToDelete) {
            try {
                File file = new File(path);
                // Like the single delete: the trash first, else a direct delete, then the
                // MediaStore row goes. deletedCount includes only paths that existed and were
                // removed.
                if (file.exists() && (TrashManager.getInstance(context).moveToTrash(file) || file.delete())) {
                    deletedCount++;
                    context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
                }
            } catch (Exception ignored) {
            }
        }

        // The result is posted only if an activity is still attached; otherwise the lists and the
        // selection stay as they were.
        if (getActivity() != null) {
            final int count = deletedCount;
            getActivity().runOnUiThread(() -> onSelectedFilesDeleted(pathsToDelete, count));
        }
    }

    /**
     * 삭제 완료 후 목록 갱신 및 선택 모드 종료
     */
    private void onSelectedFilesDeleted(List<String> pathsToDelete, int deletedCount) {
        // Rows are removed from both lists by path membership in the submitted list. The toast
        // count is the number of paths actually removed on disk.
        searchResults.removeIf(item -> isPathInList(pathsToDelete, item));
        filteredResults.removeIf(item -> isPathSelected(pathsToDelete, item));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        finishActionMode();

        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, getString(R.string.text_selected_count_fmt, deletedCount),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Membership test used by removeIf. List.contains is linear, so the removal costs rows times
     * paths comparisons.
     */
    private static boolean isPathSelected(List<String> pathsToDelete, FileData item) {
        return pathsToDelete.contains(item.getPath());
    }

    private static boolean isPathInList(List<String> pathsToDelete, FileData item) {
        return pathsToDelete.contains(item.getPath());
    }

    /**
     * 이름 변경 대화상자 표시 시 확인 버튼 리스너 등록
     */
    private void onRenameDialogShow(AlertDialog dialog, EditText input, FileData item, Context context, DialogInterface d) {
        // getButton returns the button only after the dialog is shown, which is why the wiring
        // happens in the show listener. Replacing the click listener keeps the dialog open after a
        // validation error.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> onRenameConfirmed(input, item, dialog, context, view));
    }

    /**
     * 이름 변경 확인 처리
     */
    private void onRenameConfirmed(EditText input, FileData item, AlertDialog dialog, Context context, View view) {
        // An empty name shows an error and leaves the dialog open. An unchanged name simply closes
        // it.
        String newName = ExceptionMessages.textOf(input);
        if (newName.isEmpty()) {
            input.setError(getString(R.string.text_enter_name_please));
            return;
        }

        // 이름이 같으면 그냥 닫기
        if (newName.equals(item.getName())) {
            dialog.dismiss();
            return;
        }

        File originalFile = new File(item.getPath());
        File newFile = new File(originalFile.getParent(), newName);

        // An existing file with the target name blocks the rename and leaves the dialog open so
        // another name can be tried.
        if (newFile.exists()) {
            Toast.makeText(context, R.string.text_same_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        // renameTo reports failure by returning false rather than throwing. On success the
        // FileData is updated in place, and because both result lists hold the same object, both
        // show the new name.
        if (originalFile.renameTo(newFile)) {
            // The old path is captured before setPath overwrites it, for the MediaStore delete
            // below.
            String[] oldPath = new String[]{item.getPath()};

            // 이름 및 경로 갱신
            item.setName(newName);
            item.setPath(newFile.getAbsolutePath());

            adapter.notifyDataSetChanged();
            Toast.makeText(context, R.string.text_rename_success, Toast.LENGTH_SHORT).show();

            // MediaStore 갱신
                try {
                    // The old row is deleted and the new path scanned so the index matches the
                    // disk. scanFile runs asynchronously, with no callback here.
                    ContentResolver cr = context.getContentResolver();
                    cr.delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.Files.FileColumns.DATA + "=?", oldPath);

                    MediaScannerConnection.scanFile(context,
                            new String[]{newFile.getAbsolutePath()}, null, null);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withCause("MediaStore update error: ", e));
                }
        } else {
            Toast.makeText(context, R.string.text_rename_fail, Toast.LENGTH_SHORT).show();
        }
        // Reached after both success and failure, so the dialog closes either way.
        dialog.dismiss();
    }

    private static void selectAllText(EditText input) {
        input.requestFocus();
        input.selectAll();
    }

    private static void selectNameWithoutExtension(EditText input, int lastDotIndex) {
        input.requestFocus();
        // The selection end is exclusive, so the dot itself and the extension stay unselected.
        input.setSelection(0, lastDotIndex);
    }

    private String formatFileSize(long size) {
        Context context = getContext();
        // Without a context, the raw byte count is returned as digits. A negative size shows the
        // unknown label, and any other size goes through the platform's localized formatter.
        if (context == null) {
            return String.valueOf(size);
        }

        if (size < 0) {
            return context.getString(R.string.text_size_unknown);
        }

        return android.text.format.Formatter.formatFileSize(context, size);
    }

    private int getFileIcon(File file) {
        // Directories are checked first, then the sets in a fixed order. Because the sets do not
        // overlap, the order changes nothing for files. Ebook, subtitle, and files with no
        // extension get the default icon.
        if (file.isDirectory()) {
            return R.drawable.ic_folder_48px;
        }

        String extension = getExtension(file.getName()).toLowerCase();

        if (IMAGE_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_image;
        } else if (VIDEO_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_video;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_audio;
        } else if (PDF_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_pdf;
        } else if (DOCUMENT_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_document;
        } else if (APK_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_android_24px; // Android 로봇 로고
        } else if (ARCHIVE_EXTENSIONS.contains(extension)) {
            return R.drawable.ic_file_archive;
        } else {
            return R.drawable.ic_file_default;
        }
    }

    /**
     * 마지막 점 이후의 확장자 반환 (없거나 점으로 시작하면 빈 문자열)
     */
    private String getExtension(String name) {
        // Examples: "photo.JPG" gives "JPG" (callers lowercase it), and "a.tar.gz" gives "gz".
        // ".nomedia" has its dot at index 0 and "README" has none, so both give "".
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > 0) {
            return name.substring(dotIndex + 1);
        }
        return "";
    }
}
