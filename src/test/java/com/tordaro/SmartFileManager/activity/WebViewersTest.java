/*
 * Opens an HTML file and a Markdown file from the explorer and checks how each viewer feeds its
 * WebView. The HTML viewer loads the file's own URI and shows it in the address field. The
 * Markdown viewer embeds the text as a JavaScript string in a page built from its bundled
 * template.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.IntentCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The HTML/SVG and Markdown viewers, opened from the explorer. */
@RunWith(RobolectricTestRunner.class)
public class WebViewersTest {
    @Test
    public void htmlViewerLoadsTheFileAndSharesItThroughTheFileProvider() throws Exception {
        File file = new File(ExplorerHost.storageDir("Documents"), "page.html");
        Files.write(file.toPath(), "<html><body><h1>Hi</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        HtmlViewerActivity activity = ExplorerHost.openFile(file);

        assertEquals(Uri.fromFile(file).toString(),
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(Uri.fromFile(file).toString(),
                ((TextView) activity.findViewById(R.id.urlInput)).getText().toString());

        // Share starts a chooser that carries the real share intent in EXTRA_INTENT. Its stream
        // URI must use the app's FileProvider authority, so it is a content URI rather than the
        // file URI loaded above, and it keeps the file name as its last segment.
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent.class);
        Uri shared = IntentCompat.getParcelableExtra(send, Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.tordaro.SmartFileManager.fileprovider", shared.getAuthority());
        assertEquals("page.html", shared.getLastPathSegment());
    }

    @Test
    public void markdownViewerPutsTheTextIntoItsTemplate() throws Exception {
        File file = new File(ExplorerHost.storageDir("Documents"), "README.md");
        // The sample holds a quoted word and a closing script tag, which are the two things that
        // could break out of a JavaScript string inside an HTML script block.
        Files.write(file.toPath(), "# Title\n\nSay \"hi\" </script>\n".getBytes(StandardCharsets.UTF_8));
        MarkdownViewerActivity activity = ExplorerHost.openFile(file);

        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // The base URL is the markdown asset folder, so relative script paths in the template,
        // such as marked.umd.js, resolve there.
        assertEquals("file:///android_asset/markdown/", page.baseUrl);
        // Quotes and newlines are backslash-escaped, and < and > become \x3c and \x3e, so the
        // embedded text cannot end the template's script element early.
        assertTrue(page.data, page.data.contains(
                "var markdownText = \"# Title\\n\\nSay \\\"hi\\\" \\x3c/script\\x3e\\n\";"));
        // The renderer the template loads is in the app's assets (marked, fetched at build time).
        assertTrue(page.data.contains("<script src=\"marked.umd.js\">"));
        try (InputStream in = activity.getAssets().open("markdown/marked.umd.js")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("parse"));
        }
    }
}
