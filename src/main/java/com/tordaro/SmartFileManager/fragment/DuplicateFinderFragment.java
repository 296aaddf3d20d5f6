/*
 * Finds files in the device media index whose contents are identical, shows them in groups, and
 * lets the user open, share, rename or delete individual copies. A scan queries MediaStore,
 * buckets files by reported size, and hashes only buckets holding two or more files. Files above
 * the large-file threshold are first split by a partial hash. Cache loading, scans, deletions and
 * renames all run on one single-thread executor, so they run one at a time in submission order.
 * Results come back through mainHandler, and each posted block checks isAdded before touching
 * views. The adapter owns the shown groups and selection, and the scan cache is rewritten after a
 * scan, after a delete and when cached files have vanished.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
import com.tordaro.SmartFileManager.adapter.DuplicateFilesAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.DuplicateScanCache;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileHashUtils;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BundleBuilder;
import unnamed.MenuIconHelper;

/**
 * Duplicate File Finder Fragment.
 *
 * Files from MediaStore are grouped by size first; groups of large files
 * (over LARGE_FILE_THRESHOLD) are narrowed by a partial hash before the full
 * MD5 hash is computed. Results are cached and shown again on reopen, with
 * files that no longer exist filtered out.
 *
 * Heavy scan/hash work runs on the fragment's executor; UI updates are posted
 * to the main thread through mainHandler. scanCancelled/isScanning coordinate
 * the running scan.
 */
public class DuplicateFinderFragment extends Fragment implements BackPressHandler {

    private static final String LOG_TAG1 = "DuplicateFinderFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Size in bytes, 10 MiB = 10,485,760, above which a same-size bucket is first split by partial
     * hash. The test is strictly greater, so a bucket of files exactly this size goes straight to
     * full hashing.
     */
    private static final long LARGE_FILE_THRESHOLD = 10 * 1024 * 1024;
    /**
     * Byte count handed to FileHashUtils.calculatePartialMD5 for large files; 64 KiB = 65,536.
     */
    private static final int PARTIAL_HASH_SIZE = 64 * 1024;

    /**
     * Bound to the main looper so executor tasks can update views; onDestroyView removes every
     * pending callback and message from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onCreateView and nulled then shut down in onDestroy. Every caller copies it to a
     * local first and skips the work when it is null, so nothing is submitted after teardown.
     */
    private ExecutorService executor;

    private RecyclerView recyclerView;
    private Button btnScan;
    private LinearLayout layoutSummary;
    private LinearLayout layoutProgress;
    private LinearLayout layoutEmpty;
    private LinearLayout layoutNotScanned;
    private LinearLayout layoutActionBar;
    private TextView tvDuplicatesFound;
    private TextView tvPotentialSavings;
    private TextView tvProgressText;
    private TextView tvSelectedInfo;
    private LinearLayout layoutLastScanInfo;
    private TextView tvLastScanInfo;
    private Button btnDelete;
    /**
     * Holds the displayed groups and the current selection; deletion and rename change its data in
     * place, and the cache is rewritten from its groups.
     */
    private DuplicateFilesAdapter adapter;
    /**
     * Persists the last scan's groups and time; read on view creation and in showResultsUI,
     * written after scans and deletions.
     */
    private DuplicateScanCache scanCache;

    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;
    /**
     * Set when a scan starts and cleared when its results are shown or when the user confirms
     * leaving; it blocks a second scan and makes back presses ask for confirmation.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * Written on the main thread and polled by the worker between rows and between files, so
     * volatile is needed for the worker to see it. A file already being hashed finishes before the
     * check.
     */
    private volatile boolean scanCancelled = false;

    public DuplicateFinderFragment() {
        // Required empty public constructor
    }

    /**
     * While a scan runs, the press is consumed and a confirmation dialog appears; otherwise false
     * lets the host handle back normally.
     */
    @Override
    public boolean onBackPressed() {
        if (isScanning.get()) {
            showScanCancelWarning();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duplicate_finder, container, false);

        recyclerView = view.findViewById(R.id.recycler_duplicates);
        btnScan = view.findViewById(R.id.btn_scan);
        layoutSummary = view.findViewById(R.id.layout_summary);
        layoutProgress = view.findViewById(R.id.layout_progress);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        layoutNotScanned = view.findViewById(R.id.layout_not_scanned);
        layoutActionBar = view.findViewById(R.id.layout_action_bar);
        tvDuplicatesFound = view.findViewById(R.id.tv_duplicates_found);
        tvPotentialSavings = view.findViewById(R.id.tv_potential_savings);
        tvProgressText = view.findViewById(R.id.tv_progress_text);
        tvSelectedInfo = view.findViewById(R.id.tv_selected_info);
        layoutLastScanInfo = view.findViewById(R.id.layout_last_scan_info);
        tvLastScanInfo = view.findViewById(R.id.tv_last_scan_info);
        btnDelete = view.findViewById(R.id.btn_delete);

        // All background work of this fragment goes through this single thread, so a delete
        // submitted during a scan waits until the scan task ends.
        executor = Executors.newSingleThreadExecutor();
        scanCache = new DuplicateScanCache(requireContext());

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        adContainerView = view.findViewById(R.id.ad_view_container);

        // Without ad consent the container is hidden and no ad code runs. Posting to the container
        // defers setup to a later main-thread turn, after the view has been attached.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            adContainerView.post(this::initializeAdMob);
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        setupRecyclerView();
        setupButtons();

        return view;
    }

