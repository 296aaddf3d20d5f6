package com.tordaro.SmartFileManager.fragment;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.MediaStoreGlobalSyncManager;
import com.tordaro.SmartFileManager.classes.OptionItem;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FileIconsHelper;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypeParser;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.ConsentError;
import unnamed.ExceptionMessages;
import unnamed.LogMessages;
import unnamed.UserMessages;

public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemLongClickListener, BackPressHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by initializeCupcakeInterface, and left null when the reflective lookup fails, so every
     * use must allow for null.
     */
    static Method formatter_formatFileSize;
    Context mContext = null;
    InputMethodManager imm;
    FileExplorerAdapter mFileExplorerAdapter;
    ArrayList<File> mCheckedFiles = new ArrayList<>();
    private int mState;
    private int mStepsBack;
    private FrameLayout adContainerView;
    private HorizontalScrollView horizontalScrollView01;
    private View pastePendingBar;
    private Runnable pendingAfterRefresh;
    private AdmobBannerManager bannerAdManager;

    private File currentDirectory = new File("");
    private File mContextFile = new File("");
    private String mQuery = "";

    private String mInSdcardPath = "";
    private String mExSdcardPath = "";

    private MimeTypes mMimeTypes;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    private void getMimeTypes() {
        Logger.d("FileExplorerFragment", "FM", "getMimeTypes()");
        MimeTypeParser mimeTypeParser = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            // If parsing throws, mMimeTypes keeps its previous value, which is null on the first
            // call.
            this.mMimeTypes = mimeTypeParser.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Logger.e("FileExplorerFragment", "FM", "PreselectedChannelsActivity: XmlPullParserException - " + e);
            UserMessages.report("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e2) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withPrefix(e2, "PreselectedChannelsActivity: IOException - "));
            UserMessages.report("PreselectedChannelsActivity: IOException");
        }
    }
    /**
     * Calculates the relative depth of 'targetPath' compared to 'basePath'.
     * @param basePath  Path of the base folder (e.g. /storage/emulated/0).
     * @param targetPath Path of the item
     * @return The depth relative to basePath (0 -> basePath itself, 1 -> direct child, etc.).
     * Returns -1 if something fails.
     */
    public static int getRelativeDepth(String basePath, String targetPath) {
        // Returns -1 when the target's canonical path does not begin with the base's canonical
        // path, or when resolving either path throws IOException.
        try {

            File base = new File(basePath);
            File target = new File(targetPath);

            // Get canonical paths (resolving symbolic links)
            String basePathCanonical = base.getCanonicalPath();
            String targetPathCanonical = target.getCanonicalPath();

            if (!targetPathCanonical.startsWith(basePathCanonical)) {
                return -1;
            }

            //removing the common base path
            // Example: targetPath = "/storage/emulated/0/Download/file.txt", basePath = /storage/emulated/0
            //  - Relative depth: 2
            String relativePath = targetPathCanonical.substring(basePathCanonical.length());
            // Empty pieces are skipped, so the separator left at the front of the remainder is not
            // counted. For example, "/Download/file.txt" splits into "", "Download" and
            // "file.txt", which gives depth 2. A target equal to the base leaves an empty
            // remainder and gives depth 0.
            String[] parts = relativePath.split(File.separator);
            int depth = 0;
            for (String part : parts) {
                if (!part.isEmpty()) {
                    depth++;
                }
            }
            return depth;
        } catch (IOException e) {
            Logger.e("FileExplorerFragment","FM",e);
            return -1;
        }
    }

    private int gridSpanCount() {
        Context c = getContext();
        // With no attached context there are no display metrics to read, so the minimum of 3
        // columns is used.
        if (c == null) return 3;
        float dp = c.getResources().getDisplayMetrics().density;
        int widthDp = (int)(c.getResources().getDisplayMetrics().widthPixels / dp);
        // About 110 dp per column, kept within 3 to 6. A 1080 px wide screen at density 2.625 is
        // about 411 dp, and 411 / 110 gives 3 columns. An 800 dp wide screen gives 7, which is
        // capped at 6.
        return Math.max(3, Math.min(6, widthDp / 110));
    }

    private void handleDirectory(File file, ArrayList<Custom> dirs, ArrayList<Custom> files,
                                 String currentPath, String parentPath,
                                 FileIconsHelper helper, String query, boolean thumbnail) {
        // Only the folder name is lower-cased here, so the query must already be lower case to
        // match. A null or empty query never marks a match.
        boolean isMatch = query != null && !query.isEmpty() && file.getName().toLowerCase().contains(query);
        String desc;
        // In thumbnail mode the folder's items are not counted, which avoids listing the contents
        // of every subfolder. The description is left empty.
        if (thumbnail) {
            desc = "";
        } else {
            int itemCount = FileUtils.getCountDirectoryItems(file);
            desc = itemCount > 0
                    ? getResources().getQuantityString(R.plurals.text_number_of_file,
                    itemCount,
                    itemCount)
                    : getString(R.string.text_view_no_items);
        }
        // The storage icon is used only when the absolute path exactly equals the internal or
        // external storage root. Every other folder gets the plain folder icon.
        Drawable icon = (!file.getAbsolutePath().equals(mInSdcardPath) &&
                !file.getAbsolutePath().equals(mExSdcardPath))
                ? helper.folderIcon
                : helper.sdIcon;
        // Folders are tagged "a" and files "b". The last argument is "1" for a query match and "0"
        // otherwise.
        dirs.add(new Custom("a", icon, file.getName(), desc, parentPath, currentPath, 0L, isMatch ? "1" : "0"));
    }

    private void handleDirectoryInto(ArrayList<Custom> dirs, File file,
                                     FileIconsHelper helper, String currentPath, String parentPath,
                                     String query, boolean thumbnailMode) {
        // Same rules as handleDirectory: the query is compared against the lower-cased name, and a
        // null or empty query never matches.
        boolean isMatch = query != null && !query.isEmpty() && file.getName().toLowerCase().contains(query);
        String desc;
        if (thumbnailMode) {
            desc = "";
        } else {
            int itemCount = FileUtils.getCountDirectoryItems(file);
            desc = itemCount > 0
                    ? getResources().getQuantityString(R.plurals.text_number_of_file,
                    itemCount,
                    itemCount)
                    : getString(R.string.text_view_no_items);
        }
        Drawable icon = (!file.getAbsolutePath().equals(mInSdcardPath) &&
                !file.getAbsolutePath().equals(mExSdcardPath))
                ? helper.folderIcon
                : helper.sdIcon;
        dirs.add(new Custom("a", icon, file.getName(), desc, parentPath, currentPath, 0L, isMatch ? "1" : "0"));
    }

    private void handleFile(File file, ArrayList<Custom> files,
                            String currentPath, String parentPath, FileIconsHelper helper) {
        String fileName = file.getName();
        String mimeType = FileUtils.getMimeTypeFromFileName(fileName);
        boolean isImageOrVideo = mimeType != null &&
                (mimeType.startsWith("image/") || mimeType.startsWith("video/"));
        // Only image and video types get the placeholder drawable. Every other file, including one
        // with no MIME type, gets null.
        Drawable thumbnail = isImageOrVideo ? ContextCompat.getDrawable(mContext, R.drawable.file01_48) : null;
        // Files never carry a match flag. The raw byte length is stored next to the formatted
        // size.
        files.add(new Custom("b", thumbnail, fileName,
                formatFileSize(file), parentPath, currentPath, file.length(), "0"));
    }

    private static void initializeCupcakeInterface() {
        try {
            // Looks up Formatter.formatFileSize(Context, long) by reflection. Any failure is
            // swallowed and the field keeps its previous value.
            formatter_formatFileSize = Class.forName("android.text.format.Formatter")
                    .getMethod("formatFileSize", Context.class, Long.TYPE);
        } catch (Exception e) {
            // Ignored: formatter_formatFileSize stays null
        }
    }



    private void handleOptionAction(String key) {
        // Option actions can arrive after the fragment is detached. Without this check, getString
        // and dialogs would run with no context.
        if (!isAdded() || getContext() == null) return; // Safety check
        Logger.d("FileExplorerFragment", "FM", "handleOptionAction - actionKey : " + key);
        switch (key) {
            case "DETAILS"     -> showDialog(6);
            case "RENAME"      -> showDialog(3);
            case "COPY"        -> {
                // mState 11 means copy and 12 means move. onPasteClick passes this value to
                // commandMultiPaste.
                mState = 11;
                // A fresh list replaces any earlier selection, so only the file from the context
                // menu is pasted.
                mCheckedFiles = new ArrayList<>();
                mCheckedFiles.add(mContextFile);
                buttonPanelSelect(3);
                horizontalScrollView01.smoothScrollTo(0, 0);
            }
            case "MOVE"        -> {
                mState = 12;
                mCheckedFiles = new ArrayList<>();
                mCheckedFiles.add(mContextFile);
                buttonPanelSelect(3);
                horizontalScrollView01.smoothScrollTo(0, 0);
            }
            // Selecting this option has no effect.
            case "CREATE_SHORTCUT" -> {
            }
            case "BOOKMARK_ADD" -> {
                // Get context safely
                Context context = getActivity();
                if (context == null) return;

                String path = mContextFile.getAbsolutePath();

                // Check if it already exists
                try (Cursor cursor = context.getContentResolver().query(
                        BookmarksProvider.CONTENT_URI,
                        new String[]{"_id"}, // Projection
                        "path=?",            // Selection
                        new String[]{path},  // Selection Args
                        null
                )) {
                    // A row with the same path means the bookmark already exists, so nothing is
                    // inserted. A null cursor is treated as not found, and the bookmark is
                    // inserted.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Path already Exists in Bookmarks Provider
                        Toast.makeText(context, R.string.text_bookmark_already_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        // Path does not exist, so insert it
                        ContentValues values = new ContentValues();
                        values.put("name", mContextFile.getName());
                        values.put("path", path);
                        context.getContentResolver().insert(BookmarksProvider.CONTENT_URI, values);

                        Toast.makeText(context, R.string.text_bookmark_added, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case "OPEN"  -> openFile(mContextFile);
            case "SEND" -> sendFile(mContextFile);
            case "EXTRACT" -> extractZipFile(mContextFile);
            case "EXTRACT_ARCHIVE" -> extractArchiveFile(mContextFile);
            case "COMPRESS"    -> showDialog(8);
            case "DELETE"  -> showDialog(2);
            default -> {
                // Keys of the form "APP_" followed by a value pass that value on with the
                // 4-character prefix removed. Any other unknown key is ignored.
                if (key.startsWith("APP_")) {
                    openAppWithMIME(key.substring(4), mContextFile);
                }
            }
        }
    }

    private void hideKeyboard() {
        if (imm != null && getActivity() != null) {
            // Try to get the currently focused view (EditText usual)
            View currentFocusedView = getActivity().getCurrentFocus();

            if (currentFocusedView != null) {
                // Hide using the window token of the focused EditText
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            } else {
                // Fallback: if no view has focus, try hiding using the main activity window token
                View rootView = getActivity().getWindow().getDecorView();
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
    }

    private void hidePastePendingBar() {
        if (pastePendingBar != null) {
            pastePendingBar.setVisibility(View.GONE);
        }
    }

    private boolean isSubdirectory(File parent, File child) {
        try {
            String parentPath = parent.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            // This is a plain string prefix test on canonical paths, and a path equal to the
            // parent also returns true. When canonicalisation fails the result is false.
            return childPath.startsWith(parentPath);
        } catch (IOException e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.withPrefix(e,"Error checking directory hierarchy"));
            return false;
        }
    }

    private void jumpTo(File file) {
        // A direct jump resets the back-step count before browsing.
        mStepsBack = 0;
        browseTo(file);
    }

    private void selectBrowsedFile(File file) {
        selectInList(file);
    }

    private void onMultiCompressDone() {
        if (!isAdded()) return;
        refreshList();
    }

    private void showMultiDeleteResult(int result) {
        if (isAdded() && getContext() != null) {
            // A non-zero value is the number of items that could not be removed. Zero shows the
            // trash message.
            if (result > 0) {
                Toast.makeText(getContext(), getString(R.string.text_error_delete_fmt, String.valueOf(result)), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.text_moved_to_trash, Toast.LENGTH_SHORT).show();
            }
            // The selection panel is reset along with the result, whether or not some items
            // failed.
            buttonPanelSelect(1);
            refreshList();
        }
    }

    private void performMultiDelete(Context targetContext, ArrayList<File> targetFiles) {
        TrashManager trashManager = TrashManager.getInstance(targetContext);
        MediaStoreGlobalSyncManager mediaSync = new MediaStoreGlobalSyncManager(targetContext);

        int deletionFailures = 0;
        for (int i = 0; i < targetFiles.size(); i++) {
            File fileOrDir = targetFiles.get(i);
            Logger.d("FileExplorerFragment", "FM", LogMessages.describe(fileOrDir, "commandMultiDelete : "));

            // Try moving to trash first
            boolean trashed = trashManager.moveToTrash(fileOrDir);

            // Fallback: if trash move failed, try permanent delete
            if (!trashed) {
                if (fileOrDir.isDirectory()) {
                    if (!recursiveDelete(fileOrDir, false)) {
                        deletionFailures++;
                        // A failed delete is counted, and the MediaStore sync for that item is
                        // skipped.
                        continue;
                    }
                    mediaSync.syncDirectory(fileOrDir);
                } else {
                    if (!fileOrDir.delete()) {
                        deletionFailures++;
                        continue;
                    }
                    mediaSync.syncFile(fileOrDir);
                }
            } else {
                // Trash succeeded, sync MediaStore
                if (fileOrDir.isDirectory()) {
                    mediaSync.syncDirectory(fileOrDir);
                } else {
                    mediaSync.syncFile(fileOrDir);
                }
            }
        }

        final int finalFailures = deletionFailures;
        // Only the failure count is reported back. It is posted to the main looper so the toast
        // and list refresh run on the UI thread.
        mainHandler.post(() -> showMultiDeleteResult(finalFailures));
    }

    private void showSingleDeleteResult(int resultRes) {
        if (!isAdded() || getContext() == null) return;
        Toast.makeText(getContext(), resultRes, Toast.LENGTH_SHORT).show();
        refreshList();
    }

    /**
     * isDir is supplied by the caller rather than read from the file, so the right sync and
     * message are chosen even after the file has moved.
     */
    private void performSingleDelete(Context targetContext, File targetFile, boolean isDir) {
        TrashManager trashManager = TrashManager.getInstance(targetContext);
        MediaStoreGlobalSyncManager mediaSync = new MediaStoreGlobalSyncManager(targetContext);
        int resultRes;

        // Try trash first
        if (trashManager.moveToTrash(targetFile)) {
            if (isDir) {
                mediaSync.syncDirectory(targetFile);
            } else {
                mediaSync.syncFile(targetFile);
            }
            resultRes = R.string.text_moved_to_trash;
        } else {
            // Fallback: permanent delete
            if (isDir) {
                if (recursiveDelete(targetFile, false)) {
                    mediaSync.syncDirectory(targetFile);
                    resultRes = R.string.text_folder_deleted;
                } else {
                    resultRes = R.string.text_folder_delete_failed;
                }
            } else if (targetFile.delete()) {
                mediaSync.syncFile(targetFile);
                resultRes = R.string.text_file_deleted;
            } else {
                resultRes = R.string.text_error_deleting_file;
            }
        }

        final int finalResultRes = resultRes;
        // The message resource is posted to the main looper, because the toast and refresh must
        // run on the UI thread.
        mainHandler.post(() -> showSingleDeleteResult(finalResultRes));
    }

    private void selectCreatedFolder(File folderDir) {
        selectInList(folderDir);
    }

    private void onFolderCreated(boolean alreadyExists, boolean created, File folderDir, boolean dirWritable) {
        if (!isAdded()) return;
        Context ctx = getContext();
        if (ctx == null) return;

        if (alreadyExists) {
            Toast.makeText(ctx, R.string.text_error_creating_new_folder, Toast.LENGTH_SHORT).show();
        } else if (created) {
            Toast.makeText(ctx, R.string.text_completed, Toast.LENGTH_SHORT).show();
            // The selection of the new folder is queued before refreshList is called.
            pendingAfterRefresh = () -> selectCreatedFolder(folderDir);
            refreshList();
        } else {
            // Reached when the folder did not exist and mkdirs failed. The message depends on the
            // earlier write check.
            Toast.makeText(ctx, dirWritable ? R.string.text_error_creating_new_folder : R.string.text_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    private void makeNewFolder(File folderDir) {
        boolean alreadyExists = folderDir.exists();
        // Write access to the current folder is captured now so that a failed mkdirs can be
        // reported as permission denied rather than a general error.
        boolean dirWritable = currentDirectory != null && currentDirectory.canWrite();
        boolean result = false;

        if (!alreadyExists) {
            try {
                // mkdirs also creates missing parents. If it throws, result stays false and the
                // failure path is taken.
                result = folderDir.mkdirs();
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", ExceptionMessages.appendTo(e, new StringBuilder("mkdirs exception: ")));
            }
        }

        final boolean finalResult = result;
        mainHandler.post(() -> onFolderCreated(alreadyExists, finalResult, folderDir, dirWritable));
    }

    private void openExtractedArchiveDir(String extractedArchiveDir) {
        if (!isAdded() || extractedArchiveDir == null) return;
        File dir = new File(extractedArchiveDir);
        // If the extracted folder is missing or is not a directory, the current list is refreshed
        // instead of navigating.
        if(dir.exists() && dir.isDirectory()) { browseTo(dir); }
        else { refreshList(); }
    }

    private void openExtractedZipDir(String extractedZipDir) {
        if (!isAdded() || extractedZipDir == null) return;
        File dir = new File(extractedZipDir);
        if(dir.exists() && dir.isDirectory()) { browseTo(dir); }
        else {
            refreshList();
        }
    }

    private boolean matchesFilter(File currentDirectory, String fileName) {
        File file = new File(currentDirectory, fileName);
        // Directories always pass the filter, and the name test ignores case. An empty mQuery
        // matches every name, since every string contains "".
        return file.isDirectory() || fileName.toLowerCase().contains(mQuery.toLowerCase());
    }

    private void onConsentGathered(@Nullable ConsentError formError) {
        if (formError != null) {
            // Consent not obtained in current session.
            Logger.d("FileExplorerFragment", "FM",
                    "gatherConsent() ADS UMP SDK:\ub3d9\uc758 \uc5bb\uc9c0 \ubabb\ud568 - " + formError.code + ": " + formError.message);
        }
        // Consent has been gathered.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            Logger.d("FileExplorerFragment", "FM",
                    "gatherConsent() ADS UMP SDK:\ub3d9\uc758 \uc5bb\uc74c->" + googleMobileAdsConsentManager.canRequestAds());
        }
    }
    private void onStoragePermissionResult(ActivityResult result) {
        // Safety check
        if (!isAdded() || getContext() == null) return;
        // Only RESULT_OK is handled. Any other result shows nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // On Android 11 and later the all-files access check decides the message. Earlier
            // versions check WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Sorts this app first, then the others by package name
    private static int compareOptionApps(ResolveInfo first, ResolveInfo second) {
        String firstPackage = first.activityInfo.packageName;
        String secondPackage = second.activityInfo.packageName;
        if (firstPackage.equals("com.tordaro.SmartFileManager")) {
            return -1;
        }
        if (secondPackage.equals("com.tordaro.SmartFileManager")) {
            return 1;
        }
        return firstPackage.compareTo(secondPackage);
    }

    private void onOptionItemClick(AlertDialog dialog, ArrayList<OptionItem> options, AdapterView<?> parent, View view,
            int position, long id) {
        // The dialog is closed before the action runs. Positions outside the option list are
        // ignored.
        dialog.dismiss();
        if (position >= 0 && position < options.size()) {
            handleOptionAction(options.get(position).key());
        }
    }

    private void onRefreshClick(View view) {
        try {
            // Refreshing goes through MainActivity only when that is the host. Any exception is
            // swallowed.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).refreshFileExplorerFragment();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void onFavoriteClick(View view) {
        addCurrentDirToFavorites();
    }

    private void onViewModeClick(View view) {
        toggleViewMode();
    }

    private void showBannerAd() {
        // The banner manager is created once and reused on later calls.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        // The delayed callback can fire after the fragment is detached, so the view is left alone
        // in that case.
        if (isAdded() && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        refreshList();
        // Hide the refresh indicator after a short delay
        swipeRefreshLayout.postDelayed(() -> stopRefreshing(swipeRefreshLayout), 600L);
    }

    private void onCancelSelectionClick(View view) {
        buttonPanelSelect(1);
        FileExplorerAdapter adapter = this.mFileExplorerAdapter;
        if (adapter != null) {
            adapter.deselectAllItems();
        }
        // mState 1 is the plain browsing state, with the copy or move mode cleared.
        mState = 1;
    }

    private void onPasteClick(View view) {
        commandMultiPaste(mState);
    }

    private void onShowDialogOneClick(View view) {
        try {
            showDialog(1);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void onShowDialogThirteenClick(View view) {
        try {
            showDialog(13);
        } catch (Exception e) {
            // Ignored
        }
    }

    // Sorts this app first, then the others by package name
    private static int compareOpenWithApps(ResolveInfo first, ResolveInfo second) {
        String firstPackage = first.activityInfo.packageName;
        String secondPackage = second.activityInfo.packageName;
        if (firstPackage.equals("com.tordaro.SmartFileManager")) {
            return -1;
        }
        if (secondPackage.equals("com.tordaro.SmartFileManager")) {
            return 1;
        }
        return firstPackage.compareTo(secondPackage);
    }

    private static boolean nameMatchesQuery(String query, File directory, String fileName) {
        // Same rule as matchesFilter, but with the query and folder passed in rather than read
        // from fields.
        return new File(directory, fileName).isDirectory() || fileName.toLowerCase().contains(query.toLowerCase());
    }
}
