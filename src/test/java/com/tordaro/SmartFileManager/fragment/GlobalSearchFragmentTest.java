/*
 * Drives the global search screen against a media index seeded by DeviceMedia. It checks name
 * search, the type filter, the remembered query and its history popup, and multi-select delete
 * into the trash. Each test opens the screen through ShellHost, types a query, clicks search and
 * then waits on the adapter count, because results arrive after the click. Both tests assert on
 * file names read back from the bound rows.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.ShellHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.DeviceMedia;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.trash.TrashManager;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFragmentTest {

    /**
     * Kept so the delete test can check that these two files are gone from disk after trashing.
     */
    private File photo;
    private File plan;

    @Before
    public void setUp() throws Exception {
        // Clears trash left by an earlier test, so the trash count asserted later starts from
        // zero.
        ShellHost.resetTrash();
        DeviceMedia.mediaStore();
        // Media dates are in epoch seconds; the three files below are dated 60 s, 30 s and 0 s
        // before now.
        long now = System.currentTimeMillis() / 1000;
        photo = DeviceMedia.addMedia("DCIM/", "holiday.jpg", "jpg", now - 60);
        plan = DeviceMedia.addMedia("Documents/", "Holiday-plan.txt", "plan", now - 30);
        // A third file that must not match "holiday", so a count of two shows the search filters
        // by name.
        DeviceMedia.addMedia("Documents/", "budget.txt", "budget", now);
    }

    /**
     * Reads each bound row's file name in adapter order, using ShellHost.row to get the row view.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.fileName)).getText().toString());
        }
        return out;
    }

    @Test
    public void searchesByNameFiltersByTypeAndRemembersTheQuery() throws Exception {
        GlobalSearchFragment screen = ShellHost.open(R.id.left_main_menu_search);
        View root = screen.requireView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.initialView).getVisibility());

        ((EditText) root.findViewById(R.id.searchEditText)).setText("holiday");
        root.findViewById(R.id.searchButton).performClick();
        // A plain assertion here would run before the results are bound, so the test polls the
        // count.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // "Holiday-plan.txt" matching the lower-case query shows the name match ignores case; the
        // order asserted is the screen's list order.
        assertEquals(List.of("Holiday-plan.txt", "holiday.jpg"), names(list));

        ((Spinner) root.findViewById(R.id.typeFilterSpinner)).setSelection(1); // images
        // Idling the looper is enough after the spinner change, unlike after the search click,
        // which needs waitFor.
        ShellHost.idle();
        assertEquals(List.of("holiday.jpg"), names(list));

        // Opened again, the screen runs the last search by itself.
        GlobalSearchFragment again = ShellHost.open(R.id.left_main_menu_search);
        RecyclerView list2 = again.requireView().findViewById(R.id.recyclerView);
        // A count of two shows the remembered query was run again on open, not only put back as
        // text.
        waitFor(() -> list2.getAdapter().getItemCount() == 2);
        EditText field = again.requireView().findViewById(R.id.searchEditText);
        assertEquals("holiday", field.getText().toString());

        // A tap on the field lists the history; "clear history" empties it.
        field.performClick();
        // The history list lives in a PopupWindow, reached through the application shadow's latest
        // popup rather than the fragment's view tree.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView history = popup.findViewById(R.id.recyclerHistory);
        assertEquals("holiday", ((TextView) row(history, 0).findViewById(R.id.textQuery)).getText().toString());
        popup.findViewById(R.id.buttonClearAll).performClick();
        // A fresh SearchHistoryManager reads the stored history, so this checks that clearing
        // reached storage, not just the popup list.
        assertFalse(new SearchHistoryManager(RuntimeEnvironment.getApplication()).hasHistory());
    }

    @Test
    public void multiDeleteMovesTheSelectedFilesToTheTrash() throws Exception {
        GlobalSearchFragment screen = ShellHost.open(R.id.left_main_menu_search);
        View root = screen.requireView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        ((EditText) root.findViewById(R.id.searchEditText)).setText("holiday");
        root.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        row(list, 0).performLongClick(); // selection mode, first selected
        row(list, 1).performClick();     // second selected
        ShellHost.idle();
        // actionMode is a private field of the fragment; reflection reaches it so the delete
        // action can be fired on the action-mode menu. Renaming that field breaks this test.
        java.lang.reflect.Field field = GlobalSearchFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(screen)).getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        ShellHost.idle();
        // Confirms the platform AlertDialog that asks before the selected files are deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertFalse(photo.exists());
        assertFalse(plan.exists());
        // Exactly two trash entries, one per selected file; the reset in setUp keeps this count
        // exact.
        assertEquals(2, TrashManager.getInstance(RuntimeEnvironment.getApplication()).getAllTrashItems().size());
    }
}
