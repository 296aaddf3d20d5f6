/*
 * Exercises TrashManager on Robolectric's external storage, working in a Documents folder there.
 * The tests move files and folders into the trash, list them, restore them to their old path, pick
 * a new name when the old one is taken, empty the trash and purge items past thirty days. Each
 * test clears the singleton by reflection, so getInstance builds a manager on that test's
 * application. The expiry test backdates items by rewriting the JSON list kept in the trash_prefs
 * shared preferences.
 */
package com.tordaro.SmartFileManager.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The trash as the explorer, recent files, search and the trash screen use it. */
@RunWith(RobolectricTestRunner.class)
public class TrashManagerTest {

    private Context context;
    private TrashManager trash;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton; each test starts with its own application.
        Field instance = TrashManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        trash = TrashManager.getInstance(context);
        folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case.
        assertTrue(folder.mkdirs() || folder.isDirectory());
    }

    @Test
    public void movedFileIsListedAndRestoredToItsPlace() throws Exception {
        File file = write(new File(folder, "report.txt"), "quarterly");

        assertTrue(trash.moveToTrash(file));
        assertFalse(file.exists());
        List<TrashManager.TrashItem> items = trash.getAllTrashItems();
        assertEquals(1, items.size());
        TrashManager.TrashItem item = items.get(0);
        assertEquals(file.getAbsolutePath(), item.originalPath);
        // 9 is the byte length of "quarterly" in UTF-8, the size recorded when the file was
        // trashed.
        assertEquals(9, item.size);
        assertEquals("quarterly", read(new File(item.trashPath)));

        assertTrue(trash.restore(item.id));
        assertEquals("quarterly", read(file));
        // Restore moves the trashed copy back rather than copying it, and the item leaves the
        // list.
        assertFalse(new File(item.trashPath).exists());
        assertEquals(0, trash.getTrashCount());
    }

    @Test
    public void restoreBesideANewFileOfTheSameNameTakesARestoredName() throws Exception {
        File file = write(new File(folder, "photo.jpg"), "old");
        assertTrue(trash.moveToTrash(file));
        write(file, "new");
        // Both photo.jpg and photo_restored_1.jpg are taken, so the restored file must get the
        // next free suffix, photo_restored_2.jpg, leaving the other two untouched.
        write(new File(folder, "photo_restored_1.jpg"), "earlier restore");

        assertTrue(trash.restore(trash.getAllTrashItems().get(0).id));

        assertEquals("new", read(file));
        assertEquals("earlier restore", read(new File(folder, "photo_restored_1.jpg")));
        assertEquals("old", read(new File(folder, "photo_restored_2.jpg")));
    }

    @Test
    public void emptyTrashDeletesFilesAndFolders() throws Exception {
        File file = write(new File(folder, "a.txt"), "a");
        File dir = new File(folder, "album");
        write(new File(dir, "sub/b.txt"), "bb");
        assertTrue(trash.moveToTrash(file));
        assertTrue(trash.moveToTrash(dir));
        assertEquals(2, trash.getTrashCount());
        // 1 byte from a.txt plus 2 bytes from album/sub/b.txt gives 3, so a folder's size counts
        // the files nested inside it.
        assertEquals(3, trash.getTrashSize());
        List<TrashManager.TrashItem> items = trash.getAllTrashItems();

        // The count is of trash items (the file and the folder), not of the files inside them.
        assertEquals(2, trash.emptyTrash());

        assertEquals(0, trash.getTrashCount());
        for (TrashManager.TrashItem item : items) {
            assertFalse(new File(item.trashPath).exists());
        }
        // The folder was moved into the trash, not copied, so its old path is gone.
        assertFalse(dir.exists());
    }

    @Test
    public void cleanupPurgesOnlyItemsPastThirtyDays() throws Exception {
        assertTrue(trash.moveToTrash(write(new File(folder, "old.txt"), "o")));
        assertTrue(trash.moveToTrash(write(new File(folder, "recent.txt"), "r")));
        // Date the first item 31 days back in the stored list, as if it had been trashed then.
        SharedPreferences prefs = context.getSharedPreferences("trash_prefs", Context.MODE_PRIVATE);
        // Index 0 is taken to be old.txt, which assumes the stored array keeps the order the items
        // were trashed in.
        JSONArray stored = new JSONArray(prefs.getString("trash_items", "[]"));
        // One day in milliseconds.
        long day = 24L * 60 * 60 * 1000;
        // 31 days is past the thirty-day limit and 29 days is within it, so exactly one item must
        // expire.
        stored.getJSONObject(0).put("deletedTime", System.currentTimeMillis() - 31 * day);
        stored.getJSONObject(1).put("deletedTime", System.currentTimeMillis() - 29 * day);
        // commit stores the edited list before the manager reads it again.
        prefs.edit().putString("trash_items", stored.toString()).commit();
        // Kept before cleanup, because the purged item's trash path can no longer be read from the
        // list afterwards.
        List<TrashManager.TrashItem> before = trash.getAllTrashItems();

        assertEquals(1, trash.cleanupExpiredItems());

        List<TrashManager.TrashItem> left = trash.getAllTrashItems();
        assertEquals(1, left.size());
        assertEquals("recent.txt", left.get(0).originalName);
        assertFalse(new File(before.get(0).trashPath).exists());
        assertTrue(new File(before.get(1).trashPath).exists());
    }

    private static File write(File file, String text) throws Exception {
        // Creates parent folders so nested paths like sub/b.txt work; an existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
