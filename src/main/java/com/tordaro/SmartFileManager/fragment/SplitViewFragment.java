/*
 * Shows two file-browsing panels side by side and coordinates work between them. Each panel
 * reports navigation, selection, focus, open and copy or move requests through the callback
 * methods, and the action bar buttons lead to the same handlers. Copy and move jobs run on a
 * two-thread pool. Each job walks the given files, picks a destination name that does not clash,
 * and copies recursively. For a move it then deletes the source. It posts the success and failure
 * counts back to the main thread, which refreshes and deselects both panels. One panel is tracked
 * as active and receives select-all, deselect-all and back-press navigation, while opening a file
 * picks an in-app viewer by extension or MIME type.
 */
package com.tordaro.SmartFileManager.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.splitview.FilePanel;
import com.tordaro.SmartFileManager.splitview.FilePanelCallback;
import com.tordaro.SmartFileManager.splitview.SplitViewActionBar;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SplitViewFragment
 *
 * Main fragment controlling the split-view dual-panel file manager.
 *
 * Features:
 * - Two independent FilePanels side by side
 * - Active panel tracking with visual highlight
 * - File operations (copy, move to other panel)
 * - File comparison between panels
 * - Panel swap
 * - Background file operations with ExecutorService
 */
public class SplitViewFragment extends Fragment
        implements FilePanelCallback, BackPressHandler {

    /**
     * The two tags are always passed together to Logger, and LOG_TAG1 also forms the analytics
     * screen name "FILE_SplitViewFragment".
     */
    private static final String LOG_TAG1 = "SplitViewFragment";
    private static final String LOG_TAG2 = "FM";

    // ===== Clipboard =====
    private List<File> clipboardFiles = new ArrayList<>();
    private boolean isCutOperation = false;

    // ===== Views =====
    private FilePanel leftPanel;
    /**
     * Both panels are looked up in initViews, so they are null until onCreateView runs;
     * setupPanels gives them ids 0 and 1.
     */
    private FilePanel rightPanel;
    private SplitViewActionBar actionBar;
    private View divider;
    /**
     * Made visible when a copy or move job is submitted and hidden again in onCopyFinished, once
     * the job's result reaches the main thread.
     */
    private View progressOverlay;

    // ===== State =====
    private FilePanel activePanel;

    // ===== Threading =====
    private ExecutorService executor;
    /**
     * Bound to the main looper so background copy jobs can hand their results to code that touches
     * views.
     */
    private Handler mainHandler;


    // ===== ADMOB =====
    private AdmobBannerManager bannerAdManager;

    // ===== Permissions and Ads =========
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    // Container for the banner ad
    private FrameLayout adContainerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The executor is created once per fragment instance, so it outlives view recreation and
        // is shut down only in onDestroy.
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

        // Initialize thread executor (fixed pool of two threads for file operations)
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order matters: initViews fills the fields that setupPanels and setupActionBar read,
        // and setupPanels pushes the active-panel state to the action bar before its callback is
        // attached.
        View view = inflater.inflate(R.layout.fragment_split_view, container, false);
        initViews(view);
        setupPanels();
        setupActionBar();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Firebase Analytics Manager singleton instance
        FirebaseAnalyticsManager analyticsManager = FirebaseAnalyticsManager.getInstance(requireContext());
        // The same string is used for both the screen name and the screen class.
        analyticsManager.logScreenView("FILE_" + LOG_TAG1, "FILE_" + LOG_TAG1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions but lets queued and running jobs finish; their posted
        // results are then dropped by the isAdded check in onCopyFinished.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable on this handler, including an onCopyFinished
        // that was posted but has not yet run, so it cannot touch destroyed views.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        // The panels are torn down after the handler is cleared and before super, while the view
        // hierarchy still exists.
        if (leftPanel != null) leftPanel.destroy();
        if (rightPanel != null) rightPanel.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // getString and the activity calls below need an attached fragment, so the title and
        // drawer are updated only when a context is present.
        if (isAdded() && getContext() != null) {

            // SET TITLE
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_split_view));
                ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_split_view);
            }

            // The manager can still be null on the first resume, because initBannerAd runs from a
            // post that follows layout.
            if (bannerAdManager != null) {
                bannerAdManager.resume();
            }
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super so it stops while the fragment is still in a consistent
        // state.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }


    // =========================================================================
    // FilePanelCallback implementation
    // =========================================================================

    @Override
    public void onDirectoryChanged(FilePanel panel, File newDirectory) {
        // The panel and directory arguments are unused; button state is recomputed from the
        // selections of both panels.
        updateActionBarState();
    }

    @Override
    public void onFileOpen(FilePanel panel, File file) {
        openFile(file);
    }

    @Override
    public void onSelectionChanged(FilePanel panel, List<File> selectedFiles) {
        updateActionBarState();
    }

    @Override
    public void onRequestCopyTo(FilePanel sourcePanel, List<File> files) {
        // The destination is whichever panel is not the source, so any panel other than leftPanel
        // is treated as the right one and its files go to the left.
        FilePanel destPanel = (sourcePanel == leftPanel) ? rightPanel : leftPanel;
        performCopy(files, destPanel.getCurrentDirectory(), false);
    }

    @Override
    public void onRequestMoveTo(FilePanel sourcePanel, List<File> files) {
        FilePanel destPanel = (sourcePanel == leftPanel) ? rightPanel : leftPanel;
        // Unlike the action-bar move, this path starts the move at once without a confirmation
        // dialog.
        performCopy(files, destPanel.getCurrentDirectory(), true);
    }

    @Override
    public void onPanelFocused(FilePanel panel) {
        // Focus from a touch inside a panel makes it the target for select-all, deselect-all and
        // back navigation.
        setActivePanel(panel);
    }

    // =========================================================================
    // Back handling
    // =========================================================================

    @Override
    public boolean onBackPressed() {
        // If active panel can go up, do so instead of exiting fragment
        if (activePanel != null && activePanel.canGoUp()) {
            // Navigating up inside the active panel takes priority over leaving the fragment; only
            // at a panel's top level does the activity get the back press.
            activePanel.goUp();
            return true; // consumed
        }
        return false; // let activity handle backing up
    }

    // =========================================================================
    // Initialization
    // =========================================================================

    private void initViews(View view) {
        leftPanel = view.findViewById(R.id.leftPanel);
        rightPanel = view.findViewById(R.id.rightPanel);
        actionBar = view.findViewById(R.id.splitViewActionBar);
        divider = view.findViewById(R.id.panelDivider);
        progressOverlay = view.findViewById(R.id.progressOverlay);

        // Hide the banner container when ads cannot be requested
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // The consent manager decides whether a banner may be requested at all; if not, the
        // container is removed from layout so it takes no space.
        adContainerView = view.findViewById(R.id.ad_view_container);

        // post defers loading until the container has been laid out, so the banner manager can
        // measure its width.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            // Wait for the container to be laid out before loading the ad
            adContainerView.post(this::initBannerAd);
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    // Load and show the banner ad
    private void initBannerAd() {
        // The manager is created once and reused, so a repeated call only asks it to show the
        // banner again.
        if (bannerAdManager == null) {
            final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            bannerAdManager = new AdmobBannerManager(this, adContainerView, AD_UNIT_ID);
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void setupPanels() {
        // Both panels start in the primary storage directory.
        String startPath = FileUtils.getPrimaryStoragePath();
        // Panel ids: 0 = left, 1 = right
        leftPanel.initialize(this, 0, startPath);
        rightPanel.initialize(this, 1, startPath);
        // setActivePanel calls setActive on both panels and reads both selections, so it must run
        // after both initialize calls.
        setActivePanel(leftPanel); // Left is default active panel

        // Set up divider touch listener
        setupDividerDrag();
    }

    private void setupActionBar() {
        // The left/right buttons always use the fixed source panel named by the button, not the
        // active panel.
        actionBar.setCallback(new SplitViewActionBar.ActionBarCallback() {
            @Override
            public void onCopyToRight() {
                // Copy runs at once, with no dialog.
                copySelectedFiles(leftPanel, rightPanel);
            }

            @Override
            public void onCopyToLeft() {
                copySelectedFiles(rightPanel, leftPanel);
            }

            @Override
            public void onMoveToRight() {
                // Moves go through moveSelectedFiles, which asks for confirmation before anything
                // is deleted.
                moveSelectedFiles(leftPanel, rightPanel);
            }

            @Override
            public void onMoveToLeft() {
                moveSelectedFiles(rightPanel, leftPanel);
            }

            @Override
            public void onSwapPanels() {
                swapPanels();
            }

            @Override
            public void onSelectAll() {
                // The null check covers clicks that could arrive before any panel has been marked
                // active.
                if (activePanel != null) activePanel.selectAll();
            }

            @Override
            public void onDeselectAll() {
                if (activePanel != null) activePanel.deselectAll();
            }

            @Override
            public void onCompareFiles() {
                compareFiles();
            }
        });
    }

    // =========================================================================
    // Panel management
    // =========================================================================

    /**
     * Set the active panel. The active panel is visually highlighted.
     */
    private void setActivePanel(FilePanel panel) {
        // panel must be non-null, because its id is read below whenever the action bar exists.
        this.activePanel = panel;
        leftPanel.setActive(panel == leftPanel);
        rightPanel.setActive(panel == rightPanel);
        if (actionBar != null) {
            // The action bar receives the panel id, 0 for the left panel and 1 for the right, as
            // set in setupPanels.
            actionBar.setActivePanel(panel.getPanelId());
        }
        updateActionBarState();
    }

    /**
     * Swap the two panels (left becomes right, right becomes left).
     */
    private void swapPanels() {
        // Both directories are read before either panel navigates, so the second read is not
        // affected by the first navigation; the panel objects, their ids and the active panel stay
        // in place.
        File leftDir = leftPanel.getCurrentDirectory();
        File rightDir = rightPanel.getCurrentDirectory();
        leftPanel.navigateTo(rightDir);
        rightPanel.navigateTo(leftDir);
        showToast(R.string.text_split_panels_swapped);
    }

    private void updateActionBarState() {
        if (actionBar == null) return;
        // Called after every focus, directory and selection change, so the copy and move buttons
        // follow the current selections of both panels.
        boolean leftHasSelection = !leftPanel.getSelectedFiles().isEmpty();
        boolean rightHasSelection = !rightPanel.getSelectedFiles().isEmpty();
        actionBar.updateState(leftHasSelection, rightHasSelection);
    }

    // =========================================================================
    // File operations
    // =========================================================================

    /**
     * Copy selected files from source panel to destination panel.
     */
    private void copySelectedFiles(FilePanel sourcePanel, FilePanel destPanel) {
        // The selection is taken from the panel named by the button, whichever panel is active.
        List<File> selectedFiles = sourcePanel.getSelectedFiles();

        // An empty selection only shows a toast; no background job or progress overlay is started.
        if (selectedFiles.isEmpty()) {
            showToast(R.string.text_no_files_selected);
            return;
        }

        File destDir = destPanel.getCurrentDirectory();
        performCopy(selectedFiles, destDir, false);
    }

    /**
     * Move selected files from source panel to destination panel.
     */
    private void moveSelectedFiles(FilePanel sourcePanel, FilePanel destPanel) {
        // The dialog needs an attached context, so a detached fragment ignores the request.
        if (!isAdded() || getContext() == null) return;

        List<File> selectedFiles = sourcePanel.getSelectedFiles();

        // The selection is captured here and used unchanged when the user confirms, even if it
        // changes while the dialog is open.
        if (selectedFiles.isEmpty()) {
            showToast(R.string.text_no_files_selected);
            return;
        }

        // Confirm move operation
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.text_move)
                .setMessage(getString(R.string.text_split_move_confirm_fmt, selectedFiles.size()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> performConfirmedMove(selectedFiles, destPanel, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The destination directory is read when OK is pressed, not when the dialog opened, so
     * navigating the destination panel meanwhile changes the target; dialog and which are unused.
     */
    private void performConfirmedMove(List selectedFiles, FilePanel destPanel, DialogInterface dialog, int which) {
        File destDir = destPanel.getCurrentDirectory();
        performCopy(selectedFiles, destDir, true);
    }

    /**
     * Perform copy/move operation in background thread.
     *
     * @param files   Files to copy/move
     * @param destDir Destination directory
     * @param isMove  If true, delete source after copy (move); else just copy
     */
    private void performCopy(List<File> files, File destDir, boolean isMove) {
        // The overlay is shown on the main thread before the job is queued; with two worker
        // threads, up to two jobs can run at the same time.
        showProgress(true);

        if (executor != null) {
            // The same list object is read later on a worker thread.
            executor.execute(() -> copyFilesInBackground(files, destDir, isMove));
        }
    }

    /**
     * Execute copy/move in background thread, then update UI on main thread.
     */
    private void copyFilesInBackground(List<File> files, File destDir, boolean isMove) {
        // Counts are per top-level item: a copied directory counts as one success or one failure,
        // whatever its contents.
        int successful = 0;
        int failed = 0;

        for (File sourceFile : files) {
            try {
                // Only the name is kept, so a source path "/a/b/photo.jpg" copied to "/c" targets
                // "/c/photo.jpg" before the clash check.
                File destFile = new File(destDir, sourceFile.getName());

                // Ensure unique destination name
                destFile = getUniqueFile(destFile);

                // After getUniqueFile, an existing "photo.jpg" in the destination leads to "photo
                // (1).jpg", so existing files at the top level are not overwritten.
                if (sourceFile.isDirectory()) {
                    copyDirectory(sourceFile, destFile);
                } else {
                    copyFile(sourceFile, destFile);
                }

                // Delete source if this is a move operation
                if (isMove) {
                    // The delete runs only when the copy did not throw; deleteRecursive returns
                    // nothing, so an item counts as successful once its copy finished.
                    deleteRecursive(sourceFile);
                }

                // Reached only when no step above threw for this item.
                successful++;
            } catch (Exception e) {
                // Any exception fails just this item, and the loop goes on with the next one; it
                // never stops early.
                failed++;
            }
        }

        // The lambda below needs effectively final values, so the mutable counters are copied
        // first.
        final int finalSuccessful = successful;
        boolean finalIsMove = isMove;
        final int finalFailed = failed;

        // Update UI on main thread
        mainHandler.post(() -> onCopyFinished(finalFailed, finalIsMove, finalSuccessful));
    }

    private void onCopyFinished(int finalFailed, boolean finalIsMove, int finalSuccessful) {
        // A job can finish after the view is gone, and the result is then dropped without touching
        // views.
        if (!isAdded() || getContext() == null) return;

        // Both panels are refreshed, since the source panel changes on a move and the destination
        // panel gains new entries.
        showProgress(false);

        // Refresh both panels to show results
        leftPanel.refresh();
        rightPanel.refresh();

        // Show result toast
        if (finalFailed == 0) {
            // With no failures, a success message for the copy or the move is shown; for example,
            // 3 successes and 1 failure instead shows the partial message with 3 and 1.
            String msg = finalIsMove
                    ? getString(R.string.text_split_move_success, finalSuccessful)
                    : getString(R.string.text_split_copy_success, finalSuccessful);
            showToast(msg);
        } else {
            showToast(getString(R.string.text_split_operation_partial_fmt,
                    finalSuccessful, finalFailed));
        }

        // Deselect all
        leftPanel.deselectAll();
        // Selections in both panels are cleared, which resets the action bar state through the
        // panel callbacks.
        rightPanel.deselectAll();
    }

    /**
     * Compare files between left and right panels.
     * Highlights files that exist in only one panel and files common to both.
     */
    private void compareFiles() {
        // Entries are matched by name only; sizes, dates and contents are not compared.
        List<File> leftFiles = leftPanel.getFileList();
        List<File> rightFiles = rightPanel.getFileList();

        List<String> leftOnly = new ArrayList<>();
        List<String> rightOnly = new ArrayList<>();
        List<String> common = new ArrayList<>();

        // A new comparison replaces the previous one's highlights
        leftPanel.clearHighlights();
        // Highlights from an earlier comparison are cleared first, so only the current result is
        // shown.
        rightPanel.clearHighlights();

        // Find files only in left panel
        for (File leftFile : leftFiles) {
            // Nested loops over both lists; for example, left {a, b} and right {b, c} give
            // leftOnly {a}, rightOnly {c} and common {b}.
            boolean existsInRight = false;
            for (File rightFile : rightFiles) {
                if (leftFile.getName().equals(rightFile.getName())) {
                    existsInRight = true;
                    // common is filled only from the left pass, so each shared name appears once
                    // in it.
                    common.add(leftFile.getName());
                    break;
                }
            }
            if (!existsInRight) {
                leftOnly.add(leftFile.getName());
            }
        }

        // Find files only in right panel
        for (File rightFile : rightFiles) {
            // This pass only finds right-only names, because common names were already collected
            // in the left pass.
            boolean existsInLeft = false;
            for (File leftFile : leftFiles) {
                if (rightFile.getName().equals(leftFile.getName())) {
                    existsInLeft = true;
                    break;
                }
            }
            if (!existsInLeft) {
                rightOnly.add(rightFile.getName());
            }
        }

        // Highlight differences in left panel (files only in left)
        leftPanel.highlightFiles(leftOnly, 1);

        // Highlight differences in right panel (files only in right)
        rightPanel.highlightFiles(rightOnly, 1);

        // Mark common files
        leftPanel.highlightFiles(common, 2);
        // Each name is either in common or in one panel's only-list, so the calls with codes 1 and
        // 2 mark separate entries.
        rightPanel.highlightFiles(common, 2);

        // Show summary
        String summary = getString(R.string.text_split_compare_result,
                leftOnly.size(), rightOnly.size(), common.size());
        // The summary reports the three counts in the order left-only, right-only, common.
        showToast(summary);
    }

    // =========================================================================
    // Divider drag
    // =========================================================================

    @SuppressLint("ClickableViewAccessibility")
    private void setupDividerDrag() {
        // The lambda forwards to a static handler that reads no fragment state.
        divider.setOnTouchListener((v, event) -> consumeDividerTouch(v, event));
    }

    /**
     * Touch handler for the divider; does not consume the event.
     *
     * @param v      Divider view
     * @param event  Motion event
     */
    private static boolean consumeDividerTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the divider takes no gesture and the
        // panel widths are not changed here.
        return false;
    }

    // =========================================================================
    // File open
    // =========================================================================

    private void openFile(File file) {
        // Starting an activity needs an attached fragment and a live activity, so both are checked
        // before anything else.
        if (!isAdded() || getContext() == null) return;

        FragmentActivity activityContext = getActivity();
        if (activityContext == null) return;

        // A file deleted since the listing was shown gets a toast instead of a failed launch.
        if (!file.exists()) {
            showToast(R.string.text_error_file_does_not_exists);
            return;
        }

        String path = file.getAbsolutePath();
        // Lower-casing with Locale.US makes "Setup.APK" match ".apk" whatever the device language.
        String fileName = file.getName().toLowerCase(Locale.US);

        try {
            // APK: Special handling
            if (fileName.endsWith(".apk")) {
                // The installer receives only the path extra, with no data URI.
                Intent intent = new Intent(activityContext, ApkInstallerActivity.class);
                intent.putExtra("apk_file_path", path);
                startActivity(intent);
                return;
            }

            // SVG: Special handling
            if (fileName.endsWith(".svg")) {
                // SVG is checked by extension before the MIME lookup and goes to the HTML viewer.
                Intent intent = new Intent(activityContext, HtmlViewerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }

            // Fallback to generic MIME type mapping for standard files
            String mime = FileUtils.getFileMimeType(path);
            if (mime == null) mime = "*/*";

            Intent intent = null;

            // ---- Custom in-app Activities -------------------------
            if (mime.equals("application/json") || mime.equals("text/xml") || mime.equals("application/xml")) {
                // The exact-type branches come before the general "text/" branch, so JSON, XML,
                // HTML and Markdown do not reach the text editor.
                intent = new Intent(activityContext, CodeViewerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.equals("text/html")) {
                intent = new Intent(activityContext, HtmlViewerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.equals("text/markdown")) {
                intent = new Intent(activityContext, MarkdownViewerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.startsWith("text/")) {
                // The text editor receives only the data URI, without the path extra.
                intent = new Intent(activityContext, TextEditorActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.startsWith("audio/")) {
                // The music player receives only the path extra, without a data URI.
                intent = new Intent(activityContext, MusicPlayerActivity.class);
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.startsWith("video/")) {
                intent = new Intent(activityContext, VideoPlayerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.equals("application/pdf")) {
                intent = new Intent(activityContext, PdfReaderActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (mime.startsWith("image/")) {
                intent = new Intent(activityContext, ImageViewerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("FILE_PATH", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else {
                // Native Android fallback
                // Generate a content URI using FileProvider instead of Uri.fromFile
                Uri secureUri = FileProvider.getUriForFile(activityContext,
                        "com.tordaro.SmartFileManager.fileprovider", file);

                // The system fallback uses a FileProvider content URI with a read grant, so the
                // receiving app can open the file.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(secureUri, mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Each branch above sets intent, so it is non-null here.
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // No installed activity can handle the intent, which mostly happens in the system
            // fallback.
            showToast(R.string.text_application_not_available);
        } catch (Exception e) {
            // Other exceptions, such as FileProvider rejecting a path outside its configured
            // roots, are logged and shown as a generic error.
            Logger.e(LOG_TAG1, LOG_TAG2, "openFile error: " + e.getMessage());
            showToast(R.string.text_cannot_open_file);
        }
    }

    // =========================================================================
    // File I/O helpers
    // =========================================================================

    /**
     * Copy a file from source to destination.
     */
    private void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes the channels and streams in reverse order, even when the
        // transfer throws; opening dst truncates any existing file.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst);
             FileChannel inChannel = in.getChannel();
             FileChannel outChannel = out.getChannel()) {
            // The whole source length is requested from position 0 in one call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Recursively copy a directory.
     */
    private void copyDirectory(File src, File dst) throws IOException {
        // mkdirs also creates missing parent directories of dst.
        if (!dst.exists()) {
            dst.mkdirs();
        }
        // listFiles returns null when src cannot be listed, and the directory is then copied as an
        // empty one.
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children keep their names, with no clash check; only the top-level item was
                // given a unique name.
                File dstChild = new File(dst, child.getName());
                if (child.isDirectory()) {
                    copyDirectory(child, dstChild);
                } else {
                    copyFile(child, dstChild);
                }
            }
        }
    }

    /**
     * Recursively delete a file or directory.
     */
    private void deleteRecursive(File file) {
        // Children are deleted first, because File.delete cannot remove a directory that is not
        // empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Get a unique file name in the destination directory if file already exists.
     */
    private File getUniqueFile(File file) {
        // A free name is returned unchanged, so the common case needs only one check.
        if (!file.exists()) return file;

        String name = file.getName();
        String extension = "";
        int dotPos = name.lastIndexOf('.');
        // dotPos > 0 treats names such as ".nomedia" as having no extension, and directories are
        // never split; "archive.tar.gz" becomes "archive.tar (1).gz".
        if (dotPos > 0 && !file.isDirectory()) {
            extension = name.substring(dotPos);
            name = name.substring(0, dotPos);
        }

        // The counter starts at 1 and rises until a name is free; for example, with "a.txt" and "a
        // (1).txt" taken, the result is "a (2).txt".
        int counter = 1;
        File uniqueFile;
        do {
            String newName = name + " (" + counter + ")" + extension;
            // The candidate stays in the same directory as the original.
            uniqueFile = new File(file.getParent(), newName);
            counter++;
        } while (uniqueFile.exists());

        return uniqueFile;
    }

    // =========================================================================
    // UI helpers
    // =========================================================================

    private void showProgress(boolean show) {
        // The null check covers calls made before initViews has found the overlay.
        if (progressOverlay != null) {
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showToast(int messageRes) {
        // Without a context, for example after detach, the message is dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String message) {
        // Same guard as the resource-id variant, for messages that are already formatted.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
