/*
 * Carries out the bulk actions of the Drive list's selection mode: delete, download, share, move,
 * and refreshing the selection bar. Each action maps the adapter's selected IDs to CloudFile
 * objects by scanning adapter positions, then opens a confirmation or option dialog. Deletes and
 * downloads run on a new worker thread, one file at a time, blocking on a CountDownLatch until the
 * drive service calls back. They reach the UI thread through static forwarding methods. Link
 * sharing uses one callback object per file and finishes when the last one reports. UI steps after
 * background work are skipped once the fragment is no longer added.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ExceptionMessages;
import unnamed.LogBuilder;

/**
 * Holds no state besides the owning fragment. Every dialog, counter and text buffer is created per
 * action, so two actions started one after the other never share counters.
 */
public class GoogleDriveSelectionHelper {



    private static final String LOG_TAG1 = "SelectionHelper";
    private static final String LOG_TAG2 = "FM";



    // Constants
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    // Parent fragment
    private final GoogleDriveFragment fragment;



    public GoogleDriveSelectionHelper(GoogleDriveFragment fragment) {
        this.fragment = fragment;
    }





    // ========== Selection actions ==========

    /**
     * Deletes the selected files
     */
    public void deleteSelectedFiles() {

        Logger.d(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles()");

        // With no adapter there is nothing to resolve, so the call returns without feedback,
        // unlike downloadSelectedFiles, which shows a toast.
        if (fragment.getAdapter() == null) return;

        Set<String> selectedFiles = fragment.getAdapter().getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            fragment.showSafeToast(fragment.getString(R.string.text_no_files_selected), Toast.LENGTH_SHORT);
            return;
        }

        // Collect the selected file objects
        List<CloudFile> filesToDelete = new ArrayList<>();
        // Scans adapter positions rather than the ID set so that each ID becomes its CloudFile.
        // Selected IDs with no matching item in the adapter are dropped from the list.
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            CloudFile file = fragment.getAdapter().getFileAt(i);
            if (file != null && selectedFiles.contains(file.getId())) {
                filesToDelete.add(file);
            }
        }

