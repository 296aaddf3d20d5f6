package com.tordaro.SmartFileManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.ftp.FtpTransferService;
import com.tordaro.SmartFileManager.smb.SmbTransferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: MainActivity as the launcher starts it, and the user's taps on its drawer. */
final class ShellHost {
    private ShellHost() {
    }

    /** Robolectric's device lists no shared-storage volume; a phone has one. */
    static void deviceStorage() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** A returning user: the intro was seen before. */
    static void onboardingDone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("PREFERENCE_ONBOARDING_SHOWN", true).commit();
    }

    private static final List<ActivityController<?>> running = new ArrayList<>();

    static ActivityController<MainActivity> start() {
        deviceStorage();
        onboardingDone();
        return launch(MainActivity.class, null);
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

    /** Closes the activities a test started (AppCompat keeps a live one in its theme list). */
    static void closeAll() {
        for (ActivityController<?> c : running) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        running.clear();
        idle();
    }

    /** Binding a service hands over its binder, as on a device (Robolectric hands over none). */
    static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.setupService(type).onBind(intent));
    }

    /** Runs main-looper work, letting worker threads post back, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a drawer item as the user does. */
    static void tapDrawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}
