/*
 * Extracts 7z, RAR, tar archives (plain or gzip, bzip2 or xz compressed) and single gzip, bzip2 or
 * xz files into a new folder. A settings dialog picks the folder name, and a progress dialog runs
 * while extracting. showExtractDialog posts the settings dialog to the main thread, and its OK
 * button calls extract, which resets the shared counters and starts an EnhancedArchiveExtractTask.
 * That task builds the progress dialog through the main-thread Handler, then on one background
 * thread creates a uniquely named folder, picks an extractor by ArchiveType and streams each entry
 * to disk after checking that its path stays inside that folder. The byte and file counters live
 * on the manager: the worker writes them and UI updates posted back through the Handler read them.
 * On success the dialog closes, a toast appears and the optional callback gets the folder path;
 * any exception gives an error toast instead.
 */
package com.tordaro.SmartFileManager.util;

import android.os.Handler;
import android.os.Looper;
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

import com.github.junrar.Archive;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;

import unnamed.BundleBuilder;
import unnamed.FileErrors;
import unnamed.BuilderUtil;
import unnamed.ExceptionMessages;
import unnamed.LogBuilder;
import unnamed.LogMessages;

/**
 * Manages extracting compressed archives with a progress dialog and an optional completion callback.
 */
public class ArchiveExtractManager {

  /**
   * Both tags are passed together on every Logger call in this class.
   */
  private static final String LOG_TAG1 = "ArchiveExtractManager";
  private static final String LOG_TAG2 = "FM";

  // Constants
  private static final int PROGRESS_UPDATE_THRESHOLD = 10240 * 8; // Update UI every 80KB
  /**
   * Copy loops read at most this many bytes per call, so with the 81920-byte threshold above a
   * progress post happens at most once per ten full reads.
   */
  private static final int BUFFER_SIZE = 8192; // 8KB buffer for copying

  // Dependencies
  private final MainActivity activity;
  /**
   * A single worker thread, so extractions submitted one after another run strictly in submission
   * order, never in parallel.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Bound to the main looper; every view, dialog and toast change in this class is posted here
   * because the worker thread must not touch views.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  // Instance variables
  private String destinationPath;
  /**
   * These counters are written on the worker thread and read by lambdas running on the main
   * thread; extract resets the file and byte counts, and each extractor sets totalBytes itself.
   */
  private int totalFileCount;
  private int extractedFileCount;
  private long processedBytes;
  private long totalBytes;

  // Callback for post-extraction logic
  private OnExtractionCompleteListener onCompletionCallback;

  /**
   * Callback interface for post-extraction logic
   */
  public interface OnExtractionCompleteListener {
    /**
     * Receives the absolute path of the folder actually created, which can differ from the
     * requested name when a suffix was needed to avoid an existing folder.
     */
    void onExtractionComplete(String destinationPath);
  }

  /**
   * Constructor
   * @param activity Activity that owns this manager
   */
  public ArchiveExtractManager(MainActivity activity) {
    // The activity supplies strings, dialog and toast context, and the finishing check before the
    // progress dialog is shown.
    this.activity = activity;
  }

  /**
   * Helper method to format size and units
   */
  private String formatSize(long bytes) {
    return FileUtils.formatFileSize(bytes);
  }

  /**
   * Maps an extraction error to a user-facing message
   */
  private String getErrorMessage(Exception e) {
    // Matching is case-sensitive substring search on the raw message, e.g. "CRC error" maps to the
    // corrupted text, while a null message or one with none of the keywords gets the generic error
    // text.
    String message = e.getMessage();
    if (message != null) {
      if (message.contains("password") || message.contains("encrypted")) {
        return activity.getString(R.string.text_archive_password_protected);
      } else if (message.contains("corrupt") || message.contains("damaged") || message.contains("CRC")) {
        return activity.getString(R.string.text_archive_corrupted);
      }
    }
    return activity.getString(R.string.text_extracting_error);
  }

