/*
 * Builds a junk-cleaner screen that shows six fixed junk categories in a RecyclerView, fills them
 * with a background scan and empties them with a background clean. A scan runs on a single-thread
 * executor. It walks app cache dirs, primary storage and public folders, adding files and sizes to
 * each JunkCategory, while progress text and adapter refreshes are posted to the main-thread
 * handler. Cleaning takes the adapter's selected categories, moves APK files to trash or deletes
 * files, reports the freed space and then rescans. The volatile isScanning, isCleaning and
 * scanCancelled flags are shared by both threads to block re-entry and stop work once the view is
 * gone.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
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
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activity.PdfReaderActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.tordaro.SmartFileManager.adapter.JunkCategoryAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.JunkCategory;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import unnamed.BundleBuilder;
import unnamed.MenuIconHelper;

/**
 * Implements BackPressHandler so that a back press during a scan asks for confirmation instead of
 * leaving at once.
 */
public class JunkCleanerFragment extends Fragment implements BackPressHandler {
    private static final String LOG_TAG1 = "JunkCleanerFragment";
    private static final String LOG_TAG2 = "FM";

    // Main components
    private RecyclerView recyclerView;
    /**
     * Holds the selection; getSelectedCategories, getSelectedCount and getSelectedSize are read
     * from it when a clean is requested.
     */
    private JunkCategoryAdapter adapter;
    /**
     * Built once per view in initCategories, with one entry per JunkCategory.Type; scans clear and
     * refill these same objects in place, so the adapter built on this list sees new results
     * without being handed a new list.
     */
    private List<JunkCategory> categories;

    // Buttons
    private Button btnScan;
    private Button btnClean;

    // Layouts and texts
    private LinearLayout layoutProgress;
    /**
     * Shown by updateUI when no category holds any item after a scan.
     */
    private LinearLayout layoutEmpty;
    private LinearLayout layoutActionBar;
    private TextView tvTotalJunk;
    private TextView tvProgressText;
    /**
     * Hidden when a scan starts and on every updateUI call; nothing in this class makes it visible
     * again.
     */
    private TextView tvScanHint;

    // Background execution
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Single worker thread, so a scan queued behind a running clean waits for it instead of
     * running in parallel; created in onCreateView, shut down in onDestroy.
     */
    private java.util.concurrent.ExecutorService executor;

    // Scan and cleaning states
    private volatile boolean isScanning = false;
    /**
     * Only blocks a second clean request; set in cleanSelectedJunk and cleared in
     * handleCleanFinished.
     */
    private volatile boolean isCleaning = false;
    /**
     * Checked between scan phases and before each file while cleaning; set by onDestroyView or by
     * the leave button of the scan warning, and reset only when scanForJunk starts a new scan.
     */
    private volatile boolean scanCancelled = false;

    // Managers
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;
    /**
     * Created lazily by showBannerAd, paused and resumed with the fragment, and destroyed with the
     * view.
     */
    private AdmobBannerManager bannerAdManager;

    /**
     * The executor is created before any button can submit work. initCategories must run before
     * setupRecyclerView because the adapter is built on the categories list.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_junk_cleaner, container, false);
        executor = Executors.newSingleThreadExecutor();

        // Initialize components
        recyclerView = view.findViewById(R.id.recycler_categories);
        btnScan = view.findViewById(R.id.btn_scan);
        btnClean = view.findViewById(R.id.btn_clean);
        layoutProgress = view.findViewById(R.id.layout_progress);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        layoutActionBar = view.findViewById(R.id.layout_action_bar);
        tvTotalJunk = view.findViewById(R.id.tv_total_junk);
        tvProgressText = view.findViewById(R.id.tv_progress_text);
        tvScanHint = view.findViewById(R.id.tv_scan_hint);

        // Banner Ad
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        adContainerView = view.findViewById(R.id.ad_view_container);
        // Without ad consent the container is simply hidden; with it, the banner request is posted
        // to the container so it runs on a later main-thread pass rather than during inflation.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            adContainerView.post(() -> showBannerAd());
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        // Initialize categories
        initCategories();
        setupRecyclerView();
        setupButtons();

        return view;
    }

    /**
     * scanCancelled makes performScan return at its next phase check and makes cleanInBackground
     * stop at its next file. Removing pending messages discards queued progress, refresh and
     * finish posts, so none reach views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        // Stop background execution
        scanCancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    /**
     * The field is cleared before shutdown so that later scanForJunk or cleanSelectedJunk calls
     * see null and skip submitting; shutdown lets an already running task finish rather than
     * interrupting it.
     */
    @Override
    public void onDestroy() {
        java.util.concurrent.ExecutorService e = executor;
        executor = null;
        if (e != null) e.shutdown();
        super.onDestroy();
    }

