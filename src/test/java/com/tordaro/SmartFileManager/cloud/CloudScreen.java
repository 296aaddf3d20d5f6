package com.tordaro.SmartFileManager.cloud;

import static com.tordaro.SmartFileManager.ShellHost.dialog;
import static com.tordaro.SmartFileManager.ShellHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.cloud.database.AppDatabase;
import com.tordaro.SmartFileManager.cloud.database.CloudFileCacheManager;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveApiClient;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveCacheManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localcloud.DriveServer;
import localcloud.GraphServer;

/** Test helper: opens a cloud screen as the app shows it and drives it as a user would. */
final class CloudScreen {
    private CloudScreen() {}

    /** Points the app at the local servers, as a user would in the settings. */
    static void useServers(DriveServer drive, GraphServer graph) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GoogleDriveService.PREF_DRIVE_ROOT_URL, drive != null ? drive.url() : null)
                .putString(OneDriveApiClient.PREF_GRAPH_URL, graph != null ? graph.url() : null)
                .commit();
    }

    /** Opens the drawer item's screen on an online device. */
    static AppCompatActivity open(int drawerItemId) {
        android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        return (AppCompatActivity) ShellHost.open(drawerItemId).requireActivity();
    }

    /** Waits as ShellHost does, telling on a time-out what the screen showed last. */
    static void waitUntil(String what, BooleanSupplier condition) {
        try {
            ShellHost.waitFor(what, condition);
        } catch (AssertionError e) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            throw new AssertionError(e.getMessage() + " (toast: " + lastToast()
                    + ", dialog: " + (dialog != null && dialog.isShowing() ? dialogText() : "none") + ")");
        }
    }

    /** The names the file list shows, top to bottom. */
    static List<String> shownNames(Activity activity) {
        return shownNames((RecyclerView) activity.findViewById(R.id.recyclerView));
    }

    static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        return names;
    }

    static View row(Activity activity, String name) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), name);
    }

    static View row(RecyclerView list, String name) {
        View row = ShellHost.named(list, name);
        if (row == null) throw new AssertionError(name + " is not shown");
        return row;
    }

    static void tapRow(Activity activity, String name) {
        row(activity, name).performClick();
        idle();
    }

    static void longPressRow(Activity activity, String name) {
        row(activity, name).performLongClick();
        idle();
    }

    /** Opens a row's options (the ⋮ button) and picks one. */
    static void rowOption(Activity activity, String name, String option) {
        row(activity, name).findViewById(R.id.moreOptionsButton).performClick();
        idle();
        chooseItem(option);
    }

    /** Picks an entry of the showing list dialog by its text. */
    static void chooseItem(String text) {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).equals(text)) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Clicks the view with this text in the showing dialog (dialogs built in code). */
    static void tapText(String text) {
        View view = find(dialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v != null && v.hasOnClickListeners() ? v : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** All texts the showing dialog displays, joined. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the activity the screen started for a result (data null: answer with its own intent). */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        waitUntil("an activity started for a result", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (data == null) data = started.intent;
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    /** The app keeps its database and listing caches in singletons; each test starts without them. */
    static void forgetCaches() throws Exception {
        AppDatabase.closeInstance();
        for (Class<?> c : new Class<?>[]{AppDatabase.class, CloudFileCacheManager.class, OneDriveCacheManager.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Picks an entry of the screen's options menu. */
    static void menu(Activity activity, int itemId) {
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                new org.robolectric.fakes.RoboMenuItem(itemId));
        idle();
    }

    /** Types into the showing dialog's text field. */
    static void type(String text) {
        android.widget.EditText field = firstEditText(dialog().getWindow().getDecorView());
        if (field == null) throw new AssertionError("the dialog has no text field");
        field.setText(text);
        idle();
    }

    private static android.widget.EditText firstEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the screen's list has finished loading. */
    static void waitForList(Activity activity) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        waitUntil("the list", () -> !refresh.isRefreshing());
    }

    /** Waits for the screen to start an activity with this action. */
    static Intent started(Activity activity, String action) {
        Intent[] found = new Intent[1];
        waitUntil("an activity for " + action, () -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Whether a dialog is showing that displays this text. */
    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialogText().contains(text);
    }

    /** The user allows all-files access in the system settings. */
    static void grantAllFilesAccess() {
        android.app.AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class);
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** The back key; true when the screen kept it (MainActivity leaves the screen otherwise). */
    static boolean back(AppCompatActivity activity) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) == screen;
    }
}