  /**
   * Remove archive extension from filename (handles .tar.gz, .tar.bz2, .tar.xz).
   * Uses double extension when applicable so the folder name drops all extensions.
   */
  private String removeArchiveExtension(String fileName) {
    // Lower-casing only the copy used for matching keeps the original case in the returned name,
    // e.g. "Backup.TAR.GZ" becomes "Backup".
    String lowerName = fileName.toLowerCase(Locale.ROOT);
    // The counts passed match the suffix lengths: ".tar.gz" and ".tar.xz" have 7 characters,
    // ".tar.bz2" has 8.
    if (lowerName.endsWith(".tar.gz")) return LogMessages.dropLast(7, 0, fileName);
    if (lowerName.endsWith(".tar.bz2")) return LogMessages.dropLast(8, 0, fileName);
    if (lowerName.endsWith(".tar.xz")) return LogMessages.dropLast(7, 0, fileName);
    // Other names lose only the text from the last dot, so "photos.zip" gives "photos" and a name
    // without a dot, such as "README", is returned unchanged.
    int lastDot = fileName.lastIndexOf('.');
    if (lastDot == -1) return fileName;
    return fileName.substring(0, lastDot);
  }

  /**
   * Names the output of a single-stream decompression: "data.csv.gz" with ".gz" gives "data.csv",
   * while "file.tgz" does not end with ".gz" and falls back to cutting at the last dot, giving
   * "file".
   */
  private static String removeSingleExtension(String fileName, String ext) {
    String lowerName = fileName.toLowerCase(Locale.ROOT);
    if (lowerName.endsWith(ext)) return fileName.substring(0, fileName.length() - ext.length());
    int lastDot = fileName.lastIndexOf('.');
    if (lastDot == -1) return fileName;
    return fileName.substring(0, lastDot);
  }

  /**
   * Runs an extraction on a background thread and shows its progress
   */
  public class EnhancedArchiveExtractTask {

    /**
     * These views are assigned in showProgressDialog on the main thread and stay null until then,
     * which is why every update method checks them before use.
     */
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView textCurrentFile;
    private TextView textFileCounter;
    private TextView textProgress;
    private TextView textDestinationPath;
    private TextView textSizeInfo;
    private DelayedProgressHelper delayedHelper;

    /**
     * Only the enclosing manager creates tasks, through extract; the class is an inner class so it
     * reaches the manager's counters, handler and executor directly.
     */
    private EnhancedArchiveExtractTask() {}

    /**
     * Extract files
     * @param archiveFile Compression file
     * @param destinationDir Root directory (e.g., /storage/emulated/0/Downloads/)
     * @param newFolderName Name of the extracted folder (e.g., abc)
     */
    public void execute(File archiveFile, String destinationDir, String newFolderName) {
      Logger.d(LOG_TAG1, LOG_TAG2, "execute() started");
      // Prepare the progress dialog on the main thread
      ArchiveType type = ArchiveType.fromFile(archiveFile);
      // The dialog setup is queued on the main thread before the worker starts, and the Handler
      // runs posts in order, so the views exist before any progress update posted later is run.
      handler.post(() -> showProgressDialog(type));

      executor.execute(() -> {
        Logger.d(LOG_TAG1, LOG_TAG2, "execute() - Extraction started for type: " + type);

        try {
          // Creating the folder on the worker keeps disk work off the main thread; a null result
          // means mkdirs failed and becomes an IOException naming the requested folder.
          File destinationFolder = createUniqueDirectory(destinationDir, newFolderName);
          if (destinationFolder == null) {
            throw new IOException("Failed to create directory: " + newFolderName);
          }
          // Replaces the provisional path set by extract with the real one, which may carry a
          // numbered suffix.
          destinationPath = destinationFolder.getAbsolutePath();

          // Show the actual destination path in the dialog
          handler.post(() -> updateDestinationText());

          // Each case fills totalBytes (and, where known, totalFileCount) before streaming; a type
          // with no case here reaches default and fails as unsupported.
          switch (type) {
            case SEVEN_ZIP:
              extractSevenZip(archiveFile, destinationFolder);
              break;
            case RAR:
              extractRar(archiveFile, destinationFolder);
              break;
            case TAR:
              extractTarPlain(archiveFile, destinationFolder);
              break;
            case TAR_GZ:
              extractTarGz(archiveFile, destinationFolder);
              break;
            case TAR_BZ2:
              extractTarBz2(archiveFile, destinationFolder);
              break;
            case TAR_XZ:
              extractTarXz(archiveFile, destinationFolder);
              break;
            case GZ:
              extractGzSingle(archiveFile, destinationFolder);
              break;
            case BZ2:
              extractBz2Single(archiveFile, destinationFolder);
              break;
            case XZ:
              extractXzSingle(archiveFile, destinationFolder);
              break;
            default:
              throw new IOException("Unsupported archive format");
          }

          // Post dialog closed + success toast
          final String result = destinationPath;
          handler.post(() -> onExtractionSucceeded(result));

        } catch (Exception e) {
          // Every failure, including path checks, encryption and I/O errors, lands here; the
          // folder and any files already written are left as they are.
          Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Extraction error: ")));
          final String errorMessage = getErrorMessage(e);
          handler.post(() -> showErrorToast(errorMessage));
        }
      });
    }

