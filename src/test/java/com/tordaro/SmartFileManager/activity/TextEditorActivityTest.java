package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.tordaro.SmartFileManager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String RUSSIAN = "Съешь же ещё этих мягких французских булок, да выпей чаю.\n"
            + "\tВ чащах юга жил бы цитрус? Да, но фальшивый экземпляр!\n"
            + "Широкая электрификация южных губерний даст мощный толчок подъёму сельского хозяйства.\n";

    /** Opens the editor the way the explorer does: the file's Uri as data. */
    private TextEditorActivity open(File file) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TextEditorActivity.class)
                .setData(Uri.fromFile(file));
        return Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
    }

    private static EditText loaded(TextEditorActivity activity) throws InterruptedException {
        EditText editor = activity.findViewById(R.id.textViewer);
        ViewerTestSupport.waitUntil(() -> editor.getText().length() > 0);
        return editor;
    }

    @Test
    public void editsAndSavesOnBackInTheFilesCharsetKeepingItsLines() throws Exception {
        Charset cp1251 = Charset.forName("windows-1251");
        File file = tmp.newFile("notes.txt");
        Files.write(file.toPath(), RUSSIAN.getBytes(cp1251));

        TextEditorActivity activity = open(file);
        EditText editor = loaded(activity);
        assertEquals(RUSSIAN, editor.getText().toString());

        editor.append("Новая строка\n");
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(RUSSIAN + "Новая строка\n", new String(Files.readAllBytes(file.toPath()), cp1251));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detectsEachFilesCharset() throws Exception {
        String japanese = "吾輩は猫である。名前はまだ無い。\nどこで生れたかとんと見当がつかぬ。\n"
                + "何でも薄暗いじめじめした所でニャーニャー泣いていた事だけは記憶している。\n";
        String[] charsets = {"Shift_JIS", "UTF-8"};
        for (String charset : charsets) {
            File file = tmp.newFile("neko-" + charset + ".txt");
            Files.write(file.toPath(), japanese.getBytes(charset));
            assertEquals(charset, japanese, loaded(open(file)).getText().toString());
        }
    }

    @Test
    public void showsAtMostTwoHundredThousandCharactersAndClosesUnchangedWithoutPrompt() throws Exception {
        File file = tmp.newFile("big.log");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 250; i++) text.append("a".repeat(999)).append('\n');
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));

        TextEditorActivity activity = open(file);
        assertEquals(200_000, loaded(activity).getText().length());
        assertEquals(activity.getString(R.string.text_document_too_long), ShadowToast.getTextOfLatestToast());

        ShadowDialog.reset();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
