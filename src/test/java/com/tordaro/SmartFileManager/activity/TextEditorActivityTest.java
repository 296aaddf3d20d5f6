/*
 * Checks the text editor under Robolectric: each test writes a file into a storage folder, opens
 * it through the explorer host and reads the editor view once it has text. The cases are charset
 * detection and write-back (EUC-KR, Shift_JIS, UTF-8), the save prompt the back key raises after
 * an edit, and the 200,000-character display cap, after which closing the unedited editor shows no
 * prompt.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    private static final String KOREAN = "다람쥐 헌 쳇바퀴에 타고파.\n"
            + "\t키스의 고유조건은 입술끼리 만나야 하고 특별한 기술은 필요치 않다.\n"
            + "동해 물과 백두산이 마르고 닳도록 하느님이 보우하사 우리나라 만세.\n";

    /**
     * Loading is asynchronous, so this waits until the view holds some text; an empty file would
     * keep that condition false.
     */
    private static EditText loaded(TextEditorActivity activity) throws InterruptedException {
        EditText editor = activity.findViewById(R.id.textViewer);
        ShellHost.waitFor(() -> editor.getText().length() > 0);
        return editor;
    }

    @Test
    public void editsAndSavesOnBackInTheFilesCharsetKeepingItsLines() throws Exception {
        // Writing EUC-KR bytes means the test passes only if the editor detects that charset on
        // load and saves back in it.
        Charset eucKr = Charset.forName("EUC-KR");
        File file = new File(ExplorerHost.storageDir("Documents"), "notes.txt");
        Files.write(file.toPath(), KOREAN.getBytes(eucKr));

        TextEditorActivity activity = ExplorerHost.openFile(file);
        EditText editor = loaded(activity);
        assertEquals(KOREAN, editor.getText().toString());

        editor.append("새 줄\n");
        // After an edit, back shows a prompt whose positive button saves; idling the main looper
        // lets the save and the finish complete before the file is read.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(KOREAN + "새 줄\n", new String(Files.readAllBytes(file.toPath()), eucKr));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectsEachFilesCharset() throws Exception {
        String japanese = "吾輩は猫である。名前はまだ無い。\nどこで生れたかとんと見当がつかぬ。\n"
                + "何でも薄暗いじめじめした所でニャーニャー泣いていた事だけは記憶している。\n";
        // Each charset gets its own file name, and the charset is the assertion message, so a
        // failure names the encoding that was misread.
        String[] charsets = {"Shift_JIS", "UTF-8"};
        for (String charset : charsets) {
            File file = new File(ExplorerHost.storageDir("Documents"), "neko-" + charset + ".txt");
            Files.write(file.toPath(), japanese.getBytes(charset));
            assertEquals(charset, japanese, loaded(ExplorerHost.openFile(file)).getText().toString());
        }
    }

    @Test
    public void showsAtMostTwoHundredThousandCharactersAndClosesUnchangedWithoutPrompt() throws Exception {
        File file = new File(ExplorerHost.storageDir("Documents"), "big.log");
        StringBuilder text = new StringBuilder();
        // 250 lines of 999 letters plus a newline come to 250,000 characters, so the editor shows
        // only the first 200,000 and toasts that the text is too long.
        for (int i = 0; i < 250; i++) text.append("a".repeat(999)).append('\n');
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));

        TextEditorActivity activity = ExplorerHost.openFile(file);
        assertEquals(200_000, loaded(activity).getText().length());
        assertEquals(activity.getString(R.string.text_document_too_long), ShadowToast.getTextOfLatestToast());

        // Clearing the recorded dialogs first makes a null latest dialog prove that back closed
        // the unedited editor without a prompt.
        ShadowDialog.reset();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
