/*
 * Shows a two-mode remote browser: a list of saved servers and, once connected, the files of the
 * current remote directory. Taps on servers, files, breadcrumbs and buttons update shared state
 * (mode, server, path, history stack, selection) and then refresh the views through the update
 * helpers. Connecting, listing and disconnecting run one at a time on a single background thread,
 * and every result is posted back to the main thread before views or state are touched. Outcomes
 * go to the host through RemotePanelCallback, and the host must supply a RemoteServerManager
 * through setServerManager before connecting or loading works.
 */
package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tordaro.SmartFileManager.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote file browser panel
 */
public class FtpRemotePanel extends LinearLayout {

    private static final String LOG_TAG1 = "FtpRemotePanel";
    private static final String LOG_TAG2 = "FM";

    /**
     * Decides which half of the layout is shown; updateViewState, refresh, getActiveSwipeRefresh
     * and the back handling all branch on it.
     */
    public enum ViewMode {
        SERVERS,      // Show list of servers
        FILES         // Show files on a server
    }

    /**
     * Events reported to the host; each call site checks for a null callback first, so an unset
     * callback just drops these events.
     */
    public interface RemotePanelCallback {
        void onServerConnected(FtpServer server);
        void onServerDisconnected();
        void onServerListChanged(List<FtpServer> servers);
        void onFileSelected(FtpFileInfo file, boolean isCopy);
        void onNewFolderRequested();
        void onFileContextMenu(FtpFileInfo file, View anchor);
        void onEditServerRequested(FtpServer server);
        void onServerMenuClicked(FtpServer server, View anchor);
        void onDeleteServerRequested(FtpServer server);
        void onAddServerRequested();
        void onFilesLoaded(List<FtpFileInfo> files);
        void onSelectionChanged(int count);
        void onError(String message);
    }

    // View references
    private TextView tvPanelLabel;
    private TextView tvServerName;
    private ImageView ivConnectionStatus;
    private TextView tvConnectionTime;
    private LinearLayout layoutSelectionInfo;
    private TextView tvSelectionInfo;
    private TextView tvSelectionCount;
    private HorizontalScrollView scrollBreadcrumb;
    private LinearLayout layoutBreadcrumb;
    private LinearLayout layoutNavButtons;
    private ImageButton btnGoUp;
    private ImageButton btnRefresh;
    private ImageButton btnNewFolder;
    private ImageButton btnDeselectAll;
    private TextView tvFileCount;
    private SwipeRefreshLayout swipeRefreshServers;
    private SwipeRefreshLayout swipeRefreshFiles;
    private RecyclerView recyclerServers;
    private RecyclerView recyclerFiles;
    private LinearLayout layoutEmptyServers;
    private LinearLayout layoutEmptyFiles;
    private FloatingActionButton fabAddServer;

    // Adapters
    private FtpServerAdapter serverAdapter;
    private FtpFileAdapter fileAdapter;

    // State
    private ViewMode currentMode = ViewMode.SERVERS;
    private FtpServer currentServer;
    private String currentPath = "/";
    /**
     * Paths left by drilling into a folder or jumping through a breadcrumb; goUp pops this before
     * falling back to the textual parent.
     */
    private Stack<String> pathHistory = new Stack<>();
    private List<FtpServer> servers = new ArrayList<>();
    private List<FtpFileInfo> currentFiles = new ArrayList<>();
    /**
     * Mirrors the file adapter's selection; it is replaced with the adapter's set after each
     * change rather than edited in place, except when cleared.
     */
    private Set<FtpFileInfo> selectedFiles = new HashSet<>();
    private boolean selectionMode = false;

    // Connection
    private RemoteServerManager serverManager;
    private ExecutorService executor;
    private Handler mainHandler;
    private long connectionStartTime;
    /**
     * Self-rescheduling tick that updates the elapsed-time label; kept so stopConnectionTimer can
     * remove it from mainHandler.
     */
    private Runnable connectionTimeRunnable;

    // Callback
    private RemotePanelCallback callback;

