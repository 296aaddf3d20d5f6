package com.tordaro.SmartFileManager.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.MediaStoreGlobalSyncManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.CompressManager;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import unnamed.BundleBuilder;
import unnamed.CreateFolderTask;
import unnamed.DeleteFileTask;
import unnamed.ExceptionMessages;
import unnamed.FragmentCallback;
import unnamed.FragmentTask;
import unnamed.LogBuilder;
import unnamed.LogMessages;
import unnamed.MessageBuilder;
import unnamed.MultiDeleteTask;

public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler {
    Context mContext = null;

    // Selected files and current directory
    ArrayList<File> mCheckedFiles = new ArrayList<>();
    private File currentDirectory = new File("");

    private String mInSdcardPath = "";

    // checked item position
    ArrayList<Integer> listItem;

    RecyclerView mListView;

    ArrayList<Custom> mItems;

    boolean preferenceSortType;

    // File operation progress
    private int isPasted = 0;
    private int totalFiles = 0;
    private int errorCount = 0;
    private ActionMode mActionMode;
    /**
     * SimpleDateFormat holds mutable state and is not thread-safe, so each thread gets its own
     * instance through get().
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER_TL;

    private ExecutorService fileOpsExecutor;

    /**
     * Collects image file paths in the current directory.
     */
    private ArrayList<String> collectImagePathsInCurrentDir() {
        // Returns an empty list when mItems or currentDirectory is null. If an exception occurs
        // partway through, the paths gathered so far are returned. Full paths are built from
        // currentDirectory, so mItems must hold that directory's entries.
        ArrayList<String> imagePaths = new ArrayList<>();

        try {
            if (mItems == null || currentDirectory == null) {
                return imagePaths;
            }

            String dirPath = currentDirectory.getAbsolutePath();

            for (Custom item : mItems) {
                if (item == null) {
                    continue;
                }

                String fileName = item.getData02();
                if (fileName == null || fileName.isEmpty()) {
                    continue;
                }

                // Locale.US makes the extension match case-insensitive regardless of device
                // locale, so "IMG.HEIC" still matches.
                String lower = fileName.toLowerCase(Locale.US);

                if (lower.endsWith(".jpg") ||
                        lower.endsWith(".jpeg") ||
                        lower.endsWith(".png") ||
                        lower.endsWith(".bmp") ||
                        lower.endsWith(".gif") ||
                        lower.endsWith(".webp") ||
                        lower.endsWith(".heif") ||
                        lower.endsWith(".heic") ||
                        lower.endsWith(".avif")) {

                    imagePaths.add(dirPath + File.separator + fileName);
                }
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment",
                    "FM",
                    ExceptionMessages.l(e, new StringBuilder("collectImagePathsInCurrentDir error: ")));
        }
        return imagePaths;
    }

    private void commandMultiCompress(String out) {
        Logger.d("FileExplorerFragment", "FM", BundleBuilder.p("out : ", out));
        // A separate list is built so that later changes to mCheckedFiles do not alter what is
        // compressed.
        ArrayList<File> list = new ArrayList<>();
        Logger.d("FileExplorerFragment", "FM", "checkedFiles.size() : " + mCheckedFiles.size());
        for (int i = 0; i < mCheckedFiles.size(); i++) {
            list.add(mCheckedFiles.get(i));
        }

        Logger.d("FileExplorerFragment", "FM", "files : " + list + " ");
        Logger.d("FileExplorerFragment", "FM", "out : " + out);

        // Compression needs a MainActivity host; when detached or hosted elsewhere nothing
        // happens.
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        CompressManager manager = new CompressManager(activity);
        manager.setOnCompletionCallback(new FragmentTask(this, 1));
        manager.compress(list, out);
    }


    private void commandMultiDelete() {
        ArrayList<File> files = getCheckedFiles();

        if (files.isEmpty()) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_no_selected_items, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Context context = getContext();
        if (context == null) return;
        // The task gets its own copy of the selection, so clearing the selection afterwards does
        // not change what gets deleted.
        fileOpsExecutor.execute(new MultiDeleteTask(this, context, new ArrayList<>(files), 19));
    }

    private void commandMultiPaste(int cmd) {
        // The paste job starts only with a non-empty selection. Otherwise a toast is shown, and
        // only while the fragment is attached.
        if (!mCheckedFiles.isEmpty()) {
            startBackgroundPasteJob(cmd);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_no_selected_items, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the paste job for the checked files. cmd 11 copies and cmd 12 moves each one into
     * currentDirectory; any other value, or a null mContext, does nothing. A failing item adds to
     * errorCount and the loop goes on. An exception thrown out of the loop skips the remaining
     * items and counts as one error.
     */
    private void doInBackground(int cmd) {
        Logger.d("FileExplorerFragment", "FM", LogMessages.e(cmd, "BackgroundPasteJob doInBackground() cmd : "));
        try {
            Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() checkedCount : " + mCheckedFiles.size());

            Context context = mContext;
            if (context != null) {
                MediaStoreGlobalSyncManager mediaManager = new MediaStoreGlobalSyncManager(context);

                if (cmd == 11) {
                    // copy
                    for (int i = 0; i < mCheckedFiles.size(); i++) {
                        File copyFromFile = mCheckedFiles.get(i);
                        // File drops the trailing slash, so this names the same directory as
                        // currentDirectory.
                        File destinationFolder = new File(currentDirectory + "/");

                        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() copyfrom : " + copyFromFile);
                        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob doInBackground() copyto : " + destinationFolder);

                        // Rejects a source directory whose own subtree holds the destination
                        // folder, because copying it there would recurse into the copy without
                        // end.
                        if (isSubdirectory(copyFromFile, destinationFolder)) {
                            Logger.e("FileExplorerFragment", "FM", "Copying within the same directory hierarchy is not allowed.");
                            showErrorMessage(getString(R.string.text_recusive_msg));
                            errorCount++;
                            continue;
                        }

                        // Picks the first free name, so a copy never overwrites an existing entry
                        // in the destination folder.
                        File newFile = createUniqueCopyName(context, destinationFolder, copyFromFile.getName());
                        // When every candidate name is taken, the item is skipped without raising
                        // errorCount or the progress.
                        if (newFile == null) {
                            continue;
                        }

                        if (copyFromFile.isDirectory()) {
                            if (copyDirectory(copyFromFile, newFile)) {
                                isPasted++;
                                mediaManager.syncDirectory(newFile);
                            } else {
                                errorCount++;
                            }
                        } else {
                            if (copyMulti(copyFromFile, newFile)) {
                                isPasted++;
                                mediaManager.syncFile(newFile);
                            } else {
                                errorCount++;
                            }
                        }

                        updateProgress(isPasted, totalFiles);
                    }
                } else if (cmd == 12) {
                    // move
                    for (int i = 0; i < mCheckedFiles.size(); i++) {
                        File destinationFolder = currentDirectory;
                        File copyFromFile = mCheckedFiles.get(i);
                        File newFile = FileUtils.getFile(destinationFolder, copyFromFile.getName());

                        // Prevent moving directories into their own subfolders
                        if (isSubdirectory(copyFromFile, newFile)) {
                            Logger.e("FileExplorerFragment", "FM", "Moving within the same directory hierarchy is not allowed.");
                            showErrorMessage(getString(R.string.text_recusive_msg));
                            errorCount++;
                            continue;
                        }

                        // The source no longer exists after the move, so check its type first
                        boolean isDirectory = copyFromFile.isDirectory();
                        // Progress is only updated after a successful move; a failed move only
                        // raises errorCount.
                        if (moveMulti(copyFromFile, newFile)) {
                            isPasted++;

                            if (isDirectory) {
                                mediaManager.syncDirectory(newFile);
                            } else {
                                mediaManager.syncFile(newFile);
                            }

                            updateProgress(isPasted, totalFiles);
                        } else {
                            errorCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
            errorCount++;
        }
    }


    private void commandRename(File file, String newName) {
        Logger.d("FileExplorerFragment", "FM", "commandRename()");

        String newFinalName = newName;
        if (newFinalName != null && !newFinalName.isEmpty()) {
            int dotIndex = newFinalName.lastIndexOf('.');
            // A new name with no dot gets the old file's extension from FileUtils.getExtension
            // appended. A name with any dot, an empty name or a null name is passed on unchanged.
            if (dotIndex < 0) {
                newFinalName = LogBuilder.m(newFinalName).append(FileUtils.getExtension(file.getName())).toString();
            }
        }

        // The target is built in currentDirectory, not in the file's own parent, so the file is
        // expected to sit in the directory being shown.
        File theNewFile = FileUtils.getFile(currentDirectory, newFinalName);
        runRename(file, theNewFile);
    }

    /**
     * Counts regular files only and descends into subdirectories; directories themselves add
     * nothing. For example, a folder holding two files and a subfolder with one file gives 3, and
     * an empty folder gives 0.
     */
    private int calculateTotalFiles(ArrayList<File> files) {
        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob calculateTotalFiles()");
        int totalFile = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                totalFile += calculateTotalFiles(FileUtils.getFilesInDirectory(f));
            }
            else {
                totalFile += 1;
            }
        }
        return totalFile;
    }

    private void commandSingleDelete(File file) {
        Logger.d("FileExplorerFragment", "FM", "commandSingleDelete()");

        Context context = getContext();
        if (context == null) return;
        // The type is read before scheduling, while the file still exists, and handed to the task.
        boolean isDir = file.isDirectory();

        fileOpsExecutor.execute(new DeleteFileTask(this, context, file, isDir, 1));
    }

    private void deleteRecursive(File file) {
        // Children go first because File.delete fails on a non-empty directory. If listFiles
        // returns null, the delete is still attempted, and the results are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    private String folderSortKeyType() {
        // Sort type is stored per directory; null is returned when there is no current directory.
        if (currentDirectory != null) {
            StringBuilder cacheKey = new StringBuilder("pref_sort_type_folder:");
            return MessageBuilder.k(currentDirectory, cacheKey);
        }
        return null;
    }

    private String folderSortKeyKind() {
        // Sort kind is stored per directory; null is returned when there is no current directory.
        if (currentDirectory != null) {
            StringBuilder cacheKey = new StringBuilder("pref_sort_kind_folder:");
            return MessageBuilder.k(currentDirectory, cacheKey);
        }
        return null;
    }

    private String formatDate(long ms) {
        return DATE_FORMATTER_TL.get().format(new Date(ms));
    }

    private String formatFileSize(File file) {
        try {
            // mContext is preferred, with getContext as the fallback.
            Context ctx = mContext != null ? mContext : getContext();

            if (ctx != null) {
                return Formatter.formatFileSize(ctx, file.length());
            }
        } catch (Exception ignored) {
        }

        // This fallback is used when there is no Context or formatting fails. Integer division
        // truncates, so 1500 bytes gives "1 KB" and 900 bytes gives "0 KB".
        return (file.length() / 1024) + " KB";
    }

    private Uri getFileUri(File file) {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        try {
            // The authority must equal the one the FileProvider is declared with. FileProvider
            // throws IllegalArgumentException for files outside its configured paths, and that
            // case is reported as null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Logger.e("FileExplorerFragment", "FM", "File URI is invalid: " + file.getAbsolutePath() + e);
            return null;
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.m("Error in getFileUri():", e));
            return null;
        }
    }

    private String getFilePermission(File file) {
        StringBuilder permissions = new StringBuilder();
        // Builds a three-character string: the type, the read flag, then a fixed "_". A readable
        // directory gives "dr_" and an unreadable file gives "___".
        permissions.append(file.isDirectory() ? "d" : "_");
        permissions.append(file.canRead() ? "r" : "_");
        permissions.append("_");

        return permissions.toString();
    }

    private Cursor getBookmarksCursor() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        // Returns null when the fragment is detached; otherwise the caller owns the cursor and
        // must close it. It has the same columns as getBookmarks plus "checked".
        return context.getContentResolver().query(
                BookmarksProvider.CONTENT_URI,
                new String[]{"_id", "name", "path", "checked"},
                null,
                null,
                null
        );
    }

    // Get checked files
    private ArrayList<File> getCheckedFiles() {
        Logger.d("FileExplorerFragment", "FM", "getCheckedFiles()");
        ArrayList<File> checkedFiles = new ArrayList<>();

        // For FileExplorerAdapter
        int checkedCount = listItem.size();
        // listItem.size() must match adapter.getCheckedItems(), and each checked position must be
        // a valid index into mItems, or get() throws. Names resolve against currentDirectory, so
        // mItems must list that directory.
        if (checkedCount > 0) {
            FileExplorerAdapter adapter = (FileExplorerAdapter) mListView.getAdapter();
            for (int i = 0; i < checkedCount; i++) {
                int checkedPosition = adapter.getCheckedItems().get(i);

                Logger.d("FileExplorerFragment", "FM", LogMessages.e(checkedPosition, "checkedPosition : "));

                File checkedFile = FileUtils.getFile(currentDirectory, mItems.get(checkedPosition).getData02());

                Logger.d("FileExplorerFragment", "FM", LogMessages.h(checkedFile, "checkedFileName : "));

                checkedFiles.add(checkedFile);
            }
        }

        return checkedFiles;
    }

    private void finishActionMode() {
        if (mActionMode != null) {
            // The field is cleared after finishing so enterActionModeIfNeeded can start a fresh
            // action mode.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    private void createNewFolder(String input) {
        Logger.d("FileExplorerFragment", "FM", "createNewFolder()");

        // normalize input
        String dirName = (input == null) ? "" : input.trim();

        // basic validation
        if (dirName.isEmpty()
                || dirName.contains("/")
                || dirName.contains("\\")
                || dirName.contains(":")
                || dirName.contains("*")
                || dirName.contains("?")
                || dirName.contains("\"")
                || dirName.contains("<")
                || dirName.contains(">")
                || dirName.contains("|")
                || dirName.contains("\0")
                || dirName.equals(".")
                || dirName.equals("..")) {

            // The name is trimmed first. A name is rejected before any task runs if it is blank,
            // contains a path separator, a character reserved on common file systems or NUL, or is
            // "." or "..". For example, "  docs  " becomes "docs", while "   " and "a/b" are
            // rejected.
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.text_error_creating_new_folder, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        File newDir = FileUtils.getFile(currentDirectory, dirName);

        fileOpsExecutor.execute(new CreateFolderTask(this, newDir, 0));
    }

    /**
     * These static entry points take the fragment explicitly and forward to its private instance
     * methods.
     */
    public static void onRefreshLayoutReady(FileExplorerFragment fragment, SwipeRefreshLayout refreshLayout) {
        fragment.refreshLayoutReady(refreshLayout);
    }

    public static void onViewCreatedFinished(FileExplorerFragment fragment) {
        fragment.finishViewCreated();
    }

    public static void onBookmarkConfirmed(FileExplorerFragment fragment, Cursor cursor, DialogInterface dialogInterface, int which) {
        fragment.confirmBookmark(cursor, dialogInterface, which);
    }

    public static void onRenameConfirmed(FileExplorerFragment fragment, EditText currentNameEditText, EditText newNameEditText, DialogInterface dialogInterface, int which) {
        fragment.confirmRename(currentNameEditText, newNameEditText, dialogInterface, which);
    }

    public static void onMultiCompressFinished(FileExplorerFragment fragment) {
        fragment.finishMultiCompress();
    }

    public static void onRefreshListFinished(FileExplorerFragment fragment) {
        fragment.finishRefreshList();
    }

    private boolean copyMulti(File source, File destination) {
        Logger.d("FileExplorerFragment", "FM", "copyMulti()");
        try {
            try (FileInputStream fis = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(destination)) {

                // Uses a 32 KiB buffer, and the loop ends when read returns -1 at end of stream.
                // FileOutputStream truncates an existing destination.
                byte[] buffer = new byte[32 * 1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            }
            return true;
        }
        catch (Exception e) {
            // Any failure returns false, and a partly written destination may be left behind.
            Logger.e("FileExplorerFragment", "FM" , e);
            return false;
        }
    }

    public static void onRenameFinished(FileExplorerFragment fragment, boolean isSuccess, boolean isDirectory) {
        fragment.finishRename(isSuccess, isDirectory);
    }

    // Keeps the comparator when preferenceSortType is set, otherwise reverses it
    private Comparator<Custom> createComparator(Comparator<Custom> comparator) {
        if (preferenceSortType) {
            return comparator;
        }
        return comparator.reversed();
    }

    private View createDialogTitle(Drawable icon, String title) {
        Context context = getContext();
        if (context == null) {
            // When detached, a plain empty View stands in for the inflated title.
            return new View(mContext);
        }

        View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_title, null);
        ImageView iconView = (ImageView) titleView.findViewById(R.id.dialogIcon);
        TextView titleText = (TextView) titleView.findViewById(R.id.dialogTitle);
        iconView.setImageDrawable(icon);
        // The tint is cleared so the icon keeps its own colors.
        ImageViewCompat.setImageTintList(iconView, null);
        titleText.setText(title);
        return titleView;
    }

    private File createUniqueCopyName(Context context, File destinationFolder, String originalFileName) {
        Logger.d("FileExplorerFragment", "FM", "createUniqueCopyName()");

        String nameWithoutExtension = originalFileName;
        String extension = "";

        // Only the last dot splits the name from the extension, so "a.tar.gz" gives base "a.tar"
        // and extension ".gz".
        int extensionIndex = originalFileName.lastIndexOf('.');
        if (extensionIndex != -1) {
            nameWithoutExtension = originalFileName.substring(0, extensionIndex);
            extension = originalFileName.substring(extensionIndex);
        }

        // Try the original name first
        File candidate = FileUtils.getFile(destinationFolder, originalFileName);
        if (!candidate.exists()) {
            return candidate;
        }

        // Then the plain copy name
        String copyOfBase = nameWithoutExtension + extension;
        candidate = FileUtils.getFile(destinationFolder, context.getString(R.string.text_copy_of_fmt, copyOfBase));
        if (!candidate.exists()) {
            return candidate;
        }

        // Then indexed copy names, starting at 2
        int counter = 2;
        // Indexed names with counters 2 through 499 are tried; once all are taken the method
        // returns null.
        while (counter < 500) {
            candidate = FileUtils.getFile(destinationFolder, context.getString(R.string.text_copy_indexed_fmt, counter, copyOfBase));
            if (!candidate.exists()) {
                return candidate;
            }
            counter++;
        }

        return null;
    }

    private String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".");
        // With dotIndex > 0, a name that starts with a dot, such as ".nomedia", has no extension.
        // The result keeps the dot and is lower-cased, so "Photo.JPG" gives ".jpg".
        if (dotIndex > 0) {
            return fileName.substring(dotIndex).toLowerCase();
        }
        return "";
    }

    private String getDefaultMimeType(File file) {
        String extension = getFileExtension(file.getName());
        switch (extension) {
            case ".txt":
                return "text/plain";
            case ".jpg":
            case ".jpeg":
            case ".png":
                return "image/*";
            case ".pdf":
                return "application/pdf";
            case ".mp3":
                return "audio/mpeg";
            case ".mp4":
                return "video/mp4";
            default:
                return "*/*";
        }
    }

    private void enterActionModeIfNeeded() {
        // At most one action mode runs at a time, and only under an AppCompatActivity host.
        if (mActionMode == null) {
            if (getActivity() instanceof AppCompatActivity) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            }
        }
    }

    private Cursor getBookmarks() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        // Returns null when the fragment is detached; otherwise the caller owns the cursor and
        // must close it.
        return context.getContentResolver().query(
                BookmarksProvider.CONTENT_URI,
                new String[]{"_id", "name", "path"},
                null,
                null,
                null
        );
    }

    private void getInSdcardPath() {
        Logger.d("FileExplorerFragment", "FM", "getInSdcardPath()");
        mInSdcardPath = FileUtils.getPrimaryStoragePath();
    }

    /**
     * Shows the extract dialog for a zip file
     */
    private void extractZipFile(File archiveFile) {
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        // The extraction target is currentDirectory; nothing happens unless hosted by
        // MainActivity.
        ExtractManager manager = new ExtractManager(activity);
        manager.setOnCompletionCallback(new FragmentCallback(this, 3));
        manager.showExtractDialog(archiveFile, currentDirectory.getAbsolutePath());
    }

    /**
     * Shows the archive extract dialog for the given file
     */
    private void extractArchiveFile(File archiveFile) {
        if (!(getActivity() instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        // The extraction target is currentDirectory; nothing happens unless hosted by
        // MainActivity.
        ArchiveExtractManager manager = new ArchiveExtractManager(activity);
        manager.setOnCompletionCallback(new FragmentCallback(this, 2));
        manager.showExtractDialog(archiveFile, currentDirectory.getAbsolutePath());
    }

    /**
     * Copy directory recursively
     */
    private boolean copyDirectory(File source, File destination) {
        Logger.d("FileExplorerFragment", "FM", LogMessages.h(source, "BackgroundPasteJob copyDirectory() source : "));
        Logger.d("FileExplorerFragment", "FM", "copyDirectory()");

        boolean result = true;
        try {
            if (source.isDirectory()) {
                if (!destination.exists()) {
                    // mkdir creates a single level. The recursion handles a parent before its
                    // children, so the parent already exists here.
                    destination.mkdir();
                }

                String[] files = source.list();
                if (files == null) {
                    return false;
                }

                for (String file : files) {
                    File srcFile = new File(source, file);
                    File dstFile = new File(destination, file);
                    // The &= keeps copying the remaining entries after a failure while still
                    // reporting it in the result.
                    result &= copyDirectory(srcFile, dstFile);
                }
            } else {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {

                    byte[] buffer = new byte[32 * 1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    // increase progress
                    isPasted++;

                    // Progress is counted per regular file as it finishes, in the same units as
                    // calculateTotalFiles.
                    updateProgress(isPasted, totalFiles);
                }
            }
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
            result = false;
        }
        return result;
    }

}
