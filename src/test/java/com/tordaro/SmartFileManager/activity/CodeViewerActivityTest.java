/*
 * Writes a UTF-8 JSON file into Documents, opens it through the explorer, and checks that
 * CodeViewerActivity shows its exact text and its absolute path.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CodeViewerActivityTest {
    @Test
    public void showsTheFilesText() throws Exception {
        // The é checks that the file is decoded as UTF-8, and the trailing newline must survive as
        // well.
        String json = "{\n  \"name\": \"café\",\n  \"size\": 3\n}\n";
        File file = new File(ExplorerHost.storageDir("Documents"), "data.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));

        CodeViewerActivity activity = ExplorerHost.openFile(file);
        TextView code = activity.findViewById(R.id.codeText);
        // The text arrives after the activity opens, so this waits until it is non-empty.
        ShellHost.waitFor(() -> code.getText().length() > 0);

        assertEquals(json, code.getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textPath)).getText().toString());
    }
}
