/*
 * Drives MainActivity as a user would, through ShellHost: drawer taps open the settings and about
 * screens, and preferences are then changed or clicked. Each test then checks the side effect: the
 * default night mode, the status-bar notification with id 1, reset preference values and toasts,
 * intents started from the about screen and the overflow menu, and the emptied thumbnail cache.
 * All tests share the app's default SharedPreferences. After each test, closeAll destroys the
 * activities it started and resets the night mode to follow the system.
 */
package com.tordaro.SmartFileManager;

import static com.tordaro.SmartFileManager.ShellHost.idle;
import static com.tordaro.SmartFileManager.ShellHost.screen;
import static com.tordaro.SmartFileManager.ShellHost.tapDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.activity.AppInfoActivity;
import com.tordaro.SmartFileManager.fragment.AppSettingsFragment;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (theme, status-bar shortcuts, restore defaults) and the about screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the settings screen writes, so tests can seed and read values
     * directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void closeAll() throws Exception {
        // Without this, a test that set dark or light mode would leave it as the default for later
        // tests.
        ShellHost.closeAll();
    }

    /**
     * Fails with ClassCastException if the drawer item shows some other screen.
     */
    private static AppSettingsFragment settings(MainActivity activity) {
        tapDrawer(activity, R.id.left_main_menu_05);
        return (AppSettingsFragment) screen(activity);
    }

    @Test
    public void aThemeChosenInSettingsAppliesAtOnce() throws Exception {
        // Clears the activities AppCompat still tracks from other tests, so the theme change
        // recreates only this one.
        ShellHost.forgetOpenActivities();
        ActivityController<MainActivity> controller = ShellHost.start();
        ListPreference theme = settings(controller.get()).findPreference("PREFERENCE_THEME_MODE");
        theme.setValue("dark");
        // Lets the recreation that setValue triggers run on the main looper.
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The activity comes back in the dark theme (on its home screen, as after any recreation).
        MainActivity recreated = controller.get();
        // Masking keeps only the night bits of uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        theme = settings(recreated).findPreference("PREFERENCE_THEME_MODE");
        theme.setValue("light");
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theStatusBarSettingRemovesAndPutsBackTheShortcuts() {
        // Granted before start, so the app may post its shortcut notification while starting up.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = ShellHost.start().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1));
        ListPreference statusBar = settings(activity).findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
        // Value "0" removes notification 1 and "2" posts it again; each change takes effect with
        // no idle.
        statusBar.setValue("0");
        assertNull(shadowOf(nm).getNotification(1));
        statusBar.setValue("2");
        assertNotNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void restoreDefaultsResetsTheChosenCategories() {
        MainActivity activity = ShellHost.start().get();
        // commit writes synchronously, so the non-default values are in place before restore runs.
        prefs.edit().putString("PREFERENCE_SORT_KIND", "3").putBoolean("PREFERENCE_TOAST", false).commit();
        settings(activity).findPreference("PREFERENCE_RESTORE_DEFAULTS").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Restoring happens only after confirmation.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the reset, sort kind is back to "1" and toasts are on.
        assertEquals("1", prefs.getString("PREFERENCE_SORT_KIND", null));
        assertTrue(prefs.getBoolean("PREFERENCE_TOAST", false));
        assertEquals(activity.getString(R.string.text_restore_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAboutScreenShowsTheVersionAndOpensMailAndLinks() {
        MainActivity activity = ShellHost.start().get();
        tapDrawer(activity, R.id.left_main_menu_app_info);
        View about = screen(activity).requireView();
        // The version string shown in text03.
        assertEquals("5.1.2.S", ((TextView) about.findViewById(R.id.text03)).getText().toString());

        about.findViewById(R.id.TextPrivacyPolicy).performClick();
        // getNextStartedActivity takes intents off a queue in start order, so each click must be
        // read before the next.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.text_privacy_link), privacy.getDataString());

        about.findViewById(R.id.text07).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.text_info_value_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.findViewById(R.id.buttonUpdate).performClick();
        // The update button opens a web store page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://apps.samsung.com/"));
        about.findViewById(R.id.buttonRateApp).performClick();
        // Rate opens the store's own URI scheme with this package name.
        assertEquals("samsungapps://ProductDetail/" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOverflowOpensTheSettingsAndTheAppInfoActivity() {
        MainActivity activity = ShellHost.start().get();
        // clickMenuItem returns true only if an item with that id was handled.
        assertTrue(shadowOf(activity).clickMenuItem(OverflowMenuHelper.MENU_APP_SETTINGS));
        idle();
        assertEquals(AppSettingsFragment.class, screen(activity).getClass());
        assertTrue(shadowOf(activity).clickMenuItem(OverflowMenuHelper.MENU_APP_INFO));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), started.getComponent().getClassName());

        // Launches the started intent as Android would, with its service bindings set up.
        AppInfoActivity info = ShellHost.launch(AppInfoActivity.class, started).get();
        assertEquals("5.1.2.S", ((TextView) info.findViewById(R.id.text03)).getText().toString());
        info.findViewById(R.id.text07).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(info).getNextStartedActivity().getAction());
        // The up button finishes the activity.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void clearingTheThumbnailCacheEmptiesItAndTellsItsSize() throws Exception {
        MainActivity activity = ShellHost.start().get();
        java.io.File cache = new java.io.File(app.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        // A 2048-byte file, so the toast must report that size as formatFileSize renders it.
        java.nio.file.Files.write(new java.io.File(cache, "thumb.0").toPath(), new byte[2048]);
        settings(activity).findPreference("PREFERENCE_CLEAR_CACHE").performClick();
        String expected = activity.getString(R.string.text_cache_cleared_fmt,
                android.text.format.Formatter.formatFileSize(app, 2048));
        // Clearing runs off the main thread and posts its toast, so the test polls the looper
        // until the expected text appears.
        ShellHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new java.io.File(cache, "thumb.0").exists());
    }
}
