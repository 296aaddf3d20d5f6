/*
 * Shows the entries of the bookmarks content provider as a list, opens a file explorer on the
 * folder of a tapped entry, and deletes one entry (long press) or all entries (delete button)
 * after a confirmation dialog. onStart binds the views and preferences that onResume needs.
 * onResume queries the provider and fills the parallel arrays arrayJData01 and arrayJData02 in the
 * same order as the CustomAdapter's list. The click handlers read those arrays by list position.
 * Every delete path, and the swipe refresh, calls onResume again to rebuild the list, so it is the
 * single refresh point.
 */
package com.tordaro.SmartFileManager.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.io.File;
import java.util.ArrayList;

import unnamed.LogBuilder;
import unnamed.StringHelper;

//####################################################
// Favorites Fragment Class
//####################################################
public class FavoritesFragment extends Fragment implements View.OnClickListener {

    // LOG TAG for this class: used for issue tracking
    private static final String LOG_TAG1 = "FavoritesFragment";
    /**
     * Second tag, passed together with LOG_TAG1 to each Logger and LogBuilder call in this class.
     */
    private static final String LOG_TAG2 = "FM";

    // Menu item IDs
    private static final int MENU_SEARCH = 2003;

    /**
     * Timestamps in milliseconds taken around the list rebuild in onResume, used only for the
     * loading-time log line.
     */
    long mStart01 = 0;
    long mEnd01 = 0;

    // Preference
    SharedPreferences prefsDefault;
    /**
     * Font size preference value read in onResume (default "14") and converted to pixel sizes by
     * CommonUtils.getFontSize in each getView call.
     */
    String preferenceFontsizeOutput;

