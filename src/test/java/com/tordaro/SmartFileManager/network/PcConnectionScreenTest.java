/*
 * Drives the PC-connection web server over real HTTP, making requests the way its page and a
 * browser do. http sends one request, carries the session cookie from one response to the next,
 * and reduces the reply to "status body", reporting a 303 by its Location. form and chunk build
 * urlencoded and multipart bodies on top of it. The first test starts the server from the screen,
 * logs in, browses, downloads, uploads in chunks and logs out. The second starts a WebFileServer
 * directly with an upload limit to check refused uploads, paths outside storage and session
 * expiry.
 */
package com.tordaro.SmartFileManager.network;

import static com.tordaro.SmartFileManager.network.NetworkTestHost.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.PCConnectionFragment;
import com.tordaro.SmartFileManager.server.WebFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The PC-connection web server, driven with HTTP requests as its page and a browser make them. */
@RunWith(RobolectricTestRunner.class)
public class PcConnectionScreenTest {
    private String base;
    /**
     * Only the name=value part of the latest Set-Cookie; http sends it back on every later
     * request, which keeps the login session.
     */
    private String cookie;

    private static String enc(String s) throws Exception {
        // URLEncoder writes spaces as '+', which a path decoder would keep as a plus; switching
        // them to %20 touches only spaces, because a literal '+' is already encoded as %2B. For
        // example, "up load" becomes up%20load and "a+b%.txt" becomes a%2Bb%25.txt.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /** One request; answers "status body" with redirects not followed, keeping the session cookie. */
    private String http(String method, String path, String contentType, byte[] body, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so tests can assert the 303 and its target, such as /login.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (range != null) c.setRequestProperty("Range", range);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        // split keeps the cookie's name=value and drops attributes such as Path.
        if (setCookie != null) cookie = setCookie.split(";")[0];
        if (status == 303) return status + " " + c.getHeaderField("Location");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Statuses of 400 and above put the body on the error stream, which can be null for an
        // empty reply.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(bytes);
        }
        return status + " " + bytes.toString(StandardCharsets.UTF_8.name());
    }

