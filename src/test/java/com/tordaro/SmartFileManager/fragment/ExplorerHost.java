package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.idle;
import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.classes.OptionItem;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the explorer screen as the app shows it (MainActivity.showFragment, opened at a
 * folder through SHORTCUTSPATH, as Favorites opens it), and the user's gestures on it.
 */
public final class ExplorerHost {
    final MainActivity activity;
    FileExplorerFragment explorer;

    private ExplorerHost(MainActivity activity) {
        this.activity = activity;
    }

    /** A fresh folder in Robolectric's external storage. */
    public static File storageDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    static File write(File dir, String name, String text) throws IOException {
        return ToolScreens.write(new File(dir, name), text);
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    static ExplorerHost openAt(File dir) {
        return openAt(dir, null);
    }

    static ExplorerHost openAt(File dir, Intent startIntent) {
        // Each test has fresh app folders; the trash singleton would keep an earlier test's.
        ShellHost.resetTrash();
        ExplorerHost host = new ExplorerHost(ShellHost.start(startIntent).get());
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle args = new Bundle();
        args.putString("SHORTCUTSPATH", dir.getAbsolutePath());
        fragment.setArguments(args);
        host.activity.showFragment(fragment, "FileExplorerFragment");
        host.explorer = fragment;
        host.waitForListing(dir);
        return host;
    }

    /**
     * Opens a file as the user does, with a tap in the explorer at its folder, and starts the
     * viewer with the intent the explorer sends.
     */
    public static <T extends Activity> T openFile(File file) {
        ExplorerHost host = openAt(file.getParentFile());
        host.tap(file.getName());
        return ShellHost.started(host.activity);
    }

    /** Waits until the list shows the entries of the given folder (refreshes are asynchronous). */
    void waitForListing(File dir) {
        waitFor(() -> {
            // An extraction creates its folder while the list refreshes.
            File[] files = dir.listFiles();
            if (files == null) return false;
            java.util.Set<String> expected = new java.util.HashSet<>();
            for (File f : files) {
                if (!f.isHidden()) expected.add(f.getName());
            }
            java.util.Set<String> shown = new java.util.HashSet<>(names());
            return expected.isEmpty() ? shown.size() == 1 && !dir.getName().isEmpty() : shown.equals(expected);
        });
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = explorer.mListView;
        if (list == null || list.getAdapter() == null) return names;
        FileExplorerFragment.FileExplorerAdapter adapter = (FileExplorerFragment.FileExplorerAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemName(i));
        }
        return names;
    }

    private View row(String name) {
        int position = names().indexOf(name);
        if (position < 0) throw new AssertionError(name + " not listed in " + names());
        RecyclerView list = explorer.mListView;
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap; the clock moves on first, as the explorer ignores a second open within 500 ms. */
    void tap(String name) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(name).performClick();
        idle();
    }

    /** Taps an archive, confirms Extract in its preview, then OK in the extract settings. */
    void extract(String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(name);
        Dialog preview = awaitNewDialog(before);
        ((AlertDialog) preview).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog settings = awaitNewDialog(preview);
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Dialog awaitNewDialog(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    void check(String name) {
        row(name).findViewById(R.id.checkBox).performClick();
        idle();
    }

    /** Long-presses a row and picks the option with the given key from the options dialog. */
    void longPressOption(String name, String key) {
        row(name).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView listView = findListView(dialog.getWindow().getDecorView());
        for (int i = 0; i < listView.getCount(); i++) {
            if (((OptionItem) listView.getItemAtPosition(i)).key().equals(key)) {
                listView.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + key);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    void click(int viewId) {
        explorer.requireView().findViewById(viewId).performClick();
        idle();
    }
}
