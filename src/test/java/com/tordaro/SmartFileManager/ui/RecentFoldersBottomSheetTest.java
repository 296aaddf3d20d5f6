package com.tordaro.SmartFileManager.ui;

import static com.tordaro.SmartFileManager.ScreenHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ScreenHost;
import com.tordaro.SmartFileManager.util.ExplorerRecentPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentFoldersBottomSheetTest {

    @Test
    public void listsTheFoldersTheExplorerVisitedNewestFirstAndHandsOnThePick() {
        Context app = RuntimeEnvironment.getApplication();
        ExplorerRecentPaths.push(app, "/storage/emulated/0/DCIM");
        ExplorerRecentPaths.push(app, "/storage/emulated/0/Download");

        RecentFoldersBottomSheet sheet = RecentFoldersBottomSheet.newInstance();
        List<String> picked = new ArrayList<>();
        sheet.setOnPickListener(picked::add);
        sheet.show(ScreenHost.host().getSupportFragmentManager(), "recent_folders");
        ScreenHost.idle();

        RecyclerView list = sheet.requireView().findViewById(R.id.recentFoldersList);
        assertEquals("Download", ((TextView) row(list, 0).findViewById(R.id.recentFolderName)).getText());
        row(list, 1).performClick();
        ScreenHost.idle();
        assertEquals(List.of("/storage/emulated/0/DCIM"), picked);
        assertFalse(sheet.isAdded());
    }
}