    private String form(String path, String body) throws Exception {
        return http("POST", path, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** One chunk as the page's FormData sends it. */
    private String chunk(String dir, String name, int index, int total, byte[] data) throws Exception {
        // The boundary differs per chunk index; it only has to be absent from the body it
        // delimits.
        String b = "----chunk" + index;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // totalSize is fixed at 6 and fileId at f1.x, matching the two 3-byte chunks of the first
        // test; every chunk of the file carries the same fileId.
        String[][] fields = {{"filename", name}, {"path", dir}, {"chunkIndex", "" + index},
                {"totalChunks", "" + total}, {"totalSize", "6"}, {"fileId", "f1.x"}};
        for (String[] f : fields) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The data part follows the fields, and the body ends with the closing boundary, the
        // boundary followed by two dashes.
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"blob\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return http("POST", "/api/upload-chunk", "multipart/form-data; boundary=" + b, out.toByteArray(), null);
    }

    @Test
    public void startServerLogInBrowseDownloadUploadAndLogOut() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File docs = new File(storage, "docs");
        docs.mkdirs();
        Files.write(new File(docs, "a+b%.txt").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));

        PCConnectionFragment fragment = NetworkTestHost.open(R.id.left_main_menu_pc_connection);
        View view = fragment.requireView();
        view.findViewById(R.id.btnStartStop).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("Pass+word%1");
        dialog.findViewById(R.id.btnStartServer).performClick();
        ShellHost.idle();
        base = ((TextView) view.findViewById(R.id.tvServerAddress)).getText().toString();
        // Only the start is checked: the address must use the Wi-Fi IP set by NetworkTestHost, and
        // the port must begin with 80.
        assertTrue(base, base.startsWith("http://" + NetworkTestHost.WIFI_IP + ":80"));
        assertNotNull(((ImageView) view.findViewById(R.id.ivQrCode)).getDrawable());
        view.findViewById(R.id.btnCopyUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("303 /login", http("GET", "/", null, null, null));
        assertTrue(form("/login", "password=wrong").contains("Invalid password"));
        // URLEncoder turns the password into Pass%2Bword%251; a correct login redirects to / and
        // sets the session cookie that http keeps.
        assertEquals("303 /", form("/login", "password=" + URLEncoder.encode("Pass+word%1", "UTF-8")));
        // The screen's activity log is expected to reach at least two entries after these
        // requests.
        ShellHost.waitFor("client logged", () -> ((androidx.recyclerview.widget.RecyclerView)
                view.findViewById(R.id.rvActivityLog)).getAdapter().getItemCount() >= 2);

        // Browse, download whole and by range: names with '+' and '%' survive.
        String list = http("GET", "/api/files?path=" + enc("docs"), null, null, null);
        assertTrue(list, list.startsWith("200 ") && list.contains("\"name\":\"a+b%.txt\""));
        assertEquals("200 0123456789", http("GET", "/download/" + enc("docs/a+b%.txt"), null, null, null));
        // bytes=3-6 is inclusive, so the reply is 206 with the four characters at positions 3 to 6
        // of 0123456789.
        assertEquals("206 3456", http("GET", "/download/" + enc("docs/a+b%.txt"), null, null, "bytes=3-6"));

        // New folder and a chunked upload into it.
        assertEquals("200 {\"success\":true}", form("/api/mkdir", "path=docs&name=" + enc("new+1%")));
        assertTrue(new File(docs, "new+1%").isDirectory());
        // Chunk 0 of 2 leaves the upload incomplete; chunk 1 completes it, and the file joins abc
        // and def in index order.
        assertTrue(chunk("docs/new+1%", "up load.txt", 0, 2, "abc".getBytes()).contains("\"complete\":false"));
        assertTrue(chunk("docs/new+1%", "up load.txt", 1, 2, "def".getBytes()).contains("\"complete\":true"));
        assertEquals("abcdef", new String(Files.readAllBytes(new File(docs, "new+1%/up load.txt").toPath()), StandardCharsets.UTF_8));

        assertEquals("303 /login", http("GET", "/logout", null, null, null));
        // After logout the old cookie no longer opens the API, so this request is also redirected
        // to login.
        assertEquals("303 /login", http("GET", "/api/files", null, null, null));

        // Stop from the screen.
        view.findViewById(R.id.btnStartStop).performClick();
        // While the server runs, the same button opens a dialog whose stop button ends it; the
        // info panel is then hidden.
        latestDialog().findViewById(R.id.btnStop).performClick();
        ShellHost.idle();
        assertEquals(View.GONE, view.findViewById(R.id.layoutServerInfo).getVisibility());
    }

    @Test
    public void uploadLimitOutsideRootAndSessionExpiry() throws Exception {
        int port;
        // Binds port 0 to get a free port, then closes the probe so the server can bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File storage = Environment.getExternalStorageDirectory();
        File outside = Files.createTempDirectory("outside").toFile();
        // A symbolic link inside storage that points outside it; listing through the link must be
        // refused with 403.
        Files.createSymbolicLink(new File(storage, "link").toPath(), outside.toPath());
        WebFileServer server = new WebFileServer(RuntimeEnvironment.getApplication(), port, "password1", "127.0.0.1");
        // A 4-byte limit, so the 5-byte chunk below is over it and nothing is written.
        server.setMaxUploadSize(4);
        server.start();
        try {
            base = "http://127.0.0.1:" + port;
            form("/login", "password=password1");
            assertTrue(chunk("", "big.bin", 0, 1, "12345".getBytes()).startsWith("403 "));
            assertTrue(!new File(storage, "big.bin").exists());
            assertTrue(http("GET", "/api/files?path=link", null, null, null).startsWith("403 "));
            // Climbing above the root with ../.. is not refused; it is reported as the root, whose
            // path is empty.
            assertTrue(http("GET", "/api/files?path=" + enc("../.."), null, null, null).contains("\"path\":\"\""));

            // Moves every session back 31 minutes, or 1,860,000 ms, which the test expects to be
            // past the session lifetime, so the next request is redirected to login.
            server.extendAllSessions(-31 * 60 * 1000L);
            assertEquals("303 /login", http("GET", "/api/session-time", null, null, null));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound to the
            // port.
            server.stop();
        }
    }
}