    /**
     * Create a unique directory
     * @param parentDir Parent directory
     * @param dirName Directory name
     * @return Created directory, null on failure
     */
    private File createUniqueDirectory(String parentDir, String dirName) {
      // Tries the requested name first; while that path exists, it builds a new candidate from the
      // counter, the name and "_" and checks again, counting up from 1.
      File dir = new File(parentDir, dirName);

      int counter = 1;
      while (dir.exists()) {
        dir = new File(parentDir, BuilderUtil.joinWithIndex(counter, dirName, "_"));
        counter++;
      }

      // mkdirs also creates missing parents of parentDir; when it fails the caller turns the null
      // into an IOException.
      return dir.mkdirs() ? dir : null;
    }

    /**
     * Extract 7-zip file
     * @param archiveFile 7-zip file
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractSevenZip(File archiveFile, File destinationFolder) throws IOException {
      // The 7z format lists all entries up front, so the totals can be counted exactly before any
      // data is read.
      try (SevenZFile sevenZ = SevenZFile.builder().setFile(archiveFile).get()) {
        totalFileCount = 0;
        totalBytes = 0;

        // Calculate total size of files to extract
        for (SevenZArchiveEntry countedEntry : sevenZ.getEntries()) {
          // Directories are skipped so the file count and byte total cover only entries that
          // produce output files.
          if (!countedEntry.isDirectory()) {
            totalFileCount++;
            totalBytes += countedEntry.getSize();
          }
        }

        // Totals are posted once here, before streaming, so the counter and size text show the
        // final denominators from the start.
        postTotals();

        SevenZArchiveEntry entry;
        // getNextEntry moves through the entries in order, and sevenZ.read then returns the data
        // of the current entry only.
        while ((entry = sevenZ.getNextEntry()) != null) {
          File file = new File(destinationFolder, entry.getName());
          // Checked before any directory or file is created, so an entry whose name resolves
          // outside the folder stops the run without writing anything for it.
          validatePath(destinationFolder, file);

          if (entry.isDirectory()) {
            ensureDir(file);
          } else {
            ensureParentDir(file);

            postCurrentFile(file.getName());

            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
              byte[] buffer = new byte[BUFFER_SIZE];
              int len;
              // Starts from the running total across all entries, so the threshold counts bytes
              // written since the last post and not since the start of this file.
              long lastProgressUpdate = processedBytes;

              // The loop ends when read returns 0 or -1, that is, at the end of the current entry.
              while ((len = sevenZ.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
                processedBytes += len;

                if (processedBytes - lastProgressUpdate >= PROGRESS_UPDATE_THRESHOLD) {
                  lastProgressUpdate = processedBytes;
                  postProgress();
                }
              }
            }

            extractedFileCount++;
            // A final post after each file shows progress even for files smaller than the
            // threshold.
            postProgress();
          }
        }
      }
    }

    /**
     * Extract RAR file
     * @param archiveFile RAR file to extract
     * @param destinationFolder Extraction folder
     */
    private void extractRar(File archiveFile, File destinationFolder) throws Exception {
      try (Archive archive = new Archive(archiveFile)) {
        // This checks the archive-level encryption flag before anything is counted or written;
        // entries with their own encryption flag are checked again below.
        if (archive.isEncrypted()) {
          throw new IOException(
                  activity.getString(R.string.text_archive_password_protected));
        }

        totalFileCount = 0;
        totalBytes = 0;

        // Count files and calculate size
        for (com.github.junrar.rarfile.FileHeader fileHeader : archive.getFileHeaders()) {
          if (!fileHeader.isDirectory()) {
            totalFileCount++;
            // Uses the full unpacked size of each file header so the percentage tracks the
            // decompressed bytes actually written.
            totalBytes += fileHeader.getFullUnpackSize();
          }
        }

        postTotals();

        // Extract files
        for (com.github.junrar.rarfile.FileHeader fileHeader : archive.getFileHeaders()) {
          // Thrown before the entry's parent folder or output file is made, so files extracted
          // earlier stay but nothing is created for this one.
          if (fileHeader.isEncrypted()) {
            throw new IOException(
                    activity.getString(R.string.text_archive_password_protected));
          }

          // RAR entry names may use backslashes; on Android a backslash is an ordinary file-name
          // character, so without this nested entries would become flat files with backslashes in
          // their names.
          String entryName = fileHeader.getFileName().replace('\\', '/');
          File file = new File(destinationFolder, entryName);
          validatePath(destinationFolder, file);

          if (fileHeader.isDirectory()) {
            ensureDir(file);
          } else {
            ensureParentDir(file);

            postCurrentFile(file.getName());

            try (FileOutputStream fos = new FileOutputStream(file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {

              // When no stream is returned the output file is still created empty and still
              // counted as extracted.
              InputStream is = archive.getInputStream(fileHeader);
              if (is != null) {
                try {
                  byte[] buffer = new byte[BUFFER_SIZE];
                  int len;
                  long lastProgressUpdate = processedBytes;

                  while ((len = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                    processedBytes += len;

                    // Update only when threshold exceeded
                    if (processedBytes - lastProgressUpdate >= PROGRESS_UPDATE_THRESHOLD) {
                      lastProgressUpdate = processedBytes;
                      postProgress();
                    }
                  }
                } finally {
                  // Closed by hand because the try-with-resources above covers only the output
                  // streams.
                  is.close();
                }
              }
            }

            extractedFileCount++;
            postProgress();
          }
        }
      }
    }

    /**
     * Extract TAR file (.tar)
     * @param archiveFile TAR file
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractTarPlain(File archiveFile, File destinationFolder) throws IOException {
      // For plain tar the archive size stands in for the total, which includes headers and
      // padding, so the percentage usually ends a little below 100.
      totalBytes = archiveFile.length();

      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           TarArchiveInputStream tis = new TarArchiveInputStream(bis)) {

        // The file count is unknown here because the tar stream cannot be read twice; extractTar
        // counts files as it meets them.
        extractTar(tis, destinationFolder);
      }
    }

    /**
     * Extract TAR.GZ file
     * @param archiveFile TAR.GZ file
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractTarGz(File archiveFile, File destinationFolder) throws IOException {
      // Estimate total size (approximately 3x the compressed file size)
      totalBytes = archiveFile.length() * 3;

      // Streams are opened from the file outward and closed in reverse order by
      // try-with-resources, closing the tar reader first.
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           GzipCompressorInputStream gzis = new GzipCompressorInputStream(bis);
           TarArchiveInputStream tis = new TarArchiveInputStream(gzis)) {

        extractTar(tis, destinationFolder);
      }
    }

    /**
     * Extract TAR.BZ2 file
     * @param archiveFile TAR.BZ2 file
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractTarBz2(File archiveFile, File destinationFolder) throws IOException {
      // Estimate total size (approximately 4x the compressed file size)
      totalBytes = archiveFile.length() * 4;

      // Same chain as for gzip, with a bzip2 decompressor between the buffered file stream and the
      // tar reader.
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           BZip2CompressorInputStream bzip2is = new BZip2CompressorInputStream(bis);
           TarArchiveInputStream tis = new TarArchiveInputStream(bzip2is)) {

        extractTar(tis, destinationFolder);
      }
    }

    /**
     * Extract TAR.XZ file
     * @param archiveFile TAR.XZ file
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractTarXz(File archiveFile, File destinationFolder) throws IOException {
      // Estimate total size (approximately 5x the compressed file size)
      totalBytes = archiveFile.length() * 5;

      // Same chain as for gzip, with an xz decompressor between the buffered file stream and the
      // tar reader.
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           XZCompressorInputStream xzis = new XZCompressorInputStream(bis);
           TarArchiveInputStream tis = new TarArchiveInputStream(xzis)) {

        extractTar(tis, destinationFolder);
      }
    }

    /**
     * Extract single .gz compressed file
     */
    private void extractGzSingle(File archiveFile, File destinationFolder) throws IOException {
      // One output file is known in advance; the byte total is an estimate, and postProgress caps
      // the percentage at 100 when the real output is larger.
      totalFileCount = 1; totalBytes = archiveFile.length() * 3; postTotals();
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           GzipCompressorInputStream gis = new GzipCompressorInputStream(bis)) {
        // The output name drops ".gz" from the archive name, e.g. "log.txt.gz" becomes "log.txt",
        // and is written straight into the new folder.
        extractSingleStream(gis, destinationFolder, removeSingleExtension(archiveFile.getName(), ".gz"));
      }
    }

    /**
     * Extract single .bz2 compressed file
     */
    private void extractBz2Single(File archiveFile, File destinationFolder) throws IOException {
      // The estimate uses four times the compressed size; the output name drops ".bz2".
      totalFileCount = 1; totalBytes = archiveFile.length() * 4; postTotals();
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           BZip2CompressorInputStream bs = new BZip2CompressorInputStream(bis)) {
        extractSingleStream(bs, destinationFolder, removeSingleExtension(archiveFile.getName(), ".bz2"));
      }
    }

    /**
     * Extract single .xz compressed file
     */
    private void extractXzSingle(File archiveFile, File destinationFolder) throws IOException {
      // The estimate uses five times the compressed size; the output name drops ".xz".
      totalFileCount = 1; totalBytes = archiveFile.length() * 5; postTotals();
      try (FileInputStream fis = new FileInputStream(archiveFile);
           BufferedInputStream bis = new BufferedInputStream(fis);
           XZCompressorInputStream xzIn = new XZCompressorInputStream(bis)) {
        extractSingleStream(xzIn, destinationFolder, removeSingleExtension(archiveFile.getName(), ".xz"));
      }
    }

    /**
     * Common: extract a single decompressed stream to a given output file name
     */
    private void extractSingleStream(InputStream in, File destinationFolder, String outFileName) throws IOException {
      // No path check is made here because the name comes from the archive's own file name, not
      // from entry data.
      File outFile = new File(destinationFolder, outFileName);
      postCurrentFile(outFile.getName());
      try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile))) {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        // Same threshold logic as the archive extractors: posts are spaced by bytes written since
        // the last post, measured on the shared running total.
        long lastProgressUpdate = processedBytes;
        while ((len = in.read(buffer)) > 0) {
          bos.write(buffer, 0, len);
          processedBytes += len;
          if (processedBytes - lastProgressUpdate >= PROGRESS_UPDATE_THRESHOLD) {
            lastProgressUpdate = processedBytes;
            postProgress();
          }
        }
      }
      extractedFileCount++;
      postProgress();
    }

    /**
     * Common extraction logic for TAR files
     * @param tis TarArchiveInputStream
     * @param destinationFolder Extraction folder
     * @throws IOException Extraction error
     */
    private void extractTar(TarArchiveInputStream tis, File destinationFolder) throws IOException {
      TarArchiveEntry entry;
      // Each call advances to the next header and skips any unread data of the previous entry.
      while ((entry = tis.getNextEntry()) != null) {
        File file = new File(destinationFolder, entry.getName());
        validatePath(destinationFolder, file);

        if (entry.isDirectory()) {
          ensureDir(file);
        } else {
          ensureParentDir(file);
          // totalFileCount grows as files are met, so during tar extraction the counter shows
          // files seen so far rather than a final total.
          if (!entry.isDirectory()) totalFileCount++;
          postCurrentFile(file.getName());

          try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            long lastProgressUpdate = processedBytes;

            // Reads are limited to the current entry's data, and -1 marks its end.
            while ((len = tis.read(buffer, 0, BUFFER_SIZE)) != -1) {
              bos.write(buffer, 0, len);
              processedBytes += len;
              if (processedBytes - lastProgressUpdate >= PROGRESS_UPDATE_THRESHOLD) {
                lastProgressUpdate = processedBytes;
                postProgress();
              }
            }
          }

          extractedFileCount++;
          postProgress();
        }
      }
    }

    /**
     * File path validation (prevent path traversal attacks)
     * @param baseDir Base directory
     * @param file File to validate
     * @throws IOException Security violation
     */
    private void validatePath(File baseDir, File file) throws IOException {
      // Canonical paths resolve ".." parts and symbolic links, so "dir/../../x" is compared by
      // where it really points.
      String baseCanonicalPath = baseDir.getCanonicalPath();
      String fileCanonicalPath = file.getCanonicalPath();

      // Adding the separator stops a sibling with the same prefix from passing: with base
      // "/sdcard/abc", a path "/sdcard/abc2/f" starts with "/sdcard/abc" but not with
      // "/sdcard/abc/"; an entry resolving to the base itself passes through the equality check.
      if (!(fileCanonicalPath.startsWith(LogBuilder.builderOf(baseCanonicalPath).append(File.separator).toString())
              || fileCanonicalPath.equals(baseCanonicalPath))) {
        FileErrors.throwWithName(file.getName(), "Entry is outside of the target dir: ");
      }
    }

    /**
     * Directory creation and existence checks
     */
    private void ensureDir(File dir) throws IOException {
      // The existence check comes first because mkdirs returns false for a directory that already
      // exists, which would otherwise be reported as a failure.
      if (!dir.exists() && !dir.mkdirs()) {
        throw new IOException(
            LogMessages.fileMessage(dir, "Failed to create directory: ")
        );
      }
    }

    private void ensureParentDir(File file) throws IOException {
      File parent = file.getParentFile();
      // A file with no parent component needs no directory created.
      if (parent == null) return;
      if (!parent.exists() && !parent.mkdirs()) {
        throw new IOException(LogMessages.fileMessage(parent, "Failed to create parent directory: "));
      }
    }

    private void showProgressDialog(ArchiveType type) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);

      // Create custom layout for progress dialog
      LayoutInflater inflater = LayoutInflater.from(activity);
      // Inflated with no parent because the dialog attaches the view itself through setView.
      View progressView = inflater.inflate(R.layout.dialog_extract_progress, null);

      progressBar = progressView.findViewById(R.id.progressBar);
      textCurrentFile = progressView.findViewById(R.id.textCurrentFile);
      textFileCounter = progressView.findViewById(R.id.textFileCounter);
      textProgress = progressView.findViewById(R.id.textProgress);
      textDestinationPath = progressView.findViewById(R.id.textDestinationPath);
      textSizeInfo = progressView.findViewById(R.id.textSizeInfo);

      // Initial state
      progressBar.setMax(100);
      progressBar.setProgress(0);
      textCurrentFile.setText(activity.getString(R.string.text_preparing));
      textFileCounter.setText(
              activity.getString(R.string.text_file_counter_unknown_fmt, 0));
      textProgress.setText(R.string.text_progress_zero_percent);
      // Shows the provisional path from extract; updateDestinationText replaces it once the real
      // folder exists.
      textDestinationPath.setText(destinationPath);
      textSizeInfo.setText("");

      builder.setView(progressView);
      // Not cancelable, so back presses and outside taps cannot close the dialog while the worker
      // is still writing files.
      builder.setCancelable(false);
      builder.setTitle(activity.getString(R.string.text_extract_format, type.getDisplayName()));

      progressDialog = builder.create();

      // Showing and dismissing are passed to DelayedProgressHelper as method references, so it
      // decides when the dialog actually appears and closes; success and error paths both dismiss
      // through it.
      delayedHelper = new DelayedProgressHelper(this::showProgressDialogIfActive, this::dismissProgressDialog, 500);
      delayedHelper.showDelayed();
    }

    private void showProgressDialogIfActive() {
      // Showing a dialog for an activity that is already finishing can fail, so it is skipped in
      // that case.
      if (!activity.isFinishing()) {
        progressDialog.show();
      }
    }

    private void dismissProgressDialog() {
      // Guarded so a dismiss before the dialog was ever shown, or after it closed, does nothing.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }

    private void updateDestinationText() {
      if (Objects.nonNull(textDestinationPath)) {
        textDestinationPath.setText(destinationPath);
      }
    }

    private void onExtractionSucceeded(String destPath) {
      // Runs on the main thread; the dialog is closed before the toast and callback so the user
      // sees the result at once.
      delayedHelper.dismiss();
      Toast.makeText(activity, R.string.text_extracting_success, Toast.LENGTH_SHORT).show();

      if (onCompletionCallback != null) {
        // A failing callback is logged and swallowed, so the success toast already shown stands
        // and the error toast is not triggered.
        try {
          onCompletionCallback.onExtractionComplete(destPath);
        } catch (Exception e) {
          Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("Completion callback error: ")));
        }
      }

      Logger.d(LOG_TAG1, LOG_TAG2, BundleBuilder.concat("Extraction completed: ", destPath));
    }

    private void showErrorToast(String errorMessage) {
      delayedHelper.dismiss();
      Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }

    private void updateTotalsText() {
      if (Objects.nonNull(textFileCounter)) {
        // The extracted count shows 0 here; progress of the current file comes later from
        // updateCurrentFileText.
        textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, 0, String.valueOf(totalFileCount)));
      }
      if (Objects.nonNull(textSizeInfo)) {
        textSizeInfo.setText(formatSize(0) + " / " + formatSize(totalBytes));
      }
    }

    private void updateProgressText(int progressPercent, long processedBytes) {
      if (Objects.nonNull(progressBar)) {
        progressBar.setProgress(progressPercent);
      }
      if (Objects.nonNull(textProgress)) {
        // The percentage was computed on the worker; only the text and bar are changed here.
        textProgress.setText(progressPercent + "%");
      }
      if (Objects.nonNull(textSizeInfo)) {
        // totalBytes is read when this runs, while processedBytes is the value captured at post
        // time.
        textSizeInfo.setText(formatSize(processedBytes) + " / " + formatSize(totalBytes));
      }
    }

    private void updateCurrentFileText(String fileName) {
      if (Objects.nonNull(textCurrentFile)) {
        textCurrentFile.setText(fileName);
      }
      if (Objects.nonNull(textFileCounter)) {
        // Shows a one-based position: with extractedFileCount at 0, the first file appears as 1 of
        // the total.
        textFileCounter.setText(activity.getString(R.string.text_file_counter_fmt, extractedFileCount + 1, String.valueOf(totalFileCount)));
      }
    }

    /**
     * Dispatch current file update
     * @param fileName Current file name
     */
    private void postCurrentFile(String fileName) {
      handler.post(() -> updateCurrentFileText(fileName));
    }

    /**
     * Dispatch progress update
     */
    private void postProgress() {
      // Example: 40960 bytes written of a 163840-byte total gives 4096000 / 163840 = 25 percent;
      // estimated totals can be too small, so the value is capped at 100, and a zero total shows 0
      // instead of dividing by zero.
      int progressPercent = (totalBytes > 0) ? Math.min((int) ((processedBytes * 100) / totalBytes), 100) : 0;

      // Captured into a local so the posted update shows the byte count at this moment, not a
      // later value of the shared field.
      long currentProcessedBytes = processedBytes;
      handler.post(() -> updateProgressText(progressPercent, currentProcessedBytes));
    }

    /**
     * Ensure totals are updated
     */
    private void postTotals() {
      handler.post(() -> updateTotalsText());
    }
  }

  /**
   * Set completion callback
   * @param callback Completion callback
   */
  public void setOnCompletionCallback(OnExtractionCompleteListener callback) {
    // Stored on the manager, so it applies to every later extraction until replaced; null means no
    // callback.
    this.onCompletionCallback = callback;
  }

  /**
   * Start extraction
   * @param archiveFile Compressed file to extract
   * @param destinationDir Root directory (directory where subfolder will be created)
   * @param newFolderName Folder name to create
   */
  public void extract(File archiveFile, String destinationDir, String newFolderName) {
    // Called on the main thread from the settings dialog; it only prepares state and hands the
    // work to a new task.
    Logger.d(LOG_TAG1, LOG_TAG2, "extract() - archive: " + archiveFile.getName() +
            ", folder: " + newFolderName);

    // Provisional destination path until the folder is actually created
    this.destinationPath = LogBuilder.appendAll(new StringBuilder().append(destinationDir),
            File.separator, newFolderName);

    // Reset variables
    this.extractedFileCount = 0;
    // totalBytes is not reset here because each extractor sets it before its first progress post.
    this.processedBytes = 0;
    this.totalFileCount = 0;

    // Start enhanced extraction task
    EnhancedArchiveExtractTask extractTask = new EnhancedArchiveExtractTask();
    extractTask.execute(archiveFile, destinationDir, newFolderName);
  }

  /**
   * Show extraction options dialog
   * @param archiveFile Compressed file to extract
   * @param parentDir Directory where the archive is located
   */
  public void showExtractDialog(File archiveFile, String parentDir) {
    ArchiveType archiveType = ArchiveType.fromFile(archiveFile);
    // Posted to the main handler so callers on any thread get the dialog built on the main thread.
    handler.post(() -> showExtractDialogContent(archiveType, archiveFile, parentDir));
  }

  /**
   * Show extraction options dialog content
   */
  private void showExtractDialogContent(ArchiveType archiveType, File archiveFile, String parentDir) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    // Custom title view
    LayoutInflater inflater = LayoutInflater.from(activity);
    View titleView = inflater.inflate(R.layout.dialog_custom_title, null);

    ImageView dialogIcon = titleView.findViewById(R.id.dialogIcon);
    TextView dialogTitle = titleView.findViewById(R.id.dialogTitle);

    // Set icon and title
    dialogIcon.setImageResource(R.drawable.ic_folder_zip_48px);
    dialogTitle.setText(activity.getString(R.string.text_extract_format, archiveType.getDisplayName()));

    // Title customization
    builder.setCustomTitle(titleView);

    // Custom view
    LayoutInflater inflater2 = LayoutInflater.from(activity);
    // Inflated with no parent because the builder attaches the view through setView.
    View dialogView = inflater2.inflate(R.layout.dialog_extract_settings, null);

    TextView textArchiveInfo = dialogView.findViewById(R.id.textArchiveInfo);
    EditText editFolderName = dialogView.findViewById(R.id.editFolderName);
    TextView textDestinationPath = dialogView.findViewById(R.id.textDestinationPath);

    // Set archive info
    textArchiveInfo.setText(archiveFile.getName() + " (" +
            formatSize(archiveFile.length()) + ")");

    // Extracted folder name (remove known archive extensions)
    String defaultFolderName = removeArchiveExtension(archiveFile.getName());
    editFolderName.setText(defaultFolderName);
    // Selecting the whole default name lets typing replace it in one step.
    editFolderName.setSelection(0, defaultFolderName.length());

    // Destination path (current folder, not including extracted folder)
    textDestinationPath.setText(parentDir);

    builder.setView(dialogView);

    // Fall back to the default folder name when the field is empty
    builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
      // An empty field falls back to the name derived from the archive, so extract always gets a
      // folder name.
      String folderName = ExceptionMessages.textOf(editFolderName);
      extract(archiveFile, parentDir, !folderName.isEmpty() ? folderName : defaultFolderName);
    });

    // A null listener means cancel just closes the dialog without extracting.
    builder.setNegativeButton(android.R.string.cancel, null);

    AlertDialog dialog = builder.create();

    // Run on Enter key press
    editFolderName.setOnEditorActionListener((v, actionId, event) -> {
      // Pressing Done runs the same path as OK; clicking the positive button also dismisses the
      // dialog, and returning true consumes the key event.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.performClick();
        return true;
      }
      return false;
    });

    // The dialog must be created before the listener above uses it, and getButton returns the
    // button only once the dialog has been shown.
    dialog.show();
  }
}
