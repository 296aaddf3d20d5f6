/*
 * Runs a two-pane LAN sharing screen with a local file panel, a remote SMB panel, a transfer bar
 * between them and a selection bar shared by both. Panel callbacks, options-menu items and popup
 * menus all lead into this fragment. The fragment opens dialogs, queues uploads and downloads on a
 * bound SmbTransferService, and runs rename and delete calls on a single background thread.
 * Service events and background results return to the UI through one main-thread Handler and are
 * dropped once the fragment is no longer added. The service is bound in onStart and unbound in
 * onStop, so transferService is only set while that binding is live.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.smb.LanScanner;
import com.tordaro.SmartFileManager.smb.SmbFileInfo;
import com.tordaro.SmartFileManager.smb.SmbManager;
import com.tordaro.SmartFileManager.smb.SmbRemotePanel;
import com.tordaro.SmartFileManager.smb.SmbServer;
import com.tordaro.SmartFileManager.smb.SmbTransferService;
import com.tordaro.SmartFileManager.smb.SmbTransferTask;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * LAN Share Fragment
 * 
 * SMB network file sharing with a local file panel and a remote SMB server panel.
 */
public class LanShareFragment extends Fragment implements BackPressHandler {

    /**
     * Both tags are passed together to Logger.d on every log call in this class.
     */
    private static final String LOG_TAG1 = "LanShareFragment";
    private static final String LOG_TAG2 = "FM";
    
    // Panels
    private SmbRemotePanel remotePanel;
    /**
     * The local side reuses the FTP module's panel. It supplies the selected files for upload and
     * the current directory that downloads are written into.
     */
    private FtpLocalPanel localPanel;
    
    // Transfer buttons
    private Button btnUpload;
    /**
     * updateTransferButtons enables each of the upload and download buttons only while a server is
     * connected and that button's source panel has a selection.
     */
    private Button btnDownload;
    
    // Selection bar
    private MaterialCardView cardSelectionBar;
    /**
     * This is the selection bar's count. It is a separate field from tvSelectedCountTransfer,
     * which shows the combined remote-plus-local count inside the transfer bar.
     */
    private TextView tvSelectedCount;
    private ImageButton btnCloseSelection;
    private ImageButton btnSelectAll;
    private ImageButton btnDeleteSelected;
    
    // Transfer progress
    private LinearLayout layoutTransferProgress;
    private TextView tvTransferStatus;
    /**
     * layoutSelectedCount and layoutTransferProgress share the transfer bar. While a transfer is
     * in progress the count layout stays hidden, and it comes back after all transfers finish.
     */
    private LinearLayout layoutSelectedCount;
    private TextView tvSelectedCountTransfer;
    
    // Services
    private SmbManager smbManager;
    private LanScanner lanScanner;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null before the
     * first connection completes and after the service goes away.
     */
    private SmbTransferService transferService;
    /**
     * Gates unbindTransferService. It becomes true only once the binder has arrived and is cleared
     * on disconnection or after unbinding.
     */
    private boolean serviceBound = false;
    
    // Threading
    private ExecutorService executor;
    /**
     * The single-thread executor runs rename and delete calls one at a time, in submission order.
     * mainHandler is tied to the main Looper and carries both their results and every service
     * callback back to the UI thread.
     */
    private Handler mainHandler;
    
