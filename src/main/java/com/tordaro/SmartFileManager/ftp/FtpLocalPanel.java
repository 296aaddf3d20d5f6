/*
 * Shows the contents of one local directory in a scrolling list, with folders first and then names
 * sorted ignoring case, plus a clickable path bar, a folder/file count and a selection summary.
 * Each navigation call pushes the directory being left on pathHistory, sets currentDirectory and
 * calls loadFiles. loadFiles lists the directory on a single background thread and posts the
 * sorted result back to the main thread, which refreshes the adapter and the header views. The
 * nested adapter owns the set of selected files and reports each change through its selection
 * listener. The panel copies that set into its own selectedFiles and forwards counts, clicks and
 * errors to the LocalPanelCallback when one is set, and onDestroy shuts the background thread
 * down.
 */
package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local file browser panel for the FTP two-panel view.
 * Shows local device files/folders, folders first, then sorted by name.
 */
public class FtpLocalPanel extends LinearLayout {

    private static final String LOG_TAG1 = "FtpLocalPanel";
    private static final String LOG_TAG2 = "FM";

    // Current directory path
    private File currentDirectory;

    // Home directory
    private File homeDirectory;

    // Executor for background operations
    private ExecutorService executor;

    // Main thread handler
    private Handler mainHandler;

    // UI Components
    private TextView tvPanelLabel;
    private TextView tvStorageInfo;
    private LinearLayout layoutSelectionInfo;
    private TextView tvSelectionInfo;
    private TextView tvSelectionCount;
    private HorizontalScrollView scrollBreadcrumb;
    private LinearLayout layoutBreadcrumb;
    private LinearLayout layoutNavButtons;
    private ImageButton btnGoUp;
    private ImageButton btnHome;
    private ImageButton btnRefresh;
    private ImageButton btnNewFolder;
    private ImageButton btnDeselectAll;
    private TextView tvFileCount;
    private SwipeRefreshLayout swipeRefreshFiles;
    private RecyclerView recyclerFiles;
    private LinearLayout layoutEmpty;

    // Adapter
    private LocalFileAdapter adapter;

    // Current list of files
    private List<File> fileList = new ArrayList<>();

    // Selected files
    private Set<File> selectedFiles = new HashSet<>();

    // Directory history for back navigation
    private Stack<File> pathHistory = new Stack<>();

    // Selection mode enabled
    private boolean selectionMode = false;

    // Listener for file operations
    private LocalPanelCallback callback;

    /**
     * Callback interface for panel events.
     */
    public interface LocalPanelCallback {
        /**
         * onFileSelected is only sent from a plain tap on a file outside selection mode, so
         * fromClick is true in every call made here.
         */
        void onFileSelected(File file, boolean fromClick);
        void onDirectoryChanged(File directory);
        /**
         * After each successful listing, onFilesLoaded and onDirectoryChanged are sent together in
         * that order. onError receives either the exception's message, which may be null, or a
         * fixed text for an unreadable folder.
         */
        void onFilesLoaded(List<File> files);
        void onSelectionChanged(int count);
        void onError(String message);
        void onFileContextMenu(File file, View anchor);
        void onNewFolderRequested();
    }

