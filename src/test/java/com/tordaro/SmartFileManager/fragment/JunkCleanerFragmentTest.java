/*
 * Seeds one file for each junk category, plus one file that must survive, then runs the junk
 * cleaner's scan and clean through the real screen. The junk array is ordered like the category
 * rows, so row i must list junk[i]. After cleaning, every junk file is gone from disk, but only
 * the APK is recorded in the trash, with its original path.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.*;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.trash.TrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scanFindsJunkInEachCategoryAndCleanSendsOnlyApksToTrash() throws Exception {
        // The trash is reset first, so the single-item assertion below counts only what this clean
        // produced.
        resetTrash();
        File cache = write(new File(context.getCacheDir(), "img.cache"), "cache");
        File temp = write(new File(storage(), "Documents/report.TMP"), "temp");
        File empty = new File(storage(), "Old/empty");
        // The empty directory is a category of its own; mkdirs must succeed or the scan would have
        // nothing to find there.
        assertTrue(empty.mkdirs());
        File thumb = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".thumbnails/t1.jpg"), "thumb");
        File log = write(new File(storage(), "Logs/app.log"), "log");
        File apk = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "old.apk"), "apk");
        File keep = write(new File(storage(), "Documents/notes.txt"), "keep");
        // The index order matches the six category rows checked below: cache, temp, empty folder,
        // thumbnail, log, APK.
        File[] junk = {cache, temp, empty, thumb, log, apk};

        JunkCleanerFragment screen = open(R.id.left_main_menu_junk_cleaner);
        screen.requireView().findViewById(R.id.btn_scan).performClick();
        // The scan button is enabled again once the scan ends, and the test uses that as its
        // completion signal.
        waitFor(() -> screen.requireView().findViewById(R.id.btn_scan).isEnabled());

        RecyclerView list = screen.requireView().findViewById(R.id.recycler_categories);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            // Clicking the header expands the category, so the children of layout_files are there
            // to read.
            row(list, i).findViewById(R.id.layout_header).performClick();
            LinearLayout files = row(list, i).findViewById(R.id.layout_files);
            List<String> names = new ArrayList<>();
            for (int j = 0; j < files.getChildCount(); j++) {
                names.add(((TextView) files.getChildAt(j).findViewById(R.id.tv_file_name)).getText().toString());
            }
            assertTrue(names + " lacks " + junk[i].getName(), names.contains(junk[i].getName()));
        }

        screen.requireView().findViewById(R.id.btn_clean).performClick();
        confirmLatestDialog();
        // Three conditions at once (APK gone, scan button back, progress hidden), so the checks
        // below never run in the middle of a clean.
        waitFor(() -> !apk.exists() && screen.requireView().findViewById(R.id.btn_scan).isEnabled()
                && screen.requireView().findViewById(R.id.layout_progress).getVisibility() == View.GONE);

        for (File f : junk) assertFalse(f.getPath(), f.exists());
        // notes.txt sits in the same folder as report.TMP, so its survival shows the clean removes
        // the matched files, not their folder.
        assertTrue(keep.exists());
        List<TrashManager.TrashItem> trash = TrashManager.getInstance(context).getAllTrashItems();
        // One entry only: the other five kinds are removed without a trash record.
        assertEquals(1, trash.size());
        assertEquals(apk.getAbsolutePath(), trash.get(0).originalPath);
    }
}
