/*
 * A vertical layout view that shows one directory's contents in a RecyclerView, with up, refresh
 * and home buttons, file selection, sorting, hidden-file filtering and name-based highlights.
 * initialize must be called before anything else: it sets the callback, panel id and starting
 * directory, then starts a load. Each load lists and sorts the directory on a single background
 * thread and posts the result to the main thread. There fileList is replaced and the path, counts
 * and empty view are refreshed. Selection, focus and directory changes are reported to the
 * FilePanelCallback, and the adapter reads selection and highlight state back through isSelected
 * and getHighlightType.
 */
package com.tordaro.SmartFileManager.splitview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilePanel extends LinearLayout {

    private static final String LOG_TAG1 = "FilePanel";
    private static final String LOG_TAG2 = "FM";

    public static final int PANEL_LEFT = 0;
    public static final int PANEL_RIGHT = 1;

    // 정렬 모드
    public static final int SORT_NAME_ASC = 0;
    public static final int SORT_NAME_DESC = 1;
    public static final int SORT_SIZE_ASC = 2;
    public static final int SORT_SIZE_DESC = 3;
    public static final int SORT_DATE_ASC = 4;
    public static final int SORT_DATE_DESC = 5;

    // 파일 구분 하이라이트 타입
    public static final int HIGHLIGHT_NONE = 0;
    public static final int HIGHLIGHT_UNIQUE = 1;
    public static final int HIGHLIGHT_COMMON = 2;

    /**
     * Largest gap in milliseconds between two clicks on the same file for onItemClick to treat
     * them as an open.
     */
    private static final long DOUBLE_CLICK_THRESHOLD = 300;

    private TextView tvCurrentPath;
    private TextView tvFileCount;
    private TextView tvPanelLabel;
    private ImageButton btnGoUp;
    private ImageButton btnRefresh;
    private ImageButton btnHome;
    private RecyclerView recyclerView;
    private View panelBorder;
    private View panelHeader;
    private View fileListContainer;
    private View emptyView;

    private int panelId;
    private FilePanelAdapter adapter;
    private File currentDirectory;
    /**
     * Replaced by publishFiles and re-sorted in place by setSortMode. getFileList hands out
     * copies, while getFileListInternal returns this live list.
     */
    private List<File> fileList = new ArrayList<>();
    /**
     * Holds File objects, so membership relies on File.equals, which compares paths. navigateTo
     * clears this set, but refresh keeps it.
     */
    private Set<File> selectedFiles = new HashSet<>();
    private boolean isActive = false;
    private boolean showHiddenFiles = false;
    private int sortMode = SORT_NAME_ASC;
    private FilePanelCallback callback;
    private ExecutorService executor;
    private Handler mainHandler;

    // 파일 구분 하이라이트 대상 파일명 목록
    private Set<String> uniqueHighlightFiles = new HashSet<>();
    private Set<String> commonHighlightFiles = new HashSet<>();

    // 더블클릭 감지용
    private long lastClickTime = 0;
    private File lastClickedFile = null;

    public FilePanel(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FilePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilePanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * These static forwarders call the private instance methods of the given panel, so code
     * outside the class can reach them.
     */
    public static int compareFiles(FilePanel panel, File file, File file2) {
        return panel.compareFiles(file, file2);
    }

    public static void onRefreshClick(FilePanel panel, View view) {
        panel.onRefreshClick(view);
    }

    public static void loadFiles(FilePanel panel) {
        panel.loadFiles();
    }

    public static void onPanelClick(FilePanel panel, View view) {
        panel.onPanelClick(view);
    }

    /**
     * Unlike deselectAll, this does not notify the adapter; in navigateTo, the reload that follows
     * redraws the rows.
     */
    private void clearSelection() {
        selectedFiles.clear();
        notifySelectionChanged();
    }

    public static void onGoUpClick(FilePanel panel, View view) {
        panel.onGoUpClick(view);
    }

    public static void onHomeClick(FilePanel panel, View view) {
        panel.onHomeClick(view);
    }

    public static String formatDate(long date) {
        return FileFormatters.date(date);
    }

    public static String formatFileSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    public static boolean onRecyclerTouch(FilePanel panel, View view, MotionEvent motionEvent) {
        return panel.onRecyclerTouch(view, motionEvent);
    }

    public static void publishFiles(FilePanel panel, ArrayList list) {
        panel.publishFiles(list);
    }

    /**
     * The layout is inflated before initViews looks up its children. The executor is
     * single-threaded, so loads run one at a time in the order they were queued.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_file_panel, this, true);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        initViews();
        setupListeners();
    }

    private void initViews() {
        tvCurrentPath = findViewById(R.id.tvCurrentPath);
        tvFileCount = findViewById(R.id.tvFileCount);
        tvPanelLabel = findViewById(R.id.tvPanelLabel);
        btnGoUp = findViewById(R.id.btnGoUp);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnHome = findViewById(R.id.btnHome);
        recyclerView = findViewById(R.id.recyclerView);
        panelBorder = findViewById(R.id.panelBorder);
        panelHeader = findViewById(R.id.panelHeader);
        fileListContainer = findViewById(R.id.fileListContainer);
        emptyView = findViewById(R.id.emptyView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FilePanelAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the main thread. It refills the existing list rather than replacing the object, so
     * the adapter and holders of getFileListInternal keep the same reference.
     */
    private void publishFiles(List list) {
        fileList.clear();
        fileList.addAll(list);

        adapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * Runs on the executor thread and touches no views. listFiles returns null when the directory
     * cannot be read, which gives an empty listing. Names starting with a dot are dropped unless
     * showHiddenFiles is set. The sorted result is built in a separate list and posted to the main
     * thread, so fileList is not changed from this thread.
     */
    private void loadFiles() {
        ArrayList<File> files = new ArrayList<>();
        File[] childFiles = currentDirectory.listFiles();
        if (childFiles != null) {
            for (File file : childFiles) {
                if (!showHiddenFiles && file.getName().startsWith(".")) {
                    continue;
                }
                files.add(file);
            }
        }
        sortFiles(files);

        mainHandler.post(() -> publishFiles(files));
    }

    private void onGoUpClick(View view) {
        goUp();
    }

    private void onRefreshClick(View view) {
        refresh();
    }

    private void onHomeClick(View view) {
        goHome();
    }

    private void onPanelClick(View view) {
        requestPanelFocus();
    }

    /**
     * Returns false so the RecyclerView still handles the touch normally after focus is requested.
     */
    private boolean onRecyclerTouch(View view, MotionEvent motionEvent) {
        requestPanelFocus();
        return false;
    }

    /**
     * Directories always sort before files, whatever the mode, and within the same kind the mode
     * decides. Name comparisons ignore case, and an unknown mode falls back to name ascending.
     * Example with SORT_SIZE_DESC: a 2 KB file comes before a 1 KB file, but a folder comes before
     * both.
     */
    private int compareFiles(File file, File file2) {
        if (file.isDirectory() && !file2.isDirectory()) {
            return -1;
        }
        if (!file.isDirectory() && file2.isDirectory()) {
            return 1;
        }

        switch (sortMode) {
            case SORT_NAME_DESC:
                return file2.getName().compareToIgnoreCase(file.getName());
            case SORT_SIZE_ASC:
                return Long.compare(file.length(), file2.length());
            case SORT_SIZE_DESC:
                return Long.compare(file2.length(), file.length());
            case SORT_DATE_ASC:
                return Long.compare(file.lastModified(), file2.lastModified());
            case SORT_DATE_DESC:
                return Long.compare(file2.lastModified(), file.lastModified());
            case SORT_NAME_ASC:
            default:
                return file.getName().compareToIgnoreCase(file2.getName());
        }
    }

    /**
     * Queues loadFiles on the background executor; the listing appears only after publishFiles
     * runs later on the main thread.
     */
    private void loadDirectory() {
        executor.execute(this::loadFiles);
    }

    private void notifySelectionChanged() {
        if (callback != null) {
            callback.onSelectionChanged(this, getSelectedFiles());
        }
    }

    /**
     * Does nothing when the panel is already active, so repeated touches on the active panel send
     * no extra focus callbacks.
     */
    private void requestPanelFocus() {
        if (callback != null && !isActive) {
            callback.onPanelFocused(this);
        }
    }

    private void setupListeners() {
        btnGoUp.setOnClickListener(this::onGoUpClick);
        btnRefresh.setOnClickListener(this::onRefreshClick);
        btnHome.setOnClickListener(this::onHomeClick);
        setOnClickListener(this::onPanelClick);
        recyclerView.setOnTouchListener(this::onRecyclerTouch);
    }

    /**
     * Sorts fileList in place with the current sortMode, without reading the disk again.
     */
    private void sortFileList() {
        sortFiles(fileList);
    }

    private void sortFiles(List<File> files) {
        Collections.sort(files, this::compareFiles);
    }

    /**
     * Redraws every row, then reports the new selection to the callback.
     */
    private void toggleSelection(File file) {
        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else {
            selectedFiles.add(file);
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Swaps the border, label and list background between their active and inactive resources;
     * each view is checked for null before use.
     */
    private void updateBorderColor() {
        if (panelBorder != null) {
            int colorRes = isActive ? R.color.split_panel_active : R.color.split_panel_inactive;
            panelBorder.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        }
        if (tvPanelLabel != null) {
            tvPanelLabel.setBackgroundResource(isActive ? R.drawable.bg_panel_label_active : R.drawable.bg_panel_label_inactive);
        }
        if (fileListContainer != null) {
            int bgColor = isActive ? R.color.split_panel_active_bg : R.color.split_panel_inactive_bg;
            fileListContainer.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
        }
    }

    /**
     * Sets views, so it must run on the main thread. It counts directories and files separately
     * for the header text, and shows the empty view in place of the list when fileList is empty.
     */
    private void updateUI() {
        String path = currentDirectory.getAbsolutePath();
        tvCurrentPath.setText(path);

        int dirCount = 0;
        int fileCount = 0;
        for (File f : fileList) {
            if (f.isDirectory()) dirCount++;
            else fileCount++;
        }

        tvFileCount.setText(getContext().getString(R.string.text_split_file_count_fmt, dirCount, fileCount));
        btnGoUp.setEnabled(canGoUp());
        btnGoUp.setAlpha(canGoUp() ? 1.0f : 0.5f);

        emptyView.setVisibility(fileList.isEmpty() ? VISIBLE : GONE);
        recyclerView.setVisibility(fileList.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Returns false at the primary storage root, so going up stops there. It also returns false at
     * the filesystem root, whose parent is null. currentDirectory must already have been set by
     * initialize.
     */
    public boolean canGoUp() {
        String primaryStorage = FileUtils.getPrimaryStoragePath();
        if (currentDirectory.getAbsolutePath().equals(primaryStorage)) {
            return false;
        }
        return currentDirectory.getParentFile() != null;
    }

    public void clearHighlights() {
        uniqueHighlightFiles.clear();
        commonHighlightFiles.clear();
        adapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedFiles.clear();
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Tries to interrupt any running load and stops the background thread. It also drops pending
     * main-thread posts, so no queued publishFiles runs afterwards, and releases the callback.
     */
    public void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    public List<File> getFileList() {
        return new ArrayList<>(fileList);
    }

    /**
     * Returns the live list; changes made through it bypass any adapter notification.
     */
    public List<File> getFileListInternal() {
        return fileList;
    }

    public int getHighlightType(File file) {
        String name = file.getName();
        if (uniqueHighlightFiles.contains(name)) {
            return HIGHLIGHT_UNIQUE;
        } else if (commonHighlightFiles.contains(name)) {
            return HIGHLIGHT_COMMON;
        }
        return HIGHLIGHT_NONE;
    }

    public int getPanelId() {
        return panelId;
    }

    public List<File> getSelectedFiles() {
        return new ArrayList<>(selectedFiles);
    }

    public void goHome() {
        navigateTo(new File(FileUtils.getPrimaryStoragePath()));
    }

    /**
     * The parent must also exist on disk; otherwise the call does nothing.
     */
    public void goUp() {
        if (canGoUp()) {
            File parent = currentDirectory.getParentFile();
            if (parent != null && parent.exists()) {
                navigateTo(parent);
            }
        }
    }

    /**
     * Type 1 is HIGHLIGHT_UNIQUE; any type other than 1 or HIGHLIGHT_COMMON adds nothing but still
     * redraws. Names are added to the existing sets, so earlier highlights stay until
     * clearHighlights.
     */
    public void highlightFiles(List<String> list, int type) {
        if (type == 1) {
            uniqueHighlightFiles.addAll(list);
        } else if (type == HIGHLIGHT_COMMON) {
            commonHighlightFiles.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A path that does not exist or is not a directory falls back to the filesystem root. Any id
     * other than PANEL_LEFT gets the second panel's label.
     */
    public void initialize(FilePanelCallback listener, int id, String path) {
        this.callback = listener;
        this.panelId = id;

        this.currentDirectory = new File(path);
        if (!currentDirectory.exists() || !currentDirectory.isDirectory()) {
            currentDirectory = new File("/");
        }

        if (tvPanelLabel != null) {
            String panelLabelText;
            if (id == PANEL_LEFT) {
                panelLabelText = getContext().getString(R.string.text_split_panel_1);
            } else {
                panelLabelText = getContext().getString(R.string.text_split_panel_2);
            }
            tvPanelLabel.setText(panelLabelText);
        }

        loadDirectory();
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSelected(File file) {
        return selectedFiles.contains(file);
    }

    /**
     * A null, missing or non-directory target is ignored and sends no callback. onDirectoryChanged
     * fires right away, before the background load has published the new listing.
     */
    public void navigateTo(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return;
        }

        currentDirectory = directory;
        clearSelection();
        loadDirectory();

        if (callback != null) {
            callback.onDirectoryChanged(this, directory);
        }
    }

    /**
     * Updates the selection without notifying the adapter. Adding a file that is already selected,
     * or removing one that is not, leaves the set unchanged.
     */
    public void onCheckboxClick(File file, boolean isChecked) {
        if (isChecked) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
        notifySelectionChanged();
    }

    /**
     * A directory click navigates at once. For a file, the first click toggles its selection and
     * records the file and time; a second click on the same file within 300 ms opens it and resets
     * the record. Example: clicks at 1,000 and 1,200 ms select the file and then open it, leaving
     * it selected. Clicks at 1,000 and 1,400 ms select it and then deselect it.
     */
    public void onItemClick(File file, int position) {
        requestPanelFocus();

        if (file.isDirectory()) {
            navigateTo(file);
        } else {
            long now = System.currentTimeMillis();
            if (lastClickedFile != null && lastClickedFile.equals(file) &&
                    (now - lastClickTime) < DOUBLE_CLICK_THRESHOLD) {
                lastClickedFile = null;
                lastClickTime = 0;
                if (callback != null) {
                    callback.onFileOpen(this, file);
                }
                return;
            }
            lastClickedFile = file;
            lastClickTime = now;
            toggleSelection(file);
        }
    }

    public void onItemLongClick(File file, int position) {
        requestPanelFocus();
        toggleSelection(file);
    }

    /**
     * Clears all highlights, then reloads; the selection is kept.
     */
    public void refresh() {
        clearHighlights();
        loadDirectory();
    }

    /**
     * Selects only the entries currently in fileList, so files filtered out as hidden are not
     * selected.
     */
    public void selectAll() {
        selectedFiles.clear();
        for (File file : fileList) {
            selectedFiles.add(file);
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
        updateBorderColor();
    }

    /**
     * Reloads the directory so the filter takes effect; the selection is not cleared.
     */
    public void setShowHiddenFiles(boolean show) {
        showHiddenFiles = show;
        loadDirectory();
    }

    /**
     * Re-sorts the loaded list without touching the disk; later loads also sort with this mode.
     */
    public void setSortMode(int mode) {
        this.sortMode = mode;
        sortFileList();
        adapter.notifyDataSetChanged();
    }
}
