package com.tordaro.SmartFileManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.ftp.FtpTransferService;
import com.tordaro.SmartFileManager.smb.SmbTransferService;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for every screen: MainActivity as the launcher starts it, the user's taps on its
 * drawer, and waits for the screens' background work.
 */
public final class ShellHost {
    private ShellHost() {
    }

    /** Robolectric's device lists no shared-storage volume; a phone has one. */
    public static void deviceStorage() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** A returning user: the intro was seen before. */
    static void onboardingDone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("PREFERENCE_ONBOARDING_SHOWN", true).commit();
    }

    private static final List<ActivityController<?>> running = new ArrayList<>();

    public static ActivityController<MainActivity> start() {
        return start(null);
    }

    /** MainActivity past the intro, started with the given intent (as another app starts it). */
    public static ActivityController<MainActivity> start(Intent intent) {
        deviceStorage();
        onboardingDone();
        return launch(MainActivity.class, intent);
    }

    /** MainActivity past the intro with the screen of a drawer item open, as the user taps it. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F open(int drawerItemId) {
        MainActivity activity = start().get();
        tapDrawer(activity, drawerItemId);
        return (F) screen(activity);
    }

    /** MainActivity past the intro, and the activity that a drawer item starts, started as the app starts it. */
    public static <T extends Activity> T openActivity(int drawerItemId) {
        MainActivity activity = start().get();
        tapDrawer(activity, drawerItemId);
        return started(activity);
    }

    /** Starts, as Android does, the activity that this one asked for with its next intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** TrashManager keeps the first context it gets; each test starts with its own. */
    public static void resetTrash() {
        try {
            Field instance = TrashManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity (kept for {@link #closeAll}). */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        bindable(SmbTransferService.class);
        bindable(FtpTransferService.class);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        idle();
        return controller;
    }

    /**
     * Theme tests: AppCompat re-themes (recreates) every activity it still knows, which includes
     * those other test classes left open; Robolectric cannot recreate those, so they are forgotten.
     */
    static void forgetOpenActivities() throws ReflectiveOperationException {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Closes the activities this test started (AppCompat keeps a live one in its theme list); those
     * of earlier tests, which did not close theirs, belong to another application and are dropped.
     * A theme the test set goes back to the system's.
     */
    public static void closeAll() {
        for (ActivityController<?> c : running) {
            if (c.get().getApplication() == RuntimeEnvironment.getApplication() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        running.clear();
        idle();
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            try {
                forgetOpenActivities();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /** Binding a service hands over its binder, as on a device (Robolectric hands over none). */
    static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.setupService(type).onBind(intent));
    }

    /**
     * Runs main-looper work, a frame's time at a time, letting worker threads post back, until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the screen", condition);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the drawer finish closing (it slides as frames are drawn). */
    static void drawerClosed(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a drawer item as the user does. */
    public static void tapDrawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The dialog on top, as the user sees it. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog is showing");
        return dialog;
    }

    /** Presses a button of the alert dialog on top. */
    public static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** The row of the list that shows this file name, or null. */
    public static View named(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView tv = row.findViewById(R.id.tvFileName);
            if (tv != null && name.contentEquals(tv.getText())) return row;
        }
        return null;
    }

    /** The row view at the adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }
}