    /**
     * All three constructors run the same init, so the panel builds its views and starts its first
     * load whether it is created in code or inflated from XML.
     */
    public FtpLocalPanel(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FtpLocalPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FtpLocalPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // ========== Initialization ==========

    private void init(Context context) {
        // The order matters. The layout must be inflated before initViews looks up the children,
        // and the views must exist before the adapter and listeners are attached. loadFiles comes
        // last because its posted result writes to the adapter. No callback exists yet, but the
        // result reads callback only when its posted block runs.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ftp_local_panel, this, true);

        // With one worker thread, listings run one at a time in submission order, so a later
        // navigation's result is posted after an earlier one's.
        executor = Executors.newSingleThreadExecutor();
        // Results from the worker are delivered through this handler because views may only be
        // touched on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // The home directory is fixed at construction, and both the first load and goHome use it.
        homeDirectory = FileUtils.getPrimaryStorageRoot();
        currentDirectory = homeDirectory;

        initViews();
        setupSwipeRefresh();

        setupAdapter();
        setupListeners();

        loadFiles();
    }

    private void initViews() {
        tvPanelLabel = findViewById(R.id.tvPanelLabel);
        tvStorageInfo = findViewById(R.id.tvStorageInfo);
        layoutSelectionInfo = findViewById(R.id.layoutSelectionInfo);
        tvSelectionInfo = findViewById(R.id.tvSelectionInfo);
        tvSelectionCount = findViewById(R.id.tvSelectionCount);
        scrollBreadcrumb = findViewById(R.id.scrollBreadcrumb);
        layoutBreadcrumb = findViewById(R.id.layoutBreadcrumb);
        layoutNavButtons = findViewById(R.id.layoutNavButtons);
        btnGoUp = findViewById(R.id.btnGoUp);
        btnHome = findViewById(R.id.btnHome);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnNewFolder = findViewById(R.id.btnNewFolder);
        btnDeselectAll = findViewById(R.id.btnDeselectAll);
        tvFileCount = findViewById(R.id.tvFileCount);
        swipeRefreshFiles = findViewById(R.id.swipeRefreshFiles);
        recyclerFiles = findViewById(R.id.recyclerFiles);
        layoutEmpty = findViewById(R.id.layoutEmpty);

        recyclerFiles.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupAdapter() {
        // The adapter's selection listener keeps the panel's selectedFiles in step with the
        // adapter's set. toggleSelection, clearSelection, selectAll and setFiles all fire it.
        adapter = new LocalFileAdapter(getContext());
        recyclerFiles.setAdapter(adapter);

        adapter.setOnFileClickListener(file -> onFileClicked(file));
        adapter.setOnFileLongClickListener((file, anchor) -> onFileLongClicked(file, anchor));
        adapter.setOnSelectionChangedListener(count -> {
            // Each change takes a fresh copy, so the panel's set is a snapshot and editing it does
            // not affect the adapter.
            selectedFiles = adapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
            if (callback != null) {
                callback.onSelectionChanged(count);
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshFiles.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent);
        // Pulling down does the same as the refresh button and reloads the current directory.
        swipeRefreshFiles.setOnRefreshListener(this::refresh);
    }

    private void setupListeners() {
        btnGoUp.setOnClickListener(v -> goUp());
        btnHome.setOnClickListener(v -> goHome());
        btnRefresh.setOnClickListener(v -> refresh());
        btnNewFolder.setOnClickListener(v -> {
            if (callback != null) {
                callback.onNewFolderRequested();
            }
        });

        // Leaving selection mode through setSelectionMode(false) also clears every selection.
        btnDeselectAll.setOnClickListener(v -> setSelectionMode(false));
    }

    // ========== File Loading ==========

    private void loadFiles() {
        // The spinner starts before the listing. hideLoading is then called on the main thread in
        // both the success branch and the failure branch.
        showLoading();

        if (executor == null) return;

        executor.execute(() -> {
            try {
                // currentDirectory is read on the worker when the task starts, not when loadFiles
                // was called. listFiles returns null when the path is not a readable directory,
                // which leaves files empty and shows the empty view.
                File[] filesArray = currentDirectory.listFiles();
                List<File> files = new ArrayList<>();

                if (filesArray != null) {
                    // Arrays.asList wraps the array in a fixed-size list, and sorting it in place
                    // is allowed because sorting only replaces elements.
                    files = Arrays.asList(filesArray);
                    Collections.sort(files, (f1, f2) -> compareFiles(f1, f2));
                }

                final List<File> finalFiles = files;
                // All state and view updates happen inside this posted block. setFiles clears the
                // adapter's selection, so a new listing drops any earlier selection, while
                // selection mode stays as it was.
                mainHandler.post(() -> {
                    hideLoading();
                    fileList = finalFiles;
                    adapter.setFiles(finalFiles);
                    updateBreadcrumb();
                    updateFileCount();
                    updateViewState();

                    if (callback != null) {
                        callback.onFilesLoaded(finalFiles);
                        // The directory reported is currentDirectory as it stands when this block
                        // runs.
                        callback.onDirectoryChanged(currentDirectory);
                    }
                });

            } catch (Exception e) {
                // If listing or sorting throws, for example a SecurityException from listFiles,
                // fileList and the adapter keep their previous contents and only the message is
                // reported.
                mainHandler.post(() -> {
                    hideLoading();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Puts any folder before any file, then compares names ignoring case. For example, folder
     * "zeta" sorts before file "alpha.txt", and files "apple" and "Banana" sort as apple, then
     * Banana.
     */
    private static int compareFiles(File f1, File f2) {
        if (f1.isDirectory() && !f2.isDirectory()) return -1;
        if (!f1.isDirectory() && f2.isDirectory()) return 1;
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    /**
     * updateViewState hides the list container when a directory is empty, so this makes it visible
     * again for the spinner to appear.
     */
    private void showLoading() {
        // Keep content visible but show refresh
        swipeRefreshFiles.setVisibility(View.VISIBLE);
        swipeRefreshFiles.setRefreshing(true);
    }

    private void hideLoading() {
        swipeRefreshFiles.setRefreshing(false);
    }

    // ========== Navigation ==========

    /**
     * Navigate to the specified directory.
     */
    public void setCurrentDirectory(File directory) {
        // A null or non-directory argument is ignored, and history and the current directory stay
        // untouched.
        if (directory != null && directory.isDirectory()) {
            // Every move pushes the directory being left, so handleBackPress can walk back through
            // the visited directories in reverse order.
            pathHistory.push(currentDirectory);
            currentDirectory = directory;
            loadFiles();
        }
    }

    /**
     * Go to the parent directory.
     */
    public boolean goUp() {
        // Does nothing and returns false at the filesystem root or when the parent cannot be read.
        // handleBackPress passes that false on, so the host can handle the press itself.
        File parent = currentDirectory.getParentFile();
        if (parent != null && parent.canRead()) {
            pathHistory.push(currentDirectory);
            currentDirectory = parent;
            loadFiles();
            return true;
        }
        return false;
    }

    /**
     * Go to the home directory.
     */
    public void goHome() {
        // Returning early when already at home avoids pushing a duplicate history entry.
        if (!currentDirectory.equals(homeDirectory)) {
            pathHistory.push(currentDirectory);
            currentDirectory = homeDirectory;
            loadFiles();
        }
    }

    /**
     * Handle back press. Returns true if the press was handled.
     */
    public boolean handleBackPress() {
        // Back is handled in three steps. It first leaves selection mode, then returns to the last
        // directory on the history stack, and moves to the parent only when the stack is empty.
        // Popping does not push, so repeated presses shorten the history. The goUp fallback does
        // push, so the press after it returns to the child.
        if (selectionMode) {
            setSelectionMode(false);
            return true;
        }

        if (!pathHistory.isEmpty()) {
            currentDirectory = pathHistory.pop();
            loadFiles();
            return true;
        }

        return goUp();
    }

    /**
     * Refresh the current directory.
     */
    public void refresh() {
        // Reloads without changing pathHistory, and through setFiles it also clears any selection.
        loadFiles();
    }

    /**
     * Add a breadcrumb item that navigates to the given path.
     */
    private void addBreadcrumbItem(String text, File path) {
        // updateBreadcrumb calls this once per path segment after emptying the bar. A separator
        // goes before every item except the first.
        Context context = getContext();

        // Add separator if not first item
        if (layoutBreadcrumb.getChildCount() > 0) {
            TextView tvSeparator = new TextView(context);
            tvSeparator.setText(" > ");
            tvSeparator.setTextColor(ContextCompat.getColor(context, R.color.text_modern_secondary));
            tvSeparator.setTextSize(12);
            layoutBreadcrumb.addView(tvSeparator);
        }

        // Add clickable breadcrumb item
        TextView tvItem = new TextView(context);
        tvItem.setText(text);
        tvItem.setTextColor(ContextCompat.getColor(context, R.color.text_modern_primary));
        tvItem.setTextSize(12);
        tvItem.setPadding(8, 4, 8, 4);
        tvItem.setClickable(true);
        tvItem.setFocusable(true);

        // Add ripple effect
        android.util.TypedValue outValue = new android.util.TypedValue();
        // Resolves the theme's selectableItemBackground to a drawable resource so the item shows
        // the platform's touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tvItem.setBackgroundResource(outValue.resourceId);

        // Each item captures its own path. Tapping the item for the directory already shown does
        // nothing; otherwise it navigates and records history like any other move.
        tvItem.setOnClickListener(v -> {
            if (!path.equals(currentDirectory)) {
                pathHistory.push(currentDirectory);
                currentDirectory = path;
                loadFiles();
            }
        });

        layoutBreadcrumb.addView(tvItem);
    }

    // ========== Selection ==========

    /**
     * Set selection mode.
     */
    public void setSelectionMode(boolean enabled) {
        // The adapter is told first. When disabling, the adapter clears its own set if the mode
        // actually changed and notifies the listener. clearSelection here then clears it again and
        // empties the panel's copy.
        this.selectionMode = enabled;
        adapter.setSelectionMode(enabled);

        if (!enabled) {
            clearSelection();
        }

        updateDeselectButtonVisibility();
        updateSelectionInfo();
    }

    /**
     * Check if in selection mode.
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Clear all selections.
     */
    public void clearSelection() {
        // Clearing the adapter makes its listener report a count of zero to the callback. The
        // panel's copy is also emptied directly.
        adapter.clearSelection();
        selectedFiles.clear();
        updateDeselectButtonVisibility();
    }

    /**
     * Select all files.
     */
    public void selectAll() {
        // The panel's copy is refreshed here and also by the listener that selectAll fires.
        // Selection mode is not switched on, so rows get the highlight but show no checkboxes
        // unless the mode is already on.
        adapter.selectAll();
        selectedFiles = adapter.getSelectedFiles();
    }

    /**
     * Toggle selection of a file, entering selection mode if needed.
     */
    public void selectFile(File file) {
        // Entering the mode first makes the rows show checkboxes before the toggle. Toggling a
        // file that is already selected removes it.
        if (!selectionMode) {
            setSelectionMode(true);
        }
        adapter.toggleSelection(file);
        selectedFiles = adapter.getSelectedFiles();
        updateSelectionInfo();
    }

    /**
     * Get selected files.
     */
    public Set<File> getSelectedFiles() {
        // Returns a copy so callers cannot change the panel's set.
        return new HashSet<>(selectedFiles);
    }

    /**
     * Get selected file count.
     */
    public int getSelectedCount() {
        return selectedFiles.size();
    }

    // ========== File Click Handlers ==========

    private void onFileClicked(File file) {
        // In selection mode a tap only toggles the file, and the adapter listener updates the
        // count and header. Otherwise a readable folder is opened, an unreadable one reports an
        // error, and a file is passed to onFileSelected.
        if (selectionMode) {
            adapter.toggleSelection(file);
        } else {
            if (file.isDirectory()) {
                if (file.canRead()) {
                    pathHistory.push(currentDirectory);
                    currentDirectory = file;
                    loadFiles();
                } else {
                    if (callback != null) {
                        callback.onError("Cannot access this folder");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFileSelected(file, true);
                }
            }
        }
    }

    private void onFileLongClicked(File file, View anchor) {
        // The first long press turns selection mode on and selects the pressed file. Once the mode
        // is on, a long press asks the callback for a context menu anchored on the row and leaves
        // the selection unchanged.
        if (!selectionMode) {
            setSelectionMode(true);
            adapter.toggleSelection(file);
            selectedFiles = adapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
            if (callback != null) {
                callback.onSelectionChanged(selectedFiles.size());
            }
        } else {
            if (callback != null) {
                callback.onFileContextMenu(file, anchor);
            }
        }
    }

    // ========== UI Updates ==========

    private void updateBreadcrumb() {
        // Rebuilds the bar from scratch after every load, starting with the storage label item
        // pointing at the root path. Scrolling is posted so it runs after the new items are laid
        // out, which keeps the deepest segment in view.
        layoutBreadcrumb.removeAllViews();

        // Build breadcrumb path
        String rootPath = FileUtils.getPrimaryStoragePath();
        String currentPath = currentDirectory.getAbsolutePath();

        // Add storage root item
        addBreadcrumbItem(getContext().getString(R.string.text_storage_label), new File(rootPath));

        // Add path segments
        if (currentPath.startsWith(rootPath) && currentPath.length() > rootPath.length()) {
            // With root /sd and current directory /sd/Music/Rock, the relative part /Music/Rock
            // splits into "", "Music" and "Rock". The empty piece is skipped, and the items point
            // at /sd/Music and /sd/Music/Rock. A directory outside the root shows only the root
            // item.
            String relativePath = currentPath.substring(rootPath.length());
            String[] segments = relativePath.split("/");

            StringBuilder buildPath = new StringBuilder(rootPath);
            for (String segment : segments) {
                if (!segment.isEmpty()) {
                    buildPath.append("/").append(segment);
                    addBreadcrumbItem(segment, new File(buildPath.toString()));
                }
            }
        }

        // Scroll to end
        scrollBreadcrumb.post(() -> scrollBreadcrumb.fullScroll(HorizontalScrollView.FOCUS_RIGHT));
    }

    private void updateFileCount() {
        // Counts come from fileList, so they reflect the last completed load. For example, 3
        // folders and 2 files give "3 folders, 2 files", and an empty directory gives an empty
        // label.
        int folders = 0;
        int files = 0;

        for (File file : fileList) {
            if (file.isDirectory()) {
                folders++;
            } else {
                files++;
            }
        }

        String countText;
        if (folders > 0 && files > 0) {
            countText = folders + " folders, " + files + " files";
        } else if (folders > 0) {
            countText = folders + " folders";
        } else if (files > 0) {
            countText = files + " files";
        } else {
            countText = "";
        }

        tvFileCount.setText(countText);
    }

    private void updateViewState() {
        // An empty listing replaces the list with the empty view. showLoading makes the list
        // container visible again on the next load.
        if (fileList.isEmpty()) {
            swipeRefreshFiles.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshFiles.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }

        // Update storage info
        String currentPath = currentDirectory.getAbsolutePath();
        // The header label depends only on whether the path begins with the primary storage path.
        if (currentPath.startsWith(FileUtils.getPrimaryStoragePath())) {
            tvStorageInfo.setText(getContext().getString(R.string.text_storage_info));
        } else {
            tvStorageInfo.setText(getContext().getString(R.string.text_external_storage));
        }
    }

    private void updateDeselectButtonVisibility() {
        // The deselect button follows selection mode, not the count, so it stays visible with
        // nothing selected while the mode is on.
        boolean visible = selectionMode;
        btnDeselectAll.setVisibility(visible ? VISIBLE : GONE);
        btnDeselectAll.setEnabled(visible);
        btnDeselectAll.setAlpha(visible ? 1.0f : 0.3f);
    }

    /**
     * Updates the selection info view with the first selected name and the remaining count.
     */
    private void updateSelectionInfo() {
        // Returns early if the layout has no selection-info view. The name shown is whichever file
        // the HashSet iterator yields first, not the first in list order. For example, with three
        // files selected one name is shown alongside "+2".
        if (layoutSelectionInfo == null) return;

        int count = selectedFiles.size();
        if (count == 0) {
            layoutSelectionInfo.setVisibility(GONE);
        } else {
            layoutSelectionInfo.setVisibility(VISIBLE);
            if (count == 1) {
                java.io.File first = selectedFiles.iterator().next();
                tvSelectionInfo.setText(first.getName());
                tvSelectionCount.setVisibility(GONE);
            } else {
                java.io.File first = selectedFiles.iterator().next();
                tvSelectionInfo.setText(first.getName());
                tvSelectionCount.setText("+" + (count - 1));
                tvSelectionCount.setVisibility(VISIBLE);
            }
        }
    }

    // ========== Setters ==========

    public void setCallback(LocalPanelCallback callback) {
        // The callback is read at the moment each event fires, so it also receives a load result
        // that is posted after it is set.
        this.callback = callback;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    // ========== Cleanup ==========

    public void onDestroy() {
        // shutdown lets an already queued listing finish but accepts no new tasks.
        if (executor != null) {
            executor.shutdown();
        }
    }

    // ========== File Adapter ==========

    /**
     * Adapter for displaying local files in the panel.
     */
    public static class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.ViewHolder> {

        /**
         * The adapter keeps its own list and selection set, and the panel reads the set only
         * through copies from getSelectedFiles. Selection is matched by File equality, which
         * compares paths, and it lasts until setFiles or clearSelection empties the set.
         */
        private List<File> files = new ArrayList<>();
        private final Set<File> selectedFiles = new HashSet<>();
        private boolean selectionMode = false;

        private final Context context;
        private OnFileClickListener clickListener;
        private OnFileLongClickListener longClickListener;
        private OnSelectionChangedListener selectionChangedListener;

        public interface OnFileClickListener {
            void onFileClick(File file);
        }

        public interface OnFileLongClickListener {
            void onFileLongClick(File file, View view);
        }

        public interface OnSelectionChangedListener {
            void onSelectionChanged(int count);
        }

        public LocalFileAdapter(Context context) {
            this.context = context;
        }

        public void setFiles(List<File> files) {
            // A null list is replaced with an empty one. Every new list clears the selection and
            // redraws all rows.
            this.files = files != null ? files : new ArrayList<>();
            clearSelection();
            notifyDataSetChanged();
        }

        public void setSelectionMode(boolean enabled) {
            // Only a real change redraws, so repeating the current value does nothing. Switching
            // the mode off also clears the selection.
            if (this.selectionMode != enabled) {
                this.selectionMode = enabled;
                if (!enabled) {
                    clearSelection();
                }
                notifyDataSetChanged();
            }
        }

        public void setOnFileClickListener(OnFileClickListener listener) {
            this.clickListener = listener;
        }

        public void setOnFileLongClickListener(OnFileLongClickListener listener) {
            this.longClickListener = listener;
        }

        public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
            this.selectionChangedListener = listener;
        }

        public void toggleSelection(File file) {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
            // Only the row at the file's position in the current list is redrawn.
            notifyItemChanged(files.indexOf(file));
            if (selectionChangedListener != null) {
                selectionChangedListener.onSelectionChanged(selectedFiles.size());
            }
        }

        public void clearSelection() {
            selectedFiles.clear();
            // Fires with 0 on every call, even when nothing was selected, so each clear and each
            // setFiles reaches the panel's listener.
            notifyDataSetChanged();
            if (selectionChangedListener != null) {
                selectionChangedListener.onSelectionChanged(0);
            }
        }

        public void selectAll() {
            // Adds every file in the current list, folders included.
            selectedFiles.clear();
            selectedFiles.addAll(files);
            notifyDataSetChanged();
            if (selectionChangedListener != null) {
                selectionChangedListener.onSelectionChanged(selectedFiles.size());
            }
        }

        public Set<File> getSelectedFiles() {
            return new HashSet<>(selectedFiles);
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_ftp_file, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(files.get(position));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * The holder is not static, so rows can read the adapter's selectionMode, selectedFiles,
         * context and listeners directly.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivIcon;
            private final TextView tvName;
            private final TextView tvInfo;
            private final View checkboxContainer;
            private final android.widget.CheckBox cbSelect;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.ivFileIcon);
                tvName = itemView.findViewById(R.id.tvFileName);
                tvInfo = itemView.findViewById(R.id.tvFileInfo);
                checkboxContainer = itemView.findViewById(R.id.checkboxContainer);
                cbSelect = itemView.findViewById(R.id.cbSelect);
            }

            /**
             * Sets every view and listener on each bind because holders are reused for different
             * files. A holder that kept state from its previous file would show the wrong icon,
             * checkbox or click target.
             */
            public void bind(File file) {
                tvName.setText(file.getName());

                if (file.isDirectory()) {
                    ivIcon.setImageResource(R.drawable.ic_folder_ftp);
                    ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_folder_icon_tint));
                    // Folder rows list their children while binding to show an item count, and an
                    // unreadable folder shows 0.
                    File[] children = file.listFiles();
                    int count = children != null ? children.length : 0;
                    tvInfo.setText(context.getString(R.string.text_n_items_fmt, count));
                } else {
                    ivIcon.setImageResource(R.drawable.ic_file);
                    ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_file_icon_tint));
                    tvInfo.setText(FileFormatters.sizeAndDate(context, file.length(), file.lastModified()));
                }

                // Selection checkbox
                if (selectionMode) {
                    if (checkboxContainer != null) {
                        checkboxContainer.setVisibility(View.VISIBLE);
                        // The checkbox area toggles the selection directly in the adapter, while a
                        // tap elsewhere on the row goes through the click listener to the panel.
                        checkboxContainer.setOnClickListener(v -> toggleCheckboxSelection(file, v));
                    }
                    boolean isChecked = selectedFiles.contains(file);
                    cbSelect.setButtonDrawable(isChecked
                            ? R.drawable.circle_checkbox_checked
                            : R.drawable.circle_checkbox_unchecked);
                    cbSelect.setChecked(isChecked);
                } else {
                    if (checkboxContainer != null) {
                        checkboxContainer.setVisibility(View.GONE);
                        // Removing the listener stops a recycled row from toggling the selection
                        // after selection mode ends.
                        checkboxContainer.setOnClickListener(null);
                    }
                }

                // Background for selected items
                if (selectedFiles.contains(file)) {
                    // The highlight follows the selected set regardless of mode, so files chosen
                    // through selectAll are highlighted even without checkboxes.
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.ftp_item_selected_bg));
                } else {
                    itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }

                itemView.setOnClickListener(v -> dispatchFileClick(file, v));
                itemView.setOnLongClickListener(v -> dispatchFileLongClick(file, v));
            }

            private void toggleCheckboxSelection(File file, View v) {
                LocalFileAdapter.this.toggleSelection(file);
            }

            private void dispatchFileClick(File file, View v) {
                if (clickListener != null) clickListener.onFileClick(file);
            }

            private boolean dispatchFileLongClick(File file, View v) {
                if (longClickListener != null) longClickListener.onFileLongClick(file, v);
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        }
    }
}
