package com.tordaro.SmartFileManager.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.Custom;
import com.tordaro.SmartFileManager.classes.CustomViewHolder;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.ImageLoader;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.ConfirmDeleteClickListener;
import unnamed.DialogButtonClickListener;
import unnamed.DialogClickDispatcher;
import unnamed.DialogClickListener;
import unnamed.DialogClickListener2;
import unnamed.EditorActionListener;
import unnamed.FileExplorerClickListener;
import unnamed.FileExplorerDialogListener;

/**
 * Directory-browsing screen. Dialogs started from showDialog act on mContextFile, mContextText and
 * mContextIcon or on mCheckedFiles, so these must be set before the dialog is opened. Checkable
 * calls go to _checkbox and do nothing while it is null.
 */
public class FileExplorerFragment extends Fragment implements Checkable, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener, BackPressHandler {
    boolean cancel;
    Context mContext = null;
    /**
     * Holds "SEARCH" only while setSearchMode runs browseTo, and is an empty string or null at all
     * other times.
     */
    private String mMode;
    ArrayList<Integer> listItem;
    private String mQuery = "";
    private CheckBox _checkbox;
    ArrayList<File> mCheckedFiles = new ArrayList<>();
    private File currentDirectory = new File("");
    /**
     * Starts as an empty path. Every single-item dialog reads this, so it must be assigned before
     * those dialogs are shown.
     */
    private File mContextFile = new File("");
    private String mContextText;
    private Drawable mContextIcon;
    private String mDialogArgument;
    /**
     * Kept in a field, not a local, so the delete and cancel listeners of the bookmark dialog can
     * read the checked rows after it is shown.
     */
    private Cursor deleteBookmarksCursor;
    private HorizontalScrollView horizontalScrollView01;
    private ImageLoader mThumbnailLoader;
    private AlertDialog dialog;
    SharedPreferences prefsDefault;
    //PREFERENCE
    String preferenceQuickLinkTitle;
    String preferenceQuickLinkPath;
    String preferenceFontsizeOutput;
    String preferenceSortTypeB;
    int preferenceSortKind;