        // Ask for confirmation before deleting
        showDeleteConfirmDialog(filesToDelete);
    }

    /**
     * Downloads the selected files
     */
    public void downloadSelectedFiles() {

        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles()");

        // A missing adapter is logged and reported to the user before anything else is read.
        if (fragment.getAdapter() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "\uc5b4\ub311\ud130\uac00 null\uc785\ub2c8\ub2e4");
            fragment.showSafeToast(fragment.getString(R.string.text_error_adapter_null), Toast.LENGTH_SHORT);
            return;
        }

        Set<String> selectedFiles = fragment.getAdapter().getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            fragment.showSafeToast(fragment.getString(R.string.text_no_files_selected), Toast.LENGTH_SHORT);
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "\uc120\ud0dd\ub41c \ud30c\uc77c \uc218: " + selectedFiles.size());

        // Check the storage permission again
        if (!checkStoragePermission()) {
            // The request is made and the method returns; nothing is queued, so the user has to
            // start the download again after granting access.
            requestStoragePermission();
            return;
        }

        // Collect the files that can be downloaded
        List<CloudFile> filesToDownload = getDownloadableFiles(selectedFiles);

        // Stop when nothing can be downloaded
        if (filesToDownload.isEmpty()) {
            // Reached when the selection holds only folders and Google-apps documents, since
            // getDownloadableFiles leaves both out.
            fragment.showSafeToast(fragment.getString(R.string.text_no_downloadable_files), Toast.LENGTH_LONG);
            return;
        }

        // Compute the total size and warn for large downloads
        long totalSize = calculateTotalSize(filesToDownload);
        // The threshold is 100 MiB, 104,857,600 bytes, and the int product fits without overflow.
        // Two 60 MiB files total 125,829,120 bytes and get the warning dialog, while exactly 100
        // MiB goes straight to the download.
        if (totalSize > 100 * 1024 * 1024) {
            showDownloadSizeWarning(filesToDownload, totalSize);
        } else {
            startDownloadProcess(filesToDownload);
        }
    }

    /**
     * Checks the storage permission
     */
    private boolean checkStoragePermission() {
        // Build.VERSION_CODES.R is API 30. Below it, the WRITE_EXTERNAL_STORAGE runtime permission
        // governs writing to the public Downloads folder; from API 30 on, the all-files access
        // flag checked below does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11: check the regular write permission
            int permission = ContextCompat.checkSelfPermission(
                    fragment.getContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return permission == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        // Android 11 and above: check the all-files access permission
        return Environment.isExternalStorageManager();
    }

    /**
     * Requests the storage permission
     */
    private void requestStoragePermission() {

        Logger.d(LOG_TAG1, LOG_TAG2, "requestStoragePermission()");

        // Below API 30 the system permission prompt is shown with request code 100. Nothing in
        // this class receives the answer, so the user has to retry the download.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11: request the regular write permission
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            // Android 11 and above: open the all-files access settings
            try {
                Toast.makeText(fragment.getContext(), R.string.text_storage_permission_required, Toast.LENGTH_LONG).show();

                // First try the app-specific settings screen
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package: URI opens the settings screen on this app's own entry rather than
                // on the list of all apps.
                intent.setData(android.net.Uri.parse("package:" + fragment.getContext().getPackageName()));
                fragment.startActivity(intent);
            } catch (Exception e) {
                // Starting the per-app screen can fail when no activity handles that action. The
                // general all-files list is tried next, and if that also throws, the failure is
                // ignored and the toast is the only feedback.
                Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("requestStoragePermission() settings open failed: ")));

                // Fall back to the general all-files access settings
                try {
                    Intent fallbackIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    fragment.startActivity(fallbackIntent);
                } catch (Exception fallbackException) {
                }
            }
        }
    }

    /**
     * Shares the selected files
     */
    public void shareSelectedFiles() {

        Logger.d(LOG_TAG1, LOG_TAG2, "shareSelectedFiles()");

        // Same silent return as deleteSelectedFiles when there is no adapter.
        if (fragment.getAdapter() == null) return;

        Set<String> selectedFiles = fragment.getAdapter().getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            fragment.showSafeToast(fragment.getString(R.string.text_no_files_selected), Toast.LENGTH_SHORT);
            return;
        }

        // Collect the selected non-folder files
        List<CloudFile> filesToShare = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            CloudFile file = fragment.getAdapter().getFileAt(i);
            // Folders are left out because both share modes work on files only. A selection of
            // only folders ends at the toast below.
            if (file != null && selectedFiles.contains(file.getId()) && !file.isFolder()) {
                filesToShare.add(file);
            }
        }

        if (filesToShare.isEmpty()) {
            fragment.showSafeToast(fragment.getString(R.string.text_no_shareable_files), Toast.LENGTH_LONG);
            return;
        }

        // Show the share options dialog
        showShareOptionsDialog(filesToShare);
    }

    /**
     * Moves the selected items
     */
    public void moveSelectedFiles() {

        Logger.d(LOG_TAG1, LOG_TAG2, "moveSelectedFiles()");


        if (fragment.getAdapter() == null) return;

        Set<String> selectedFiles = fragment.getAdapter().getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            fragment.showSafeToast(fragment.getString(R.string.text_no_files_selected), Toast.LENGTH_SHORT);
            return;
        }

        // Moving requires a network connection
        if (!fragment.isNetworkAvailable()) {
            // Checked before the list is built, so tapping while offline shows the Wi-Fi dialog
            // instead of the move dialog.
            showNetworkRequiredDialog(fragment.getString(R.string.text_move_feature_action));
            return;
        }

        // Collect the selected file objects
        List<CloudFile> filesToMove = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            CloudFile file = fragment.getAdapter().getFileAt(i);
            if (file != null && selectedFiles.contains(file.getId())) {
                filesToMove.add(file);
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "\ub2e4\uc911 \ud30c\uc77c \uc774\ub3d9 \uc2dc\uc791: " + filesToMove.size() + "\uac1c \ud30c\uc77c");

        // The move itself is done by the dialog helper; when the fragment has none, only a toast
        // is shown and the selection stays.
        if (fragment.getDialogHelper() != null) {
            // A null current folder is treated as the drive root, labelled with the localized My
            // Drive string.
            String currentFolderId = fragment.getCurrentFolderId() != null ? fragment.getCurrentFolderId() : "root";
            String currentFolderName = fragment.getCurrentFolderName() != null ? fragment.getCurrentFolderName() : fragment.getString(R.string.text_my_drive);

            fragment.getDialogHelper().showMultiFileMoveDialog(filesToMove, currentFolderId, currentFolderName);
        } else {
            fragment.showSafeToast(fragment.getString(R.string.text_move_feature_preparing), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Updates the selection bar buttons and count text
     */
    public void updateSelectionButtons() {

        Logger.d(LOG_TAG1, LOG_TAG2, "updateSelectionButtons()");

        // Both views are needed; if either is missing, the bar keeps its previous state.
        if (fragment.getSelectionBottomBar() == null || fragment.getAdapter() == null) {
            return;
        }

        // Count the selected files and folders
        Set<String> selectedFiles = fragment.getAdapter().getSelectedFiles();
        int fileCount = 0;
        int folderCount = 0;

        // Counts only selected IDs that match an item still in the adapter, split into folders and
        // files.
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            CloudFile file = fragment.getAdapter().getFileAt(i);
            if (file != null && selectedFiles.contains(file.getId())) {
                if (file.isFolder()) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
        }

        // Download button state
        View downloadButton = fragment.getSelectionBottomBar().findViewById(R.id.btnDownloadSelected);
        if (downloadButton != null) {
            // Folders alone cannot be downloaded, so a selection of 2 folders and 0 files disables
            // the button and dims it to half opacity.
            boolean shouldEnable = fileCount > 0; // enabled when at least one file is selected
            downloadButton.setEnabled(shouldEnable);
            downloadButton.setAlpha(shouldEnable ? 1.0f : 0.5f);
        }

        // Selection count text
        if (fragment.getSelectionCountText() != null) {
            String countText;
            // The total comes from the ID set, while the file and folder counts come from the
            // adapter scan, so the two can differ when a selected ID has no adapter item.
            int totalSelected = selectedFiles.size();

            // The wording depends on the mix. Three files and one folder use the combined format
            // with 4, 3 and 1. When no selected ID matches an adapter item, both counts are 0 and
            // the plain count format is used.
            if (folderCount > 0 && fileCount > 0) {
                countText = fragment.getString(R.string.text_selected_files_and_folders_fmt, totalSelected, fileCount, folderCount);
            } else if (folderCount > 0) {
                countText = fragment.getString(R.string.text_folders_only_selected_fmt, totalSelected);
            } else if (fileCount > 0) {
                countText = fragment.getString(R.string.text_files_only_selected_fmt, totalSelected);
            } else {
                countText = fragment.getString(R.string.text_selected_count_fmt, totalSelected);
            }

            fragment.getSelectionCountText().setText(countText);
        }
    }


    // ========== Dialogs ==========

    /**
     * Delete confirmation dialog
     */
    private void showDeleteConfirmDialog(List<CloudFile> filesToDelete) {

        Logger.d(LOG_TAG1, LOG_TAG2, "showDeleteConfirmDialog()");

        StringBuilder message = new StringBuilder();
        // The header shows the full count even though at most five names are listed below it.
        message.append(fragment.getString(R.string.text_delete_confirmation_message_fmt, filesToDelete.size()));

        // List the first 5 file names
        for (int i = 0; i < Math.min(filesToDelete.size(), 5); i++) {
            // The loop lists at most 5 names. With 8 files it shows the first 5, and the line
            // after it adds a remainder of 3.
            CloudFile file = filesToDelete.get(i);
            message.append("\u2022 ").append(file.getName());
            // Folders are marked so the user can see that a whole folder will be deleted.
            if (file.isFolder()) {
                message.append(fragment.getString(R.string.text_folder_indicator));
            }
            message.append("\n");
        }

        if (filesToDelete.size() > 5) {
            message.append(fragment.getString(R.string.text_and_more_fmt, filesToDelete.size() - 5));
        }

        message.append(fragment.getString(R.string.text_delete_warning));

        // Confirming starts the threaded delete. Cancel only closes the dialog, and the selection
        // stays as it was.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_delete_confirmation_title))
                .setMessage(message.toString())
                .setPositiveButton(fragment.getString(R.string.text_delete), (dialog, which) -> executeDeleteFiles(filesToDelete))
                .setNegativeButton(fragment.getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * Large download warning dialog
     */
    private void showDownloadSizeWarning(List<CloudFile> filesToDownload, long totalSize) {

        Logger.d(LOG_TAG1, LOG_TAG2, "showDownloadSizeWarning()");

        // Formatter.formatFileSize turns the byte total into a locale-aware string with a unit for
        // the warning text.
        String sizeText = Formatter.formatFileSize(fragment.getContext(), totalSize);
        String message = fragment.getString(R.string.text_large_download_fmt, filesToDownload.size(), sizeText);

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_large_download_warning_title))
                .setMessage(message)
                .setPositiveButton(fragment.getString(R.string.text_download), (dialog, which) -> {
                    // The positive button starts the same download path that small selections take
                    // without a prompt.
                    startDownloadProcess(filesToDownload);
                })
                .setNegativeButton(fragment.getString(android.R.string.cancel), null)
                .show();
    }


    /**
     * Updates the overall download progress message
     */
    private void updateDownloadProgress(AlertDialog dialog, String message, int current, int total) {

        Logger.d(LOG_TAG1, LOG_TAG2, "updateDownloadProgress()");

        // Updates are skipped once the dialog is closed, for example after the Background button,
        // so later progress posts change nothing.
        if (dialog != null && dialog.isShowing()) {
            String progressMessage = fragment.getString(R.string.text_downloading_progress_fmt, message, String.valueOf(current), String.valueOf(total));
            dialog.setMessage(progressMessage);
        }
    }

    /**
     * Updates the progress of a single file download
     */
    private void updateFileProgress(AlertDialog dialog, String fileName, int progress, int currentFile, int totalFiles) {

        Logger.d(LOG_TAG1, LOG_TAG2, "updateFileProgress()");

        if (dialog != null && dialog.isShowing()) {
            // progress is the per-file value the drive service passes to the download listener,
            // shown together with the N of M position.
            String message = fragment.getString(R.string.text_downloading_progress_percent_fmt, fileName, progress, String.valueOf(currentFile), String.valueOf(totalFiles));
            dialog.setMessage(message);
        }
    }

    /**
     * Dialog shown when a feature needs a network connection
     */
    private void showNetworkRequiredDialog(String featureName) {

        Logger.d(LOG_TAG1, LOG_TAG2, "showNetworkRequiredDialog()");

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_network_required_title))
                .setMessage(fragment.getString(R.string.text_network_required_message_fmt, featureName))
                .setPositiveButton(fragment.getString(R.string.text_wifi_settings), (dialog, which) -> {
                    // Opens the system Wi-Fi settings. If no activity can be started, the failure
                    // is only logged and the dialog simply closes.
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Wi-Fi \uc124\uc815 \uc5f4\uae30 \uc2e4\ud328: ")));
                    }
                })
                .setNegativeButton(fragment.getString(android.R.string.ok), null)
                .show();
    }

    /**
     * Share method selection dialog
     */
    private void showShareOptionsDialog(List<CloudFile> filesToShare) {

        Logger.d(LOG_TAG1, LOG_TAG2, "showShareOptionsDialog()");

        // The option index decides the path: index 0 builds Drive share links over the network,
        // and any other index builds a local text summary.
        String[] options = {
                fragment.getString(R.string.text_share_as_links),
                fragment.getString(R.string.text_share_as_file_info)
        };

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_share_method_title))
                .setMessage(fragment.getString(R.string.text_share_method_message_fmt, filesToShare.size()))
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // Share as Google Drive links
                        shareAsLinks(filesToShare);
                    } else {
                        // Share as file information
                        shareAsFileInfo(filesToShare);
                    }
                })
                .setNegativeButton(fragment.getString(android.R.string.cancel), null)
                .show();
    }


    // ========== File operations ==========

    /**
     * Deletes the files
     */
    private void executeDeleteFiles(List<CloudFile> filesToDelete) {

        Logger.d(LOG_TAG1, LOG_TAG2, "executeDeleteFiles()");

        // Progress dialog
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_deleting_files_title))
                .setMessage(fragment.getString(R.string.text_please_wait))
                .setCancelable(false)
                .create();
        // The dialog is not cancelable, so back or an outside tap cannot close it while the worker
        // runs; finishDelete dismisses it.
        progressDialog.show();

        // Atomic counters are used because the drive callbacks may run on a thread other than the
        // worker. They are read for the result only after the loop ends.
        AtomicInteger deletedCount = new AtomicInteger(0);
        AtomicInteger errorCount = new AtomicInteger(0);
        // total is fixed before the thread starts and carried to the progress text and the result
        // step. The worker is not kept in a field, so it runs until every file has reported or it
        // is interrupted.
        int total = filesToDelete.size();

        // Delete on a background thread
        new Thread(() -> runDeleteFiles(this, filesToDelete, progressDialog, total, deletedCount, errorCount)).start();
    }

    /**
     * Starts the actual download after confirmation
     */
    private void startDownloadProcess(List<CloudFile> filesToDownload) {
        Logger.d(LOG_TAG1, LOG_TAG2, "startDownloadProcess()");

        // Progress dialog
        AlertDialog progressDialog = createDownloadProgressDialog(filesToDownload.size());
        // createDownloadProgressDialog adds a Background button, so unlike the delete dialog this
        // one can be closed early.
        progressDialog.show();

        AtomicInteger downloadedCount = new AtomicInteger(0);
        AtomicInteger errorCount = new AtomicInteger(0);
        // Mirrors executeDeleteFiles: fresh counters per run, and a worker thread that is not kept
        // in a field.
        int total = filesToDownload.size();

        // Download on a background thread
        new Thread(() -> runDownloadFiles(this, filesToDownload, progressDialog, total, downloadedCount, errorCount)).start();
    }


    // ==================== Callback entry points ====================

    public static void onDeleteProgress(GoogleDriveSelectionHelper self,AlertDialog progressDialog, CloudFile file, int current, int total) {
            // The static forwarders from here on let lambdas and the per-file share callback reach
            // private instance methods. This one is posted to the UI thread once per file by
            // deleteFilesSequentially.
            self.updateDeleteProgress(progressDialog, file, current, total);
    }


    /**
     * Posted once after the delete loop ends, including when the loop stopped on an interrupt.
     */
    public static void onDeleteFinished(GoogleDriveSelectionHelper self, AlertDialog progressDialog, AtomicInteger deletedCount, AtomicInteger errorCount, int total) {
        self.finishDelete(progressDialog,deletedCount, errorCount, total);
    }

    /**
     * Runs the sequential delete on the worker thread
     */
    public static void runDeleteFiles(GoogleDriveSelectionHelper helper, List<CloudFile> filesToDelete, AlertDialog progressDialog, int total, AtomicInteger deletedCount, AtomicInteger errorCount) {
        // Body of the delete worker thread; it blocks the calling thread until the whole list is
        // processed.
        helper.deleteFilesSequentially(filesToDelete, progressDialog, total, deletedCount, errorCount);
    }

    /**
     * Runs the sequential download on the worker thread
     */
    public static void runDownloadFiles(GoogleDriveSelectionHelper helper, List<CloudFile> filesToDownload, AlertDialog progressDialog, int total, AtomicInteger downloadedCount, AtomicInteger errorCount) {
        // Body of the download worker thread, with the same blocking behaviour as runDeleteFiles.
        helper.downloadFilesSequentially(filesToDownload, progressDialog, total, downloadedCount, errorCount);
    }

    /**
     * Shows which file is being downloaded
     */
    public static void onDownloadProgress(GoogleDriveSelectionHelper helper, AlertDialog progressDialog, CloudFile file, int current, int total) {
        // Runs on the UI thread, posted at the start of each file in the download loop.
        helper.showDownloadProgress(progressDialog, file, current, total);
    }

    /**
     * Gives the share callback class access to the private fragment field.
     */
    public static GoogleDriveFragment getFragment(GoogleDriveSelectionHelper helper) {
        return helper.fragment;
    }

    /**
     * Lets the share callback open the chooser once every link result is in.
     */
    public static void executeShareText(GoogleDriveSelectionHelper helper, String shareText, String subject) {
        helper.executeShare(shareText, subject);
    }

    
    /**
     * Updates the delete progress message
     */
    private void updateDeleteProgress(AlertDialog progressDialog, CloudFile file, int current, int total) {
        // The post can run after the fragment has detached. Fragment.getString needs an attached
        // fragment, so the update is dropped instead.
        if (!fragment.isAdded()) return;
        String progressMessage = fragment.getString(R.string.text_deleting_progress_fmt, file.getName(), String.valueOf(current), String.valueOf(total));
        progressDialog.setMessage(progressMessage);
    }
    
    /**
     * Finishes the delete: closes the dialog, shows the result and refreshes
     */
    private void finishDelete(AlertDialog progressDialog, AtomicInteger deletedCount, AtomicInteger errorCount, int total) {
        // If the fragment has detached, the dismiss, the result toast, leaving selection mode and
        // the refresh are all skipped.
        if (!fragment.isAdded()) return;
        progressDialog.dismiss();
        showDeleteResult(deletedCount.get(), errorCount.get(), total);
        fragment.exitSelectionMode();
        // The refresh reloads the list so deleted items disappear; finishDownload has no such
        // step.
        fragment.refreshCurrentView();
    }

    /**
     * Shows which file is being downloaded, if still attached
     */
    private void showDownloadProgress(AlertDialog progressDialog, CloudFile file, int current, int total) {
        if (!fragment.isAdded()) return;
        updateDownloadProgress(progressDialog, file.getName(), current, total);
    }
    
    public static void onDeleteConfirmed(GoogleDriveSelectionHelper helper, List<CloudFile> filesToDelete, DialogInterface dialog, int which) {
        helper.confirmDelete(filesToDelete, dialog, which);
    }
    
    public static void onLargeDownloadConfirmed(GoogleDriveSelectionHelper helper, List<CloudFile> filesToDownload, DialogInterface dialog, int which) {
        helper.confirmLargeDownload(filesToDownload, dialog, which);
    }
    
    public static void onWifiSettingsRequested(GoogleDriveSelectionHelper helper, DialogInterface dialog, int which) {
        helper.openWifiSettings(dialog, which);
    }
    
    public static void onShareOptionChosen(GoogleDriveSelectionHelper helper, List<CloudFile> filesToShare, DialogInterface dialog, int which) {
        helper.handleShareOptionChosen(filesToShare, dialog, which);
    }
    
    public static void onBackgroundDownloadChosen(GoogleDriveSelectionHelper helper, DialogInterface dialog, int which) {
        helper.showBackgroundToast(dialog, which);
    }
    
    private void confirmDelete(List<CloudFile> filesToDelete, DialogInterface dialog, int which) {
        executeDeleteFiles(filesToDelete);
    }
    
    private void confirmLargeDownload(List<CloudFile> filesToDownload, DialogInterface dialog, int which) {
        // Goes to the same entry point as the large-download dialog's positive button.
        startDownloadProcess(filesToDownload);
    }
    
    /**
     * Opens the Wi-Fi settings
     */
    private void openWifiSettings(DialogInterface dialog, int which) {
        try {
            // Same Wi-Fi settings launch as in showNetworkRequiredDialog, with failures only
            // logged.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            fragment.startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Wi-Fi \uc124\uc815 \uc5f4\uae30 \uc2e4\ud328: ")));
        }
    }
    
    /**
     * Handles the chosen share option
     */
    private void handleShareOptionChosen(List<CloudFile> filesToShare, DialogInterface dialog, int which) {
        // Index 0 shares as links and 1 shares as file info; any other index does nothing.
        switch (which) {
            case 0:
                // Share as Google Drive links
                shareAsLinks(filesToShare);
                break;
            case 1:
                // Share as file information
                shareAsFileInfo(filesToShare);
                break;
        }
    }
    
    private void showBackgroundToast(DialogInterface dialog, int which) {
        // The button has already closed the dialog. The worker keeps downloading, and the result
        // dialog still appears at the end if the fragment is attached.
        fragment.showSafeToast(fragment.getString(R.string.text_background_download_toast), Toast.LENGTH_SHORT);
    }

    /**
     * Called on whatever thread the drive service reports progress on, so postFileProgress moves
     * to the UI thread itself.
     */
    public static void onDownloadFileProgress(GoogleDriveSelectionHelper helper, AlertDialog progressDialog, CloudFile file, int currentIndex, int total, int progress) {
        helper.postFileProgress(progressDialog, file,currentIndex, total, progress);
    }

    public static void onDownloadFinished(GoogleDriveSelectionHelper helper, AlertDialog progressDialog, AtomicInteger downloadedCount, AtomicInteger errorCount, int total) {
        helper.finishDownload(progressDialog, downloadedCount, errorCount, total);
    }
    
    /**
     * Posts a file progress update to the UI thread
     */
    private void postFileProgress(AlertDialog progressDialog, CloudFile file, int currentIndex, int total, int progress) {
        // Checked before posting and again inside the runnable, since the fragment can detach
        // between the two.
        if (!fragment.isAdded() || fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(() -> {
            if (!fragment.isAdded()) return;
            updateFileProgress(progressDialog, file.getName(), progress, currentIndex, total);
        });
    }
    
    /**
     * Finishes the download: closes the dialog and shows the result
     */
    private void finishDownload(AlertDialog progressDialog, AtomicInteger downloadedCount, AtomicInteger errorCount, int total) {
        // Same detach guard as finishDelete. Selection mode is left, but the remote list is not
        // refreshed.
        if (!fragment.isAdded()) return;
        progressDialog.dismiss();
        showDownloadResult(downloadedCount.get(), errorCount.get(), total);
        fragment.exitSelectionMode();
    }
    
    /**
     * Deletes the files one after another, waiting for each result
     */
    private void deleteFilesSequentially(List<CloudFile> filesToDelete, AlertDialog progressDialog, 
                                       int total, AtomicInteger deletedCount, AtomicInteger errorCount) {
        // Runs on the worker thread. Each pass posts progress, starts one delete and waits on a
        // fresh one-count latch, so at most one delete is in flight and files go in list order.
        for (int i = 0; i < filesToDelete.size(); i++) {
            CloudFile file = filesToDelete.get(i);
            // A 1-based position for the N of M text; the first of 3 files shows 1 of 3.
            final int currentIndex = i + 1;

            // Progress is posted only while attached, because runOnUiThread needs the activity.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread((() -> onDeleteProgress(this, progressDialog, file, currentIndex, total)));
            }

            CountDownLatch latch = new CountDownLatch(1);
            // Success and failure both count down the latch, so the wait ends whichever way the
            // call reports.
            fragment.getDriveService().deleteFile(file, new CloudService.CloudCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    deletedCount.incrementAndGet();
                    Logger.d(LOG_TAG1, LOG_TAG2, "\uc0ad\uc81c \uc131\uacf5: " + file.getName());
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    errorCount.incrementAndGet();
                    Logger.e(LOG_TAG1, LOG_TAG2, "\uc0ad\uc81c \uc2e4\ud328: " + file.getName() + " - " + error);
                    latch.countDown();
                }
            });

            // On an interrupt the flag is restored and the loop stops. Remaining files are neither
            // deleted nor counted, but the finish step still runs with the counts so far.
            try { latch.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }

        // Update the UI when done
        if (fragment.isAdded() && fragment.getActivity() != null) {
            // If the fragment detached during the loop, the result step is not posted.
            fragment.getActivity().runOnUiThread((() -> onDeleteFinished(this, progressDialog, deletedCount, errorCount, total)));
        }
    }
    
    /**
     * Downloads the files one after another, waiting for each result
     */
    private void downloadFilesSequentially(List<CloudFile> filesToDownload, AlertDialog progressDialog, 
                                         int total, AtomicInteger downloadedCount, AtomicInteger errorCount) {
        // Same pattern as deleteFilesSequentially: progress post, one download, then block on a
        // one-count latch before the next file.
        for (int i = 0; i < filesToDownload.size(); i++) {
            CloudFile file = filesToDownload.get(i);
            final int currentIndex = i + 1;

            // Update the UI
            if (fragment.isAdded() && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread((() -> onDownloadProgress(this, progressDialog, file, currentIndex, total)));
            }

            // Target path in Downloads/SmartFileManager
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The target is a SmartFileManager folder under the public Downloads directory,
            // recomputed for each file; mkdirs runs only when the folder is missing.
            File appDir = new File(downloadsDir, "SmartFileManager");
            if (!appDir.exists()) { appDir.mkdirs(); }

            File targetFile = new File(appDir, file.getName());
            // The remote name is joined onto the folder path, so a name with path segments such as
            // ../x could resolve outside the folder. Such a file counts as an error and is skipped
            // without starting a download or waiting on a latch.
            if (!isInsideDirectory(appDir, targetFile)) {
                errorCount.incrementAndGet();
                Logger.e(LOG_TAG1, LOG_TAG2, "Invalid target path for file name: " + file.getName());
                continue;
            }
            // Picks a free name so an existing local file is kept; a.txt becomes a (1).txt when
            // a.txt is already there.
            String targetPath = handleDuplicateFileName(targetFile.getAbsolutePath());

            CountDownLatch latch = new CountDownLatch(1);
            // The listener forwards per-file progress to the UI, and the final callback counts
            // success or error and releases the latch.
            fragment.getDriveService().downloadFile(file, targetPath,
                progress -> onDownloadFileProgress(this, progressDialog, file, currentIndex, total, progress),
                new CloudService.CloudCallback<String>() {
                    @Override
                    public void onSuccess(String localPath) {
                        downloadedCount.incrementAndGet();
                        Logger.d(LOG_TAG1, LOG_TAG2, "\ub2e4\uc6b4\ub85c\ub4dc \uc131\uacf5: " + file.getName());
                        latch.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        errorCount.incrementAndGet();
                        Logger.e(LOG_TAG1, LOG_TAG2, "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328: " + file.getName() + " - " + error);
                        latch.countDown();
                    }
                });

            // Same interrupt handling as the delete loop: the flag is restored, the loop stops,
            // and the result is still posted.
            try { latch.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }

        // Update the UI when done
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread((() -> onDownloadFinished(this, progressDialog, downloadedCount, errorCount, total)));
        }
    }


    // ==================== Helpers ====================

    /**
     * Returns the selected files that can be downloaded
     */
