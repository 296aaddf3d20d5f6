/*
 * Checks the large file finder against MediaRows installed as the media provider. The index is
 * seeded with four sparse files whose sizes straddle ten megabytes. setUp runs one scan and waits
 * for the loading indicator to hide. The tests then read the count label and row names, change the
 * spinners without scanning again, and delete through a row's popup menu.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.*;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LargeFileFinderFragmentTest {

    /**
     * All sizes are built from this; 10 * MB - 1 sits one byte under ten megabytes.
     */
    private static final long MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    private LargeFileFinderFragment screen;

    @Before
    public void setUp() throws Exception {
        // The provider must be installed before add, because rows are inserted through the content
        // resolver.
        MediaRows.install();
        resetTrash();
        File dir = new File(storage(), "Download");
        // A sparse file gets the full length without writing every byte, and add stores
        // file.length() as the indexed size.
        MediaRows.add(context, sparse(new File(dir, "movie.mp4"), 20 * MB, 0, "m"), "video/mp4",
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // MediaStore types archives and APKs as MEDIA_TYPE_NONE
        MediaRows.add(context, sparse(new File(dir, "app.apk"), 12 * MB, 0, "a"),
                "application/vnd.android.package-archive", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        MediaRows.add(context, sparse(new File(dir, "backup.zip"), 60 * MB, 0, "z"), "application/zip",
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        // 10 * MB - 1 = 10485759 bytes, one short of 10485760, so clip.mp4 must not be listed.
        MediaRows.add(context, sparse(new File(dir, "clip.mp4"), 10 * MB - 1, 0, "c"), "video/mp4",
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);

        screen = open(R.id.left_main_menu_large_files);
        screen.requireView().findViewById(R.id.btn_scan).performClick();
        // progress_loading going to GONE marks the end of the scan; every test starts from these
        // results.
        waitFor(() -> screen.requireView().findViewById(R.id.progress_loading).getVisibility() == View.GONE);
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.requireView().findViewById(spinner)).setSelection(position);
        // The spinner's selection callback runs on the main looper; idle lets the list filter
        // again before it is read.
        idle();
    }

    private String name(int position) {
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_large_files);
        return ((android.widget.TextView) row(list, position).findViewById(R.id.tv_file_name)).getText().toString();
    }

    @Test
    public void scanListsFilesOfTenMegabytesAndMoreLargestFirst() {
        // Three of the four files: clip.mp4 is left out. The label reads "files" even for a count
        // of one, as the next test shows.
        assertEquals("3 large files found", text(screen, R.id.tv_file_count));
        // Largest first: 60 MB, then 20 MB, then 12 MB.
        assertEquals("backup.zip", name(0));
        assertEquals("movie.mp4", name(1));
        assertEquals("app.apk", name(2));
    }

    @Test
    public void sizeAndTypeFiltersNarrowTheCachedScan() {
        // Type position 4 leaves only app.apk, though backup.zip has the same MEDIA_TYPE_NONE, so
        // this filter tells them apart by something besides media type.
        select(R.id.spinner_file_type, 4);
        assertEquals("1 large files found", text(screen, R.id.tv_file_count));
        assertEquals("app.apk", name(0));

        select(R.id.spinner_file_type, 0);
        // The type is reset to position 0 first, so only the size filter applies; size position 1
        // keeps the 60 MB zip and drops the 20 MB movie.
        select(R.id.spinner_min_size, 1);
        assertEquals("1 large files found", text(screen, R.id.tv_file_count));
        assertEquals("backup.zip", name(0));

        select(R.id.spinner_min_size, 2);
        // Size position 2 drops all three files, and the empty layout is shown in place of the
        // list.
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void deleteFromTheFileMenuMovesTheFileToTrash() {
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_large_files);
        // Row 1 is movie.mp4 in largest-first order; a long press opens its PopupMenu.
        row(list, 1).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the popup's listener directly with the item whose id is 7; the next step expects
        // the delete confirmation dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(7));
        confirmLatestDialog();

        File movie = new File(storage(), "Download/movie.mp4");
        // The count dropping to two marks the end of the delete.
        waitFor(() -> "2 large files found".equals(text(screen, R.id.tv_file_count)));
        assertFalse(movie.exists());
        // Index 0 works because setUp reset the trash, leaving the movie as the only entry.
        assertEquals(movie.getAbsolutePath(), TrashManager.getInstance(context).getAllTrashItems().get(0).originalPath);
    }
}
