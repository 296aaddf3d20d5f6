/*
 * Walks the trash screen through purge on open, restore onto a taken name, permanent delete and
 * empty trash. Items are moved to the trash through TrashManager before the screen opens. The
 * first item's record is backdated by 31 days in the trash_items JSON, so opening the screen
 * removes it. Each later step clicks a row button or menu item, confirms the dialog and waits for
 * the list to shrink.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.read;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.confirmLatestDialog;
import static com.tordaro.SmartFileManager.ShellHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {

    private Context app;
    private File docs;
    private TrashManager trash;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before getInstance, so the manager starts with no items.
        ShellHost.resetTrash();
        trash = TrashManager.getInstance(app);
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(docs, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void opensPurgedThenRestoresDeletesAndEmpties() throws Exception {
        assertTrue(trash.moveToTrash(write("old.txt", "old")));
        // The first item was trashed 31 days ago.
        SharedPreferences prefs = app.getSharedPreferences("trash_prefs", Context.MODE_PRIVATE);
        JSONArray items = new JSONArray(prefs.getString("trash_items", "[]"));
        // deletedTime is in epoch milliseconds; 31 days back is old enough for opening the screen
        // to purge this item.
        items.getJSONObject(0).put("deletedTime",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
        // commit writes the backdated list synchronously, before anything reads it back.
        prefs.edit().putString("trash_items", items.toString()).commit();
        // The stored path is captured now, because the item leaves the list once purged.
        File oldInTrash = new File(trash.getAllTrashItems().get(0).trashPath);
        assertTrue(trash.moveToTrash(write("report.txt", "first")));
        assertTrue(trash.moveToTrash(write("notes.txt", "notes")));
        assertTrue(trash.moveToTrash(write("photo.jpg", "jpg")));
        // A new report.txt at the old path, so restoring the trashed copy finds the name taken.
        write("report.txt", "second"); // a new file took the old name

        TrashFragment screen = ShellHost.open(R.id.left_main_menu_trash);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        // Three of the four items remain, because the backdated one was purged on open.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The purge deletes the stored copy from disk, not only its record.
        assertFalse(oldInTrash.exists());

        // Restore: the name is taken, so the file comes back beside it.
        row(list, 0).findViewById(R.id.restoreButton).performClick();
        confirmLatestDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The restored copy gets _restored_1 before the extension, while the new file keeps
        // report.txt.
        assertEquals("first", read(new File(docs, "report_restored_1.txt")));
        assertEquals("second", read(new File(docs, "report.txt")));

        // Delete permanently.
        TextView name = row(list, 0).findViewById(R.id.fileName);
        assertEquals("notes.txt", name.getText().toString());
        // Assumes index 0 of getAllTrashItems is the same item as list row 0, notes.txt.
        File notesInTrash = new File(trash.getAllTrashItems().get(0).trashPath);
        row(list, 0).findViewById(R.id.deleteButton).performClick();
        confirmLatestDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(notesInTrash.exists());
        // A permanent delete does not put the file back in its original place.
        assertFalse(new File(docs, "notes.txt").exists());

        // Empty trash from the menu.
        File photoInTrash = new File(trash.getAllTrashItems().get(0).trashPath);
        // Empty trash is an options menu item, clicked through the activity's shadow.
        shadowOf(screen.requireActivity()).clickMenuItem(R.id.action_empty_trash);
        confirmLatestDialog();
        waitFor(() -> trash.getAllTrashItems().isEmpty() && !photoInTrash.exists());
        // With nothing left, the empty view is shown.
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.emptyView).getVisibility());
    }
}
