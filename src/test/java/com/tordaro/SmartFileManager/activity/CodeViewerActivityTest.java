package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CodeViewerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheFilesText() throws Exception {
        String json = "{\n  \"name\": \"café\",\n  \"size\": 3\n}\n";
        File file = tmp.newFile("data.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeViewerActivity.class)
                .setData(Uri.fromFile(file)).putExtra("FILE_PATH", file.getAbsolutePath());

        CodeViewerActivity activity = Robolectric.buildActivity(CodeViewerActivity.class, intent).setup().get();
        TextView code = activity.findViewById(R.id.codeText);
        ViewerTestSupport.waitUntil(() -> code.getText().length() > 0);

        assertEquals(json, code.getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textPath)).getText().toString());
    }
}