private List<CloudFile> getDownloadableFiles(Set<String> selectedFiles) {
    // Keeps selected items that are neither folders nor Google-apps documents. Every exclusion is
    // only logged, never shown to the user.
    Logger.d(LOG_TAG1, LOG_TAG2, "getDownloadableFiles()");

    List<CloudFile> filesToDownload = new ArrayList<>();

    for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
        CloudFile file = fragment.getAdapter().getFileAt(i);
        if (file != null && selectedFiles.contains(file.getId())) {
            if (!file.isFolder()) {
                // Google Docs files cannot be downloaded directly
                if (isGoogleDocsFile(file)) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Google Docs \ud30c\uc77c \uc81c\uc678: " + file.getName() + " (Export \uae30\ub2a5 \ud544\uc694)");
                } else {
                    filesToDownload.add(file);
                    Logger.d(LOG_TAG1, LOG_TAG2, "\ub2e4\uc6b4\ub85c\ub4dc \ub300\uc0c1: " + file.getName() + " (" + file.getFormattedSize() + ")");
                }
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "\ud3f4\ub354 \uc81c\uc678: " + file.getName());
            }
        }
    }

    // When nothing qualifies, a second scan only decides whether to log that the selection was all
    // Google-apps files; the returned list is the same either way.
    if (filesToDownload.isEmpty()) {
        // Look for a selected regular file
        boolean hasRegularFile = false;
        for (int i = 0; i < fragment.getAdapter().getItemCount(); i++) {
            CloudFile file = fragment.getAdapter().getFileAt(i);
            if (file != null && selectedFiles.contains(file.getId()) && !file.isFolder() && !isGoogleDocsFile(file)) {
                hasRegularFile = true;
                break;
            }
        }

        if (!hasRegularFile) {
            Logger.d(LOG_TAG1, LOG_TAG2, "\uc120\ud0dd\ub41c \ud30c\uc77c\uc774 \ubaa8\ub450 Google Docs \ud30c\uc77c\uc784");
        }
    }

    return filesToDownload;
}

    /**
     * Tells whether the file is a Google Docs type file
     */
    private boolean isGoogleDocsFile(CloudFile file) {
        String mimeType = file.getMimeType();
        // A missing MIME type counts as a regular file, so such a file stays downloadable.
        if (mimeType == null) return false;

        // These Google Workspace types have no stored binary content, and the Drive API serves
        // them only through export, so a plain download is not attempted for them.
        return mimeType.equals("application/vnd.google-apps.document") ||      // Google Docs
                mimeType.equals("application/vnd.google-apps.spreadsheet") ||   // Google Sheets
                mimeType.equals("application/vnd.google-apps.presentation") ||  // Google Slides
                mimeType.equals("application/vnd.google-apps.drawing") ||       // Google Drawings
                mimeType.equals("application/vnd.google-apps.form") ||          // Google Forms
                mimeType.equals("application/vnd.google-apps.site");            // Google Sites
    }



    /**
     * Tells whether the target resolves to a location inside the directory
     */
    private static boolean isInsideDirectory(File dir, File target) {
        try {
            // Canonical paths resolve .. segments and symbolic links, so the test sees where the
            // file would actually land.
            String basePath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator after the base stops a sibling such as SmartFileManager2/x from
            // matching as a prefix. It also means the folder itself does not count as inside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the target is rejected.
            return false;
        }
    }

    /**
     * Sums the file sizes
     */
    private long calculateTotalSize(List<CloudFile> files) {
        // A long accumulator keeps totals above 2 GiB from wrapping.
        long totalSize = 0;
        for (CloudFile file : files) {
            totalSize += file.getSize();
        }
        return totalSize;
    }

    /**
     * Returns a free path by appending " (n)" to the name
     */
    private String handleDuplicateFileName(String originalPath) {

        Logger.d(LOG_TAG1, LOG_TAG2, "handleDuplicateFileName()");

        File file = new File(originalPath);
        // With no clash the path is returned unchanged.
        if (!file.exists()) {
            return originalPath;
        }

        String parentDir = file.getParent();
        String fileName = file.getName();
        String nameWithoutExt = fileName;
        String extension = "";

        int dotIndex = fileName.lastIndexOf('.');
        // dotIndex > 0 keeps a leading dot as part of the name. So .config has no extension and
        // becomes .config (1), while photo.jpg splits into photo and .jpg.
        if (dotIndex > 0) {
            nameWithoutExt = fileName.substring(0, dotIndex);
            extension = fileName.substring(dotIndex);
        }

        int counter = 1;
        // Tries (1), (2) and so on until a name is free. With photo.jpg and photo (1).jpg present,
        // the result is photo (2).jpg.
        while (file.exists()) {
            String newFileName = nameWithoutExt + " (" + counter + ")" + extension;
            file = new File(parentDir, newFileName);
            counter++;
        }

        return file.getAbsolutePath();
    }

    /**
     * Creates the download progress dialog
     */
    private AlertDialog createDownloadProgressDialog(int totalFiles) {

        Logger.d(LOG_TAG1, LOG_TAG2, "createDownloadProgressDialog()");

        // Back and outside taps cannot close the dialog, so the Background button is the only way
        // to close it before the download ends.
        return new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_file_download_title))
                .setMessage(fragment.getString(R.string.text_preparing))
                .setCancelable(false)
                .setNegativeButton(fragment.getString(R.string.text_background), (dialog, which) -> onBackgroundDownloadChosen(this, dialog, which))
                .create();
    }

    
    // ========== Sharing ==========

    /**
     * Shares as Google Drive links
     */
    private void shareAsLinks(List<CloudFile> files) {

        Logger.d(LOG_TAG1, LOG_TAG2, "shareAsLinks()");

        // Progress dialog
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_creating_share_links))
                .setMessage(fragment.getString(R.string.text_please_wait))
                .setCancelable(false)
                .create();
        // The dialog stays up until the last per-file callback completes, and is closed in the
        // callback's completion step.
        progressDialog.show();
        
        // Collect the share link of each file
        StringBuilder shareText = new StringBuilder();
        // The header goes in first; per-file entries are appended by the callbacks as their
        // results arrive.
        shareText.append(fragment.getString(R.string.text_shared_files_header_fmt, files.size()));
        
        // Shared by every per-file callback; their sum compared with files.size() marks
        // completion.
        AtomicInteger completedCount = new AtomicInteger(0);
        AtomicInteger errorCount = new AtomicInteger(0);
        
        // All share requests start at once, not one after another as in delete and download. Each
        // gets its own callback over the same buffer, counters and dialog.
        for (CloudFile file : files) {
            fragment.getDriveService().shareFile(file,
                    new GoogleDriveSelectionHelper$3(this, shareText, file, completedCount, errorCount, files, progressDialog));
        }
    }
    

    
    /**
     * Shares as file information
     */
    private void shareAsFileInfo(List<CloudFile> files) {
        // Builds the text locally with no network calls and opens the chooser right away, so no
        // progress dialog is needed.
        Logger.d(LOG_TAG1, LOG_TAG2, "shareAsFileInfo()");
        
        StringBuilder shareText = new StringBuilder();
        shareText.append(fragment.getString(R.string.text_file_list_header_fmt, files.size()));
        
        long totalSize = 0;
        for (CloudFile file : files) {
            shareText.append("\ud83d\udcc4 ").append(file.getName()).append("\n");
            shareText.append(fragment.getString(R.string.text_file_size_label_fmt, file.getFormattedSize())).append("\n");
            // The modified-date line is left out when the date is missing.
            if (file.getModifiedDate() != null) {
                shareText.append(fragment.getString(R.string.text_file_modified_label_fmt, file.getModifiedDate().toString())).append("\n");
            }
            shareText.append("\n");
            // The total size is summed as the entries are written and appended after the last one.
            totalSize += file.getSize();
        }
        
        shareText.append(fragment.getString(R.string.text_total_size_fmt, android.text.format.Formatter.formatFileSize(fragment.getContext(), totalSize)));
        
        executeShare(shareText.toString(), fragment.getString(R.string.text_google_drive_file_info));
        // Selection mode is left right after the chooser is started, even when starting it failed
        // inside executeShare.
        fragment.exitSelectionMode();
    }
    

    
    /**
     * Opens the share chooser
     */
    private void executeShare(String shareText, String subject) {
        Logger.d(LOG_TAG1, LOG_TAG2, "executeShare()");
        
        try {
            // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app each
            // time.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.text_share)));
        } catch (Exception e) {
            // If no app can take the intent or starting it fails, the error is logged and a toast
            // is shown.
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("\uacf5\uc720 \uc2e4\ud589 \uc624\ub958: ")));
            fragment.showSafeToast(fragment.getString(R.string.text_share_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the delete result
     */
    private void showDeleteResult(int deletedCount, int errorCount, int total) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDeleteResult()");
        
        String message;
        // The wording depends only on errorCount. Four deleted and one failed uses the partial
        // format with 4 and 1.
        if (errorCount == 0) {
            message = fragment.getString(R.string.text_delete_all_success_fmt, deletedCount);
        } else {
            message = fragment.getString(R.string.text_delete_partial_success_fmt, deletedCount, errorCount);
        }
        
        fragment.showSafeToast(message, Toast.LENGTH_LONG);
    }
    
    /**
     * Shows the download result
     */
    private void showDownloadResult(int downloadedCount, int errorCount, int total) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDownloadResult()");
        
        String message;
        if (errorCount == 0) {
            message = fragment.getString(R.string.text_download_all_success_fmt, downloadedCount);
        } else {
            message = fragment.getString(R.string.text_download_partial_success_fmt, downloadedCount, errorCount);
        }
        
        // Shown as a dialog rather than a toast, with the download folder location added after the
        // result line through LogBuilder.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_download_complete_title))
                .setMessage(LogBuilder.of(message).append(fragment.getString(R.string.text_download_folder_location)).toString())
                .setNegativeButton(fragment.getString(android.R.string.ok), null)
                .show();
        
    }

    /**
     * Opens the app's download folder
     */
    private void openDownloadFolder() {
        Logger.d(LOG_TAG1, LOG_TAG2, "openDownloadFolder()");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Points a view intent at the same SmartFileManager folder the downloads are written
            // to.
            File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SmartFileManager");
            intent.setDataAndType(Uri.fromFile(appDir), "resource/folder");
            fragment.startActivity(intent);
        } catch (Exception e) {
            // If no app opens the folder, the error is logged and a toast tells the user to look
            // in Downloads.
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("\ud3f4\ub354 \uc5f4\uae30 \uc2e4\ud328: ")));
            fragment.showSafeToast(fragment.getString(R.string.text_check_downloads_folder), Toast.LENGTH_LONG);
        }
    }

}
