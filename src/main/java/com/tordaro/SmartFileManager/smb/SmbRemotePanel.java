/*
 * Shows a three-level browser for SMB network shares inside a vertical LinearLayout: the saved
 * servers, the shares of one connected server, and the entries under a path in one share. Network
 * work, such as connection tests, share and file listings and folder creation, runs on a single
 * background executor. Each result is posted back through a main-looper Handler, which then
 * updates the mode fields, adapters and visibility. currentMode, currentServer, currentShare,
 * currentPath and pathHistory together record where the user is, and the visible lists and
 * breadcrumb are rebuilt from them after each navigation step. Events go to the host through
 * RemotePanelCallback, which may be null, and the host should call onDestroy to stop the timer,
 * drop pending posts and shut the executor down.
 */
package com.tordaro.SmartFileManager.smb;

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

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Any of the three standard view constructors inflates the layout and wires everything through
 * init, so the panel can be created in code or from XML.
 */
public class SmbRemotePanel extends LinearLayout {
    
    /**
     * Both tags are passed together to each Logger.e call in this class.
     */
    private static final String LOG_TAG1 = "SmbRemotePanel";
    private static final String LOG_TAG2 = "FM";
    
    // View 모드
    public enum ViewMode {
        /**
         * The mode decides which of the three swipe-refresh lists is visible and what goUp,
         * refresh and getActiveSwipeRefresh do.
         */
        SERVERS,    // 서버 목록
        SHARES,     // 공유 폴더 목록
        FILES       // 파일 목록
    }
    
    // 콜백
    public interface RemotePanelCallback {
        /**
         * Background results reach these callbacks only after being posted to mainHandler, so none
         * of them is called from the executor thread.
         */
        void onServerDisconnected();
        void onServerConnected(SmbServer server);
        void onSharesLoaded(List<SmbFileInfo> shares);
        /**
         * This class calls it only for a tapped non-directory entry outside selection mode, always
         * with isFile true.
         */
        void onFileSelected(SmbFileInfo file, boolean isFile);
        void onFileContextMenu(SmbFileInfo file, View anchor);
        void onServerMenuClicked(SmbServer server, View anchor);
        void onFileDownloadRequested(SmbFileInfo file);
        /**
         * Receives the number of selected files after each toggle, long press, select-all through
         * the adapter, or selection-mode change.
         */
        void onSelectionChanged(int count);
        void onFilesLoaded(List<SmbFileInfo> files);
        void onError(String message);
        void onServerListChanged(List<SmbServer> servers);
        void onLoginRequired(SmbServer server);
        void onAddServerRequested();
        void onEditServerRequested(SmbServer server);
        void onDeleteServerRequested(SmbServer server);
        void onScanNetworkRequested();
        /**
         * Fires from the new-folder button; a folder is only created when createFolder is later
         * called with a name.
         */
        void onNewFolderRequested();
    }
    
    // 뷰 요소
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
    private SwipeRefreshLayout swipeRefreshShares;
    private SwipeRefreshLayout swipeRefreshFiles;
    private RecyclerView recyclerServers;
    private RecyclerView recyclerShares;
    private RecyclerView recyclerFiles;
    private LinearLayout layoutEmptyServers;
    private LinearLayout layoutEmptyShares;
    private LinearLayout layoutEmptyFiles;
    private View btnScanNetwork;
    private View btnAddServerEmpty;
    
    // 데이터
    private ViewMode currentMode = ViewMode.SERVERS;
    /**
     * Null until connectToServer and again after disconnect; updateBreadcrumb and
     * updateConnectionStatus(true) read its display name, so it must be set whenever the mode is
     * not SERVERS.
     */
    private SmbServer currentServer;
    /**
     * An empty string means no share is open; getFullRemotePath and updateBreadcrumb test for
     * emptiness, not null.
     */
    private String currentShare = "";
    /**
     * Path relative to the share, parts joined by "/" with no leading slash, for example "a/b";
     * empty means the share root.
     */
    private String currentPath = "";
    /**
     * Holds earlier non-empty paths inside the current share for goUp; the share root is never
     * pushed, so an empty stack makes goUp leave for the share list.
     */
    private Stack<String> pathHistory = new Stack<>();
    /**
     * The panel's own list; setServers replaces it with a copy and addDiscoveredServer appends to
     * it.
     */
    private List<SmbServer> servers = new ArrayList<>();
    /**
     * Cached by showShares so goUp and the server breadcrumb item can show the share list again
     * without a network call.
     */
    private List<SmbFileInfo> currentShares = new ArrayList<>();
    private List<SmbFileInfo> currentFiles = new ArrayList<>();
    /**
     * Replaced by the adapter's set after each selection change, and emptied when selection mode
     * is turned off.
     */
    private Set<SmbFileInfo> selectedFiles = new HashSet<>();
    private boolean selectionMode = false;
    
