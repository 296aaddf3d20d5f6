/*
 * One Robolectric test per explorer job, each driven through the explorer screen on real files in
 * a fresh external-storage folder. ExplorerHost opens the screen at that folder and performs the
 * taps, checkbox clicks, long-press options and dialog presses. The tests then check results
 * outside the UI: files on disk, the per-folder sort preference, started intents, the activity
 * result, trash entries and the favorites list. Because jobs and list refreshes run
 * asynchronously, each step waits with waitFor or waitForListing before the next row lookup.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.ShellHost.dialog;
import static com.tordaro.SmartFileManager.ShellHost.press;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.read;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.storageDir;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.activity.CodeViewerActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipFile;

/** One test per explorer job, driven through the explorer screen on real files. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerJobsTest {

    @Test
    public void browseListsSortsAndNavigates() throws Exception {
        File dir = storageDir("browse");
        File sub = new File(dir, "Sub");
        write(sub, "inner.txt", "x");
        write(dir, "a.txt", "a");
        write(dir, "b.txt", "b");
        write(dir, ".hidden", "h");
        ExplorerHost host = ExplorerHost.openAt(dir);

        // The folder comes before the files, and .hidden is left out while hidden files are off.
        assertEquals(Arrays.asList("Sub", "a.txt", "b.txt"), host.names());

        host.click(R.id.buttonSortNav);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        ShellHost.idle();
        waitFor(() -> host.names().equals(Arrays.asList("Sub", "b.txt", "a.txt")));
        // The sort choice is stored under a key that includes this folder's absolute path, so it
        // applies only to this folder.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getString("pref_sort_type_folder:" + dir.getAbsolutePath(), null));

        host.tap("Sub");
        host.waitForListing(sub);
        host.click(R.id.buttonUpDirectory);
        host.waitForListing(dir);

        // apply updates the in-memory preferences at once, so the refresh below already sees
        // hidden files turned on.
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit().putBoolean("PREFERENCE_HIDDEN_VIEW", true).apply();
        host.explorer.refreshList();
        waitFor(() -> host.names().contains(".hidden"));
    }

    @Test
    public void openStartsTheViewerOfTheType() throws Exception {
        File dir = storageDir("open");
        File json = write(dir, "data.json", "{}");
        write(dir, "notes.txt", "hello");
        ExplorerHost host = ExplorerHost.openAt(dir);

        host.tap("data.json");
        // getNextStartedActivity takes intents off the queue, so the second call below sees the
        // intent from the second tap.
        Intent code = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CodeViewerActivity.class.getName(), code.getComponent().getClassName());
        // The code viewer gets the path as a string extra, while the text editor gets a data URI.
        assertEquals(json.getAbsolutePath(), code.getStringExtra("FILE_PATH"));

        host.tap("notes.txt");
        Intent text = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), text.getComponent().getClassName());
        assertTrue(text.getData().getPath().endsWith("notes.txt"));
    }

    @Test
    public void getContentReturnsTheTappedFileToTheAppThatAsked() throws Exception {
        File dir = storageDir("pick");
        write(dir, "data.bin", "picked");
        // Opened as an ACTION_GET_CONTENT request, so a tap on a file returns it to the caller
        // instead of opening a viewer.
        ExplorerHost host = ExplorerHost.openAt(dir,
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));

        host.tap("data.bin");
        assertTrue(host.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
        Uri picked = shadowOf(host.activity).getResultIntent().getData();
        // Reading through the content resolver shows the returned URI resolves to the file's
        // bytes, not just a path.
        try (InputStream in = host.activity.getContentResolver().openInputStream(picked)) {
            assertEquals("picked", new String(in.readAllBytes()));
        }
    }

    @Test
    public void copyMoveRenameDeleteAndNewFolder() throws Exception {
        File dir = storageDir("ops");
        write(new File(dir, "src"), "s1.txt", "one");
        write(new File(dir, "src/deep"), "s2.txt", "two");
        File dst = new File(dir, "dst");
        dst.mkdirs();
        write(dir, "a.txt", "a");
        write(dir, "b.txt", "b");
        write(dir, "c.txt", "c");
        ExplorerHost host = ExplorerHost.openAt(dir);

        // copy a folder through the paste bar
        host.longPressOption("src", "COPY");
        host.tap("dst");
        host.waitForListing(dst);
        host.click(R.id.pendingPaste);
        // Waiting for the deepest file alone could pass before the list shows src, so both are
        // required.
        waitFor(() -> new File(dst, "src/deep/s2.txt").exists() && host.names().contains("src"));
        assertEquals("two", read(new File(dst, "src/deep/s2.txt")));
        // A copy leaves the source tree in place.
        assertTrue(new File(dir, "src/deep/s2.txt").exists());

        // move a file
        host.click(R.id.buttonUpDirectory);
        host.waitForListing(dir);
        host.longPressOption("a.txt", "MOVE");
        host.tap("dst");
        host.waitForListing(dst);
        host.click(R.id.pendingPaste);
        // A move needs the file both at the target and gone from the source.
        waitFor(() -> new File(dst, "a.txt").exists() && !new File(dir, "a.txt").exists());

        // rename onto an existing name asks first, then overwrites
        host.click(R.id.buttonUpDirectory);
        host.waitForListing(dir);
        host.longPressOption("b.txt", "RENAME");
        ((EditText) dialog().findViewById(R.id.foldername)).setText("c");
        press(DialogInterface.BUTTON_POSITIVE);
        // The first confirm does not rename; it opens a second dialog naming the clashing file.
        assertTrue(((TextView) dialog().findViewById(R.id.dialogTitle)).getText().toString().contains("c.txt"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !new File(dir, "b.txt").exists());
        // After overwriting, c.txt holds b.txt's content.
        assertEquals("b", read(new File(dir, "c.txt")));

        // delete goes to the trash
        host.waitForListing(dir);
        host.longPressOption("c.txt", "DELETE");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !new File(dir, "c.txt").exists());
        waitFor(() -> ShadowToast.showedToast(host.activity.getString(R.string.text_moved_to_trash)));
        // The file is gone from disk and recorded in the trash under its original name.
        assertTrue(TrashManager.getInstance(host.activity).getAllTrashItems().stream()
                .anyMatch(item -> item.originalName.equals("c.txt")));

        // new folder
        host.click(R.id.buttonNewFolderNav);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFolderName)).setText("made");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        waitFor(() -> new File(dir, "made").isDirectory() && host.names().contains("made"));
    }

    @Test
    public void compressTwoFilesAndExtractThemBack() throws Exception {
        File dir = storageDir("zipjob");
        write(dir, "one.txt", "first");
        write(dir, "two.txt", "second");
        ExplorerHost host = ExplorerHost.openAt(dir);

        host.check("one.txt");
        host.check("two.txt");
        host.click(R.id.buttonMultiCompressZip);
        // For a multi-file archive, the suggested name comes from the folder, not from either
        // file.
        assertEquals("zipjob.zip", ((EditText) dialog().findViewById(R.id.editArchiveName)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        File zip = new File(dir, "zipjob.zip");
        waitFor(() -> host.names().contains("zipjob.zip"));
        try (ZipFile z = new ZipFile(zip)) {
            // Both checked files are in the archive as separate entries.
            assertEquals(2, z.size());
        }

        File out = new File(dir, "zipjob");
        // Extraction goes into a folder named after the zip without its extension.
        host.extract("zipjob.zip");
        host.waitForListing(out);
        assertEquals("first", read(new File(out, "one.txt")));
        assertEquals("second", read(new File(out, "two.txt")));
    }

    @Test
    public void addFavoriteAndOpenItFromFavorites() throws Exception {
        File dir = storageDir("fav");
        write(dir, "kept.txt", "k");
        ExplorerHost host = ExplorerHost.openAt(dir);
        host.click(R.id.buttonAddFavoriteNav);

        // After adding the favorite, the drawer item for the favorites list is opened.
        ShellHost.tapDrawer(host.activity, R.id.left_main_menu_06);
        ListView list = host.activity.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        // The only favorite holds this folder's absolute path.
        assertEquals(dir.getAbsolutePath(), ((FavoritesFragment.FavoriteListCustomObject) list.getItemAtPosition(0)).getData02());

        list.performItemClick(null, 0, 0);
        ShellHost.idle();
        // host.explorer is looked up again by tag, so names() reads the explorer now shown and not
        // the one opened at the start.
        host.explorer = (FileExplorerFragment) host.activity.getSupportFragmentManager().findFragmentByTag("FileExplorerFragment");
        host.waitForListing(dir);
        assertFalse(host.names().isEmpty());
    }
}
