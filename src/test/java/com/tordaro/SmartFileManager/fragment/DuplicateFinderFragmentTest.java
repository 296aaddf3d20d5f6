/*
 * Robolectric tests that drive the duplicate finder screen as the app shows it. Each test writes
 * real files under the external Pictures folder and registers each one as an image row in the
 * media table through indexed. It then taps scan and reads the resulting groups back from the
 * recycler list. setUp rebuilds the media rows and empties the trash singleton before every test,
 * so files and trash items from one test never reach the next. The tests cover deleting a chosen
 * copy, the size and hash grouping rules, and reopening the screen with cached results.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.*;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(storage(), "Pictures");

    @Before
    public void setUp() {
        // Fresh media rows for each test. A file written to disk but not passed through indexed
        // has no row.
        MediaRows.install();
        // Trash is reset so that the first test's get(0) is its own deletion and not an item left
        // by an earlier test.
        resetTrash();
    }

    /**
     * Adds a JPEG image row for the file and returns the file, so it can wrap write(...) in one
     * expression.
     */
    private File indexed(File file) {
        MediaRows.add(context, file, "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return file;
    }

    /**
     * Opens the screen from its drawer item and starts a scan. The scan button becoming enabled
     * again is taken as the end of the scan; reading the list before that could see no groups or
     * only some of them.
     */
    private DuplicateFinderFragment scan() {
        DuplicateFinderFragment screen = open(R.id.left_main_menu_duplicate_finder);
        screen.requireView().findViewById(R.id.btn_scan).performClick();
        waitFor(() -> screen.requireView().findViewById(R.id.btn_scan).isEnabled());
        return screen;
    }

    /** The paths listed in each group, after expanding it. */
    private static List<List<String>> groups(DuplicateFinderFragment screen) {
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_duplicates);
        List<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each header is clicked before its layout_files children are read, so every group's
            // file rows are present.
            row(list, i).findViewById(R.id.layout_header).performClick();
            LinearLayout files = row(list, i).findViewById(R.id.layout_files);
            List<String> paths = new ArrayList<>();
            for (int j = 0; j < files.getChildCount(); j++) {
                paths.add(((TextView) files.getChildAt(j).findViewById(R.id.tv_file_path)).getText().toString());
            }
            groups.add(paths);
        }
        return groups;
    }

    @Test
    public void scanGroupsCopiesAndDeletesTheSelectedCopyToTrash() throws Exception {
        // "holiday" repeated 300 times is 2100 bytes, above the 1024-byte floor. c.jpg has the
        // same length but different bytes, so it shares a size with the pair without matching it.
        String body = "holiday".repeat(300);
        File original = indexed(write(new File(dir, "a.jpg"), body));
        File copy = indexed(write(new File(dir, "b.jpg"), body));
        indexed(write(new File(dir, "c.jpg"), "HOLIDAY".repeat(300)));

        DuplicateFinderFragment screen = scan();

        // Only a.jpg and b.jpg match, so exactly one group is expected.
        assertEquals("1 duplicate groups found", text(screen, R.id.tv_duplicates_found));
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_duplicates);
        row(list, 0).findViewById(R.id.layout_header).performClick();
        LinearLayout files = row(list, 0).findViewById(R.id.layout_files);
        assertEquals(2, files.getChildCount());
        // The first file of a group has no visible checkbox, so only the second one, the copy, can
        // be selected.
        assertEquals(View.INVISIBLE, files.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        files.getChildAt(1).findViewById(R.id.checkbox).performClick();
        screen.requireView().findViewById(R.id.btn_delete).performClick();
        confirmLatestDialog();

        // Once the copy is gone the group holds one file, and the screen falls back to its empty
        // layout.
        waitFor(() -> screen.requireView().findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertFalse(copy.exists());
        assertTrue(original.exists());
        // The trash entry records where the copy lived, so it could be put back there.
        assertEquals(copy.getAbsolutePath(), TrashManager.getInstance(context).getAllTrashItems().get(0).originalPath);
    }

    @Test
    public void groupsBySizeThenPartialThenFullHash() throws Exception {
        // 11 MiB is 11534336 bytes. Writing at big - 4 puts the 4-byte marker in the last bytes of
        // the file.
        long big = 11L * 1024 * 1024;
        // big1 and big2 are byte-identical: the same size, the same empty head and the same tail.
        File big1 = indexed(sparse(new File(dir, "big1.jpg"), big, big - 4, "TAIL"));
        File big2 = indexed(sparse(new File(dir, "big2.jpg"), big, big - 4, "TAIL"));
        // same first 64 KB, other tail: split only by the full hash
        indexed(sparse(new File(dir, "big3.jpg"), big, big - 4, "TAIX"));
        // other head: split by the partial hash
        indexed(sparse(new File(dir, "big4.jpg"), big, 0, "HEAD"));
        // 2000 bytes, enough to be compared, and a different size from every big file.
        String body = "s".repeat(2000);
        File small1 = indexed(write(new File(dir, "small1.jpg"), body));
        File small2 = indexed(write(new File(dir, "small2.jpg"), body));
        // 1024 bytes or less are never compared
        indexed(write(new File(dir, "tiny1.jpg"), "t".repeat(1024)));
        // Both tiny files are exactly 1024 bytes and identical, yet they must not form a group.
        indexed(write(new File(dir, "tiny2.jpg"), "t".repeat(1024)));

        List<List<String>> groups = groups(scan());

        // Two groups are expected: the matching big pair first, then the small pair.
        assertEquals(2, groups.size());
        assertEquals(List.of(big1.getAbsolutePath(), big2.getAbsolutePath()), groups.get(0));
        assertEquals(List.of(small1.getAbsolutePath(), small2.getAbsolutePath()), groups.get(1));
    }

    @Test
    public void reopeningShowsCachedResultsWithoutDeletedFiles() throws Exception {
        // "photo" repeated 500 times is 2500 bytes, and all three files share it.
        String body = "photo".repeat(500);
        File a = indexed(write(new File(dir, "a.jpg"), body));
        File b = indexed(write(new File(dir, "b.jpg"), body));
        File c = indexed(write(new File(dir, "c.jpg"), body));
        scan();
        // c is deleted after the scan, so any group shown afterwards can only come from stored
        // results.
        assertTrue(c.delete());

        // No scan is clicked here. A visible summary means the screen loaded the earlier results
        // by itself.
        DuplicateFinderFragment reopened = open(R.id.left_main_menu_duplicate_finder);
        waitFor(() -> reopened.requireView().findViewById(R.id.layout_summary).getVisibility() == View.VISIBLE);

        assertTrue(text(reopened, R.id.tv_last_scan_info).endsWith("(cached)"));
        // The cached group lists only a and b, because c no longer exists on disk.
        assertEquals(List.of(List.of(a.getAbsolutePath(), b.getAbsolutePath())), groups(reopened));
    }
}
