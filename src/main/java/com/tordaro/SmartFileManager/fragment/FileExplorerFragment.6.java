package com.tordaro.SmartFileManager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.CustomAlertDialog;
import com.tordaro.SmartFileManager.ui.FilePreviewBottomSheet;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.FileIconsHelper;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.TordaRoNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BundleBuilder;
import unnamed.FileExplorerClickListener;
import unnamed.IndexedComparator;
import unnamed.DialogClickDispatcher;
import unnamed.LongFieldExtractor;
import unnamed.FieldExtractor;
import unnamed.ErrorMessageRunnable;
import unnamed.ExceptionMessages;
import unnamed.LogMessages;
import unnamed.PasteCompletionTask;

public class FileExplorerFragment extends Fragment
        implements Checkable, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemLongClickListener, BackPressHandler {

    // ── executors & handlers ──────────────────────────────────────────────────
    private final Handler       mainHandler  = new Handler(Looper.getMainLooper());
    private ExecutorService     fileOpsExecutor;

    // ── view mode (grid / list) ───────────────────────────────────────────────────
    private boolean mIsGridMode = false;

    // ── instance state ────────────────────────────────────────────────────────
    View               mRootView;
    RecyclerView    mListView;

    private LinearLayoutManager mLayoutManager;

    FileExplorerAdapter mFileExplorerAdapter;

    private int mStepsBack;
    private ActionMode mActionMode;
    SharedPreferences prefsDefault;
    ArrayList<Custom> mItems;

    ArrayList<File> mCheckedFiles = new ArrayList<>();
    int    preferenceSortKind;
    boolean   preferenceHiddenView;
    private           File   currentDirectory = new File("");
    Button buttonQuickLink;
    String preferenceQuickLinkTitle, preferenceQuickLinkPath;
    private String mQuery = "";
    private boolean searchResultNull = false;

    private MimeTypes mMimeTypes;

    ArrayList<Integer> listItem;

    private View mEmptyView;
    private ProgressBar mProgressBar;

    // ── Paste-pending bar ──────────────────────────────────
    private View       pastePendingBar;
    private TextView   pendingLabel;

    // ── Background paste / progress state ─────────────────────────────────────
    private final Executor          executor      = Executors.newSingleThreadExecutor();
    private final Handler    pasteHandler  = new Handler(Looper.getMainLooper());

    private void sendFile(File f) {

        // 1. Check Fragment state first
        if (!isAdded() || getContext() == null) return;

        Logger.d("FileExplorerFragment", "FM", "sendFile()");

        try {
            // 2. Prepare Metadata
            String title = f.getName();
            String mimeType = mMimeTypes.getMimeType(f.getName());

            // Fallback Strategy for MIME Type
            if (mimeType == null || mimeType.isEmpty() || mimeType.equals("application/unknown")) {
                mimeType = FileUtils.getFileMimeType(f.getAbsolutePath());
            }
            if (mimeType == null || mimeType.isEmpty()) {
                Logger.w("FileExplorerFragment", "FM", "MIME Type is null or empty. Setting default MIME Type.");
                mimeType = getDefaultMimeType(f);
            }

            Logger.d("FileExplorerFragment", "FM", "Title to send: " + title);
            Logger.d("FileExplorerFragment", "FM", "MIME Type: " + mimeType);

            // 3. Resolve the content URI of the file
            Uri uri = getFileUri(f);

            // A null URI gives a toast and sends no intent.
            if (uri != null) {
                // 4. Create Intent
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(mimeType);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // Grant Read Permission
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // 5. Launch Chooser
                startActivity(Intent.createChooser(sendIntent, getString(R.string.text_send)));
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.text_error_file_uri), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", ExceptionMessages.describe("Error in sendFile():", e));
            // Catch-All Fallback for "Send" action specifically
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_send_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers the fragment's options menu through the androidx.core.view.MenuProvider API.
     */
    private void setupMenu() {
        androidx.core.view.MenuProvider menuProvider = new androidx.core.view.MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes every item already in the menu, including any added before this call, so
                // rebuilding never duplicates entries.
                menu.clear();
                // Global search
                menu.add(Menu.NONE, 2003, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(android.R.string.search_go)))
                        .setIcon(R.drawable.ic_search_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, 10005, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_quick_link_set)));
                menu.add(Menu.NONE, 1007, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_view_hidden)))
                        .setCheckable(true);
                menu.add(Menu.NONE, 1006, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)))
                        .setCheckable(true);

                Context context = getContext();
                // Without a context, only the four items above are added. The shared items and the
                // checked states below are skipped.
                if (context == null) {
                    return;
                }

                // Shared overflow items
                OverflowMenuHelper.addCommonMenuItems(menu, context);

                // Fragment-specific checkable states
                boolean hiddenViewEnabled = prefsDefault.getBoolean(
                        "PREFERENCE_HIDDEN_VIEW", false);
                // Depends on item 1007 having been added above in this same call.
                menu.findItem(1007)
                        .setChecked(hiddenViewEnabled);

                // Only "2" counts as enabled, and a missing preference defaults to "2", so the
                // item shows checked until the user changes it.
                boolean statusBarViewEnabled = prefsDefault
                        .getString(
                                "PREFERENCE_STATUSBAR_INTEGRATION",
                                "2")
                        .equals("2");
                menu.findItem(1006)
                        .setChecked(statusBarViewEnabled);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // A detached fragment reports the item as unhandled.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }

                int itemId = item.getItemId();

                // ── Search ───────────────────────────────────────────────────
                if (itemId == 2003) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity())
                                .showFragment(new GlobalSearchFragment(), "GlobalSearchFragment");
                    }
                    return true;
                }

                if (itemId == 10005) {
                    // ── Quick Link ───────────────────────────────────────────
                    try {
                        showDialog(5);
                    } catch (Exception ignored) {
                    }
                } else if (itemId == 1007) {
                    // ── Hidden file toggle ───────────────────────────────────
                    item.setChecked(!item.isChecked());
                    boolean checked = item.isChecked();
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putBoolean("PREFERENCE_HIDDEN_VIEW", checked);
                    editor.apply();
                    Logger.d("FileExplorerFragment", "FM", "hiddenFileView : " + checked);
                    refreshList();
                    return true;
                } else if (itemId == 1005 || itemId == 1003 || itemId == 1002) {
                    try {
                        if (itemId == 1005) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).refreshFileExplorerFragment();
                            }
                        } else if (itemId == 1003) {
                            showDialog(13);
                        } else {
                            showDialog(1);
                        }
                    } catch (Exception ignored) {
                    }
                } else if (itemId == 1004) {
                    handleMenuItemAction(FileExplorerFragment.this);
                } else if (itemId == 1006) {
                    // ── Status-bar notification toggle ───────────────────────
                    item.setChecked(!item.isChecked());
                    boolean checked = item.isChecked();
                    String modeValue = checked
                            ? "2"
                            : "0";
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", modeValue);
                    editor.apply();
                    int modeInt;
                    try {
                        // apply() updates the in-memory preferences at once, so this reads back
                        // modeValue. A non-numeric value falls back to 0.
                        modeInt = Integer.parseInt(prefsDefault.getString(
                                "PREFERENCE_STATUSBAR_INTEGRATION",
                                "0"));
                    } catch (NumberFormatException e) {
                        modeInt = 0;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        TordaRoNotificationManager.sendNotificationForNotiLink(activity, modeInt);
                    }
                    Logger.d("FileExplorerFragment", "FM", LogMessages.withFlag("statusBarView : ", checked));
                    return true;
                }

                // ── Shared overflow items ──
                if (!OverflowMenuHelper.handleCommonMenuItem(FileExplorerFragment.this, item.getItemId())) {
                    return false;
                }
                return true;
            }
        };
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host != null) {
            // Tied to the view lifecycle, so the provider is removed when the view is destroyed
            // and shown only while it is resumed. Call this only after the view exists, because
            // getViewLifecycleOwner throws otherwise.
            host.addMenuProvider(menuProvider, getViewLifecycleOwner(),
                    androidx.lifecycle.Lifecycle.State.RESUMED);
        }
    }

    /**
     * Loads the archive preview on the file-ops executor.
     */
    private void showArchivePreviewDialog(final File zipFile, boolean showDirWarning) {

        Logger.d("FileExplorerFragment", "FM", "showArchivePreviewDialog() - " + zipFile.getName());

        Context context = getContext();
        if (context == null) return;

        // Strings are resolved here on the calling thread so the worker never needs an attached
        // fragment to read resources.
        final String MORE_TXT      = getString(R.string.text_and_more);
        final String ERROR_TXT     = getString(R.string.text_error);
        final String NO_PREVIEW_TXT= getString(R.string.text_extract_preview_not_supported);
        final String ITEMS_TXT     = getString(R.string.text_items);

        // fileOpsExecutor must already be created when this runs.
        fileOpsExecutor.execute(() -> loadArchivePreview(showDirWarning, zipFile, context,
                MORE_TXT, ERROR_TXT, NO_PREVIEW_TXT, ITEMS_TXT));
    }

    private void showDirectoryContents() {
        Logger.d("FileExplorerFragment", "FM",
                BundleBuilder.concat("showDirectoryContents() - path : ", currentDirectory.getAbsolutePath()));

        int itemCount = 0;
        // A null mItems throws here, is caught, and leaves the count at 0.
        try {
            itemCount = mItems.size();
        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
        }

        String searchQuery;
        // For example, the title becomes "<path>  (12) <title_bar_msg> query", with nothing
        // appended after the count when no query is active.
        if (!mQuery.isEmpty()) {
            searchQuery = getString(R.string.text_title_bar_msg)
                    + " " + mQuery;
        } else {
            searchQuery = "";
        }

        if (searchResultNull) {
            itemCount = 0;
        }

        // ── empty-state toggle ────────────────────────────────────────────
        if (mEmptyView != null) {
            // The list is hidden or shown only when an empty view exists. Without one, the list
            // keeps its current visibility.
            boolean empty = (itemCount == 0);
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (mListView != null) {
                mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity())
                        .setActionBarTitle(currentDirectory.getAbsolutePath()
                                + "  ("
                                + itemCount
                                + ") "
                                + searchQuery);
            }

        } catch (Exception e) {
            Logger.e("FileExplorerFragment", "FM", e);
        }
    }

    private void showErrorMessage(String msg) {
        final Activity activity = getActivity();
        if (activity == null) return;

        // Safe to call from a worker thread, because the message is shown through the activity's
        // UI thread.
        activity.runOnUiThread(new ErrorMessageRunnable(25, this, msg));
    }

    /**
     * Show the exit confirmation dialog.
     */
    private void showExitConfirmation() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        CustomAlertDialog dlg = new CustomAlertDialog(
                activity,
                getString(R.string.text_app_exit_title),
                getString(R.string.text_app_exit_message),
                new FileExplorerClickListener(this, 0),
                new DialogClickDispatcher(0));
        dlg.show();
    }

    /**
     * Presents a bottom-sheet preview of the given file via FilePreviewBottomSheet.
     * Selecting from the preview enters action mode and checks the matching list item.
     */
    private void showFilePreviewSheet(File targetFile) {
        if (!isAdded() || targetFile == null) return;

        FilePreviewBottomSheet sheet = FilePreviewBottomSheet.newInstance(targetFile.getAbsolutePath());
        sheet.setActionListener(new FilePreviewBottomSheet.PreviewActionListener() {
            @Override
            public void onPreviewOpen(@NonNull File file) {
                openFileFor(FileExplorerFragment.this, file);
            }

            @Override
            public void onPreviewSelect(@NonNull File file) {
                // Locate the file's position in the adapter list and check it.
                if (mFileExplorerAdapter == null || mItems == null) return;
                String targetName = file.getName();
                // Matches on name only against getData02, and the first match wins. A file with no
                // match changes nothing.
                for (int i = 0; i < mItems.size(); i++) {
                    if (targetName.equals(mItems.get(i).getData02())) {
                        enterActionMode(FileExplorerFragment.this);
                        ArrayList<Integer> checked = mFileExplorerAdapter.getCheckedItems();
                        if (checked == null) return;
                        // An item that is already checked is left alone, with no redraw and no
                        // title update.
                        if (!checked.contains(i)) {
                            checked.add(i);
                            mFileExplorerAdapter.notifyItemChanged(i);
                            refreshActionModeTitle(FileExplorerFragment.this);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onPreviewDelete(@NonNull File file) {
                // The context file is set before the dialog opens.
                setContextFile(FileExplorerFragment.this, file);
                try {
                    showDialog(2);
                } catch (Exception ignored) {
                }
            }
        });
        // Shown through the child manager, so the sheet belongs to this fragment rather than the
        // activity.
        sheet.show(getChildFragmentManager(), "FilePreviewBottomSheet");
    }

    private void showLoadingIndicator(boolean show) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the bar indicating files are ready to paste. */
    private void showPastePendingBar() {
        if (pastePendingBar == null) return;
        // The label shows how many files are waiting, for example "3 selected".
        if (mCheckedFiles != null && pendingLabel != null) {
            pendingLabel.setText(getString(R.string.text_selected_count_fmt, mCheckedFiles.size()));
        }
        pastePendingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the three lists with the comparator chosen by preferenceSortKind.
     */
    private void sortItems(final List<Custom> folderLists,
            final List<Custom> fileLists,
            final List<Custom> appLists) {

        Comparator<Custom> comparator;

        // Values 1 and anything other than 2 or 3 use the same case-insensitive comparator.
        switch (preferenceSortKind) {
            case 1:
                comparator = createComparator(Comparator.comparing(new FieldExtractor(18), String.CASE_INSENSITIVE_ORDER));
                break;
            case 2:
                comparator = createComparator(Comparator.comparing(new FieldExtractor(19)));
                break;
            case 3:
                comparator = createComparator(Comparator.comparingLong(new LongFieldExtractor(1)));
                break;
            default:
                comparator = createComparator(Comparator.comparing(new FieldExtractor(18), String.CASE_INSENSITIVE_ORDER));
                break;
        }

        // Folders, files and apps are each sorted on their own with one comparator, so the three
        // groups never interleave.
        folderLists.sort(comparator);
        fileLists.sort(comparator);
        appLists.sort(comparator);
    }

    /**
     * Starts the paste job in the background.
     */
    private void startBackgroundPasteJob(int cmd) {

        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(cmd, "BackgroundPasteJob startBackgroundPasteJob() - cmd:"));

        // Runs on the calling thread before the job is queued, so the pre-execute state is in
        // place before any progress is posted.
        onPreExecute();

        executor.execute(new PasteCompletionTask(this, cmd, 3));
    }

    /**
     * Streaming file processor — processes files one at a time and posts results
     * to the UI thread in batches of {@code batchSize}.
     *
     * <ul>
     *   <li>Sort FIRST so results stream in deterministic order.</li>
     *   <li>Accumulate a local {@code batch} buffer; flush every {@code batchSize} items
     *       and on the last item.</li>
     *   <li>Only the currently-in-flight batch crosses the thread boundary.</li>
     * </ul>
     *
     * @param works     raw file array returned by the OS (may be unsorted)
     * @param iter      passed through to updateUI
     * @param context   Android context for FileIconsHelper
     * @param batchSize number of processed items to accumulate before posting to UI
     */
    private void streamProcessAndPost(File[] works, int iter,
            Context context, int batchSize) {

        // 1. Sort BEFORE streaming so UI receives items in deterministic order.
        Arrays.sort(works, new IndexedComparator(5));

        // 2. Directories with more than 500 entries are flagged for handleDirectoryInto.
        final boolean largeDirectory = works.length > 500;

        // 3. Normalise the active search query once before the loop.
        final String query = mQuery != null ? mQuery.toLowerCase() : "";

        final FileIconsHelper iconsHelper = new FileIconsHelper(context);

        // 4. Mutable batch buffer — only crosses the thread boundary per batch, not per file.
        ArrayList<Custom> batch = new ArrayList<>(batchSize);
        boolean firstBatchSent = false;

        for (int i = 0; i < works.length; i++) {
            final File file = works[i];

            try {
                // 5. Filter hidden files (a skipped file does not trigger a flush).
                if (!preferenceHiddenView && file.isHidden()) continue;

                // 6. Extract metadata.
                final String date = formatDate(file.lastModified());
                final String perm = getFilePermission(file);

                // 7. Item filtering / transformation.
                if (file.isDirectory()) {
                    handleDirectoryInto(batch, file, iconsHelper, date, perm, query, largeDirectory);
                } else {
                    handleFile(file, batch, date, perm, iconsHelper);
                }

            } catch (Exception e) {
                // One unreadable entry is logged and dropped. The loop and the flush check below
                // still run for it.
                Logger.e("FileExplorerFragment", "FM",
                        ExceptionMessages.appendTo(e, new StringBuilder("Stream item error: ")));
                // Skip the single bad file and continue.
            }

            // 8. Stream to UI when batch is full OR on the final item to flush the remainder.
            final boolean isLast = (i == works.length - 1);
            // Flush when the batch is full or on the last index. The check sits outside the try,
            // so a hidden or failing last file still flushes the remainder, and that flush may
            // post an empty list. An empty works array runs no iteration, so updateUI is never
            // called for it.
            if (batch.size() >= batchSize || isLast) {
                // Copy before clearing, because the posted lambda runs later on the main thread
                // while this thread keeps refilling and clearing batch.
                final ArrayList<Custom> snapshot    = new ArrayList<>(batch);
                batch.clear();
                // Captured before firstBatchSent is set, so exactly the first posted batch carries
                // true, even if it is empty.
                final boolean isFirstBatch = !firstBatchSent;
                // Every post carries the same iter and context, and isLast is true only on the
                // final post.
                mainHandler.post(() -> updateUI(iter, isFirstBatch, snapshot, context, isLast));
                firstBatchSent = true;
            }
        }
    }

    public static int compareFiles(File file, File other) {
        return compareStreamEntries(file, other);
    }

    public static void invokeViewCreatedClick(FileExplorerFragment fragment, View view) {
        fragment.onViewCreatedClick(view);
    }

    /**
     * Switches between grid and list layout and persists the choice.
     */
    private void toggleViewMode()
    {
        // The new mode is flipped and persisted even when there is no list yet. The layout is
        // applied on the next rebuild.
        mIsGridMode = !mIsGridMode;
        // Persist the chosen mode
        prefsDefault.edit().putBoolean("PREFERENCE_EXPLORER_GRID_MODE", mIsGridMode).apply();
        if (mListView == null) return;
        // Rebuild the layout manager to match the new mode
        mLayoutManager = mIsGridMode
                ? new GridLayoutManager(getContext(), gridSpanCount())
                : new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mLayoutManager);
        // Rebuild the adapter so item binding (grid vs list layout) applies to the new mode
        if (mFileExplorerAdapter != null && mItems != null) {
            // A new adapter is built because binding differs between grid and list. It is built
            // from the same mItems list.
            FileExplorerAdapter rebuilt = new FileExplorerAdapter(
                    getContext(), R.layout.fragment_explorer, mItems);
            rebuilt.setListItems(mItems, false, currentDirectory, mMimeTypes);
            mFileExplorerAdapter = rebuilt;
            mListView.setAdapter(rebuilt);
        }
        // Update the nav toggle button icon to reflect the current mode
        View navBtn = mRootView != null ? mRootView.findViewById(R.id.buttonViewModeNav) : null;
        // The icon shows the mode a tap switches to: the list icon while in grid mode, and the
        // module icon while in list mode.
        if (navBtn instanceof AppCompatButton) {
            ((AppCompatButton) navBtn).setCompoundDrawablesWithIntrinsicBounds(
                    mIsGridMode ? R.drawable.ic_view_list : R.drawable.ic_view_module, 0, 0, 0);
        }
    }

    public static void invokeSwipeRefresh(FileExplorerFragment fragment, SwipeRefreshLayout layout) {
        fragment.onSwipeRefresh(layout);
    }

    public static void invokeTextInputConfirmed(FileExplorerFragment fragment, EditText text,
            DialogInterface dialog, int which) {
        fragment.onTextInputConfirmed(text, dialog, which);
    }

    /** Steps one directory up in the hierarchy, if possible. */
    private void upOneLevel()
    {
        Logger.d("FileExplorerFragment", "FM", "upOneLevel() - mStepsBack : " + mStepsBack);

        // mStepsBack never drops below 0.
        if (mStepsBack > 0) {
            mStepsBack--;
        }

        // At a filesystem root there is no parent, so the view stays where it is.
        if(currentDirectory.getParent() != null)
            browseTo(currentDirectory.getParentFile());
    }

    private void updateActionModeTitle() {
        // The count comes from listItem, so the title is left unchanged while listItem is null.
        if (mActionMode != null && listItem != null) {
            mActionMode.setTitle(getString(R.string.text_selected_count_fmt, listItem.size()));
        }
    }

    /**
     * Rebuilds the adapter from mItems and attaches it to the list.
     */
    private void updateAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Must run before showDirectoryContents, which reads this flag to force the count to 0.
        // mItems must be non-null here.
        this.searchResultNull = mItems.isEmpty();

        this.mFileExplorerAdapter = new FileExplorerAdapter(activity,
                R.layout.fragment_explorer, mItems);
        this.mFileExplorerAdapter.setListItems(mItems, false, currentDirectory, this.mMimeTypes);

        mListView.setAdapter(this.mFileExplorerAdapter);
    }

    /**
     * Computes the paste progress percentage and posts it to the UI thread via {@link #pasteHandler}.
     */
    private void updateProgress(int filesProcessed, int totalFiles) {
        Logger.d("FileExplorerFragment", "FM",
                LogMessages.withNumber(filesProcessed, "BackgroundPasteJob updateProgress() - filesProcessed:"));
        Logger.d("FileExplorerFragment", "FM", "BackgroundPasteJob updateProgress() - totalFiles:" + totalFiles);

        int progress = 0;
        // Integer percentage, truncated. For example, 3 of 8 files gives 300 / 8 = 37. A
        // totalFiles of 0 or less stays at 0. filesProcessed * 100 fits an int only up to
        // 21,474,836 files.
        if (totalFiles > 0) progress = (filesProcessed * 100) / totalFiles;
        final int finalProgress = progress;

        // Posted to the main looper, so applyPasteProgress can touch views even when this is
        // called from the paste thread.
        pasteHandler.post(() -> applyPasteProgress(finalProgress, filesProcessed, totalFiles));
    }

    private void updateQuickLink(String title, String path) {
        Logger.d("FileExplorerFragment", "FM",
                ExceptionMessages.join("updateQuickLink() - title, path : ", title, ", ", path));

        // title and path must be non-null. Both are stored trimmed.
        preferenceQuickLinkTitle = title.trim();
        preferenceQuickLinkPath = path.trim();

        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putString("PREFERENCE_QUICK_LINK_TITLE", preferenceQuickLinkTitle);
        editor.putString("PREFERENCE_QUICK_LINK_PATH", preferenceQuickLinkPath);
        editor.apply();

        // An empty title is still saved, but the button keeps its previous text.
        if (!preferenceQuickLinkTitle.isEmpty()) {
            buttonQuickLink.setText(preferenceQuickLinkTitle);
        }

        if(getActivity() != null)
            Toast.makeText(getActivity(), R.string.text_completed, Toast.LENGTH_SHORT).show();
    }

    public static void invokeDialogButtonClick(DialogInterface dialog, int which) {
        onDialogButtonClick(dialog, which);
    }

    public static void invokeDialogViewClick(AlertDialog dialog, View view) {
        onDialogViewClick(dialog, view);
    }
}
