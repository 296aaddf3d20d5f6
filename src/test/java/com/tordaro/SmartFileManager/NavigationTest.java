/*
 * Robolectric tests that drive navigation by tapping: every drawer item, the explorer's category
 * toggle, the drawer header's buttons, the home cards, a feature card and the more-apps list.
 * Fragment screens are checked through ShellHost.screen by class, and drawer items also by tag and
 * resumed state. Screens that are activities or store pages are checked through the intent the
 * activity started. Each test starts its own activity with ShellHost.start, and ShellHost.closeAll
 * runs after each.
 */
package com.tordaro.SmartFileManager;

import static com.tordaro.SmartFileManager.ShellHost.idle;
import static com.tordaro.SmartFileManager.ShellHost.screen;
import static com.tordaro.SmartFileManager.ShellHost.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.activity.VaultActivity;
import com.tordaro.SmartFileManager.fragment.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Moving between screens: the drawer, its header, the home screen's cards. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @After
    public void closeAll() {
        ShellHost.closeAll();
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        MainActivity activity = ShellHost.start().get();
        // Maps each drawer item id to the fragment its tap must show; the vault and rate items
        // start activities instead and are checked apart.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.left_main_menu_01, FileExplorerFragment.class);
        screens.put(R.id.left_main_menu_02, MainFragment.class);
        screens.put(R.id.left_main_menu_03, SystemInfoFragment.class);
        screens.put(R.id.left_main_menu_05, AppSettingsFragment.class);
        screens.put(R.id.left_main_menu_app_info, AppInfoFragment.class);
        screens.put(R.id.left_main_menu_smart_apps, TordaRoAppsFragment.class);
        screens.put(R.id.left_main_menu_06, FavoritesFragment.class);
        screens.put(R.id.left_main_menu_07, RecentFilesFragment.class);
        screens.put(R.id.left_main_menu_search, GlobalSearchFragment.class);
        screens.put(R.id.left_main_menu_trash, TrashFragment.class);
        screens.put(R.id.left_main_menu_cloud_google, GoogleDriveFragment.class);
        screens.put(R.id.left_main_menu_cloud_onedrive, OneDriveFragment.class);
        screens.put(R.id.left_main_menu_large_files, LargeFileFinderFragment.class);
        screens.put(R.id.left_main_menu_duplicate_finder, DuplicateFinderFragment.class);
        screens.put(R.id.left_main_menu_junk_cleaner, JunkCleanerFragment.class);
        screens.put(R.id.left_main_menu_pc_connection, PCConnectionFragment.class);
        screens.put(R.id.left_main_menu_split_view, SplitViewFragment.class);
        screens.put(R.id.left_main_menu_lan_share, LanShareFragment.class);
        screens.put(R.id.left_main_menu_ftp_sftp, FtpFragment.class);
        screens.put(R.id.left_main_menu_features, FeaturesShowcaseFragment.class);
        // All five explorer category items open the explorer.
        for (int cat : new int[]{R.id.left_main_menu_cat_gallery, R.id.left_main_menu_cat_videos,
                R.id.left_main_menu_cat_music, R.id.left_main_menu_cat_documents, R.id.left_main_menu_cat_download}) {
            screens.put(cat, FileExplorerFragment.class);
        }

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Walks the menu's items by index, tapping each in turn on the same activity.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String name = activity.getResources().getResourceEntryName(item.getItemId());
            tapDrawer(activity, item.getItemId());
            // Read on every pass, so each tap's started activity is consumed and none carries over
            // to the next item.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (item.getItemId() == R.id.left_main_menu_vault) {
                assertEquals(name, VaultActivity.class.getName(), started.getComponent().getClassName());
            } else if (item.getItemId() == R.id.left_main_menu_rate) {
                // The rate item opens a store URI built from this app's package name.
                assertEquals(name, "samsungapps://ProductDetail/" + activity.getPackageName(),
                        started.getDataString());
            } else {
                Class<?> expected = screens.get(item.getItemId());
                // A drawer item missing from the map fails here, by its resource name.
                assertNotNull("no screen known for " + name, expected);
                Fragment shown = screen(activity);
                assertEquals(name, expected, shown.getClass());
                // isResumed shows the screen has finished starting, not merely been added.
                assertTrue(name, shown.isResumed());
                // The tag is the screen's class name (the ad rule and the lookups go by it).
                assertEquals(name, expected.getSimpleName(), shown.getTag());
            }
        }
    }

    @Test
    public void explorerCategoriesExpandAndOpenThePublicFolders() throws Exception {
        MainActivity activity = ShellHost.start().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem musicItem = nav.getMenu().findItem(R.id.left_main_menu_cat_music);
        // Category items stay hidden until the explorer item's toggle expands them.
        assertFalse("collapsed at first", musicItem.isVisible());

        // The toggle sits in the explorer item's action view; its state is saved to
        // pref_explorer_categories_expanded.
        View toggle = nav.getMenu().findItem(R.id.left_main_menu_01).getActionView().findViewById(R.id.navExpandToggle);
        toggle.performClick();
        assertTrue(musicItem.isVisible());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_explorer_categories_expanded", false));

        tapDrawer(activity, R.id.left_main_menu_cat_music);
        Fragment shown = screen(activity);
        assertEquals(FileExplorerFragment.class, shown.getClass());
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        // The music category opens the public Music folder; startsWith allows text after the path
        // in savedDirPath.
        ShellHost.waitFor(() -> activity.savedDirPath != null && activity.savedDirPath.startsWith(music));
        // The parent explorer item is checked while a category's folder is shown.
        assertTrue(nav.getMenu().findItem(R.id.left_main_menu_01).isChecked());

        toggle.performClick();
        assertFalse(musicItem.isVisible());
    }

    @Test
    public void headerButtonsOpenScreensThatBackLeaves() {
        MainActivity activity = ShellHost.start().get();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // HashMap order is not fixed, so each button starts from home, and back must return home
        // before the next one.
        Map<Integer, Class<?>> buttons = new HashMap<>();
        buttons.put(R.id.btnNavSearch, GlobalSearchFragment.class);
        buttons.put(R.id.btnNavFeatures, FeaturesShowcaseFragment.class);
        buttons.put(R.id.btnNavJunkCleaner, JunkCleanerFragment.class);
        buttons.put(R.id.btnNavAppInfo, AppInfoFragment.class);
        buttons.put(R.id.btnNavAppSettings, AppSettingsFragment.class);
        for (Map.Entry<Integer, Class<?>> button : buttons.entrySet()) {
            header.findViewById(button.getKey()).performClick();
            idle();
            assertEquals(button.getValue(), screen(activity).getClass());
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertEquals(MainFragment.class, screen(activity).getClass());
        }
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        MainActivity activity = ShellHost.start().get();
        // Maps each card id to the screen its click shows; the vault card and quickExplorer are
        // checked after the loop.
        Map<Integer, Class<?>> cards = new HashMap<>();
        cards.put(R.id.cardStorageHero, SystemInfoFragment.class);
        cards.put(R.id.quickSearch, GlobalSearchFragment.class);
        cards.put(R.id.quickDualPane, SplitViewFragment.class);
        cards.put(R.id.quickRecentFiles, RecentFilesFragment.class);
        cards.put(R.id.linearLayout02, RecentFilesFragment.class);
        cards.put(R.id.card_duplicate_finder, DuplicateFinderFragment.class);
        cards.put(R.id.card_large_files, LargeFileFinderFragment.class);
        cards.put(R.id.card_junk_cleaner, JunkCleanerFragment.class);
        cards.put(R.id.card_google_drive, GoogleDriveFragment.class);
        cards.put(R.id.card_onedrive, OneDriveFragment.class);
        cards.put(R.id.card_pc_connection, PCConnectionFragment.class);
        cards.put(R.id.card_lan_share, LanShareFragment.class);
        cards.put(R.id.card_ftp_sftp, FtpFragment.class);
        cards.put(R.id.card_trash, TrashFragment.class);
        for (Map.Entry<Integer, Class<?>> card : cards.entrySet()) {
            // Each card is found on the current screen's view, so the home screen must be showing.
            screen(activity).requireView().findViewById(card.getKey()).performClick();
            idle();
            assertEquals(card.getValue(), screen(activity).getClass());
            // left_main_menu_02 reopens MainFragment, as in the drawer map, before the next card.
            tapDrawer(activity, R.id.left_main_menu_02);
        }
        // The vault card starts VaultActivity rather than a fragment.
        screen(activity).requireView().findViewById(R.id.card_vault).performClick();
        assertEquals(VaultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // quickExplorer goes last, since it leaves the home screen.
        screen(activity).requireView().findViewById(R.id.quickExplorer).performClick();
        idle();
        assertEquals(FileExplorerFragment.class, screen(activity).getClass());
    }

    @Test
    public void featureCardsOpenTheirScreens() {
        MainActivity activity = ShellHost.start().get();
        tapDrawer(activity, R.id.left_main_menu_features);
        android.widget.LinearLayout tools = screen(activity).requireView().findViewById(R.id.toolsGrid);
        // The fifth tool card is the trash; a tap plays a short press, then opens it.
        tools.getChildAt(4).performClick();
        // 500 ms of looper time lets the open that follows the press run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(TrashFragment.class, screen(activity).getClass());
        // The drawer's trash item is checked too, as if trash had been opened from the drawer.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.left_main_menu_trash).isChecked());
    }

    @Test
    public void moreAppsListsThePublishersAppsAndOpensTheirStorePages() {
        MainActivity activity = ShellHost.start().get();
        tapDrawer(activity, R.id.left_main_menu_smart_apps);
        android.view.ViewGroup list = screen(activity).requireView().findViewById(R.id.layout_app_list);
        // 35 children are 18 rows with 17 dividers between them, so row k sits at index 2(k − 1).
        assertEquals("18 rows and the dividers between them", 35, list.getChildCount());
        // Row 4 is this app, installed; row 1 is not installed and opens its store page.
        android.view.ViewGroup own = (android.view.ViewGroup) list.getChildAt(6);
        assertEquals(activity.getString(R.string.text_installed),
                ((android.widget.TextView) own.getChildAt(2)).getText().toString());
        // Index 0 is row 1, which is not installed, so its click starts that app's store page.
        list.getChildAt(0).performClick();
        assertEquals("samsungapps://ProductDetail/com.tordaro.SmartAllCurrencyConverter",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
