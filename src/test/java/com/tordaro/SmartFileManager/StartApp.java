/*
 * Runs the app's launcher activity under Robolectric and records the first screens a user would
 * reach, each as printed text and a PNG. start() sets up storage and service bindings through
 * ShellHost. It builds the launcher from the package manager's launch intent, then works through
 * its started-for-result intents: an onboarding activity is run and skipped, and its result code
 * is fed back to the launcher. It then grants the last requested permission and records home. If
 * start.open names a drawer item, it taps that item and records whichever screen results. show()
 * labels a screen by the fragment in frame_container, prints the texts that collect() finds
 * walking the view tree depth-first, and draws any showing dialog over the screen's bitmap.
 */
package com.tordaro.SmartFileManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.ftp.FtpTransferService;
import com.tordaro.SmartFileManager.smb.SmbTransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric as a user would on a
 * new device (first-run intro skipped, notifications allowed), prints
 * the texts on screen and writes target/start/home.png. With -Dstart.open=&lt;drawer item id name&gt;
 * (e.g. left_main_menu_03) it then opens the drawer, taps that item and does the same for the
 * screen it opens. Run: mvn -B -q test -Dtest=StartApp [-Dstart.open=left_main_menu_03]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A phone's shared storage and its service bindings (Robolectric's device lacks both).
        ShellHost.deviceStorage();
        ShellHost.bindable(SmbTransferService.class);
        ShellHost.bindable(FtpTransferService.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // The manifest only yields a class name string, so the cast to an Activity subclass is
        // unchecked; a class that does not extend Activity would fail only later.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before anything is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during startup before the loop below reads the started intents.
        idle();

        // First run: the intro screen, left with Skip; its result goes back to the launcher.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // Each getNextStartedActivityForResult call removes one entry, so the loop ends when
            // the queue is empty; intents for any other activity are dropped without being shown.
            if (r.intent.getComponent() != null
                    && r.intent.getComponent().getClassName().endsWith("OnboardingActivity")) {
                // The intro is built from the intercepted intent itself, so it receives the same
                // extras the launcher sent.
                Activity intro = Robolectric.buildActivity(
                        Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        r.intent).setup().get();
                show("intro", intro);
                intro.findViewById(R.id.tvSkip).performClick();
                // Hands the launcher the result code that Skip set on the intro, with no data
                // intent, as onActivityResult would receive it.
                shadowOf(activity).receiveResult(r.intent, shadowOf(intro).getResultCode(), null);
                idle();
            }
        }
        // A runtime permission request (notifications), allowed.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Null when nothing was requested, in which case home is shown as is.
        if (asked != null) {
            System.out.println("== permission request: " + String.join(", ", asked.requestedPermissions) + ": allowed");
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // A new int array holds only zeros, which is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as allowed.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
            idle();
        }
        show("home", activity);

        // The empty default skips the drawer step entirely.
        String open = System.getProperty("start.open", "");
        if (!open.isEmpty()) {
            // getIdentifier returns 0 when no id resource has that name, which the assert reports.
            int id = app.getResources().getIdentifier(open, "id", app.getPackageName());
            assertTrue("no drawer item " + open, id != 0);
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Passing false opens the drawer without animation, so it is open at once.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            NavigationView nav = activity.findViewById(R.id.nav_view);
            // Drains starts queued earlier, so the next read sees only what the tap below started.
            while (shadowOf(activity).getNextStartedActivity() != null) { /* earlier starts */ }
            // Runs the menu item's action as a tap would, with no flags.
            nav.getMenu().performIdentifierAction(id, 0);
            // The drawer slides shut as frames are drawn.
            View root = activity.getWindow().getDecorView();
            // A scratch canvas, used only so that drawing frames drives the drawer's closing
            // animation.
            Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            // At most 100 frames of 16 ms, about 1.6 s of clock time; the loop stops there even if
            // the drawer is still visible.
            for (int i = 0; i < 100 && drawer.isDrawerVisible(GravityCompat.START); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                root.draw(frame);
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only an activity in this app's own package is built and shown; any other start is
            // printed, and the current screen is recorded instead.
            if (started != null && started.getComponent() != null
                    && app.getPackageName().equals(started.getComponent().getPackageName())) {
                // The item opens another of the app's activities (the vault).
                show(open, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get());
            } else {
                if (started != null) System.out.println("== " + open + " started: " + started);
                show(open, activity);
            }
        }
    }

    /**
     * Runs the tasks queued on the main looper, so posted work finishes before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the visible texts of the screen (and of a dialog over it) and writes its PNG. */
    private static void show(String name, Activity activity) throws Exception {
        String screen = name;
        if (activity instanceof FragmentActivity) {
            Fragment f = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);
            // For example "home" becomes "home (SomeFragment)" in the printed title, while the PNG
            // keeps the bare name.
            if (f != null) screen = name + " (" + f.getClass().getSimpleName() + ")";
        }
        View root = activity.getWindow().getDecorView();
        printTexts(screen, root);
        // The latest dialog may already be dismissed, hence the isShowing check before its window
        // is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (over != null) printTexts(screen + " dialog", over);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (over != null && over.getWidth() > 0) {
            // Centres the dialog's decor on the screen, as a dialog window would sit. With a 400
            // px wide screen (w400dp at mdpi) and a 300 px dialog, the offset is (400 - 300) / 2 =
            // 50 px.
            canvas.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // Uses the raw name, so for example start.open=left_main_menu_03 writes
        // target/start/left_main_menu_03.png.
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void printTexts(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title);
        for (String t : texts) System.out.println("   " + t);
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped, and newlines become spaces so each text prints on one line.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited in index order, so the printed texts follow the layout's order.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
