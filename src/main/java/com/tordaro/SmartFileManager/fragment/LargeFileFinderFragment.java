/*
 * Finds the largest files on external storage by querying the MediaStore in the background, and
 * lets the user open, share, rename or delete them. A scan runs only when the Scan button is
 * pressed. It queries every file of at least 10 MB, keeps up to 100 that still exist on disk, and
 * stores them in a LargeFileScanCache. The size and type spinners never rescan; they re-filter
 * that cached list through applyFiltersFromCache, which also sets the count, the total and the
 * empty or not-scanned states. Scans, deletions and renames run on one single-thread executor and
 * hand their results back through a main-looper Handler, checked against isAdded and the volatile
 * scan flags.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.tordaro.SmartFileManager.adapter.LargeFilesAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.LargeFileScanCache;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BundleBuilder;
import unnamed.MenuIconHelper;
import unnamed.ExceptionMessages;

/**
 * Hosts the finder screen and implements BackPressHandler so that a back press during a running
 * scan asks the user before leaving.
 */
public class LargeFileFinderFragment extends Fragment implements BackPressHandler {
    private static final String LOG_TAG1 = "LargeFileFinderFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * The one threshold every scan uses: 10 * 1024 * 1024 = 10,485,760 bytes. The size spinner
     * offers nothing smaller, so every size filter can be answered from results gathered at this
     * size.
     */
    private static final long BASE_SCAN_SIZE = 10L * 1024 * 1024; // 10 MB

    // ========================================================================
    // Fields
    // ========================================================================

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;
    /**
     * Owns the displayed list and the selection state. Selection changes come back through
     * invokeOnSelectionChanged, and clicks come back through the listener set in
     * setupRecyclerView.
     */
    private LargeFilesAdapter adapter;
    private Spinner spinnerMinSize;
    private Spinner spinnerFileType;
    private TextView tvFileCount;
    private TextView tvTotalSize;
    /**
     * Shown when a cached scan exists but no item passes the current filters. layoutNotScanned is
     * shown instead when no cached scan exists at all.
     */
    private LinearLayout layoutEmpty;
    private LinearLayout layoutNotScanned;
    private ProgressBar progressLoading;

    // Action Bar
    private LinearLayout layoutActionBar;
    private LinearLayout layoutLastScanInfo;
    private TextView tvSelectedCount;
    private TextView tvLastScanInfo;
    private Button btnScan;
    private Button btnDelete;

    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;

    /**
     * Single-threaded, so a scan, deletions and renames run one after another in the order they
     * were submitted, never in parallel. Created in onCreateView and set to null in onDestroy;
     * once it is null, later submits are skipped.
     */
    private ExecutorService executor;
    /**
     * Written on the main thread and read while the executor runs, hence volatile. It is true from
     * the start of scanLargeFiles until onScanFinished, or until the user picks leave in
     * showScanCancelWarning. While it is true, the back key shows a warning instead of navigating.
     */
    private volatile boolean isScanning = false;
    /**
     * Checked on every row of the MediaStore cursor loop and again before results are saved.
     * Setting it ends the query early and throws away the partial results.
     */
    private volatile boolean scanCancelled = false;

    /**
     * Lower bound in bytes, set from the size spinner. It is used only to filter cached results
     * locally and never reaches the MediaStore query.
     */
    private long minSizeBytes = BASE_SCAN_SIZE; // Initial: 10 MB

    /**
     * The spinner position is stored as is, so the order of typeOptions in setupSpinners must
     * match these values.
     */
    private int fileTypeFilter = 0; // 0=All, 1=Video, 2=Image, 3=Audio, 4=APK

    /**
     * Becomes true once loadCachedResults has chosen between the cached results and the
     * not-scanned state. Until then, spinner callbacks only store their values.
     */
    private boolean initialLoadDone = false;

    // Persistent scan cache
    private LargeFileScanCache scanCache;

    // ========================================================================
    // Fragment Lifecycle
    // ========================================================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large_file_finder, container, false);

        // A new executor is created with each view, so it exists before any button can submit work
        // to it.
        executor = Executors.newSingleThreadExecutor();

        // Initialize views
        recyclerView = view.findViewById(R.id.recycler_large_files);
        spinnerMinSize = view.findViewById(R.id.spinner_min_size);
        spinnerFileType = view.findViewById(R.id.spinner_file_type);
        tvFileCount = view.findViewById(R.id.tv_file_count);
        tvTotalSize = view.findViewById(R.id.tv_total_size);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        layoutNotScanned = view.findViewById(R.id.layout_not_scanned);
        progressLoading = view.findViewById(R.id.progress_loading);

        // Action Bar
        layoutActionBar = view.findViewById(R.id.layout_action_bar);
        layoutLastScanInfo = view.findViewById(R.id.layout_last_scan_info);
        tvSelectedCount = view.findViewById(R.id.tv_selected_count);
        tvLastScanInfo = view.findViewById(R.id.tv_last_scan_info);
        btnScan = view.findViewById(R.id.btn_scan);
        btnDelete = view.findViewById(R.id.btn_delete);

        // Keeps the base scan results between visits to this screen. Its hasCache and
        // filterResults decide which state the screen shows.
        scanCache = new LargeFileScanCache(requireContext());

        // Initialize ads
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        adContainerView = view.findViewById(R.id.ad_view_container);