    // 타이머
    private long connectionStartTime = 0;
    /**
     * Self-reposting tick; non-null only while the timer runs, which is what lets
     * stopConnectionTimer remove it.
     */
    private Runnable connectionTimeRunnable;
    
    // 어댑터
    private SmbFileAdapter fileAdapter;
    private SmbServerAdapter serverAdapter;
    /**
     * Shares use a separate SmbFileAdapter instance so taps on a share are routed to
     * onShareClicked instead of the file handlers.
     */
    private SmbFileAdapter shareAdapter;
    
    // 스레드
    private ExecutorService executor;
    /**
     * Bound to the main looper, so Runnables posted from the executor thread run where views may
     * be touched.
     */
    private Handler mainHandler;
    
    // 콜백
    private RemotePanelCallback callback;
    
    // 매니저
    private SmbManager smbManager;
    private LanScanner lanScanner;
    
    /**
     * Each constructor delegates to init, so all views and helpers exist before any public method
     * is called.
     */
    public SmbRemotePanel(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public SmbRemotePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public SmbRemotePanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        setOrientation(VERTICAL);
        
        // 레이아웃 생성
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this view is what makes findViewById on this panel work
        // in initViews.
        inflater.inflate(R.layout.view_smb_remote_panel, this, true);
        
        // 스레드 및 핸들러
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        
        // SMB 매니저
        smbManager = SmbManager.getInstance(context);
        
        // 뷰 초기화
        initViews();
        // These three steps use the views found by initViews, so they must follow it.
        setupSwipeRefresh();
        setupAdapters();
        setupListeners();
    }
    
