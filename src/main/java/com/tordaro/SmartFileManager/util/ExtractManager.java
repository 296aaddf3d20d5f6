/*
 * Extracts a ZIP archive into a new folder under a chosen directory, optionally after a dialog
 * where the user names that folder. Confirming the dialog calls extract, which resets counters and
 * starts an EnhancedExtractTask. The task posts a progress dialog to the main thread. On a
 * background thread it then picks an unused folder name, totals the archive's files and bytes, and
 * writes each entry, posting progress back through the main-thread handler. Counters and paths are
 * manager fields written by the worker and read by those posted updates. The run ends with a
 * toast, and success also calls the optional listener.
 */
package com.tordaro.SmartFileManager.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.BundleBuilder;
import unnamed.BuilderUtil;
import unnamed.ExceptionMessages;
import unnamed.FileErrors;
import unnamed.LogBuilder;
import unnamed.LogMessages;

public class ExtractManager {
    private static final String LOG_TAG1 = "ExtractManager";
    private static final String LOG_TAG2 = "FM";
    private final MainActivity activity;
    /**
     * Single-threaded, so extractions started back to back run one after another in call order,
     * never in parallel.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Every widget change and callback goes through this handler so that it runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Optional; left null, a finished extraction only shows a toast.
     */
    private OnExtractionCompleteListener onCompletionCallback;

    /**
     * Shared run state: the worker thread writes these and the posted UI updates read them, so a
     * new extract() call resets them for every run.
     */
    private String destinationPath;
    private int totalFileCount;
    private long totalBytes;
    private String currentFileName;
    private int extractedFileCount = 0;
    private long processedBytes = 0;

    private static final int BUFFER_SIZE = 8192;
    /**
     * Ten buffers' worth of bytes (10 × 8192), the least progress between two UI updates.
     */
    private static final int PROGRESS_UPDATE_THRESHOLD = 81920;

    /**
     * Called on the main thread after a successful run, with the absolute path of the folder
     * actually created.
     */
    public interface OnExtractionCompleteListener {
        void onExtractionComplete(String outputFilePath);
    }

