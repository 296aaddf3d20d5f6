/*
 * Builds a minimal one-page PDF and opens it through the explorer. It checks that
 * PdfReaderActivity loads the bundled PDF.js viewer with the document's URL. Its WebViewClient
 * must answer requests for the viewer page, the library and the document, all on HOST. Finally it
 * checks that a page report through the JavaScript bridge updates the page counter. get() makes a
 * bare GET request for the client to intercept, and body() reads a response to its end.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {
    /**
     * Every URL the viewer loads starts with this host, and the activity's client answers them.
     */
    private static final String HOST = "https://appassets.androidplatform.net";

    /** A one-page PDF saying "Hello", with a correct cross-reference table. */
    static byte[] onePagePdf() {
        // Object numbers come from position: entry i is written as object i + 1.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length 35 >>\nstream\nBT /F1 24 Tf 40 100 Td (Hello) Tj ET\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // "0 6" covers objects 0 to 5; entry 0 is the free head with generation 65535. Each entry
        // is exactly 20 bytes, trailing space included.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is appended, so it points at "N 0 obj"; the
            // first is 9, the length of "%PDF-1.4\n".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must be the byte offset of the "xref" line, which is the builder's length
        // here.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        // US_ASCII keeps one byte per character, so the character offsets above are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * A GET with no headers, not for the main frame and without a gesture.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static byte[] body(WebResourceResponse response) throws Exception {
        // A null response means the client did not handle that URL, and fails here.
        assertNotNull(response);
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void servesThePdfToTheBundledPdfJsViewerAndShowsItsPageCounter() throws Exception {
        byte[] pdf = onePagePdf();
        File file = new File(ExplorerHost.storageDir("Documents"), "report.pdf");
        Files.write(file.toPath(), pdf);
        PdfReaderActivity activity = ExplorerHost.openFile(file);

        assertEquals("report.pdf", ((TextView) activity.findViewById(R.id.textPath)).getText().toString());
        WebView web = activity.findViewById(R.id.pdfView);
        ShadowWebView shadow = shadowOf(web);
        // The document's own URL is percent-encoded into the viewer's file parameter.
        assertEquals(HOST + "/assets/pdfjs/web/viewer.html?file=" + Uri.encode(HOST + "/local/pdf"),
                shadow.getLastLoadedUrl());

        // The viewer page, PDF.js itself (fetched from npm at build time) and the document.
        String page = new String(body(shadow.getWebViewClient().shouldInterceptRequest(web,
                get(HOST + "/assets/pdfjs/web/viewer.html"))), StandardCharsets.UTF_8);
        assertTrue(page.contains("PDFViewerApplication"));
        assertTrue(body(shadow.getWebViewClient().shouldInterceptRequest(web,
                get(HOST + "/assets/pdfjs/build/pdf.min.mjs"))).length > 100_000);
        WebResourceResponse document = shadow.getWebViewClient().shouldInterceptRequest(web, get(HOST + "/local/pdf"));
        assertEquals("application/pdf", document.getMimeType());
        // The document is served byte for byte as written.
        assertArrayEquals(pdf, body(document));

        // PDF.js reports its pages through the bridge.
        ((PdfReaderActivity.JsBridge) shadow.getJavascriptInterface("AndroidBridge")).onPageChange(1, 1);
        // The counter changes through the main looper, so it is idled before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.tvCurrentPage)).getText().toString());
    }
}