    /**
     * Looks up every child view of the inflated layout and gives each RecyclerView a vertical
     * linear layout manager.
     */
    private void initViews() {
        // 상단 정보 바
        tvPanelLabel = findViewById(R.id.tvPanelLabel);
        tvServerName = findViewById(R.id.tvServerName);
        ivConnectionStatus = findViewById(R.id.ivConnectionStatus);
        tvConnectionTime = findViewById(R.id.tvConnectionTime);
        
        // 선택 정보 바
        layoutSelectionInfo = findViewById(R.id.layoutSelectionInfo);
        tvSelectionInfo = findViewById(R.id.tvSelectionInfo);
        tvSelectionCount = findViewById(R.id.tvSelectionCount);
        
        // 브레드크럼
        scrollBreadcrumb = findViewById(R.id.scrollBreadcrumb);
        layoutBreadcrumb = findViewById(R.id.layoutBreadcrumb);
        
        // 네비게이션 바
        layoutNavButtons = findViewById(R.id.layoutNavButtons);
        btnGoUp = findViewById(R.id.btnGoUp);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnNewFolder = findViewById(R.id.btnNewFolder);
        btnDeselectAll = findViewById(R.id.btnDeselectAll);
        tvFileCount = findViewById(R.id.tvFileCount);
        
        // SwipeRefreshLayout
        swipeRefreshServers = findViewById(R.id.swipeRefreshServers);
        swipeRefreshShares = findViewById(R.id.swipeRefreshShares);
        swipeRefreshFiles = findViewById(R.id.swipeRefreshFiles);
        
        // RecyclerView
        recyclerServers = findViewById(R.id.recyclerServers);
        recyclerShares = findViewById(R.id.recyclerShares);
        recyclerFiles = findViewById(R.id.recyclerFiles);
        
        // 빈 상태 레이아웃
        layoutEmptyServers = findViewById(R.id.layoutEmptyServers);
        layoutEmptyShares = findViewById(R.id.layoutEmptyShares);
        layoutEmptyFiles = findViewById(R.id.layoutEmptyFiles);
        // The two empty-state buttons are null-checked in setupListeners, so the layout may leave
        // them out.
        btnScanNetwork = findViewById(R.id.btnScanNetwork);
        btnAddServerEmpty = findViewById(R.id.btnAddServerEmpty);
        
        // RecyclerView 레이아웃 매니저
        recyclerServers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerShares.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerFiles.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    
    /**
     * All three layouts share one listener: a pull on any list calls refresh, which acts on
     * currentMode, not on the layout that was pulled.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshLayout[] refreshLayouts = {swipeRefreshServers, swipeRefreshShares, swipeRefreshFiles};
        for (SwipeRefreshLayout layout : refreshLayouts) {
            layout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorAccent
            );
            layout.setOnRefreshListener(() -> refresh());
        }
    }
    
    private void setupAdapters() {
        // 서버 어댑터
        serverAdapter = new SmbServerAdapter();
        // Shares reuse the file adapter type; its long-click and download hooks are left empty
        // below so only a tap on a share does anything.
        shareAdapter = new SmbFileAdapter();
        fileAdapter = new SmbFileAdapter();
        
        recyclerServers.setAdapter(serverAdapter);
        recyclerShares.setAdapter(shareAdapter);
        recyclerFiles.setAdapter(fileAdapter);
        
        // 서버 클릭 리스너
        serverAdapter.setOnServerClickListener(new SmbServerAdapter.OnServerClickListener() {
            @Override
            public void onServerClick(SmbServer server) {
                onServerClicked(server);
            }
            
            @Override
            public void onServerMoreClick(SmbServer server, View anchor) {
                onServerMenuClicked(server, anchor);
            }
        });
        
        // 공유 클릭 리스너
        shareAdapter.setOnFileClickListener(new SmbFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(SmbFileInfo file) {
                onShareClicked(file);
            }
            
            @Override
            public void onFileLongClick(SmbFileInfo file, View anchor) {
                // 공유에서는 롱클릭 미지원
            }
            
            @Override
            public void onDownloadClick(SmbFileInfo file) {
                // 공유에서는 다운로드 미지원
            }
        });
        
        // 파일 클릭 리스너
        fileAdapter.setOnFileClickListener(new SmbFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(SmbFileInfo file) {
                onFileClicked(file);
            }
            
            @Override
            public void onFileLongClick(SmbFileInfo file, View anchor) {
                onFileLongClicked(file, anchor);
            }
            
            @Override
            public void onDownloadClick(SmbFileInfo file) {
                if (callback != null) {
                    callback.onFileDownloadRequested(file);
                }
            }
        });
        
        // 선택 변경 리스너
        fileAdapter.setOnSelectionChangedListener(selectedCount -> {
            // Copies the adapter's selection into selectedFiles first, because
            // updateDeselectButtonVisibility and updateSelectionInfo read only that field.
            selectedFiles = fileAdapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
            if (callback != null) {
                callback.onSelectionChanged(selectedCount);
            }
        });
    }
    
    private void setupListeners() {
        btnGoUp.setOnClickListener(v -> goUp());
        btnRefresh.setOnClickListener(v -> refresh());
        btnNewFolder.setOnClickListener(v -> createNewFolder());
        // Turning selection mode off also empties selectedFiles and reports a count of zero.
        btnDeselectAll.setOnClickListener(v -> setSelectionMode(false));
        
        if (btnScanNetwork != null) {
            btnScanNetwork.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onScanNetworkRequested();
                }
            });
        }
        
        if (btnAddServerEmpty != null) {
            btnAddServerEmpty.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onAddServerRequested();
                }
            });
        }
    }
    
    /**
     * 콜백 설정
     */
    public void setCallback(RemotePanelCallback callback) {
        // May be null; each use of the callback in this class checks for null first.
        this.callback = callback;
    }
    
    /**
     * 서버 목록 설정
     */
    public void setServers(List<SmbServer> serverList) {
        // Keeps its own copy so later additions by addDiscoveredServer do not touch the caller's
        // list, while the adapter is handed the caller's list itself.
        this.servers = new ArrayList<>(serverList);
        serverAdapter.setServers(serverList);
        updateEmptyState();
    }
    
    /**
     * 발견된 서버 추가
     */
    public void addDiscoveredServer(SmbServer server) {
        // Servers are matched by IP address only: a discovered server whose getIpAddress equals an
        // existing entry's is dropped even if its other fields differ.
        for (SmbServer existingServer : servers) {
            if (existingServer.getIpAddress().equals(server.getIpAddress())) {
                return;
            }
        }
        servers.add(server);
        // The adapter now receives the panel's internal list rather than the caller's.
        serverAdapter.setServers(servers);
        updateEmptyState();
    }
    
    /**
     * 서버에 연결
     */
    public void connectToServer(SmbServer server) {
        // Set before the attempt, so it already names the new server while loading and stays set
        // when login is required or the connection fails.
        this.currentServer = server;
        
        showLoading(getContext().getString(R.string.text_smb_connecting));
        
        // After onDestroy the executor is null and no connection work is queued.
        if (executor == null) return;
        executor.execute(() -> connectInBackground(server));
    }
    
    /**
     * Runs on the executor thread: a false testConnection result is treated as needing
     * credentials, an exception as an error, and only a successful test leads to listShares.
     */
    private void connectInBackground(SmbServer server) {
        try {
            boolean connected = smbManager.testConnection(server);
            if (connected) {
                List<SmbFileInfo> shares = smbManager.listShares(server);
                mainHandler.post(() -> onConnectSuccess(shares, server));
            } else {
                mainHandler.post(() -> handleLoginRequired(server));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Connection failed", e);
            mainHandler.post(() -> handleConnectError(e));
        }
    }
    
    /**
     * Hides the spinner, shows the shares, which switches the mode to SHARES, and starts the
     * elapsed-time display before the host is told.
     */
    private void onConnectSuccess(List<SmbFileInfo> shares, SmbServer server) {
        hideLoading();
        showShares(shares);
        startConnectionTimer();
        
        if (callback != null) {
            callback.onServerConnected(server);
        }
    }
    
    private void handleLoginRequired(SmbServer server) {
        hideLoading();
        if (callback != null) {
            callback.onLoginRequired(server);
        }
    }
    
    private void handleConnectError(Exception e) {
        hideLoading();
        if (callback != null) {
            callback.onError(e.getMessage());
        }
    }
    
    /**
     * 공유 목록 표시
     */
    public void showShares(List<SmbFileInfo> shares) {
        // Resets share, path and history so both a new connection and a share refresh start from
        // the share level.
        this.currentShares = new ArrayList<>(shares);
        this.currentMode = ViewMode.SHARES;
        this.currentShare = "";
        this.currentPath = "";
        this.pathHistory.clear();
        
        shareAdapter.setFiles(shares);
        updateViewMode();
        // Needs currentServer to be set, because both the status header and the breadcrumb read
        // its display name.
        updateConnectionStatus(true);
        updateBreadcrumb();
        
        if (callback != null) {
            callback.onSharesLoaded(shares);
        }
    }
    
    /**
     * 공유 브라우징
     */
    public void browseShare(String shareName) {
        // The mode stays as it was until the listing succeeds; onFilesReady is what switches to
        // FILES.
        this.currentShare = shareName;
        this.currentPath = "";
        this.pathHistory.clear();
        
        loadFiles();
    }
    
    /**
     * 디렉토리 브라우징
     */
    public void browseDirectory(String path) {
        // Pushes the old path only when it is not the share root: going from "a" to "a/b" pushes
        // "a", but going from "" to "a" pushes nothing.
        if (!currentPath.isEmpty()) {
            pathHistory.push(currentPath);
        }
        
        this.currentPath = path;
        loadFiles();
    }
    
    private void loadFiles() {
        showLoading(getContext().getString(R.string.text_smb_loading_files));
        
        if (executor == null) return;
        // The task reads currentShare and currentPath when it runs, not when it is queued.
        executor.execute(() -> loadFilesInBackground());
    }
    
    private void loadFilesInBackground() {
        try {
            // For share "docs" and path "a/b" this is "docs/a/b"; at the share root it is just
            // "docs".
            String fullPath = getFullRemotePath();
            List<SmbFileInfo> files = smbManager.listFiles(currentServer, fullPath);
            
            // 각 파일에 전체 경로 설정
            for (SmbFileInfo file : files) {
                // Each entry gets the listed path plus its name, for example "docs/a/b/x.txt",
                // which later operations on that entry can use.
                file.setFullPath(fullPath + "/" + file.getName());
            }
            
            mainHandler.post(() -> onFilesReady(files));
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to load files", e);
            mainHandler.post(() -> handleLoadFilesError(e));
        }
    }
    
    /**
     * 상위 디렉토리로 이동
     */
    public boolean goUp() {
        // In FILES mode this pops the previous path or, with an empty history, shows the cached
        // shares without a network call; in SHARES it disconnects; in SERVERS it returns false so
        // the caller handles back.
        if (currentMode == ViewMode.FILES) {
            if (!pathHistory.isEmpty()) {
                // The popped path is not pushed again, so the history shrinks by one entry per
                // call.
                currentPath = pathHistory.pop();
                loadFiles();
                return true;
            } else {
                // 공유 목록으로 돌아가기
                currentMode = ViewMode.SHARES;
                currentPath = "";
                currentShare = "";
                shareAdapter.setFiles(currentShares);
                updateViewMode();
                updateBreadcrumb();
                return true;
            }
        } else if (currentMode == ViewMode.SHARES) {
            // 서버 목록으로 돌아가기
            disconnect();
            return true;
        }
        return false;
    }
    
    /**
     * 새로고침
     */
    public void refresh() {
        // Reloads what is on screen: files through loadFiles, shares on the executor, and the
        // saved servers synchronously on the calling thread, which replaces any added by
        // addDiscoveredServer.
        if (currentMode == ViewMode.FILES) {
            loadFiles();
        } else if (currentMode == ViewMode.SHARES) {
            showLoading(getContext().getString(R.string.text_smb_loading_shares));
            
            if (executor == null) return;
            executor.execute(() -> refreshSharesInBackground());
        } else {
            // 서버 목록 새로고침
            setServers(smbManager.loadServers());
        }
    }
    
    /**
     * On success showShares resets share, path and history, so a share refresh always lands on the
     * share list.
     */
    private void refreshSharesInBackground() {
        try {
            List<SmbFileInfo> shares = smbManager.listShares(currentServer);
            mainHandler.post(() -> {
                hideLoading();
                showShares(shares);
            });
        } catch (Exception e) {
            mainHandler.post(() -> {
                hideLoading();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            });
        }
    }
    
    /**
     * This is where the mode becomes FILES; currentFiles must be assigned before updateViewMode,
     * because updateEmptyState reads it.
     */
    private void onFilesReady(List<SmbFileInfo> files) {
        hideLoading();
        currentFiles = files;
        currentMode = ViewMode.FILES;
        
        fileAdapter.setFiles(files);
        updateViewMode();
        updateBreadcrumb();
        updateFileCount();
        
        if (callback != null) {
            callback.onFilesLoaded(files);
        }
    }
    
    /**
     * On failure the mode and shown list stay as before, while currentShare and currentPath keep
     * the values set before the load.
     */
    private void handleLoadFilesError(Exception e) {
        hideLoading();
        if (callback != null) {
            callback.onError(e.getMessage());
        }
    }
    
    /**
     * 새 폴더 생성
     */
    public void createFolder(String name) {
        // Only acts while a file list is shown; in other modes the call returns without showing a
        // loading state.
        if (currentMode != ViewMode.FILES) return;
        
        showLoading(getContext().getString(R.string.text_smb_creating_folder));
        
        if (executor == null) return;
        executor.execute(() -> createFolderInBackground(name));
    }
    
    private void createFolderInBackground(String name) {
        // The name is appended to the current remote path, for example "docs/a" and "new" give
        // "docs/a/new".
        String fullPath = getFullRemotePath() + "/" + name;
        boolean success = smbManager.createDirectory(currentServer, fullPath);
        mainHandler.post(() -> onFolderCreated(success));
    }
    
    /**
     * On success the current directory is listed again so the new folder appears.
     */
    private void onFolderCreated(boolean success) {
        hideLoading();
        if (success) {
            loadFiles();
        } else {
            if (callback != null) {
                callback.onError(getContext().getString(R.string.text_folder_create_failed));
            }
        }
    }
    
    /**
     * 새 폴더 생성 요청
     */
    private void createNewFolder() {
        // Only asks the host for a folder name; creation itself happens in createFolder.
        if (callback != null) {
            callback.onNewFolderRequested();
        }
    }
    
    /**
     * 모든 파일 선택
     */
    public void selectAll() {
        // Has no effect outside FILES mode, where no file list is on screen.
        if (currentMode == ViewMode.FILES) {
            fileAdapter.selectAll();
            selectedFiles = fileAdapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
        }
    }
    
    /**
     * 선택 해제
     */
    public void clearSelection() {
        // Clears both the local set and the adapter's before leaving selection mode, which then
        // reports a count of zero.
        selectedFiles.clear();
        fileAdapter.clearSelection();
        setSelectionMode(false);
    }
    
    /**
     * 선택 모드 설정
     */
    public void setSelectionMode(boolean enabled) {
        // Turning it off empties selectedFiles before the count is reported, so the callback
        // receives 0; turning it on keeps the current set.
        selectionMode = enabled;
        fileAdapter.setSelectionMode(enabled);
        if (!enabled) {
            selectedFiles.clear();
        }
        updateDeselectButtonVisibility();
        updateSelectionInfo();
        
        if (callback != null) {
            callback.onSelectionChanged(selectedFiles.size());
        }
    }
    
    /**
     * 연결 해제
     */
    public void disconnect() {
        // Returns to the server list without any network call; only local state, the timer, and
        // the header are reset.
        stopConnectionTimer();
        currentServer = null;
        currentShare = "";
        currentPath = "";
        pathHistory.clear();
        selectedFiles.clear();
        selectionMode = false;
        currentMode = ViewMode.SERVERS;
        
        updateViewMode();
        updateConnectionStatus(false);
        
        tvServerName.setText("");
        tvConnectionTime.setVisibility(GONE);
        
        if (callback != null) {
            callback.onServerDisconnected();
        }
    }
    
    /**
     * UI 업데이트 메서드들
     */
    private void updateViewMode() {
        // Shows only the list for currentMode; navigation and new-folder buttons appear only with
        // files, and the breadcrumb in every mode but SERVERS.
        swipeRefreshServers.setVisibility(currentMode == ViewMode.SERVERS ? VISIBLE : GONE);
        swipeRefreshShares.setVisibility(currentMode == ViewMode.SHARES ? VISIBLE : GONE);
        swipeRefreshFiles.setVisibility(currentMode == ViewMode.FILES ? VISIBLE : GONE);
        
        layoutNavButtons.setVisibility(currentMode == ViewMode.FILES ? VISIBLE : GONE);
        scrollBreadcrumb.setVisibility(currentMode != ViewMode.SERVERS ? VISIBLE : GONE);
        btnNewFolder.setVisibility(currentMode == ViewMode.FILES ? VISIBLE : GONE);
        
        // Runs last because it may hide the list just made visible when that list's data is empty.
        updateEmptyState();
    }
    
    private void updateBreadcrumb() {
        // The trail is rebuilt from scratch each time from currentServer, currentShare and
        // currentPath.
        layoutBreadcrumb.removeAllViews();
        
        // 서버 모드가 아닐 때만 브레드크럼 표시
        if (currentMode == ViewMode.SERVERS) {
            scrollBreadcrumb.setVisibility(GONE);
            return;
        }
        
        scrollBreadcrumb.setVisibility(VISIBLE);
        
        // 서버 (루트)
        addBreadcrumbItem(currentServer.getDisplayName(), () -> {
            // The server item goes back to the cached share list, just like goUp with an empty
            // history.
            currentMode = ViewMode.SHARES;
            currentPath = "";
            currentShare = "";
            pathHistory.clear();
            shareAdapter.setFiles(currentShares);
            updateViewMode();
            updateBreadcrumb();
        });
        
        // 공유 폴더
        if (!currentShare.isEmpty()) {
            addBreadcrumbSeparator();
            // The share item reloads the share root and forgets the history.
            addBreadcrumbItem(currentShare, () -> {
                currentPath = "";
                pathHistory.clear();
                loadFiles();
            });
            
            // 경로
            if (!currentPath.isEmpty()) {
                // Splitting "a//b" yields an empty middle part, which is skipped; for "a/b/c" the
                // items a and b jump to "a" and "a/b", and c gets no action.
                String[] pathParts = currentPath.split("/");
                StringBuilder pathBuilder = new StringBuilder();
                for (int i = 0; i < pathParts.length; i++) {
                    String part = pathParts[i];
                    if (!part.isEmpty()) {
                        addBreadcrumbSeparator();
                        if (pathBuilder.length() > 0) {
                            pathBuilder.append("/");
                        }
                        pathBuilder.append(part);
                        
                        final String targetPath = pathBuilder.toString();
                        final int index = i;
                        
                        // The last part names the directory already shown, so it gets no click
                        // handler and the plain text color.
                        if (index == pathParts.length - 1) {
                            // 마지막 항목
                            addBreadcrumbItem(part, null);
                        } else {
                            addBreadcrumbItem(part, () -> {
                                // The jump clears the history, so goUp from there returns straight
                                // to the share list.
                                currentPath = targetPath;
                                pathHistory.clear();
                                loadFiles();
                            });
                        }
                    }
                }
            }
        }
        
        // 스크롤을 맨 오른쪽으로
        scrollBreadcrumb.post(() -> scrollBreadcrumb.fullScroll(View.FOCUS_RIGHT));
    }
    
    /**
     * Clickable items get the accent color and the theme's selectable background; a null onClick
     * gives plain, non-clickable text.
     */
    private void addBreadcrumbItem(String text, Runnable onClick) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setTextColor(ContextCompat.getColor(getContext(), 
            onClick != null ? R.color.accent_primary : R.color.text_modern_primary));
        // Padding is in raw pixels, while the text size above is in sp.
        item.setPadding(8, 4, 8, 4);
        
        if (onClick != null) {
            item.setOnClickListener(v -> onClick.run());
            
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, outValue, true);
            item.setBackgroundResource(outValue.resourceId);
        }
        
        layoutBreadcrumb.addView(item);
    }
    
