/*
 * Tests the recent files screen: files from the last week grouped under per-day header rows, text
 * search over them, and delete to trash through a row's options dialog. setUp computes local
 * midnight in epoch seconds, and the test places files relative to it so the day boundaries are
 * fixed. rows flattens the list into header and name strings, so one assertion checks grouping and
 * order together.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.confirmLatestDialog;
import static com.tordaro.SmartFileManager.ShellHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.DeviceMedia;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesFragmentTest {

    private long startOfToday;

    @Before
    public void setUp() throws Exception {
        ShellHost.resetTrash();
        DeviceMedia.mediaStore();
        // Calendar.getInstance and day() both use the default time zone, so the expected headers
        // line up with the same local days.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are never cleared, but dividing by 1000 drops them, so startOfToday is
        // exactly midnight in seconds.
        startOfToday = c.getTimeInMillis() / 1000;
    }

    private static String day(long epochSeconds) {
        // Converts seconds back to milliseconds for Date; headers are expected in yyyy-MM-dd form.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(epochSeconds * 1000));
    }

    /** The visible rows: a date header shows its day, a file row its name. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A header row has dateTextView and a file row has fileNameTextView; the one a row
            // lacks comes back null.
            TextView header = row(list, i).findViewById(R.id.dateTextView);
            TextView name = row(list, i).findViewById(R.id.fileNameTextView);
            out.add(header != null ? "# " + header.getText() : name.getText().toString());
        }
        return out;
    }

    @Test
    public void groupsTheLastWeekByDayThenSearchesAndDeletesToTrash() throws Exception {
        // 86400 seconds per day, so this is midnight two days ago; earlier.pdf lands 30 s after
        // it.
        long twoDaysAgo = startOfToday - 2 * 86400;
        // Ten days old, outside the last week, so it must not appear.
        DeviceMedia.addMedia("Download/", "old.txt", "old", startOfToday - 10 * 86400);
        File earlier = DeviceMedia.addMedia("Download/", "earlier.pdf", "pdf", twoDaysAgo + 30);
        DeviceMedia.addMedia("DCIM/", "first.jpg", "jpg", startOfToday + 10);
        DeviceMedia.addMedia("Download/", "second.txt", "txt", startOfToday + 20);

        RecentFilesFragment screen = ShellHost.open(R.id.left_main_menu_07);
        RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
        // Five rows: two day headers and three files, with old.txt left out.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Newest day first; within today, second.txt (midnight + 20 s) comes before first.jpg (+
        // 10 s).
        assertEquals(List.of("# " + day(startOfToday), "second.txt", "first.jpg",
                "# " + day(twoDaysAgo), "earlier.pdf"), rows(list));

        EditText search = screen.requireView().findViewById(R.id.searchEditText);
        // The upper-case query matches earlier.pdf, and the header rows drop out of filtered
        // results.
        search.setText("PDF");
        ShellHost.idle();
        assertEquals(List.of("earlier.pdf"), rows(list));

        // Options, Delete, confirm: the file goes to the trash and its day header goes too.
        search.setText("");
        // Clearing the search brings back all five rows, which puts earlier.pdf at index 4.
        ShellHost.idle();
        row(list, 4).findViewById(R.id.moreOptionsButton).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 2 of the options list; the next step expects the delete confirmation
        // dialog.
        options.getListView().performItemClick(null, 2, 2);
        ShellHost.idle();
        confirmLatestDialog();
        // Three rows are left, because the emptied day's header goes along with the file.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(earlier.exists());
        TrashManager trash = TrashManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(earlier.getPath(), trash.getAllTrashItems().get(0).originalPath);
        assertTrue(rows(list).get(0).startsWith("# "));
    }
}