    public ExtractManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Static and given the manager explicitly; it must run on the main thread because it inflates
     * views and shows a dialog, which showExtractDialog ensures.
     */
    public static void openExtractSettings(ExtractManager manager, File archFile,
            String dir) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);

        View titleView = LayoutInflater.from(manager.activity).inflate(R.layout.dialog_custom_title, null);
        ImageView icon = titleView.findViewById(R.id.dialogIcon);
        TextView title = titleView.findViewById(R.id.dialogTitle);
        icon.setImageResource(R.drawable.ic_folder_zip_48px);
        title.setText(R.string.text_extract);
        builder.setCustomTitle(titleView);

        View dialogView = LayoutInflater.from(manager.activity).inflate(R.layout.dialog_extract_settings, null);
        TextView textArchiveInfo = dialogView.findViewById(R.id.textArchiveInfo);
        EditText editFolderName = dialogView.findViewById(R.id.editFolderName);
        TextView textDestinationPath = dialogView.findViewById(R.id.textDestinationPath);

        textArchiveInfo.setText(archFile.getName() + " ("
                + manager.formatSize(archFile.length()) + ")");

        // Defaults the folder name to the archive name without its last extension, for example
        // "photos.zip" gives "photos".
        String defaultFolderName = manager.removeFileExtension(archFile.getName());
        editFolderName.setText(defaultFolderName);
        // Selects the whole default name so typing replaces it instead of appending.
        editFolderName.setSelection(0, defaultFolderName.length());

        textDestinationPath.setText(dir);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onExtractConfirmed(manager, editFolderName, defaultFolderName, archFile, dir, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = builder.create();

        // Set after create() because the handler needs the dialog instance to reach its OK button.
        editFolderName.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(alertDialog, v, actionId, event));

        alertDialog.show();
    }

    /**
     * Lets the keyboard's Done action act like pressing OK; any other action returns false so the
     * field keeps its default handling.
     */
    public static boolean handleEditorAction(AlertDialog dialog, TextView v,
            int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveBtn.performClick();
            return true; // handled editor action
        }
        return false; // not handled
    }

    public static void onExtractConfirmed(ExtractManager manager,
            EditText editFolderName, String defaultFolderName, File archFile, String dir,
            DialogInterface dialog, int which) {

        // An empty result falls back to the archive-derived default, so extraction never receives
        // an empty folder name from the field.
        String folderName = ExceptionMessages.h(editFolderName);
        if (folderName.isEmpty()) {
            folderName = defaultFolderName;
        }
        manager.extract(archFile, dir, folderName);
    }

    private String formatSize(long bytes) {
        return FileUtils.formatFileSize(bytes);
    }

    /**
     * Cuts at the last dot only: "a.tar.gz" gives "a.tar", "README" stays unchanged, and ".zip"
     * gives an empty string.
     */
    private String removeFileExtension(String filename) {
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return filename;
        }
        return filename.substring(0, lastDotIndex);
    }

    /**
     * Skips the dialog and uses the archive name minus its extension as the folder name.
     */
    public void extract(File archFile, String dir) {
        extract(archFile, dir, removeFileExtension(archFile.getName()));
    }

    public void extract(File archFile, String dir, String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "extract() - archive: "
                + archFile.getName() + ", folder: " + folderName);

        // Provisional path shown by the progress dialog; the worker replaces it with the real,
        // possibly suffixed, folder once that exists.
        destinationPath = dir + File.separator + folderName;

        // Reset here on the caller's thread, before the task starts, so file and byte counts do
        // not carry over from an earlier run.
        extractedFileCount = 0;
        processedBytes = 0;

        EnhancedExtractTask task = new EnhancedExtractTask();
        task.execute(archFile, dir, folderName);
    }

    public void setOnCompletionCallback(OnExtractionCompleteListener callback) {
        this.onCompletionCallback = callback;
    }

    /**
     * Non-static so it can use the manager's handler, executor and shared counters; each extract()
     * creates a new one that owns its own dialog widgets.
     */
    public class EnhancedExtractTask {
        private AlertDialog progressDialog;
        private ProgressBar progressBar;
        private TextView textCurrentFile;
        private TextView textFileCounter;
        private TextView textProgress;
        private TextView textDestinationPath;
        private TextView textSizeInfo;
        private DelayedProgressHelper delayedHelper;

        public void execute(File archFile, String dir, String folderName) {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() started");

            // Posted before the worker starts, so on the main looper the dialog is built ahead of
            // every update the worker posts later.
            handler.post(this::createProgressDialog);

            executor.execute(() -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "execute() - Extraction operation started");

                try {
                    // A null result means mkdirs failed; turning it into an IOException routes it
                    // to the common failure path below.
                    File destinationDir = createUniqueDirectory(dir, folderName);
                    if (destinationDir == null) {
                        throw new IOException("Failed to create directory: " + folderName);
                    }
                    destinationPath = destinationDir.getAbsolutePath();
                    handler.post(this::updateDestinationText);

                    // try-with-resources closes the archive on success or error. The first pass
                    // counts non-directory entries and sums their sizes to give the percentage
                    // denominator. The second pass extracts.
                    try (ZipFile zipFile = new ZipFile(archFile)) {
                        totalFileCount = 0;
                        totalBytes = 0;

                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = entries.nextElement();
                            if (!entry.isDirectory()) {
                                totalFileCount++;
                                // ZipEntry.getSize() returns -1 when the size is unknown, and that
                                // value is summed here as is.
                                totalBytes += entry.getSize();
                            }
                        }

                        handler.post(this::initProgressCounters);

                        Enumeration<? extends ZipEntry> ents = zipFile.entries();
                        while (ents.hasMoreElements()) {
                            ZipEntry entry = ents.nextElement();
                            extractEntry(zipFile, entry, destinationDir.getAbsolutePath());
                        }
                    }

                    // Copied into a local so the posted lambda gets this run's path even if a
                    // later extract() call reassigns the field.
                    String outPath = destinationPath;
                    handler.post(() -> onExtractionSucceeded(outPath));

                } catch (Exception e) {
                    handler.post(this::onExtractionFailed);
                    Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.l(e, new StringBuilder("Extraction error: ")));
                }
            });
        }

        /**
         * Tries the plain name first, then names built from the folder name and an index starting
         * at 1, until a candidate does not exist. For example, with "docs" already present, index
         * 1 is tried next, then 2, and so on.
         */
        private File createUniqueDirectory(String parentDir, String folderName) {
            File destinationDir = new File(parentDir, folderName);

            int index = 1;
            while (destinationDir.exists()) {
                String newFolderName = BuilderUtil.h(index, folderName, "_");
                destinationDir = new File(parentDir, newFolderName);
                index++;
            }

            return destinationDir.mkdirs() ? destinationDir : null;
        }

        private void extractEntry(ZipFile zipFile, ZipEntry entry, String extractDir)
                throws IOException {
            // Canonical paths resolve ".." segments: with extractDir "/sdcard/out", an entry
            // "../x" resolves to "/sdcard/x". That fails the "/sdcard/out" + separator prefix test
            // and the entry is skipped without being counted.
            File outputFile = new File(extractDir, entry.getName());
            String canonicalDir = new File(extractDir).getCanonicalPath();

            // Reject entries that would land outside the extraction directory
            if (!outputFile.getCanonicalPath().startsWith(
                    LogBuilder.m(canonicalDir).append(File.separator).toString())) {
                FileErrors.q(entry.getName(), "Entry is outside of the target dir: ");
                return;
            }

            // Directory entries only create the folder and are not counted among extracted files.
            if (entry.isDirectory()) {
                if (!outputFile.exists()) {
                    if (!outputFile.mkdirs()) {
                        throw new IOException(LogMessages.h(outputFile, "Failed to create directory: "));
                    }
                }
                return;
            }

            // Parents are created here because a file entry may come before, or without, an entry
            // for its directory.
            File parent = outputFile.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException(LogMessages.h(parent, "Failed to create parent directory: "));
                }
            }

            currentFileName = entry.getName();
            String displayName = outputFile.getName();
            // Posted before the copy starts, so the counter shows the file being worked on.
            handler.post(() -> updateCurrentFileInfo(displayName));

            long entrySize = entry.getSize();
            // Local, so the threshold is measured from the start of this entry; it is raised after
            // each update.
            long lastUpdateBytes = processedBytes;

            try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile))) {

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                long entryBytesRead = 0;

                // read() returns -1 at end of stream, which stops the loop.
                while ((bytesRead = bis.read(buffer)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                    entryBytesRead += bytesRead;
                    processedBytes += bytesRead;

                    // Updates every 81920 bytes, and once more when the entry's last byte is read.
                    // With totalBytes 1,000,000 and processedBytes 250,000, progress is 25. When
                    // getSize() is -1, only the threshold triggers updates.
                    if (processedBytes - lastUpdateBytes >= PROGRESS_UPDATE_THRESHOLD
                            || entryBytesRead == entrySize) {
                        lastUpdateBytes = processedBytes;
                        int progress = totalBytes > 0 ? (int) (processedBytes * 100 / totalBytes)
                                : 0;
                        // Snapshot for the lambda, since processedBytes keeps changing on the
                        // worker.
                        long outValue = processedBytes;
                        handler.post(() -> updateProgress(progress, outValue));
                    }
                }
            }

            // Counts only files whose copy finished; skipped and directory entries never reach
            // here.
            extractedFileCount++;
        }

        /**
         * Skipped while the activity is finishing, because showing a dialog on a closing activity
         * can fail.
         */
        private void showProgressDialog() {
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }

        private void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Runs on the main thread, and only this method assigns the widget fields the update
         * methods use.
         */
        private void createProgressDialog() {
            Logger.d(LOG_TAG1, LOG_TAG2, "execute() - Creating ProgressDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_extract_progress, null);

            progressBar = view.findViewById(R.id.progressBar);
            textCurrentFile = view.findViewById(R.id.textCurrentFile);
            textFileCounter = view.findViewById(R.id.textFileCounter);
            textProgress = view.findViewById(R.id.textProgress);
            textDestinationPath = view.findViewById(R.id.textDestinationPath);
            textSizeInfo = view.findViewById(R.id.textSizeInfo);

            progressBar.setMax(100);
            progressBar.setProgress(0);
            textCurrentFile.setText(activity.getString(R.string.text_preparing));
            textFileCounter.setText(activity.getString(R.string.text_file_counter_unknown_fmt, 0));
            textProgress.setText(R.string.text_progress_zero_percent);
            textDestinationPath.setText(destinationPath);
            textSizeInfo.setText("");

            builder.setView(view);
            // The user cannot dismiss it; only the success or failure path closes it, through
            // delayedHelper.
            builder.setCancelable(false);
            builder.setTitle(R.string.text_extract);

            progressDialog = builder.create();
            // Showing and dismissing are handed to DelayedProgressHelper with a 500 ms value; the
            // end-of-run methods call its dismiss, not the dialog's.
            delayedHelper = new DelayedProgressHelper(
                    this::showProgressDialog,
                    this::dismissProgressDialog,
                    500L
            );

            delayedHelper.showDelayed();
        }

        private void updateDestinationText() {
            if (textDestinationPath != null) {
                textDestinationPath.setText(destinationPath);
            }
        }

        /**
         * No null checks here; it relies on createProgressDialog having run first, which its
         * earlier post ensures.
         */
        private void initProgressCounters() {
            textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, 0, String.valueOf(totalFileCount)));
            textSizeInfo.setText(formatSize(0) + " / " + formatSize(totalBytes));
        }

        private void onExtractionSucceeded(String outputFilePath) {
            delayedHelper.dismiss();

            Toast.makeText(activity, R.string.text_extracting_success, Toast.LENGTH_SHORT).show();

            // Exceptions thrown by the listener are logged instead of escaping the posted runnable
            // on the main thread.
            if (onCompletionCallback != null) {
                try {
                    onCompletionCallback.onExtractionComplete(outputFilePath);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.l(e, new StringBuilder("Completion callback error: ")));
                }
            }

            Logger.d(LOG_TAG1, LOG_TAG2, BundleBuilder.p("Extraction operation completed: ", outputFilePath));
        }

        private void onExtractionFailed() {
            delayedHelper.dismiss();
            Toast.makeText(activity, R.string.text_extracting_error, Toast.LENGTH_SHORT).show();
        }

        private void updateCurrentFileInfo(String fileName) {
            textCurrentFile.setText(fileName);
            // Adds one because extractedFileCount counts finished files: while the first file is
            // being copied it is 0, so the label shows file 1.
            textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, (extractedFileCount + 1), String.valueOf(totalFileCount)));
        }

        /**
         * The processedBytes parameter hides the field and holds the snapshot taken when the
         * update was posted.
         */
        private void updateProgress(int progress, long processedBytes) {
            Logger.d(LOG_TAG1, LOG_TAG2, ExceptionMessages.f(progress, "updateProgress(): ", "%"));

            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (textProgress != null) {
                textProgress.setText(progress + "%");
            }
            if (textSizeInfo != null) {
                textSizeInfo.setText(formatSize(processedBytes) + " / " + formatSize(totalBytes));
            }
        }
    }

    /**
     * Posts to the main thread, so it can be called from any thread.
     */
    public void showExtractDialog(File archFile, String dir) {
        handler.post(() -> openExtractSettings(this, archFile, dir));
    }
}