    /**
     * Service connection for transfer service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast expects the binder returned by SmbTransferService, the only service this
            // connection is bound to in this class.
            SmbTransferService.TransferBinder transferBinder = (SmbTransferService.TransferBinder) binder;
            transferService = transferBinder.getService();
            // The callback is registered here, so transfer events start reaching this fragment
            // only after the binder has arrived.
            transferService.setCallback(transferCallback);
            serviceBound = true;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes the rest of the fragment treat the service as absent and
            // makes onStop skip the unbind call.
            transferService = null;
            serviceBound = false;
        }
    };
    
    /**
     * Transfer callback for service events.
     */
    private final SmbTransferService.TransferCallback transferCallback = new SmbTransferService.TransferCallback() {
        @Override
        public void onTransferStarted(SmbTransferTask task) {
            // Each callback that touches the UI is posted to the main looper, and each handle
            // method checks isAdded before using any view.
            mainHandler.post(() -> handleTransferStarted(task));
        }
        
        @Override
        public void onTransferProgress(SmbTransferTask task, int percent, long transferred, long total) {
            mainHandler.post(() -> handleTransferProgress(percent, task));
        }
        
        @Override
        public void onTransferCompleted(SmbTransferTask task) {
            mainHandler.post(() -> handleTransferCompleted(task));
        }
        
        @Override
        public void onTransferFailed(SmbTransferTask task, String error) {
            mainHandler.post(() -> handleTransferFailed(task, error));
        }
        
        // A cancellation produces no UI change in this fragment.
        @Override
        public void onTransferCancelled(SmbTransferTask task) {
        }
        
        @Override
        public void onAllTransfersCompleted(int completedCount, int errorCount) {
            // The two counts are passed in swapped order because handleAllTransfersCompleted takes
            // errorCount first, so each value still lands in the matching parameter.
            mainHandler.post(() -> handleAllTransfersCompleted(errorCount, completedCount));
        }
        
        @Override
        public void onDuplicateDetected(SmbTransferTask task,
                                        SmbTransferService.FileExistsInfo existingFile,
                                        SmbTransferService.FileExistsInfo incomingFile) {
            // Posted like the other callbacks, so the duplicate dialog is built on the main
            // thread.
            mainHandler.post(() -> handleDuplicateDetected(task, existingFile, incomingFile));
        }
    };
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);  // Enable options menu
        // Created with the fragment rather than with its view, and shut down in onDestroyView.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, 
            @Nullable ViewGroup container, 
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan_share, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The setup steps below depend on each other's order. initViews fills the fields the later
        // steps use. initManagers creates lanScanner before setupPanels hands it to the remote
        // panel. loadServers runs last, once the remote panel's callback is in place.
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_LanShareFragment", "FILE_LanShareFragment");
        
        // Initialize views
        initViews(view);
        
        // Initialize managers
        initManagers();
        
        // Setup panels
        setupPanels();
        
        // Setup transfer buttons
        setupTransferBar();
        
        // Setup selection bar
        setupSelectionBar();
        
        // Initial load of servers
        loadServers();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unbind in onStop, so the service connection exists only while the
        // fragment is started.
        bindTransferService();
    }
    
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        
        // Update action bar title and drawer selection
        if (isAdded() && getContext() != null && getActivity() != null) {
            // The title and drawer highlight are set again on each resume, so returning to this
            // screen from another one restores them.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_lan_share));
                ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_lan_share);
            }
        }
    }
    
    // ========== Options Menu Methods ==========
    
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Context context = getContext();
        // This runs again on every invalidateOptionsMenu call. If the fragment is detached, it
        // returns after the super call without adding items.
        if (context == null) return;

        // Hide inherited Search item
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }

        // Every icon added below gets this white tint through getTintedIcon.
        int tintColor = ContextCompat.getColor(context, android.R.color.white);

        // Scan Network
        MenuItem scanItem = menu.add(0, 201, 0, R.string.text_smb_scan_network);
        // Ids 201 to 204 are the values matched in onOptionsItemSelected. The third argument to
        // add only sets the order of the items.
        scanItem.setIcon(getTintedIcon(R.drawable.ic_wifi_24px, tintColor));
        scanItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Add Server
        MenuItem addItem = menu.add(0, 202, 1, R.string.text_smb_add_manual);
        addItem.setIcon(getTintedIcon(R.drawable.ic_add, tintColor));
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Connection-dependent items
        if (remotePanel != null && remotePanel.isConnected()) {
            // Refresh and Disconnect are added only while connected. onServerConnected and
            // onServerDisconnected call invalidateOptionsMenu so this check runs again when the
            // connection changes.
            MenuItem refreshItem = menu.add(0, 203, 2, R.string.text_refresh);
            refreshItem.setIcon(getTintedIcon(R.drawable.ic_refresh, tintColor));
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            MenuItem disconnectItem = menu.add(0, 204, 3, R.string.text_smb_disconnect);
            disconnectItem.setIcon(getTintedIcon(R.drawable.ic_link_off, tintColor));
            disconnectItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Common items
        OverflowMenuHelper.addCommonMenuItems(menu, context);
    }
    
    /**
     * Load a drawable and tint it with the given color.
     */
    private Drawable getTintedIcon(int drawableRes, int tintColor) {
        Context context = getContext();
        if (context == null) return null;
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not carry over to other
            // uses of the same resource. The method returns null when detached or when the
            // resource cannot be loaded, which leaves the menu item without an icon.
            drawable = drawable.mutate();
            drawable.setTint(tintColor);
        }
        return drawable;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == 201) {
            startNetworkScan();
            return true;
        } else if (id == 202) {
            showAddServerDialog();
            return true;
        } else if (id == 203) {
            // Both panels are refreshed, since this item only exists while a server is connected.
            remotePanel.refresh();
            localPanel.refresh();
            return true;
        } else if (id == 204) {
            showDisconnectConfirmDialog();
            return true;
        }

        // Handle common menu items
        if (OverflowMenuHelper.handleCommonMenuItem(this, id)) {
            return true;
        }

        // Ids not handled above go first to the shared overflow helper and then to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here stops transfer callbacks from arriving while the fragment is not started.
        unbindTransferService();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // The scanner and both panels are torn down with the view that created or held them.
        // shutdownNow interrupts any running rename or delete and drops queued ones. Any result
        // already posted is then ignored through the isAdded checks.
        if (lanScanner != null) {
            lanScanner.destroy();
        }
        
        if (remotePanel != null) {
            remotePanel.onDestroy();
        }
        
        if (localPanel != null) {
            localPanel.onDestroy();
        }
        
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Handle selection mode first
        if (remotePanel.isSelectionMode() || localPanel.isSelectionMode()) {
            // Selection mode is cleared before any navigation, so a back press made while
            // selecting only leaves selection and does not change directory.
            exitSelectionMode();
            return true;
        }
        
        // Try remote panel navigation
        if (remotePanel.handleBackPress()) {
            return true;
        }
        
        // Try local panel navigation
        if (localPanel.handleBackPress()) {
            return true;
        }
        
        // Returning false lets the host handle back, once neither panel could step back further.
        return false;
    }
    
    // ========== Initialization ==========
    
    private void initViews(View view) {
        // Panels
        remotePanel = view.findViewById(R.id.remotePanel);
        localPanel = view.findViewById(R.id.localPanel);
        
        // Transfer bar
        View transferBar = view.findViewById(R.id.transferBar);
        // Transfer-bar views are looked up inside the transferBar view, so their ids resolve
        // within that subtree.
        btnUpload = transferBar.findViewById(R.id.btnUpload);
        btnDownload = transferBar.findViewById(R.id.btnDownload);
        layoutSelectedCount = transferBar.findViewById(R.id.layoutSelectedCount);
        tvSelectedCountTransfer = transferBar.findViewById(R.id.tvSelectedCount);
        layoutTransferProgress = transferBar.findViewById(R.id.layoutTransferProgress);
        tvTransferStatus = transferBar.findViewById(R.id.tvTransferStatus);
        
        // Selection bar
        cardSelectionBar = view.findViewById(R.id.cardSelectionBar);
        tvSelectedCount = view.findViewById(R.id.tvSelectedCount);
        btnCloseSelection = view.findViewById(R.id.btnCloseSelection);
        btnSelectAll = view.findViewById(R.id.btnSelectAll);
        btnDeleteSelected = view.findViewById(R.id.btnDeleteSelected);
    }
    
    private void initManagers() {
        // SmbManager comes from a shared getInstance call. lanScanner is created here, owned by
        // this fragment and destroyed in onDestroyView.
        smbManager = SmbManager.getInstance(requireContext());
        lanScanner = new LanScanner(requireContext());
    }
    
    private void setupPanels() {
        // Remote panel callback
        remotePanel.setCallback(new SmbRemotePanel.RemotePanelCallback() {
            @Override
            public void onServerListChanged(List<SmbServer> servers) {}
            
            @Override
            public void onServerConnected(SmbServer server) {
                // A connection change refreshes the transfer buttons and rebuilds the options
                // menu. The isAdded check skips both once the fragment is detached.
                if (isAdded() && getActivity() != null) {
                    updateTransferButtons();
                    getActivity().invalidateOptionsMenu();
                }
            }
            
            @Override
            public void onServerDisconnected() {
                if (isAdded() && getActivity() != null) {
                    updateTransferButtons();
                    getActivity().invalidateOptionsMenu();
                }
            }
            
            @Override
            public void onSharesLoaded(List<SmbFileInfo> shares) {}
            
            @Override
            public void onFilesLoaded(List<SmbFileInfo> files) {}
            
            @Override
            public void onFileSelected(SmbFileInfo file, boolean selected) {}
            
            @Override
            public void onSelectionChanged(int selectedCount) {
                // true marks the remote panel as the source. updateSelectionUI uses this when the
                // count reaches zero to decide which other panel to check.
                updateSelectionUI(selectedCount, true);
                updateTransferButtons();
            }
            
            @Override
            public void onFileDownloadRequested(SmbFileInfo file) {
                downloadSingleFile(file);
            }
            
            @Override
            public void onLoginRequired(SmbServer server) {
                // The login dialog lets the user pick guest or credentials and then calls
                // connectToServer itself.
                showLoginDialog(server);
            }
            
            @Override
            public void onNewFolderRequested() {
                showNewFolderDialog();
            }
            
            @Override
            public void onScanNetworkRequested() {
                startNetworkScan();
            }
            
            @Override
            public void onAddServerRequested() {
                showAddServerDialog();
            }
            
            @Override
            public void onEditServerRequested(SmbServer server) {
                showEditServerDialog(server);
            }
            
            @Override
            public void onDeleteServerRequested(SmbServer server) {
                confirmDeleteServer(server);
            }
            
            @Override
            public void onServerMenuClicked(SmbServer server, View anchor) {
                showServerMenu(server, anchor);
            }
            
            @Override
            public void onFileContextMenu(SmbFileInfo file, View anchor) {
                showFileContextMenu(file, anchor);
            }
            
            @Override
            public void onError(String error) {
                showError(error);
            }
        });
        
        // Set LAN scanner
        remotePanel.setLanScanner(lanScanner);
        
        // Local panel callback
        localPanel.setCallback(new FtpLocalPanel.LocalPanelCallback() {
            @Override
            public void onDirectoryChanged(File directory) {}
            
            @Override
            public void onSelectionChanged(int selectedCount) {
                // false marks the local panel as the source of the count change.
                updateSelectionUI(selectedCount, false);
                updateTransferButtons();
            }
            
            @Override
            public void onFileSelected(File file, boolean selected) {}
            
            @Override
            public void onFilesLoaded(List<File> files) {}
            
            @Override
            public void onError(String error) {
                showError(error);
            }
            
            // A new-folder request from the local panel triggers no action here.
            @Override
            public void onNewFolderRequested() {
            }

            @Override
            public void onFileContextMenu(File file, View anchor) {
                showLocalFileContextMenu(file, anchor);
            }
        });
    }
    
    private void setupTransferBar() {
        btnUpload.setOnClickListener(v -> uploadSelectedFiles());
        btnDownload.setOnClickListener(v -> downloadSelectedFiles());
        
        // Called once at setup, so the buttons match the panels' state before any selection or
        // connection callback fires.
        updateTransferButtons();
    }
    
    private void setupSelectionBar() {
        btnCloseSelection.setOnClickListener(v -> exitSelectionMode());
        btnSelectAll.setOnClickListener(v -> {
            // The remote panel takes priority when both are in selection mode. With neither in
            // selection mode, the click does nothing.
            if (remotePanel.isSelectionMode()) {
                remotePanel.selectAll();
            } else if (localPanel.isSelectionMode()) {
                localPanel.selectAll();
            }
        });
        btnDeleteSelected.setOnClickListener(v -> confirmDeleteSelected());
    }
    
    // ========== Data Loading ==========
    
    private void loadServers() {
        // Saved servers are read on the calling thread and replace the remote panel's list. This
        // is called again after every save or delete.
        List<SmbServer> servers = smbManager.loadServers();
        remotePanel.setServers(servers);
    }
    
    // ========== Network Scanning ==========
    
    private void startNetworkScan() {
        // The loading state stays until onScanComplete or onError hides it.
        remotePanel.showLoading(getString(R.string.text_smb_scanning));
        
        lanScanner.startScan(new LanScanner.ScanCallback() {
            // Progress counts are ignored. Only found devices and the final result update the UI.
            @Override
            public void onProgress(int scanned, int total) {
            }
            
            @Override
            public void onDeviceFound(SmbServer server) {
                Logger.d(LOG_TAG1, LOG_TAG2, 
                        "Device found: " + server.getIpAddress() + " (" + server.getDisplayName() + ")");
                // Each device is added as soon as it is found, so the list fills in during the
                // scan instead of all at once at the end.
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    remotePanel.addDiscoveredServer(server);
                });
            }
            
            @Override
            public void onScanComplete(List<SmbServer> servers) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Scan complete: " + servers.size() + " device(s) found");
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    Context context = getContext();
                    if (context == null) return;
                    
                    remotePanel.hideLoading();
                    // The toast reports how many servers are in the final list passed to
                    // onScanComplete.
                    Toast.makeText(
                            context, 
                            getString(R.string.text_smb_scan_complete, servers.size()), 
                            Toast.LENGTH_SHORT
                    ).show();
                });
            }
            
            @Override
            public void onError(String error) {
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    remotePanel.hideLoading();
                    showError(error);
                });
            }
        });
    }
    
    // ========== Dialogs ==========
    
    private void showAddServerDialog() {
        Context context = getContext();
        if (context == null) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_smb_add_server, null);
        
        TextInputEditText etServerName = dialogView.findViewById(R.id.etServerName);
        TextInputEditText etAddress = dialogView.findViewById(R.id.etAddress);
        TextInputEditText etUsername = dialogView.findViewById(R.id.etUsername);
        TextInputEditText etPassword = dialogView.findViewById(R.id.etPassword);
        SwitchMaterial switchGuest = dialogView.findViewById(R.id.switchGuest);
        
        AlertDialog dialog = builder
                .setTitle(R.string.text_smb_add_server_title)
                .setView(dialogView)
                .setPositiveButton(R.string.text_smb_save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        
        // Override the positive button so the dialog stays open on invalid input
        dialog.setOnShowListener(dialogInterface -> {
            // Setting the listener after the dialog is shown replaces the default handler, which
            // would dismiss on every click. saveServerFromDialog then decides when the dialog
            // closes.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> 
                    saveServerFromDialog(etServerName, etAddress, etUsername, etPassword, switchGuest, dialog, v));
        });
        
        dialog.show();
    }
    
    private void saveServerFromDialog(
            TextInputEditText etServerName,
            TextInputEditText etAddress,
            TextInputEditText etUsername,
            TextInputEditText etPassword,
            SwitchMaterial switchGuest,
            AlertDialog dialog,
            View v) {
        
        // An empty or whitespace-only address puts an error on the field and returns. Nothing is
        // saved and the dialog stays open for correction.
        String address = etAddress.getText().toString().trim();
        if (address.isEmpty()) {
            etAddress.setError(getString(R.string.text_smb_hostname_required));
            return;
        }
        
        SmbServer server = new SmbServer();
        
        server.setDisplayName(etServerName.getText().toString().trim());
        // The same address text is stored as both hostname and IP address, since the form has one
        // field for either.
        server.setHostname(address);
        server.setIpAddress(address);
        server.setUsername(etUsername.getText().toString().trim());
        // The password is read without trim, so leading and trailing spaces are kept, unlike the
        // other fields.
        server.setPassword(etPassword.getText().toString());
        server.setUseGuest(switchGuest.isChecked());
        // A blank display name falls back to the address text, so every server saved from this
        // form has a non-empty name.
        if (server.getDisplayName().isEmpty()) {
            server.setDisplayName(address);
        }
        
        // The server is saved first, the list is then reloaded from storage, and only then does
        // the dialog close.
        smbManager.saveServer(server);
        loadServers();
        dialog.dismiss();
    }
    
    private void showEditServerDialog(SmbServer server) {
        showAddServerDialog();
    }
    
    private void confirmDeleteServer(SmbServer server) {
        Context context = getContext();
        if (context == null) return;
        
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_smb_delete_server)
                .setMessage(getString(R.string.text_smb_delete_server_confirm, server.getDisplayName()))
                .setPositiveButton(R.string.text_delete, (dialog, which) -> {
                    // Delete and then reload, so the panel shows the stored list as it is after
                    // the removal.
                    smbManager.deleteServer(server);
                    loadServers();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    private void showLoginDialog(SmbServer server) {
        Context context = getContext();
        if (context == null) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_smb_login, null);
        
        // Views
        TextView tvServerName = dialogView.findViewById(R.id.tvServerName);
        TextView tvServerAddress = dialogView.findViewById(R.id.tvServerAddress);
        MaterialCardView cardGuestLogin = dialogView.findViewById(R.id.cardGuestLogin);
        MaterialCardView cardCredentialLogin = dialogView.findViewById(R.id.cardCredentialLogin);
        RadioButton rbGuest = dialogView.findViewById(R.id.rbGuest);
        RadioButton rbCredentials = dialogView.findViewById(R.id.rbCredentials);
        LinearLayout layoutCredentials = dialogView.findViewById(R.id.layoutCredentials);
        TextInputEditText etUsername = dialogView.findViewById(R.id.etUsername);
        TextInputEditText etPassword = dialogView.findViewById(R.id.etPassword);
        TextInputEditText etDomain = dialogView.findViewById(R.id.etDomain);
        MaterialCheckBox cbRemember = dialogView.findViewById(R.id.cbRemember);
        
        // Set server info
        tvServerName.setText(server.getDisplayName());
        tvServerAddress.setText(server.getConnectionAddress());
        
        // Card colors
        int selectedColor = ContextCompat.getColor(context, R.color.accent_primary);
        // The selected card gets the accent stroke and the other card the divider color. Both
        // colors are resolved once and reused by the two runnables.
        int unselectedColor = ContextCompat.getColor(context, R.color.divider);
        
        // Selection methods
        Runnable setGuestSelected = () -> {
            // Each runnable sets both radio buttons and both card strokes itself, keeping exactly
            // one option checked. The two differ only in whether the credential fields are
            // visible. Clicks on a card and on its radio button run the same runnable.
            setGuestLoginState(rbGuest, rbCredentials, layoutCredentials,
                    cardGuestLogin, selectedColor, cardCredentialLogin, unselectedColor);
        };
        
        Runnable setCredentialsSelected = () -> {
            setCredentialLoginState(rbCredentials, rbGuest, layoutCredentials,
                    cardCredentialLogin, selectedColor, cardGuestLogin, unselectedColor);
        };
        
        // Card click listeners
        cardGuestLogin.setOnClickListener(v -> setGuestSelected.run());
        cardCredentialLogin.setOnClickListener(v -> setCredentialsSelected.run());
        
        // RadioButton click listeners
        rbGuest.setOnClickListener(v -> setGuestSelected.run());
        rbCredentials.setOnClickListener(v -> setCredentialsSelected.run());
        
        // Default selection (Guest)
        setGuestSelected.run();
        
        // Build dialog
        AlertDialog dialog = builder
                .setView(dialogView)
                .setPositiveButton(R.string.text_smb_connect, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                // Guest login only sets the guest flag and leaves any username, password and
                // domain already on the server object. Credential login overwrites all three from
                // the fields, trimming everything except the password.
                if (rbGuest.isChecked()) {
                    server.setUseGuest(true);
                } else {
                    server.setUseGuest(false);
                    server.setUsername(etUsername.getText().toString().trim());
                    server.setPassword(etPassword.getText().toString());
                    server.setDomain(etDomain.getText().toString().trim());
                }
                
                // The server object is changed in memory either way. It is written to storage only
                // when Remember is checked.
                if (cbRemember.isChecked()) {
                    smbManager.saveServer(server);
                }
                
                // The dialog is dismissed first, then the remote panel connects using the updated
                // server object.
                dialog.dismiss();
                remotePanel.connectToServer(server);
            });
        });
        
        dialog.show();
    }

    /**
     * Checks the guest button, unchecks the other, hides the credential fields and swaps the card
     * strokes. It is static because it works only on its arguments.
     */
    private static void setGuestLoginState(RadioButton checkedButton, RadioButton uncheckedButton,
            LinearLayout layoutCredentials, MaterialCardView selectedCard, int selectedColor,
            MaterialCardView unselectedCard, int unselectedColor) {
        checkedButton.setChecked(true);
        uncheckedButton.setChecked(false);
        layoutCredentials.setVisibility(View.GONE);
        selectedCard.setStrokeColor(selectedColor);
        unselectedCard.setStrokeColor(unselectedColor);
    }

    /**
     * Same steps as setGuestLoginState, except the credential fields are made visible.
     */
    private static void setCredentialLoginState(RadioButton checkedButton, RadioButton uncheckedButton,
            LinearLayout layoutCredentials, MaterialCardView selectedCard, int selectedColor,
            MaterialCardView unselectedCard, int unselectedColor) {
        checkedButton.setChecked(true);
        uncheckedButton.setChecked(false);
        layoutCredentials.setVisibility(View.VISIBLE);
        selectedCard.setStrokeColor(selectedColor);
        unselectedCard.setStrokeColor(unselectedColor);
    }
    
    private void showNewFolderDialog() {
        Context context = getContext();
        if (context == null) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_new_folder, null);
        
        TextInputEditText etFolderName = dialogView.findViewById(R.id.etFolderName);
        
        builder.setView(dialogView)
                .setPositiveButton(R.string.text_ftp_create, (dialog, which) -> {
                    String folderName = etFolderName.getText().toString().trim();
                    // An empty or whitespace-only name is ignored without a message. The dialog
                    // closes either way, since it uses the builder's standard button listener.
                    if (!folderName.isEmpty()) {
                        remotePanel.createFolder(folderName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    private void showDisconnectConfirmDialog() {
        Context context = getContext();
        if (context == null) return;
        
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_smb_disconnect)
                .setMessage(R.string.text_smb_disconnect_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Running transfers are cancelled before remotePanel.disconnect runs. When
                    // nothing is transferring, it goes straight to disconnect.
                    if (transferService != null && transferService.isTransferring()) {
                        transferService.cancelAllTransfers();
                    }
                    remotePanel.disconnect();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showDuplicateDialog(SmbTransferTask task,
                                     SmbTransferService.FileExistsInfo existingFile,
                                     SmbTransferService.FileExistsInfo incomingFile) {
        Context context = getContext();
        if (context == null) return;

        // The dialog cannot be cancelled, so the user must pick one of the three actions. Each
        // choice is sent back to the service under the task's id as OVERWRITE, SKIP or RENAME.
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_smb_file_exists)
                .setMessage(getString(R.string.text_smb_file_exists_message_fmt, existingFile.name))
                .setPositiveButton(R.string.text_smb_overwrite,
                        (dialog, which) -> transferService.respondToDuplicate(
                                task.getTaskId(), SmbTransferTask.DuplicateAction.OVERWRITE, false))
                .setNegativeButton(R.string.text_smb_skip,
                        (dialog, which) -> transferService.respondToDuplicate(
                                task.getTaskId(), SmbTransferTask.DuplicateAction.SKIP, false))
                .setNeutralButton(R.string.text_rename,
                        (dialog, which) -> transferService.respondToDuplicate(
                                task.getTaskId(), SmbTransferTask.DuplicateAction.RENAME, false))
                .setCancelable(false)
                .show();
    }
    
    private void showServerMenu(SmbServer server, View anchor) {
        Context context = getContext();
        if (context == null) return;
        
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        // Item ids 1 to 3 belong to this popup only and are matched in the switch below. Any other
        // id returns false.
        popupMenu.getMenu().add(0, 1, 0, R.string.text_smb_connect);
        popupMenu.getMenu().add(0, 2, 1, R.string.text_smb_edit_server);
        popupMenu.getMenu().add(0, 3, 2, R.string.text_smb_remove_server);
        
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    remotePanel.connectToServer(server);
                    return true;
                case 2:
                    showEditServerDialog(server);
                    return true;
                case 3:
                    confirmDeleteServer(server);
                    return true;
            }
            return false;
        });
        
        popupMenu.show();
    }
    
    private void showFileContextMenu(SmbFileInfo file, View anchor) {
        Context context = getContext();
        if (context == null) return;
        
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        // Download here queues the file into the local panel's current directory, through the same
        // path as the panel's own download request.
        popupMenu.getMenu().add(0, 1, 0, R.string.text_download);
        popupMenu.getMenu().add(0, 2, 1, R.string.text_delete);
        popupMenu.getMenu().add(0, 3, 2, R.string.text_rename);
        
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    downloadSingleFile(file);
                    return true;
                case 2:
                    confirmDeleteFile(file);
                    return true;
                case 3:
                    showRenameDialog(file);
                    return true;
            }
            return false;
        });
        
        popupMenu.show();
    }

    private void showLocalFileContextMenu(File file, View anchor) {
        Context context = getContext();
        if (context == null) return;

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        MenuItem uploadItem = popupMenu.getMenu().add(0, 1, 0, R.string.text_upload);
        // The upload item is still shown when no server is connected, but it is disabled.
        if (!remotePanel.isConnected()) {
            uploadItem.setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                uploadSingleLocalFile(file);
                return true;
            }
            return false;
        });

        popupMenu.show();
    }

    private void uploadSingleLocalFile(File file) {
        if (!remotePanel.isConnected()) {
            showError(getString(R.string.text_smb_not_connected));
            return;
        }
        // The upload target is the remote panel's current path on its current server. The file's
        // length is read now and passed as the task's size.
        String remotePath = remotePanel.getFullRemotePath();
        SmbServer server = remotePanel.getCurrentServer();
        transferService.addUploadTask(
                server, remotePath, file.getAbsolutePath(), file.getName(), file.length());
    }

    private void showRenameDialog(SmbFileInfo file) {
        Context context = getContext();
        if (context == null) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_rename, null);
        
        TextView tvCurrentName = dialogView.findViewById(R.id.tvCurrentName);
        TextInputEditText etNewName = dialogView.findViewById(R.id.etNewName);
        
        tvCurrentName.setText(file.getName());
        // The field starts with the current name. On confirm, an empty or unchanged name does
        // nothing.
        etNewName.setText(file.getName());
        
        builder.setView(dialogView)
                .setPositiveButton(R.string.text_ftp_rename, (dialog, which) -> {
                    String newName = etNewName.getText().toString().trim();
                    if (!newName.isEmpty() && !newName.equals(file.getName())) {
                        renameFile(file, newName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    private void showError(String message) {
        // Skips the toast without notice when the fragment has no context. The long duration gives
        // error text more time on screen.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
    
    // ========== Transfer Operations ==========
    
    private void bindTransferService() {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, SmbTransferService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running. The binder
            // arrives later through serviceConnection, so transferService is still unset right
            // after this call.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    private void unbindTransferService() {
        // Unbinds only when serviceBound is true. If the context is gone, the flag is left set.
        if (serviceBound) {
            Context context = getContext();
            if (context != null) {
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
        }
    }
    
    private void uploadSelectedFiles() {
        if (!remotePanel.isConnected()) {
            showError(getString(R.string.text_smb_not_connected));
            return;
        }
        
        Set<File> selectedFiles = localPanel.getSelectedFiles();
        // An empty selection shows an error instead of silently queuing nothing.
        if (selectedFiles.isEmpty()) {
            showError(getString(R.string.text_no_files_selected));
            return;
        }
        
        String remotePath = remotePanel.getFullRemotePath();
        SmbServer server = remotePanel.getCurrentServer();
        
        for (File file : selectedFiles) {
            // Directories are skipped, and each regular file becomes its own upload task into the
            // remote panel's current path. For example, selecting two files and one folder queues
            // two tasks.
            if (!file.isDirectory()) {
                transferService.addUploadTask(
                        server,
                        remotePath,
                        file.getAbsolutePath(),
                        file.getName(),
                        file.length()
                );
            }
        }
        
        // The selection is cleared after queuing, and the buttons are then updated to match the
        // cleared selection.
        localPanel.clearSelection();
        updateTransferButtons();
    }
    
    private void downloadSelectedFiles() {
        if (!remotePanel.isConnected()) {
            showError(getString(R.string.text_smb_not_connected));
            return;
        }
        
        Set<SmbFileInfo> selectedFiles = remotePanel.getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            showError(getString(R.string.text_no_files_selected));
            return;
        }
        
        // Every selected remote file downloads into the local panel's current directory, read once
        // before the loop.
        String localPath = localPanel.getCurrentDirectory().getAbsolutePath();
        SmbServer server = remotePanel.getCurrentServer();
        
        for (SmbFileInfo file : selectedFiles) {
            // As with uploads, remote directories are skipped and each file is queued as its own
            // task with its full remote path and size.
            if (!file.isDirectory()) {
                transferService.addDownloadTask(
                        server,
                        file.getFullPath(),
                        localPath,
                        file.getName(),
                        file.getSize()
                );
            }
        }
        
        remotePanel.clearSelection();
        updateTransferButtons();
    }
    
    private void downloadSingleFile(SmbFileInfo file) {
        // Returns without any message when no server is connected.
        if (!remotePanel.isConnected()) {
            return;
        }
        
        String localPath = localPanel.getCurrentDirectory().getAbsolutePath();
        SmbServer server = remotePanel.getCurrentServer();
        
        transferService.addDownloadTask(
                server,
                file.getFullPath(),
                localPath,
                file.getName(),
                file.getSize()
        );
    }
    
    private void renameFile(SmbFileInfo file, String newName) {
        SmbServer server = remotePanel.getCurrentServer();
        
        // With no executor, the rename is skipped without feedback.
        if (executor == null) {
            return;
        }
        // The server is read on the main thread. The SMB call runs on the executor, and its
        // boolean result is posted back to the main thread.
        executor.execute(() -> {
            boolean success = smbManager.rename(server, file.getFullPath(), newName);
            mainHandler.post(() -> {
                // By the time the background call returns the fragment may be detached, so the
                // result is dropped unless it is still added and has a context.
                if (!isAdded()) return;
                Context context = getContext();
                if (context == null) return;
                
                if (success) {
                    Toast.makeText(context, R.string.text_smb_file_renamed, Toast.LENGTH_SHORT).show();
                    remotePanel.refresh();
                } else {
                    showError(getString(R.string.text_smb_rename_failed));
                }
            });
        });
    }
    
    private void confirmDeleteFile(SmbFileInfo file) {
        Context context = getContext();
        if (context == null) return;
        
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_delete)
                .setMessage(getString(R.string.text_smb_delete_file_confirm_fmt, file.getName()))
                .setPositiveButton(R.string.text_delete, (dialog, which) -> {
                    deleteRemoteFile(file);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    private void confirmDeleteSelected() {
        // Local selections count toward the total, but only a remote selection opens the dialog,
        // so a local-only selection does nothing here. For example, 2 remote and 3 local selected
        // asks to delete 2.
        int remoteCount = remotePanel.getSelectedCount();
        int localCount = localPanel.getSelectedCount();
        int totalCount = remoteCount + localCount;
        
        if (totalCount <= 0) {
            return;
        }
        
        if (remoteCount > 0) {
            Context context = getContext();
            if (context == null) return;
            
            new AlertDialog.Builder(context)
                    .setTitle(R.string.text_delete)
                    .setMessage(getString(R.string.text_delete_confirm_multiple, remoteCount))
                    .setPositiveButton(R.string.text_delete, (dialog, which) -> {
                        deleteSelectedRemoteFiles();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
    
    private void deleteRemoteFile(SmbFileInfo file) {
        SmbServer server = remotePanel.getCurrentServer();
        
        if (executor == null) {
            return;
        }
        // Follows the same background pattern as renameFile and refreshes the remote panel only on
        // success.
        executor.execute(() -> {
            boolean success = smbManager.delete(server, file.getFullPath());
            mainHandler.post(() -> {
                if (!isAdded()) return;
                Context context = getContext();
                if (context == null) return;
                
                if (success) {
                    Toast.makeText(context, R.string.text_smb_file_deleted, Toast.LENGTH_SHORT).show();
                    remotePanel.refresh();
                } else {
                    showError(getString(R.string.text_smb_delete_failed));
                }
            });
        });
    }
    
    private void deleteSelectedRemoteFiles() {
        // The selection and server are captured on the main thread before the loop moves to the
        // executor.
        Set<SmbFileInfo> selectedFiles = remotePanel.getSelectedFiles();
        SmbServer server = remotePanel.getCurrentServer();
        
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // A failed delete is simply not counted, and the loop continues with the remaining
            // files. For example, 5 selected with 1 failure reports 4.
            int deleted = 0;
            for (SmbFileInfo file : selectedFiles) {
                if (smbManager.delete(server, file.getFullPath())) {
                    deleted++;
                }
            }
            
            final int finalDeleted = deleted;
            mainHandler.post(() -> {
                if (!isAdded()) return;
                Context context = getContext();
                if (context == null) return;
                
                // The count is placed directly before the resource text, for example 4 followed by
                // that string.
                Toast.makeText(context, 
                        finalDeleted + getString(R.string.text_smb_deleted_count), 
                        Toast.LENGTH_SHORT).show();
                // The selection is cleared and the list refreshed whatever the count, including
                // when every delete failed.
                remotePanel.clearSelection();
                remotePanel.refresh();
            });
        });
    }
    
    // ========== Selection Mode ==========
    
    private void updateSelectionUI(int selectedCount, boolean isRemote) {
        // Any count above zero shows the bar with that count, whichever panel it came from.
        if (selectedCount > 0) {
            cardSelectionBar.setVisibility(View.VISIBLE);
            tvSelectedCount.setText(selectedCount + getString(R.string.text_smb_selected_count));
        } else {
            // Hide the bar only when the other panel has no selection either
            if ((isRemote && localPanel.getSelectedCount() == 0)
                    || (!isRemote && remotePanel.getSelectedCount() == 0)) {
                // For example, if the remote count drops to 0 while the local panel still has 2
                // selected, the bar stays. It hides only when the local count is also 0.
                cardSelectionBar.setVisibility(View.GONE);
            }
        }
    }
    
    private void exitSelectionMode() {
        // Both panels leave selection mode, the bar hides and the buttons refresh together, so the
        // three stay in step.
        remotePanel.setSelectionMode(false);
        localPanel.setSelectionMode(false);
        cardSelectionBar.setVisibility(View.GONE);
        updateTransferButtons();
    }
    
    // ========== Transfer Bar UI ==========
    
    private void updateTransferButtons() {
        boolean remoteConnected = remotePanel.isConnected();
        int remoteSelected = remotePanel.getSelectedCount();
        int localSelected = localPanel.getSelectedCount();
        
        // Enable/disable buttons based on connection and selection
        btnDownload.setEnabled(remoteConnected && remoteSelected > 0);
        // For example, connected with 2 remote and 0 local selected enables only Download. When
        // disconnected, both buttons are disabled whatever the selection.
        btnUpload.setEnabled(remoteConnected && localSelected > 0);
        
        // Show the combined selection count unless transfer progress is visible
        int totalSelected = remoteSelected + localSelected;
        // While progress is visible and the total is nonzero, the count layout is left as is, so
        // it stays hidden during transfers. With no transfer running, 3 selected shows 3.
        if (totalSelected > 0 && layoutTransferProgress.getVisibility() != View.VISIBLE) {
            layoutSelectedCount.setVisibility(View.VISIBLE);
            tvSelectedCountTransfer.setText(String.valueOf(totalSelected));
        } else if (totalSelected == 0) {
            layoutSelectedCount.setVisibility(View.GONE);
        }
    }

    private void handleDuplicateDetected(SmbTransferTask task,
                                         SmbTransferService.FileExistsInfo existingFile,
                                         SmbTransferService.FileExistsInfo incomingFile) {
        if (!isAdded()) return;
        showDuplicateDialog(task, existingFile, incomingFile);
    }

    private void handleTransferStarted(SmbTransferTask task) {
        if (!isAdded()) return;
        
        // Showing progress hides the selection count. handleAllTransfersCompleted reverses both.
        layoutTransferProgress.setVisibility(View.VISIBLE);
        layoutSelectedCount.setVisibility(View.GONE);
        // The file name is appended directly after the resource text.
        tvTransferStatus.setText(getString(R.string.text_smb_transferring_file) + task.getFileName());
    }
    
    private void handleTransferProgress(int percent, SmbTransferTask task) {
        if (!isAdded()) return;
        
        // The status text is replaced on every progress event with the percent and the file name.
        tvTransferStatus.setText(getString(R.string.text_smb_transfer_progress_fmt, percent, task.getFileName()));
    }
    
    private void handleTransferCompleted(SmbTransferTask task) {
        if (!isAdded()) return;
        
        // Refreshes the panel that received the file: the local panel for downloads, the remote
        // panel for uploads.
        if (task.isDownload()) {
            localPanel.refresh();
        } else {
            remotePanel.refresh();
        }
    }
    
    private void handleTransferFailed(SmbTransferTask task, String error) {
        if (!isAdded()) return;
        
        // The message is the resource text, the file name, a dash and the error string from the
        // service.
        showError(getString(R.string.text_smb_transfer_failed) + task.getFileName() + " - " + error);
    }
    
    private void handleAllTransfersCompleted(int errorCount, int completedCount) {
        if (!isAdded()) return;
        
        // Progress must be hidden before updateTransferButtons runs, because that method shows the
        // selection count only while progress is not visible.
        layoutTransferProgress.setVisibility(View.GONE);
        updateTransferButtons();
        
        Context context = getContext();
        if (context == null) return;
        
        // With zero errors, a short toast shows the completed count before the resource text.
        // Otherwise, a long toast ends with the error count.
        if (errorCount == 0) {
            Toast.makeText(context, 
                    completedCount + getString(R.string.text_smb_transfer_complete_count), 
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,
                    getString(R.string.text_smb_transfer_complete_with_errors) + errorCount,
                    Toast.LENGTH_LONG).show();
        }
    }
}
