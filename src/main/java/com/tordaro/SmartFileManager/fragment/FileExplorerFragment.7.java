package com.tordaro.SmartFileManager.fragment;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.adapter.FileExplorerOptionAdapter;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.OptionItem;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveType;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.ImageLoader;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.BundleBuilder;
import unnamed.IndexedComparator;
import unnamed.FragmentCallback;
import unnamed.LogBuilder;
import unnamed.LogMessages;

/**
 * File browser screen. It offers storage shortcuts, multi-select copy, move, delete and zip with a
 * separate paste step, per-item context options, and back handling that climbs toward the internal
 * storage root.
 */
public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener,View.OnLongClickListener, AdapterView.OnItemLongClickListener,BackPressHandler {

    private static final String TAG = "FileExplorerFragment";

    private int mState;

    Activity mActivity = null;
    Context mContext = null;
    View mRootView;
    RecyclerView mListView;
    FileExplorerAdapter mFileExplorerAdapter;
    ArrayList<Custom> mItems;
    private ActionMode mActionMode;
    Button buttonCommandPaste;
    Button buttonCommandCancel;
    private HorizontalScrollView horizontalScrollView01;
    private HorizontalScrollView horizontalScrollView02;

    SharedPreferences prefsDefault;
    InputMethodManager imm;
    String preferenceQuickLinkTitle;
    String preferenceQuickLinkPath;

    private CheckBox _checkbox;
    ArrayList<File> mCheckedFiles = new ArrayList<>();
    private MimeTypes mMimeTypes;
    private File currentDirectory = new File("");
    private String mInSdcardPath = "";
    private String mExSdcardPath = "";
    private File mContextFile = new File("");
    private String mContextText;
    private Drawable mContextIcon;
    private AlertDialog dialog;
    private ExecutorService fileOpsExecutor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler pasteHandler = new Handler(Looper.getMainLooper());
    private Handler currentHandler;
    boolean preferenceToast;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AdmobBannerManager bannerAdManager;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private ImageLoader mThumbnailLoader;

    // Static forwarders used as listener callbacks
    public static void forwardMultiDeleteResult(FileExplorerFragment fragment, int i) {
        fragment.onMultiDeleteResult(i);
    }

    public static void forwardViewCreatedClick(FileExplorerFragment fragment, View view) {
        fragment.onViewCreatedClick(view);
    }

    public static void forwardShowDialogConfirm(FileExplorerFragment fragment, DialogInterface di, int i) {
        fragment.onShowDialogConfirm(di, i);
    }

    public static void forwardShowDialogDismiss(DialogInterface di, int i) {
        onShowDialogDismiss(di, i);
    }

    public static void forwardBackgroundPasteResult(FileExplorerFragment fragment, int i) {
        fragment.onBackgroundPasteResult(i);
    }

    public static void forwardShowDialogCancel(DialogInterface di, int i) {
        onShowDialogCancel(di, i);
    }

    /**
     * Toggle visibility of different button panels in the UI.
     *
     * @param index Panel index: 1 hides the paste bar, 2 shows the main panel only, 3 shows the paste bar
     */
    public void buttonPanelSelect(int index) {
        Logger.d(TAG,"FM",LogMessages.format(index, "buttonPanelSelect(s) : "));
        // Indexes 1 and 3 both hide the cancel and paste buttons and differ only in hiding or
        // showing the paste pending bar. Index 2 leaves the buttons and the bar as they are, and
        // any other value changes nothing.
        if (index == 1) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }

            if (buttonCommandCancel != null) {
                buttonCommandCancel.setVisibility(View.GONE);
            }
            if (buttonCommandPaste != null) {
                buttonCommandPaste.setVisibility(View.GONE);
            }
            hidePastePendingBar();
        } else if (index == 2) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }
        }else if (index == 3) {
            if (horizontalScrollView01 != null) {
                horizontalScrollView01.setVisibility(View.VISIBLE);
            }
            if (horizontalScrollView02 != null) {
                horizontalScrollView02.setVisibility(View.GONE);
            }

            if (buttonCommandCancel != null) {
                buttonCommandCancel.setVisibility(View.GONE);
            }
            if (buttonCommandPaste != null) {
                buttonCommandPaste.setVisibility(View.GONE);
            }
            showPastePendingBar();
        }
    }

    @Override
    public boolean isChecked() {
        // With no checkbox, the fragment reports itself as unchecked.
        return _checkbox != null && _checkbox.isChecked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"FM","onCreate()");
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mContext = getContext();
        // Without a host activity or context, consent gathering, the result launcher registration
        // and the permission request are all skipped.
        if (mActivity == null || mContext == null) {
            return;
        }
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1. Initialize the Google Mobile Ads consent manager.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(mActivity);
        Logger.d(TAG,"FM",LogBuilder.create(TAG,"FM","onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->",
                new Object[]{LogBuilder.create(TAG,"FM","onCreate() ADS UMP SDK:canRequestAds()->",
                        new Object[]{"onCreate() ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(mActivity)})
                        .append(googleMobileAdsConsentManager.canRequestAds()).toString()})
                .append(googleMobileAdsConsentManager.isPrivacyOptionsRequired()).toString());
        // 2. Gather GDPR consent.
        googleMobileAdsConsentManager.gatherConsent(mActivity,new FragmentCallback(this,0));
        // Registration stays in onCreate because activity result launchers must be registered
        // before the fragment reaches STARTED.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new FragmentCallback(this,1)
        );

        requestManageExternalStoragePermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });

    }

    @Override
    public void onClick(View view) {
        // CRITICAL: Check fragment is attached before accessing context/resources
        if (!isAdded() || getContext() == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.buttonQuickLink) {
            preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_quick_link));
            preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");
            // An empty saved path means no quick link is set, so dialog 5 is shown instead. Any
            // exception it throws is swallowed.
            if(!preferenceQuickLinkPath.isEmpty()){
                File file = new File(preferenceQuickLinkPath);
                jumpTo(file);
            }else {
                try {
                    showDialog(5);
                }catch (Exception e){
                }
            }
        } else if (id == R.id.buttonHome) {
            // A blank internal storage path, including one made only of spaces, shows the
            // no-sdcard toast instead of navigating.
            if (!mInSdcardPath.trim().isEmpty()) {
                File file = new File(mInSdcardPath);
                jumpTo(file);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.text_text_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.buttonExSdcard) {
            try {
                FragmentActivity act = getActivity();
                if (act == null)
                    return;
                // The microSD path is looked up again on every tap instead of reusing the previous
                // result.
                mExSdcardPath = FileUtils.getMicroSDCardDirectory(act);
                if (!mExSdcardPath.trim().isEmpty()) {
                    File file = new File(mExSdcardPath);
                    jumpTo(file);
                } else {
                    Toast.makeText(act, getString(R.string.text_text_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Logger.e(TAG,"FM",e);
            }
        } else if (id == R.id.buttonGallery) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // These shortcut buttons swallow any exception, so a failing lookup leaves the
                // current directory unchanged.
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonVideos) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonMusic) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonDocuments) {
            try {
                try {
                    // DIRECTORY_DOCUMENTS does not exist on runtimes below API 19, where reading
                    // it throws NoSuchFieldError. That is an Error rather than an Exception, so
                    // only this inner catch stops it, and the tap then does nothing.
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    jumpTo(new File("" + file));
                } catch (NoSuchFieldError e) {
                }
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonDownload) {
            try {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                jumpTo(new File("" + file));
            } catch (Exception e) {
            }
        } else if (id == R.id.buttonUpDirectory) { // Go up one directory
            upOneLevel();
        } else if (id == R.id.buttonRight) {
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonLeft) {
            horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
        } else if (id == R.id.buttonRight2) {
            horizontalScrollView02.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonLeft2) {
            horizontalScrollView02.fullScroll(View.FOCUS_RIGHT);
        } else if (id == R.id.buttonMultiCancel) {
            buttonPanelSelect(1);
            mFileExplorerAdapter.deselectAllItems();
        } else if (id == R.id.buttonMultiDelete) {
            showDialog(23);
        } else if (id == R.id.buttonMultiCopy) {
            // mState records what the paste button will run: 11 for copy, 12 for move.
            // commandMultiPaste receives it when paste is tapped.
            mState = 11;
            // The checked files are read here, before the panel switch, and kept in mCheckedFiles
            // until the paste.
            mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonMultiMove) {
            mState = 12;
            mCheckedFiles = getCheckedFiles();
            buttonPanelSelect(3);
            horizontalScrollView01.smoothScrollTo(0, 0);
        } else if (id == R.id.buttonMultiCompressZip) {
            // The zip dialog works on the files that are checked at this moment.
            mCheckedFiles = getCheckedFiles();
            showDialog(11);
        } else if (id == R.id.buttonCommandCancel) {
            buttonPanelSelect(1);
            mFileExplorerAdapter.deselectAllItems();
        } else if (id == R.id.buttonCommandPaste) {
            commandMultiPaste(mState);
        } else if (id == R.id.buttonSelectAll) {
            Logger.d(TAG,"FM","buttonSelectAll getCount :"+ (mFileExplorerAdapter!=null?mFileExplorerAdapter.getItemCount():0));
            mFileExplorerAdapter.selectAllItems();
            if (preferenceToast && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_select_all, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.buttonUnSelectAll) {
            Logger.d(TAG,"FM","buttonUnselectAll getCount :"+ (mFileExplorerAdapter!=null?mFileExplorerAdapter.getItemCount():0));
            mFileExplorerAdapter.deselectAllItems();
            if (preferenceToast && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_unselect_all, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.d(TAG,"FM",LogBuilder.create(TAG,"FM","onBackPressed() - currentDirectory.getPath(): ",new Object[]{"onBackPressed() - mInSdcardPath: "+mInSdcardPath}).append(currentDirectory.getPath()).toString());

        // Depth is measured from the internal storage root. Anything above zero means there is a
        // parent inside it to go back to.
        int depth = getRelativeDepth(mInSdcardPath, currentDirectory.getPath());
        Logger.d(TAG,"FM",LogMessages.format(depth, "onBackPressed() - depth: "));

        if (depth > 0) {
            Logger.d(TAG,"FM","onBackPressed() - Navigating up one level");
            upOneLevel();
            return true;
        } else {
            // At the root or outside it, the explorer is replaced by MainFragment instead of
            // closing.
            Logger.d(TAG,"FM","onBackPressed() - Showing exit confirmation");
            // Return to the main screen
            if (isAdded() && getActivity() != null) {
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, at the cost of that change not being restored.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, new MainFragment(), "MainFragment")
                        .commitAllowingStateLoss();
            }
            // Both branches return true, so this fragment consumes every back press.
            return true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG,"FM","onCreateView()");

        // Single executor shared by file operations
        fileOpsExecutor = Executors.newSingleThreadExecutor();

        try {
            mRootView = inflater.inflate(R.layout.fragment_explorer, container, false);
        } catch (final InflateException e) {
            Logger.e(TAG,"FM",e);
        }
        // If inflation fails, this returns null and the fragment has no view.
        return mRootView;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG,"FM","onDestroy()");

        // Stop the file operations executor
        if (fileOpsExecutor != null) {
            ExecutorService executorToStop = fileOpsExecutor;
            // The field is cleared before shutdown, so any code that checks fileOpsExecutor for
            // null stops handing work to an executor that is already stopping.
            fileOpsExecutor = null;
            // shutdownNow interrupts the running task and drops queued ones. The wait below blocks
            // the calling thread for at most 3 seconds.
            executorToStop.shutdownNow();
            try {
                executorToStop.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Catching InterruptedException clears the interrupt flag, so it is set again here
                // for code further up the stack.
                Thread.currentThread().interrupt();
            }
        }

        // Pending thumbnail loads are cancelled after the executor has stopped.
        if (mThumbnailLoader != null) {
            mThumbnailLoader.cancel();
            mThumbnailLoader = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG,"FM","onDestroyView()");
        // An open action mode is finished along with the view, so its bar does not outlive it.
        // Errors while finishing are ignored.
        if (mActionMode != null) {
            try {
                mActionMode.finish();
            } catch (Exception e) {
                // Ignore
            }
            mActionMode = null;
        }
        // Passing null removes every pending callback and message, so nothing posted earlier runs
        // against the views released below.
        mainHandler.removeCallbacksAndMessages(null);
        pasteHandler.removeCallbacksAndMessages(null);
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
        // Destroy the AdMob banner
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        // Detach the adapter and clear the RecyclerView reference
        if (mListView != null) {
            // Detaching the adapter makes the RecyclerView drop its reference to it before both
            // fields are cleared.
            mListView.setAdapter(null);
            mListView = null;
        }

        // Clear adapter reference
        mFileExplorerAdapter = null;

        // Clear root view reference
        mRootView = null;

        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        // CRITICAL: Check fragment is attached before accessing context/resources
        if (!isAdded() || getContext() == null) {
            return false;
        }

        // Out-of-range positions fall through and return false, leaving the long click unconsumed.
        if (position >= 0 && position < mItems.size()) {
            mContextText = mItems.get(position).getData02();
            mContextIcon = mItems.get(position).getData01();
            // The target file is rebuilt from the current directory and the item's display text,
            // so that text must match the file name on disk.
            mContextFile = FileUtils.getFile(this.currentDirectory, mContextText);

            // Build options list
            final ArrayList<OptionItem> options = new ArrayList<>();
            options.add(new OptionItem(getString(R.string.text_details), R.drawable.ic_info_48px, "DETAILS"));
            options.add(new OptionItem(getString(R.string.text_add_to_favorites), R.drawable.ic_folder_special_48px, "BOOKMARK_ADD"));

            // Open and Send are offered for files only. Directories get just the shared
            // operations.
            if (!mContextFile.isDirectory()) {
                options.add(new OptionItem(getString(R.string.text_open), R.drawable.ic_play_circle_48px, "OPEN"));
                options.add(new OptionItem(getString(R.string.text_send), R.drawable.ic_send_48px, "SEND"));
            }

            options.add(new OptionItem(getString(android.R.string.copy), R.drawable.ic_content_copy_48px, "COPY"));
            options.add(new OptionItem(getString(R.string.text_move), R.drawable.ic_drive_file_move_48px, "MOVE"));
            options.add(new OptionItem(getString(R.string.text_delete), R.drawable.ic_delete_48px, "DELETE"));
            options.add(new OptionItem(getString(R.string.text_rename), R.drawable.ic_edit_48px, "RENAME"));


            // Add Extract option if it's a zip file
            if (FileUtils.checkIfZipArchive(mContextFile)) {
                options.add(new OptionItem(getString(R.string.text_extract), R.drawable.ic_folder_zip_48px, "EXTRACT"));
            } else if (FileUtils.checkIfSupportedArchive(mContextFile)) {
                // Show format-specific extract option for other supported archives
                ArchiveType type = ArchiveType.fromFile(mContextFile);
                options.add(new OptionItem(getString(R.string.text_extract_format, type.getDisplayName()), R.drawable.ic_folder_zip_48px, "EXTRACT_ARCHIVE"));
            } else {
                // Otherwise offer compression
                options.add(new OptionItem(getString(R.string.text_compress), R.drawable.ic_archive_48px, "COMPRESS"));
            }

            // Add the apps that can open the file, only while the fragment is attached
            if (!mContextFile.isDirectory() && isAdded() && getActivity() != null) {
                PackageManager pm = getActivity().getPackageManager();
                String mimeType = mMimeTypes.getMimeType(mContextFile.getName());

                // Fallback to FileUtils method if MimeTypes returns null or unknown
                if (mimeType == null || mimeType.equals("application/unknown")) {
                    mimeType = FileUtils.getFileMimeType(mContextFile.getAbsolutePath());
                }

                if (mimeType != null) {
                    Intent tIntent = new Intent(Intent.ACTION_VIEW);
                    // This file Uri is used only to query matching activities. No activity is
                    // started with it here.
                    tIntent.setDataAndType(Uri.fromFile(mContextFile), mimeType);
                    List<ResolveInfo> lPkgInfo = pm.queryIntentActivities(tIntent, 0);
                    lPkgInfo.sort(new IndexedComparator(7));
                    for (final ResolveInfo app : lPkgInfo) {
                        String label = app.loadLabel(pm).toString();
                        Drawable icon = app.loadIcon(pm);
                        // Each app's key is "APP_" followed by its label, so two apps with the
                        // same label get the same key.
                        options.add(new OptionItem(label, icon, BundleBuilder.concat("APP_",label)));
                    }
                }
            }

            // Create custom dialog with the options
            Context context = getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCustomTitle(createDialogTitle(mContextIcon, mContextText));

                ListView listView = new ListView(context);
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.surface_primary));
                listView.setDivider(null);
                listView.setDividerHeight(0);

                FileExplorerOptionAdapter adapter = new FileExplorerOptionAdapter(context, options);
                listView.setAdapter(adapter);

                builder.setView(listView);

                // This local dialog, not the dialog field, is the one the item listener receives
                // and closes over.
                final AlertDialog dialog = builder.create();
                listView.setOnItemClickListener((parent1, view, which, id1) ->
                        FileExplorerFragment.this.onContextOptionClick(dialog, options, parent1, view, which, id1));

                dialog.show();
                // Returning true tells the list the long click was handled once the dialog is
                // showing.
                return true;
            }
        }

        return false;
    }

}
