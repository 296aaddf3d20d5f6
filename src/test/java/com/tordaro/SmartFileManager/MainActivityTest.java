/*
 * Robolectric tests of MainActivity's start-up and shortcuts. They cover the first-run intro
 * followed by the storage rationale and the settings round trip, skipping the intro once its flag
 * is set, and the saved dark theme. They also cover the notification's navigation buttons, an
 * unmatched shortcut tag, and the order in which back is handled. Tests set app-op modes and
 * preferences before launch, follow activities started for result, and feed results back by hand
 * with receiveResult. ShellHost.closeAll runs after each test.
 */
package com.tordaro.SmartFileManager;

import static com.tordaro.SmartFileManager.ShellHost.idle;
import static com.tordaro.SmartFileManager.ShellHost.screen;
import static com.tordaro.SmartFileManager.ShellHost.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.activity.OnboardingActivity;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.fragment.TrashFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** MainActivity's start (intro, storage access, theme), its notification shortcuts and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeAll() throws Exception {
        ShellHost.closeAll();
    }

    /**
     * Sets the app-op behind all-files access for this app's uid and package. MODE_ERRORED leaves
     * the app without access; MODE_ALLOWED stands for the user having granted it in settings.
     */
    private void allFilesAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Drains the activities started for result, in order, and returns the first whose action
     * equals action or whose component class equals className; a null argument skips that check.
     * Intents passed over are consumed, and null comes back once the queue is empty.
     */
    private static Intent startedFor(Activity activity, String action, String className) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action != null && action.equals(r.intent.getAction())) return r.intent;
            if (className != null && r.intent.getComponent() != null
                    && className.equals(r.intent.getComponent().getClassName())) return r.intent;
        }
        return null;
    }

    @Test
    public void firstStartShowsTheIntroThenAsksForStorageThenHome() {
        // Access is denied at a first start, so the intro must come before any storage request.
        ShellHost.deviceStorage();
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MainActivity activity = ShellHost.launch(MainActivity.class, null).get();
        assertEquals(MainFragment.class, screen(activity).getClass());
        assertNull("no storage request before the intro", ShadowDialog.getLatestDialog());

        // MainActivity started the intro for result, and that same intent launches the onboarding
        // activity here.
        Intent intro = startedFor(activity, null, OnboardingActivity.class.getName());
        assertNotNull(intro);
        OnboardingActivity onboarding = ShellHost.launch(OnboardingActivity.class, intro).get();
        View next = onboarding.findViewById(R.id.btnNext);
        // Each press of Next moves on a page. On page 3 the button reads the start text, and a
        // third press finishes with RESULT_OK and sets the shown flag.
        next.performClick();
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.page2).getVisibility());
        assertEquals(View.GONE, onboarding.findViewById(R.id.page1).getVisibility());
        next.performClick();
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.page3).getVisibility());
        assertEquals(onboarding.getString(R.string.text_onboarding_start), ((TextView) next).getText().toString());
        next.performClick();
        assertTrue(onboarding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREFERENCE_ONBOARDING_SHOWN", false));

        // Handing the intro's result back is what brings up the storage rationale dialog.
        shadowOf(activity).receiveResult(intro, Activity.RESULT_OK, null);
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // Accepting the rationale starts the system's all-files access settings screen for result.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = startedFor(activity, Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, null);
        assertNotNull(settings);

        // Access is switched to allowed before the settings result arrives, as the user would
        // leave it, so the granted message follows.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(activity.getString(R.string.text_permission_granted_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIntroRunsOnlyUntilItsFlagIsSet() {
        ShellHost.deviceStorage();
        // With the intro flag already set and access denied, no intro is started.
        ShellHost.onboardingDone();
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MainActivity activity = ShellHost.launch(MainActivity.class, null).get();
        assertNull(startedFor(activity, null, OnboardingActivity.class.getName()));
        // With the intro done, the home screen asks for storage access on its own.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSavedThemeIsAppliedAtStart() throws Exception {
        ShellHost.forgetOpenActivities();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERENCE_THEME_MODE", "dark").commit();
        MainActivity activity = ShellHost.start().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so the resources
        // themselves are in night mode, not just the delegate's default.
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void theNotificationShortcutsOpenTheirScreens() {
        // Notifications are allowed first, so the app can post its notification, id 1, at start.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller = ShellHost.start();
        MainActivity activity = controller.get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(1);
        assertNotNull(shown);
        assertNotNull("the channel it is posted on exists", nm.getNotificationChannel(shown.getChannelId()));

        // Each tag is both the screen's simple class name and its fragment tag; tag i pairs with
        // request code 20 + i, so RecentFilesFragment pairs with 23.
        String[] tags = {"MainFragment", "FileExplorerFragment", "GlobalSearchFragment", "RecentFilesFragment",
                "SplitViewFragment", "DuplicateFinderFragment", "LargeFileFinderFragment", "JunkCleanerFragment"};
        for (int i = 0; i < tags.length; i++) {
            // The expanded view's buttons (request codes 20 to 27).
            Intent same = new Intent(app, MainActivity.class).setAction("EXTRA_NAVIGATE_TO." + tags[i]);
            // With FLAG_NO_CREATE, this returns only a PendingIntent the app already made with
            // this request code and an equal intent. Equality ignores extras, so only the action
            // and component must match, and null means that button was never built.
            PendingIntent button = PendingIntent.getActivity(app, 20 + i, same,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            assertNotNull(tags[i], button);
            // The saved intent is the app's own, extras included, and is delivered to the running
            // activity as a new intent.
            Intent tap = shadowOf(button).getSavedIntent();
            controller.newIntent(tap);
            idle();
            assertEquals(tags[i], screen(activity).getClass().getSimpleName());
            assertEquals(tags[i], screen(activity).getTag());
            assertFalse("handled once", tap.hasExtra("EXTRA_NAVIGATE_TO"));
        }
    }

    @Test
    public void anUnknownShortcutTagOpensNothing() {
        ActivityController<MainActivity> controller = ShellHost.start();
        // TrashFragment is a real screen but not one of the shortcut tags, and its extra is still
        // removed after the tap.
        Intent tap = new Intent(app, MainActivity.class).putExtra("EXTRA_NAVIGATE_TO", "TrashFragment");
        controller.newIntent(tap);
        idle();
        assertEquals(MainFragment.class, screen(controller.get()).getClass());
        assertFalse(tap.hasExtra("EXTRA_NAVIGATE_TO"));
    }

    @Test
    public void backClosesTheDrawerThenAsksTheScreenThenPopsThenGoesHomeThenLeaves() throws Exception {
        // Created before launch, so INTENT_FILE_PATH names a real folder two levels below storage.
        File sub = new File(Environment.getExternalStorageDirectory(), "Docs/Sub");
        sub.mkdirs();
        ShellHost.deviceStorage();
        ShellHost.onboardingDone();
        // A folder handed over by an intent opens in the explorer.
        MainActivity activity = ShellHost.launch(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("INTENT_FILE_PATH", sub.getPath())).get();
        // String.valueOf turns a null savedDirPath into "null", and split keeps the text before
        // the first space, which must be the folder's path.
        ShellHost.waitFor(() -> sub.getPath().equals(String.valueOf(activity.savedDirPath).split(" ")[0]));
        assertEquals(FileExplorerFragment.class, screen(activity).getClass());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer counts as open right after idle.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // This first press only closes the drawer, and the explorer stays on Docs/Sub.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShellHost.drawerClosed(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(FileExplorerFragment.class, screen(activity).getClass());

        // The explorer takes the press: one folder up.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShellHost.waitFor(() -> sub.getParent().equals(String.valueOf(activity.savedDirPath).split(" ")[0]));
        assertEquals(FileExplorerFragment.class, screen(activity).getClass());

        // Trash is opened from the drawer with search shown on top, so the next back pops search
        // and leaves trash.
        tapDrawer(activity, R.id.left_main_menu_trash);
        activity.showFragment(new GlobalSearchFragment(), "GlobalSearchFragment");
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("popped", TrashFragment.class, screen(activity).getClass());

        // With nothing left to pop, back goes to the home screen rather than closing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(MainFragment.class, screen(activity).getClass());
        assertEquals("MainFragment", screen(activity).getTag());
        assertFalse(activity.isFinishing());

        // Only back on the home screen finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
