/*
 * Hosts a two-panel transfer screen: a remote panel that lists saved FTP, FTPS and SFTP servers
 * and browses the connected one, and a local panel that browses device folders. Panel callbacks
 * feed selection counts into the transfer bar and the bottom selection bar. Uploads and downloads
 * become tasks for a bound transfer service, whose callback reports completions back here to drive
 * the progress text. Network and disk work such as connection tests, folder creation, renames,
 * deletes and folder scans runs on a cached thread pool and posts results to a main-looper
 * handler, most of them checking isAdded first. The service is bound in onStart and unbound in
 * onStop, and because binding is asynchronous, most transfer starters retry once after 500 ms when
 * the service reference is still null.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.ftp.ConnectionType;
import com.tordaro.SmartFileManager.ftp.DuplicateAction;
import com.tordaro.SmartFileManager.ftp.DuplicateFileDialog;
import com.tordaro.SmartFileManager.ftp.FtpFileInfo;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.ftp.FtpLogAdapter;
import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.ftp.FtpSessionLog;
import com.tordaro.SmartFileManager.ftp.FtpTransferService;
import com.tordaro.SmartFileManager.ftp.RemoteServerManager;
import com.tordaro.SmartFileManager.ftp.SshKeyManager;
import com.tordaro.SmartFileManager.ftp.TransferTask;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FTP/SFTP Fragment with a local and a remote file panel
 */