    /**
     * Adds a non-clickable ">" between breadcrumb items in the secondary text color.
     */
    private void addBreadcrumbSeparator() {
        TextView separator = new TextView(getContext());
        separator.setText(">");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        separator.setTextColor(ContextCompat.getColor(getContext(), R.color.text_modern_secondary));
        separator.setPadding(4, 4, 4, 4);
        layoutBreadcrumb.addView(separator);
    }
    
    /**
     * Reads currentServer only when connected is true, so disconnect can call this after clearing
     * the server.
     */
    private void updateConnectionStatus(boolean connected) {
        if (connected) {
            ivConnectionStatus.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.ftp_status_connected));
            tvServerName.setText(currentServer.getDisplayName());
        } else {
            ivConnectionStatus.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.ftp_status_disconnected));
            tvServerName.setText("");
        }
    }
    
    /**
     * Hidden with no selection; one file shows its name, and two or more show a shared label plus
     * the count, for example "3".
     */
    private void updateSelectionInfo() {
        if (selectedFiles.isEmpty()) {
            layoutSelectionInfo.setVisibility(GONE);
        } else {
            layoutSelectionInfo.setVisibility(VISIBLE);
            
            if (selectedFiles.size() == 1) {
                SmbFileInfo file = selectedFiles.iterator().next();
                tvSelectionInfo.setText(file.getName());
                tvSelectionCount.setVisibility(GONE);
            } else {
                tvSelectionInfo.setText(getContext().getString(R.string.text_smb_multiple_selected));
                tvSelectionCount.setText(String.valueOf(selectedFiles.size()));
                tvSelectionCount.setVisibility(VISIBLE);
            }
        }
    }
    
    /**
     * Disables the button and dims it to 30% opacity while nothing is selected.
     */
    private void updateDeselectButtonVisibility() {
        boolean hasSelection = !selectedFiles.isEmpty();
        btnDeselectAll.setEnabled(hasSelection);
        btnDeselectAll.setAlpha(hasSelection ? 1.0f : 0.3f);
    }
    
    /**
     * Counts directories and all other entries separately, for example 2 folders and 5 files are
     * passed as (2, 5) into the format string.
     */
    private void updateFileCount() {
        if (currentFiles == null) return;
        
        int folders = 0;
        int files = 0;
        for (SmbFileInfo file : currentFiles) {
            if (file.isDirectory()) {
                folders++;
            } else {
                files++;
            }
        }
        
        String countText = getContext().getString(
            R.string.text_split_file_count_fmt, folders, files);
        tvFileCount.setText(countText);
    }
    
    /**
     * Hides every empty-state layout first, then shows the one for currentMode only when its data
     * is empty, hiding that list in its place.
     */
    private void updateEmptyState() {
        layoutEmptyServers.setVisibility(GONE);
        layoutEmptyShares.setVisibility(GONE);
        layoutEmptyFiles.setVisibility(GONE);
        
        switch (currentMode) {
            case SERVERS:
                if (servers.isEmpty()) {
                    layoutEmptyServers.setVisibility(VISIBLE);
                    swipeRefreshServers.setVisibility(GONE);
                } else {
                    swipeRefreshServers.setVisibility(VISIBLE);
                }
                break;
                
            case SHARES:
                if (currentShares.isEmpty()) {
                    layoutEmptyShares.setVisibility(VISIBLE);
                    swipeRefreshShares.setVisibility(GONE);
                } else {
                    swipeRefreshShares.setVisibility(VISIBLE);
                }
                break;
                
            case FILES:
                if (currentFiles.isEmpty()) {
                    layoutEmptyFiles.setVisibility(VISIBLE);
                    swipeRefreshFiles.setVisibility(GONE);
                } else {
                    swipeRefreshFiles.setVisibility(VISIBLE);
                }
                break;
        }
    }
    
    // 연결 시간 타이머
    private void startConnectionTimer() {
        // The first post runs at once so "00:00" appears immediately; each tick then reposts
        // itself one second later.
        connectionStartTime = System.currentTimeMillis();
        tvConnectionTime.setVisibility(VISIBLE);
        
        connectionTimeRunnable = new Runnable() {
            @Override
            public void run() {
                updateConnectionTime();
                mainHandler.postDelayed(this, 1000);
            }
        };
        mainHandler.post(connectionTimeRunnable);
    }
    
    /**
     * Removing the stored Runnable stops the self-reposting chain before the reference is dropped.
     */
    private void stopConnectionTimer() {
        if (connectionTimeRunnable != null) {
            mainHandler.removeCallbacks(connectionTimeRunnable);
            connectionTimeRunnable = null;
        }
        tvConnectionTime.setVisibility(GONE);
    }
    
    private void updateConnectionTime() {
        // An elapsed time of 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, shown as "02:05";
        // minutes do not wrap, so 90 minutes shows "90:00".
        long elapsed = System.currentTimeMillis() - connectionStartTime;
        int seconds = (int) (elapsed / 1000) % 60;
        int minutes = (int) (elapsed / 60000);
        tvConnectionTime.setText(String.format("%02d:%02d", minutes, seconds));
    }
    
    /**
     * Shows the spinner on the list for the current mode and makes that list visible even if
     * updateEmptyState had hidden it.
     */
    public void showLoading(String message) {
        SwipeRefreshLayout current = getActiveSwipeRefresh();
        current.setVisibility(VISIBLE);
        current.setRefreshing(true);
    }
    
    /**
     * Stops all three spinners, so it does not matter which list showLoading used.
     */
    public void hideLoading() {
        swipeRefreshServers.setRefreshing(false);
        swipeRefreshShares.setRefreshing(false);
        swipeRefreshFiles.setRefreshing(false);
    }
    
    /**
     * SERVERS and any other value fall through to the server list.
     */
    private SwipeRefreshLayout getActiveSwipeRefresh() {
        switch (currentMode) {
            case SHARES: return swipeRefreshShares;
            case FILES: return swipeRefreshFiles;
            default: return swipeRefreshServers;
        }
    }
    
    // 이벤트 핸들러
    private void onFileClicked(SmbFileInfo file) {
        // In selection mode a tap toggles the file; otherwise a directory tap builds the child
        // path, "b" at the share root or "a/b" under "a", and a file tap goes to the host.
        if (selectionMode) {
            fileAdapter.toggleSelection(file);
            selectedFiles = fileAdapter.getSelectedFiles();
            updateDeselectButtonVisibility();
            updateSelectionInfo();
            
            if (callback != null) {
                callback.onSelectionChanged(selectedFiles.size());
            }
        } else {
            if (file.isDirectory()) {
                String newPath = currentPath.isEmpty() 
                    ? file.getName() 
                    : currentPath + "/" + file.getName();
                browseDirectory(newPath);
            } else {
                if (callback != null) {
                    callback.onFileSelected(file, true);
                }
            }
        }
    }
    
    private void onFileLongClicked(SmbFileInfo file, View anchor) {
        // The first long press starts selection mode and selects the pressed file; later long
        // presses while selecting open the host's context menu instead.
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
                callback.onFileContextMenu(file, anchor);
            }
        }
    }
    
    private void onServerClicked(SmbServer server) {
        // Tapping a saved server always starts a new connection attempt.
        connectToServer(server);
    }
    
    private void onServerMenuClicked(SmbServer server, View anchor) {
        if (callback != null) {
            callback.onServerMenuClicked(server, anchor);
        }
    }
    
    private void onShareClicked(SmbFileInfo shareFile) {
        // Opens the tapped share by its name, starting at the share root.
        browseShare(shareFile.getName());
    }
    
    // 유틸 메서드
    
    /**
     * 현재 전체 원격 경로 반환
     */
    public String getFullRemotePath() {
        // Share-relative form without a leading slash: "" with no share, "docs" at the share root,
        // "docs/a/b" deeper.
        if (currentShare.isEmpty()) {
            return "";
        }
        if (currentPath.isEmpty()) {
            return currentShare;
        }
        return currentShare + "/" + currentPath;
    }
    
    /**
     * 현재 서버 반환
     */
    public SmbServer getCurrentServer() {
        return currentServer;
    }
    
    /**
     * 연결 여부
     */
    public boolean isConnected() {
        // After a failed connect currentServer is set but the mode is still SERVERS, so this
        // returns false.
        return currentServer != null && 
               (currentMode == ViewMode.SHARES || currentMode == ViewMode.FILES);
    }
    
    /**
     * 현재 모드
     */
    public ViewMode getCurrentMode() {
        return currentMode;
    }
    
    /**
     * 현재 경로
     */
    public String getCurrentPath() {
        return currentPath;
    }
    
    /**
     * 선택 모드 여부
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }
    
    /**
     * 선택된 파일 목록
     */
    public Set<SmbFileInfo> getSelectedFiles() {
        // Returns a copy, so changes by the caller do not reach the panel's selection.
        return new HashSet<>(selectedFiles);
    }
    
    /**
     * 선택된 파일 개수
     */
    public int getSelectedCount() {
        return selectedFiles.size();
    }
    
    /**
     * 현재 공유 이름
     */
    public String getCurrentShare() {
        return currentShare;
    }
    
    /**
     * LanScanner 설정
     */
    public void setLanScanner(LanScanner scanner) {
        this.lanScanner = scanner;
    }
    
    /**
     * 백 버튼 처리 (상위 디렉토리로 이동)
     * @return true if handled, false if should exit
     */
    public boolean handleBackPress() {
        // Leaving selection mode takes precedence over navigation; false means the server list was
        // shown and nothing was handled.
        if (selectionMode) {
            setSelectionMode(false);
            return true;
        }
        return goUp();
    }
    
    /**
     * 서버 목록 가져오기
     */
    public List<SmbServer> getServers() {
        // Returns a copy, so the caller cannot change the panel's list through it.
        return new ArrayList<>(servers);
    }
    
    /**
     * 리소스 정리
     */
    public void onDestroy() {
        // Stops the timer, drops every pending post, including results on their way from the
        // executor, and tries to interrupt running work; the executor is then null, so later loads
        // queue nothing.
        stopConnectionTimer();
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