    @SuppressLint("ResourceType")
    public void setSearchMode(String query) {
        Logger.d("FileExplorerFragment", "FM", "setSearchMode() - search : " + query);

        // The mode is set only around the browseTo call and reset right after it. Only this one
        // listing is filtered by mQuery, and later browsing falls back to the normal listing.
        mQuery = query;
        mMode = "SEARCH";

        browseTo(currentDirectory);

        mMode = "";

        // Scrolls the bar to its right end so its last part is visible after the new listing.
        horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Reports through the listener. Below Android R, when a permission is missing, the listener is
     * not called here, and the answer arrives through the fragment's permission result for request
     * code 112.
     */
    public void requestManageExternalStoragePermission(PermissionListener permissionListener) {

        // From Android R on, broad file access needs the all-files-access grant instead of the
        // read/write runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (!Environment.isExternalStorageManager()) {

                Context context = getContext();
                FragmentActivity activity = getActivity();
                // The rationale dialog needs an attached fragment. When detached, the request
                // counts as denied at once rather than being left pending.
                if (context != null && activity != null && isAdded()) {

                    String permissionTitle = context.getString(R.string.text_permission_rationale_title);
                    String permissionAllowButton = context.getString(R.string.text_permission_rationale_button_allow);
                    String permissionDenyButton = context.getString(R.string.text_permission_rationale_button_deny);
                    String permissionDeniedMsg = context.getString(R.string.text_permission_denied_message);

                    View permissionView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_rationale, null);

                    new AlertDialog.Builder(context)
                            .setTitle(permissionTitle)
                            .setView(permissionView)
                            .setPositiveButton(permissionAllowButton, new FileExplorerClickListener(FileExplorerFragment.this, 1))
                            .setNegativeButton(permissionDenyButton, new DialogClickListener(FileExplorerFragment.this, permissionDeniedMsg, permissionListener, 0)).create().show();

                } else {
                    permissionListener.onPermissionDenied();
                }
            } else {
                // Already granted, so the listener is called synchronously before this method
                // returns.
                permissionListener.onPermissionGranted();
            }
        } else {

            Context context = getContext();
            if (context == null || !isAdded()) {
                permissionListener.onPermissionDenied();
                return;
            }

            // Both READ and WRITE must be held, and missing either one asks for both again.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            } else {

                permissionListener.onPermissionGranted();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {

        if (_checkbox != null) {
            _checkbox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {

        if (_checkbox != null) {
            _checkbox.toggle();
        }
    }

    /**
     * Opens the dialog for a type code. Nothing happens when the fragment is detached, and unknown
     * codes do nothing.
     */
    public void showDialog(int type) {

        if (!(isAdded() && getContext() != null)) {
            return;
        }

        Logger.d("FileExplorerFragment", "FM", "showDialog()");

        switch (type) {
            // new folder
            case 1:
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.dialog_new_folder, null);
                    EditText EditFolderName = view.findViewById(R.id.etFolderName);
                    Button btnCreate = view.findViewById(R.id.btnCreate);
                    Button btnCancel = view.findViewById(R.id.btnCancel);

                    EditFolderName.setText("");

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);

                    builder1.setView(view);

                    final AlertDialog dialog = builder1.create();

                    btnCreate.setOnClickListener(new ConfirmDeleteClickListener(FileExplorerFragment.this, EditFolderName, dialog, 3));

                    btnCancel.setOnClickListener(new DialogButtonClickListener(dialog, 4));

                    dialog.show();
                }
                break;
            // delete a single file
            case 2:
                // The preference defaults to true, so a missing setting still asks first. With
                // confirmation off the file is deleted at once and no dialog is built.
                if (!(prefsDefault.getBoolean("PREFERENCE_CONFIRM_DELETE", true))) {
                    commandSingleDelete(mContextFile);
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    break;
                }

                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context);

                deleteBuilder.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, R.string.text_delete));

                deleteBuilder.setMessage(getString(R.string.text_delete_confirm_fmt, mContextText));

                deleteBuilder.setPositiveButton(android.R.string.ok, new FileExplorerClickListener(FileExplorerFragment.this, 5)).setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(2)).create();

                deleteBuilder.show();

                break;
            // rename
            case 3:
                activity = getActivity();
                if (activity != null) {
                    LayoutInflater inflaterRename = LayoutInflater.from(activity);
                    View selectedBookmarksView = inflaterRename.inflate(R.layout.dialog_rename_folder, null);

                    EditText editText = selectedBookmarksView.findViewById(R.id.foldername);
                    editText.setText(mContextText);

                    AlertDialog.Builder builderRename = new AlertDialog.Builder(activity);
                    builderRename.setCustomTitle(createDialogTitle(R.drawable.ic_edit_48px, R.string.text_rename));
                    builderRename.setView(selectedBookmarksView);
                    builderRename.setPositiveButton(android.R.string.ok, new FileExplorerDialogListener(FileExplorerFragment.this, editText, 0)).setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(3)).create();
                    builderRename.show();
                }
                break;
            // delete the checked files
            case 23:
                // Without confirmation the action mode is ended here right after deleting. With
                // the dialog, nothing is deleted until its OK button is pressed.
                if (!(prefsDefault.getBoolean("PREFERENCE_CONFIRM_DELETE", true))) {
                    commandMultiDelete();
                    finishActionMode();
                    break;
                }
                Context contextMulti = getContext();
                if (contextMulti == null) {
                    break;
                }

                AlertDialog.Builder deleteMultiBuilder = new AlertDialog.Builder(contextMulti);
                deleteMultiBuilder.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, R.string.text_delete));
                deleteMultiBuilder.setMessage(getString(R.string.text_really_delete_multi));
                deleteMultiBuilder.setPositiveButton(android.R.string.ok, new FileExplorerClickListener(FileExplorerFragment.this, 4)).setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(1)).create();

                deleteMultiBuilder.show();

                break;
            // compress the context file
            case 8:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                LayoutInflater inflaterAddBookmark = LayoutInflater.from(activity);
                View addBookmarkView = inflaterAddBookmark.inflate(R.layout.dialog_compress_settings, null);

                TextView textSourceFilesInfo = addBookmarkView.findViewById(R.id.textSourceFilesInfo);
                EditText editArchiveName = addBookmarkView.findViewById(R.id.editArchiveName);
                TextView textDestinationPath = addBookmarkView.findViewById(R.id.textDestinationPath);

                String selectedBookmarksInfo;
                // Directories show their file count and total size. Plain files show only their
                // own length.
                if (mContextFile.isDirectory()) {
                    int fileCount = FileUtils.getFileCount(mContextFile);
                    long folderSize = FileUtils.getDirectorySize(mContextFile);
                    selectedBookmarksInfo = getString(R.string.text_folder_info_fmt, mContextFile.getName(), fileCount, FileUtils.formatFileSize(folderSize));
                } else {
                    selectedBookmarksInfo = mContextFile.getName() + " (" + FileUtils.formatFileSize(mContextFile.length()) + ")";
                }

                textSourceFilesInfo.setText(selectedBookmarksInfo);

                // The default archive name drops the last extension and its dot. For "report.pdf"
                // the extension "pdf" has 3 letters, so substring(0, 10 - 3 - 1) gives "report",
                // and the name becomes "report.zip". Directories and files without an extension
                // just get ".zip" appended, so a folder named "a.b" becomes "a.b.zip".
                String defaultName = mContextFile.isDirectory() ? mContextFile.getName() + ".zip" : FileUtils.getExtension(mContextFile.getName()) != null && !FileUtils.getExtension(mContextFile.getName()).isEmpty() ? mContextFile.getName().substring(0, mContextFile.getName().length() - FileUtils.getExtension(mContextFile.getName()).length() - 1) + ".zip" : mContextFile.getName() + ".zip";
                editArchiveName.setText(defaultName);
                // Selects everything but the trailing ".zip", so typing replaces only the base
                // name. For "report.zip" this selects 0 to 6.
                editArchiveName.setSelection(0, defaultName.length() - 4);
                textDestinationPath.setText(mContextFile.getParent());

                editArchiveName.setOnEditorActionListener(new EditorActionListener(FileExplorerFragment.this, editArchiveName, 0));

                AlertDialog.Builder builderAddBookmark = new AlertDialog.Builder(activity);
                builderAddBookmark.setCustomTitle(inflaterAddBookmark.inflate(R.layout.dialog_title_compress, null));
                builderAddBookmark.setView(addBookmarkView);
                builderAddBookmark.setPositiveButton(android.R.string.ok, new FileExplorerDialogListener(FileExplorerFragment.this, editArchiveName, 1)).setNegativeButton(android.R.string.cancel, new FileExplorerClickListener(FileExplorerFragment.this, 6)).create();
                builderAddBookmark.show();
                break;

            // compress the checked files
            case 11:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                LayoutInflater inflaterMultiCompress = LayoutInflater.from(activity);
                View multiCompressView = inflaterMultiCompress.inflate(R.layout.dialog_compress_settings, null);

                TextView multiSourceFilesInfo = multiCompressView.findViewById(R.id.textSourceFilesInfo);
                EditText multiArchiveName = multiCompressView.findViewById(R.id.editArchiveName);
                TextView multiDestinationPath = multiCompressView.findViewById(R.id.textDestinationPath);

                int totalFileCount = 0;
                long totalSize = 0L;
                // Counts and sizes are summed over every checked entry. A directory adds its file
                // count and the size of its contents, and a file adds its own length.
                if (mCheckedFiles != null) {
                    for (File file : mCheckedFiles) {
                        totalFileCount += FileUtils.getFileCount(file);
                        totalSize += file.isDirectory() ? FileUtils.getDirectorySize(file) : file.length();
                    }
                }

                multiSourceFilesInfo.setText(getString(R.string.text_multi_files_info_fmt, totalFileCount, FileUtils.formatFileSize(totalSize)));

                // The multi-file archive is named after the current directory and is written into
                // it, unlike the single-file case, which uses the file's parent.
                String multiDefaultName = currentDirectory.getName() + ".zip";
                multiArchiveName.setText(multiDefaultName);
                multiArchiveName.setSelection(0, multiDefaultName.length() - 4);
                multiDestinationPath.setText(currentDirectory.getAbsolutePath());

                multiArchiveName.setOnEditorActionListener(new EditorActionListener(FileExplorerFragment.this, multiArchiveName, 1));

                AlertDialog.Builder builderMultiCompress = new AlertDialog.Builder(activity);
                builderMultiCompress.setCustomTitle(inflaterMultiCompress.inflate(R.layout.dialog_title_compress, null));
                builderMultiCompress.setView(multiCompressView);
                builderMultiCompress.setPositiveButton(android.R.string.ok, new FileExplorerDialogListener(FileExplorerFragment.this, multiArchiveName, 2));
                builderMultiCompress.setNegativeButton(android.R.string.cancel, new FileExplorerClickListener(FileExplorerFragment.this, 7));
                builderMultiCompress.create();
                builderMultiCompress.show();
                break;

            // file details
            case 6:
                activity = getActivity();
                if (activity == null) {
                    break;
                }
                LayoutInflater factorySetBookmarks = LayoutInflater.from(activity);
                View setBookmarksView = factorySetBookmarks.inflate(R.layout.dialog_file_detail, null);

                TextView detailsType = setBookmarksView.findViewById(R.id.details_type_value);
                detailsType.setText(mContextFile.isDirectory() ? R.string.text_folder : mContextFile.isFile() ? R.string.text_file : R.string.text_other);

                TextView detailsName = setBookmarksView.findViewById(R.id.details_file_name);
                detailsName.setText(mContextFile + "");

                TextView detailsSize = setBookmarksView.findViewById(R.id.details_size_value);
                detailsSize.setText(FileUtils.formatSize(activity, mContextFile.length()));

                // Unix-style flags in r, w, x order, with "-" for each missing right. A readable,
                // writable, non-executable file shows "rw-".
                String permissions = (mContextFile.canRead() ? "r" : "-") + (mContextFile.canWrite() ? "w" : "-") + (FileUtils.canExecute(mContextFile) ? "x" : "-");
                TextView detailsPermissions = setBookmarksView.findViewById(R.id.details_permissions_value);
                detailsPermissions.setText(permissions);

                TextView detailsHidden = setBookmarksView.findViewById(R.id.details_hidden_value);
                detailsHidden.setText(mContextFile.isHidden() ? "Yes" : "No");

                TextView detailsLastModified = setBookmarksView.findViewById(R.id.details_lastmodified_value);
                detailsLastModified.setText(FileUtils.formatDate(activity, mContextFile.lastModified()));

                AlertDialog.Builder builderSetBookmarks = new AlertDialog.Builder(activity);
                builderSetBookmarks.setCustomTitle(createDialogTitle(mContextIcon, mContextText));
                builderSetBookmarks.setView(setBookmarksView);
                builderSetBookmarks.setPositiveButton(android.R.string.ok, null);

                builderSetBookmarks.create();

                builderSetBookmarks.show();
                break;
            // browse bookmarks
            case 7:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                AlertDialog.Builder builderBrowseBookmarks = new AlertDialog.Builder(activity);
                builderBrowseBookmarks.setCustomTitle(createDialogTitle(R.drawable.ic_star_48px, R.string.text_bookmarks));
                Cursor cursor = getBookmarks();

                // The same cursor goes to the dialog and to the click listener, so the listener
                // can read the row that was tapped. The "name" column supplies the labels.
                builderBrowseBookmarks.setCursor(cursor, new DialogClickListener2(0, FileExplorerFragment.this, cursor), "name").setPositiveButton(R.string.text_bookmark_edit, new FileExplorerClickListener(FileExplorerFragment.this, 11)).setNegativeButton(R.string.text_close, new DialogClickDispatcher(7)).create();

                builderBrowseBookmarks.show();

                break;
            // delete bookmarks
            case 12:
                activity = getActivity();
                if (activity == null) {
                    break;
                }

                deleteBookmarksCursor = getBookmarksCursor();

                AlertDialog.Builder builderDeleteBookmarks = new AlertDialog.Builder(activity);
                builderDeleteBookmarks.setCustomTitle(createDialogTitle(R.drawable.ic_folder_special_48px, R.string.text_bookmarks_select_to_delete));
                // The "checked" column sets the initial check marks and "name" the labels. Each
                // toggle is passed to onBookmarkMultiChoice.
                builderDeleteBookmarks.setMultiChoiceItems(deleteBookmarksCursor, "checked", "name", (di, which, isChecked) -> onBookmarkMultiChoice(di, which, isChecked));
                builderDeleteBookmarks.setPositiveButton(R.string.text_delete, new FileExplorerClickListener(this, 2)).setNegativeButton(android.R.string.cancel, new FileExplorerClickListener(FileExplorerFragment.this, 3)).create();

                builderDeleteBookmarks.show();
                break;
            // sort criteria
            case 13:
                // Must run first so the sort fields below match the current folder before the
                // preselected entry is chosen.
                applyEffectiveSortForCurrentFolder();

                int selectedIndex = 0;
                // Maps the sort kind (1 or 2) and type ("1" or "2") to positions 0 to 3. This
                // order must match the entries of text_sort_kind_full_view. Any other combination
                // preselects entry 0.
                if (preferenceSortKind == 1 && preferenceSortTypeB.equals("1"))
                    selectedIndex = 0;
                else if (preferenceSortKind == 1 && preferenceSortTypeB.equals("2"))
                    selectedIndex = 1;
                else if (preferenceSortKind == 2 && preferenceSortTypeB.equals("1"))
                    selectedIndex = 2;
                else if (preferenceSortKind == 2 && preferenceSortTypeB.equals("2"))
                    selectedIndex = 3;

                try {
                    activity = getActivity();
                    if (activity == null) {
                        // Returning here leaves showDialog just as break would, because nothing
                        // follows the switch.
                        return;
                    }
                    AlertDialog.Builder builderSort = new AlertDialog.Builder(activity);
                    builderSort.setCustomTitle(createDialogTitle(R.drawable.ic_sort_48px, R.string.text_sort_criteria));
                    builderSort.setSingleChoiceItems(R.array.text_sort_kind_full_view, selectedIndex, new FileExplorerClickListener(FileExplorerFragment.this, 10));
                    builderSort.setPositiveButton(android.R.string.ok, new DialogClickDispatcher(5)).setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(6)).create();

                    builderSort.show();
                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", e);
                }
                break;
            // quick link
            case 5:
                try {
                    // A missing title falls back to the localized default. The stored path is
                    // loaded into the field, but the dialog is prefilled with the current
                    // directory instead.
                    preferenceQuickLinkTitle = prefsDefault.getString("PREFERENCE_QUICK_LINK_TITLE", getString(R.string.text_title_quick_link));
                    preferenceQuickLinkPath = prefsDefault.getString("PREFERENCE_QUICK_LINK_PATH", "");

                    Activity _activity = getActivity();
                    if (_activity == null) {
                        break;
                    }
                    View QuickLinkLayout = LayoutInflater.from(_activity).inflate(R.layout.dialog_quick_link, null);
                    EditText quickLinkTitle = QuickLinkLayout.findViewById(R.id.quick_link_title);
                    EditText quickLinkPath = QuickLinkLayout.findViewById(R.id.quick_link_path);
                    quickLinkTitle.setText(preferenceQuickLinkTitle.trim());
                    quickLinkPath.setText(currentDirectory.getAbsolutePath());

                    AlertDialog.Builder builderQuickLink = new AlertDialog.Builder(_activity);
                    builderQuickLink.setCustomTitle(createDialogTitle(R.drawable.ic_link_48px, R.string.text_quick_link_set));
                    builderQuickLink.setView(QuickLinkLayout);
                    builderQuickLink.setPositiveButton(android.R.string.ok, new DialogClickListener(FileExplorerFragment.this, quickLinkTitle, quickLinkPath, 1)).setNegativeButton(android.R.string.cancel, new DialogClickDispatcher(4));

                    builderQuickLink.create();
                    builderQuickLink.show();

                } catch (Exception e) {
                    Logger.e("FileExplorerFragment", "FM", e);
                }

                break;
            // overwrite an existing file
            case 9:
                context = getContext();
                if (context == null) {
                    break;
                }
                AlertDialog.Builder builderOverwrite = new AlertDialog.Builder(context);
                // mDialogArgument must hold the conflicting name before this type is requested,
                // because it is formatted into the title.
                builderOverwrite.setCustomTitle(createDialogTitle(R.drawable.ic_warning_48px, getString(R.string.text_file_exists_overwrite_fmt, mDialogArgument)));
                builderOverwrite.setPositiveButton(android.R.string.ok, new FileExplorerClickListener(FileExplorerFragment.this, 8));
                builderOverwrite.setNegativeButton(android.R.string.cancel, new FileExplorerClickListener(FileExplorerFragment.this, 9));
                builderOverwrite.create();
                builderOverwrite.show();
                break;
        }
    }

    /**
     * Inner, not static, so binding can read the fragment's preferenceFontsizeOutput. Constructing
     * it also resets the fragment's listItem.
     */
    public class FileExplorerAdapter extends ListAdapter<Custom, CustomViewHolder> {
        private final Activity mContext;
        private final int textViewResourceId;
        private File parentFile;
        public ImageLoader mThumbnailLoader;
        public static final DiffUtil.ItemCallback<Custom> DIFF_CALLBACK = new DiffUtil.ItemCallback<Custom>() {
            @Override
            public boolean areItemsTheSame(@NonNull Custom oldItem, @NonNull Custom newItem) {
                // Rows count as the same item when getData02 matches. This key must stay unique
                // per row, or DiffUtil will pair up the wrong rows.
                return Objects.equals(oldItem.getData02(), newItem.getData02());

            }

            @Override
            public boolean areContentsTheSame(@NonNull Custom oldItem, @NonNull Custom newItem) {

                // Any change in data02 to data07 redraws the row. getData06 is compared with ==
                // rather than Objects.equals.
                return Objects.equals(oldItem.getData02(), newItem.getData02()) && Objects.equals(oldItem.getData03(), newItem.getData03())
                        && Objects.equals(oldItem.getData04(), newItem.getData04())
                        && Objects.equals(oldItem.getData05(), newItem.getData05()) && oldItem.getData06() == newItem.getData06()
                        && Objects.equals(oldItem.getData07(), newItem.getData07());
            }
        };

        public FileExplorerAdapter(Context context, int textViewResourceId, ArrayList<Custom> objects) {
            super(DIFF_CALLBACK);
            // The context must be an Activity, or this cast throws.
            this.mContext = (Activity) context;
            this.textViewResourceId = textViewResourceId;
            listItem = new ArrayList<>();
            mThumbnailLoader = new ImageLoader(context);
            if (!(objects == null || objects.isEmpty())) {
                // A copy is submitted, so later changes to the caller's list do not alter what
                // DiffUtil compares. A null or empty list leaves the adapter with no items.
                submitList(new ArrayList<>(objects));
            }
        }

        private void applyFontSizes(CustomViewHolder holder) {

            Logger.d("FileExplorerFragment", "FM", "applyFontSizes() - holder : ");

            try {
                // Index 0 sizes the title, and index 1 sizes the size, permission and date lines.
                // The values are applied as raw pixels.
                Float[] sizes = CommonUtils.getFontSize(mContext, preferenceFontsizeOutput);
                holder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
                holder.mSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
                holder.mPermission.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
                holder.mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
            } catch (Exception e) {
                Logger.e("FileExplorerFragment", "FM", "Error applying font sizes: " + e);
            }
        }
    }

}