        // Ads are requested only when consent allows. Posting to the container defers the banner
        // until the view is attached; otherwise the ad container is removed from the layout.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            adContainerView.post(this::invokeShowBannerAd);
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        // These steps run after every view field above is assigned, because each one reads those
        // fields.
        setupRecyclerView();
        setupSpinners();
        setupActionBar();
        setupScanButton();

        return view;
    }

    /**
     * Creates the banner manager on the first call and reuses it afterwards. onResume, onPause and
     * onDestroyView forward lifecycle events to it only when it exists.
     */
    private void invokeShowBannerAd() {
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "YOUR_BANNER_AD_UNIT_ID");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // analytics screen view
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_LargeFileFinderFragment", "FILE_LargeFileFinderFragment");

        // Results are loaded from the cache once the view exists. The first state shown is
        // therefore either the last scan or the not-scanned prompt, never an automatic scan.
        setupMenu();
        loadCachedResults();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        if (!isAdded() || getContext() == null) return;

        // Sets the title and the checked drawer entry only when the host is MainActivity; any
        // other host sees no change.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_large_files));
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_large_files);
        }

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Ends a running query loop at its next row and stops performScan from saving or posting.
        // The handler queue is then cleared so that no pending result touches released views.
        scanCancelled = true;
        mainHandler.removeCallbacksAndMessages(null);

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued tasks finish but accepts no new ones. Nulling the field makes later
        // scan, delete and rename requests skip submission.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    // ========================================================================
    // BackPressHandler — Tarama sırasında geri basıldıysa uyar
    // ========================================================================

    @Override
    public boolean onBackPressed() {
        // Consumes the back key while a scan runs and asks first. Returning false leaves the back
        // navigation to the host.
        if (isScanning) {
            showScanCancelWarning();
            return true; // Event consumed
        }
        return false; // Allow normal back navigation
    }

    /**
     * Taramayı ortada terk etmenin sonuçları hakkında uyarı dialogu gösterir.
     */
    private void showScanCancelWarning() {
        Context ctx = getContext();
        if (ctx == null) return;

        new AlertDialog.Builder(ctx)
                .setTitle(R.string.text_scan_in_progress_title)
                .setMessage(R.string.text_scan_in_progress_message)
                .setPositiveButton(R.string.text_leave, (dialog, which) -> {
                    // Both flags are cleared before navigating again. The query loop stops, and if
                    // onBackPressed here is consulted again, it returns false instead of reopening
                    // this dialog.
                    scanCancelled = true;
                    isScanning = false;
                    // Actually navigate back
                    if (getActivity() != null) {
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ========================================================================
    // Setup
    // ========================================================================

    private void setupRecyclerView() {
        // Starts empty; applyFiltersFromCache fills it later through setItems.
        adapter = new LargeFilesAdapter(getContext(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LargeFilesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LargeFileItem item, int position) {
                openFile(item);
            }

            @Override
            public void onItemLongClick(View anchorView, LargeFileItem item, int position) {
                showFileContextMenu(anchorView, item);
            }
        });

        // Every selection change refreshes the action bar and may end selection mode.
        adapter.setOnSelectionChangeListener((selectedCount, selectedSize) -> invokeOnSelectionChanged(selectedCount, selectedSize));
    }

    private void invokeOnSelectionChanged(int selectedCount, long selectedSize) {
        updateActionBar();
        // Auto-exit selection mode when no items are selected
        if (selectedCount == 0 && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
        }
    }

    private void setupSpinners() {
        // Min Size Spinner
        String[] sizeOptions = {
                getString(R.string.text_size_10mb),
                getString(R.string.text_size_50mb),
                getString(R.string.text_size_100mb),
                getString(R.string.text_size_500mb),
                getString(R.string.text_size_1gb),
                getString(R.string.text_size_5gb)
        };
        // The order of sizeOptions must match the case numbers in the listener below, which turn a
        // position into bytes.
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, sizeOptions);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMinSize.setAdapter(sizeAdapter);
        spinnerMinSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps positions to byte thresholds. For example, position 2 gives 100 * 1024 *
                // 1024 = 104,857,600. The long literals matter for case 5: 5 * 1024^3 =
                // 5,368,709,120, which overflows an int.
                switch (position) {
                    case 0:
                        minSizeBytes = 10L * 1024 * 1024;
                        break;
                    case 1:
                        minSizeBytes = 50L * 1024 * 1024;
                        break;
                    case 2:
                        minSizeBytes = 100L * 1024 * 1024;
                        break;
                    case 3:
                        minSizeBytes = 500L * 1024 * 1024;
                        break;
                    case 4:
                        minSizeBytes = 1024L * 1024 * 1024;
                        break;
                    case 5:
                        minSizeBytes = 5L * 1024 * 1024 * 1024;
                        break;
                }
                // Apply local filter from cache (no rescan needed)
                if (initialLoadDone && scanCache.hasCache()) {
                    applyFiltersFromCache();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // File Type Spinner
        String[] typeOptions = {
                getString(R.string.text_all_types),
                getString(R.string.text_video),
                getString(R.string.text_image),
                getString(R.string.text_audio),
                "APK"
        };
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, typeOptions);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFileType.setAdapter(typeAdapter);
        spinnerFileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position is stored directly: 0 is all types, 1 video, 2 image, 3 audio and 4
                // APK. These are the codes that filterResults receives.
                fileTypeFilter = position;
                // Apply local filter from cache (no rescan needed)
                if (initialLoadDone && scanCache.hasCache()) {
                    applyFiltersFromCache();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void setupActionBar() {
        btnDelete.setOnClickListener(v -> invokeConfirmSelectedDelete(v));
    }

    private void setupScanButton() {
        btnScan.setOnClickListener(v -> invokeScanClick(v));
    }

    /**
     * Hides the not-scanned prompt before the scan starts; the progress bar and later the results
     * or the empty state take its place.
     */
    private void invokeScanClick(View v) {
        layoutNotScanned.setVisibility(View.GONE);
        scanLargeFiles(true);
    }

    // ========================================================================
    // Toolbar Menu
    // ========================================================================

    private void setupMenu() {
        // Clears the menu and adds only the shared overflow items. Ids that OverflowMenuHelper
        // does not handle return false, so the activity can still process them.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                Context ctx = getContext();
                if (ctx == null) return;
                OverflowMenuHelper.addCommonMenuItems(menu, ctx);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (OverflowMenuHelper.handleCommonMenuItem(LargeFileFinderFragment.this, id))
                    return true;

                return false;
            }
        };

        if (getActivity() != null) {
            // Tied to the view lifecycle and the RESUMED state. The items are shown only while
            // this screen is resumed, and the provider is removed along with the view.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }


    // ========================================================================
    // Load Cached Results
    // ========================================================================

    /**
     * Loads cached scan results if available. If no cache is present, shows
     * the "not scanned" state and waits for the user to press Scan.
     */
    private void loadCachedResults() {
        // Both branches set initialLoadDone, so later spinner changes start filtering whichever
        // state results here.
        if (scanCache.hasCache()) {
            // Show last scan time info
            String timeAgo = scanCache.getLastScanTimeAgo();
            // The last-scan line appears only when the cache can report an age for its scan.
            if (timeAgo != null) {
                tvLastScanInfo.setText(getString(R.string.text_last_scan_fmt, timeAgo));
                layoutLastScanInfo.setVisibility(View.VISIBLE);
            }
            layoutNotScanned.setVisibility(View.GONE);
            initialLoadDone = true;
            applyFiltersFromCache();
        } else {
            // No cache: show "not scanned" state, wait for user to press Scan
            layoutNotScanned.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            layoutLastScanInfo.setVisibility(View.GONE);
            tvFileCount.setText(getString(R.string.text_not_scanned_yet));
            tvTotalSize.setText("");
            initialLoadDone = true;
        }
    }

    // ========================================================================
    // Filter Results from Cache (Local, no scan)
    // ========================================================================

    /**
     * Applies minSizeBytes and fileTypeFilter to the cached base results
     * and populates the RecyclerView. No file system scanning is performed.
     */
    private void applyFiltersFromCache() {
        // The cache filters its stored base results, so nothing on disk is read here. The list can
        // hold no more than the items kept by the last scan, minus those removed since.
        List<LargeFileItem> filtered = scanCache.filterResults(minSizeBytes, fileTypeFilter);

        // A null result is treated as having no usable cache and shows the not-scanned prompt
        // instead of an empty list.
        if (filtered == null) {
            layoutNotScanned.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            return;
        }

        layoutNotScanned.setVisibility(View.GONE);
        adapter.setItems(filtered);

        if (filtered.isEmpty()) {
            layoutEmpty.setVisibility(View.VISIBLE);
            tvFileCount.setText(getString(R.string.text_no_large_files));
            tvTotalSize.setText("");
        } else {
            layoutEmpty.setVisibility(View.GONE);

            // Example: items of 1,610,612,736 and 629,145,600 bytes sum to 2,239,758,336, which
            // formatFileSize prints as "2.1 GB".
            long totalSize = 0;
            for (LargeFileItem item : filtered) {
                totalSize += item.getSize();
            }
            tvFileCount.setText(getString(R.string.text_large_files_found_fmt, filtered.size()));
            tvTotalSize.setText(getString(R.string.text_total_size_fmt, formatFileSize(totalSize)));
        }
    }

    // ========================================================================
    // Scan Large Files (Background Thread)
    // ========================================================================

    private void scanLargeFiles(boolean userInitiated) {
        // The flags are set first, so the back-press warning is active at once. The progress bar
        // and the scanning text then replace whatever state was shown.
        isScanning = true;
        scanCancelled = false;

        progressLoading.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        layoutNotScanned.setVisibility(View.GONE);
        tvFileCount.setText(getString(R.string.text_scanning_files));
        tvTotalSize.setText("");

        Context ctx = getContext();
        // Without a context, no scan is submitted.
        if (ctx == null) return;

        // The resolver is taken here on the main thread and handed to the background task, so that
        // task does not need the fragment's context.
        ContentResolver resolver = ctx.getContentResolver();

        if (executor != null) {
            executor.submit(() -> performScan(resolver));
        }
    }

    /**
     * Runs on the executor: scans with the base threshold and stores the results in the cache.
     */
    private void performScan(ContentResolver resolver) {
        // Every scan uses the base threshold and type 0 whatever the spinners show. The cache then
        // holds every type, and the spinners filter it afterwards.
        List<LargeFileItem> results = queryLargeFiles(resolver, BASE_SCAN_SIZE, 0);
        // A cancelled scan, or one whose fragment has been detached, saves and posts nothing, so
        // the previous cache stays as it was.
        if (isAdded() && !scanCancelled) {
            scanCache.saveResults(results, BASE_SCAN_SIZE);
            mainHandler.post(this::onScanFinished);
        }
    }

    private void onScanFinished() {
        // The result may arrive after the fragment is detached; in that case no view is touched.
        if (!isAdded()) return;

        isScanning = false;
        progressLoading.setVisibility(View.GONE);

        // The last-scan label is read back from the cache just written. The list is then rebuilt
        // with the current spinner values.
        String timeAgo = scanCache.getLastScanTimeAgo();
        if (timeAgo != null) {
            tvLastScanInfo.setText(getString(R.string.text_last_scan_fmt, timeAgo));
            layoutLastScanInfo.setVisibility(View.VISIBLE);
        }
        applyFiltersFromCache();
    }

    /**
     * Queries MediaStore for files above the base scan threshold.
     */
    private List<LargeFileItem> queryLargeFiles(ContentResolver resolver,
                                                 long minFileSize,
                                                 int fileType) {
        List<LargeFileItem> items = new ArrayList<>();

        // The "external" Files collection covers every indexed file on the external volume, not
        // only media, so APKs and archives are included.
        Uri collection = MediaStore.Files.getContentUri("external");

        String mimePrefix = null;
        // Maps fileType to a MIME pattern. Types 1 to 3 become LIKE prefixes ending in %, type 4
        // becomes the exact APK type, and any other value adds no MIME clause.
        switch (fileType) {
            case 1: // Video
                mimePrefix = "video/%";
                break;
            case 2: // Image
                mimePrefix = "image/%";
                break;
            case 3: // Audio
                mimePrefix = "audio/%";
                break;
            case 4: // APK
                mimePrefix = "application/vnd.android.package-archive";
                break;
            default:
                // All types — no mime filter
                break;
        }

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };

        StringBuilder selectionBuilder = new StringBuilder();
        // Values are bound as ? arguments rather than joined into the SQL text. For example, type
        // 4 at 10 MB gives "_size >= ? AND mime_type = ?" with the arguments "10485760" and the
        // APK type; type 0 gives only the size clause.
        selectionBuilder.append(MediaStore.Files.FileColumns.SIZE).append(" >= ?");

        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add(String.valueOf(minFileSize));

        if (mimePrefix != null) {
            // The trailing % chooses LIKE over =. "video/%" therefore matches video/mp4 and
            // video/webm, while the APK type must match exactly.
            if (mimePrefix.endsWith("%")) {
                selectionBuilder.append(" AND ").append(MediaStore.Files.FileColumns.MIME_TYPE).append(" LIKE ?");
            } else {
                selectionBuilder.append(" AND ").append(MediaStore.Files.FileColumns.MIME_TYPE).append(" = ?");
            }
            selectionArgsList.add(mimePrefix);
        }

        String selection = selectionBuilder.toString();
        String[] selectionArgs = selectionArgsList.toArray(new String[0]);

        // Largest first, so the cap below keeps the biggest files that still exist.
        String sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";

        // Only rows added to the list count toward the cap of 100. Rows skipped because their file
        // is gone do not use a slot.
        int maxResults = 100;
        int count = 0;

        try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                // getColumnIndex returns -1 for a missing column, and each read below then falls
                // back to null or 0.
                int nameIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int pathIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int mimeIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int modifiedIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);

                // The loop ends at the end of the cursor, at 100 kept items, or once scanCancelled
                // is set, whichever comes first.
                while (cursor.moveToNext() && count < maxResults && !scanCancelled) {
                    String name = nameIdx >= 0 ? cursor.getString(nameIdx) : null;
                    String path = pathIdx >= 0 ? cursor.getString(pathIdx) : null;
                    long size = sizeIdx >= 0 ? cursor.getLong(sizeIdx) : 0;
                    String mimeType = mimeIdx >= 0 ? cursor.getString(mimeIdx) : null;
                    long lastModified = modifiedIdx >= 0 ? cursor.getLong(modifiedIdx) : 0;

                    // Rows with no path, or whose path is no longer a regular file on disk, are
                    // dropped, so stale index entries never reach the list.
                    if (path != null && !path.isEmpty()) {
                        File file = new File(path);
                        if (!file.exists() || !file.isFile()) continue;
                    } else {
                        continue;
                    }

                    // A missing display name falls back to the last path segment. For example,
                    // "/storage/emulated/0/Movies/clip.mp4" gives "clip.mp4".
                    if (name == null || name.isEmpty()) {
                        name = new File(path).getName();
                    }

                    items.add(new LargeFileItem(name, path, size, mimeType, lastModified));
                    count++;
                }
            }
        } catch (Exception e) {
            // Any query failure is logged, and the rows collected before it are returned; this
            // list may be empty.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return items;
    }

    // ========================================================================
    // File Operations
    // ========================================================================

    /**
     * Shows styled confirmation dialog before deleting selected files.
     */
    private void invokeConfirmSelectedDelete(View v) {
        // The selection is captured when the dialog opens, and that same list is deleted on
        // confirm. Nothing happens when no item is selected.
        List<LargeFileItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) return;

        Context ctx = getContext();
        if (ctx == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton cancelBtn = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton deleteBtn = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(R.drawable.ic_delete);
        ivFileIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.error_modern));
        // The header shows the item count followed by the resource text; the line below shows the
        // combined size of the selection.
        tvFileName.setText(selected.size() + getString(R.string.text_item_count));

        long totalSize = 0;
        for (LargeFileItem item : selected) {
            totalSize += item.getSize();
        }
        tvFileInfo.setText(formatFileSize(totalSize));

        AlertDialog dialog = builder.setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // The buttons come from the custom layout, not from the builder, so each one dismisses the
        // dialog itself.
        cancelBtn.setOnClickListener(v1 -> invokeDismissDialog(dialog, v1));
        deleteBtn.setOnClickListener(v12 -> invokeConfirmBulkDelete(dialog, selected, v12));

        dialog.show();
    }

    private static void invokeDismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void invokeConfirmBulkDelete(AlertDialog dialog, List<LargeFileItem> items, View v) {
        // The dialog closes before the background deletion is submitted.
        dialog.dismiss();
        deleteSelectedFiles(items);
    }

    /**
     * Shows styled confirmation dialog before deleting a single file.
     */
    private void confirmDeleteSingleFile(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton cancelBtn = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton deleteBtn = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(R.drawable.ic_delete);
        ivFileIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.error_modern));
        tvFileName.setText(item.getName());
        tvFileInfo.setText(formatFileSize(item.getSize()));

        AlertDialog dialog = builder.setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        cancelBtn.setOnClickListener(v1 -> dialog.dismiss());
        deleteBtn.setOnClickListener(v12 -> {
            dialog.dismiss();
            List<LargeFileItem> single = new ArrayList<>();
            single.add(item);
            deleteSelectedFiles(single);
        });

        dialog.show();
    }

    private void deleteSelectedFiles(List<LargeFileItem> items) {
        Context ctx = getContext();
        // The context captured here on the main thread is the one the background task uses for
        // TrashManager and the resolver.
        if (ctx == null || executor == null) return;

        executor.submit(() -> deleteFilesInBackground(ctx, items));
    }

    /**
     * Moves the files to trash (or deletes them when that fails), removes them
     * from MediaStore and the scan cache, then reports back on the main thread.
     */
    private void deleteFilesInBackground(Context ctx, List<LargeFileItem> items) {
        ArrayList<LargeFileItem> deleted = new ArrayList<>();
        TrashManager trashManager = TrashManager.getInstance(ctx);

        for (LargeFileItem item : items) {
            File file = item.getFile();
            // Files already gone are skipped and not counted as deleted.
            if (!file.exists()) continue;

            // The trash is tried first. Only if that move fails is the file removed outright with
            // File.delete.
            boolean removed = trashManager.moveToTrash(file);
            if (!removed) {
                removed = file.delete();
            }
            if (removed) {
                deleted.add(item);
                try {
                    // The MediaStore row is removed by its path so a later scan does not list the
                    // file. A failure here is only logged, and the file still counts as deleted.
                    ctx.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                            "_data=?", new String[]{item.getPath()});
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }

        // Only files actually removed are reported. For example, 3 selected files with one already
        // missing give a count of 2.
        int deletedCount = deleted.size();
        if (!deleted.isEmpty()) {
            // The cache is updated on this thread before the post, so applyFiltersFromCache in
            // onFilesDeleted already reflects the removal.
            scanCache.removeFiles(deleted);
        }
        mainHandler.post(() -> onFilesDeleted(deletedCount));
    }

    private void onFilesDeleted(int deletedCount) {
        if (!isAdded()) return;

        Toast.makeText(getContext(), getString(R.string.text_files_deleted_fmt, deletedCount), Toast.LENGTH_SHORT).show();
        // Leaves selection mode and rebuilds the whole list from the updated cache rather than
        // removing rows one by one.
        adapter.setSelectionMode(false);
        applyFiltersFromCache();
    }

    private void openFile(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;

        File file = item.getFile();
        // Checked first, so a file removed since the scan gives a toast instead of a failure
        // further on.
        if (!file.exists()) {
            Toast.makeText(ctx, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Zip archive - extract dialog
        if (FileUtils.checkIfZipArchive(file)) {
            if (getActivity() instanceof MainActivity) {
                ExtractManager extractManager = new ExtractManager((MainActivity) getActivity());
                // After extraction, the file explorer opens at the returned path; a null path
                // leaves this screen as it is.
                extractManager.setOnCompletionCallback(path -> {
                    if (path != null) {
                        navigateToFileExplorer(path);
                    }
                });
                extractManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        // Supported archive - extract dialog
        if (FileUtils.checkIfSupportedArchive(file)) {
            if (getActivity() instanceof MainActivity) {
                ArchiveExtractManager archiveExtractManager = new ArchiveExtractManager((MainActivity) getActivity());
                archiveExtractManager.setOnCompletionCallback(path -> {
                    if (path != null) {
                        navigateToFileExplorer(path);
                    }
                });
                archiveExtractManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        try {
            String mimeType = item.getMimeType();
            String extension = getFileExtension(file.getName());
            if (extension != null) {
                extension = extension.toLowerCase();
            }

            if ((mimeType == null || mimeType.isEmpty()) && extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            if (mimeType == null) {
                mimeType = "*/*";
            }

            // The file is exposed through the app's FileProvider authority (package name plus
            // ".fileprovider"), with read permission granted to whoever receives the intent.
            Uri uri = FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // When an internal viewer matches, the intent becomes explicit and also carries the
            // absolute path as FILE_PATH. Otherwise the implicit ACTION_VIEW goes to any app that
            // handles the type.
            Class<?> internalViewerClass = getInternalViewerClass(mimeType, extension);
            if (internalViewerClass != null) {
                intent.setClass(ctx, internalViewerClass);
                intent.putExtra("FILE_PATH", file.getAbsolutePath());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException comes from an implicit intent that no app handles. Other
            // failures, such as FileProvider rejecting the path, are logged and shown as an open
            // error.
            Toast.makeText(ctx, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(ctx, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the main container with a file explorer opened at the given path through the
     * SHORTCUTSPATH argument. The transaction is added to the back stack, so Back returns here.
     */
    private void navigateToFileExplorer(String path) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Bundle bundle = BundleBuilder.withString("SHORTCUTSPATH", path);

        FileExplorerFragment fileExplorerFragment = new FileExplorerFragment();
        fileExplorerFragment.setArguments(bundle);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.frame_container, fileExplorerFragment, "MainFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the "Open with" chooser dialog for the given file.
     * Uses FileProvider to share the file with other apps.
     */
    private void openFileWith(LargeFileItem item) {
        // Resolves the MIME type with the same steps as openFile but never picks an internal
        // viewer; the system chooser always decides.
        Context ctx = getContext();
        if (ctx == null) return;

        File file = item.getFile();
        if (!file.exists()) {
            Toast.makeText(ctx, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String mimeType = item.getMimeType();
            String extension = getFileExtension(file.getName());
            if (extension != null) {
                extension = extension.toLowerCase();
            }

            if ((mimeType == null || mimeType.isEmpty()) && extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            if (mimeType == null) {
                mimeType = "*/*";
            }

            Uri uri = FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Wrapping the intent in a chooser makes the picker appear even when a default handler
            // is set.
            Intent chooser = Intent.createChooser(intent, getString(R.string.text_open_with));
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(ctx, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file as an EXTRA_STREAM content URI with the same MIME fallback as openFile. Any
     * failure, including having no target app, shows the share error toast.
     */
    private void shareFile(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;

        File file = item.getFile();
        if (!file.exists()) {
            Toast.makeText(ctx, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Uri fileUri = FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".fileprovider", file);

            String mime = item.getMimeType();
            if ((mime == null || mime.isEmpty())) {
                String ext = getFileExtension(file.getName());
                if (ext != null && !ext.isEmpty()) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                }
            }
            if (mime == null) {
                mime = "*/*";
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.describe("shareFile error: ", e));
            Toast.makeText(ctx, R.string.text_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the file explorer at the file's parent folder through the same SHORTCUTSPATH argument.
     * If the parent is null or missing, a toast is shown instead.
     */
    private void goToFolder(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;
        if (getActivity() == null) return;

        File file = item.getFile();
        File parentDir = file.getParentFile();

        if (parentDir != null && parentDir.exists()) {
            Bundle bundle = new Bundle();
            bundle.putString("SHORTCUTSPATH", parentDir.getAbsolutePath());

            FileExplorerFragment fileExplorerFragment = new FileExplorerFragment();
            fileExplorerFragment.setArguments(bundle);

            FragmentActivity activity = getActivity();
            if (activity != null)
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(R.id.frame_container, fileExplorerFragment, "FileExplorerFragment")
                        .addToBackStack(null)
                        .commit();
        } else {
            Toast.makeText(ctx, R.string.text_folder_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rules run in a fixed order and the first match wins. For example, "clip.ts" with no type
     * returns the video player even though "ts" is also a text extension, and "data.json" reaches
     * CodeViewerActivity before the text rule. Null inputs become empty strings so the startsWith
     * and equals calls need no null checks. A null return leaves the intent implicit.
     */
    private Class<?> getInternalViewerClass(String mimeType, String extension) {
        if (mimeType == null) mimeType = "";
        if (extension == null) extension = "";

        if (mimeType.startsWith("video/") || isVideoExtension(extension)) {
            return VideoPlayerActivity.class;
        }
        if (mimeType.startsWith("audio/") || isAudioExtension(extension)) {
            return MusicPlayerActivity.class;
        }
        if (mimeType.startsWith("image/") || isImageExtension(extension)) {
            return ImageViewerActivity.class;
        }
        if (mimeType.equals("application/pdf") || extension.equals("pdf")) {
            return PdfReaderActivity.class;
        }
        if (mimeType.equals("text/html") || isHtmlExtension(extension)) {
            return HtmlViewerActivity.class;
        }
        if (mimeType.equals("text/markdown") || extension.equals("md")) {
            return MarkdownViewerActivity.class;
        }
        if (mimeType.equals("application/json") || mimeType.equals("text/xml") ||
                mimeType.equals("application/xml") || extension.equals("json") ||
                extension.equals("xml")) {
            return CodeViewerActivity.class;
        }
        if (mimeType.startsWith("text/") || isTextExtension(extension)) {
            return TextEditorActivity.class;
        }
        // APK files open the installer screen, but only when no earlier rule matched.
        if (mimeType.equals("application/vnd.android.package-archive") ||
                extension.equals("apk")) {
            return ApkInstallerActivity.class;
        }
        return null;
    }

    private boolean isVideoExtension(String ext) {
        // String.matches must cover the whole string, so "mp4" matches but "mp4.bak" and "MP4" do
        // not. openFile passes a lowercased extension.
        return ext.matches("mp4|mkv|avi|mov|wmv|flv|webm|m4v|3gp|3g2|ts|mts|m2ts|vob|ogv|mpg|mpeg");
    }

    private boolean isAudioExtension(String ext) {
        return ext.matches("mp3|m4a|aac|flac|wav|wma|ogg|opus|aiff|alac|amr|mid|midi");
    }

    private boolean isImageExtension(String ext) {
        return ext.matches("jpg|jpeg|png|gif|bmp|webp|heic|heif|svg|ico|tiff|tif|raw");
    }

    private boolean isHtmlExtension(String ext) {
        return ext.matches("html|htm|xhtml|mhtml");
    }

    /**
     * "json", "xml" and "md" are listed here too, but the code-viewer and Markdown rules above
     * claim them first.
     */
    private boolean isTextExtension(String ext) {
        return ext.matches("txt|log|json|xml|csv|md|ini|cfg|conf|properties|yaml|yml|sh|bat|cmd|ps1|py|java|kt|c|cpp|h|hpp|js|ts|css|scss|sql");
    }

    /**
     * Shows the long-press context menu for a file (Open, Open With, Share,
     * Go to Folder, File Info, Rename, Delete).
     */
    private void showFileContextMenu(View anchorView, LargeFileItem item) {
        // Builds the long-press menu for one file; each chosen item is dispatched through
        // onContextMenuItemClick.
        Context ctx = getContext();
        if (ctx == null) return;

        PopupMenu popup = new PopupMenu(ctx, anchorView);

        String title = item.getName();
        if (!TextUtils.isEmpty(title)) {
            // Id 0 is a disabled header showing the name cut to 30 characters. Its id has no case
            // in onContextMenuItemClick.
            popup.getMenu().add(0, 0, 0, ellipsizeMiddle(title, 30)).setEnabled(false);
        }
        popup.getMenu().add(0, 1, 1, R.string.text_open).setIcon(R.drawable.ic_open_in_new_24px);
        popup.getMenu().add(0, 2, 2, R.string.text_open_with).setIcon(R.drawable.ic_apps_24px);
        popup.getMenu().add(0, 3, 3, R.string.text_share).setIcon(R.drawable.ic_share_24px);
        popup.getMenu().add(0, 4, 4, R.string.text_go_to_folder).setIcon(R.drawable.ic_folder_open_24px);
        popup.getMenu().add(0, 5, 5, R.string.text_file_info).setIcon(R.drawable.ic_info_24px);
        popup.getMenu().add(0, 6, 6, R.string.text_rename).setIcon(R.drawable.ic_edit_24px);
        popup.getMenu().add(0, 7, 7, R.string.text_delete).setIcon(R.drawable.ic_delete_24px);

        // Icons are forced only on API level Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MenuIconHelper.forceShowIcons(popup);
        }

        popup.setOnMenuItemClickListener(menuItem -> onContextMenuItemClick(item, menuItem));

        popup.show();
    }

    private boolean onContextMenuItemClick(LargeFileItem item, MenuItem menuItem) {
        // Ids 1 to 7 match the items added in showFileContextMenu. Any other id returns false, so
        // the click is not consumed.
        switch (menuItem.getItemId()) {
            case 1:
                openFile(item);
                return true;
            case 2:
                openFileWith(item);
                return true;
            case 3:
                shareFile(item);
                return true;
            case 4:
                goToFolder(item);
                return true;
            case 5:
                showFileInfoDialog(item);
                return true;
            case 6:
                renameFile(item);
                return true;
            case 7:
                confirmDeleteSingleFile(item);
                return true;
            default:
                return false;
        }
    }

    /**
     * Ellipsizes the middle part of a string if it exceeds maxLength.
     */
    private String ellipsizeMiddle(String text, int maxLength) {
        // Strings of maxLength or fewer characters pass through unchanged. With 30, a 40-character
        // name keeps its first 13 and last 13 characters around "...", giving 29 characters.
        if (text == null || text.length() <= maxLength)
            return text;

        int half = (maxLength - 3) / 2;
        return text.substring(0, half) + "..." + text.substring(text.length() - half);
    }

    /**
     * Shows a detailed file info dialog for the given large-file item.
     */
    private void showFileInfoDialog(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;
        // Reads live values from the file system rather than from the cached item, so size and
        // date describe the file as it is now. java.io.File reports 0 for the length of a missing
        // file.
        File file = item.getFile();

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_file_detail, null);

        TextView detailsFileName = view.findViewById(R.id.details_file_name);
        TextView detailsType = view.findViewById(R.id.details_type_value);
        TextView detailsSize = view.findViewById(R.id.details_size_value);
        TextView detailsPermissions = view.findViewById(R.id.details_permissions_value);
        TextView detailsIsHidden = view.findViewById(R.id.details_hidden_value);
        TextView detailsLastModified = view.findViewById(R.id.details_lastmodified_value);

        detailsFileName.setText(file.getAbsolutePath());
        detailsType.setText(file.isDirectory() ? getString(R.string.text_folder) : (file.isFile() ? getString(R.string.text_file) : getString(R.string.text_other)));
        detailsSize.setText(FileUtils.formatSize(ctx, file.length()));

        // Builds an rwx-style string; a readable, writable, non-executable file gives "rw-".
        String permissions = (file.canRead() ? "r" : "-")
                + (file.canWrite() ? "w" : "-")
                + (FileUtils.canExecute(file) ? "x" : "-");
        detailsPermissions.setText(permissions);
        detailsIsHidden.setText(file.isHidden() ? "Yes" : "No");
        detailsLastModified.setText(FileUtils.formatDate(ctx, file.lastModified()));

        builder.setTitle(item.getName())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows a rename input dialog for the given large-file item.
     */
    private void renameFile(LargeFileItem item) {
        Context ctx = getContext();
        if (ctx == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_rename_folder, null);

        EditText etRenameA = dialogView.findViewById(R.id.foldername);
        String originalName = item.getName();
        etRenameA.setText(originalName);
        // A dot after the first character marks an extension. For example, "video.mp4" has dotPos
        // 5, while ".nomedia" has dotPos 0 and is treated as having none.
        int dotPos = originalName.lastIndexOf('.');
        if (dotPos > 0) {
            // Select only the base name, keeping the extension
            etRenameA.post(() -> {
                etRenameA.requestFocus();
                etRenameA.setSelection(0, dotPos);
            });
        } else {
            etRenameA.post(() -> {
                etRenameA.requestFocus();
                etRenameA.selectAll();
            });
        }

        AlertDialog dialog = builder
                .setTitle(R.string.text_rename)
                .setView(dialogView)
                .setPositiveButton(R.string.text_rename_action, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Own click handler so the dialog stays open on invalid input
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onRenameConfirmed(etRenameA, item, dialog, ctx)));

        dialog.show();
    }

    private void onRenameConfirmed(EditText etRename, LargeFileItem item, AlertDialog dialog, Context ctx) {
        String newName = ExceptionMessages.textOf(etRename);
        // An empty name keeps the dialog open with a field error. An unchanged name closes it
        // without doing any work.
        if (newName.isEmpty()) {
            etRename.setError(getString(R.string.text_enter_name_please));
            return;
        }
        if (newName.equals(item.getName())) {
            dialog.dismiss();
            return;
        }

        File oldFile = item.getFile();
        // The new file stays in the same folder; an existing target keeps the dialog open and
        // shows a toast.
        File newFile = new File(oldFile.getParent(), newName);
        if (newFile.exists()) {
            Toast.makeText(ctx, R.string.text_same_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.dismiss();
        String oldPath = item.getPath();
        // The field is read once into a local, so the null check and the call use the same
        // executor.
        Executor renameExecutor = executor;
        if (renameExecutor != null) {
            renameExecutor.execute(() -> renameInBackground(oldFile, newFile, ctx, oldPath, item, newName));
        }
    }

    private void renameInBackground(File oldFile, File newFile, Context ctx, String oldPath,
                                    LargeFileItem item, String newName) {
        // File.renameTo reports failure by returning false. MediaStore is updated only on success:
        // the old row is deleted by path and the new path is scanned so it is indexed again.
        boolean renamed = oldFile.renameTo(newFile);
        if (renamed) {
            try {
                ctx.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        "_data=?", new String[]{oldPath});
                MediaScannerConnection.scanFile(ctx, new String[]{newFile.getAbsolutePath()}, null, null);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.describe("MediaStore update error: ", e));
            }
        }
        // The result is posted whether or not the rename worked, so a failure also reaches the
        // user as a toast.
        mainHandler.post(() -> onRenameFinished(renamed, item, newName, newFile, ctx));
    }

    private void onRenameFinished(boolean renamed, LargeFileItem item, String newName, File newFile, Context ctx) {
        if (!isAdded()) return;

        // The item is changed in place and the whole list is redrawn, since the row's position is
        // not tracked here.
        if (renamed) {
            item.setName(newName);
            item.setPath(newFile.getAbsolutePath());
            adapter.notifyDataSetChanged();
            Toast.makeText(ctx, R.string.text_rename_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, R.string.text_rename_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the action bar visibility and selected count text.
     */
    private void updateActionBar() {
        // The bar appears only in selection mode with at least one item selected. Its text
        // combines the count with the formatted total size of the selection.
        if (adapter.isSelectionMode() && adapter.getSelectedCount() > 0) {
            layoutActionBar.setVisibility(View.VISIBLE);
            String text = getString(R.string.text_selected_count_with_size_fmt,
                    adapter.getSelectedCount(),
                    formatFileSize(adapter.getSelectedSize()));
            tvSelectedCount.setText(text);
        } else {
            layoutActionBar.setVisibility(View.GONE);
        }
    }

    // ========================================================================
    // Helpers
    // ========================================================================

    private String getFileExtension(String fileName) {
        // Returns the text after the last dot and never returns null. "archive.tar.gz" gives "gz",
        // while ".bashrc" (dot at index 0) and "file." (dot at the end) give "".
        if (fileName == null || fileName.isEmpty()) return "";
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex <= 0 || dotIndex >= fileName.length() - 1) return "";
        return fileName.substring(dotIndex + 1);
    }

    private String formatFileSize(long size) {
        // Zero and negative sizes print "0 B" before log10 could see a non-positive value.
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 at or below the size. For 1,536 bytes,
        // log10(1536)/log10(1024) ≈ 1.06 gives group 1, and 1536/1024 = 1.5 prints as "1.5 KB".
        // The pattern keeps at most one decimal and groups thousands.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(
                size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