    @Override
    public void onDestroy() {
        // The field is cleared before shutdown so code that later reads this.executor sees null
        // and submits nothing. shutdown still lets queued and running tasks finish.
        ExecutorService executor = this.executor;
        this.executor = null;

        if (executor != null) {
            executor.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Makes a running scan stop at its next check and drops posted UI updates, whose views
        // belong to the view now being destroyed.
        scanCancelled = true;
        mainHandler.removeCallbacksAndMessages(null);

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        // getString and the activity calls below need an attached fragment, so a detached fragment
        // returns here.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_duplicate_finder));
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_duplicate_finder);
        }

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_DuplicateFinderFragment", "FILE_DuplicateFinderFragment");

        setupMenu();

        // Starts in the not-scanned state; the cache load below may replace it with earlier
        // results once it finishes.
        layoutNotScanned.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        layoutSummary.setVisibility(View.GONE);
        layoutLastScanInfo.setVisibility(View.GONE);

        loadCachedResultsAsync();
    }

    /**
     * Reads the cache on the worker thread. It returns with no UI change when there is no cache or
     * the load yields null. Files gone from disk are pruned, and the pruned list is written back
     * only if something changed. Results are shown only when at least one group survives, so an
     * all-stale cache leaves the not-scanned state. The adapter and views are touched only inside
     * the posted block, where isAdded guards against a view torn down meanwhile.
     */
    private void loadCachedResultsAsync() {
        ExecutorService executor = this.executor;
        if (executor == null) {
            return;
        }

        executor.submit(() -> {
            if (!scanCache.hasCache()) {
                return;
            }

            List<DuplicateFileGroup> cachedGroups = scanCache.loadResults();
            if (cachedGroups == null) {
                return;
            }

            if (filterDeletedFilesFromCache(cachedGroups)) {
                scanCache.updateResults(cachedGroups);
            }

            if (!cachedGroups.isEmpty()) {
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    adapter.setGroups(cachedGroups);
                    showResultsUI(cachedGroups, true);
                });
            }
        });
    }

    /**
     * Removes, in place, every file whose path no longer exists, then every group left with fewer
     * than two files, and reports whether anything was removed. A group of three with one file
     * deleted keeps two and stays. A group of two with one file deleted drops to one and is
     * removed, returning true. Iterators make removal during traversal legal, and the lists
     * returned by getFiles must accept removal.
     */
    private boolean filterDeletedFilesFromCache(@NonNull List<DuplicateFileGroup> groups) {
        boolean changed = false;

        Iterator<DuplicateFileGroup> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            DuplicateFileGroup group = groupIterator.next();

            Iterator<DuplicateFileGroup.DuplicateFileItem> fileIterator = group.getFiles().iterator();
            while (fileIterator.hasNext()) {
                DuplicateFileGroup.DuplicateFileItem file = fileIterator.next();
                File fileOnDisk = new File(file.getPath());

                if (!fileOnDisk.exists()) {
                    fileIterator.remove();
                    changed = true;
                }
            }

            if (group.getFileCount() < 2) {
                groupIterator.remove();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Ties the provider to the view lifecycle and the RESUMED state, so the items show only while
     * this screen is resumed and the provider goes away with the view.
     */
    private void setupMenu() {
        MenuProvider provider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Empties the whole menu first, so this screen shows only the shared overflow
                // items that follow.
                menu.clear();
                Context ctx = getContext();
                if (ctx == null) return;
                OverflowMenuHelper.addCommonMenuItems(menu, ctx);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return OverflowMenuHelper.handleCommonMenuItem(DuplicateFinderFragment.this, menuItem.getItemId());
            }
        };

        if (getActivity() != null) {
            getActivity().addMenuProvider(provider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    /**
     * The adapter starts with an empty list; groups arrive later through setGroups from the cache
     * load or a scan. A tap opens the file, a long press shows the context menu, and any selection
     * change refreshes the delete bar.
     */
    private void setupRecyclerView() {
        adapter = new DuplicateFilesAdapter(getContext(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnSelectionChangeListener((count, totalSize) -> updateActionBar());

        adapter.setOnFileClickListener(new DuplicateFilesAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(DuplicateFileGroup.DuplicateFileItem file) {
                openFile(file);
            }

            @Override
            public void onFileLongClick(View view, DuplicateFileGroup.DuplicateFileItem file) {
                showFileContextMenu(view, file);
            }
        });
    }

    private void setupButtons() {
        // Taps during a scan are ignored, in addition to the button being disabled while scanning.
        btnScan.setOnClickListener(v -> {
            if (!isScanning.get()) {
                scanForDuplicates();
            }
        });

        // An empty selection does nothing; otherwise deletion waits for the confirmation dialog.
        btnDelete.setOnClickListener(v -> {
            List<DuplicateFileGroup.DuplicateFileItem> selectedFiles = adapter.getSelectedItems();
            if (!selectedFiles.isEmpty()) {
                Context ctx = getContext();
                if (ctx != null) {
                    showDeleteConfirmDialog(selectedFiles);
                }
            }
        });
    }

    /**
     * Switches the UI to the progress state on the main thread, then runs findDuplicates on the
     * executor. Results are cached and shown only if the fragment is still added and the scan was
     * not cancelled. In that case scanning is cleared, the button is restored and the adapter gets
     * the new groups.
     */
    private void scanForDuplicates() {
        Context context = getContext();
        if (context == null) return;

        // Taken on the main thread so the worker needs only the resolver, not the fragment's
        // context.
        final ContentResolver contentResolver = context.getContentResolver();

        isScanning.set(true);
        // Clears a cancellation left by an earlier scan; otherwise the new scan would stop at its
        // first check.
        scanCancelled = false;
        btnScan.setEnabled(false);
        btnScan.setText(R.string.text_scanning_duplicates);
        layoutProgress.setVisibility(View.VISIBLE);
        layoutSummary.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        layoutNotScanned.setVisibility(View.GONE);
        layoutLastScanInfo.setVisibility(View.GONE);
        tvProgressText.setText(getString(R.string.text_scanning_duplicates));

        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.submit(() -> {
                List<DuplicateFileGroup> groups = findDuplicates(contentResolver);

                if (isAdded() && !scanCancelled) {
                    // Saved on the worker before posting, so showResultsUI, which reads the
                    // last-scan time from the cache, runs after the save.
                    scanCache.saveResults(groups);
                    mainHandler.post(() -> {
                        if (!isAdded()) return;
                        isScanning.set(false);
                        btnScan.setEnabled(true);
                        btnScan.setText(R.string.text_scan_duplicates);
                        layoutProgress.setVisibility(View.GONE);
                        adapter.setGroups(groups);
                        showResultsUI(groups, false);
                    });
                }
            });
        }
    }

    /**
     * Works in three stages. First it queries the media index and keeps files that exist on disk
     * as regular files, bucketed by indexed size. Next it hashes every bucket holding two or more
     * files. Finally it keeps hash groups with at least two members, sorted by wasted size. Files
     * of different sizes never share a bucket, so they are never hashed against each other.
     * Cancelling during the query returns an empty list. Cancelling during hashing returns
     * whatever groups were complete by then.
     */
    private List<DuplicateFileGroup> findDuplicates(@NonNull ContentResolver contentResolver) {
        HashMap<Long, List<FileInfo>> sameSizeFiles = new HashMap<>();

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        // SIZE > 1024 drops tiny files, and MEDIA_TYPE != MEDIA_TYPE_NONE limits results to rows
        // the index has given a media type. The values go in as bound arguments.
        String selection = MediaStore.Files.FileColumns.SIZE + " > ? AND " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?";
        String[] selectionArgs = {
                "1024",
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)
        };

        // Queries the files table of the primary external volume.
        Uri queryUri = MediaStore.Files.getContentUri("external");

        // try-with-resources closes the cursor. Any exception while querying or reading is logged,
        // and whatever buckets were filled before it are still hashed.
        try (Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null)) {
            if (cursor != null) {
                // getColumnIndex gives -1 for an absent column; each read below checks for that
                // and falls back to null or 0.
                int nameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int mimeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

                // Stops at the end of the cursor or as soon as cancellation is seen.
                while (cursor.moveToNext() && !scanCancelled) {
                    String fileName = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                    String data = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                    long fileSize = sizeColumn >= 0 ? cursor.getLong(sizeColumn) : 0;
                    String mimeType = mimeColumn >= 0 ? cursor.getString(mimeColumn) : null;

                    // Rows without a path are skipped, since existence checks and hashing work on
                    // paths.
                    if (data == null || data.isEmpty()) {
                        continue;
                    }

                    File file = new File(data);
                    // Rechecks against disk because index rows can point at deleted files or at
                    // directories. The size is the index's value, not File.length. A missing size
                    // column gives 0, which fails the > 1024 test and drops the row.
                    if (file.exists() && file.isFile() && fileSize > 1024) {
                        // Falls back to the last path segment when the index has no display name.
                        String finalFileName = (fileName != null && !fileName.isEmpty())
                                ? fileName
                                : file.getName();

                        // Buckets by size, creating the list on first use of each size.
                        sameSizeFiles
                                .computeIfAbsent(fileSize, k -> new ArrayList<>())
                                .add(new FileInfo(finalFileName, data, fileSize, mimeType));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Cancelled during the query: no hashing starts. The caller also skips caching and
        // posting, since it checks the same flag.
        if (scanCancelled) {
            return new ArrayList<>();
        }

        mainHandler.post(() -> {
            if (isAdded()) {
                tvProgressText.setText(getString(R.string.text_calculating_hashes));
            }
        });

        // Shared across all size buckets and keyed by full MD5. Each group takes its size from the
        // first file added under that hash.
        HashMap<String, DuplicateFileGroup> duplicateGroups = new HashMap<>();

        // Counts only buckets that will be hashed, so the progress total matches processedGroups.
        // For example, buckets of sizes {1, 3, 2} give a total of 2.
        int totalSizeGroups = 0;
        for (List<FileInfo> files : sameSizeFiles.values()) {
            if (files.size() >= 2) {
                totalSizeGroups++;
            }
        }

        int processedGroups = 0;

        for (Map.Entry<Long, List<FileInfo>> entry : sameSizeFiles.entrySet()) {
            if (scanCancelled) {
                break;
            }

            List<FileInfo> files = entry.getValue();

            if (files.size() < 2) {
                continue;
            }

            processedGroups++;

            // Updates progress every tenth hashed bucket: with 25 buckets, posts happen at 10 and
            // 20. The values are copied to effectively final locals for the lambda.
            if (processedGroups % 10 == 0) {
                int current = processedGroups;
                int total = totalSizeGroups;
                mainHandler.post(() -> {
                    if (isAdded()) {
                        tvProgressText.setText(getString(R.string.text_calculating_hashes_fmt, current, total));
                    }
                });
            }

            long fileSize = entry.getKey();

            // Files whose leading data differ cannot be identical, so only partial-hash groups
            // with two or more files get the costlier full hash. Files whose partial hash is null
            // are left out entirely.
            if (fileSize > LARGE_FILE_THRESHOLD) {
                HashMap<String, List<FileInfo>> partialHashGroups = new HashMap<>();

                for (FileInfo file : files) {
                    if (scanCancelled) break;

                    File f = new File(file.path);
                    String partialHash = FileHashUtils.calculatePartialMD5(f, PARTIAL_HASH_SIZE);

                    if (partialHash != null) {
                        partialHashGroups
                                .computeIfAbsent(partialHash, k -> new ArrayList<>())
                                .add(file);
                    }
                }

                for (List<FileInfo> phGroup : partialHashGroups.values()) {
                    if (scanCancelled) break;

                    // Singleton partial-hash groups cannot contain a duplicate and are not fully
                    // hashed.
                    if (phGroup.size() >= 2) {
                        calculateAndGroupByFullHash(phGroup, duplicateGroups);
                    }
                }
            } else {
                // Buckets at or under the threshold are fully hashed file by file.
                calculateAndGroupByFullHash(files, duplicateGroups);
            }
        }

        // Hash groups with one file come from same-size files with different content and are
        // dropped here.
        List<DuplicateFileGroup> result = new ArrayList<>();
        for (DuplicateFileGroup group : duplicateGroups.values()) {
            if (group.getFileCount() >= 2) {
                result.add(group);
            }
        }

        // Largest wasted size first
        result.sort((first, second) -> Long.compare(second.getTotalWastedSize(), first.getTotalWastedSize()));
        return result;
    }

    /**
     * Computes each file's full MD5 and adds the file to the group for that hash, creating the
     * group the first time a hash is seen. Files whose hash is null are skipped. Cancellation is
     * checked before each file. Example: a size bucket [a, b, c] where a and c match gives H1{a,
     * c} and H2{b}, and H2 is filtered out later.
     */
    private void calculateAndGroupByFullHash(@NonNull List<FileInfo> files,
                                             @NonNull Map<String, DuplicateFileGroup> duplicateGroups) {
        for (FileInfo file : files) {
            if (scanCancelled) {
                break;
            }

            String hash = FileHashUtils.calculateMD5(file.path);
            if (hash == null) {
                continue;
            }

            DuplicateFileGroup group = duplicateGroups.get(hash);
            if (group == null) {
                group = new DuplicateFileGroup(hash, file.size);
                duplicateGroups.put(hash, group);
            }

            group.addFile(new DuplicateFileGroup.DuplicateFileItem(
                    file.name, file.path, file.size, file.mime
            ));
        }
    }

    /**
     * The last-scan row appears only when the cache yields a time, with the cached label added for
     * results loaded from disk. Empty results show the empty state. Otherwise the summary shows
     * the group count and the sum of each group's wasted size.
     */
    private void showResultsUI(@NonNull List<DuplicateFileGroup> groups, boolean fromCache) {
        // Hidden before the context check, so the placeholder goes away even if the rest returns
        // early.
        layoutNotScanned.setVisibility(View.GONE);

        Context context = getContext();
        if (context == null) {
            return;
        }

        String timeAgo = scanCache.getLastScanTimeAgo(context);
        if (timeAgo != null) {
            String lastScanText = getString(R.string.text_last_scan_fmt, timeAgo);
            if (fromCache) {
                lastScanText += " (" + getString(R.string.text_cached_results) + ")";
            }
            tvLastScanInfo.setText(lastScanText);
            layoutLastScanInfo.setVisibility(View.VISIBLE);
        }

        if (groups.isEmpty()) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutSummary.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            layoutSummary.setVisibility(View.VISIBLE);

            long totalSavings = 0;
            for (DuplicateFileGroup group : groups) {
                totalSavings += group.getTotalWastedSize();
            }

            tvDuplicatesFound.setText(getString(R.string.text_duplicates_found_fmt, groups.size()));
            tvPotentialSavings.setText(getString(R.string.text_potential_savings_fmt, formatFileSize(totalSavings)));
        }
    }

    /**
     * Uses the context-aware formatter while attached and FileUtils otherwise, so callbacks
     * running after detach still get a string.
     */
    private String formatFileSize(long size) {
        Context context = getContext();
        if (context == null) {
            return FileUtils.formatFileSize(size);
        }
        return FileFormatters.size(context, size);
    }

    /**
     * Keeps equal runs from both ends around "...". A 40-character name with maxChars 30 gives
     * charsPerSide = (30 - 3) / 2 = 13, so 13 + 3 + 13 = 29 characters. Null or short text comes
     * back unchanged.
     */
    private String ellipsizeMiddle(String text, int maxChars) {
        if (text == null || text.length() <= maxChars) {
            return text;
        }

        int charsPerSide = (maxChars - 3) / 2;
        return text.substring(0, charsPerSide) + "..." + text.substring(text.length() - charsPerSide);
    }

    /**
     * Runs on every selection change and after deletions. The bar shows the count and total size
     * only while something is selected.
     */
    private void updateActionBar() {
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount > 0) {
            layoutActionBar.setVisibility(View.VISIBLE);
            String info = getString(R.string.text_selected_count_with_size_fmt, selectedCount, formatFileSize(adapter.getSelectedSize()));
            tvSelectedInfo.setText(info);
        } else {
            layoutActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Summarises the selection as a file count and total size. Files are removed only through the
     * dialog's delete button. The local btnDelete is the dialog's button, not the screen's field.
     */
    private void showDeleteConfirmDialog(List<DuplicateFileGroup.DuplicateFileItem> selectedFiles) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));

        // Sums the stored scan sizes, not current sizes on disk.
        long totalSize = 0;
        for (DuplicateFileGroup.DuplicateFileItem file : selectedFiles) {
            totalSize += file.getSize();
        }

        tvFileName.setText(getString(R.string.text_n_files_fmt, selectedFiles.size()));
        tvFileInfo.setText(formatFileSize(totalSize));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            // The window background is replaced so the custom rounded layout shows without the
            // default frame.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Dismisses first, then starts the background deletion of the list captured when the
        // dialog opened.
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteSelectedFiles(selectedFiles);
        });

        dialog.show();
    }

    /**
     * Works through the list on the executor. A file already gone counts as deleted, so it leaves
     * the list. Any other file goes to the trash, and if that fails it is deleted permanently.
     * Each success also removes the index row with the same path. Afterwards, on the main thread,
     * a toast shows the count, the adapter drops the files, and the summary and cache are
     * refreshed. Files that fail both steps stay listed.
     */
    private void deleteSelectedFiles(List<DuplicateFileGroup.DuplicateFileItem> selectedFiles) {
        Context context = getContext();
        if (context == null) return;

        final ContentResolver contentResolver = context.getContentResolver();
        ExecutorService executor = this.executor;

        if (executor != null) {
            executor.submit(() -> {
                ArrayList<DuplicateFileGroup.DuplicateFileItem> deletedList = new ArrayList<>();

                // Uses the context captured on the main thread; the fragment may detach while this
                // loop runs.
                TrashManager trashManager = TrashManager.getInstance(context);

                for (DuplicateFileGroup.DuplicateFileItem file : selectedFiles) {
                    File f = new File(file.getPath());

                    if (!f.exists()) {
                        deletedList.add(file);
                        continue;
                    }

                    boolean deleted = trashManager.moveToTrash(f);

                    if (!deleted) {
                        // When moving to the trash fails, this removal is permanent.
                        deleted = f.delete();
                    }

                    if (deleted) {
                        deletedList.add(file);

                        // Drops the index row so a later scan does not list the path. A failure is
                        // only logged, since the file itself is already gone.
                        try {
                            Uri contentUri = MediaStore.Files.getContentUri("external");
                            contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?",
                                    new String[]{file.getPath()});
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    }
                }

                // Copied to a final local for the lambda; it includes files that were already
                // missing.
                final int deletedCount = deletedList.size();
                mainHandler.post(() -> {
                    if (!isAdded()) return;

                    Toast.makeText(getContext(), getString(R.string.text_files_deleted_fmt, deletedCount), Toast.LENGTH_SHORT).show();
                    // The adapter reports how many groups remain, which drives the summary below.
                    int remainingGroups = adapter.removeDeletedFiles(deletedList);
                    updateSummaryAfterDelete(remainingGroups);
                    // The cache is rewritten from the adapter after it has removed the files, so
                    // reopening the screen shows the same state.
                    updateCacheAfterDelete();
                });
            });
        }
    }

    /**
     * With no groups left, it switches to the empty state and hides the summary and bar. Otherwise
     * it recomputes the count and savings from the adapter. updateActionBar then runs in both
     * cases to match the remaining selection.
     */
    private void updateSummaryAfterDelete(int remainingGroups) {
        if (remainingGroups == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutSummary.setVisibility(View.GONE);
            layoutActionBar.setVisibility(View.GONE);
        } else {
            long totalSavings = adapter.getTotalWastedSize();
            tvDuplicatesFound.setText(getString(R.string.text_duplicates_found_fmt, remainingGroups));
            tvPotentialSavings.setText(getString(R.string.text_potential_savings_fmt, formatFileSize(totalSavings)));
        }
        updateActionBar();
    }

    private void updateCacheAfterDelete() {
        List<DuplicateFileGroup> currentGroups = adapter.getGroups();
        scanCache.updateResults(currentGroups);
    }

    /**
     * Asks before leaving during a scan. "Leave" sets the cancel flag, which the worker sees at
     * its next check. It clears isScanning so onBackPressed does not consume the re-dispatched
     * press, then sends back to the activity.
     */
    private void showScanCancelWarning() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.text_scan_in_progress_title)
                .setMessage(R.string.text_scan_in_progress_message)
                .setPositiveButton(R.string.text_leave, (dialog, which) -> {
                    scanCancelled = true;
                    isScanning.set(false);
                    if (getActivity() != null) {
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Chooses an in-app activity; the first match wins, and null leaves the implicit intent to the
     * system. Order matters. "json" and "xml" reach the code viewer before the text editor,
     * although isTextExtension lists them too. "ts" is in the video list checked first, so .ts
     * opens in the video player. "text/html" and "md" are caught before the generic text branch.
     */
    private Class<?> getInternalViewerClass(String mimeType, String extension) {
        // Nulls become empty strings, so startsWith, equals and matches cannot throw, and an empty
        // string matches no branch.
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
        if (mimeType.equals("application/vnd.android.package-archive") || extension.equals("apk")) {
            return ApkInstallerActivity.class;
        }
        return null;
    }

    private boolean isAudioExtension(String ext) {
        // String.matches needs the whole string to match, so "mp3" matches but "mp3x" does not.
        // Case matters, so callers pass lowercased extensions.
        return ext.matches("mp3|m4a|aac|flac|wav|wma|ogg|opus|aiff|alac|amr|mid|midi");
    }

    private boolean isVideoExtension(String ext) {
        return ext.matches("mp4|mkv|avi|mov|wmv|flv|webm|m4v|3gp|3g2|ts|mts|m2ts|vob|ogv|mpg|mpeg");
    }

    private boolean isImageExtension(String ext) {
        return ext.matches("jpg|jpeg|png|gif|bmp|webp|heic|heif|svg|ico|tiff|tif|raw");
    }

    private boolean isHtmlExtension(String ext) {
        return ext.matches("html|htm|xhtml|mhtml");
    }

    private boolean isTextExtension(String ext) {
        return ext.matches("txt|log|json|xml|csv|md|ini|cfg|conf|properties|yaml|yml|" +
                "sh|bat|cmd|ps1|py|java|kt|c|cpp|h|hpp|js|ts|css|scss|sql");
    }

    /**
     * Returns the text after the last dot: "archive.tar.gz" gives "gz". A name with no dot, a
     * leading dot only (".nomedia") or a trailing dot ("file.") gives "".
     */
    private String getFileExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) return "";
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot > 0 && lastDot < fileName.length() - 1) {
            return fileName.substring(lastDot + 1);
        }
        return "";
    }

    /**
     * Replaces the main container with the explorer opened at the path and adds the change to the
     * back stack, so back returns here. The path travels under "SHORTCUTSPATH".
     */
    private void navigateToFileExplorer(String path) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Bundle bundle = BundleBuilder.withString("SHORTCUTSPATH", path);

        Fragment explorerFragment = new FileExplorerFragment();
        explorerFragment.setArguments(bundle);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.frame_container, explorerFragment, "MainFragment")
                .addToBackStack(null)
                .commit();
    }

    private void openFile(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        File f = new File(file.getPath());
        if (!f.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Zip is tested before the general archive check, so zip files always use ExtractManager.
        if (FileUtils.checkIfZipArchive(f)) {
            if (getActivity() instanceof MainActivity) {
                ExtractManager extractManager = new ExtractManager((MainActivity) getActivity());
                // After extraction the explorer opens at the extracted folder; a null path means
                // no navigation.
                extractManager.setOnCompletionCallback(extractedPath -> {
                    if (extractedPath != null) {
                        navigateToFileExplorer(extractedPath);
                    }
                });
                extractManager.showExtractDialog(f, f.getParent());
            }
            return;
        }

        if (FileUtils.checkIfSupportedArchive(f)) {
            if (getActivity() instanceof MainActivity) {
                ArchiveExtractManager archiveExtractManager = new ArchiveExtractManager((MainActivity) getActivity());
                archiveExtractManager.setOnCompletionCallback(extractedPath -> {
                    if (extractedPath != null) {
                        navigateToFileExplorer(extractedPath);
                    }
                });
                archiveExtractManager.showExtractDialog(f, f.getParent());
            }
            return;
        }

        try {
            String mimeType = file.getMimeType();
            String extension = getFileExtension(f.getName());
            // Lowercased so the extension checks and the MimeTypeMap lookup treat "JPG" as "jpg".
            if (extension != null) extension = extension.toLowerCase();

            if ((mimeType == null || mimeType.isEmpty()) && extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType == null) mimeType = "*/*";

            // The authority is the package name plus ".fileprovider". A file outside the
            // provider's configured roots makes getUriForFile throw, which the generic catch turns
            // into the error toast.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(fileUri, mimeType);
            // Lets the receiving activity read the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Class<?> internalViewer = getInternalViewerClass(mimeType, extension);

            if (internalViewer != null) {
                // setClass makes the intent explicit while keeping its data and type.
                target.setClass(context, internalViewer);
                target.putExtra("FILE_PATH", f.getAbsolutePath());
                // Reuses the viewer when it is already on top of the task instead of stacking
                // another copy.
                target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            startActivity(target);

        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the implicit intent.
            Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(context, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same MIME resolution as openFile but always goes through the system chooser,
     * skipping archive handling and the internal viewers.
     */
    private void openFileWith(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        File f = new File(file.getPath());
        if (!f.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String mimeType = file.getMimeType();
            String extension = getFileExtension(f.getName());
            if (extension != null) extension = extension.toLowerCase();

            if ((mimeType == null || mimeType.isEmpty()) && extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType == null) mimeType = "*/*";

            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(fileUri, mimeType);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(target, getString(R.string.text_open_with));
            startActivity(chooser);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(context, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        File f = new File(file.getPath());
        if (!f.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            String mimeType = file.getMimeType();

            if (mimeType == null || mimeType.isEmpty()) {
                String extension = getFileExtension(f.getName());
                if (extension != null && !extension.isEmpty()) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
            if (mimeType == null) mimeType = "*/*";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "shareFile error: " + e);
            Toast.makeText(context, R.string.text_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the explorer at the file's parent folder and pushes it on the back stack. It uses the
     * "FileExplorerFragment" tag, while navigateToFileExplorer uses "MainFragment".
     */
    private void goToFolder(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null || getActivity() == null) return;

        File f = new File(file.getPath());
        File parentDir = f.getParentFile();

        if (parentDir == null || !parentDir.exists()) {
            Toast.makeText(context, R.string.text_folder_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("SHORTCUTSPATH", parentDir.getAbsolutePath());

        Fragment homeFragment = new FileExplorerFragment();
        homeFragment.setArguments(bundle);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit)
                    .replace(R.id.frame_container, homeFragment, "FileExplorerFragment")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Reads live values from disk, not the scan's stored size. If the file is gone, length and
     * lastModified return 0 and the type shows as other.
     */
    private void showFileInfoDialog(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        File f = new File(file.getPath());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_file_detail, null);

        TextView nameValue = view.findViewById(R.id.details_file_name);
        TextView typeValue = view.findViewById(R.id.details_type_value);
        TextView sizeValue = view.findViewById(R.id.details_size_value);
        TextView permissionsValue = view.findViewById(R.id.details_permissions_value);
        TextView isHiddenValue = view.findViewById(R.id.details_hidden_value);
        TextView lastModifiedValue = view.findViewById(R.id.details_lastmodified_value);

        nameValue.setText(f.getAbsolutePath());
        typeValue.setText(f.isDirectory() ? getString(R.string.text_folder) :
                (f.isFile() ? getString(R.string.text_file) : getString(R.string.text_other)));
        sizeValue.setText(FileUtils.formatSize(context, f.length()));

        // Builds a three-letter rwx string, for example "rw-", from what this app can do with the
        // file, not from the owner, group and other bits.
        String permissions = (f.canRead() ? "r" : "-") +
                (f.canWrite() ? "w" : "-") +
                (FileUtils.canExecute(f) ? "x" : "-");
        permissionsValue.setText(permissions);
        isHiddenValue.setText(f.isHidden() ? "Yes" : "No");
        lastModifiedValue.setText(FileUtils.formatDate(context, f.lastModified()));

        builder.setTitle(file.getName())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Wraps the single file in a list so it follows the same path as bulk deletion, including the
     * trash, index cleanup, adapter update and cache rewrite.
     */
    private void confirmDeleteSingleFile(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDeleteDialog = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));
        tvFileName.setText(file.getName());
        tvFileInfo.setText(formatFileSize(file.getSize()));

        AlertDialog dialog = builder
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnDeleteDialog.setOnClickListener(v -> {
            dialog.dismiss();
            List<DuplicateFileGroup.DuplicateFileItem> filesToDelete = new ArrayList<>();
            filesToDelete.add(file);
            deleteSelectedFiles(filesToDelete);
        });

        dialog.show();
    }

    /**
     * Validates in order. An empty name shows an error and keeps the dialog open. An unchanged
     * name closes it. An existing target in the same folder shows a toast and keeps it open. The
     * rename runs on the executor. On success the old index row is deleted and the new path is
     * scanned. Back on the main thread, the item's name and path are updated in place.
     */
    private void renameFile(DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_rename_folder, null);
        EditText editText = dialogView.findViewById(R.id.foldername);

        String originalName = file.getName();
        editText.setText(originalName);

        // Preselect the name without its extension
        int lastDotIndex = originalName.lastIndexOf('.');
        // lastDotIndex > 0 means a name that only starts with a dot, like ".hidden", gets
        // everything selected.
        if (lastDotIndex > 0) {
            editText.post(() -> {
                editText.requestFocus();
                editText.setSelection(0, lastDotIndex);
            });
        } else {
            editText.post(() -> {
                editText.requestFocus();
                editText.selectAll();
            });
        }

        builder.setTitle(R.string.text_rename)
                .setView(dialogView)
                .setPositiveButton(R.string.text_rename_action, null)
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();

        // Positive button is wired after show so invalid input keeps the dialog open
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                // Leading and trailing spaces are trimmed before validation.
                String newName = editText.getText().toString().trim();

                if (newName.isEmpty()) {
                    editText.setError(getString(R.string.text_enter_name_please));
                    return;
                }

                if (newName.equals(file.getName())) {
                    dialog.dismiss();
                    return;
                }

                File sourceFile = new File(file.getPath());
                // The target stays in the same folder as the source.
                File destFile = new File(sourceFile.getParent(), newName);

                if (destFile.exists()) {
                    Toast.makeText(context, R.string.text_same_name_exists, Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog.dismiss();

                String oldPath = file.getPath();
                Executor executor = this.executor;
                if (executor != null) {
                    executor.execute(() -> {
                        // renameTo reports failure by returning false rather than throwing; the
                        // result drives both the index update and the toast.
                        boolean success = sourceFile.renameTo(destFile);

                        if (success) {
                            try {
                                context.getContentResolver().delete(
                                        MediaStore.Files.getContentUri("external"),
                                        MediaStore.Files.FileColumns.DATA + "=?",
                                        new String[]{oldPath}
                                );
                                // With no MIME types or callback given, this only asks the scanner
                                // to index the new path and does not wait for it.
                                MediaScannerConnection.scanFile(
                                        context,
                                        new String[]{destFile.getAbsolutePath()},
                                        null,
                                        null
                                );
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "MediaStore update error: " + e);
                            }
                        }

                        mainHandler.post(() -> {
                            if (!isAdded()) return;
                            if (success) {
                                // The item is changed in place, so the adapter's group holds the
                                // new name and path. notifyDataSetChanged redraws every row
                                // because the item's position is not known here.
                                file.setName(newName);
                                file.setPath(destFile.getAbsolutePath());
                                adapter.notifyDataSetChanged();
                                Toast.makeText(context, R.string.text_rename_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.text_rename_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    });
                }
            });
        });

        dialog.show();
    }

    /**
     * The menu opens with a disabled header showing the middle-ellipsized name when there is one.
     * Items 1 to 7 follow, in that order. The header's id 0 falls to the default branch and
     * returns false.
     */
    private void showFileContextMenu(View view, DuplicateFileGroup.DuplicateFileItem file) {
        Context context = getContext();
        if (context == null) return;

        PopupMenu popupMenu = new PopupMenu(context, view);
        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName)) {
            String displayName = ellipsizeMiddle(fileName, 30);
            popupMenu.getMenu().add(0, 0, 0, displayName).setEnabled(false);
        }
        popupMenu.getMenu().add(0, 1, 1, R.string.text_open).setIcon(R.drawable.ic_open_in_new_24px);
        popupMenu.getMenu().add(0, 2, 2, R.string.text_open_with).setIcon(R.drawable.ic_apps_24px);
        popupMenu.getMenu().add(0, 3, 3, R.string.text_share).setIcon(R.drawable.ic_share_24px);
        popupMenu.getMenu().add(0, 4, 4, R.string.text_go_to_folder).setIcon(R.drawable.ic_folder_open_24px);
        popupMenu.getMenu().add(0, 5, 5, R.string.text_file_info).setIcon(R.drawable.ic_info_24px);
        popupMenu.getMenu().add(0, 6, 6, R.string.text_rename).setIcon(R.drawable.ic_edit_24px);
        popupMenu.getMenu().add(0, 7, 7, R.string.text_delete).setIcon(R.drawable.ic_delete_24px);

        // Icons are set on every item, but they are made visible through MenuIconHelper only on
        // API 29 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MenuIconHelper.showIcons(popupMenu);
        }

        // These ids must stay in step with the add calls above.
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: openFile(file); return true;
                case 2: openFileWith(file); return true;
                case 3: shareFile(file); return true;
                case 4: goToFolder(file); return true;
                case 5: showFileInfoDialog(file); return true;
                case 6: renameFile(file); return true;
                case 7: confirmDeleteSingleFile(file); return true;
                default: return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Holds one index row during a scan. Its package-private fields are read directly by the
     * hashing code. size is the indexed size, used both as the bucket key and as the group size.
     */
    public static class FileInfo {
        String name;
        String path;
        long size;
        String mime;

        public FileInfo(String name, String path, long size, String mime) {
            this.name = name;
            this.path = path;
            this.size = size;
            this.mime = mime;
        }
    }

    /**
     * Creates the banner manager once per view; onDestroyView destroys and nulls it, so a
     * recreated view builds a fresh one. showBannerIfAllowed runs on every call.
     */
    private void initializeAdMob() {
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        }
        bannerAdManager.showBannerIfAllowed();
    }

}