    /**
     * Restores the action bar title and drawer selection each time this screen becomes visible,
     * but only when hosted by MainActivity.
     */
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        if (isAdded() && getContext() != null) {
            // Update the title on return
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_junk_cleaner));
                ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_junk_cleaner);
            }
            if (bannerAdManager != null) {
                bannerAdManager.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    /**
     * Returns true to consume the back press while a scan runs, leaving the decision to the
     * warning dialog; otherwise it returns false so the host handles back normally.
     */
    @Override
    public boolean onBackPressed() {
        if (isScanning) {
            showScanCancelWarning();
            return true;  // Interceptar y mostrar advertencia
        }
        return false;  // Permitir comportamiento por defecto
    }

    /**
     * Reuses an existing manager, so calling this again does not build a second banner.
     */
    private void showBannerAd() {
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        }
        bannerAdManager.showBannerIfAllowed();
    }

    /**
     * Menu setup waits until the view exists because the menu provider is bound to
     * getViewLifecycleOwner.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firebase Analytics: screen view
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_JunkCleanerFragment", "FILE_JunkCleanerFragment");
        setupMenu();
    }

    private void setupMenu() {
        // The menu is cleared first so that only the shared overflow items appear; if the fragment
        // has no context, the menu stays empty.
        MenuProvider mMenuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                Context context = getContext();
                if (context == null) {
                    return;
                }
                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                if (OverflowMenuHelper.handleCommonMenuItem(JunkCleanerFragment.this, item.getItemId())) return true;
                return false;
            }
        };
        if (getActivity() != null) {
            // Bound to the view lifecycle at RESUMED, so the items appear only while this screen
            // is resumed and are dropped when its view is destroyed.
            getActivity().addMenuProvider(mMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    /**
     * Initialize junk categories
     */
    private void initCategories() {
        // The add order is the display order and matches the order performScan fills the
        // categories; each type is added once, so findCategory has exactly one match per type.
        categories = new ArrayList<>();

        // App Cache
        JunkCategory appCache = new JunkCategory(
                JunkCategory.Type.APP_CACHE,
                getString(R.string.text_app_cache),
                R.drawable.ic_cached_24px
        );
        categories.add(appCache);

        // Temporary files
        JunkCategory tempFiles = new JunkCategory(
                JunkCategory.Type.TEMP_FILES,
                getString(R.string.text_temp_files),
                R.drawable.ic_description_24px
        );
        categories.add(tempFiles);

        // Empty folders
        JunkCategory emptyFolders = new JunkCategory(
                JunkCategory.Type.EMPTY_FOLDERS,
                getString(R.string.text_empty_folders),
                R.drawable.folder02_48
        );
        categories.add(emptyFolders);

        // Thumbnails
        JunkCategory thumbnails = new JunkCategory(
                JunkCategory.Type.THUMBNAILS,
                getString(R.string.text_thumbnails),
                R.drawable.ic_image_40px
        );
        categories.add(thumbnails);

        // Log files
        JunkCategory logFiles = new JunkCategory(
                JunkCategory.Type.LOG_FILES,
                getString(R.string.text_log_files),
                R.drawable.ic_article_40px
        );
        categories.add(logFiles);

        // APK Downloads
        JunkCategory apkFiles = new JunkCategory(
                JunkCategory.Type.APK_FILES,
                getString(R.string.text_apk_downloads),
                R.drawable.ic_android_24px
        );
        categories.add(apkFiles);
    }

    /**
     * Configurar RecyclerView
     */
    private void setupRecyclerView() {
        adapter = new JunkCategoryAdapter(getContext(), categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Any selection change recomputes the selected total and the action bar visibility through
        // updateUI.
        adapter.setOnSelectionChangeListener(this::updateUI);

        // Both callbacks are empty, so category taps and expand taps trigger nothing in this
        // fragment.
        adapter.setOnCategoryClickListener(new JunkCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(JunkCategory category, int position) {
            }

            @Override
            public void onCategoryExpandClick(JunkCategory category, int position) {
            }
        });

        // A tap opens the file in an in-app viewer or an external app; a long press shows the
        // open, open with and delete menu.
        adapter.setOnFileClickListener(new JunkCategoryAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(File file) {
                openFile(file);
            }

            @Override
            public void onFileLongClick(View view, File file) {
                showFileContextMenu(view, file);
            }
        });
    }

    /**
     * Setup button events
     */
    private void setupButtons() {
        // Both handlers guard against re-entry, so taps while busy are ignored.
        btnScan.setOnClickListener(v -> scanIfIdle(v));
        btnClean.setOnClickListener(v -> cleanIfIdle(v));
    }

    /**
     * Ignores the tap while a scan is running; btnScan is also disabled for the length of a scan.
     */
    private void scanIfIdle(View v) {
        if (!isScanning) scanForJunk();
    }

    /**
     * Reads the selection from the adapter at tap time. With nothing selected, only a toast is
     * shown; otherwise the selected list is passed on to the confirm dialog and later to the
     * background clean.
     */
    private void cleanIfIdle(View v) {
        if (isCleaning) return;
        List<JunkCategory> selectedCategories = adapter.getSelectedCategories();
        if (selectedCategories.isEmpty()) {
            Toast.makeText(getContext(), R.string.text_select_items_to_clean, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getContext();
        if (context != null) {
            long totalSize = adapter.getSelectedSize();
            showCleanConfirmDialog(selectedCategories, adapter.getSelectedCount(), totalSize);
        }
    }

    /**
     * Show confirmation dialog before cleaning
     */
    private void showCleanConfirmDialog(List<JunkCategory> selectedCategories, int totalItems, long totalSize) {
        // Reuses the single-file delete layout, swapping in a cleaning icon, an item count, the
        // formatted total and a clean label on the delete button.
        Context context = getContext();
        if (context == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        // Inflated with the builder's themed context so the custom view picks up the dialog theme;
        // the parent is null because the dialog attaches the view itself.
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        ivIcon.setImageResource(R.drawable.ic_cleaning_services_24px);
        ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.icon_modern));

        tvFileName.setText(getString(R.string.text_n_files_fmt, totalItems));
        tvFileInfo.setText(formatFileSize(totalSize));
        btnDelete.setText(R.string.text_clean);

        androidx.appcompat.app.AlertDialog dialog = builder.setView(dialogView).create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(vc -> dialog.dismiss());
        // The dialog is dismissed first, then the category list captured when the dialog was
        // opened is handed to cleanSelectedJunk.
        btnDelete.setOnClickListener(vc -> {
            dialog.dismiss();
            cleanSelectedJunk(selectedCategories);
        });

        dialog.show();
    }

    /**
     * Show scanning cancellation warning
     */
    private void showScanCancelWarning() {
        Context context = getContext();
        if (context == null) return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.text_scan_in_progress_title)
                .setMessage(R.string.text_scan_in_progress_message)
                .setPositiveButton(R.string.text_leave, (dialog, which) -> {
                    // Cancellation is flagged before back is replayed. isScanning is false by
                    // then, so if the replayed back press reaches onBackPressed it returns false
                    // instead of reopening this dialog.
                    scanCancelled = true;
                    isScanning = false;
                    if (getActivity() != null) {
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Scan for junk files
     */
    private void scanForJunk() {
        // Runs on the main thread. It reads the cache dirs from the context, switches the UI into
        // the scanning state and clears every category before handing the work to the executor, so
        // each rescan starts from empty counts.
        Context context = getContext();
        if (context == null) return;

        // Both directories are resolved here, while a context is known to exist, so the worker
        // never needs the fragment's context.
        File cacheDir = context.getCacheDir();
        File externalCacheDir = context.getExternalCacheDir();

        isScanning = true;
        scanCancelled = false;
        btnScan.setEnabled(false);
        layoutProgress.setVisibility(View.VISIBLE);
        tvScanHint.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        layoutActionBar.setVisibility(View.GONE);
        tvTotalJunk.setVisibility(View.GONE);

        // Clear previous categories
        for (JunkCategory category : categories) {
            category.clear();
        }

        java.util.concurrent.ExecutorService e = executor;
        // The scan is queued on the single worker thread, behind any clean still running there.
        if (e != null) e.submit(() -> performScan(cacheDir, externalCacheDir));
    }

    /**
     * Run the full scan in the background
     */
    private void performScan(File cacheDir, File externalCacheDir) {
        // App cache
        updateProgress(R.string.text_scanning_app_cache);
        // Runs on the executor. Each phase posts its progress label, fills one category and posts
        // an adapter refresh; cancellation is only checked between phases, so a phase that has
        // started always completes.
        scanAppCache(cacheDir, externalCacheDir);
        notifyAdapterChanged();

        if (scanCancelled) return;

        // Temporary files
        updateProgress(R.string.text_scanning_temp_files);
        scanTempFiles();
        notifyAdapterChanged();

        if (scanCancelled) return;

        // Empty folders
        updateProgress(R.string.text_scanning_empty_folders);
        scanEmptyFolders();
        notifyAdapterChanged();

        if (scanCancelled) return;

        // Thumbnails
        updateProgress(R.string.text_scanning_thumbnails);
        scanThumbnails();
        notifyAdapterChanged();

        if (scanCancelled) return;

        // Log files
        updateProgress(R.string.text_scanning_log_files);
        scanLogFiles();
        notifyAdapterChanged();

        if (scanCancelled) return;

        // APK files
        updateProgress(R.string.text_scanning_apk_files);
        scanApkFiles();

        // Finish
        mainHandler.post(this::finishScan);
    }

    /**
     * Called after scan completes
     */
    private void finishScan() {
        // Skips all view work if the fragment was detached while this post was queued.
        if (!isAdded()) return;
        isScanning = false;
        btnScan.setEnabled(true);
        layoutProgress.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * Clean selected junk files
     */
    private void cleanSelectedJunk(List<JunkCategory> selectedCategories) {
        // Shows progress, then submits the deletion; the context is captured so the worker can
        // reach TrashManager without asking the fragment again.
        if (!isAdded() || getContext() == null) return;

        isCleaning = true;
        layoutProgress.setVisibility(View.VISIBLE);
        tvProgressText.setText(R.string.text_cleaning);

        Context context = getContext();
        if (context == null) return;

        java.util.concurrent.ExecutorService e = executor;
        if (e != null) e.submit(() -> cleanInBackground(context, selectedCategories));
    }

    /**
     * Runs on the executor and walks every file of every selected category. APK files are first
     * offered to trash, and anything trash refuses, or any non-APK file, is deleted outright. Only
     * files that were moved or deleted count toward freedSpace; a file that throws is logged and
     * skipped without stopping the rest.
     */
    private void cleanInBackground(Context context, List<JunkCategory> selectedCategories) {
        long freedSpace = 0;
        TrashManager trashManager = TrashManager.getInstance(context);
        for (JunkCategory category : selectedCategories) {
            if (scanCancelled) break;
            // APK files recuperables; el resto sigue borrándose directo.
            boolean useTrash = category.getType() == JunkCategory.Type.APK_FILES;
            for (File file : category.getFiles()) {
                if (scanCancelled) break;
                try {
                    // Size is read before the move or delete, since File.length gives 0 once the
                    // file is gone. Directories count as 0, so a 2 MB .tmp file plus an empty
                    // folder frees 2 MB in total.
                    long size = file.isDirectory() ? 0 : file.length();
                    boolean moved = false;
                    if (useTrash) moved = trashManager.moveToTrash(file);
                    if (!moved) moved = deleteRecursively(file);
                    if (moved) freedSpace += size;
                } catch (Exception ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }
            }
        }
        final long finalFreed = freedSpace;
        // The result is posted back so the toast and the rescan run on the main thread.
        mainHandler.post(() -> handleCleanFinished(finalFreed));
    }

    /**
     * After the toast, a fresh scan runs so the list reflects what is left, including files that
     * could not be removed.
     */
    private void handleCleanFinished(long freedSpace) {
        if (!isAdded()) return;
        isCleaning = false;
        layoutProgress.setVisibility(View.GONE);
        Toast.makeText(getContext(), getString(R.string.text_cleaned_fmt, formatFileSize(freedSpace)), Toast.LENGTH_LONG).show();
        scanForJunk();
    }

    /**
     * Actualizar UI
     */
    private void updateUI() {
        // Derives two values from the categories. Any non-empty category selects the action bar
        // over the empty state, and the total label sums only the selected non-empty categories.
        // For example, a selected 3 MB cache with an unselected 10 MB APK set gives hasJunk true
        // and a 3 MB total.
        long totalJunk = 0;
        boolean hasJunk = false;

        for (JunkCategory category : categories) {
            if (category.getItemCount() > 0) {
                hasJunk = true;
                if (category.isSelected()) {
                    totalJunk += category.getTotalSize();
                }
            }
        }

        tvScanHint.setVisibility(View.GONE);

        if (hasJunk) {
            layoutEmpty.setVisibility(View.GONE);
            layoutActionBar.setVisibility(View.VISIBLE);
            tvTotalJunk.setVisibility(View.VISIBLE);
            tvTotalJunk.setText(getString(R.string.text_total_junk_fmt, formatFileSize(totalJunk)));
        } else {
            // Success state
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutActionBar.setVisibility(View.GONE);
            tvTotalJunk.setVisibility(View.GONE);
        }
    }

    // ==================== Scan methods ==================

    private void scanAppCache(File cacheDir, File externalCacheDir) {
        // Internal and external app cache dirs both feed this one category; either may be null or
        // missing and is then skipped.
        JunkCategory category = findCategory(JunkCategory.Type.APP_CACHE);
        if (category == null) return;

        try {
            if (cacheDir != null && cacheDir.exists()) {
                scanDirectory(cacheDir, category);
            }
            if (externalCacheDir != null && externalCacheDir.exists()) {
                scanDirectory(externalCacheDir, category);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Recurses with no depth limit and no hidden-folder filter, adding every regular file with its
     * length while never adding directories themselves. An unreadable directory gives a null
     * listing, which quietly ends that branch.
     */
    private void scanDirectory(File dir, JunkCategory category) {
        if (dir == null || !dir.exists()) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isFile()) {
                category.addFile(file);
                category.addSize(file.length());
            } else if (file.isDirectory()) {
                scanDirectory(file, category);
            }
        }
    }

    /**
     * Collects .tmp, .temp and .bak files up to depth 3 under primary storage.
     */
    private void scanTempFiles() {
        JunkCategory category = findCategory(JunkCategory.Type.TEMP_FILES);
        if (category == null) return;

        try {
            File root = FileUtils.getPrimaryStorageRoot();
            scanForExtensions(root, new String[]{".tmp", ".temp", ".bak"}, category, 3);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Starts the depth count at 0 for the given root.
     */
    private void scanForExtensions(File dir, String[] extensions, JunkCategory category, int maxDepth) {
        scanForExtensions(dir, extensions, category, 0, maxDepth);
    }

    /**
     * Depth 0 is the root itself, so maxDepth 3 lists the root and three nested levels below it.
     * Directories whose names start with a dot are never entered, and the break adds each file at
     * most once even if several extensions match.
     */
    private void scanForExtensions(File dir, String[] extensions, JunkCategory category, int currentDepth, int maxDepth) {
        if (dir == null || !dir.exists() || currentDepth > maxDepth) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isFile()) {
                // Lowercased with the default locale so that, for example, REPORT.TMP still
                // matches .tmp.
                String name = file.getName().toLowerCase();
                for (String ext : extensions) {
                    if (name.endsWith(ext)) {
                        category.addFile(file);
                        category.addSize(file.length());
                        break;
                    }
                }
            } else if (file.isDirectory() && !file.getName().startsWith(".")) {
                scanForExtensions(file, extensions, category, currentDepth + 1, maxDepth);
            }
        }
    }

    private void scanEmptyFolders() {
        JunkCategory category = findCategory(JunkCategory.Type.EMPTY_FOLDERS);
        if (category == null) return;

        try {
            File root = FileUtils.getPrimaryStorageRoot();
            findEmptyFolders(root, category, 3);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void findEmptyFolders(File dir, JunkCategory category, int maxDepth) {
        findEmptyFolders(dir, category, 0, maxDepth);
    }

    /**
     * A child folder is reported only when its listing is an empty array, so a folder holding just
     * an empty subfolder is not reported, although that subfolder is. Empty hidden folders are
     * reported, but non-empty hidden folders are not searched. No size is added for folders.
     */
    private void findEmptyFolders(File dir, JunkCategory category, int currentDepth, int maxDepth) {
        if (dir == null || !dir.exists() || currentDepth > maxDepth) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length == 0) {
                    category.addFile(file);
                } else if (!file.getName().startsWith(".")) {
                    findEmptyFolders(file, category, currentDepth + 1, maxDepth);
                }
            }
        }
    }

    /**
     * Looks only in the .thumbnails folders under the public DCIM and Pictures directories,
     * scanning each in full with scanDirectory.
     */
    private void scanThumbnails() {
        JunkCategory category = findCategory(JunkCategory.Type.THUMBNAILS);
        if (category == null) return;

        try {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File thumbnails = new File(dcim, ".thumbnails");
            if (thumbnails.exists()) {
                scanDirectory(thumbnails, category);
            }

            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File picThumbnails = new File(pictures, ".thumbnails");
            if (picThumbnails.exists()) {
                scanDirectory(picThumbnails, category);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void scanLogFiles() {
        JunkCategory category = findCategory(JunkCategory.Type.LOG_FILES);
        if (category == null) return;

        try {
            File root = FileUtils.getPrimaryStorageRoot();
            scanForExtensions(root, new String[]{".log"}, category, 3);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * maxDepth 1 limits the search to Downloads and its direct non-hidden subfolders.
     */
    private void scanApkFiles() {
        JunkCategory category = findCategory(JunkCategory.Type.APK_FILES);
        if (category == null) return;

        try {
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloads.exists()) {
                scanForExtensions(downloads, new String[]{".apk"}, category, 1);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Linear search over the category list; it returns null only for a type that was never added,
     * which each scan method treats as nothing to do.
     */
    private JunkCategory findCategory(JunkCategory.Type type) {
        for (JunkCategory category : categories) {
            if (category.getType() == type) {
                return category;
            }
        }
        return null;
    }

    // ==================== File deletion ====================

    private boolean deleteRecursively(File file) {
        // Children are removed depth-first so the directory is empty when its own delete runs.
        // Child results are ignored, so the return value reflects only the top-level delete, which
        // fails if any child remained.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Picks the unit from the base-1024 logarithm and prints at most one decimal with grouping.
     * For example, 1536 gives group 1 and 1.5 KB, and 5000000 gives group 2 and 4.8 MB; zero or
     * negative prints 0 B.
     */
    private String formatFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Called from the worker thread; the refresh happens later on the main thread, and only if the
     * fragment is still added.
     */
    private void notifyAdapterChanged() {
        mainHandler.post(this::refreshAdapterIfAdded);
    }

    private void setProgressText(int resId) {
        if (isAdded()) tvProgressText.setText(resId);
    }

    /**
     * Same pattern as notifyAdapterChanged: the worker posts the label change and setProgressText
     * applies it only while added.
     */
    private void updateProgress(int resId) {
        mainHandler.post(() -> setProgressText(resId));
    }

    private void refreshAdapterIfAdded() {
        if (isAdded()) adapter.notifyDataSetChanged();
    }


    // ==================== File open features ====================

    /**
     * Open a file
     */
    private void openFile(File file) {
        // Archives go to the app's extract dialogs instead of a viewer, and after extraction the
        // callback opens the file explorer at the returned path. Other files get a FileProvider
        // content URI with read permission and go to a matching in-app viewer, or else to whatever
        // app the system resolves.
        Context context = getContext();
        if (context == null) return;

        if (!file.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.isDirectory()) {
            // For folders, disable
            Toast.makeText(context, R.string.text_folder, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if ZIP archive
        if (FileUtils.checkIfZipArchive(file)) {
            // Extraction needs MainActivity; under any other host, tapping an archive does
            // nothing.
            if (getActivity() instanceof MainActivity) {
                ExtractManager extractManager = new ExtractManager((MainActivity) getActivity());
                extractManager.setOnCompletionCallback(this::openFolderBody);
                extractManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        // Check if other supported archive
        if (FileUtils.checkIfSupportedArchive(file)) {
            if (getActivity() instanceof MainActivity) {
                ArchiveExtractManager archiveExtractManager = new ArchiveExtractManager((MainActivity) getActivity());
                archiveExtractManager.setOnCompletionCallback(this::openPathBody);
                archiveExtractManager.showExtractDialog(file, file.getParent());
            }
            return;
        }

        // Open using FileProvider
        try {
            String fileName = file.getName();
            String extension = getFileExtension(fileName);
            if (extension != null) {
                extension = extension.toLowerCase();
            }

            String mimeType = null;
            if (extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            if (mimeType == null) {
                mimeType = "*/*";
            }

            // getUriForFile throws IllegalArgumentException for a path the provider does not
            // cover; that lands in the generic catch as an open error.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Select internal viewer; fallback to generic
            Class<?> viewerClass = getInternalViewerClass(mimeType, extension);
            // setClass makes the intent explicit to the in-app activity; with no match, the
            // implicit ACTION_VIEW is left for the system to resolve.
            if (viewerClass != null) {
                intent.setClass(context, viewerClass);
            }

            startActivity(intent);

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(context, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open a file with external apps (chooser)
     */
    private void openFileWith(File file) {
        // Applies the same checks and URI building as openFile, but skips archive handling and
        // in-app viewers and always shows the system chooser.
        Context context = getContext();
        if (context == null) return;

        if (!file.exists()) {
            Toast.makeText(context, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.isDirectory()) {
            // For folders, disable
            Toast.makeText(context, R.string.text_folder, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String fileName = file.getName();
            String extension = getFileExtension(fileName);
            if (extension != null) {
                extension = extension.toLowerCase();
            }

            String mimeType = null;
            if (extension != null && !extension.isEmpty()) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            if (mimeType == null) {
                mimeType = "*/*";
            }

            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.text_open_with)));

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_application_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(context, R.string.text_error_opening_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get file extension
     */
    private String getFileExtension(String fileName) {
        // Returns the text after the last dot and never returns null. A leading dot as in
        // .nomedia, or a trailing dot, gives an empty string; archive.tar.gz gives gz.
        if (fileName == null || fileName.isEmpty()) return "";

        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
            return fileName.substring(lastDotIndex + 1);
        }
        return "";
    }

    /**
     * Get the preferred in-app viewer for a MIME type / extension
     */
    private Class<?> getInternalViewerClass(String mimeType, String extension) {
        // Checks run in a fixed order and the first match wins, so an extension found in two
        // lists, such as ts in both the video and text lists, opens in the earlier viewer.
        if (mimeType == null) mimeType = "";
        if (extension == null) extension = "";

        // Video
        if (mimeType.startsWith("video/") || isVideoExtension(extension)) {
            return VideoPlayerActivity.class;
        }

        // Audio
        if (mimeType.startsWith("audio/") || isAudioExtension(extension)) {
            return MusicPlayerActivity.class;
        }

        // Image
        if (mimeType.startsWith("image/") || isImageExtension(extension)) {
            return ImageViewerActivity.class;
        }

        // PDF
        if (mimeType.equals("application/pdf") || extension.equals("pdf")) {
            return PdfReaderActivity.class;
        }

        // Text
        if (mimeType.startsWith("text/") || isTextExtension(extension)) {
            return TextEditorActivity.class;
        }

        // HTML
        if (mimeType.equals("text/html") || isHtmlExtension(extension)) {
            return HtmlViewerActivity.class;
        }

        // APK
        if (mimeType.equals("application/vnd.android.package-archive") || extension.equals("apk")) {
            return com.tordaro.SmartFileManager.activity.ApkInstallerActivity.class;
        }

        return null; // System default handler
    }

    private boolean isVideoExtension(String ext) {
        // matches requires the whole string to equal one alternative, so the extension must
        // already be lowercased and have no dot.
        return ext.matches("mp4|mkv|avi|mov|wmv|flv|webm|m4v|3gp|3g2|ts|mts|m2ts|vob|ogv|mpg|mpeg");
    }

    private boolean isAudioExtension(String ext) {
        return ext.matches("mp3|m4a|aac|flac|wav|wma|ogg|opus|aiff|alac|amr|mid|midi");
    }

    private boolean isImageExtension(String ext) {
        return ext.matches("jpg|jpeg|png|gif|bmp|webp|heic|heif|svg|ico|tiff|tif|raw");
    }

    private boolean isTextExtension(String ext) {
        return ext.matches("txt|log|json|xml|csv|md|ini|cfg|conf|properties|yaml|yml|sh|bat|cmd|ps1|py|java|kt|c|cpp|h|hpp|js|ts|css|scss|sql");
    }

    private boolean isHtmlExtension(String ext) {
        return ext.matches("html|htm|xhtml|mhtml");
    }

    /**
     * Show context menu on long-press
     */
    private void showFileContextMenu(View anchorView, File file) {
        // Item ids 1 to 3 are the ones handleFileMenuItem acts on; the disabled title row uses id
        // 0 and falls through to false there.
        Context context = getContext();
        if (context == null) return;

        PopupMenu popupMenu = new PopupMenu(context, anchorView);

        // Display filename (truncated if long)
        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName)) {
            String displayName = ellipsizeMiddle(fileName, 30);
            popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, displayName).setEnabled(false);
        }

        popupMenu.getMenu().add(Menu.NONE, 1, 1, R.string.text_open).setIcon(R.drawable.ic_open_in_new_24px);
        popupMenu.getMenu().add(Menu.NONE, 2, 2, R.string.text_open_with).setIcon(R.drawable.ic_apps_24px);
        popupMenu.getMenu().add(Menu.NONE, 3, 3, R.string.text_delete).setIcon(R.drawable.ic_delete_24px);

        // Icons are forced visible through the helper only from API level 29 (Android 10) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MenuIconHelper.showIcons(popupMenu);
        }

        popupMenu.setOnMenuItemClickListener(item -> handleFileMenuItem(file, item));
        popupMenu.show();
    }

    /**
     * Truncate long filenames (keep start and end)
     */
    private String ellipsizeMiddle(String text, int maxLen) {
        // Keeps an equal head and tail around the ellipsis. With maxLen 30, keep is 13, so a
        // 40-character name becomes 13 + 3 + 13 = 29 characters.
        if (text == null || text.length() <= maxLen) return text;
        int keep = (maxLen - 3) / 2;
        return text.substring(0, keep) + "..." + text.substring(text.length() - keep);
    }

    private boolean handleFileMenuItem(File file, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            openFile(file);
            return true;
        } else if (itemId == 2) {
            openFileWith(file);
            return true;
        } else if (itemId == 3) {
            confirmDeleteSingleFile(file);
            return true;
        }
        return false;
    }

    /**
     * Show delete confirmation for a single file
     */
    private void confirmDeleteSingleFile(File file) {
        // Unlike cleanInBackground, this path never uses TrashManager, even for APK files;
        // confirming deletes through deleteRecursively.
        Context context = getContext();
        if (context == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_delete_confirm, null);

        ImageView ivIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        ivIcon.setImageResource(R.drawable.ic_delete);
        ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_modern));

        tvFileName.setText(file.getName());
        tvFileInfo.setText(formatFileSize(file.length()));

        androidx.appcompat.app.AlertDialog dialog = builder.setView(dialogView).create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dismissDeleteConfirm(dialog, v));
        btnDelete.setOnClickListener(v -> confirmDeleteFile(dialog, file, context, v));

        dialog.show();
    }

    private void confirmDeleteFile(androidx.appcompat.app.AlertDialog dialog, File file, Context context, View v) {
        dialog.dismiss();
        // A successful delete triggers a full rescan so every category is refreshed; on failure,
        // the list is left as it was.
        if (deleteRecursively(file)) {
            Toast.makeText(context, R.string.text_file_deleted, Toast.LENGTH_SHORT).show();
            scanForJunk();
        } else {
            Toast.makeText(context, R.string.text_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissDeleteConfirm(androidx.appcompat.app.AlertDialog d, View v) { d.dismiss(); }

    /**
     * Receives the folder path from ExtractManager after extraction; a null path opens nothing.
     */
    private void openFolderBody(String folderPath) {
        if (folderPath != null) {
            navigateToFileExplorer(folderPath);
        }
    }

    /**
     * Receives the path from ArchiveExtractManager after extraction; a null path opens nothing.
     */
    private void openPathBody(String filePath) {
        if (filePath != null) {
            navigateToFileExplorer(filePath);
        }
    }

    /**
     * Navigate to file explorer with path
     */
    private void navigateToFileExplorer(String path) {
        // Replaces the current fragment in frame_container under the tag MainFragment and adds the
        // change to the back stack, so back returns here. The path travels in the arguments under
        // the key SHORTCUTSPATH.
        if (getActivity() == null) return;

        // Prepare the bundle with path
        Bundle args = BundleBuilder.create(
                "SHORTCUTSPATH",
                path
        );

        // Create fragment with arguments
        Fragment fragment = new FileExplorerFragment();
        fragment.setArguments(args);

        // Navigate to fragment
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.frame_container, fragment, "MainFragment")
                .addToBackStack(null)
                .commit();
    }

}
