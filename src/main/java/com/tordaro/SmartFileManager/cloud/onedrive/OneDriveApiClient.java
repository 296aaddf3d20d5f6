/*
 * Makes blocking Microsoft Graph drive calls over HttpURLConnection, so callers must run them off
 * the main thread. Public methods build a path under baseUrl. open adds the bearer token and JSON
 * Accept header, request writes an optional body, and response reads the answer. Every non-2xx
 * status surfaces as an IOException carrying the HTTP code and Graph's error code and message. The
 * token is set separately through setAccessToken and read for each request; uploadChunk uses the
 * session URL as given and sends no token.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Microsoft Graph (OneDrive) REST 클라이언트
 * The base URL comes from the default preferences (PREF_GRAPH_URL), the real service by default.
 */
public class OneDriveApiClient {
    public static final String PREF_GRAPH_URL = "onedrive_graph_url";
    public static final String DEFAULT_GRAPH_URL = "https://graph.microsoft.com/v1.0";

    public interface OnProgressCallback {
        void onProgress(int progress);
    }

    private final String baseUrl;
    /**
     * volatile, so a token set on one thread is seen by worker threads making requests.
     */
    private volatile String accessToken;

    public OneDriveApiClient(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_GRAPH_URL, DEFAULT_GRAPH_URL);
        // One trailing slash is stripped because every path starts with "/", so ".../v1.0/"
        // becomes ".../v1.0".
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public JSONObject listChildren(String folderId) throws IOException {
        // A null or empty folderId lists the drive root, through item().
        return request("GET", item(folderId) + "/children", null, null);
    }

    public JSONObject getItemDetails(String itemId) throws IOException {
        return request("GET", item(itemId), null, null);
    }

    public JSONObject search(String query) throws IOException {
        // Quotes are doubled inside the q='...' literal before URL encoding; for example, it's
        // becomes it''s and then it%27%27s.
        return request("GET", "/me/drive/root/search(q='" + encode(query.replace("'", "''")) + "')", null, null);
    }

    public JSONObject getDriveInfo() throws IOException {
        return request("GET", "/me/drive", null, null);
    }

    public JSONObject getUserProfile() throws IOException {
        return request("GET", "/me", null, null);
    }

    public String getRootFolderId() throws IOException {
        // optString yields an empty string when the answer has no id.
        return request("GET", "/me/drive/root", null, null).optString("id");
    }

    public JSONObject uploadSmall(String parentId, String fileName, byte[] content) throws IOException {
        // Addresses the new file by name under its parent, items/{parent}:/{name}:/content, and
        // sends the whole content in one request body.
        return request("PUT", item(parentId) + ":/" + encode(fileName) + ":/content", content, "application/octet-stream");
    }

    public JSONObject createUploadSession(String parentId, String fileName) throws IOException {
        // An existing file with the same name is replaced, unlike createFolder, which renames on a
        // clash.
        JSONObject body = json("{\"item\":{\"@microsoft.graph.conflictBehavior\":\"replace\"}}");
        return request("POST", item(parentId) + ":/" + encode(fileName) + ":/createUploadSession", body);
    }

    /** Sends bytes start..end (inclusive) of total to an upload session; the session URL carries its own authorization. */
    public JSONObject uploadChunk(String uploadUrl, byte[] chunk, long start, long end, long total) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        // end is inclusive, so start 0 and end 327679 send 327680 bytes with "bytes
        // 0-327679/total"; chunk must hold at least that many bytes.
        conn.setFixedLengthStreamingMode((int) (end - start + 1));
        conn.setRequestProperty("Content-Range", "bytes " + start + "-" + end + "/" + total);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(chunk, 0, (int) (end - start + 1));
        }
        return response(conn);
    }

    public void downloadContent(String itemId, String localPath, OnProgressCallback callback) throws IOException {
        HttpURLConnection conn = open("GET", item(itemId) + "/content");
        int code = conn.getResponseCode();
        // For a non-2xx status, response throws with the service's error, so nothing is written to
        // localPath.
        if (code / 100 != 2) {
            response(conn);
            return;
        }
        // -1 when the server sends no length; progress then stays at 0.
        long total = conn.getContentLengthLong();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localPath)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // With a total of 20000, the first 8192 bytes give 40; the callback fires only
                // when this percentage changes.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (callback != null && progress != last) {
                    callback.onProgress(progress);
                    last = progress;
                }
            }
        }
    }

    public void deleteItem(String itemId) throws IOException {
        // The answer is discarded; a 204 reply parses to an empty object in response.
        request("DELETE", item(itemId), null, null);
    }

    public JSONObject updateItem(String itemId, JSONObject updates) throws IOException {
        return request("PATCH", item(itemId), updates);
    }

    public JSONObject createFolder(String parentId, String folderName) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", folderName);
            body.put("folder", new JSONObject());
            // rename lets the service choose a new name when one already exists.
            body.put("@microsoft.graph.conflictBehavior", "rename");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return request("POST", item(parentId) + "/children", body);
    }

    public JSONObject createSharingLink(String itemId) throws IOException {
        // Requests an anonymous view link.
        return request("POST", item(itemId) + "/createLink", json("{\"type\":\"view\",\"scope\":\"anonymous\"}"));
    }

    private static String item(String itemId) {
        // A null or empty id means the root; other ids are encoded so characters such as "!" stay
        // inside one path segment.
        return "/me/drive/items/" + (itemId == null || itemId.isEmpty() ? "root" : encode(itemId));
    }

    private static String encode(String segment) {
        try {
            // URLEncoder uses form encoding, turning spaces into "+", which a URL path treats as a
            // literal plus; so "my file.txt" becomes "my%20file.txt".
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) throws IOException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject request(String method, String path, JSONObject body) throws IOException {
        // body must not be null here; JSON is sent as UTF-8.
        return request(method, path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JSONObject request(String method, String path, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = open(method, path);
        if (body != null) {
            conn.setDoOutput(true);
            // Fixed-length mode sends the Content-Length header and streams the body without
            // buffering it again.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return response(conn);
    }

    private HttpURLConnection open(String method, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // HttpURLConnection has no PATCH on every platform; OneDrive accepts it tunnelled through POST.
        if (method.equals("PATCH")) {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        } else {
            conn.setRequestMethod(method);
        }
        // Without a token the request goes out with no Authorization header, and Graph's error is
        // passed on through response.
        if (accessToken != null) {
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }

    /** The JSON body of a 2xx answer (empty for 204); anything else throws with Graph's error message. */
    private static JSONObject response(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // getErrorStream can return null, which leaves text empty.
        InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
        String text = "";
        if (in != null) {
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                text = bytes.toString("UTF-8");
            }
        }
        conn.disconnect();
        if (code / 100 != 2) {
            // The HTTP status message is the fallback when the body is not Graph error JSON;
            // {"error":{"code":"itemNotFound",...}} on a 404 gives "HTTP 404 itemNotFound: ...".
            String message = conn.getResponseMessage();
            try {
                JSONObject error = new JSONObject(text).getJSONObject("error");
                message = error.optString("code") + ": " + error.optString("message");
            } catch (JSONException ignored) {
            }
            throw new IOException("HTTP " + code + " " + message);
        }
        // An empty 2xx body, as from a 204, gives an empty JSONObject instead of a parse error.
        return text.isEmpty() ? new JSONObject() : json(text);
    }
}