    public FtpRemotePanel(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FtpRemotePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FtpRemotePanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view first so the later findViewById calls succeed; the
     * single-thread executor makes background tasks run in the order they were submitted.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_ftp_remote_panel, this, true);

        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        initViews();
        setupSwipeRefresh();
        setupAdapters();
        setupListeners();
    }

    private void initViews() {
        tvPanelLabel = findViewById(R.id.tvPanelLabel);
        tvServerName = findViewById(R.id.tvServerName);
        ivConnectionStatus = findViewById(R.id.ivConnectionStatus);
        tvConnectionTime = findViewById(R.id.tvConnectionTime);
        layoutSelectionInfo = findViewById(R.id.layoutSelectionInfo);
        tvSelectionInfo = findViewById(R.id.tvSelectionInfo);
        tvSelectionCount = findViewById(R.id.tvSelectionCount);
        scrollBreadcrumb = findViewById(R.id.scrollBreadcrumb);
        layoutBreadcrumb = findViewById(R.id.layoutBreadcrumb);
        layoutNavButtons = findViewById(R.id.layoutNavButtons);
        btnGoUp = findViewById(R.id.btnGoUp);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnNewFolder = findViewById(R.id.btnNewFolder);
        btnDeselectAll = findViewById(R.id.btnDeselectAll);
        tvFileCount = findViewById(R.id.tvFileCount);
        swipeRefreshServers = findViewById(R.id.swipeRefreshServers);
        swipeRefreshFiles = findViewById(R.id.swipeRefreshFiles);
        recyclerServers = findViewById(R.id.recyclerServers);
        recyclerFiles = findViewById(R.id.recyclerFiles);
        layoutEmptyServers = findViewById(R.id.layoutEmptyServers);
        layoutEmptyFiles = findViewById(R.id.layoutEmptyFiles);
        fabAddServer = findViewById(R.id.fabAddServer);

        // Setup RecyclerViews
        recyclerServers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerFiles.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupSwipeRefresh() {
        swipeRefreshServers.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent
        );
        swipeRefreshFiles.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorAccent
        );

        // Both swipe layouts call refresh, which picks servers or files from the current mode
        // rather than from which list was pulled.
        swipeRefreshServers.setOnRefreshListener(() -> {
            refresh();
        });

        swipeRefreshFiles.setOnRefreshListener(() -> {
            refresh();
        });
    }

    private void setupAdapters() {
        // Server adapter
        serverAdapter = new FtpServerAdapter(getContext());
        recyclerServers.setAdapter(serverAdapter);
        // The adapters only forward events; navigation, selection and callback decisions are all
        // made in this panel's handlers.
        serverAdapter.setOnServerClickListener(server -> onServerClicked(server));
        serverAdapter.setOnServerLongClickListener((server, view) -> onServerLongClicked(server, view));
        serverAdapter.setOnServerMenuClickListener((server, view) -> onServerMenuClicked(server, view));

        // File adapter
        fileAdapter = new FtpFileAdapter(getContext());
        recyclerFiles.setAdapter(fileAdapter);
        fileAdapter.setOnFileClickListener(file -> onFileClicked(file));
        fileAdapter.setOnFileLongClickListener((file, view) -> onFileLongClicked(file, view));
        fileAdapter.setOnSelectionChangedListener(count -> onSelectionChanged(count));
    }

    private void setupListeners() {
        btnGoUp.setOnClickListener(v -> onNavUpClicked(v));
        btnRefresh.setOnClickListener(v -> onRefreshClicked(v));
        btnNewFolder.setOnClickListener(v -> onNewFolderClicked(v));
        btnDeselectAll.setOnClickListener(v -> onDeselectAllClicked(v));
        fabAddServer.setOnClickListener(v -> onAddServerFabClicked(v));

        // The empty-state add button is separate from the floating button, which updateViewState
        // hides while the server list is empty.
        findViewById(R.id.btnAddServerEmpty).setOnClickListener(v -> onAddServerClicked(v));
    }

    public void setCallback(RemotePanelCallback callback) {
        this.callback = callback;
    }

    public void setServerManager(RemoteServerManager manager) {
        this.serverManager = manager;
    }

    public void setServers(List<FtpServer> serverList) {
        // A null list becomes an empty one; a non-null list is kept and passed to the adapter as
        // is, not copied.
        this.servers = serverList != null ? serverList : new ArrayList<>();
        serverAdapter.setServers(this.servers);
        updateViewState();
    }

    // ==================== View State ====================

    private void updateViewState() {
        // When the server list is empty the empty-state layout and its own add button replace both
        // the list and the floating button; file mode works the same way with the file list.
        if (currentMode == ViewMode.SERVERS) {
            swipeRefreshServers.setVisibility(servers.isEmpty() ? GONE : VISIBLE);
            swipeRefreshFiles.setVisibility(GONE);
            layoutEmptyServers.setVisibility(servers.isEmpty() ? VISIBLE : GONE);
            layoutEmptyFiles.setVisibility(GONE);
            scrollBreadcrumb.setVisibility(GONE);
            layoutNavButtons.setVisibility(GONE);
            fabAddServer.setVisibility(servers.isEmpty() ? GONE : VISIBLE);
            
            tvServerName.setText("");
        } else {
            swipeRefreshServers.setVisibility(GONE);
            swipeRefreshFiles.setVisibility(currentFiles.isEmpty() ? GONE : VISIBLE);
            layoutEmptyServers.setVisibility(GONE);
            layoutEmptyFiles.setVisibility(currentFiles.isEmpty() ? VISIBLE : GONE);
            scrollBreadcrumb.setVisibility(VISIBLE);
            layoutNavButtons.setVisibility(VISIBLE);
            fabAddServer.setVisibility(GONE);
            
            tvServerName.setText(currentServer != null ? currentServer.getDisplayName() : "");
        }
    }

    private void updateConnectionStatus(boolean connected) {
        // Resolves an actual color value, not a resource id, because setColorFilter expects a
        // color.
        int colorRes = connected
            ? ContextCompat.getColor(getContext(), R.color.ftp_status_connected)
            : ContextCompat.getColor(getContext(), R.color.ftp_status_disconnected);
        ivConnectionStatus.setColorFilter(colorRes);
        
        // The elapsed-time label runs only while connected; stopping also resets the start time
        // and hides the label.
        if (connected) {
            startConnectionTimer();
        } else {
            stopConnectionTimer();
        }
    }

    private void updateFileCount() {
        int folders = 0;
        int files = 0;
        
        for (FtpFileInfo file : currentFiles) {
            // Parent-directory entries are left out of both counts.
            if (!file.isParentDirectory()) {
                if (file.isDirectory()) {
                    folders++;
                } else {
                    files++;
                }
            }
        }

        String countText = "";
        // For example 3 folders and 0 files gives "3 folders", 2 and 5 gives "2 folders, 5 files",
        // and an empty listing leaves the label blank.
        if (folders > 0 && files > 0) {
            countText = folders + " folders, " + files + " files";
        } else if (folders > 0) {
            countText = folders + " folders";
        } else if (files > 0) {
            countText = files + " files";
        }
        
        tvFileCount.setText(countText);
    }

    private void updateBreadcrumb() {
        // Rebuilt from scratch for each listing so stale crumbs from the previous path never
        // remain.
        layoutBreadcrumb.removeAllViews();

        // For "/pub/docs" the split yields "", "pub", "docs"; the empty part is skipped, giving
        // crumbs "/", "pub" for "/pub", and "docs" for "/pub/docs".
        String[] parts = currentPath.split("/");
        StringBuilder path = new StringBuilder();

        // Add root
        addBreadcrumbItem("/", "/");
        
        for (String part : parts) {
            if (part.isEmpty()) continue;
            
            path.append("/").append(part);
            addBreadcrumbItem(part, path.toString());
        }

        // Scroll to end
        scrollBreadcrumb.post(() -> scrollBreadcrumb.fullScroll(FOCUS_RIGHT));
    }

    private void addBreadcrumbItem(String name, String path) {
        Context context = getContext();
        
        // A separator is added before every crumb except the first, so the row reads "/ > pub >
        // docs".
        if (layoutBreadcrumb.getChildCount() > 0) {
            TextView separator = new TextView(context);
            separator.setText(" > ");
            separator.setTextColor(ContextCompat.getColor(context, R.color.text_modern_secondary));
            separator.setTextSize(12);
            layoutBreadcrumb.addView(separator);
        }

        TextView item = new TextView(context);
        item.setText(name);
        item.setTextColor(ContextCompat.getColor(context, R.color.text_modern_primary));
        item.setTextSize(12);
        item.setPadding(8, 4, 8, 4);
        item.setClickable(true);
        item.setFocusable(true);
        
        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background so crumbs show touch feedback like standard
        // clickable items.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        item.setBackgroundResource(outValue.resourceId);
        
        // Each crumb captures its own cumulative path, so a click can jump straight to that
        // ancestor.
        item.setOnClickListener(v -> onBreadcrumbClicked(path, v));
        
        layoutBreadcrumb.addView(item);
    }

    private void updateSelectionInfo() {
        // The check lets the panel work with a layout that leaves out the selection row.
        if (layoutSelectionInfo == null) return;
        
        int count = selectedFiles.size();
        if (count == 0) {
            layoutSelectionInfo.setVisibility(GONE);
        } else {
            layoutSelectionInfo.setVisibility(VISIBLE);
            // Show selected file name or count
            if (count == 1) {
                FtpFileInfo selected = selectedFiles.iterator().next();
                tvSelectionInfo.setText(selected.getName());
                tvSelectionCount.setVisibility(GONE);
            } else {
                FtpFileInfo first = selectedFiles.iterator().next();
                tvSelectionInfo.setText(first.getName());
                tvSelectionCount.setText("+" + (count - 1));
                tvSelectionCount.setVisibility(VISIBLE);
            }
        }
    }

    private void updateDeselectButtonVisibility() {
        // The button is shown only while selection mode is on; the alpha and enabled state follow
        // the same flag.
        boolean visible = selectionMode;
        btnDeselectAll.setVisibility(visible ? VISIBLE : GONE);
        btnDeselectAll.setEnabled(visible);
        btnDeselectAll.setAlpha(visible ? 1.0f : 0.3f);
    }

    // ==================== Public Methods ====================

    public ViewMode getViewMode() {
        return currentMode;
    }

    public FtpServer getCurrentServer() {
        return currentServer;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isConnected() {
        // All three must hold: a chosen server, an attached manager, and a live connection
        // reported by that manager.
        return currentServer != null && serverManager != null && serverManager.isConnected();
    }

    /**
     * Touches views, so it must run on the main thread; connectToServer posts it there after a
     * successful connect.
     */
    public void setConnected(FtpServer server) {
        this.currentServer = server;
        this.currentMode = ViewMode.FILES;
        // A null or empty initial path falls back to the root "/".
        this.currentPath = server.getInitialPath() != null && !server.getInitialPath().isEmpty() 
            ? server.getInitialPath() 
            : "/";
        // History from an earlier session is dropped so going up can never leave this server's
        // tree through old entries.
        this.pathHistory.clear();
        
        updateConnectionStatus(true);
        updateViewState();
        loadFiles();
    }

    /**
     * Returns to the server list and resets path, history, listing and selection before telling
     * the host.
     */
    public void setDisconnected() {
        this.currentServer = null;
        this.currentMode = ViewMode.SERVERS;
        this.currentPath = "/";
        this.pathHistory.clear();
        this.currentFiles.clear();
        clearSelection();
        
        updateConnectionStatus(false);
        updateViewState();
        
        if (callback != null) {
            callback.onServerDisconnected();
        }
    }

    public void disconnect() {
        if (serverManager != null && executor != null) {
            // The network disconnect runs on the executor, and the UI reset is posted back to the
            // main thread afterwards; without a manager or executor the reset happens at once.
            executor.execute(() -> {
                serverManager.disconnect();
                mainHandler.post(this::setDisconnected);
            });
        } else {
            setDisconnected();
        }
    }

    public void refresh() {
        if (currentMode == ViewMode.SERVERS) {
            loadServers();
        } else {
            loadFiles();
        }
    }

    /**
     * Returns true when it navigated, so back handling can decide whether the press was used.
     */
    public boolean goUp() {
        if (currentMode == ViewMode.FILES) {
            // History wins over the textual parent: after jumping from "/a" to "/a/b/c" by
            // breadcrumb, going up returns to "/a". With empty history at "/x/y" it goes to "/x",
            // and at "/" it returns false.
            if (!pathHistory.isEmpty()) {
                currentPath = pathHistory.pop();
                loadFiles();
                return true;
            } else if (!"/".equals(currentPath)) {
                String parentPath = getParentPath(currentPath);
                if (parentPath != null) {
                    currentPath = parentPath;
                    loadFiles();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order matters: a back press first leaves selection mode, then moves up a directory, and only
     * at the root in file mode or in server mode is it left to the host.
     */
    public boolean handleBackPress() {
        if (selectionMode) {
            setSelectionMode(false);
            return true;
        }
        if (currentMode == ViewMode.FILES) {
            return goUp();
        }
        return false;
    }

    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        fileAdapter.setSelectionMode(enabled);
        // Turning selection off also empties both the adapter's and the panel's selection.
        if (!enabled) {
            clearSelection();
        }
        updateDeselectButtonVisibility();
        updateSelectionInfo();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void clearSelection() {
        fileAdapter.clearSelection();
        selectedFiles.clear();
        updateDeselectButtonVisibility();
    }

    public void selectAll() {
        fileAdapter.selectAll();
        selectedFiles = fileAdapter.getSelectedFiles();
    }

    public void selectFile(FtpFileInfo file) {
        // Parent-directory entries can never be selected; the first selection turns on selection
        // mode itself.
        if (!file.isParentDirectory()) {
            if (!selectionMode) {
                setSelectionMode(true);
            }
            fileAdapter.toggleSelection(file);
            selectedFiles = fileAdapter.getSelectedFiles();
            updateSelectionInfo();
        }
    }

    public Set<FtpFileInfo> getSelectedFiles() {
        // Hands out a copy so callers cannot change the panel's selection.
        return new HashSet<>(selectedFiles);
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    /**
     * Removes the pending timer tick and shuts the executor down; after shutdown it rejects new
     * tasks, so connect, load and disconnect should not be called again.
     */
    public void onDestroy() {
        stopConnectionTimer();
        if (executor != null) {
            executor.shutdown();
        }
    }

    // ==================== Private Methods ====================

    private void connectToServer(FtpServer server) {
        // The spinner shows even when the executor is gone and the method returns early.
        showLoading(getContext().getString(R.string.text_ftp_connecting));
        
        if (executor == null) {
            return;
        }

        executor.execute(() -> {
            try {
                // Runs on the background thread; a false result and a thrown exception both reach
                // the host through onError, one with the resource message and one with the
                // exception's message.
                boolean connected = serverManager.connect(server);
                // Every UI change is posted to the main thread because this lambda runs on the
                // executor thread.
                mainHandler.post(() -> {
                    hideLoading();
                    if (connected) {
                        setConnected(server);
                        if (callback != null) {
                            callback.onServerConnected(server);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(getContext().getString(R.string.text_ftp_connection_failed));
                        }
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    hideLoading();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                });
            }
        });
    }

    private void loadFiles() {
        // Returns quietly, without a spinner or error, when there is no manager or no live
        // connection.
        if (serverManager == null || !serverManager.isConnected()) {
            return;
        }

        showLoading(getContext().getString(R.string.text_ftp_loading_files));

        if (executor == null) {
            return;
        }

        executor.execute(() -> {
            try {
                // Reads currentPath when the task runs, so navigation methods set the new path
                // before calling loadFiles.
                List<FtpFileInfo> files = serverManager.listFiles(currentPath);
                mainHandler.post(() -> {
                    hideLoading();
                    // A null listing is treated as empty, which makes updateViewState show the
                    // empty-files layout.
                    currentFiles = files != null ? files : new ArrayList<>();
                    fileAdapter.setFiles(currentFiles);
                    // The breadcrumb, count and visibility updates all read currentFiles or
                    // currentPath, so the new listing is stored before they run.
                    updateBreadcrumb();
                    updateFileCount();
                    updateViewState();
                    
                    if (callback != null) {
                        callback.onFilesLoaded(currentFiles);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    hideLoading();
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                });
            }
        });
    }

    private void loadServers() {
        if (serverManager != null) {
            // Unlike file loading, this runs on the calling thread, and nothing happens when no
            // manager is attached.
            servers = serverManager.loadServers();
            serverAdapter.setServers(servers);
            updateViewState();
            
            if (callback != null) {
                callback.onServerListChanged(servers);
            }
        }
    }

    /**
     * The message is not shown; the active swipe layout is made visible so its spinner appears
     * even over an empty list.
     */
    private void showLoading(String message) {
        // Just show the swipe refresh as refreshing
        SwipeRefreshLayout activeSwipe = getActiveSwipeRefresh();
        activeSwipe.setVisibility(VISIBLE);
        activeSwipe.setRefreshing(true);
    }

    private void hideLoading() {
        // Both spinners are stopped because the mode may have changed while the task ran.
        swipeRefreshServers.setRefreshing(false);
        swipeRefreshFiles.setRefreshing(false);
    }

    private SwipeRefreshLayout getActiveSwipeRefresh() {
        return currentMode == ViewMode.SERVERS ? swipeRefreshServers : swipeRefreshFiles;
    }

    private String getParentPath(String path) {
        // Root and null have no parent. "/a/b" gives "/a", "/a" gives "/" because the last slash
        // sits at index 0, and a path with no slash also gives "/".
        if (path == null || "/".equals(path)) return null;
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash <= 0) {
            return "/";
        }
        return path.substring(0, lastSlash);
    }

    private void startConnectionTimer() {
        connectionStartTime = System.currentTimeMillis();
        tvConnectionTime.setVisibility(VISIBLE);
        
        connectionTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Whole seconds since connecting, split into minutes and seconds; 125 seconds
                // shows "02:05", and minutes keep growing past 59 instead of rolling into hours.
                long elapsed = (System.currentTimeMillis() - connectionStartTime) / 1000;
                long minutes = elapsed / 60;
                long seconds = elapsed % 60;
                tvConnectionTime.setText(String.format("%02d:%02d", minutes, seconds));
                // Reschedules itself every second on the main thread until stopConnectionTimer
                // removes it.
                mainHandler.postDelayed(this, 1000);
            }
        };
        mainHandler.post(connectionTimeRunnable);
    }

    private void stopConnectionTimer() {
        if (connectionTimeRunnable != null) {
            mainHandler.removeCallbacks(connectionTimeRunnable);
            connectionTimeRunnable = null;
        }
        connectionStartTime = 0;
        tvConnectionTime.setVisibility(GONE);
    }

    // ==================== Event Handlers ====================

    private void onServerClicked(FtpServer server) {
        // Draft servers are opened for editing instead of being connected.
        if (server.isDraft()) {
            if (callback != null) {
                callback.onEditServerRequested(server);
            }
        } else {
            connectToServer(server);
        }
    }

    private void onServerLongClicked(FtpServer server, View view) {
        if (callback != null) {
            callback.onEditServerRequested(server);
        }
    }

    private void onServerMenuClicked(FtpServer server, View view) {
        if (callback != null) {
            callback.onServerMenuClicked(server, view);
        }
    }

    private void onFileClicked(FtpFileInfo file) {
        // In selection mode a tap only toggles selection; the adapter's change listener then syncs
        // selectedFiles and notifies the host.
        if (selectionMode) {
            fileAdapter.toggleSelection(file);
            return;
        }

        if (file.isParentDirectory()) {
            goUp();
        } else if (file.isDirectory()) {
            // The current path is pushed before changing it so goUp can return here.
            pathHistory.push(currentPath);
            currentPath = file.getFullPath();
            loadFiles();
        } else {
            // File click - just notify callback
            if (callback != null) {
                // Plain file taps are only reported to the host, always with isCopy set to true.
                callback.onFileSelected(file, true);
            }
        }
    }

    private void onFileLongClicked(FtpFileInfo file, View view) {
        // Parent-directory entries ignore long presses.
        if (file.isParentDirectory()) return;

        // The first long press enters selection mode with this file selected, and the panel
        // reports the count itself here; once in selection mode, long presses open the context
        // menu instead.
        if (!selectionMode) {
            setSelectionMode(true);
            fileAdapter.toggleSelection(file);
            selectedFiles = fileAdapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
            
            if (callback != null) {
                callback.onSelectionChanged(selectedFiles.size());
            }
        } else {
            if (callback != null) {
                callback.onFileContextMenu(file, view);
            }
        }
    }

    private void onSelectionChanged(int count) {
        // Re-reads the adapter's set, since the adapter owns the selection and the count alone
        // does not say which files.
        selectedFiles = fileAdapter.getSelectedFiles();
        updateDeselectButtonVisibility();
        updateSelectionInfo();
        if (callback != null) {
            callback.onSelectionChanged(count);
        }
    }

    private void onBreadcrumbClicked(String path, View view) {
        // Tapping the crumb for the current path does nothing; other crumbs leave selection mode
        // and push the current path so going up comes back here.
        if (!path.equals(currentPath)) {
            if (selectionMode) {
                setSelectionMode(false);
            }
            pathHistory.push(currentPath);
            currentPath = path;
            loadFiles();
        }
    }

    private void onNavUpClicked(View view) {
        goUp();
    }

    private void onRefreshClicked(View view) {
        refresh();
    }

    private void onNewFolderClicked(View view) {
        if (callback != null) {
            callback.onNewFolderRequested();
        }
    }

    private void onDeselectAllClicked(View view) {
        setSelectionMode(false);
    }

    private void onAddServerFabClicked(View view) {
        if (callback != null) {
            callback.onAddServerRequested();
        }
    }

    /**
     * Handles the button in the empty server list; it sends the host the same request as the
     * floating add button.
     */
    private void onAddServerClicked(View view) {
        if (callback != null) {
            callback.onAddServerRequested();
        }
    }
}
