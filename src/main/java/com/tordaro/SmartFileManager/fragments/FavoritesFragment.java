/*
 * Shows the bookmarks stored through BookmarksProvider as a tappable list, with a banner ad and a
 * share menu entry. Each onResume queries the provider, copies each row's name and path into
 * parallel arrays, and wraps them in row objects for CustomAdapter. An empty result becomes one
 * placeholder row. Tapping a row opens FileExplorerFragment at the bookmark's folder. A long press
 * deletes one bookmark and the delete button deletes all of them; both confirm first and then call
 * onResume to rebuild the list. onStart must bind the views and preferences before onResume reads
 * them.
 */
package com.tordaro.SmartFileManager.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BookmarksProvider;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the delete-all button, which onStart registers on each start.
 */
public class FavoritesFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG1 = "FavoritesFragment";
    private static final String LOG_TAG2 = "FM";
    SharedPreferences prefsDefault;
    LinearLayout main_layout;
    ListView listView;
    private Button buttonDelete;
    Context mContext;
    private FrameLayout adContainerView;
    private static final int MENU_RECOMMEND = 1008;
    long mStart01 = 0;
    long mEnd01 = 0;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AdmobBannerManager bannerAdManager;

    /**
     * arrayJData01 and arrayJData02 hold names and paths indexed by list position, so the click
     * handlers can map a row position back to its bookmark. They are reallocated on every
     * onResume.
     */
    String[] arrayJData01;
    String[] arrayJData02;
    Drawable[] arrayJData03;
    /**
     * Font-size preference value, read in onResume before the adapter is built, so getView always
     * sees the current setting.
     */
    String preferenceFontsizeOutput;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * ListView Custom Object
     */
    static class FavoriteListCustomObject {
        private final String data01;
        private final String data02;
        private final Drawable data03;

        public FavoriteListCustomObject(String data01, String data02, Drawable data03) {
            this.data01 = data01;
            this.data02 = data02;
            this.data03 = data03;
        }

        public String getData01() {
            return data01;
        }

        public String getData02() {
            return data02;
        }

        public Drawable getData03() {
            return data03;
        }
    }

    /**
     * ListView Custom Holder
     */
    static class FavoriteListHolder {
        public TextView data01;
        public TextView data02;
        public ImageView data03;
    }

    /**
     * Asks for confirmation, then deletes every bookmark by passing a null selection to the
     * provider. Cancelling does nothing, and the dialog cannot be dismissed by tapping outside or
     * pressing back.
     */
    private void DeleteAllDialog() {
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(requireActivity());
        alertDialogBuilder
                .setMessage(R.string.text_dialog_delete_all_detail)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        (dialog, id) -> {
                            (requireActivity()).getContentResolver().delete(BookmarksProvider.CONTENT_URI, null, null);
                            // Re-running onResume re-queries the provider and installs a new
                            // adapter, so the list shows the empty placeholder right away.
                            onResume();
                            Toast.makeText(requireActivity(), R.string.text_delete_completed, Toast.LENGTH_SHORT).show();
                        })
                .setNegativeButton(android.R.string.no,
                        (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        //title
        alertDialog.setTitle(R.string.text_dialog_delete_title);
        //icon
        alertDialog.setIcon(R.drawable.ic_warning_amber_48pt);
        //show
        alertDialog.show();
    }

    /**
     * Deletes the bookmark at the given list position, matching on both its name and its path from
     * the parallel arrays. The arrays are read when Yes is pressed, not when the dialog opens.
     */
    private void DeleteItemDialog(final int position) {
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(requireActivity());
        alertDialogBuilder
                .setMessage(R.string.text_dialog_delete_detail)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        (dialog, id) -> {
                            (requireActivity()).getContentResolver().delete(BookmarksProvider.CONTENT_URI, "NAME=? AND PATH=?",
                                    new String[]{arrayJData01[position], arrayJData02[position]});
                            // Rebuilds the list, and the position-indexed arrays with it, so later
                            // clicks line up with the remaining rows.
                            onResume();
                            Toast.makeText(requireActivity(), R.string.text_delete_completed, Toast.LENGTH_SHORT).show();
                        })
                .setNegativeButton("No",
                        (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        //title
        alertDialog.setTitle(R.string.text_dialog_delete_title);
        //icon
        alertDialog.setIcon(R.drawable.ic_warning_amber_48pt);
        //show
        alertDialog.show();
    }

    /**
     * Returns a cursor over all bookmarks with the _id, name and path columns, in the provider's
     * default order. The caller owns it and must close it, as onResume does.
     */
    public static Cursor getBookmarks(Context context) {
        return context.getContentResolver()
                .query(BookmarksProvider.CONTENT_URI, new String[]{
                        "_id",
                        "name",
                        "path",
                }, null, null, null);
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears whatever the menu held before adding the single share entry, so repeated
                // menu creation never duplicates it.
                menu.clear();
                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
                    menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_link_menu_recommend)));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Only the share entry is handled here; returning false lets other menu providers
                // handle other items.
                if (item.getItemId() == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                } else {
                    return false;
                }
            }
        };
        // Add menu items without using the Fragment Menu APIs
        // Note how we can tie the MenuProvider to the viewLifecycleOwner
        // and an optional Lifecycle.State (here, RESUMED) to indicate when
        // the menu should be visible
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // The consent manager is fetched only to log its state here; the banner manager below
        // makes its own display decision.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // post defers banner setup until the container has been attached and laid out. The null
        // check keeps a single banner manager across view re-creation while the fragment lives.
        adContainerView.post(
                () -> {
                    if (bannerAdManager == null) {
                        bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
                    }
                    bannerAdManager.showBannerIfAllowed();
                });

    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // The application context is used for preferences so this reference never holds the
        // activity.
        mContext = requireActivity().getApplicationContext();
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
        main_layout = requireView().findViewById(R.id.main_layout);
        buttonDelete = requireView().findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(this);

        // The listeners are attached on every start; reassigning them replaces the earlier ones,
        // so no duplicates build up.
        listView = requireView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(mOnClickListener);
        listView.setOnItemLongClickListener(mOnLongClickListener);

    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int appPosition, long id) {
            // Calls the overridable hook first; its result is ignored, so navigation happens
            // whatever it returns.
            onListItemClick((ListView) listView, view, appPosition, id);
            Logger.d(LOG_TAG1, LOG_TAG2, "position:" + appPosition + ",id:" + id);
            try {
                // On the placeholder row the arrays have length zero, so this indexing throws. The
                // outer catch logs it and no navigation happens.
                Logger.d(LOG_TAG1, LOG_TAG2, "arrayJData02[appPosition] : " + arrayJData02[appPosition]);
                Fragment nextFragment = new FileExplorerFragment();
                String shortcutsPath = arrayJData02[appPosition];
                try {
                    // If stripping the file name throws, shortcutsPath keeps the full stored path
                    // and navigation still proceeds.
                    File shortcutsPath_File = FileUtils.getPathWithoutFilename(new File(arrayJData02[appPosition]));
                    // remove filename
                    shortcutsPath = shortcutsPath_File.getPath();

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                // FileExplorerFragment reads the target folder from the "SHORTCUTSPATH" argument.
                // The transaction goes on the back stack, so pressing back returns to this list.
                final Bundle args = new Bundle();
                args.putString("SHORTCUTSPATH", shortcutsPath);
                nextFragment.setArguments(args);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(R.id.frame_container, nextFragment, "FileExplorerFragment")
                        .setCustomAnimations(R.anim.enter, R.anim.exit)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    };

    /**
     * Hook for subclasses to react to a tap; the base version does nothing and returns true.
     */
    protected boolean onListItemClick(ListView l, View v, int position, long id) {
        return true;
    }
    /**
     * Returning the hook's result, true by default, consumes the long press, so a plain item click
     * does not also fire. The dialog is opened separately from that result.
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = (parent, v, position, id) -> {
        boolean ret = onListItemLongClick((ListView)parent, v, position, id);
        if (position > -1) {
            try{
                DeleteItemDialog(position);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        return ret;
    };
    /**
     * Hook for subclasses to react to a long press; its return value decides whether the event is
     * consumed.
     */
    protected boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return true;
    }

    /**
     * Renders FavoriteListCustomObject rows using the fragment_favorites_item layout. The resource
     * id passed to super is not used for inflation because getView inflates its own layout.
     */
    private class CustomAdapter extends ArrayAdapter<FavoriteListCustomObject> {

        private final ArrayList<FavoriteListCustomObject> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<FavoriteListCustomObject> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            try {
                FavoriteListHolder holder;
                // Any failure in building a row is logged and the view is returned as-is, possibly
                // null when there was no recycled view.
                FavoriteListCustomObject o = items.get(position);
                if (o != null) {
                    if (v == null) {
                        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = inflater.inflate(R.layout.fragment_favorites_item, null);
                        holder = new FavoriteListHolder();
                        holder.data01 = v.findViewById(R.id.text01);
                        holder.data02 = v.findViewById(R.id.text02);
                        holder.data03 = v.findViewById(R.id.icon01);
                        v.setTag(holder);
                    } else {
                        holder = (FavoriteListHolder) v.getTag();
                    }
                    // Stores the row model on the icon view under a string-resource key, so code
                    // holding only that view can recover the row.
                    holder.data03.setTag(R.string.text_my_msg_tag, items.get(position));
                    try {
                        // The fallback sizes of 15 and 11 pixels apply when the preference lookup
                        // throws. For example, a bad stored value leaves the title at 15px and the
                        // path at 11px.
                        Float[] fontSize = {15f, 11f};
                        try {
                            fontSize = CommonUtils.getFontSize(requireActivity(), preferenceFontsizeOutput);
                        } catch (Exception ignored) {}
                        holder.data01.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize[0]);
                        holder.data02.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize[1]);
                    } catch (Exception ignored) {}
                    if (holder.data01 != null) {
                        holder.data01.setText(o.getData01());
                    }
                    if (holder.data02 != null) {
                        holder.data02.setText(o.getData02());
                    }
                    // Hide path and icon for the empty-list placeholder row
                    if (o.getData02().isEmpty()) {
                        holder.data02.setVisibility(View.GONE);
                        holder.data03.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            return v;
        }

    }

    @SuppressLint("Range")
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_FavoritesFragment", "FILE_FavoritesFragment");

        ((MainActivity)requireActivity()).setActionBarTitleNum(5);
        ((MainActivity)requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_06);

        // mStart01 and mEnd01 time the query and adapter build; for example, 1234 ms elapsed is
        // logged as "LOADING TIME : 1.234".
        mStart01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() mStart01");

        // Defaults to "15" when the preference was never set; the value is handed unchanged to
        // CommonUtils.getFontSize.
        preferenceFontsizeOutput = prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");

        main_layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackgroundContent));

        ArrayList<FavoriteListCustomObject> customListData = new ArrayList<>();
        Cursor cursor;
        cursor = getBookmarks(requireActivity());
        // The arrays are sized from the cursor count, so they always match the number of rows
        // returned.
        int lineCnt = cursor.getCount();
        Logger.d(LOG_TAG1, LOG_TAG2, "getCount : " + lineCnt);
        cursor.moveToFirst();
        arrayJData01 = new String[lineCnt];
        arrayJData02 = new String[lineCnt];
        arrayJData03 = new Drawable[lineCnt];
        cursor.moveToFirst();
        int idx = 0;
        // idx advances only after a row is added to customListData, so array slot idx and list
        // position stay equal. A row whose read throws is skipped, and the next row reuses its
        // slot.
        while (!(cursor.isAfterLast())) {
            try {
                arrayJData01[idx] = cursor.getString(cursor.getColumnIndex("name"));
                arrayJData02[idx] = cursor.getString(cursor.getColumnIndex("path"));
                customListData.add(new FavoriteListCustomObject(arrayJData01[idx],arrayJData02[idx],arrayJData03[idx]));
                idx++;
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Each resume builds a fresh adapter rather than updating the old one, so deletions and
        // outside changes always show.
        if (!customListData.isEmpty()) {
            CustomAdapter adapter = new CustomAdapter(requireActivity(), R.layout.fragment_favorites, customListData);
            listView.setAdapter(adapter);
        } else {
            // No bookmarks: show a single placeholder row
            customListData.add(new FavoriteListCustomObject(getString(R.string.text_view_no_items),"",null));
            CustomAdapter adapter = new CustomAdapter(requireActivity(), R.layout.fragment_favorites, customListData);
            listView.setAdapter(adapter);
        }

        mEnd01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundJob onPostExecute() mEnd01");
        String mTimeS01;
        double mTime01 = ((double) (mEnd01 - mStart01)/1000);
        mTimeS01 = "LOADING TIME : " + mTime01;
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundJob onPostExecute() " + mTimeS01);

        // Pairs with the pause in onPause; the manager exists only once the posted setup in
        // onViewCreated has run.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Only the delete-all button is routed here; if the dialog fails to open, the error is
        // logged and a short toast is shown.
        if (id == R.id.buttonDelete) {
            try {
                DeleteAllDialog();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Toast.makeText(requireActivity(),"", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The banner is paused before super.onPause, mirroring the resume at the end of onResume.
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
        // The banner manager is released with the fragment itself, not with its view, matching its
        // creation once per fragment.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }
}
