/*
 * Shows the files that MediaStore lists as added within a chosen period, under one header row per
 * day with the newest day first, and lets the user narrow them by type and by name and then act on
 * them. A spinner change, a pull or the first load turns the spinner positions into a cutoff and a
 * type key. A single-thread executor then runs the query and groups the rows, and the result is
 * posted to the main thread. There it replaces recentFilesList and is copied, filtered by the
 * search text, into filteredFilesList, which is the list the adapter draws. Rename and delete run
 * on the same executor, and each result handler posted back through mainHandler checks isAdded()
 * before touching views. Multi-select follows the adapter's selection listener, which opens and
 * closes an ActionMode whose menu deletes or clears the selection, and tapped files are sent to an
 * installer, an extractor, a built-in viewer or an external app.
 */
package com.tordaro.SmartFileManager.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.ApkInstallerActivity;
import com.tordaro.SmartFileManager.activity.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MarkdownViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activity.PdfReaderActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.tordaro.SmartFileManager.adapter.RecentFilesAdapter;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recent Files Fragment
 * MediaStore 에 최근 추가된 파일들을 날짜별로 묶어서 날짜/유형 필터링과 검색 기능과 함께 표시함.
 */
public class RecentFilesFragment extends Fragment {

    /**
     * Both tags are passed together as the first two arguments of every Logger call in this class.
     */
    private static final    String      LOG_TAG1    = "RecentFilesFragment";
    private static final    String      LOG_TAG2    = "FM";

    /*
     * RecyclerView, adapter, lists
     */
    private RecentFilesAdapter                      recentFilesAdapter;
    /**
     * Full result of the last query as one flat list: for each day, a header row (null name, date
     * group set) followed by that day's files, newest day first. Only a new query result or a
     * deletion changes it; searching only reads it.
     */
    private List<FileData>                          recentFilesList;
    /**
     * This is the same list instance handed to RecentFilesAdapter, so it must be cleared and
     * refilled in place rather than reassigned, and the adapter has to be notified after each
     * change. It mirrors recentFilesList when the search box is empty, or holds just the name
     * matches, without headers, otherwise.
     */
    private List<FileData>                          filteredFilesList;
    private RecyclerView                            recyclerView;
    /**
     * Shown in place of recyclerView while a query runs; onRecentFilesLoaded swaps the two back.
     */
    private View                                    loadingView;

    /*
     * others
     */
    private ExecutorService     executor;
    /**
     * Bound to the main looper so that results computed on the executor thread can be applied to
     * views; onDestroyView drops anything still queued on it.
     */
    private final Handler       mainHandler = new Handler(Looper.getMainLooper());;
    private TextView            fileSummaryTextView;
    /**
     * Default shared preferences; they hold the two filter positions under
     * PREFERENCE_DATE_FILTER_POSITION and PREFERENCE_TYPE_FILTER_POSITION, so the last choice
     * survives a recreated fragment.
     */
    SharedPreferences           prefsDefault;

    /*
     * MENU_REFRESH = 1009
     */
    private static final int    MENU_REFRESH            = 1009;

    /*
     * Arguments - two
     */
    public static final String  ARG_DATE_FILTER_POSITION= "date_filter_position";
    /**
     * Bundle keys read in onCreateView; when present they override the stored preference and are
     * written back to it.
     */
    public static final String  ARG_TYPE_FILTER_POSITION= "type_filter_position";

    /**
     * Spinner index for the period, 0 to 10 as mapped in getDateFilter; the stored default is 1,
     * seven days.
     */
    int                         mDateFilterPosition     = 0; // setting preferences
    /**
     * Spinner index for the type, 0 to 10 as mapped in getTypeFilter; 0 means no type filter.
     */
    int                         mTypeFilterPosition     = 0; // setting preferences

    /**
     * Request code passed with the storage permission request made in onCreate.
     */
    private static final int    PERMISSION_REQUEST_CODE = 100;

    private EditText                        searchEditText;
    private ImageButton                     voiceInputButton;
    private ImageButton                     clearButton;
    private AppCompatSpinner                dateFilterSpinner;
    private AppCompatSpinner                typeFilterSpinner;

    /**
     * Minimum gap between two accepted opens; openFileInNewFragment drops a tap that comes within
     * this time of the previous accepted tap.
     */
    private static final long               OPEN_DEBOUNCE_MS    = 500L; // 0.5초
    /**
     * elapsedRealtime() of the last accepted open; the starting value of 0 lets the first tap
     * through.
     */
    private long                            lastOpenTime        = 0;

    /**
     * Registered in onCreate because activity-result launchers have to be registered before the
     * fragment is started; its callback is handleVoiceResult.
     */
    private ActivityResultLauncher<Intent>  voiceInputLauncher;

    /**
     * True while the selection ActionMode is up; onBackPressed checks it so that Back ends
     * selection instead of leaving the screen.
     */
    private boolean                         isMultiSelectMode = false;
    /**
     * Non-null only while the ActionMode is on screen; startActionMode checks for null so it never
     * opens a second mode.
     */
    private ActionMode                      actionMode;
    /**
     * Taken from the action-mode menu when that menu is inflated.
     */
    private MenuItem                        deleteMenuItem;

    private FrameLayout                     adContainerView;
    private AdmobBannerManager              bannerAdManager;
    /**
     * Obtained in onCreate; in this class it only supplies consent values that are logged.
     */
    private GoogleMobileAdsConsentManager   googleMobileAdsConsentManager;