@SuppressWarnings("deprecation")
public class FtpFragment extends Fragment implements BackPressHandler,
        DuplicateFileDialog.DuplicateDialogCallback {

    /**
     * Both tags are passed together to every Logger call in this class: the first carries the
     * class name and the second a shared category.
     */
    private static final String LOG_TAG1 = "FtpFragment";
    private static final String LOG_TAG2 = "FM";

    // Managers
    private RemoteServerManager serverManager;
    /**
     * Obtained in initManagers and used only by onKeyFileSelected to import a picked private key.
     */
    private SshKeyManager keyManager;
    /**
     * A cached pool created in onCreate and shut down in onDestroy; each method that submits work
     * to it checks for null first.
     */
    private ExecutorService executor;
    /**
     * Main-looper handler that brings worker results and the delayed service retries back to the
     * UI thread; onDestroyView removes everything still queued on it.
     */
    private Handler mainHandler;

    // Panels
    private FtpRemotePanel remotePanel;
    private FtpLocalPanel localPanel;

    // Transfer bar views
    private Button btnUpload, btnDownload;
    /**
     * The selected-count row is hidden while the transfer-progress row is shown, and
     * updateTransferButtons shows it again once a selection exists.
     */
    private LinearLayout layoutSelectedCount, layoutTransferProgress;
    private TextView tvSelectedCount, tvTransferStatus;

    // Selection bar views (bottom)
    private MaterialCardView cardSelectionBar;
    private TextView tvSelectionCount;
    /**
     * Close leaves selection mode on both panels, select-all acts on whichever panel is in
     * selection mode, and delete asks for confirmation covering both panels' selections.
     */
    private ImageButton btnCloseSelection, btnSelectAll, btnDeleteSelected;

    // Key file picker launcher, and the key path field of the open server dialog it fills
    private ActivityResultLauncher<String[]> keyFilePicker;
    /**
     * Set each time showAddServerDialog runs and never cleared, so a picker result always lands in
     * the key field of the dialog opened last.
     */
    private TextInputEditText etPickedKeyPath;

    // Transfer service binding
    private FtpTransferService transferService;
    /**
     * True from onServiceConnected until unbind or a lost connection; transferService is non-null
     * over the same span, and the transfer starters test that reference rather than this flag.
     */
    private boolean serviceBound = false;
    /**
     * Batch counters behind the progress text: showTransferProgress sets the total and zeroes the
     * completed count, onSingleTransferCompleted increments completed, and hideTransferProgress
     * zeroes both.
     */
    private int totalTransferCount = 0;
    private int completedTransferCount = 0;
    /**
     * Set by showTransferProgress and cleared by hideTransferProgress.
     */
    private boolean isTransferring = false;

    /**
     * Returns an empty string instead of calling getString when the fragment has no context,
     * because getString needs an attached fragment; the service callbacks use it because they can
     * fire after the user has left the screen.
     */
    private String getSafeString(int resId, Object... formatArgs) {
        if (isFragmentAttached()) {
            return getString(resId, formatArgs);
        }
        return "";
    }

    /**
     * Same guard as the formatted overload, for strings without arguments.
     */
    private String getSafeString(int resId) {
        if (isFragmentAttached()) {
            return getString(resId);
        }
        return "";
    }

    /**
     * Receives the service once bindService completes; the cast assumes the bound service hands
     * back an FtpTransferService.TransferBinder.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FtpTransferService.TransferBinder binder = (FtpTransferService.TransferBinder) service;
            transferService = binder.getService();
            // The server manager and the shared transferCallback are handed over on every connect,
            // so a bind after a later onStart wires them again.
            transferService.setServerManager(serverManager);
            transferService.setCallback(transferCallback);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection to the service is lost, not on unbindService;
            // clearing the reference makes the transfer starters bind again and take their
            // delayed-retry path.
            serviceBound = false;
            transferService = null;
        }
    };

    /**
     * Receives per-task events from the service: starts, completions and failures go to the
     * session log, a duplicate conflict opens a dialog, and the final all-done event hides the
     * progress row and refreshes both panels.
     */
    private final FtpTransferService.TransferCallback transferCallback = new FtpTransferService.TransferCallback() {
        @Override
        public void onTransferStarted(TransferTask task) {
            if (task.isDownload()) {
                FtpSessionLog.getInstance().logDownloadStart(task.getFileName(), task.getFileSize());
            } else {
                FtpSessionLog.getInstance().logUploadStart(task.getFileName(), task.getFileSize());
            }
        }

        // Byte-level progress is ignored; the progress text only counts finished files.
        @Override
        public void onTransferProgress(TransferTask task, int percent, long bytesTransferred, long totalBytes) {
        }

        @Override
        public void onTransferCompleted(TransferTask task) {
            if (task.isDownload()) {
                FtpSessionLog.getInstance().logDownloadComplete(task.getFileName());
            } else {
                FtpSessionLog.getInstance().logUploadComplete(task.getFileName());
            }
            // Only successful completions advance the counter shown as "n of total"; failed or
            // cancelled tasks leave it unchanged.
            onSingleTransferCompleted();
        }

        @Override
        public void onTransferFailed(TransferTask task, String error) {
            if (task.isDownload()) {
                FtpSessionLog.getInstance().logDownloadFailed(task.getFileName(), error);
            } else {
                FtpSessionLog.getInstance().logUploadFailed(task.getFileName(), error);
            }
            // A failure is logged but not toasted here; the summary toast in
            // onAllTransfersCompleted carries the service's error count.
            Logger.e(LOG_TAG1, LOG_TAG2, "Transfer failed: " + task.getFileName() + " - " + error);
        }

        @Override
        public void onTransferCancelled(TransferTask task) {
            FtpSessionLog.getInstance().log(FtpSessionLog.LogType.WARNING,
                    "Transfer cancelled: " + task.getFileName(), null);
        }

        @Override
        public void onDuplicateDetected(TransferTask task, FtpTransferService.FileExistsInfo existingInfo,
                                        FtpTransferService.FileExistsInfo newFileInfo) {
            // The task id travels into the dialog and comes back through onActionSelected or
            // onDialogCancelled, which answer the service for that same task.
            showDuplicateDialog(task.getTaskId(), existingInfo, newFileInfo);
        }

        @Override
        public void onAllTransfersCompleted(int successCount, int errorCount) {
            // The all-done event can arrive after the user has left the screen; without an
            // attached fragment there is nothing to toast or refresh.
            if (!isFragmentAttached()) {
                return;
            }
            hideTransferProgress();
            String message;
            if (errorCount == 0) {
                // Chooses between two summaries: 4 successes and 0 errors use the all-complete
                // text, while 4 successes and 1 error use the with-errors text filled with both
                // counts.
                message = getSafeString(R.string.text_ftp_transfer_all_complete, successCount);
            } else {
                message = getSafeString(R.string.text_ftp_transfer_complete_with_errors, successCount, errorCount);
            }
            showToast(message);

            // Refresh panels
            if (localPanel != null) localPanel.refresh();
            // Both panels are refreshed because uploads change the remote listing and downloads
            // change the local one.
            if (remotePanel != null) remotePanel.refresh();
        }
    };

    /**
     * Sets up what must exist before the view: the worker pool, the main handler and the document
     * picker. Activity-result registration has to happen before the fragment is started, which is
     * why it is done here and not when the browse button is pressed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the session log, refresh and disconnect actions.
        setHasOptionsMenu(true);

        // Initialize thread pool
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());

        // Initialize key file picker
        keyFilePicker = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                this::onKeyFileSelected
        );
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ftp, container, false);

        // The order matters: views first, then the managers, then panel wiring that needs both,
        // then the server list, which reads from the server manager.
        initViews(rootView);
        // serverManager must be set before setupPanels hands it to the remote panel and before
        // loadServers reads from it.
        initManagers();
        setupPanels();
        setupTransferBar();

        // Load servers
        loadServers();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the screen view once the view exists and the context is available.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView(
                "FILE_FtpFragment",
                "FILE_FtpFragment");
    }

    /**
     * Pairs with the unbind in onStop; startTransferService binds again only when serviceBound is
     * false.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Bind to transfer service when fragment starts
        bindTransferService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbind from transfer service when fragment stops
        unbindTransferService();
    }

    /**
     * Transfer bar children are looked up inside the transferBar view, while the selection bar
     * children are looked up from the root view.
     */
    private void initViews(View rootView) {
        remotePanel = rootView.findViewById(R.id.remotePanel);
        localPanel = rootView.findViewById(R.id.localPanel);

        // Transfer bar views
        View transferBar = rootView.findViewById(R.id.transferBar);
        btnUpload = transferBar.findViewById(R.id.btnUpload);
        btnDownload = transferBar.findViewById(R.id.btnDownload);
        layoutSelectedCount = transferBar.findViewById(R.id.layoutSelectedCount);
        tvSelectedCount = transferBar.findViewById(R.id.tvSelectedCount);
        layoutTransferProgress = transferBar.findViewById(R.id.layoutTransferProgress);
        tvTransferStatus = transferBar.findViewById(R.id.tvTransferStatus);

        // Selection bar views
        cardSelectionBar = rootView.findViewById(R.id.cardSelectionBar);
        tvSelectionCount = rootView.findViewById(R.id.tvSelectedCount);
        btnCloseSelection = rootView.findViewById(R.id.btnCloseSelection);
        btnSelectAll = rootView.findViewById(R.id.btnSelectAll);
        btnDeleteSelected = rootView.findViewById(R.id.btnDeleteSelected);
    }

    private void initManagers() {
        if (getContext() != null) {
            serverManager = RemoteServerManager.getInstance(getContext());
            keyManager = SshKeyManager.getInstance();
            // Installs confirmHostKey as the server manager's host key check, so a connection to
            // an unknown SFTP host asks the user before it continues.
            serverManager.setHostKeyVerifier(this::confirmHostKey);
        }
    }

    /**
     * Asks the user whether to trust an SFTP host key seen for the first time. This runs on the
     * connecting worker thread, which waits for the answer; a fragment without a context rejects.
     */
    private boolean confirmHostKey(String hostname, String fingerprint) {
        // The latch holds the connecting thread until the dialog closes, and the one-element array
        // lets the button lambda hand the answer out. Because the method blocks, it must not run
        // on the main thread, which is the thread that shows the dialog.
        CountDownLatch answered = new CountDownLatch(1);
        boolean[] accepted = {false};
        // Its own handler, so onDestroyView's clearing of mainHandler cannot drop the question.
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = getContext();
            if (context == null) {
                answered.countDown();
                return;
            }
            // Trust, cancel, back and outside taps all go through the dismiss listener, and
            // AlertDialog runs the trust click before dismissing, so accepted is already set when
            // the latch opens.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.text_ftp_host_key_title)
                    .setMessage(getString(R.string.text_ftp_host_key_message, hostname, fingerprint))
                    .setPositiveButton(R.string.text_ftp_host_key_trust, (dialog, which) -> accepted[0] = true)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(dialog -> answered.countDown())
                    .show();
        });
        try {
            // await has no timeout, so the connection attempt waits for as long as the dialog
            // stays open.
            answered.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored for the caller, and the answer recorded so far,
            // normally false, is returned.
            Thread.currentThread().interrupt();
        }
        return accepted[0];
    }

    /**
     * Connects both panels' callbacks to this fragment and wires the bottom selection bar; most
     * panel events that can change the selection, the listing or the connection end in
     * updateTransferButtons.
     */
    private void setupPanels() {
        // Setup remote panel
        remotePanel.setServerManager(serverManager);
        remotePanel.setCallback(new FtpRemotePanel.RemotePanelCallback() {
            @Override
            public void onServerConnected(FtpServer server) {
                // Connection events can arrive after the fragment has left its activity, so the
                // menu refresh and the log entry are skipped then.
                if (isAdded() && getActivity() != null) {
                    updateTransferButtons();
                    // Rebuilds the options menu so that refresh and disconnect appear only while
                    // connected.
                    getActivity().invalidateOptionsMenu();

                    // Log successful connection
                    FtpSessionLog.getInstance().logConnect(
                            server.getEffectiveDisplayName(),
                            server.getHostname(),
                            server.getPort()
                    );
                }
            }

            @Override
            public void onServerDisconnected() {
                if (isAdded() && getActivity() != null) {
                    updateTransferButtons();
                    getActivity().invalidateOptionsMenu();

                    // Log disconnection
                    FtpSessionLog.getInstance().logDisconnect("Server");
                }
            }

            @Override
            public void onFilesLoaded(List<FtpFileInfo> files) {
                updateTransferButtons();
            }

            @Override
            public void onFileSelected(FtpFileInfo file, boolean isSelected) {
                // Selection changed
            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                // The bottom bar shows the count reported by this panel alone, while the transfer
                // bar shows the sum of both panels.
                updateSelectionUI(selectedCount, true);
            }

            @Override
            public void onAddServerRequested() {
                // A null server opens the dialog in add mode; onEditServerRequested passes the
                // server so that the dialog is pre-filled.
                showAddServerDialog(null);
            }

            @Override
            public void onEditServerRequested(FtpServer server) {
                showAddServerDialog(server);
            }

            @Override
            public void onDeleteServerRequested(FtpServer server) {
                confirmDeleteServer(server);
            }

            @Override
            public void onServerMenuClicked(FtpServer server, View anchor) {
                showServerContextMenu(server, anchor);
            }

            @Override
            public void onFileContextMenu(FtpFileInfo file, View anchor) {
                showRemoteFileContextMenu(file, anchor);
            }

            @Override
            public void onNewFolderRequested() {
                // Remote folder creation uses the styled dialog with isRemote true; the local
                // panel's request passes false.
                showStyledNewFolderDialog(true);
            }

            @Override
            public void onError(String message) {
                showError(message);
            }

            @Override
            public void onServerListChanged(List<FtpServer> servers) {
                updateTransferButtons();
            }
        });

        // Setup local panel
        localPanel.setCallback(new FtpLocalPanel.LocalPanelCallback() {
            @Override
            public void onDirectoryChanged(File directory) {
                updateTransferButtons();
            }

            @Override
            public void onFilesLoaded(List<File> files) {
                updateTransferButtons();
            }

            @Override
            public void onFileSelected(File file, boolean isSelected) {
                // Selection changed
            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                updateSelectionUI(selectedCount, false);
            }

            @Override
            public void onFileContextMenu(File file, View anchor) {
                showLocalFileContextMenu(file, anchor);
            }

            @Override
            public void onNewFolderRequested() {
                showLocalNewFolderDialog();
            }

            @Override
            public void onError(String message) {
                showError(message);
            }
        });

        // Selection bar buttons
        btnCloseSelection.setOnClickListener(v -> exitSelectionMode());
        btnSelectAll.setOnClickListener(v -> {
            // When both panels report selection mode, only the remote panel gets select-all,
            // because it is checked first.
            if (remotePanel.isSelectionMode()) {
                remotePanel.selectAll();
            } else if (localPanel.isSelectionMode()) {
                localPanel.selectAll();
            }
        });
        btnDeleteSelected.setOnClickListener(v -> confirmDeleteSelected());
    }

    /**
     * Buttons start enabled or disabled according to the panels' initial state through
     * updateTransferButtons.
     */
    private void setupTransferBar() {
        btnUpload.setOnClickListener(v -> uploadSelectedFiles());
        btnDownload.setOnClickListener(v -> downloadSelectedFiles());

        updateTransferButtons();
    }

    /**
     * Reads the saved list from the server manager and hands it to the remote panel; it runs again
     * after every save and delete, so the panel matches what was stored.
     */
    private void loadServers() {
        List<FtpServer> servers = serverManager.loadServers();
        remotePanel.setServers(servers);
    }

    /**
     * Derives all transfer bar state from the panels rather than from stored flags, so it can be
     * called after any change. Example: connected with 2 remote and 3 local items selected enables
     * both buttons and shows 5; disconnected with the same selection disables both buttons but
     * still shows 5.
     */
    private void updateTransferButtons() {
        boolean isConnected = remotePanel.isConnected();
        int remoteSelected = remotePanel.getSelectedCount();
        int localSelected = localPanel.getSelectedCount();

        // Download: Only remote files can be downloaded (disabled if not connected or no remote selection)
        btnDownload.setEnabled(isConnected && remoteSelected > 0);
        updateButtonDrawableTint(btnDownload, isConnected && remoteSelected > 0);

        // Upload: Local files can be uploaded (disabled if not connected or no local selection)
        btnUpload.setEnabled(isConnected && localSelected > 0);
        updateButtonDrawableTint(btnUpload, isConnected && localSelected > 0);

        // Show total selection count in the transfer bar (only when selection exists)
        int totalSelected = remoteSelected + localSelected;
        if (totalSelected > 0) {
            layoutSelectedCount.setVisibility(View.VISIBLE);
            tvSelectedCount.setText(String.valueOf(totalSelected));
        } else {
            layoutSelectedCount.setVisibility(View.GONE);
        }
    }

    /**
     * Recolors the button's icons to match its enabled state: the transfer text color when enabled
     * and the hint color otherwise. Without a context nothing changes.
     */
    private void updateButtonDrawableTint(Button button, boolean enabled) {
        Context context = getContext();
        if (context == null) return;

        int tintColor;
        if (enabled) {
            tintColor = ContextCompat.getColor(context, R.color.ftp_transfer_button_text);
        } else {
            tintColor = ContextCompat.getColor(context, R.color.text_hint);
        }

        // Tint all compound drawables
        Drawable[] drawables = button.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setTint(tintColor);
            }
        }

        // Also check relative drawables (for RTL)
        drawables = button.getCompoundDrawablesRelative();
        // Start and end drawables set through the relative APIs are returned by the relative
        // getter, so both arrays are tinted; a drawable found in both simply gets the same tint
        // twice.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setTint(tintColor);
            }
        }
    }

    /**
     * The bar is shown for a count above zero and hidden at zero; the transfer buttons are
     * re-derived either way.
     */
    private void updateSelectionUI(int count, boolean isRemote) {
        // Update buttons
        updateTransferButtons();

        // Show/hide selection bar
        if (count > 0) {
            cardSelectionBar.setVisibility(View.VISIBLE);
            tvSelectionCount.setText(count + getString(R.string.text_smb_selected_count));
        } else {
            cardSelectionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears selection mode on both panels at once because the bottom bar is shared, then re-reads
     * the counts for the transfer bar.
     */
    private void exitSelectionMode() {
        remotePanel.setSelectionMode(false);
        localPanel.setSelectionMode(false);
        cardSelectionBar.setVisibility(View.GONE);
        updateTransferButtons();
    }

    // ========== Server Dialog ==========

    private void showAddServerDialog(@Nullable FtpServer existingServer) {
        // Serves both add, with a null server, and edit. The label and behavior of Save depend on
        // testSucceeded: only after a successful test, or when editing a non-draft server, is the
        // entry saved as a full server; otherwise it is saved as a draft.
        Context context = getContext();
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_ftp_add_server, null);
        builder.setView(dialogView);
        builder.setTitle(existingServer == null ? R.string.text_ftp_add_server : R.string.text_ftp_edit_server);

        // Views
        ChipGroup chipGroupType = dialogView.findViewById(R.id.chipGroupConnectionType);
        Chip chipFtp = dialogView.findViewById(R.id.chipFtp);
        Chip chipFtpsExplicit = dialogView.findViewById(R.id.chipFtpsExplicit);
        Chip chipFtpsImplicit = dialogView.findViewById(R.id.chipFtpsImplicit);
        Chip chipSftp = dialogView.findViewById(R.id.chipSftp);
        TextInputEditText etDisplayName = dialogView.findViewById(R.id.etDisplayName);
        TextInputEditText etHostname = dialogView.findViewById(R.id.etHostname);
        TextInputEditText etPort = dialogView.findViewById(R.id.etPort);
        MaterialCheckBox cbAnonymous = dialogView.findViewById(R.id.cbAnonymous);
        TextInputEditText etUsername = dialogView.findViewById(R.id.etUsername);
        TextInputEditText etPassword = dialogView.findViewById(R.id.etPassword);
        LinearLayout layoutPrivateKey = dialogView.findViewById(R.id.layoutPrivateKey);
        MaterialCheckBox cbUsePrivateKey = dialogView.findViewById(R.id.cbUsePrivateKey);
        LinearLayout layoutPrivateKeyFields = dialogView.findViewById(R.id.layoutPrivateKeyFields);
        TextInputEditText etPrivateKeyPath = dialogView.findViewById(R.id.etPrivateKeyPath);
        AppCompatButton btnBrowseKey = dialogView.findViewById(R.id.btnBrowseKey);
        TextInputEditText etKeyPassphrase = dialogView.findViewById(R.id.etKeyPassphrase);
        MaterialCheckBox cbPassiveMode = dialogView.findViewById(R.id.cbPassiveMode);
        TextView tvPassiveModeHint = dialogView.findViewById(R.id.tvPassiveModeHint);
        TextInputEditText etInitialPath = dialogView.findViewById(R.id.etInitialPath);
        AppCompatButton btnTestConnection = dialogView.findViewById(R.id.btnTestConnection);
        AppCompatButton btnSave = dialogView.findViewById(R.id.btnSaveServer);
        TextView tvTestStatus = dialogView.findViewById(R.id.tvTestStatus);
        TextView tvError = dialogView.findViewById(R.id.tvError);

        // Track test result
        final boolean[] testSucceeded = {false};

        // Connection type change
        chipGroupType.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // Any type change resets the port field to that type's default, shows the key options
            // only for SFTP and the anonymous and passive-mode options only for the other types,
            // and invalidates an earlier successful test because that test used another type.
            ConnectionType type = getSelectedConnectionType(chipFtp, chipFtpsExplicit, chipFtpsImplicit, chipSftp);
            etPort.setText(String.valueOf(type.getDefaultPort()));

            boolean isSftp = type.isSftp();
            layoutPrivateKey.setVisibility(isSftp ? View.VISIBLE : View.GONE);
            cbAnonymous.setVisibility(isSftp ? View.GONE : View.VISIBLE);
            cbPassiveMode.setVisibility(isSftp ? View.GONE : View.VISIBLE);
            tvPassiveModeHint.setVisibility(isSftp ? View.GONE : View.VISIBLE);

            // Reset test result and switch the save button back to 'Save as Draft'
            testSucceeded[0] = false;
            btnSave.setText(R.string.text_ftp_save_as_draft);
            tvTestStatus.setVisibility(View.GONE);
        });

        // Private key checkbox change
        cbUsePrivateKey.setOnCheckedChangeListener((buttonView, isChecked) -> layoutPrivateKeyFields.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // Anonymous checkbox change
        cbAnonymous.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Anonymous login disables the credential fields but keeps their text, which
            // createServerFromDialog still reads and stores.
            etUsername.setEnabled(!isChecked);
            etPassword.setEnabled(!isChecked);
        });

        // Browse key button
        etPickedKeyPath = etPrivateKeyPath;
        // The picker accepts any MIME type; the chosen document arrives in onKeyFileSelected,
        // which writes the imported path into etPickedKeyPath.
        btnBrowseKey.setOnClickListener(v -> keyFilePicker.launch(new String[]{"*/*"}));

        // Pre-fill if editing
        if (existingServer != null) {
            // Pre-fill copies every stored field, including password and key passphrase, into the
            // dialog.
            etDisplayName.setText(existingServer.getDisplayName());
            etHostname.setText(existingServer.getHostname());
            etPort.setText(String.valueOf(existingServer.getPort()));
            etUsername.setText(existingServer.getUsername());
            etPassword.setText(existingServer.getPassword());
            cbAnonymous.setChecked(existingServer.isUseAnonymous());
            cbUsePrivateKey.setChecked(existingServer.isUsePrivateKey());
            etPrivateKeyPath.setText(existingServer.getPrivateKeyPath());
            etKeyPassphrase.setText(existingServer.getPrivateKeyPassphrase());
            cbPassiveMode.setChecked(existingServer.isPassiveMode());
            etInitialPath.setText(existingServer.getInitialPath());

            // A type without a matching case leaves the chips as the layout set them.
            switch (existingServer.getConnectionType()) {
                case FTP: chipFtp.setChecked(true); break;
                case FTPS_EXPLICIT: chipFtpsExplicit.setChecked(true); break;
                case FTPS_IMPLICIT: chipFtpsImplicit.setChecked(true); break;
                case SFTP: chipSftp.setChecked(true); break;
                default: break;
            }

            // Enable Save if existing server was not a draft
            if (!existingServer.isDraft()) {
                // A saved non-draft server counts as already tested, so Save keeps it non-draft
                // without a new test; this runs after the chip is checked, so it holds even if the
                // type listener reset the flag.
                testSucceeded[0] = true;
                btnSave.setText(R.string.text_ftp_save_server);
            }
        }

        builder.setNegativeButton(android.R.string.cancel, null);
        // The dialog is created but not shown before the buttons are wired, so that the save
        // handler can dismiss it.
        final AlertDialog dialog = builder.create();

        // Test Connection button click
        btnTestConnection.setOnClickListener(v -> {
            // The test uses the same builder as Save, so when editing, the dialog fields are
            // written into the existing server object before the test runs.
            FtpServer server = createServerFromDialog(dialogView, existingServer);
            if (server == null) {
                tvError.setText(R.string.text_ftp_error_hostname_required);
                tvError.setVisibility(View.VISIBLE);
                tvTestStatus.setVisibility(View.GONE);
                return;
            }
            tvError.setVisibility(View.GONE);
            // Disabled while the test runs so that only one test per dialog is in flight.
            btnTestConnection.setEnabled(false);
            btnTestConnection.setText(R.string.text_ftp_connecting);
            tvTestStatus.setText(R.string.text_ftp_test_status_testing);
            Context ctx = getContext();
            if (ctx != null) {
                tvTestStatus.setTextColor(ContextCompat.getColor(ctx, R.color.text_modern_secondary));
            }
            tvTestStatus.setVisibility(View.VISIBLE);
            if (executor == null) {
                return;
            }
            executor.execute(() -> {
                // testConnection blocks on the network, so it runs on the pool, and its result is
                // applied on the main thread.
                boolean testResult = serverManager.testConnection(server);
                mainHandler.post(() -> {
                    // If the fragment was removed in the meantime, the dialog views are left
                    // untouched.
                    if (!isAdded()) {
                        return;
                    }
                    btnTestConnection.setEnabled(true);
                    btnTestConnection.setText(R.string.text_ftp_test_connection);

                    if (testResult) {
                        testSucceeded[0] = true;
                        tvTestStatus.setText(R.string.text_ftp_test_status_success);
                        Context resultContext = getContext();
                        if (resultContext != null) {
                            tvTestStatus.setTextColor(ContextCompat.getColor(resultContext, R.color.success_color));
                        }
                        tvTestStatus.setVisibility(View.VISIBLE);
                        btnSave.setText(R.string.text_ftp_save_server);
                    } else {
                        // A failed test turns Save back into a draft save, even after an earlier
                        // test had succeeded.
                        testSucceeded[0] = false;
                        tvError.setText(R.string.text_ftp_connection_failed);
                        tvError.setVisibility(View.VISIBLE);
                        tvTestStatus.setVisibility(View.GONE);
                        btnSave.setText(R.string.text_ftp_save_as_draft);
                    }
                });
            });
        });

        // Save button click
        btnSave.setOnClickListener(v -> {
            FtpServer server;
            // A full save requires a hostname, and a draft save requires a display name or a
            // hostname. The draft flag is set on both paths, so editing can turn a draft into a
            // server after a good test, or save a server as a draft after a type change or failed
            // test.
            if (testSucceeded[0]) {
                server = createServerFromDialog(dialogView, existingServer);
                if (server == null) {
                    tvError.setText(R.string.text_ftp_error_hostname_required);
                    tvError.setVisibility(View.VISIBLE);
                    return;
                }
                server.setDraft(false);
            } else {
                server = createServerFromDialogAsDraft(dialogView, existingServer);
                if (server == null) {
                    tvError.setText(R.string.text_ftp_error_draft_empty);
                    tvError.setVisibility(View.VISIBLE);
                    return;
                }
                server.setDraft(true);
            }

            // Saving and then reloading the list keeps the remote panel in step with what the
            // manager stored.
            serverManager.saveServer(server);
            showToast(getString(testSucceeded[0] ? R.string.text_ftp_server_saved : R.string.text_ftp_server_draft_saved));
            loadServers();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Reads every field back by id from dialogView, so any handler holding the dialog view can
     * call it. Returns null for an empty trimmed hostname. When editing, the existing object is
     * updated in place and returned; otherwise a new FtpServer is built.
     */
    private FtpServer createServerFromDialog(View dialogView, @Nullable FtpServer existingServer) {
        Chip chipFtp = dialogView.findViewById(R.id.chipFtp);
        Chip chipFtpsExplicit = dialogView.findViewById(R.id.chipFtpsExplicit);
        Chip chipFtpsImplicit = dialogView.findViewById(R.id.chipFtpsImplicit);
        Chip chipSftp = dialogView.findViewById(R.id.chipSftp);
        TextInputEditText etDisplayName = dialogView.findViewById(R.id.etDisplayName);
        TextInputEditText etHostname = dialogView.findViewById(R.id.etHostname);
        TextInputEditText etPort = dialogView.findViewById(R.id.etPort);
        MaterialCheckBox cbAnonymous = dialogView.findViewById(R.id.cbAnonymous);
        TextInputEditText etUsername = dialogView.findViewById(R.id.etUsername);
        TextInputEditText etPassword = dialogView.findViewById(R.id.etPassword);
        MaterialCheckBox cbUsePrivateKey = dialogView.findViewById(R.id.cbUsePrivateKey);
        TextInputEditText etPrivateKeyPath = dialogView.findViewById(R.id.etPrivateKeyPath);
        TextInputEditText etKeyPassphrase = dialogView.findViewById(R.id.etKeyPassphrase);
        MaterialCheckBox cbPassiveMode = dialogView.findViewById(R.id.cbPassiveMode);
        TextInputEditText etInitialPath = dialogView.findViewById(R.id.etInitialPath);

        String hostname = getText(etHostname);
        if (hostname.isEmpty()) {
            return null;
        }

        FtpServer server = existingServer != null ? existingServer : new FtpServer();
        server.setConnectionType(getSelectedConnectionType(chipFtp, chipFtpsExplicit, chipFtpsImplicit, chipSftp));
        server.setDisplayName(getText(etDisplayName));
        server.setHostname(hostname);
        try {
            // A blank or non-numeric port such as "abc" falls back to the default port of the
            // selected type instead of failing the save.
            server.setPort(Integer.parseInt(getText(etPort)));
        } catch (NumberFormatException e) {
            // This relies on the connection type having been set before the port is parsed.
            server.setPort(server.getConnectionType().getDefaultPort());
        }
        server.setUseAnonymous(cbAnonymous.isChecked());
        server.setUsername(getText(etUsername));
        server.setPassword(getText(etPassword));
        server.setUsePrivateKey(cbUsePrivateKey.isChecked());
        server.setPrivateKeyPath(getText(etPrivateKeyPath));
        server.setPrivateKeyPassphrase(getText(etKeyPassphrase));
        server.setPassiveMode(cbPassiveMode.isChecked());
        server.setInitialPath(getText(etInitialPath));
        return server;
    }

    /**
     * A draft needs at least a display name or a hostname
     */
    private FtpServer createServerFromDialogAsDraft(View dialogView, @Nullable FtpServer existingServer) {
        // Refuses a draft when both the trimmed name and the trimmed hostname are empty, before
        // handing over to the full builder.
        TextInputEditText etDisplayName = dialogView.findViewById(R.id.etDisplayName);
        TextInputEditText etHostname = dialogView.findViewById(R.id.etHostname);
        String displayName = getText(etDisplayName);
        String hostname = getText(etHostname);
        if (displayName.isEmpty() && hostname.isEmpty()) {
            return null;
        }
        return createServerFromDialog(dialogView, existingServer);
    }

    /**
     * Item ids 1 and 2 belong to this popup only and are matched only in its own click listener.
     */
    private void showServerContextMenu(FtpServer server, View anchor) {
        Context context = getContext();
        if (context == null) return;

        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(0, 1, 0, R.string.text_ftp_edit);
        popup.getMenu().add(0, 2, 1, R.string.text_ftp_delete);
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == 1) {
                showAddServerDialog(server);
                return true;
            } else if (itemId == 2) {
                confirmDeleteServer(server);
                return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Reuses the shared delete-confirm layout with server data in the file fields: an SFTP or FTP
     * icon, the effective display name, and host and port joined by a colon, such as host:21.
     */
    private void confirmDeleteServer(FtpServer server) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        boolean isSftp = server.getConnectionType().isSftp();
        ivFileIcon.setImageResource(isSftp ? R.drawable.ic_server_sftp : R.drawable.ic_server_ftp);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context,
                isSftp ? R.color.ftp_sftp_icon_tint : R.color.ftp_server_icon_tint));
        tvFileName.setText(server.getEffectiveDisplayName());
        tvFileInfo.setText(server.getHostname() + ":" + server.getPort());

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Dismisses before deleting, so the dialog is gone before the toast and the list reload.
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteServer(server);
        });
        dialog.show();
    }

    /**
     * Removes the server through the manager, then reloads the list shown by the remote panel.
     */
    private void deleteServer(FtpServer server) {
        serverManager.deleteServer(server);
        showToast(getString(R.string.text_ftp_server_deleted));
        loadServers();
    }

    // ========== Key Picker ==========

    private void onKeyFileSelected(Uri uri) {
        // OpenDocument delivers null when the picker is cancelled, and nothing happens then. The
        // key name carries the current time in milliseconds, so successive imports get different
        // names.
        if (uri != null && getContext() != null) {
            String keyName = "imported_key_" + System.currentTimeMillis();
            // A null result from importPrivateKey is treated as failure. The imported key's path
            // goes into the open dialog's key path field.
            String keyPath = keyManager.importPrivateKey(getContext(), uri, keyName);
            if (keyPath != null) {
                if (etPickedKeyPath != null) {
                    etPickedKeyPath.setText(keyPath);
                }
                showToast(getString(R.string.text_ftp_key_imported));
            } else {
                showError(getString(R.string.text_ftp_key_import_failed));
            }
        }
    }

    // ========== Helpers ==========

    private ConnectionType getSelectedConnectionType(Chip ftpChip, Chip ftpsExplicitChip,
                                                      Chip ftpsImplicitChip, Chip sftpChip) {
        // Checks the chips in a fixed order and falls back to FTP when none is checked, so a type
        // is always returned.
        if (ftpsExplicitChip.isChecked()) return ConnectionType.FTPS_EXPLICIT;
        if (ftpsImplicitChip.isChecked()) return ConnectionType.FTPS_IMPLICIT;
        if (sftpChip.isChecked()) return ConnectionType.SFTP;
        return ConnectionType.FTP;
    }

    private String getText(TextInputEditText editText) {
        // Returns the trimmed text, or an empty string when the field has no Editable, so callers
        // can test the result with isEmpty directly.
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    /**
     * Keeps downloads inside the target folder. Both paths are canonicalized, which resolves ".."
     * and symlinks, and then compared against a prefix that ends in a separator. Example: base
     * /sdcard/Dl with name "../x" gives /sdcard/x, which lacks the prefix /sdcard/Dl/, so it is
     * refused; the separator also keeps /sdcard/Dl2/x from matching. A target equal to the base is
     * refused too, and any I/O error counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the context-aware formatter when attached and the plain formatter otherwise, so it also
     * works without a context.
     */
    private String formatFileSize(long size) {
        Context context = getContext();
        if (context == null) {
            return FileUtils.formatFileSize(size);
        }
        return FileFormatters.size(context, size);
    }

    /**
     * Errors use a long toast and notices a short one; both are skipped without a context.
     */
    private void showError(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // ========== Lifecycle ==========

    @Override
    public void onDestroyView() {
        // Drops every pending post on mainHandler, including worker results and the 500 ms service
        // retries, so that none of them touch views after this point; work still running on the
        // pool can post again later, which is why those posts check isAdded.
        super.onDestroyView();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panels are told first so they can stop their own work before the connection is
        // closed.
        if (remotePanel != null) {
            remotePanel.onDestroy();
        }
        if (localPanel != null) {
            localPanel.onDestroy();
        }
        // Disconnect from server when fragment is destroyed
        if (serverManager != null && executor != null && !executor.isShutdown()) {
            // The disconnect is queued before shutdown; shutdown refuses new tasks but lets
            // already queued ones run, so the disconnect still executes after any earlier work.
            executor.execute(this::disconnectServer);
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    private void disconnectServer() {
        try {
            // Runs on the pool while the fragment is being destroyed; any exception is ignored
            // because there is no screen left to report it on.
            serverManager.disconnect();
        } catch (Exception e) {
            // Ignore disconnect errors on fragment destroy
        }
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // The title and drawer selection are refreshed on every resume, but only when the host is
        // MainActivity.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_ftp_sftp));
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_ftp_sftp);
        }
    }

    /**
     * Bind to transfer service for background transfers
     */
    private void bindTransferService() {
        // BIND_AUTO_CREATE creates the service when needed; the connection arrives later in
        // serviceConnection, so transferService is still null right after this call.
        Context context = getContext();
        if (context == null) return;

        Intent intent = new Intent(context, FtpTransferService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind from transfer service
     */
    private void unbindTransferService() {
        // unbindService is called only after a completed connection, and serviceBound is cleared
        // only when a context is there to unbind with.
        if (serviceBound) {
            Context context = getContext();
            if (context != null) {
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
        }
    }

    /**
     * Show duplicate file dialog
     */
    private void showDuplicateDialog(String taskId, FtpTransferService.FileExistsInfo existingInfo,
                                     FtpTransferService.FileExistsInfo newFileInfo) {
        // Shown through the child fragment manager so the dialog belongs to this fragment, which
        // registers itself as the dialog's callback.
        DuplicateFileDialog dialog = DuplicateFileDialog.newInstance(taskId, existingInfo, newFileInfo);
        dialog.setCallback(this);
        dialog.show(getChildFragmentManager(), "duplicate_dialog");
    }

    /**
     * Callback from DuplicateFileDialog
     */
    @Override
    public void onActionSelected(String taskId, DuplicateAction action, boolean doForAll) {
        // Forwards the chosen action and the do-for-all choice to the service for the same task;
        // with no service bound, the answer is dropped.
        if (transferService != null) {
            transferService.respondToDuplicate(taskId, action, doForAll);
        }
    }

    @Override
    public void onDialogCancelled(String taskId) {
        // User cancelled - skip this file
        if (transferService != null) {
            // Cancelling the dialog is answered as a skip for this task only.
            transferService.respondToDuplicate(taskId, DuplicateAction.SKIP, false);
        }
    }

    // ========== Back Press Handler ==========

    @Override
    public boolean onBackPressed() {
        // Back is handled in priority order: leave selection mode, let the remote panel navigate,
        // confirm a disconnect while connected, then let the local panel navigate. Only when none
        // applies does it return false so the host handles back, and while connected, back never
        // reaches local folder navigation.
        if (remotePanel.isSelectionMode() || localPanel.isSelectionMode()) {
            exitSelectionMode();
            return true;
        }
        if (remotePanel.handleBackPress()) {
            return true;
        }
        if (remotePanel.isConnected()) {
            // Show disconnect confirmation dialog
            showDisconnectConfirmDialog();
            return true;
        }
        if (localPanel.handleBackPress()) {
            return true;
        }
        return false;
    }

    /**
     * Show confirmation dialog before disconnecting from remote server
     */
    private void showDisconnectConfirmDialog() {
        Context context = getContext();
        if (context == null) return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.text_ftp_disconnect)
                .setMessage(R.string.text_ftp_disconnect_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Cancel any active transfers
                    if (transferService != null) {
                        // Active transfers are cancelled first, and then the panel disconnects.
                        transferService.cancelAllTransfers();
                    }
                    remotePanel.disconnect();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ==================== Options Menu ====================

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is rebuilt on invalidateOptionsMenu, which the panel callbacks call on connect
        // and disconnect, so the connected-only items appear and disappear with the connection.
        super.onCreateOptionsMenu(menu, inflater);

        Context context = getContext();
        if (context == null) return;

        // Hide search
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The shared search action has no use on this screen and is hidden if it is present.
        if (searchItem != null) {
            searchItem.setVisible(false);
        }

        int tintColor = ContextCompat.getColor(context, android.R.color.white);

        // Session log button
        MenuItem logItem = menu.add(0, 101, 0, R.string.text_ftp_session_log);
        // The items use fixed ids 101 to 103, which onOptionsItemSelected matches; these must not
        // collide with ids added by OverflowMenuHelper.
        logItem.setIcon(getTintedIcon(R.drawable.ic_history, tintColor));
        logItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Refresh and Disconnect buttons - only visible when connected
        if (remotePanel != null && remotePanel.isConnected()) {
            // Refresh button
            MenuItem refreshItem = menu.add(0, 102, 1, R.string.text_ftp_refresh);
            refreshItem.setIcon(getTintedIcon(R.drawable.ic_refresh, tintColor));
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            // Disconnect button
            MenuItem disconnectItem = menu.add(0, 103, 2, R.string.text_ftp_disconnect);
            disconnectItem.setIcon(getTintedIcon(R.drawable.ic_link_off, tintColor));
            disconnectItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Add common items to overflow
        OverflowMenuHelper.addCommonMenuItems(menu, context);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == 101) {
            showSessionLogDialog();
            return true;
        } else if (id == 102) {
            // Refresh both panels
            remotePanel.refresh();
            // Refresh reloads both listings.
            localPanel.refresh();
            return true;
        } else if (id == 103) {
            // This disconnect goes straight to the panel, without the confirmation and transfer
            // cancel that the back path uses.
            remotePanel.disconnect();
            return true;
        } else {
            // Handle common menu items
            if (OverflowMenuHelper.handleCommonMenuItem(this, id)) {
                // Ids not handled here go to the common overflow handler first and then to the
                // default.
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * mutate gives this drawable its own state, so tinting it does not recolor other users of the
     * same resource. Returns null without a context or when the resource cannot be loaded.
     */
    private Drawable getTintedIcon(int resId, int color) {
        Context context = getContext();
        if (context == null) return null;

        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * Show session log dialog
     */
    private void showSessionLogDialog() {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ftp_log, null);

        RecyclerView recyclerLogs = dialogView.findViewById(R.id.recyclerLogs);
        TextView tvLogCount = dialogView.findViewById(R.id.tvLogCount);
        LinearLayout layoutEmpty = dialogView.findViewById(R.id.layoutEmpty);
        AppCompatButton btnClearLogs = dialogView.findViewById(R.id.btnClearLogs);
        AppCompatButton btnClose = dialogView.findViewById(R.id.btnClose);

        // Set up RecyclerView
        FtpLogAdapter adapter = new FtpLogAdapter(context);
        recyclerLogs.setLayoutManager(new LinearLayoutManager(context));
        recyclerLogs.setAdapter(adapter);

        // Load logs from FtpSessionLog
        FtpSessionLog sessionLog = FtpSessionLog.getInstance();
        // The list is filled from getLogEntries, while the count label and the empty state come
        // from getLogCount.
        adapter.setLogEntries(sessionLog.getLogEntries());

        // Update count
        int logCount = sessionLog.getLogCount();
        tvLogCount.setText(getString(R.string.text_ftp_log_entries, logCount));

        // Show/hide empty state
        if (logCount == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            recyclerLogs.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            // With entries present, the list scrolls to index count minus one, so 12 entries
            // scroll to position 11, the last entry.
            recyclerLogs.setVisibility(View.VISIBLE);
            // Scroll to bottom
            recyclerLogs.scrollToPosition(logCount - 1);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnClearLogs.setOnClickListener(v -> {
            // Clearing reloads the adapter from the now empty log and sets the label to 0 and the
            // empty state directly, without reading the count again.
            sessionLog.clearLogs();
            adapter.setLogEntries(sessionLog.getLogEntries());
            tvLogCount.setText(getString(R.string.text_ftp_log_entries, 0));
            layoutEmpty.setVisibility(View.VISIBLE);
            recyclerLogs.setVisibility(View.GONE);
        });

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // ==================== Context Menus & Dialogs ====================

    private void showLocalFileContextMenu(File file, View anchor) {
        // Upload, id 1, is offered only while connected; rename, delete and select are always
        // present.
        Context context = getContext();
        if (context == null) return;

        PopupMenu popup = new PopupMenu(context, anchor);
        if (remotePanel.isConnected()) {
            popup.getMenu().add(0, 1, 0, R.string.text_ftp_upload);
        }
        popup.getMenu().add(0, 2, 1, R.string.text_ftp_rename);
        popup.getMenu().add(0, 3, 2, R.string.text_ftp_delete);
        popup.getMenu().add(0, 4, 3, R.string.text_ftp_select);
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == 1) {
                uploadSingleFile(file);
                return true;
            } else if (itemId == 2) {
                showRenameLocalDialog(file);
                return true;
            } else if (itemId == 3) {
                confirmDeleteLocalFile(file);
                return true;
            } else if (itemId == 4) {
                // Select adds the file to the local panel's own selection.
                localPanel.selectFile(file);
                return true;
            }
            return false;
        });
        popup.show();
    }

    private void showRemoteFileContextMenu(FtpFileInfo file, View anchor) {
        Context context = getContext();
        if (context == null) return;

        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(0, 1, 0, R.string.text_ftp_download);
        popup.getMenu().add(0, 2, 1, R.string.text_ftp_rename);
        popup.getMenu().add(0, 3, 2, R.string.text_ftp_delete);
        popup.getMenu().add(0, 4, 3, R.string.text_ftp_select);
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == 1) {
                downloadSingleFile(file);
                return true;
            } else if (itemId == 2) {
                showRenameRemoteDialog(file);
                return true;
            } else if (itemId == 3) {
                confirmDeleteRemoteFile(file);
                return true;
            } else if (itemId == 4) {
                remotePanel.selectFile(file);
                return true;
            }
            return false;
        });
        popup.show();
    }

    private void showLocalNewFolderDialog() {
        showStyledNewFolderDialog(false);
    }

    /**
     * Plain variant of the new-folder dialog: it always targets the remote panel and ignores an
     * empty name without a message.
     */
    private void showNewFolderDialog() {
        Context context = getContext();
        if (context == null) return;

        EditText etFolderName = new EditText(context);
        etFolderName.setHint(R.string.text_ftp_new_folder);
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_ftp_new_folder)
                .setView(etFolderName)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String folderName = etFolderName.getText().toString().trim();
                    if (!folderName.isEmpty()) {
                        createFolder(folderName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * New folder dialog for the remote panel (isRemote) or the local panel
     */
    private void showStyledNewFolderDialog(boolean isRemote) {
        // An empty name keeps the dialog open with a field error; otherwise the dialog closes and
        // isRemote chooses between the remote and the local create.
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_new_folder, null);
        TextInputEditText etFolderName = dialogView.findViewById(R.id.etFolderName);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnCreate = dialogView.findViewById(R.id.btnCreate);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnCreate.setOnClickListener(v -> {
            String folderName = etFolderName.getText() != null ? etFolderName.getText().toString().trim() : "";
            if (folderName.isEmpty()) {
                etFolderName.setError(getString(R.string.text_ftp_error_name_required));
                return;
            }
            dialog.dismiss();
            if (isRemote) {
                createFolder(folderName);
            } else {
                createLocalFolder(folderName);
            }
        });
        dialog.show();
    }

    /**
     * The field starts with the current name fully selected. An empty trimmed name shows an error
     * and keeps the dialog open, and an unchanged name just closes it without touching the file.
     */
    private void showRenameLocalDialog(File file) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvCurrentName = dialogView.findViewById(R.id.tvCurrentName);
        TextInputEditText etNewName = dialogView.findViewById(R.id.etNewName);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnRename = dialogView.findViewById(R.id.btnRename);

        ivFileIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_ftp : R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context,
                file.isDirectory() ? R.color.ftp_folder_icon_tint : R.color.ftp_file_icon_tint));
        tvCurrentName.setText(file.getName());
        etNewName.setText(file.getName());
        etNewName.setSelectAllOnFocus(true);
        etNewName.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnRename.setOnClickListener(v -> {
            String newName = etNewName.getText() != null ? etNewName.getText().toString().trim() : "";
            if (newName.isEmpty()) {
                etNewName.setError(getString(R.string.text_ftp_error_name_required));
                return;
            }
            if (!newName.equals(file.getName())) {
                dialog.dismiss();
                renameLocalFile(file, newName);
                return;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Same flow as the local rename, except that a changed name goes to renameRemoteFile.
     */
    private void showRenameRemoteDialog(FtpFileInfo file) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvCurrentName = dialogView.findViewById(R.id.tvCurrentName);
        TextInputEditText etNewName = dialogView.findViewById(R.id.etNewName);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnRename = dialogView.findViewById(R.id.btnRename);

        ivFileIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_ftp : R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context,
                file.isDirectory() ? R.color.ftp_folder_icon_tint : R.color.ftp_file_icon_tint));
        tvCurrentName.setText(file.getName());
        etNewName.setText(file.getName());
        etNewName.setSelectAllOnFocus(true);
        etNewName.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnRename.setOnClickListener(v -> {
            String newName = etNewName.getText() != null ? etNewName.getText().toString().trim() : "";
            if (newName.isEmpty()) {
                etNewName.setError(getString(R.string.text_ftp_error_name_required));
                return;
            }
            if (!newName.equals(file.getName())) {
                dialog.dismiss();
                renameRemoteFile(file, newName);
                return;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Folders show a type label instead of a size, since File.length is not defined for a
     * directory.
     */
    private void confirmDeleteLocalFile(File file) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_ftp : R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context,
                file.isDirectory() ? R.color.ftp_folder_icon_tint : R.color.ftp_file_icon_tint));
        tvFileName.setText(file.getName());
        tvFileInfo.setText(file.isDirectory()
                ? getString(R.string.text_ftp_file_type) + ": " + getString(R.string.text_ftp_new_folder)
                : formatFileSize(file.length()));

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // A confirmed single delete uses deleteSingleLocalFile, which also removes the contents of
        // a folder.
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteSingleLocalFile(file);
        });
        dialog.show();
    }

    private void confirmDeleteRemoteFile(FtpFileInfo file) {
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        ivFileIcon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_ftp : R.drawable.ic_file);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context,
                file.isDirectory() ? R.color.ftp_folder_icon_tint : R.color.ftp_file_icon_tint));
        tvFileName.setText(file.getName());
        // Remote folders show the folder type label, and files show the size reported by the
        // listing.
        tvFileInfo.setText(file.isDirectory() ? getString(R.string.text_ftp_type_folder) : formatFileSize(file.getSize()));

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            deleteRemoteFile(file);
        });
        dialog.show();
    }

    private void confirmDeleteSelected() {
        Context context = getContext();
        if (context == null) return;

        // The message counts both panels, so 2 local and 3 remote items give 5, the number of
        // deletes deleteSelectedFiles will start.
        int totalSelected = localPanel.getSelectedCount() + remotePanel.getSelectedCount();
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_ftp_confirm_delete)
                .setMessage(getString(R.string.text_ftp_confirm_delete_multiple, totalSelected))
                .setPositiveButton(R.string.text_ftp_delete, (dialog, which) -> deleteSelectedFiles())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ==================== Folder, Rename & Delete Operations ====================

    private void createFolder(String folderName) {
        // Joins the folder name to the current remote path with exactly one slash: "/pub" and
        // "docs" give "/pub/docs", while "/" and "docs" give "/docs".
        String currentPath = remotePanel.getCurrentPath();
        String remotePath = currentPath.endsWith("/") ? currentPath + folderName : currentPath + "/" + folderName;
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // A false return and a thrown exception post different results; only the exception
                // path appends its message to the toast.
                boolean success = serverManager.createDirectory(remotePath);
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (success) {
                        showToast(getString(R.string.text_ftp_folder_created));
                        remotePanel.refresh();
                        FtpSessionLog.getInstance().logCreateFolder(remotePath);
                    } else {
                        showError(getString(R.string.text_ftp_error_create_folder));
                        FtpSessionLog.getInstance().logError("Create folder failed", remotePath);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    showError(getString(R.string.text_ftp_error_create_folder) + ": " + e.getMessage());
                    FtpSessionLog.getInstance().logError("Create folder failed: " + folderName, e.getMessage());
                });
            }
        });
    }

    private void createLocalFolder(String folderName) {
        // Creates a single level under the panel's current directory; mkdir returns false when the
        // folder already exists or a parent is missing.
        File folder = new File(localPanel.getCurrentDirectory(), folderName);
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            boolean success = folder.mkdir();
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    showToast(getString(R.string.text_ftp_folder_created));
                    localPanel.refresh();
                    FtpSessionLog.getInstance().logCreateFolder(folder.getAbsolutePath());
                } else {
                    showError(getString(R.string.text_ftp_error_create_folder));
                }
            });
        });
    }

    private void renameLocalFile(File file, String newName) {
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // Keeps the file in its parent folder; renameTo reports failure only as false, so
            // there is no error detail to show.
            boolean success = file.renameTo(new File(file.getParentFile(), newName));
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    showToast(getString(R.string.text_ftp_file_renamed));
                    FtpSessionLog.getInstance().logRename(file.getName(), newName);
                    localPanel.refresh();
                } else {
                    showError(getString(R.string.text_ftp_error_rename));
                    FtpSessionLog.getInstance().logError("Rename failed: " + file.getName());
                }
            });
        });
    }

    private void renameRemoteFile(FtpFileInfo file, String newName) {
        // Replaces everything after the last slash: "/pub/a.txt" renamed to "b.txt" becomes
        // "/pub/b.txt", and "/a.txt" becomes "/b.txt".
        String newPath = file.getFullPath().substring(0, file.getFullPath().lastIndexOf('/')) + "/" + newName;
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // Both paths are absolute on the server; the bare names are used only for the log.
                boolean success = serverManager.rename(file.getFullPath(), newPath);
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (success) {
                        showToast(getString(R.string.text_ftp_file_renamed));
                        FtpSessionLog.getInstance().logRename(file.getName(), newName);
                        remotePanel.refresh();
                    } else {
                        showError(getString(R.string.text_ftp_error_rename));
                        FtpSessionLog.getInstance().logError("Rename failed: " + file.getName());
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    showError(getString(R.string.text_ftp_error_rename));
                    FtpSessionLog.getInstance().logError("Rename failed: " + file.getName() + " - " + e.getMessage());
                });
            }
        });
    }

    /**
     * The selections are read before exitSelectionMode runs, and each item becomes its own
     * background delete, so results arrive independently and each success refreshes its panel.
     */
    private void deleteSelectedFiles() {
        for (FtpFileInfo file : remotePanel.getSelectedFiles()) {
            deleteRemoteFile(file);
        }
        for (File file : localPanel.getSelectedFiles()) {
            deleteLocalFile(file);
        }
        exitSelectionMode();
    }

    private void deleteRemoteFile(FtpFileInfo file) {
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // The directory flag tells the manager which kind of remove to perform.
                boolean success = serverManager.delete(file.getFullPath(), file.isDirectory());
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (success) {
                        remotePanel.refresh();
                        FtpSessionLog.getInstance().logDelete(file.getFullPath(), file.isDirectory());
                    } else {
                        showError(getString(R.string.text_ftp_error_delete));
                        FtpSessionLog.getInstance().logError("Delete failed", file.getFullPath());
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    showError(getString(R.string.text_ftp_error_delete) + ": " + e.getMessage());
                    FtpSessionLog.getInstance().logError("Delete failed: " + file.getName(), e.getMessage());
                });
            }
        });
    }

    private void deleteLocalFile(File file) {
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // A single File.delete per item; deleteSingleLocalFile is the path that walks the
            // contents of a folder.
            boolean success = file.delete();
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    localPanel.refresh();
                    FtpSessionLog.getInstance().logDelete(file.getAbsolutePath(), file.isDirectory());
                } else {
                    showError("Failed to delete: " + file.getName());
                }
            });
        });
    }

    /**
     * Delete a single local file, or a folder with all its contents
     */
    private void deleteSingleLocalFile(File file) {
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // Folders go through deleteDirectoryRecursively and files through a single delete;
            // success toasts and refreshes, and failure shows an error.
            boolean success = file.isDirectory() ? deleteDirectoryRecursively(file) : file.delete();
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    showToast(getString(R.string.text_ftp_file_deleted));
                    localPanel.refresh();
                } else {
                    showError(getString(R.string.text_ftp_error_delete));
                }
            });
        });
    }

    /**
     * Deletes depth first: children, with subfolders through recursion, then the folder itself.
     * Child results are not checked, and the return value is that of the final delete, which fails
     * if anything remains. listFiles returns null for a folder it cannot list, so the loop is
     * skipped and the folder delete is tried directly.
     */
    private boolean deleteDirectoryRecursively(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectoryRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }

    // ==================== File Operations ====================

    private void uploadSelectedFiles() {
        // Uploads the local selection into the remote panel's current folder; the target path and
        // the server are captured now, so a delayed retry uses the same values even if the user
        // navigates while it waits.
        if (!remotePanel.isConnected()) {
            showToast(getString(R.string.text_ftp_error_not_connected));
            return;
        }

        Set<File> selectedFiles = localPanel.getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            showToast("No files selected");
            return;
        }

        String remotePath = remotePanel.getCurrentPath();
        FtpServer server = remotePanel.getCurrentServer();

        // Start service and upload
        startTransferService();
        // If the service is not yet connected, one retry runs after 500 ms through
        // uploadFilesWhenReady, which shows an error if the service is still missing.
        if (transferService != null) {
            performUploadFiles(selectedFiles, server, remotePath);
        } else {
            // Wait for service to bind
            mainHandler.postDelayed(() -> uploadFilesWhenReady(selectedFiles, server, remotePath), 500);
        }
    }

    private void uploadSingleFile(File file) {
        if (!remotePanel.isConnected()) {
            showError(getString(R.string.text_ftp_error_not_connected));
            return;
        }

        // A single upload refuses folders, while the multi-file upload skips them.
        if (file.isDirectory()) {
            showToast(getString(R.string.text_ftp_error_folder_transfer));
            return;
        }

        // Verify file exists and is readable
        if (!file.exists() || !file.canRead()) {
            showError("File not accessible: " + file.getName());
            return;
        }

        // Build remote file path
        String remotePath = remotePanel.getCurrentPath();
        // Joins with one slash: "/pub" and "a.txt" give "/pub/a.txt", and "/pub/" gives the same.
        String separator = remotePath.endsWith("/") ? "" : "/";
        String remoteFilePath = remotePath + separator + file.getName();

        // The task carries full remote and local paths and a size taken now from File.length.
        TransferTask task = new TransferTask(
                TransferTask.Type.UPLOAD,
                remotePanel.getCurrentServer(),
                remoteFilePath,
                file.getAbsolutePath(),
                file.getName(),
                file.length()
        );

        // Start service and add task
        startTransferService();
        // Same 500 ms single retry as uploadSelectedFiles, through uploadTaskWhenReady.
        if (transferService != null) {
            transferService.addTask(task);
            showTransferProgress(1);
        } else {
            // Wait for service to bind
            mainHandler.postDelayed(() -> uploadTaskWhenReady(task), 500);
        }
    }

    /**
     * Splits the remote selection into plain files and folders. Without folders, the files go
     * straight to the service; with folders, everything goes to downloadFoldersRecursively, which
     * scans in the background and then queues all files together with their folder structure.
     */
    private void downloadSelectedFiles() {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() called");

        if (!remotePanel.isConnected()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - not connected");
            showToast(getString(R.string.text_ftp_error_not_connected));
            return;
        }

        Set<FtpFileInfo> selectedFiles = remotePanel.getSelectedFiles();
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - selected files count: " + selectedFiles.size());

        if (selectedFiles.isEmpty()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - no files selected");
            showToast("No files selected");
            return;
        }

        // Downloads land in the local panel's current directory.
        File currentPath = localPanel.getCurrentDirectory();
        String localPath = currentPath.getAbsolutePath();
        FtpServer server = remotePanel.getCurrentServer();

        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - localPath: " + localPath + ", server: " + server.getDisplayName());

        // Collect files and folders
        List<FtpFileInfo> filesToDownload = new ArrayList<>();
        List<FtpFileInfo> foldersToDownload = new ArrayList<>();

        for (FtpFileInfo file : selectedFiles) {
            if (file.isDirectory()) {
                foldersToDownload.add(file);
                Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - folder selected: " + file.getName());
            } else {
                filesToDownload.add(file);
                Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - file selected: " + file.getName() + " (" + file.getSize() + " bytes)");
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - folders: " + foldersToDownload.size() + ", files: " + filesToDownload.size());

        // Clear selections before starting download
        remotePanel.clearSelection();
        // The remote selection is cleared before any transfer starts, since the chosen items are
        // already copied into the two lists.
        remotePanel.setSelectionMode(false);
        updateTransferButtons();

        // Handle folders recursively
        if (!foldersToDownload.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles() - starting recursive folder download");
            showToast(getString(R.string.text_ftp_scanning_folders));
            downloadFoldersRecursively(foldersToDownload, filesToDownload, server, localPath);
            // Returning here keeps the plain files from being queued twice; they travel with the
            // folder scan as initialFiles.
            return;
        }

        // Start service and download
        startTransferAndDownload(filesToDownload, server, localPath);
    }

    /**
     * Refuses folders like uploadSingleFile, and checks the name against the local folder before
     * building a task.
     */
    private void downloadSingleFile(FtpFileInfo file) {
        if (!remotePanel.isConnected()) {
            showError(getString(R.string.text_ftp_error_not_connected));
            return;
        }

        if (file.isDirectory()) {
            showToast(getString(R.string.text_ftp_error_folder_transfer));
            return;
        }

        File currentPath = localPanel.getCurrentDirectory();
        File localFile = new File(currentPath, file.getName());
        // A listed name such as "../x" would resolve outside the current directory and is refused.
        if (!isWithinDirectory(currentPath, localFile)) {
            showError("Invalid file name: " + file.getName());
            return;
        }

        TransferTask task = new TransferTask(
                TransferTask.Type.DOWNLOAD,
                remotePanel.getCurrentServer(),
                file.getFullPath(),
                localFile.getAbsolutePath(),
                file.getName(),
                file.getSize()
        );

        // Start service and add task
        startTransferService();
        if (transferService != null) {
            transferService.addTask(task);
            showTransferProgress(1);
        }
    }

    /**
     * Ensure transfer service is started
     */
    private void startTransferService() {
        // Binds only when no connection is recorded; binding is asynchronous, so callers still
        // check transferService afterwards.
        if (!serviceBound) {
            bindTransferService();
        }
    }

    /**
     * Perform the actual upload operations
     */
    private void performUploadFiles(Set<File> files, FtpServer server, String remotePath) {
        // Queues one task per readable regular file into remotePath and counts the skipped ones.
        // Example: a selection of one folder, one unreadable file and three readable files queues
        // 3, toasts that 1 was skipped, and passes over the folder without counting it.
        int taskCount = 0;
        int errorCount = 0;
        for (File file : files) {
            if (!file.isDirectory()) {
                // Verify file exists and is readable
                if (!file.exists() || !file.canRead()) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "File not accessible: " + file.getAbsolutePath() +
                            ", exists=" + file.exists() + ", canRead=" + file.canRead());
                    errorCount++;
                    continue;
                }
                // addUploadTask receives the remote folder path, whereas uploadSingleFile builds
                // the full remote file path itself.
                transferService.addUploadTask(
                        server,
                        remotePath,
                        file.getAbsolutePath(),
                        file.getName(),
                        file.length()
                );
                taskCount++;
            }
        }

        if (errorCount > 0) {
            showToast(errorCount + " files skipped (not accessible)");
        }

        if (taskCount > 0) {
            showTransferProgress(taskCount);
        }

        // Clear selections and disable buttons
        localPanel.clearSelection();
        // The local selection is cleared even when nothing was queued.
        localPanel.setSelectionMode(false);
        updateTransferButtons();
    }

    /**
     * Upload files when service is ready
     */
    private void uploadFilesWhenReady(Set<File> files, FtpServer server, String remotePath) {
        // Runs once from the 500 ms retry; there is no further retry.
        if (transferService != null) {
            performUploadFiles(files, server, remotePath);
        } else {
            showError("Transfer service not available");
        }
    }

    /**
     * Perform download operations
     */
    private void performDownloadFiles(List<FtpFileInfo> files, FtpServer server, String localPath) {
        // Queues one task per plain file into localPath after the escape check; folders in the
        // list are ignored here.
        int taskCount = 0;
        for (FtpFileInfo file : files) {
            if (!file.isDirectory()) {
                if (!isWithinDirectory(new File(localPath), new File(localPath, file.getName()))) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "performDownloadFiles() - skipping invalid name: " + file.getName());
                    continue;
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "performDownloadFiles() - adding download task: " + file.getFullPath());
                transferService.addDownloadTask(
                        server,
                        file.getFullPath(),
                        localPath,
                        file.getName(),
                        file.getSize()
                );
                taskCount++;
            }
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "performDownloadFiles() - total tasks added: " + taskCount);
        if (taskCount > 0) {
            showTransferProgress(taskCount);
        }
    }

    /**
     * Download files when service is ready
     */
    private void downloadFilesWhenReady(List<FtpFileInfo> files, FtpServer server, String localPath) {
        // The retry can fire after the fragment is gone; then nothing is queued.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (transferService != null) {
            performDownloadFiles(files, server, localPath);
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "startTransferAndDownload() - transferService still null after retry");
            showToast(getString(R.string.text_ftp_transfer_service_unavailable));
        }
    }

    /**
     * Start transfer service and download files
     */
    private void startTransferAndDownload(List<FtpFileInfo> files, FtpServer server, String localPath) {
        // Start service
        startTransferService();

        Logger.d(LOG_TAG1, LOG_TAG2, "startTransferAndDownload() - transfer service started, serviceBound: " + serviceBound);
        if (transferService != null) {
            performDownloadFiles(files, server, localPath);
        } else {
            // Retry once the service had time to bind
            Logger.w(LOG_TAG1, LOG_TAG2, "startTransferAndDownload() - transferService is null, retrying after delay");
            // A single retry after 500 ms; downloadFilesWhenReady gives up with a toast if the
            // service is still missing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadFilesWhenReady(files, server, localPath);
                }
            }, 500);
        }
    }

    /**
     * Show transfer progress
     */
    private void showTransferProgress(int totalFiles) {
        // The counters are reset on the calling thread while the view changes are posted; both
        // transfer buttons stay disabled until hideTransferProgress re-derives them.
        isTransferring = true;
        totalTransferCount = totalFiles;
        completedTransferCount = 0;

        // Update UI on main thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (layoutTransferProgress != null) {
                    layoutTransferProgress.setVisibility(View.VISIBLE);
                }
                if (layoutSelectedCount != null) {
                    layoutSelectedCount.setVisibility(View.GONE);
                }
                updateTransferProgressText();
                if (btnUpload != null) {
                    btnUpload.setEnabled(false);
                }
                if (btnDownload != null) {
                    btnDownload.setEnabled(false);
                }
            }
        });
    }

    /**
     * Hide transfer progress
     */
    private void hideTransferProgress() {
        isTransferring = false;
        totalTransferCount = 0;
        completedTransferCount = 0;

        // Update UI on main thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (layoutTransferProgress != null) {
                    layoutTransferProgress.setVisibility(View.GONE);
                }
                // Restores the buttons from the panels' current selections instead of simply
                // enabling them.
                updateTransferButtons();
            }
        });
    }

    /**
     * Update transfer progress text
     */
    private void updateTransferProgressText() {
        if (tvTransferStatus != null && isFragmentAttached()) {
            // With more than one file, the text names the file in progress as completed plus one
            // of total: 0 done of 3 shows 1 of 3, and 2 done shows 3 of 3. A single file shows a
            // plain transferring message.
            if (totalTransferCount > 1) {
                tvTransferStatus.setText(getString(R.string.text_ftp_transferring_progress,
                        completedTransferCount + 1, totalTransferCount));
            } else {
                tvTransferStatus.setText(R.string.text_ftp_transferring);
            }
        }
    }

    /**
     * Handle single transfer completion
     */
    private void onSingleTransferCompleted() {
        // The counter is increased on whatever thread the service callback uses, and the text
        // refresh is posted to the main thread.
        completedTransferCount++;

        // Update UI on main thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTransferProgressText();
            }
        });
    }

    /**
     * Check if fragment is properly attached
     */
    private boolean isFragmentAttached() {
        // Attached means added, with a non-null context and not detached; getSafeString, the
        // progress text and the all-done callback rely on it.
        return isAdded() && getContext() != null && !isDetached();
    }

    /**
     * Upload single task when service is ready
     */
    private void uploadTaskWhenReady(TransferTask task) {
        // Retry target of uploadSingleFile, with the same single check as uploadFilesWhenReady.
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (transferService != null) {
            transferService.addTask(task);
            showTransferProgress(1);
        } else {
            showError("Transfer service not available");
        }
    }

    // ==================== Recursive Folder Download ====================

    /**
     * Download folders recursively - scan all files first, then start download
     */
    private void downloadFoldersRecursively(List<FtpFileInfo> folders, List<FtpFileInfo> initialFiles,
                                             FtpServer server, String localPath) {
        // Scans off the main thread: each selected folder is listed recursively by the server
        // manager, its entries get relative paths prefixed with the folder's name, subfolders are
        // collected as directories, and files join the list that already holds the plain selected
        // files. Local directories are created next, and then the download is started back on the
        // main thread.
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            try {
                // A copy, so the worker never changes the caller's list.
                List<FtpFileInfo> allFiles = new ArrayList<>(initialFiles);
                List<String> allDirectories = new ArrayList<>();

                // Recursively scan all folders
                for (FtpFileInfo folder : folders) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - scanning folder: " + folder.getName());

                    String folderPath = folder.getFullPath();
                    String relativePath = folder.getName();
                    // The selected folder itself is created locally even if the scan finds nothing
                    // inside it.
                    allDirectories.add(relativePath);

                    List<FtpFileInfo> scannedFiles = serverManager.listFilesRecursively(folderPath, "");
                    Logger.d(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - found " + scannedFiles.size() + " items in " + relativePath);

                    for (FtpFileInfo file : scannedFiles) {
                        // Example: for folder "docs", an entry the scan reports as "sub/a.txt"
                        // becomes "docs/sub/a.txt", which later decides its local subfolder.
                        String newRelativePath = relativePath + "/" + file.getRelativePath();
                        file.setRelativePath(newRelativePath);

                        if (file.isDirectory()) {
                            allDirectories.add(newRelativePath);
                        } else {
                            allFiles.add(file);
                        }
                    }
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - total directories: " + allDirectories.size() +
                        ", total files: " + allFiles.size());

                // Create local directories
                for (String dir : allDirectories) {
                    // Each directory is checked against localPath before creation; mkdirs also
                    // creates missing parents, and an existing folder is left as it is.
                    File localDir = new File(localPath, dir);
                    if (!isWithinDirectory(new File(localPath), localDir)) {
                        Logger.w(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - skipping invalid dir: " + dir);
                        continue;
                    }
                    if (!localDir.exists()) {
                        boolean created = localDir.mkdirs();
                        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - create dir: " + localDir.getPath() +
                                " - " + (created ? "success" : "exists or failed"));
                    }
                }

                // Start download on main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadFoldersWhenScanned(allFiles, server, localPath);
                    }
                });

            } catch (Exception e) {
                // Any exception during scanning or folder creation stops the whole batch: nothing
                // is queued, and a toast shows the message.
                Logger.e(LOG_TAG1, LOG_TAG2, "downloadFoldersRecursively() - error: " + e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFolderScanError(e);
                    }
                });
            }
        });
    }

    private void downloadFoldersWhenScanned(List<FtpFileInfo> files, FtpServer server, String localPath) {
        if (!isAdded()) {
            return;
        }
        // An empty result, meaning the selected folders held no files and no plain files were
        // chosen, only produces a toast.
        if (files.isEmpty()) {
            showToast(getString(R.string.text_ftp_folder_empty));
            return;
        }
        showToast(getString(R.string.text_ftp_download_starting, files.size()));

        // Now start the actual download
        startTransferAndDownloadWithRelativePath(files, server, localPath);
    }

    private void onFolderScanError(Exception e) {
        if (!isAdded()) {
            return;
        }
        showToast(getString(R.string.text_ftp_error_scanning_folder) + ": " + e.getMessage());
    }

    /**
     * Start transfer and download files, preserving relative paths
     */
    private void startTransferAndDownloadWithRelativePath(List<FtpFileInfo> files, FtpServer server, String localPath) {
        // Same bind-then-retry pattern as startTransferAndDownload, but the files keep their
        // relative paths.
        startTransferService();
        Logger.d(LOG_TAG1, LOG_TAG2, "startTransferAndDownloadWithRelativePath() - files: " + files.size());

        if (transferService != null) {
            performDownloadFilesWithRelativePath(files, server, localPath);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRelativeDownloadWhenReady(files, server, localPath);
                }
            }, 500);
        }
    }

    /**
     * Perform download operations for files with relative paths
     */
    private void performDownloadFilesWithRelativePath(List<FtpFileInfo> files, FtpServer server, String localPath) {
        // Derives each file's local folder from its relative path. Example: localPath /sdcard/Dl
        // and relative path "docs/sub/a.txt" give /sdcard/Dl/docs/sub, while a null or empty path,
        // or one without a slash, keeps localPath. The result is checked against localPath before
        // the task is queued.
        int taskCount = 0;
        for (FtpFileInfo file : files) {
            if (!file.isDirectory()) {
                String relativePath = file.getRelativePath();
                String targetLocalPath = localPath;

                if (relativePath != null && !relativePath.isEmpty()) {
                    int lastSlash = relativePath.lastIndexOf('/');
                    // Requiring lastSlash above zero also treats a path whose only slash is at the
                    // start as having no folder part.
                    if (lastSlash > 0) {
                        String folderRelativePath = relativePath.substring(0, lastSlash);
                        targetLocalPath = localPath + "/" + folderRelativePath;
                    }
                }

                if (!isWithinDirectory(new File(localPath), new File(targetLocalPath, file.getName()))) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "performDownloadFilesWithRelativePath() - skipping invalid path: " +
                            relativePath);
                    continue;
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "performDownloadFilesWithRelativePath() - " + file.getName() +
                        " -> " + targetLocalPath + "/" + file.getName());

                transferService.addDownloadTask(
                        server,
                        file.getFullPath(),
                        targetLocalPath,
                        file.getName(),
                        file.getSize()
                );
                taskCount++;
            }
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "performDownloadFilesWithRelativePath() - total tasks added: " + taskCount);
        if (taskCount > 0) {
            showTransferProgress(taskCount);
        }
    }

    /**
     * Retry target after 500 ms; if the service is still missing, it gives up with the
     * service-unavailable toast.
     */
    private void startRelativeDownloadWhenReady(List<FtpFileInfo> files, FtpServer server, String localPath) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (transferService != null) {
            performDownloadFilesWithRelativePath(files, server, localPath);
        } else {
            showToast(getString(R.string.text_ftp_transfer_service_unavailable));
        }
    }
}
