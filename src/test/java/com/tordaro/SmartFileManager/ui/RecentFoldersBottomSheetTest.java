/*
 * Pushes two folder paths into ExplorerRecentPaths, then long-presses the home screen's explorer
 * shortcut to open RecentFoldersBottomSheet. The test checks that the folder pushed last is the
 * first row. It also checks that tapping a row opens the next screen with that folder in its
 * SHORTCUTSPATH argument, and that the sheet is then dismissed.
 */
package com.tordaro.SmartFileManager.ui;

import static com.tordaro.SmartFileManager.ShellHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.util.ExplorerRecentPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentFoldersBottomSheetTest {

    @Test
    public void listsTheFoldersTheExplorerVisitedNewestFirstAndOpensThePick() {
        Context app = RuntimeEnvironment.getApplication();
        ExplorerRecentPaths.push(app, "/storage/emulated/0/DCIM");
        // Pushed last, so it is expected at row 0; DCIM is row 1.
        ExplorerRecentPaths.push(app, "/storage/emulated/0/Download");

        // The home screen's explorer shortcut, long-pressed, shows the sheet.
        MainActivity activity = ShellHost.start().get();
        Fragment home = ShellHost.screen(activity);
        home.requireView().findViewById(R.id.quickExplorer).performLongClick();
        // Runs pending main-thread work so the sheet is attached before it is looked up by its
        // tag.
        ShellHost.idle();
        RecentFoldersBottomSheet sheet = (RecentFoldersBottomSheet)
                home.getChildFragmentManager().findFragmentByTag("RecentFoldersBottomSheet");

        RecyclerView list = sheet.requireView().findViewById(R.id.recentFoldersList);
        // A row shows only the folder's last path segment, not the full path.
        assertEquals("Download", ((TextView) row(list, 0).findViewById(R.id.recentFolderName)).getText());
        row(list, 1).performClick();
        ShellHost.idle();
        assertEquals("/storage/emulated/0/DCIM",
                ShellHost.screen(activity).requireArguments().getString("SHORTCUTSPATH"));
        assertFalse(sheet.isAdded());
    }
}