    /**
     * Application context, not the activity, set in onStart and used to open the default
     * preferences.
     */
    Context mContext;
    /**
     * Bookmark names (arrayJData01) and paths (arrayJData02), indexed like the adapter rows; both
     * click listeners and DeleteItemDialog look entries up by list position here.
     */
    String[] arrayJData01;
    String[] arrayJData02;
    /**
     * Per-row drawables; each slot is passed as the third value of a FavoriteListCustomObject when
     * the list is built.
     */
    Drawable[] arrayJData03;
    LinearLayout main_layout;
    /**
     * buttonContainer holds the delete-all button; onResume hides it whenever the list is empty.
     */
    View buttonDelete;
    View buttonContainer;
    View emptyView;
    ListView listView;
    /**
     * Created lazily in showBannerAdNow, resumed and paused with the fragment, and destroyed and
     * cleared in onDestroyView so the next view gets a fresh one.
     */
    private AdmobBannerManager bannerAdManager;
    /**
     * Shared consent manager instance fetched in onCreate; here it is only queried for logging.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    
    // AdMob Banner
    private FrameLayout adContainerView;
    
    // Register the options menu through a MenuProvider
    private void setupMenu() {
        // The provider adds a search action plus the shared overflow items, and routes selections
        // back to this fragment.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear existing menu items to prevent duplicates
                menu.clear();
                
                // Any failure while building the menu is logged, so the menu is left with whatever
                // items were added before it.
                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
                    // Search
                    menu.add(0, MENU_SEARCH, 0, CommonUtils.stringFirstUpper(getString(android.R.string.search_go)))
                            .setIcon(R.drawable.ic_search_24px)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    
                    // Add common menu items
                    Context context = getContext();
                    // The common items need a context; while detached, only the search action is
                    // added.
                    if (context != null) {
                        OverflowMenuHelper.addCommonMenuItems(menu, context);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The search item is consumed (returns true) even when the host is not
                // MainActivity and nothing is shown.
                if (menuItem.getItemId() == MENU_SEARCH) {
                    // Global Search
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(new GlobalSearchFragment(), "GlobalSearchFragment");
                    }
                    return true;
                }
                // Handle common menu items using the helper
                if (OverflowMenuHelper.handleCommonMenuItem(FavoritesFragment.this, menuItem.getItemId())) {
                    // Items not handled here or by OverflowMenuHelper fall through as unhandled
                    // (false).
                    return true;
                }
                return false;
            }
        };
        
        if (getActivity() != null) {
            // Binding to the view lifecycle at RESUMED means the items exist only while the view
            // is resumed and are removed when the view is destroyed, so they are never registered
            // twice.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    // Context
    @Override
    public void onAttach(@NonNull Context context) {
        // Only forwards to the superclass; the context field is set later, in onStart.
        super.onAttach(context);
    }

    //----------------------------------------------------
    // Start
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // onResume reads prefsDefault and the views bound here, so it depends on onStart having
        // run first, which the fragment lifecycle ensures.
        mContext = requireActivity().getApplicationContext();

        // get default preferences
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Element
        main_layout = (LinearLayout) requireView().findViewById(R.id.main_layout);
        buttonDelete = requireView().findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(this);
        buttonContainer = requireView().findViewById(R.id.buttonContainer);
        emptyView = requireView().findViewById(R.id.emptyView);
        this.listView = requireView().findViewById(android.R.id.list);
        // Both listeners are final fields initialized with the instance, so they are ready before
        // onStart attaches them.
        this.listView.setOnItemClickListener(mOnClickListener);
        this.listView.setOnItemLongClickListener(mOnLongClickListener);
    }

    // Handle Click Button
    @Override
    public void onClick(View v) {
        // Only the delete-all button registers this fragment as its click listener.
        if (v.getId() == R.id.buttonDelete) {
            //----------------------------------------------------
            // Delete ALL
            try {
                // If building the dialog throws, the error is logged and a short toast is shown
                // when a context is available.
                DeleteAllDialog();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog for removing every bookmark; nothing is deleted until its
     * delete button calls deleteAllConfirmed.
     */
    private void DeleteAllDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "DeleteAllDialog() - Total items: " + (arrayJData01 != null ? arrayJData01.length : 0));
        Context context = getContext();
        if (context == null) return;

        // Inflated without a parent because AlertDialog.setView takes over the view.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        // Icon - danger color tint
        ivFileIcon.setImageResource(R.drawable.ic_delete);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_modern));
        // Text
        tvFileName.setText(R.string.text_dialog_delete_title);
        tvFileInfo.setText(R.string.text_dialog_delete_all_detail);

        // Not cancelable, so the dialog closes only through its cancel or delete button.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // The dialog is passed along so the confirm handler can dismiss it before touching the
        // provider.
        btnDelete.setOnClickListener(v -> deleteAllConfirmed(dialog, v));

        dialog.show();
    }
    
    /**
     * Deletes all rows through the content resolver and then rebuilds the list in place by calling
     * onResume directly.
     */
    private void deleteAllConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (getActivity() == null) return;
        
        // Null selection and null arguments send the delete to the provider with no filter; the
        // return value is the row count it reports.
        int deleted = getActivity().getContentResolver().delete(BookmarksProvider.CONTENT_URI, null, null);
        Logger.d(LOG_TAG1, LOG_TAG2, StringHelper.concat(deleted, "DeleteAllDialog() - Deleted count: "));
        // The refresh runs whether or not anything was removed, unlike the single-item path.
        onResume();
        // A toast appears only when at least one row went away; zero rows is only logged as a
        // warning.
        if (deleted > 0) {
            Toast.makeText(getContext(), R.string.text_delete_completed, Toast.LENGTH_SHORT).show();
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "DeleteAllDialog() - No items to delete");
        }
    }

    // OnItemClick
    public boolean onListItemClick(ListView l, View v, int position, long id) {
        // Always returns true, and the item-click listener ignores the return value.
        return true;
    }

    // OnItemClick(implements)
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // Position indexes arrayJData02, which onResume fills in the same order as the
            // adapter's list, so row N maps to path N.
            onListItemClick((ListView) adapter, v, position, id);
            Logger.d(LOG_TAG1, LOG_TAG2, "position" + ":" + position + "," + "id" + ":" + id);

            try {
                FileExplorerFragment fileExplorerFragment;

                String tmpStr01;
                String tmpStr02;

                // Appli List
                tmpStr01 = arrayJData02[position];
                Logger.d(LOG_TAG1, LOG_TAG2, "arrayJData02[appPosition] : " + tmpStr01);

                // Shortcut Folder
                fileExplorerFragment = new FileExplorerFragment();
                // tmpStr01 starts as the full bookmark path and stays that way if resolving the
                // parent below throws, so the explorer opens on the raw path as a fallback.
                tmpStr01 = arrayJData02[position];

                try {
                    // A File is only a path wrapper here; nothing on disk is read before
                    // getPathWithoutFilename.
                    File mFileCallback = new File(arrayJData02[position]);

                    // Get Parent Path
                    tmpStr02 = FileUtils.getPathWithoutFilename(mFileCallback).getPath();
                    // On success the value from FileUtils.getPathWithoutFilename replaces the full
                    // path as the folder to open.
                    tmpStr01 = tmpStr02;

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                // add Argument
                Bundle args = new Bundle();
                // FileExplorerFragment reads the folder to open from the "SHORTCUTSPATH" argument.
                args.putString("SHORTCUTSPATH", tmpStr01);
                fileExplorerFragment.setArguments(args);

                // Show Fragment
                if (getActivity() != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Replacing the frame container and adding to the back stack lets Back return
                    // to this list; the transaction is skipped while detached.
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit)
                            .replace(R.id.frame_container, fileExplorerFragment, "FileExplorerFragment")
                            .setCustomAnimations(R.anim.enter, R.anim.exit)
                            .addToBackStack(null)
                            .commit();
                }

            } catch (Exception e) {
                // other Exception
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    };

    // OnItemLongClick
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return true;
    }

    // Show Dialog
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = (adapter, v, position, id) -> {
                boolean tmpReturn;
                // onListItemLongClick always returns true, so the long press is consumed and no
                // regular click follows it.
                tmpReturn = onListItemLongClick((ListView) adapter, v, position, id);

                // Item Delete
                if (position > -1) {
                    // Any failure while showing the dialog, such as a position outside the arrays,
                    // is logged and the long press still reports as handled.
                    try {
                        DeleteItemDialog(position);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
                return tmpReturn;
            }
    ;

    /**
     * Shows a confirmation dialog for the bookmark at position, using its name as the title and
     * its path as the detail.
     */
    private void DeleteItemDialog(int position) {
        // Name and path are captured now, so the delete uses these values even if the arrays are
        // rebuilt while the dialog is open.
        String title = arrayJData01[position];
        String detail = arrayJData02[position];
        Logger.d(LOG_TAG1, LOG_TAG2, "DeleteItemDialog() - position: " + position + ", name: " + title + ", path: " + detail);
        
        Context context = getContext();
        if (context == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        ImageView ivFileIcon = dialogView.findViewById(R.id.ivFileIcon);
        TextView tvFileName = dialogView.findViewById(R.id.tvFileName);
        TextView tvFileInfo = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnDelete = dialogView.findViewById(R.id.btnDelete);

        // Icon - danger color tint with name
        ivFileIcon.setImageResource(R.drawable.ic_delete);
        ivFileIcon.setColorFilter(ContextCompat.getColor(context, R.color.error_modern));
        // Set dynamic text with name
        tvFileName.setText(title);
        tvFileInfo.setText(detail);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Name and path together identify the row to delete, since the provider query filters on
        // both.
        btnDelete.setOnClickListener(v -> deleteItemConfirmed(dialog, title, detail, v));

        dialog.show();
    }
    
    /**
     * Deletes the rows matching both name and path; if two bookmarks share both values, both are
     * removed in one call.
     */
    private void deleteItemConfirmed(AlertDialog dialog, String name, String path, View v) {
        dialog.dismiss();
        Logger.d(LOG_TAG1, LOG_TAG2, "DeleteItemDialog() - Deleting: name=" + name + ", path=" + path);
        if (getActivity() == null) return;
        
        // Positional arguments bind to the two placeholders in order: name for the first, path for
        // the second.
        String[] args = new String[]{name, path};
        int deleted = getActivity().getContentResolver().delete(BookmarksProvider.CONTENT_URI, "name=? AND path=?", args);
        Logger.d(LOG_TAG1, LOG_TAG2, StringHelper.concat(deleted, "DeleteItemDialog() - Deleted count: "));
        // The list is rebuilt only when something was removed; zero rows gives a failure toast and
        // leaves the list unchanged.
        if (deleted > 0) {
            onResume();
            Toast.makeText(getContext(), R.string.text_delete_completed, Toast.LENGTH_SHORT).show();
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "DeleteItemDialog() - Delete failed, no rows affected");
            Toast.makeText(getContext(), R.string.text_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // List Custom Object
    public static class FavoriteListCustomObject {
        /**
         * Immutable row value: name (data01), path (data02) and icon (data03), read by getView
         * through the getters.
         */
        private final String data01;
        private final String data02;
        private final Drawable data03;

        public FavoriteListCustomObject(String data01, String data02, Drawable data03) {
            this.data01 = data01;
            this.data02 = data02;
            this.data03 = data03;
        }

        public String getData01() {
            return this.data01;
        }

        public String getData02() {
            return this.data02;
        }

        public Drawable getData03() {
            return this.data03;
        }
    }

    // List Holder
    public static class FavoriteListHolder {
        /**
         * Views of one recycled row, cached in the row view's tag so findViewById runs only when
         * the row is first inflated.
         */
        public TextView data01;
        public TextView data02;
        public ImageView data03;
    }

    // Custom Adapter
    public class CustomAdapter extends ArrayAdapter<FavoriteListCustomObject> {

        /**
         * Same list instance handed to ArrayAdapter, so getView reads exactly the rows the adapter
         * counts.
         */
        private final ArrayList<FavoriteListCustomObject> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<FavoriteListCustomObject> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        /**
         * Builds or reuses a row view: it inflates and caches a holder only when convertView is
         * null, sets both text sizes from the font preference, then fills the texts. Errors are
         * logged and whatever view exists is returned.
         */
        @SuppressLint("InflateParams")
        // Get Items
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            try {
                FavoriteListCustomObject itemObject;
                // A null row object skips all binding and returns the recycled or null view
                // unchanged.
                itemObject = items.get(position);
                if (itemObject != null) {
                    FavoriteListHolder holder;
                    //---------------------------------
                    // If the view "v" passed in is
                    // empty, set up your ViewHolder
                    if (v == null) {

                        //---------------------------------
                        // Inflate the basic View and
                        // set your initial references.
                        LayoutInflater vi;
                        vi = LayoutInflater.from(parent.getContext());
                        // Inflating without a parent means the row layout's own root layout params
                        // are not applied here.
                        v = vi.inflate(R.layout.fragment_favorites_item, null);
                        holder = new FavoriteListHolder();
                        holder.data01 = v.findViewById(R.id.text01);
                        holder.data02 = v.findViewById(R.id.text02);
                        holder.data03 = v.findViewById(R.id.icon01);

                        // Cache the views in the tag for later retrieval
                        v.setTag(holder);

                    } else {
                        // Skip inflation and set your references
                        // based on the ViewHolder stored in the tag
                        holder = (FavoriteListHolder) v.getTag();
                    }

                    //---------------------------------
                    // save the list object reference
                    holder.data03.setTag(R.string.text_my_msg_tag, items.get(position));

                    //---------------------------------
                    // set the font size
                    try {
                        Float tmpSize = 15f;
                        // Fallback sizes used if no context is available or getFontSize throws: 15
                        // px for the name and 15 - 4 = 11 px for the path.
                        Float[] tmpArrayInt = {
                                tmpSize,
                                tmpSize - 4.0f
                        };
                        try {
                            Context context = getContext();
                            if (context != null) {
                                // The preference value is converted again for every row bound, and
                                // the result replaces the defaults.
                                tmpArrayInt = CommonUtils.getFontSize(context, preferenceFontsizeOutput);
                            }
                        } catch (Exception e) {
                            // Silently ignore
                        }

                        // set the text size 1
                        holder.data01.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpArrayInt[0]);
                        // set the text size 2
                        holder.data02.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpArrayInt[1]);
                    } catch (Exception e) {
                        // Silently ignore
                    }

                    // Null checks allow a row layout that lacks one of the text views; the icon
                    // has no such check.
                    if (holder.data01 != null) {
                        //----------------------------------------------------
                        // get Data
                        holder.data01.setText(itemObject.getData01());
                    }

                    if (holder.data02 != null) {
                        //----------------------------------------------------
                        // get Data
                        holder.data02.setText(itemObject.getData02());
                    }

                    // Hide empty path text line
                    if (itemObject.getData02().isEmpty()) {
                        // An empty path hides both the path line and the icon.
                        holder.data02.setVisibility(View.GONE);
                        holder.data03.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            //-------------------------------
            // the view must be returned to our
            // activity
            return v;
        }
    }

    //----------------------------------------------------
    @Override
    @SuppressLint("Range")
    public void onResume() {
        // This method doubles as the list refresh, called by the lifecycle, by swipe to refresh
        // and after deletes; each call re-queries the provider and sets a new adapter.
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        
        Context context = getContext();
        if (context == null) return;
        
        // Marks this screen in the host's title and drawer; both calls are skipped for other host
        // activities.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitleNum(5);
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_06);
        }

        //----------------------------------------------------
        // Start loading
        mStart01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() mStart01");

        // Read on every refresh, so a font size changed in settings takes effect on the next
        // resume.
        preferenceFontsizeOutput = prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");

        // ListView
        main_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackgroundContent));

        // Built alongside the arrays so the adapter rows and the array indices stay in the same
        // order.
        ArrayList<FavoriteListCustomObject> myFavoriteList = new ArrayList<>();

        Cursor cursor = getBookmarks(context);

        // A null cursor leaves the old arrays, adapter and visibility in place, and the banner is
        // not resumed.
        if (cursor != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, StringHelper.concat(cursor.getCount(), "onResume() - Refreshing list, cursor count: "));
            cursor.moveToFirst();

            // The arrays are sized to the cursor count before reading, e.g. 3 rows gives three
            // slots in each array.
            int cursorCount = cursor.getCount();
            arrayJData01 = new String[cursorCount];
            arrayJData02 = new String[cursorCount];
            arrayJData03 = new Drawable[cursorCount];

            cursor.moveToFirst();
            int i = 0;
            // When reading a row throws, i is not advanced, so the next row reuses that slot and
            // the last slots stay null; the list only grows on success, so it stays aligned with
            // the arrays.
            while (!cursor.isAfterLast()) {
                try {
                    arrayJData01[i] = cursor.getString(cursor.getColumnIndex("name"));
                    arrayJData02[i] = cursor.getString(cursor.getColumnIndex("path"));
                    myFavoriteList.add(new FavoriteListCustomObject(arrayJData01[i], arrayJData02[i], arrayJData03[i]));
                    i++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                cursor.moveToNext();
            }
            // The cursor is closed here, right after the rows are copied out.
            cursor.close();

            // Only set adapter if list is not empty
            if (!myFavoriteList.isEmpty()) {
                // A non-empty list shows the list and the delete-all button; an empty one shows
                // only the empty view.
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - Setting adapter with " + myFavoriteList.size() + " items");
                CustomAdapter myAdapter = new CustomAdapter(context, R.layout.fragment_favorites, myFavoriteList);
                listView.setAdapter(myAdapter);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - List is empty, showing empty view");
                // Clearing the adapter drops rows left over from a previous refresh, such as after
                // a delete-all.
                listView.setAdapter(null);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
            }

            mEnd01 = System.currentTimeMillis();

            // Elapsed time is logged in seconds: a 250 ms load gives (mEnd01 - mStart01) / 1000.0
            // = 0.25.
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundJob onPostExecute() ".concat(LogBuilder.build(LOG_TAG1, LOG_TAG2, "LOADING TIME : ", new Object[]{"BackgroundJob onPostExecute() mEnd01"}).append((mEnd01 - mStart01) / 1000.0).toString()));

            // The banner is resumed only after a successful query and only if showBannerAdNow
            // already created it.
            if (bannerAdManager != null) {
                bannerAdManager.resume();
            }
        }
    }

    /**
     * Queries _id, name and path for every bookmark with no filter or sort order; the caller owns
     * the returned cursor, which may be null, and must close it.
     */
    public static Cursor getBookmarks(Context context) {
        return context.getContentResolver().query(BookmarksProvider.CONTENT_URI, new String[]{"_id", "name", "path"}, null, null, null);
    }

    /**
     * Show AdMob Banner using AdmobBannerManager
     */
    private void showBannerAdNow() {
        // Created once per view and reused on later calls; onDestroyView clears it so a recreated
        // view builds a new one tied to the new container.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView,
                    "YOUR_ADMOB_BANNER_AD_UNIT_ID");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The banner is paused before the superclass call, mirroring the resume in onResume.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Released with the view because the manager holds the ad container from this view;
        // nulling it also stops onResume and onPause from touching a destroyed banner.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // Public Ad
        this.googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());

        // Logs the isGDPR, canRequestAds and isPrivacyOptionsRequired results in one message built
        // by nested LogBuilder calls.
        Logger.d(LOG_TAG1, LOG_TAG2, LogBuilder.build(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->",
                new Object[]{LogBuilder.build(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->",
                        new Object[]{"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity())})
                        .append(googleMobileAdsConsentManager.canRequestAds()).toString()})
                .append(googleMobileAdsConsentManager.isPrivacyOptionsRequired()).toString());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // Attached to the container only by the fragment manager, hence attachToRoot is false.
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // Log Screen View for Firebase Analytics
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_FavoritesFragment", "FILE_FavoritesFragment");
        // The menu is registered here because it is tied to getViewLifecycleOwner, which exists
        // only once the view is created.
        setupMenu();

        // Setup Swipe to Refresh
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            // Refresh runs onResume directly on the main thread, so the list is rebuilt before the
            // spinner stops.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                onResume(); // Refresh data
                // The spinner is stopped 600 ms later, on the layout's own message queue.
                swipeRefreshLayout.postDelayed(() -> stopRefreshingIfAdded(swipeRefreshLayout), 600L);
            });
        }

        // AdMob Banner Ad
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Posted so the banner is requested after the container is laid out, not during view
        // creation.
        adContainerView.post(this::showBannerAdNow);
    }

    /**
     * Stops the refresh spinner only if the fragment is still attached and the spinner is still
     * running, since the delayed call can arrive after the fragment has been removed.
     */
    private void stopRefreshingIfAdded(SwipeRefreshLayout swipeRefreshLayout) {
        if (isAdded() && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
