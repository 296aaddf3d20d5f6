/*
 * Main activity that shows one fragment at a time in the frame container, chosen from a navigation
 * drawer, and tags each fragment by its class name so other methods can find the file explorer by
 * tag. Launch intents may carry INTENT_KIND and INTENT_FILE_PATH extras. onCreate reads them and
 * gives the path to a new file explorer as SHORTCUTSPATH, while onNewIntent only stores them for
 * onStart to use. The targetFileCreateRun flag is set at the end of onCreate and cleared with the
 * stored extras in onStop, so onStart acts only after a stop and restart. Back presses go first to
 * a registered handler, then either leave the activity or return to the file explorer.
 */
package com.tordaro.SmartFileManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.util.AutoResizeTextView;

import fragments.FavoriteFragment;
import fragments.FileExplorerFragment;
import fragments.ProgramInfoFragment;
import fragments.SettingsFragment;
import fragments.SystemInfoFragment;

import helpers.ActivityHelper;
import helpers.AppLogger;
import helpers.StatusBarHelper;

import java.util.Locale;

public class FileManager extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * When non-null, onBackPressed hands the whole back press to this handler and does nothing
     * else; onDestroy clears it.
     */
    private BackPressHandler backPressHandler;

    /**
     * Contract for an object that takes over the back key; register it with setBackPressHandler.
     */
    public interface BackPressHandler {
        void handleBack();
    }

    /**
     * Tag of the fragment last chosen in the drawer; an unrecognized item still sets it to the
     * file explorer tag even though no fragment is swapped in.
     */
    private String currentFragmentTag;
    /**
     * Loaded from the same string-array resource as navDrawerItems.
     */
    private String[] navItemTitles;
    LayoutInflater inflater;
    /**
     * Inflated once in onCreate from the custom title layout; setActionBarTitle2 writes into it
     * and installs it as the action bar's custom view.
     */
    View actionBarView;
    /**
     * Last title passed to setActionBarTitle2.
     */
    public String actionBarTitle;

    NavigationView navigationView;
    SearchView searchView;
    MenuItem searchMenuItem;

    /**
     * Drawer titles indexed by setActionBarTitleFromIndex; filled in onCreate, so that method
     * fails if called before then.
     */
    String[] navDrawerItems;
    /**
     * Index last passed to setActionBarTitleFromIndex; starts at 0.
     */
    int selectedNavIndex = 0;
    boolean handled = false;

    /**
     * Default shared preferences, assigned near the end of onCreate and null before that.
     */
    public SharedPreferences preferences;

    /**
     * Looks the explorer up by tag and asks it to refresh; when another fragment is showing, the
     * lookup gives null and the resulting exception is caught and printed.
     */
    public void refreshFileExplorer() {
        try {
            Fragment temp = (FileExplorerFragment) getSupportFragmentManager().findFragmentByTag("FileExplorerFragment");
            ((FileExplorerFragment) temp).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the title, writes it into the custom title view and reinstalls that view so the
     * action bar shows it.
     */
    public void setActionBarTitle2(String title) {
        try {
            AppLogger.log("FileManager", "FM", "setActionBarTitle() 2 title : " + title);
            actionBarTitle = title;
            ((AutoResizeTextView) actionBarView.findViewById(R.id.acionbar_title)).setText(title);

            getSupportActionBar().setCustomView(actionBarView);

        } catch (NullPointerException e) {
            // On a NullPointerException the same steps run a second time; an exception thrown
            // inside this handler is not caught by the sibling catch and reaches the caller.
            AppLogger.log("FileManager", "FM", "setActionBarTitle() 3 title : " + title);
            actionBarTitle = title;
            ((AutoResizeTextView) actionBarView.findViewById(R.id.acionbar_title)).setText(title);

            getSupportActionBar().setCustomView(actionBarView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases with Locale.US so the result does not depend on the device locale. For example,
     * index 2 shows the third drawer string in capitals. The index is recorded only after the
     * title is set, so an out-of-range index throws and leaves selectedNavIndex unchanged.
     */
    public void setActionBarTitleFromIndex(int index) {
        setActionBarTitle2(navDrawerItems[index].toUpperCase(Locale.US));
        selectedNavIndex = index;
    }

    /**
     * Passing null restores the default back behaviour in onBackPressed.
     */
    public void setBackPressHandler(BackPressHandler handler) {
        this.backPressHandler = handler;
    }

    /**
     * Maps five drawer item ids to fresh fragment instances and their tags, so even reselecting
     * the current item builds a new fragment. Unrecognized ids create nothing and leave the
     * container as it is. The drawer is closed and true is returned in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment fragment = null;
        int itemId = item.getItemId();

        if (itemId == R.id.left_main_menu_01) {
            fragment = new FileExplorerFragment();
            currentFragmentTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_06) {
            fragment = new FavoriteFragment();
            currentFragmentTag = "FavoriteFragment";

        } else if (itemId == R.id.left_main_menu_03) {
            fragment = new SystemInfoFragment();
            currentFragmentTag = "SystemInfoFragment";

        } else if (itemId == R.id.left_main_menu_04) {
            fragment = new ProgramInfoFragment();
            currentFragmentTag = "ProgramInfoFragment";

        } else if (itemId == R.id.left_main_menu_05) {
            fragment = new SettingsFragment();
            currentFragmentTag = "SettingsFragment";

        } else {
            currentFragmentTag = "FileExplorerFragment";
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The tag given with the fragment is the name refreshFileExplorer and the search
            // handler look up, so it must stay equal to those strings.
            fragmentTransaction.o(R.id.frame_container, fragment, currentFragmentTag);
            fragmentTransaction.g();
            fragmentManager.f0();
        }

        // Reached for every item, including unrecognized ones.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.d(GravityCompat.START);
        return true;
    }

    private long lastBackTime = 0;

    /**
     * Chooses one of three cases in priority order: a registered handler, then the default back
     * action when the file explorer is showing, otherwise a fresh file explorer with the first
     * drawer item checked. It assumes a fragment is in the container, because the tag is read from
     * it unconditionally.
     */
    @Override
    public void onBackPressed() {
        // The item at position 0 is the one checked when falling back to the file explorer.
        MenuItem menuItem = navigationView.getMenu().getItem(0);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        String lastTag = f.getTag();

        AppLogger.log("FileManager", "FM", "onBackPressed() lastTag : " + lastTag);

        // While a handler is registered, back never reaches the default action here, even on the
        // file explorer.
        if (backPressHandler != null) {
            // 커스텀 처리 실행
            AppLogger.log("FileManager", "FM", "onBackPressed() Here 1");
            backPressHandler.handleBack();
        } else if (lastTag.equals("FileExplorerFragment")) {
            AppLogger.log("FileManager", "FM", "onBackPressed() Here 2");
            super.onBackPressed();  // 기본 뒤로가기
        } else {
            AppLogger.log("FileManager", "FM", "onBackPressed() Here 3");
            // 기본 메뉴 동작
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A new instance without arguments, so any earlier SHORTCUTSPATH is not carried over.
            fragmentTransaction.o(R.id.frame_container, new FileExplorerFragment(), "FileExplorerFragment");
            fragmentTransaction.g();

            // 메뉴 아이템 체크를 기본 메뉴로 변경
            menuItem.setChecked(true);
        }
    }

    /**
     * Extras from the latest intent, normalized from null to an empty string so the later length()
     * checks work on a string.
     */
    String targetFragment = "";
    String targetFilePath = "";
    /**
     * False until the end of onCreate and reset in onStop; onStart acts on the stored extras only
     * while it is false.
     */
    boolean targetFileCreateRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().u(false);
        getSupportActionBar().t(true);
        getSupportActionBar().v(false);

        inflater = LayoutInflater.from(this);
        // Inflated without a parent; it reaches the action bar only when setActionBarTitle2
        // installs it.
        actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation button; the two strings describe the open
        // and close actions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.a(toggle);

        toggle.i();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Kept in the field because onBackPressed reads the drawer menu later, and the local
        // variable above shadows it here.
        this.navigationView = navigationView;
        navigationView.setNavigationItemSelectedListener(this);

        try {

            // Clearing the tint list stops NavigationView from tinting every icon the same colour,
            // so the per-item colour filters below stay visible; it must come before them.
            navigationView.setItemIconTintList(null);

            // Each of the five items gets its own SRC_ATOP filter, which paints the icon's opaque
            // pixels in one colour and keeps its shape; a missing item or icon throws, and the
            // catch lets onCreate continue.
            Drawable icon = navigationView.getMenu().findItem(R.id.left_main_menu_01).getIcon();
            icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFFFFC107, BlendModeCompat.SRC_ATOP));

            MenuItem item6 = navigationView.getMenu().findItem(R.id.left_main_menu_06);
            item6.getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFFFF8A65, BlendModeCompat.SRC_ATOP));

            MenuItem item3 = navigationView.getMenu().findItem(R.id.left_main_menu_03);
            item3.getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF81C784, BlendModeCompat.SRC_ATOP));

            MenuItem item4 = navigationView.getMenu().findItem(R.id.left_main_menu_04);
            item4.getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF7986CB, BlendModeCompat.SRC_ATOP));

            MenuItem item5 = navigationView.getMenu().findItem(R.id.left_main_menu_05);
            item5.getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF64B5F6, BlendModeCompat.SRC_ATOP));

        } catch (Exception e) {
            e.printStackTrace();
        }

        View headerView = navigationView.h(R.layout.nav_header_main);
        TextView mainTextView = (TextView) headerView.findViewById(R.id.devGroup);
        // Tapping the header text opens a store search through an ACTION_VIEW intent and then
        // records the visit through ActivityHelper.
        mainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://market.android.com/search?q=pub:\"ExampleDeveloper\"");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                ActivityHelper.recordVisit(FileManager.this);
            }
        });

        navDrawerItems = getResources().getStringArray(R.array.nav_drawer_items);
        navItemTitles = getResources().getStringArray(R.array.nav_drawer_items);

        try {
            // A missing extra comes back as null and is turned into an empty string below.
            targetFragment = getIntent().getStringExtra("INTENT_KIND");
            targetFilePath = getIntent().getStringExtra("INTENT_FILE_PATH");
            AppLogger.log("FileManager", "FM", "onCreate() targetFragment, targetFilePath : " + targetFragment + "," + targetFilePath);

            if (targetFragment == null) targetFragment = "";
            if (targetFilePath == null) targetFilePath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.log("FileManager", "FM", "onCreate() - targetFileCreateRun, targetFragment, targetFilePath : "
                + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);

        // Built without arguments for the plain start. When a path is present it is replaced by an
        // explorer carrying that path, e.g. an INTENT_FILE_PATH of some folder becomes its
        // SHORTCUTSPATH. INTENT_KIND is not checked here, unlike in onStart.
        Fragment fragment = new FileExplorerFragment();
        if (targetFilePath.length() > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("SHORTCUTSPATH", targetFilePath);
            fragment = new FileExplorerFragment();
            fragment.setArguments(args);
            fragmentTransaction.o(R.id.frame_container, fragment, "FileExplorerFragment");
            fragmentTransaction.g();
            fragmentManager.f0();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.o(R.id.frame_container, fragment, "FileExplorerFragment");
            fragmentTransaction.g();
            fragmentManager.f0();
        }

        // Set so the onStart that directly follows onCreate does not add a second explorer for the
        // same path.
        targetFileCreateRun = true;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The setting is stored as a string and parsed here, with "0" when it is absent; a
        // non-numeric value would throw NumberFormatException.
        int val = Integer.parseInt(preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        StatusBarHelper.setIntegration(getApplicationContext(), val);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // If the menu has no search item, no search listeners are attached.
        searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem != null) {

            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Requests the soft keyboard whenever the search field gains focus.
            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AppLogger.log("FileManager", "FM", "setOnFocusChangeListener() - hasFocus : " + hasFocus);

                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, 0);
                    }

                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.log("FileManager", "FM", "setOnSearchClickListener()");
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    AppLogger.log("FileManager", "FM", "setOnCloseListener()");
                    return false;
                }
            });
            // onQueryTextChange returns false so the SearchView keeps its default handling; only
            // submission triggers a search.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    AppLogger.log("FileManager", "FM", "setOnQueryTextListener onQueryTextChange() newText : " + newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Shows the query, collapses and clears the search box, then passes the query
                    // to the explorer. The query is already held in the parameter, so clearing the
                    // box first does not lose it.
                    AppLogger.log("FileManager", "FM", "setOnQueryTextListener onQueryTextSubmit()");
                    Toast.makeText(FileManager.this, query, Toast.LENGTH_LONG).show();

                    try {
                        MenuItemCompat.a(searchMenuItem);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Found by tag; when another fragment is showing, the failed lookup is
                        // caught and the search is dropped.
                        Fragment temp = getSupportFragmentManager().findFragmentByTag("FileExplorerFragment");
                        ((FileExplorerFragment) temp).search(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dropping the reference means the activity no longer holds the object that registered
            // itself.
            backPressHandler = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the extras; the explorer is opened in onStart, which acts when
        // targetFileCreateRun is false, as it is after onStop. Unlike onCreate, onStart needs both
        // INTENT_KIND and INTENT_FILE_PATH to be non-empty.
        super.onNewIntent(intent);

        try {
            targetFragment = intent.getStringExtra("INTENT_KIND");
            targetFilePath = intent.getStringExtra("INTENT_FILE_PATH");
            AppLogger.log("FileManager", "FM", "onNewIntent() targetFragment, targetFilePath : " + targetFragment + "," + targetFilePath);
            if (targetFragment == null) targetFragment = "";
            if (targetFilePath == null) targetFilePath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every action bar item goes to the superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        AppLogger.log("FileManager", "FM", "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        AppLogger.log("FileManager", "FM", "onStart()");
        super.onStart();
        AppLogger.log("FileManager", "FM", "onStart() - targetFileCreateRun, targetFragment, targetFilePath : "
                + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);
        // On the start right after onCreate the flag is true and nothing happens. After a stop, a
        // new intent with kind "X" and path p opens a fresh explorer with SHORTCUTSPATH p.
        if (!targetFileCreateRun && targetFragment.length() > 0 && targetFilePath.length() > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("SHORTCUTSPATH", targetFilePath);
            Fragment fragment = new FileExplorerFragment();
            fragment.setArguments(args);
            fragmentTransaction.o(R.id.frame_container, fragment, "FileExplorerFragment");
            fragmentTransaction.g();
            fragmentManager.f0();
        }
    }

    @Override
    public void onStop() {

        AppLogger.log("FileManager", "FM", "onStop()");

        // Clearing the extras keeps a later restart without a new intent from reopening the same
        // shortcut path; resetting the flag lets onStart act on the next intent.
        targetFragment = "";
        targetFilePath = "";
        targetFileCreateRun = false;

        AppLogger.log("FileManager", "FM", "onStop() - targetFileCreateRun, targetFragment, targetFilePath : "
                + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);

        super.onStop();
    }
}