    // File extensions for filtering
    private static final Set<String> IMAGE_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "svg", "ico", "tiff", "tif"
            )));

    /**
     * The extension sets hold lower-case extensions without the dot, and isFileTypeMatch tests the
     * result of getFileExtension against them. For example, "Photo.JPG" reaches IMAGE_EXTENSIONS
     * as "jpg". An extension found in none of the sets falls under the "other" type.
     */
    private static final Set<String> VIDEO_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "mpeg", "mpg", "ts"
            )));

    private static final Set<String> AUDIO_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "mp3", "m4a", "aac", "flac", "ogg", "wav", "wma", "opus", "amr", "mid", "midi"
            )));

    /**
     * The document set also includes markup and data files such as csv, json, xml, html and md, so
     * the document filter lists them, while openFileInNewFragment still sends html and markdown
     * files to their own viewers.
     */
    private static final Set<String> DOCUMENT_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "hwp", "hwpx",
                    "odt", "ods", "odp", "csv", "xml", "json", "html", "htm", "md", "log"
            )));

    /**
     * pdf is kept apart from the document set, so the PDF filter (position 4) and the document
     * filter (position 5) never list the same file.
     */
    private static final Set<String> PDF_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList("pdf")));

    private static final Set<String> EBOOK_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "epub", "mobi", "azw", "azw3", "fb2", "djvu", "cbz", "cbr"
            )));

    /**
     * All four package extensions count for filtering, but only a name ending in ".apk" is sent to
     * the installer when tapped.
     */
    private static final Set<String> APK_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "apk", "xapk", "apks", "apkm"
            )));

    /**
     * Only the part after the last dot is compared, so "backup.tar.gz" yields "gz" and is listed
     * as an archive.
     */
    private static final Set<String> ARCHIVE_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "lz", "cab", "iso"
            )));

    /**
     * Subtitle files have their own category, so a .srt file is listed neither under documents nor
     * under other.
     */
    private static final Set<String> SUBTITLE_EXTENSIONS = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "srt", "smi", "ass", "sub", "ssa", "vtt"
            )));

    /**
     * Create a new instance with the given filter positions
     *
     * @param dateFilterPosition the date filter spinner position
     * @param typeFilterPosition the type filter spinner position
     * @return the new fragment
     */
    public static RecentFilesFragment newInstance(int dateFilterPosition, int typeFilterPosition) {
        // The positions go into the arguments bundle so that they survive fragment recreation;
        // onCreateView prefers them over the saved preferences.
        Logger.d(LOG_TAG1, LOG_TAG2, "newInstance() - dateFilterPosition:" + dateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "newInstance() - typeFilterPosition:" + typeFilterPosition);

        RecentFilesFragment fragment = new RecentFilesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATE_FILTER_POSITION, dateFilterPosition);
        args.putInt(ARG_TYPE_FILTER_POSITION, typeFilterPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment 초기화
     *
     * @param savedInstanceState 이전 상태 복원을 위한 번들
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // The consent manager is fetched here so that its current state can be logged.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // Request Storage Permission if not granted
        if ( ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED ) {
            // The request goes through the host activity, so the grant result is delivered to the
            // activity's permission callback, not to this fragment.
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    PERMISSION_REQUEST_CODE);
        }

        // Must be set before onCreateView runs, because that method reads the stored filter
        // positions from it.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Initialize voice input launcher
        voiceInputLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleVoiceResult
        );

    }

    /**
     * Fragment UI 생성
     *
     * @param inflater           레이아웃 inflater
     * @param container          상위 ViewGroup
     * @param savedInstanceState 이전 상태 복원을 위한 번들
     * @return 생성된 View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Builds the list, the search box and the two filter spinners, restores the filter
        // positions with arguments taking precedence over preferences, and starts the first load
        // only if storage access is already granted.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_files, container, false);

        // 파일 작업용 Executor 초기화
        executor = Executors.newSingleThreadExecutor();

        // This menu provider is bound to the view lifecycle, so its items exist only while the
        // view is at least RESUMED and are removed when the view is destroyed; setupMenu registers
        // a second provider the same way.
        requireActivity().addMenuProvider(new MenuProvider() {
                              @Override
                              public boolean onMenuItemSelected(@NonNull MenuItem mi) {
                                  // action_refresh rebuilds the whole fragment through
                                  // refreshFragment instead of only re-running the query.
                                  if (mi.getItemId() == R.id.action_refresh) {
                                      refreshFragment();
                                      return true;
                                  }
                                  return false;
                              }

                              @Override
                              public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater mi) {
                                  mi.inflate(R.menu.menu_recent_files, menu);
                              }
                          },
                getViewLifecycleOwner(),
                Lifecycle.State.RESUMED
        );

        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingView = rootView.findViewById(R.id.loadingView);

        // RecyclerView 초기화
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Initialize SwipeRefreshLayout
        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            // A pull re-queries with the stored positions. The indicator is cleared after a fixed
            // 600 ms, whenever the query itself finishes, and only if the fragment is still
            // attached and the indicator is still showing.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // 파일 다시 로드
                loadRecentFiles(getDateFilter(mDateFilterPosition),getTypeFilter(mTypeFilterPosition));

                swipeRefreshLayout.postDelayed(() -> {
                    if (isAdded() && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 600);
            });
        }

        // Both lists must exist before the adapter is built, because the adapter is given
        // filteredFilesList itself.
        recentFilesList = new ArrayList<>();
        filteredFilesList = new ArrayList<>();
        // RecentFilesAdapter 초기화
        recentFilesAdapter = new RecentFilesAdapter(
                filteredFilesList, getContext(),
                this::openFileInNewFragment,
                this::handleFileLongClick,
                this::showFileOptionsMenu,
                new RecentFilesAdapter.OnItemSelectionListener() {
                    @Override
                    public void onMultiSelectModeChanged(boolean enabled) {
                        // The adapter reports when selection mode is entered and left, and the
                        // fragment mirrors that by opening or closing its ActionMode.
                        if (enabled) {
                            startActionMode();
                        } else {
                            finishActionMode();
                        }
                    }

                    @Override
                    public void onItemSelectionChanged(int position, boolean isSelected) {
                        // Each toggle rewrites the ActionMode title with the new selected count.
                        updateActionModeTitle();
                    }
                }
        );
        recyclerView.setAdapter(recentFilesAdapter);

        // 파일 요약 정보를 보여주는 TextView
        fileSummaryTextView = rootView.findViewById(R.id.fileSummaryTextView);

        // 검색 기능
        searchEditText = rootView.findViewById(R.id.searchEditText);
        voiceInputButton = rootView.findViewById(R.id.buttonVoice);
        clearButton = rootView.findViewById(R.id.clearButton);

        // Setup search EditText
        searchEditText.setHint(getString(R.string.text_search_hint));
        // Filtering runs on every keystroke against the list already loaded; typing never starts a
        // new query.
        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {}
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        filterFiles(s.toString());
                    }
                }
        );

        // 음성 입력 버튼 클릭 리스너 설정
        voiceInputButton.setOnClickListener(v -> {
            startVoiceInput();
        });

        // 클리어 버튼 클릭 리스너 설정
        clearButton.setOnClickListener(v -> {
            // setText("") already fires the text watcher, so filterFiles runs twice here with an
            // empty query, and both runs give the same result.
            searchEditText.setText("");
            filterFiles("");
        });

        dateFilterSpinner = rootView.findViewById(R.id.dateFilterSpinner);
        typeFilterSpinner = rootView.findViewById(R.id.typeFilterSpinner);

        // The chevron icons only open the popup of the spinner they sit beside.
        ImageView dateSpinnerChevron = rootView.findViewById(R.id.dateSpinnerChevron);
        dateSpinnerChevron.setOnClickListener(v -> {
            dateFilterSpinner.performClick(); // Trigger the spinner popup
        });
        ImageView typeSpinnerChevron = rootView.findViewById(R.id.typeSpinnerChevron);
        typeSpinnerChevron.setOnClickListener(v -> {
            typeFilterSpinner.performClick(); // Trigger the spinner popup
        });

        // Setup date filter spinner
        ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter.createFromResource(
                getContext(), R.array.text_date_filter_options, R.layout.style_spinner
        );
        dateAdapter.setDropDownViewResource(R.layout.custom_spinner_layout);
        dateFilterSpinner.setAdapter(dateAdapter);

        // Setup type filter spinner
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                getContext(), R.array.text_type_filter_options, R.layout.style_spinner
        );
        typeAdapter.setDropDownViewResource(R.layout.custom_spinner_layout);
        typeFilterSpinner.setAdapter(typeAdapter);

        // Shared by both spinners: save the selection and reload the list
        AdapterView.OnItemSelectedListener sharedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A change on either spinner saves both current positions and re-queries
                // MediaStore with both filters, because the type filter is applied while the rows
                // are read, not afterwards.
                saveFilterPreferences(
                        dateFilterSpinner.getSelectedItemPosition(),
                        typeFilterSpinner.getSelectedItemPosition()
                );
                String dateFilter = getDateFilter(dateFilterSpinner.getSelectedItemPosition());
                String typeFilter = getTypeFilter(typeFilterSpinner.getSelectedItemPosition());
                loadRecentFiles(dateFilter, typeFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Arguments take precedence over saved preferences
        Bundle bundle = getArguments();
        // With arguments, a missing key falls back to the stored preference (default 1 for date, 0
        // for type), and the resulting pair is written back so that a later launch without
        // arguments starts from it. Without arguments, as after refreshFragment, only the
        // preferences are read.
        if ( bundle != null ) {

            if ( bundle.containsKey(ARG_DATE_FILTER_POSITION) ) {
                mDateFilterPosition = bundle.getInt(ARG_DATE_FILTER_POSITION, 1);
            } else {
                mDateFilterPosition = prefsDefault.getInt("PREFERENCE_DATE_FILTER_POSITION", 1);
            }
            if ( bundle.containsKey(ARG_TYPE_FILTER_POSITION) ) {
                mTypeFilterPosition = bundle.getInt(ARG_TYPE_FILTER_POSITION, 0);
            } else {
                mTypeFilterPosition = prefsDefault.getInt("PREFERENCE_TYPE_FILTER_POSITION", 0);
            }

            // save to Preference
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putInt("PREFERENCE_DATE_FILTER_POSITION", mDateFilterPosition);
            editor.putInt("PREFERENCE_TYPE_FILTER_POSITION", mTypeFilterPosition);
            editor.apply();
        }
        else {
            mDateFilterPosition = prefsDefault.getInt("PREFERENCE_DATE_FILTER_POSITION", 1);
            mTypeFilterPosition = prefsDefault.getInt("PREFERENCE_TYPE_FILTER_POSITION", 0);
        }


        // Set the default selected item of spinner
        dateFilterSpinner.setSelection(mDateFilterPosition, false);
        typeFilterSpinner.setSelection(mTypeFilterPosition, false);

        // The listeners are attached only after the initial positions have been set on both
        // spinners.
        dateFilterSpinner.setOnItemSelectedListener(sharedListener);
        typeFilterSpinner.setOnItemSelectedListener(sharedListener);

        // Load the list only when storage access has been granted
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
            // On Android 11 (API R) and later the first load needs all-files access; below that it
            // needs the read permission. If that access is missing, no query starts here and the
            // list stays empty.
            if ( Environment.isExternalStorageManager() ) {
                loadFilterPreferences();
            }
        } else {
            if ( ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                loadFilterPreferences();
            }
        }

        return rootView;
    }

    /**
     * Stop the background executor
     */
    @Override
    public void onDestroy() {
        // The field is cleared before shutdownNow(), which interrupts a running query or file task
        // and discards queued ones; anything those tasks still post is checked with isAdded().
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        ExecutorService exec = executor;
        executor = null;
        if (exec != null) {
            exec.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Called when the fragment's view is destroyed
     */
    @Override
    public void onDestroyView() {
        // 남은 핸들러 콜백/메시지 제거
        mainHandler.removeCallbacksAndMessages(null);

        // The banner is torn down with the view because it lives in the view's ad container;
        // clearing the field makes loadBannerAd create a new manager for the next view.
        AdmobBannerManager bManager = bannerAdManager;
        if (bManager != null) {
            bManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    /**
     * Called after the fragment's view has been created
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        // Google Analytics
        FirebaseAnalyticsManager.getInstance(requireContext()).
                logScreenView("FILE_RecentFilesFragment",
                        "FILE_RecentFilesFragment");

        // The options menu is attached here because it is bound to getViewLifecycleOwner(), which
        // exists only after the view has been created.
        setupMenu();

        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // 레이아웃이 측정된 뒤에 광고를 로드
        adContainerView.post( () -> {
            // Posted to the container so that the banner is requested only after the container has
            // been laid out and has a size.
            loadBannerAd();
        });

    }

    /**
     * Creates the banner manager once per view and asks it to show a banner; because onDestroyView
     * clears the field, a recreated view gets a manager bound to its own container.
     */
    private void loadBannerAd() {
        // Initialize BannerAdManager if it hasn't been already
        if (bannerAdManager == null) {
            String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    adUnitId
            );
        }

        // The manager itself handles the consent check
        bannerAdManager.showBannerIfAllowed();
    }

    /**
     * Load recent files from MediaStore in the background
     *
     * @param dateFilter minimum date added, in seconds
     * @param typeFilter type filter key, empty for all files
     */
    private void loadRecentFiles(String dateFilter, String typeFilter) {

        // Switches the screen to the loading view and hands the query to the executor; the Context
        // is taken here on the main thread so the worker never calls getContext() itself.
        Logger.d(LOG_TAG1, LOG_TAG2, "loadRecentFiles() - dateFilter:" + dateFilter);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadRecentFiles() - typeFilter:" + typeFilter);

        Context ctx = getContext();
        // When the fragment is detached, nothing is loaded and the views keep their current state.
        if (ctx == null) return;

        // 로딩 표시
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);

        // 백그라운드에서 파일 정보를 로드
        executor.execute(() -> queryRecentFiles(ctx, dateFilter, typeFilter));
    }

    /**
     * Query MediaStore and group matching files by date (newest group first).
     * Runs on the executor thread and posts the result to the main thread.
     */
    private void queryRecentFiles(Context context, String dateFilter, String typeFilter) {

        // items becomes the flat list shown on screen, built from the day groups once the cursor
        // has been read.
        List<FileData> items = new ArrayList<>();
        // Keys are "yyyy-MM-dd" strings, which sort like the days they stand for, so reversed
        // order gives the newest day first.
        TreeMap<String, List<FileData>> groups = new TreeMap<>(Collections.reverseOrder());
        int fileCount = 0;
        long totalSize = 0;
        Cursor cursor = null;

        try {
            // The selection keeps rows added at or after the cutoff, given in seconds, and skips
            // rows without a name, path or MIME type, so later code can use those values directly;
            // rows arrive newest first. The type filter is not part of the SQL and is applied per
            // row from the name's extension.
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    null,
                    "date_added>=? AND _display_name IS NOT NULL AND _data IS NOT NULL AND mime_type IS NOT NULL",
                    new String[]{dateFilter},
                    "date_added DESC");

            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("_display_name");
                int pathIndex = cursor.getColumnIndex("_data");
                int sizeIndex = cursor.getColumnIndex("_size");
                int dateIndex = cursor.getColumnIndex("date_added");
                int mimeIndex = cursor.getColumnIndex("mime_type");

                // If any column is missing, the return inside try still runs the finally block
                // that closes the cursor, and nothing is posted to the main thread.
                if (nameIndex < 0 || pathIndex < 0 || sizeIndex < 0 || dateIndex < 0 || mimeIndex < 0) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "loadRecentFiles() - Missing required columns");
                    return;
                }

                // A new formatter is made for each query, on this thread, because SimpleDateFormat
                // instances are not thread-safe.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    String path = cursor.getString(pathIndex);
                    long size = cursor.getLong(sizeIndex);
                    long dateAdded = cursor.getLong(dateIndex);
                    String mimeType = cursor.getString(mimeIndex);

                    // Rows that fail the type test are skipped before counting, so fileCount and
                    // totalSize cover only the files that will be listed.
                    if (isFileTypeMatch(name, typeFilter)) {
                        // date_added is in seconds; multiplying by 1000 gives the milliseconds
                        // Date expects, and formatting in the default time zone decides which day
                        // header the file falls under.
                        String dateGroup = dateFormat.format(new Date(dateAdded * 1000L));
                        FileData data = new FileData(name, path, size, dateAdded, mimeType, dateGroup);
                        // putIfAbsent followed by get groups the files by day and keeps the
                        // cursor's newest-first order inside each day.
                        groups.putIfAbsent(dateGroup, new ArrayList<>());
                        groups.get(dateGroup).add(data);
                        totalSize += size;
                        fileCount++;
                    }
                }
            }
        } catch (Exception e) {
            // A query or read failure is logged, and whatever was grouped before it is still
            // posted.
            Logger.e(LOG_TAG1, LOG_TAG2, "Error while loading recent files: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A header item (no name) precedes the files of each date group
        for (Map.Entry<String, List<FileData>> entry : groups.entrySet()) {
            List<FileData> groupFiles = entry.getValue();
            if (groupFiles != null && !groupFiles.isEmpty()) {
                // A header reuses FileData with a null name, path and MIME type and zero size and
                // time; the rest of the class tells headers from files by the null name. For
                // example, files from two days become header, files, header, files.
                items.add(new FileData(null, null, 0L, 0L, null, entry.getKey()));
                items.addAll(groupFiles);
            }
        }

        final int finalFileCount = fileCount;
        final long finalTotalSize = totalSize;
        // The counts are copied into finals for the lambda, and this thread does not touch the
        // list again after handing it over.
        mainHandler.post(() -> onRecentFilesLoaded(items, finalFileCount, finalTotalSize));
    }

    /**
     * Show the loaded files on the main thread
     */
    private void onRecentFilesLoaded(List<FileData> items, int fileCount, long totalSize) {

        // The result is dropped if the fragment was detached while the query ran.
        if ( !isAdded() ) return;

        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);

        // recentFilesList is refilled in place and the summary is set for the full result;
        // filterFiles then reapplies the current search text, so a reload keeps the search.
        recentFilesList.clear();
        recentFilesList.addAll(items);

        fileSummaryTextView.setText(
                getString(
                        R.string.text_file_summary_fmt,
                        NumberFormat.getInstance(Locale.getDefault()).format(fileCount),
                        getReadableFileSize(totalSize)));

        filterFiles(searchEditText.getText().toString());
    }

    /**
     * Refresh fragment method (Alternative to pull-to-refresh)
     */
    private void refreshFragment() {
        // Replaces this fragment in its container with a new instance of the same class with no
        // arguments, so the new instance restores its filters from preferences and runs a fresh
        // query; the tag is the simple class name.
        String tag = getClass().getSimpleName();

        getParentFragmentManager()
                .beginTransaction()
                .replace(getId(), getClass(), null, tag)
                .commit();
    }

    /**
     * Get the start time of the date filter
     *
     * @param dateFilterPosition date filter spinner position
     * @return start time in seconds
     */
    private String getDateFilter(int dateFilterPosition) {
        // Starts from a Calendar set to now and subtracts the chosen period; for example, position
        // 1 moves back seven days, and month and year steps follow the calendar. A position
        // outside 0 to 10 subtracts nothing, so the cutoff is the current moment. The result is
        // epoch seconds, truncated and given as a string, to match date_added and the query's
        // argument form.
        Logger.d(LOG_TAG1, LOG_TAG2, "getDateFilter() - position:" + dateFilterPosition);

        Calendar cal = Calendar.getInstance();

        switch (dateFilterPosition) {
            case 0: // Recent 3 days
                cal.add(Calendar.DAY_OF_YEAR, -3);
                break;
            case 1: // Recent 7 days
                cal.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case 2: // Recent 1 month
                cal.add(Calendar.MONTH, -1);
                break;
            case 3: // Recent 2 months
                cal.add(Calendar.MONTH, -2);
                break;
            case 4: // Recent 3 months
                cal.add(Calendar.MONTH, -3);
                break;
            case 5: // Recent 6 months
                cal.add(Calendar.MONTH, -6);
                break;
            case 6: // Recent 1 year
                cal.add(Calendar.YEAR, -1);
                break;
            case 7: // Recent 2 years
                cal.add(Calendar.YEAR, -2);
                break;
            case 8: // Recent 3 years
                cal.add(Calendar.YEAR, -3);
                break;
            case 9: // Recent 5 years
                cal.add(Calendar.YEAR, -5);
                break;
            case 10: // All (Maximum 20 years)
                cal.add(Calendar.YEAR, -20);
                break;
        }

        // Convert to seconds for MediaStore
        return String.valueOf(cal.getTimeInMillis() / 1000);
    }

    /**
     * Get type filter based on spinner position
     *
     * @param typeFilterPosition type filter spinner position
     * @return type filter key, empty for all files
     */
    private String getTypeFilter(int typeFilterPosition) {

        // Maps spinner positions to the keys that isFileTypeMatch understands, following the
        // entries of the type spinner's array; any other position falls back to "", meaning all
        // files.
        Logger.d(LOG_TAG1, LOG_TAG2, "getTypeFilter() - position:" + typeFilterPosition);

        switch ( typeFilterPosition ) {

            case 0: // All Files
                return "";
            case 1: // Images
                return "image";
            case 2: // Videos
                return "video";
            case 3: // Audio
                return "audio";
            case 4: // PDF Documents
                return "pdf";
            case 5: // Documents
                return "document";
            case 6: // E-Books
                return "ebook";
            case 7: // APK
                return "apk";
            case 8: // Archives
                return "archive";
            case 9: // Subtitles
                return "subtitle";
            case 10: // Other Files
                return "other";
            default:
                return "";
        }
    }

    /**
     * Check if files match the selected type filter
     *
     * @param filePath: Input, The file name
     * @param typeFilter: Input, The selected type filter
     * @return boolean: True if file matches the selected type, false otherwise
     */
    private boolean isFileTypeMatch(String filePath,String typeFilter) {


        // An empty key accepts every row without looking at its name.
        if ( typeFilter.isEmpty() ) {
            return true;
        }

        String extension = getFileExtension(filePath);
        // A name without a usable extension matches only the "other" type; for example, "README"
        // or "notes." are rejected by the image filter but accepted by "other".
        if ( extension.isEmpty() && !"other".equals(typeFilter) ) {
            return false;
        }

        switch (typeFilter) {
            case "image":
                return IMAGE_EXTENSIONS.contains(extension);
            case "video":
                return VIDEO_EXTENSIONS.contains(extension);
            case "audio":
                return AUDIO_EXTENSIONS.contains(extension);
            case "pdf":
                return PDF_EXTENSIONS.contains(extension);
            case "document":
                return DOCUMENT_EXTENSIONS.contains(extension);
            case "ebook":
                return EBOOK_EXTENSIONS.contains(extension);
            case "apk":
                return APK_EXTENSIONS.contains(extension);
            case "archive":
                return ARCHIVE_EXTENSIONS.contains(extension);
            case "subtitle":
                return SUBTITLE_EXTENSIONS.contains(extension);
            case "other":
                return isOtherFile(extension);
            default:
                // A key that none of the cases above recognises lets the file through.
                return true;
        }
    }

    /**
     * Check if extension belongs to "Other" category
     *
     * @param extension: Input, The file extension
     * @return: True if other file
     */
    private boolean isOtherFile(String extension) {

        // An extension counts as other when it is in none of the nine category sets; for example,
        // "exe" is other and "pdf" is not.
        if ( extension.isEmpty() ) {
            return true;
        }

        // If it matches any other category, it's not "Other"
        return !IMAGE_EXTENSIONS.contains(extension) &&
                !VIDEO_EXTENSIONS.contains(extension) &&
                !AUDIO_EXTENSIONS.contains(extension) &&
                !DOCUMENT_EXTENSIONS.contains(extension) &&
                !PDF_EXTENSIONS.contains(extension) &&
                !EBOOK_EXTENSIONS.contains(extension) &&
                !APK_EXTENSIONS.contains(extension) &&
                !ARCHIVE_EXTENSIONS.contains(extension) &&
                !SUBTITLE_EXTENSIONS.contains(extension);
    }

    /**
     * Get file extension from filename
     *
     * @param fileName: Input, The filename
     * @return: File extension in lowercase or empty string
     */
    private String getFileExtension(String fileName) {

        String extension = "";
        if ( fileName == null ) {
            return "";
        }

        // Takes the text after the last dot and lower-cases it with Locale.ROOT, so the user's
        // language cannot change the result. "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz" and
        // ".nomedia" gives "nomedia", while "file." and "file" give "".
        int lastDot = fileName.lastIndexOf('.');
        if ( lastDot != -1 && lastDot != fileName.length() - 1 ) {
            extension = fileName.substring(lastDot + 1).toLowerCase(Locale.ROOT);
        }

        return extension;
    }

    /**
     * Filter files based on search query
     *
     * @param query: Input, The search query
     */
    private void filterFiles(String query) {

        Logger.d(LOG_TAG1, LOG_TAG2, "filterFiles() - query:" + query);

        // The adapter's list is rebuilt from recentFilesList on every call.
        filteredFilesList.clear();

        // An empty query restores the grouped list with its headers and leaves the summary text as
        // it was last set.
        if ( query.isEmpty() ) {
            filteredFilesList.addAll(recentFilesList);
        } else {
            // Matching is a case-insensitive substring test on the display name; headers have no
            // name and drop out, so the result is flat. The summary is recomputed for the matches;
            // for example, "img" over "IMG_1.jpg" (2 MB) and "img2.png" (1 MB) shows 2 files and
            // 3.0 MB.
            String lowerQuery = query.toLowerCase();
            long totalSize = 0;
            int fileCount = 0;

            for ( FileData file : recentFilesList ) {
                if ( file.getName() != null && file.getName().toLowerCase().contains(lowerQuery) ) {
                    filteredFilesList.add(file);
                    totalSize += file.getSize();
                    fileCount++;
                }
            }
            fileSummaryTextView.setText(
                    getString(
                            R.string.text_file_summary_fmt,
                            NumberFormat.getInstance(Locale.getDefault()).format(fileCount),
                            getReadableFileSize(totalSize)));
        }

        // 검색 쿼리를 Adapter 에 전달하여 하이라이팅 처리
        recentFilesAdapter.setQuery(query);
        // A full redraw is used because rows may have been added or removed and the highlighted
        // query may have changed.
        recentFilesAdapter.notifyDataSetChanged();
    }

    /**
     * Set up options menu
     */
    private void setupMenu() {
        // A second menu provider, also tied to the view lifecycle; it adds a Refresh item with id
        // MENU_REFRESH and the common overflow items, and any other item id is passed on to
        // OverflowMenuHelper.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // Removes any items already in the menu before this provider adds its own.
                menu.clear();

                Context context = getContext();

                menu.add(
                        Menu.NONE,
                        MENU_REFRESH,
                        Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_refresh))
                ).setIcon(R.drawable.ic_refresh_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                // The Refresh item is added even without a context; only the common items need
                // one.
                if ( context == null ) return;
                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem mi) {

                final int itemId = mi.getItemId();

                switch ( itemId ) {
                    case MENU_REFRESH:              // 새로고침
                        refreshFragment();
                        return true;
                }

                return OverflowMenuHelper.handleCommonMenuItem(RecentFilesFragment.this, mi.getItemId());
            }
        };

        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    /**
     * Show the options dialog for a file
     *
     * @param view the clicked view
     * @param position the adapter position
     * @param data the file
     */
    private void showFileOptionsMenu(View view, int position, FileData data){

        Logger.d(LOG_TAG1, LOG_TAG2,
                "showFileOptionsMenu called for: " + data.getName() + " at position: " + position);

        // The option indices map to open with, rename, delete and open location, as handled in
        // onOptionSelected.
        String [] fileOptions = getResources().getStringArray(R.array.text_file_options);

        Context context = getContext();
        if ( context == null ) return;

        try {
            new AlertDialog.Builder(context)
                    .setTitle(data.getName())
                    .setItems(fileOptions, (dialog, which) -> {
                        onOptionSelected(
                                data, position,
                                dialog, which
                        );
                    })
                    .setNegativeButton(getString(android.R.string.cancel),
                            (dialog, which) -> {})
                    .show();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "Error showing options menu: " + e.getMessage());
            if ( getContext() != null ) {
                Toast.makeText(getContext(),
                        getString(R.string.text_delete_fail),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Long click is used for multi-select; only logged here.
     *
     * @param path the file path
     */
    private void handleFileLongClick(String path) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleFileLongClick - multi-select only: " + path);
    }

    /**
     * Remove a file and its empty date header from both lists
     *
     * @param data the file
     */
    private void removeFileFromLists(FileData data) {

        // The day is read before the removal so that its header can be dropped if this was its
        // last file.
        String dateGroup = data.getDateGroup();
        filteredFilesList.remove(data);
        recentFilesList.remove(data);
        cleanupEmptyDateHeaders(dateGroup);

        Logger.d(LOG_TAG1, LOG_TAG2, "removeFileFromLists() - Removed: " + data.getName()
                + ", filteredList size: " + filteredFilesList.size()
                + ", recentList size: " + recentFilesList.size());
    }

    /**
     * Clean up empty date header if no files remain in that date group
     *
     * @param dateGroup the date group
     */
    private void cleanupEmptyDateHeaders(String dateGroup) {

        if (dateGroup == null) {
            return;
        }

        Iterator<FileData> iterator;
        FileData headerToRemoveFromFiltered = null;
        FileData headerToRemoveFromRecent = null;

        // Relies on a header coming before its files in each list: a header marks itself as the
        // candidate, and the first file of the same day cancels it and stops the scan. For
        // example, [H(d), f1(d)] with f1 removed leaves H as the candidate, and H is removed.
        // During a search filteredFilesList has no headers, so nothing is removed from it.
        iterator = filteredFilesList.iterator();
        while (iterator.hasNext()) {
            FileData item = iterator.next();

            // Check if it's a header for this date group
            if (item.getName() == null && dateGroup.equals(item.getDateGroup())) {
                headerToRemoveFromFiltered = item;
            } else if (item.getName() != null && dateGroup.equals(item.getDateGroup())) {
                // Found a file with this date group, so don't remove header
                headerToRemoveFromFiltered = null;
                break;
            }
        }

        // Check recentFilesList for files in this date group
        iterator = recentFilesList.iterator();
        // The full list is checked on its own because it keeps its headers even while a search is
        // active.
        while (iterator.hasNext()) {
            FileData item = iterator.next();

            // Check if it's a header for this date group
            if (item.getName() == null && dateGroup.equals(item.getDateGroup())) {
                headerToRemoveFromRecent = item;
            } else if (item.getName() != null && dateGroup.equals(item.getDateGroup())) {
                // Found a file with this date group, so don't remove header
                headerToRemoveFromRecent = null;
                break;
            }
        }

        // Remove empty headers
        if (headerToRemoveFromFiltered != null) {
            filteredFilesList.remove(headerToRemoveFromFiltered);
            Logger.d(LOG_TAG1, LOG_TAG2, "cleanupEmptyDateHeaders() - Removed header from filteredList: " + dateGroup);
        }
        if (headerToRemoveFromRecent != null) {
            recentFilesList.remove(headerToRemoveFromRecent);
            Logger.d(LOG_TAG1, LOG_TAG2, "cleanupEmptyDateHeaders() - Removed header from recentList: " + dateGroup);
        }
    }

    /**
     * Handle file deletion callback on main thread
     *
     * @param deleted: the deleted
     * @param data: the data
     * @param path: the path
     */
    private void onFileDeleted(boolean deleted, FileData data, String path) {

        // Runs on the main thread after the executor's delete, by which time the fragment may be
        // gone.
        if ( !isAdded() ) return;
        final Context ctx = getContext();
        if ( ctx == null ) return;

        // On success the item leaves both lists, the summary is recounted, and the MediaStore row
        // for the old path is deleted so the next query does not list it again.
        if ( deleted ) {
            Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile() - File removed successfully");
            removeFileFromLists(data);
            recentFilesAdapter.notifyDataSetChanged();
            updateFileSummary();
            Toast.makeText(ctx, R.string.text_moved_to_trash, Toast.LENGTH_SHORT).show();

            // MediaStore 에서 추가 삭제
            deleteFromMediaStore(path);
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "deleteFile() - Failed to remove file");
            Toast.makeText(ctx, getString(R.string.text_delete_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show delete failed toast
     */
    private void showDeleteFailedToast() {
        if ( !isAdded() ) return;
        final Context ctx = getContext();
        if ( ctx == null ) return;

        Toast.makeText(ctx, getString(R.string.text_delete_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Delete file from MediaStore
     *
     * @param filePath: the file path
     */
    private void deleteFromMediaStore(String filePath) {

        Context context = getContext();
        if (context == null) return;

        try {
            // Deletes by the _data path column in the external files collection; an error is only
            // logged, and the in-memory lists keep the changes already made.
            int deletedRows = context.getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{filePath}
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting from MediaStore: " + e.getMessage());
        }
    }

    /**
     * @return true if the back press was consumed
     * @see #finishActionMode()
     * @see #isMultiSelectMode
     */
    public boolean onBackPressed() {

        // finishActionMode also takes the adapter out of selection mode.
        if ( isMultiSelectMode ) {
            finishActionMode();
            return true; // Consume the back press
        }
        return false; // Let the activity handle it
    }

    /**
     * Handle the option picked in the file options dialog
     *
     * @param data the file
     * @param fileOptionPosition the adapter position
     * @param dialog the dialog
     * @param which the picked option
     * @see #showRenameDialog(int, com.tordaro.SmartFileManager.classes.FileData)
     * @see #showDeleteConfirmDialog(int, com.tordaro.SmartFileManager.classes.FileData)
     */
    private void onOptionSelected(FileData data, int fileOptionPosition, DialogInterface dialog, int which) {
        // which is the index in text_file_options; fileOptionPosition is the adapter position of
        // the row, passed on so that rename can redraw just that row.
        switch (which) {
            case 0: // Open with
                showOpenWithDialog(getContext(), data.getPath());
                break;
            case 1: // Rename
                showRenameDialog(fileOptionPosition, data);
                break;
            case 2: // Delete
                showDeleteConfirmDialog(fileOptionPosition, data);
                break;
            case 3: // Open Location
                // Open Location opens the file's parent folder in the file explorer; a path with
                // no parent does nothing.
                String parentPath = new File(data.getPath()).getParent();
                if (parentPath != null) {
                    navigateToFileExplorer(parentPath);
                }
                break;
        }
    }

    /**
     * Show the apps that can open the file, this app first
     *
     * @param context the context
     * @param localProjectRoot the file path
     */
    private void showOpenWithDialog(Context context, String localProjectRoot) {

        // Builds an ACTION_VIEW intent with a content URI from the app's FileProvider (package
        // name plus ".fileprovider"), the file's MIME type and a read grant, then lists every
        // activity that can take it in a dialog.
        File file = new File(localProjectRoot);

        Uri fileUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                file);

        String fileMimeType = FileUtils.getFileMimeType(localProjectRoot);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, fileMimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Get a list of the available app that can handle the intent
        PackageManager packageManager = context.getPackageManager();

        // Flags 0 return every matching activity, not just the default ones.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);

        if ( activityList.isEmpty() ) {
            Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sort the list based on the package name
        activityList.sort((obj1, obj2) -> {
            // The comparator puts this app's own package first and orders the rest by package
            // name; for example, [b.viewer, com.tordaro.SmartFileManager, a.reader] becomes
            // [com.tordaro.SmartFileManager, a.reader, b.viewer].
            String packageName1 = obj1.activityInfo.packageName;
            String packageName2 = obj2.activityInfo.packageName;

            // This app always comes first
            if (packageName1.equals("com.tordaro.SmartFileManager")) {
                return -1;
            } else if (packageName2.equals("com.tordaro.SmartFileManager")) {
                return 1;
            } else {
                return packageName1.compareTo(packageName2); // Default comparison
            }
        });

        List<AppInfo> appInfoList = new ArrayList<>();
        for ( ResolveInfo resolveInfo : activityList ) {
            String appName = resolveInfo.loadLabel(packageManager).toString();
            Drawable appIcon = resolveInfo.loadIcon(packageManager);
            // Each entry gets its own copy of the intent, pinned to its package, so picking a row
            // starts that app directly; the copy keeps the URI, the type and the read grant.
            Intent appIntent = new Intent(intent);
            appIntent.setPackage(resolveInfo.activityInfo.packageName);
            appInfoList.add(new AppInfo(appName , appIcon, appIntent));
        }

        // get file name from file
        String strFileName = file.getName();

        // Create and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strFileName);

        // Show the list of app that can handle this intent
        builder.setAdapter(new AppListAdapter(context, appInfoList), (dialog, which) -> {
            // which indexes appInfoList, which is in the same order as the adapter's rows.
            AppInfo selectedAppInfo = appInfoList.get(which);
            try {
                // Start the selected app
                context.startActivity(selectedAppInfo.appIntent);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "startActivity error: " + e.getMessage());
                Toast.makeText(context, R.string.text_no_app_found, Toast.LENGTH_SHORT).show();
            }

        });

        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    // Custom class to store app information
    public static class AppInfo {
        /**
         * Holds one row of the open-with dialog: the label, the icon and the package-pinned intent
         * to start.
         */
        String appName;
        Drawable appIcon;
        Intent appIntent;

        public AppInfo(String appName , Drawable appIcon, Intent appIntent) {
            this.appName = appName;
            this.appIcon = appIcon;
            this.appIntent = appIntent;
        }
    }

    // Custom adapter to display app names and icons in the dialog
    public class AppListAdapter extends ArrayAdapter<AppInfo> {
        /**
         * Row adapter for the open-with dialog; the superclass gets resource 0 because getView
         * inflates app_list_item itself.
         */
        private final Context                   context;
        @NonNull private final List<AppInfo>    appInfoList;

        public AppListAdapter(         @NonNull Context                                        context,
                              @NonNull                                                   List<AppInfo>   appInfoList) {
            super(context, 0, appInfoList);
            this.context        = context;
            this.appInfoList    = appInfoList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as it is, and only its icon and label are replaced.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(context)
                                .inflate(R.layout.app_list_item, parent, false);
            }

            AppInfo appInfo = appInfoList.get(position);

            ImageView   iconView    = convertView.findViewById(R.id.appIcon);
            TextView    nameView    = convertView.findViewById(R.id.appName);

            iconView.setImageDrawable(appInfo.appIcon);
            nameView.setText(appInfo.appName);

            return convertView;
        }

    }

    // Draws the divider drawable below each item
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Draws the line_divider drawable across the padded width of the list, right below each
         * visible child and its bottom margin; it adds no item offsets, so the line is drawn over
         * whatever lies beneath.
         */
        private final Drawable mDivider;

        public DividerItemDecoration(Context context) {
            mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For example, a child with bottom 200, bottom margin 4 and a drawable 2 px tall
                // gets its line from y 204 to 206.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
    }

    /**
     * Show rename dialog with modern UI
     * @param fileOptionPosition the position of the option
     * @param data the data
     */
    private void showRenameDialog(int fileOptionPosition, FileData data) {
        Context context = getContext();
        if (context == null) return;

        // Inflated with a null parent because the dialog provides its own window.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);

        ImageView nameIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView currentName = dialogView.findViewById(R.id.tvCurrentName);
        TextInputEditText newNameInput = dialogView.findViewById(R.id.etNewName);

        androidx.appcompat.widget.AppCompatButton cancelButton =
                dialogView.findViewById(R.id.btnCancel);
        androidx.appcompat.widget.AppCompatButton renameButton =
                dialogView.findViewById(R.id.btnRename);

        // Set file icon and current name
        int iconRes = getFileIconResource(data.getType());
        nameIcon.setImageResource(iconRes);
        nameIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));
        currentName.setText(data.getName());

        // Pre-fill with current name and select the part before the extension
        String fileName = data.getName();
        newNameInput.setText(fileName);

        // Only the base name is selected, so typing replaces it and keeps the extension:
        // "report.pdf" has its dot at 6 and selects "report". A name whose only dot is at index 0,
        // such as ".nomedia", or a name without a dot gets the whole text selected.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            // Focus and selection are posted so they take effect after the field is attached to
            // the shown dialog.
            newNameInput.post(
                    () -> {
                        newNameInput.requestFocus();
                        newNameInput.setSelection(0, dotIndex);
                    }
            );
        } else {
            newNameInput.post(
                    () -> {
                        newNameInput.requestFocus();
                        newNameInput.selectAll();
                    }
            );
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        // Make dialog background rounded
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Set button click listeners
        cancelButton.setOnClickListener( v -> dialog.dismiss() );

        renameButton.setOnClickListener( v -> {
                    // The input is trimmed; an empty name shows an error and keeps the dialog
                    // open, an unchanged name just closes it, and any other name goes to
                    // renameFile.
                    String newName = newNameInput.getText() != null ?
                            newNameInput.getText().toString().trim() : "";
            if ( newName.isEmpty() ) {
                newNameInput.setError(getString(R.string.text_enter_name_please));
                return;
            }
            if ( !newName.equals(data.getName()) ) {
                dialog.dismiss();
                renameFile(fileOptionPosition, data, newName);
            }
            else {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Show delete confirmation dialog with file preview
     * @param fileOptionPosition the position of the option
     * @param data the data
     */
    private void showDeleteConfirmDialog(int fileOptionPosition, FileData data) {
        Context context = getContext();
        if (context == null) return;

        // The icon comes from the MIME type and the size from getReadableFileSize; only the Delete
        // button leads to deleteFile.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);

        ImageView nameIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView fileName = dialogView.findViewById(R.id.tvFileName);
        TextView    fileInfo        = dialogView.findViewById(R.id.tvFileInfo);
        androidx.appcompat.widget.AppCompatButton btnCancel =
                dialogView.findViewById(R.id.btnCancel);
        androidx.appcompat.widget.AppCompatButton btnDelete =
                dialogView.findViewById(R.id.btnDelete);

        // Set file icon
        int iconRes = getFileIconResource(data.getType());
        nameIcon.setImageResource(iconRes);
        nameIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));

        // Set file information
        fileName.setText(data.getName());
        fileInfo.setText(getReadableFileSize(data.getSize()));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        // Rounded dialog background
        if ( dialog.getWindow() != null ) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Set button click listeners
        btnCancel.setOnClickListener( v -> dialog.dismiss() );
        btnDelete.setOnClickListener( v -> {
            dialog.dismiss();
            deleteFile(fileOptionPosition, data);
        });

        dialog.show();

    }

    /**
     * Show multi-delete confirmation dialog with modern UI
     * @see #getReadableFileSize(long)
     */
    private void showMultiDeleteConfirmDialog() {
        Context context = getContext();
        if (context == null) return;

        // Reuses the single-file delete layout to show a count and the summed size of all selected
        // files; for example, files of 1, 2 and 3 MB show "6.0 MB".
        List<FileData> selectedFiles = recentFilesAdapter.getSelectedFiles();
        // With nothing selected, only a toast is shown and no dialog opens.
        if (selectedFiles.isEmpty()) {
            Toast.makeText(context, getString(R.string.text_no_selection), Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);

        ImageView shortcutsIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView fileName = dialogView.findViewById(R.id.tvFileName);
        TextView    fileInfo        = dialogView.findViewById(R.id.tvFileInfo);
        androidx.appcompat.widget.AppCompatButton btnCancel =
                dialogView.findViewById(R.id.btnCancel);
        androidx.appcompat.widget.AppCompatButton btnDelete =
                dialogView.findViewById(R.id.btnDelete);

        // Generic file icon for multiple files
        shortcutsIcon.setImageResource(R.drawable.ic_file);
        shortcutsIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));

        // Set bulk information
        long totalSize = 0;
        for ( FileData data : selectedFiles ) {
            totalSize += data.getSize();
        }

        fileName.setText(getString(R.string.text_n_files_fmt, selectedFiles.size()));
        fileInfo.setText(getReadableFileSize(totalSize));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        // Rounded dialog background
        if ( dialog.getWindow() != null ) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // Set button click listeners
        btnCancel.setOnClickListener( v -> dialog.dismiss());

        btnDelete.setOnClickListener( v -> {
            dialog.dismiss();
            deleteSelectedFiles();
        });

        dialog.show();
    }

    /**
     * Get file icon resource based on file type
     * @param mimeType the MIME type of the file
     * @return the icon resource
     */
    private int getFileIconResource(String mimeType) {
        // The checks run in order and the first match wins: image, video, audio, PDF, text, then
        // substring tests for archive and package types. For example, "application/zip" gets the
        // archive icon and "application/vnd.android.package-archive" gets the APK icon; a null or
        // other type gets the generic icon.
        if (mimeType == null) return R.drawable.ic_file;
        if (mimeType.startsWith("image/")) return R.drawable.ic_image;
        if (mimeType.startsWith("video/")) return R.drawable.ic_video;
        if (mimeType.startsWith("audio/")) return R.drawable.ic_audio;
        if (mimeType.equals("application/pdf")) return R.drawable.ic_pdf;
        if (mimeType.startsWith("text/")) return R.drawable.ic_document;
        if (mimeType.contains("zip") || mimeType.contains("rar") ||
                mimeType.contains("7z") || mimeType.contains("tar")) return R.drawable.ic_archive;
        if (mimeType.contains("android") || mimeType.contains("apk")) return R.drawable.ic_apk_document_24px;
        return R.drawable.ic_file;
    }

    /**
     * Move a single file to the trash, or delete it if that fails
     * @param fileOptionPosition the position of the option
     * @param data the data
     */
    private void deleteFile(int fileOptionPosition, FileData data){

        // The existence check runs on the main thread. The move to trash, and a direct delete if
        // the move returns false, run on the executor, and the outcome comes back through
        // onFileDeleted.
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile() - position: " + fileOptionPosition
                + ", name: " + data.getName()
                + ", path: " + data.getPath());

        Context context = getContext();
        if (context == null) return;

        File file = new File(data.getPath());
        if (file.exists()) {
            TrashManager trashManager = TrashManager.getInstance(context);
            executor.execute(() -> {
                try {
                    boolean deleted = trashManager.moveToTrash(file);
                    // Delete directly if moving to trash failed
                    if (!deleted) {
                        deleted = file.delete();
                    }

                    final boolean finalDeleted = deleted;
                    final String path = data.getPath();
                    mainHandler.post(() ->  onFileDeleted(finalDeleted, data, path)
                    );

                } catch (Exception e) {

                    Logger.e(LOG_TAG1, LOG_TAG2, "deleteFile() - Error: " + e.getMessage());
                    // After an exception the lists stay as they are and only a failure toast is
                    // shown.
                    mainHandler.post(this::showDeleteFailedToast);
                }
            });
        } else {
            // File doesn't exist, remove from lists anyway
            Logger.w(LOG_TAG1, LOG_TAG2, "deleteFile() - File does not exist: " + data.getPath());
            // A file already gone from disk counts as deleted: its row and any empty header are
            // removed and a success toast is shown, but no MediaStore row is deleted.
            removeFileFromLists(data);
            recentFilesAdapter.notifyDataSetChanged();
            updateFileSummary();
            Toast.makeText(context, getString(R.string.text_delete_success), Toast.LENGTH_SHORT).show();
        }

    }

    /*
     * Start action mode for multi-selection
     */
    private void startActionMode() {

        // startSupportActionMode needs an AppCompatActivity host; with another host, or with a
        // mode already open, nothing changes.
        if ( actionMode == null && getActivity() instanceof AppCompatActivity) {
            isMultiSelectMode = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            updateActionModeTitle();
        }
    }

    /**
     * Finish action mode
     */
    private void finishActionMode() {

        // finish() makes the framework call onDestroyActionMode, which resets the same state;
        // resetting it here as well covers the case where no mode was open.
        if ( actionMode != null ) {
            actionMode.finish();
            actionMode = null;
        }
        isMultiSelectMode = false;
        recentFilesAdapter.setMultiSelectMode(false);
        Logger.d(LOG_TAG1, LOG_TAG2, "Multi-select mode finished");
    }

    /**
     * Update action mode title with selected count
     */
    private void updateActionModeTitle() {

        if ( actionMode != null ) {
            // The count comes from the adapter's selected positions, so the title follows each
            // toggle.
            int selectedCount = recentFilesAdapter.getSelectedPositions().size();
            actionMode.setTitle(getString(R.string.text_selected_count_fmt, selectedCount));
        }
    }

    /**
     * Action mode callback for multi-selection
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            deleteMenuItem = menu.findItem(R.id.action_delete_selected);
            // Returning true shows the mode with the inflated selection menu.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is left unchanged when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {

            int itemId = item.getItemId();

            if ( itemId == R.id.action_delete_selected ) {
                showMultiDeleteConfirmDialog();
                return true;
            } else if ( itemId == R.id.action_cancel_selection ) {
                cancelMultiSelectMode();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whether the mode ends through finish() or the system close button, so selection
            // mode ends either way.
            actionMode = null;
            isMultiSelectMode = false;
            recentFilesAdapter.setMultiSelectMode(false);
        }
    };

    /**
     * Cancel multi-select mode
     *
     * 1. 선택을 모두 해제함.
     * 2. 다중 선택 모드를 종료함.
     */
    private void cancelMultiSelectMode() {

        Logger.d(LOG_TAG1, LOG_TAG2, "cancelMultiSelectMode called");

        // Selections are cleared before the mode ends, so the adapter leaves selection mode with
        // nothing marked.
        recentFilesAdapter.clearSelections();
        finishActionMode();
        // show toast on clear
        Context context = getContext();
        if ( context == null) return;
        Toast.makeText(context, getString(R.string.text_selection_cleared), Toast.LENGTH_SHORT).show();
    }

    /**
     * 다중 선택된 파일을 삭제함.
     *
     * @see #showMultiDeleteConfirmDialog()
     */
    private void deleteSelectedFiles() {

        // The selection is copied so that the worker iterates its own list while the adapter's
        // state can change on the main thread.
        List<FileData> selectedFiles = new ArrayList<>(recentFilesAdapter.getSelectedFiles());
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - Selected count: " + selectedFiles.size());

        Context context = getContext();
        if ( context == null) return;

        // TrashManager and the context are taken on the main thread before the work moves to the
        // executor.
        TrashManager trashManager = TrashManager.getInstance(context);
        executor.execute(() -> {
            int successCount = 0;
            int failCount = 0;
            List<FileData> deletedItems = new ArrayList<>();
            List<String> dateGroups = new ArrayList<>();

            // Each file is handled on its own: a failure or an exception adds to failCount and the
            // loop continues. A file moved or deleted also loses its MediaStore row, and a file
            // already missing counts as a success and leaves the lists. For example, 3 selected
            // files, one missing and one that cannot be deleted, give 2 successes and 1 failure.
            for (FileData item : selectedFiles) {
                try {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        boolean deleted = trashManager.moveToTrash(file);
                        if ( !deleted ) {
                            deleted = file.delete();
                        }
                        if (deleted) {
                            Logger.d(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - Removed: " + item.getName());
                            // Delete from MediaStore
                            try {
                                context.getContentResolver().delete(
                                        MediaStore.Files.getContentUri("external"),
                                        MediaStore.Files.FileColumns.DATA + "=?",
                                        new String[]{item.getPath()}
                                );
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting from MediaStore: " + e);
                            }
                            deletedItems.add(item);
                            // Each affected day is recorded once, so cleanupEmptyDateHeaders later
                            // runs once per day.
                            if ( item.getDateGroup() != null && !dateGroups.contains(item.getDateGroup()) ) {
                                dateGroups.add(item.getDateGroup());
                            }
                            successCount++;
                        } else {
                            Logger.w(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - Failed to remove: " + item.getName());
                            failCount++;
                        }
                    } else {
                        Logger.w(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - File does not exist: " + item.getPath());
                        // Still remove from lists if file doesn't exist
                        deletedItems.add(item);
                        if ( item.getDateGroup() != null && !dateGroups.contains(item.getDateGroup()) ) {
                            dateGroups.add(item.getDateGroup());
                        }
                        successCount++;
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - Error: " + item.getPath() + " - " + e.getMessage());
                    failCount++;
                }
            }

            final int finalSuccessCount = successCount;
            final int finalFailCount = failCount;
            final List<FileData> finalDeletedItems = deletedItems;
            final List<String> finalDateGroups = dateGroups;

            Logger.d(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles() - Success: " + finalSuccessCount + ", Failed: " + finalFailCount);

            mainHandler.post( () -> onSelectedFilesDeleted(
                    finalDeletedItems, finalDateGroups, finalFailCount, finalSuccessCount)
            );
        });
    }

    /**
     * Update the lists after a multi-delete, on the main thread
     *
     * @param deletedItems the deleted items
     * @param dateGroups the date groups
     * @param failCount the fail count
     * @param successCount the success count
     */
    private void onSelectedFilesDeleted(List<FileData> deletedItems, List<String> dateGroups,
                                        int failCount, int successCount) {

        // Removes the items first, then the day headers left without files, then leaves selection
        // mode and redraws; the toast shows both counts.
        if ( !isAdded() ) return;

        for ( FileData item : deletedItems ) {
            filteredFilesList.remove(item);
            recentFilesList.remove(item);
        }
        for ( String dateGroup : dateGroups ) {
            cleanupEmptyDateHeaders(dateGroup);
        }
        finishActionMode();
        recentFilesAdapter.notifyDataSetChanged();
        updateFileSummary();
        Context context = getContext();
        if ( context != null ) {
            Toast.makeText(context,
                    getString(R.string.text_delete_result_fmt, successCount, failCount),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rename file with new name
     * @param fileOptionPosition the position of the option
     * @param data the data
     * @param newName the new name
     */
    private void renameFile(int fileOptionPosition, FileData data, String newName) {

        Context context = getContext();
        if ( context == null) return;

        // The new path keeps the original folder, so a rename never moves the file elsewhere.
        File originalFile = new File(data.getPath());
        String parentDir = originalFile.getParent();
        File newFile = new File(parentDir, newName);

        // If the name is already taken in that folder, a toast is shown and no rename is
        // attempted.
        if ( newFile.exists() ) {
            Toast.makeText(context, getString(R.string.text_same_name_exists), Toast.LENGTH_SHORT).show();
            return;
        }

        executor.execute(() -> {
            try {
                // renameTo reports most failures by returning false, and both outcomes go to
                // onFileRenamed.
                boolean renamed = originalFile.renameTo(newFile);
                String oldPath = originalFile.getAbsolutePath();
                String newPath = newFile.getAbsolutePath();
                mainHandler.post(() -> onFileRenamed(renamed, data, newName, newPath, fileOptionPosition, oldPath));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error renaming file: " + e.getMessage());
                mainHandler.post(this::showRenameFailedToast);
            }
        });
    }

    /**
     * Handle rename result on main thread
     *
     * @param renamed whether the rename succeeded
     * @param data the data
     * @param newName the new name
     * @param newPath the new path
     * @param fileOptionPosition the adapter position
     * @param oldPath the old path
     */
    private void onFileRenamed(boolean renamed, FileData data, String newName, String newPath,
                               int fileOptionPosition, String oldPath) {

        if ( !isAdded() ) return;
        Context context = getContext();
        if ( context == null) return;

        // On success the same FileData object is updated in place, so both lists show the new name
        // and path, and only the row at the position from the options dialog is redrawn. The
        // MediaStore entry is then moved to the new path.
        if ( renamed ) {
            data.setName(newName);
            data.setPath(newPath);
            recentFilesAdapter.notifyItemChanged(fileOptionPosition);
            Toast.makeText(context, getString(R.string.text_rename_success), Toast.LENGTH_SHORT).show();
            updateMediaStore(oldPath, newPath);
        } else {
            Toast.makeText(context, getString(R.string.text_rename_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show rename failed toast
     */
    private void showRenameFailedToast() {

        if ( !isAdded() ) return;
        Context context = getContext();
        if ( context == null) return;

        Toast.makeText(context, getString(R.string.text_rename_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Remove the old path from MediaStore and scan the new one
     *
     * @param oldPath the old path
     * @param newPath the new path
     */
    private void updateMediaStore(String oldPath, String newPath) {

        Context context = getContext();
        if ( context == null) return;

        try {
            // The old row is removed first, then the media scanner indexes the new path and logs
            // when it finishes.
            deleteFromMediaStore(oldPath);
            MediaScannerConnection.scanFile(context, new String[]{newPath}, null,
                    (path, uri) -> Logger.d(LOG_TAG1, LOG_TAG2, "MediaStore updated: " + path));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error updating MediaStore: " + e.getMessage());
        }
    }

    /**
     * Launch voice input for search
     */
    private void startVoiceInput() {

        Logger.d(LOG_TAG1, LOG_TAG2, "startVoiceInput()");

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        );

        // "default" locale
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.text_search_hint)
        );

        // If no activity can handle speech recognition, launch() throws ActivityNotFoundException
        // and a toast is shown instead.
        try {
            voiceInputLauncher.launch(intent);
        } catch (ActivityNotFoundException anfe) {
            Context context = getContext();
            if ( context == null) return;
            Toast.makeText(context, R.string.text_speech_recognition_not_supported, Toast.LENGTH_SHORT).show();
            Logger.e(LOG_TAG1, LOG_TAG2, "Speech recognition not supported" + anfe);
        }
    }

    /**
     * Handle voice input result
     * @param result the result
     */
    private void handleVoiceResult(ActivityResult result) {

        // Only a successful result with data is used, and its first phrase becomes the search
        // text. Setting the text already fires the watcher, so the explicit filterFiles call
        // repeats the same filtering.
        if ( result.getResultCode() == Activity.RESULT_OK && result.getData() != null ) {
            ArrayList<String> voiceResults = result.getData().
                    getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if ( voiceResults != null && !voiceResults.isEmpty() ) {
                searchEditText.setText(voiceResults.get(0));
                filterFiles(voiceResults.get(0));
            }
        }
    }

    /**
     * Update file summary information
     */
    private void updateFileSummary() {

        // Recounts from filteredFilesList, so after a deletion the numbers describe what is on
        // screen, whether grouped or searched. Rows with a null type are skipped, and headers are
        // created with a null MIME type.
        long totalSize = 0;
        int fileCount = 0;

        for ( FileData file : filteredFilesList ) {
            if ( file.getType() != null ) {
                totalSize += file.getSize();
                fileCount++;
            }
        }

        fileSummaryTextView.setText(
                getString(
                        R.string.text_file_summary_fmt,
                        NumberFormat.getInstance(Locale.getDefault()).format(fileCount),
                        getReadableFileSize(totalSize)
                )
        );
    }

    /**
     * Get readable file size
     * @param size the size
     * @return the readable file size
     */
    private String getReadableFileSize(long size) {

        Logger.d(LOG_TAG1, LOG_TAG2, "getReadableFileSize() - size:" + size);

        // Zero or negative sizes read "0 B".
        if ( size <= 0 ) {
            return "0 B";
        }

        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of the size's logarithm to base 1024. For example, 1536
        // bytes gives 1.06, so index 1 and 1536/1024 prints "1.5 KB"; sizes of 1024 TB or more
        // give index 5 and the unknown-size text.
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024));

        if ( unitIndex < 0 || unitIndex >= units.length ) {
            return getString(R.string.text_size_unknown);
        }

        // Formatted with the default locale, so the decimal separator follows the user's language.
        return String.format(Locale.getDefault(),
                "%.1f %s",
                size / Math.pow(1024, unitIndex),
                units[unitIndex]);
    }

    /**
     * Open the given folder in FileExplorerFragment
     *
     * @param fileExplorerProjectRoot the folder path
     */
    private void navigateToFileExplorer(String fileExplorerProjectRoot) {

        // Opens FileExplorerFragment in the activity's main container with the folder under the
        // "SHORTCUTSPATH" key, replacing the current fragment and adding the change to the back
        // stack.
        FragmentActivity activity = getActivity();
        if ( activity == null ) return;

        Bundle bundle = new Bundle();

        // Register bundle
        bundle.putString("SHORTCUTSPATH", fileExplorerProjectRoot);

        FileExplorerFragment fragment = new FileExplorerFragment();
        fragment.setArguments(bundle);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment, "MainFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Open a file with the matching viewer, installer or extractor
     *
     * @param path the file path
     */
    private void openFileInNewFragment(String path) {

        // Chooses how to open a tapped file, in this order: APK by name, zip archive, other
        // supported archive, Markdown by name, then by MIME type into a built-in viewer or an
        // external app.
        Logger.d(LOG_TAG1, LOG_TAG2, "openFileInNewFragment() - filePath: " + path);

        // Check if enough time has passed since last click
        long currentTime = SystemClock.elapsedRealtime(); // Timestamp
        // With lastOpenTime at 10000 ms, a tap at 10300 is ignored and a tap at 10600 is accepted
        // and becomes the new reference. The time is stored before the file checks, so even a tap
        // on a missing file starts a new window.
        if ( currentTime - lastOpenTime < OPEN_DEBOUNCE_MS ) {
            return; // Ignore this click
        }
        lastOpenTime = currentTime;

        Context context = getContext();
        FragmentActivity activity = getActivity();
        if ( context == null || activity == null ) return;

        File file = new File(path);
        // A file removed since the last query only gets a toast, and the list is left as it is.
        if ( !file.exists() ) {
            Toast.makeText( context,
                    R.string.text_error_file_does_not_exists,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if file is APK
        if ( path.toLowerCase().endsWith(".apk") ) {
            // Only the ".apk" suffix is sent to the installer, which receives the path as the
            // "apk_file_path" extra.
            try {
                Intent intent = new Intent(activity, ApkInstallerActivity.class);
                intent.putExtra("apk_file_path", path);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Failed to open APK: " + e.getMessage());
            }
            return;
        }

        // 파일 압축 해제 기능
        if ( FileUtils.checkIfZipArchive( file ) ) {
            // Extraction needs a MainActivity host; with any other host, tapping an archive does
            // nothing.
            if ( activity instanceof MainActivity ) {
                ExtractManager extractManager = new ExtractManager((MainActivity) activity);
                extractManager.setOnCompletionCallback(
                        // Open the returned folder in the file explorer
                        extractedPath -> {
                            // The callback receives the output folder and opens it in the
                            // explorer; a null folder skips navigation.
                            if (extractedPath != null) {
                                navigateToFileExplorer(extractedPath);
                            }
                        }
                );
                // The archive's own folder is passed as the extraction target.
                extractManager.showExtractDialog(
                        file,
                        file.getParent()
                );
            }

        } else if ( FileUtils.checkIfSupportedArchive( file ) ) {
            if ( activity instanceof MainActivity ) {
                ArchiveExtractManager archiveExtractManager = new ArchiveExtractManager((MainActivity) activity);
                archiveExtractManager.setOnCompletionCallback(
                        // Open the returned folder in the file explorer
                        extractedPath -> {
                            if (extractedPath != null) {
                                navigateToFileExplorer(extractedPath);
                            }
                        }
                );
                archiveExtractManager.showExtractDialog(file, file.getParent());
            }

        } else {

            // Check if it's Markdown file
            String lowercasePath = path.toLowerCase(Locale.ROOT);
            // The suffix is checked before the MIME lookup, so .md and .markdown files go to the
            // Markdown viewer whatever type getFileMimeType would report.
            if ( lowercasePath.endsWith(".md") || lowercasePath.endsWith(".markdown") ) {
                try {
                    // Create intent for Markdown viewer
                    Intent intent = new Intent(activity, MarkdownViewerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Failed to open Markdown: " + e.getMessage());
                }
                return;
            }

            try {
                String mimeType = FileUtils.getFileMimeType(path);

                // 특정 타입의 파일은 시스템 앱으로 열기
                if ( mimeType.equals("application/octet-stream") ) {
                    Uri fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider",
                            file
                    );

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, "*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (mimeType.equals("text/html")) {
                    // Open HTML file with WebView viewer
                    Intent intent = new Intent(activity, HtmlViewerActivity.class);
                    // Built-in viewers get a file URI and the path as the FILE_PATH extra;
                    // SINGLE_TOP reuses a viewer already at the top of the task instead of
                    // stacking a second one.
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if (mimeType.equals("text/markdown") || mimeType.equals("text/x-markdown")) {
                    // Open Markdown file with Markdown viewer
                    Intent intent = new Intent(activity, MarkdownViewerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if (mimeType.startsWith("text/")) {
                    // Open text files with built-in editor
                    Intent intent = new Intent(activity, TextEditorActivity.class);
                    // The text editor gets only the URI, with no FILE_PATH extra.
                    intent.setData(Uri.fromFile(file));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if (mimeType.startsWith("audio/")) {
                    // The music player gets only the FILE_PATH extra, with no data URI.
                    Intent intent = new Intent(activity, MusicPlayerActivity.class);
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if ( mimeType.startsWith("video/") ) {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if ( mimeType.equals("application/pdf") ) {
                    // Open PDF with custom reader activity
                    Intent intent = new Intent(activity, PdfReaderActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if ( mimeType.startsWith("image/") ) {
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("FILE_PATH", path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else {

                    // Any remaining type goes to an external app with the detected MIME type; if
                    // no app can handle it, a toast is shown.
                    Uri fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider",
                            file
                    );

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch ( ActivityNotFoundException e ) {
                        Toast.makeText(context,
                                R.string.text_application_not_available,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                // An exception from any branch above that its own inner catch does not handle is
                // logged and shown as an open error.
                Logger.e(LOG_TAG1, LOG_TAG2, "Error opening file: " + e.getMessage());
                Toast.makeText(context, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates the in-memory positions and stores them; apply() writes to disk in the background,
     * but reads of these preferences in the same process see the new values at once.
     */
    private void saveFilterPreferences(int dateFilterPosition, int typeFilterPosition) {

        Logger.d(LOG_TAG1, LOG_TAG2, "saveFilterPreferences() - dateFilterPosition:" + dateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "saveFilterPreferences() - typeFilterPosition:" + typeFilterPosition);

        mDateFilterPosition = dateFilterPosition;
        mTypeFilterPosition = typeFilterPosition;

        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putInt("PREFERENCE_DATE_FILTER_POSITION", mDateFilterPosition);
        editor.putInt("PREFERENCE_TYPE_FILTER_POSITION", mTypeFilterPosition);

        editor.apply(); // save asynchronously
    }

    /**
     * Load and apply saved filter preferences, then load the list
     */
    private void loadFilterPreferences() {

        // Re-reads the positions from preferences, which onCreateView has already filled from the
        // arguments when there were any.
        mDateFilterPosition = prefsDefault.getInt(
                "PREFERENCE_DATE_FILTER_POSITION", 1);
        mTypeFilterPosition = prefsDefault.getInt(
                "PREFERENCE_TYPE_FILTER_POSITION", 0);

        Logger.d(LOG_TAG1, LOG_TAG2, "loadFilterPreferences() - mDateFilterPosition:"
                + mDateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFilterPreferences() - typeFilterPosition:"
                + mTypeFilterPosition);

        dateFilterSpinner.setSelection(mDateFilterPosition);
        typeFilterSpinner.setSelection(mTypeFilterPosition);

        // The first query of a view starts here, using the restored positions.
        String dateFilter = getDateFilter(mDateFilterPosition);
        String typeFilter = getTypeFilter(mTypeFilterPosition);
        loadRecentFiles(dateFilter, typeFilter);

    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The banner is paused while the screen is paused and resumed in onResume.
        if ( bannerAdManager != null ) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        // Each resume sets the host activity's title and checked drawer item to this screen's
        // entries.
        super.onResume();

        // Redraw title
        if ( getActivity() instanceof MainActivity ) {
            ((MainActivity) getActivity()).setActionBarTitleNum(6);
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_07);
        }

        if ( bannerAdManager != null ) {
            bannerAdManager.resume();
        }
    }
}
