/*
 * Exercises the two-pane screen: copy and move between panes, name comparison highlights, panel
 * swap and bulk selection. setUp makes src with a.txt and b.txt, and dst with c.txt. It then opens
 * dst in the right pane before src in the left. The helpers find rows by their shown name and wait
 * for them, and each action idles the looper before the next step reads state.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.*;
import static com.tordaro.SmartFileManager.fragment.ToolScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.splitview.FilePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplitViewFragmentTest {

    private SplitViewFragment screen;
    private FilePanel left;
    private FilePanel right;
    private File src;
    private File dst;

    @Before
    public void setUp() throws Exception {
        src = new File(storage(), "src");
        dst = new File(storage(), "dst");
        write(new File(src, "a.txt"), "a");
        write(new File(src, "b.txt"), "b");
        write(new File(dst, "c.txt"), "c");
        screen = open(R.id.left_main_menu_split_view);
        left = screen.requireView().findViewById(R.id.leftPanel);
        right = screen.requireView().findViewById(R.id.rightPanel);
        // The right pane is opened first, so the left pane is the one last tapped when each test
        // begins.
        tap(right, "dst");
        tap(left, "src");
    }

    /**
     * Hides ShellHost.row for this class; it polls until a row with the name is bound, then looks
     * it up again to return it.
     */
    private static View row(FilePanel panel, String name) {
        waitFor(() -> find(panel, name) != null);
        return find(panel, name);
    }

    private static View find(FilePanel panel, String name) {
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Qualified because this class's own row(FilePanel, String) hides the static import.
            View row = ShellHost.row(list, i);
            // Exact match on the shown name; the loop returns null when no bound row has it.
            if (name.equals(((TextView) row.findViewById(R.id.tvFileName)).getText().toString())) return row;
        }
        return null;
    }

    private static void tap(FilePanel panel, String name) {
        row(panel, name).performClick();
        idle();
    }

    private static void check(FilePanel panel, String name) {
        // Clicks the checkbox area, which selects the row, whereas tap opens it, as the directory
        // taps in setUp show.
        row(panel, name).findViewById(R.id.checkboxContainer).performClick();
        idle();
    }

    private void press(int button) {
        screen.requireView().findViewById(button).performClick();
        idle();
    }

    /**
     * Waits for the end of a copy or move as the user sees it (the progress overlay gone): the end
     * deselects both panes, which must not undo the next selection.
     */
    private void finished(BooleanSupplier done) {
        waitFor(() -> screen.requireView().findViewById(R.id.progressOverlay).getVisibility() == View.GONE
                && done.getAsBoolean());
    }

    @Test
    public void copyAndMoveTheSelectionToTheOtherPane() {
        check(left, "a.txt");
        press(R.id.btnCopy);
        finished(() -> new File(dst, "a.txt").exists());

        // dst already holds a.txt, so the second copy is named with " (1)" placed before the
        // extension.
        check(left, "a.txt");
        press(R.id.btnCopy);
        finished(() -> new File(dst, "a (1).txt").exists());

        check(left, "b.txt");
        press(R.id.btnMove);
        // A move asks for confirmation, and ShellHost.press clicks that dialog's positive button.
        ShellHost.press(DialogInterface.BUTTON_POSITIVE);
        finished(() -> new File(dst, "b.txt").exists() && !new File(src, "b.txt").exists());
        // a.txt was only copied, so it is still in src.
        assertTrue(new File(src, "a.txt").exists());

        // the right pane is active once touched: its selection goes left
        tap(right, "c.txt");
        press(R.id.btnCopy);
        // c.txt landing in src shows the copy direction follows the active pane.
        finished(() -> new File(src, "c.txt").exists());
    }

    @Test
    public void compareHighlightsOneSidedAndCommonNames() throws Exception {
        // dst gets its own a.txt with different content; the COMMON result below shows compare
        // goes by name, not content.
        write(new File(dst, "a.txt"), "other");
        // The right pane does not list the new file until refreshed; row then waits for it to
        // appear.
        right.refresh();
        row(right, "a.txt");
        press(R.id.btnCompare);

        assertEquals(FilePanel.HIGHLIGHT_COMMON, left.getHighlightType(new File(src, "a.txt")));
        assertEquals(FilePanel.HIGHLIGHT_UNIQUE, left.getHighlightType(new File(src, "b.txt")));
        assertEquals(FilePanel.HIGHLIGHT_UNIQUE, right.getHighlightType(new File(dst, "c.txt")));
        assertEquals(View.VISIBLE, row(right, "c.txt").findViewById(R.id.highlightIndicator).getVisibility());

        // both panes on dst: a second comparison finds every name on both sides
        left.findViewById(R.id.btnGoUp).performClick();
        tap(left, "dst");
        // Waits for both the directory change and its listing, or compare would run on the old
        // contents.
        waitFor(() -> dst.equals(left.getCurrentDirectory()) && find(left, "c.txt") != null);
        press(R.id.btnCompare);
        // With both panes on dst, c.txt is now common.
        assertEquals(FilePanel.HIGHLIGHT_COMMON, right.getHighlightType(new File(dst, "c.txt")));
    }

    @Test
    public void swapSelectAllAndDeselectAll() {
        press(R.id.btnSwapPanels);
        // The swap exchanges directories, and the left pane's path label updating marks it done.
        waitFor(() -> dst.getAbsolutePath().equals(((TextView) left.findViewById(R.id.tvCurrentPath)).getText().toString()));
        assertEquals(src, right.getCurrentDirectory());

        press(R.id.btnSelectAll);
        // Only one file is selected, because the left pane now shows dst, which holds just c.txt.
        assertEquals(1, left.getSelectedFiles().size());
        press(R.id.btnDeselectAll);
        assertTrue(left.getSelectedFiles().isEmpty());
        assertFalse(right.isActive());
    }
}
