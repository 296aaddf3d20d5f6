/*
 * Runs an embedded NanoHTTPD server that lets a browser on the local network log in with a
 * password and then list, download, upload and create or delete folders and files under a root
 * directory taken from FileUtils. Each request goes through serve, which answers icon and login
 * routes first, checks the session cookie against the in-memory session map, and then dispatches
 * to the page, API or download handlers. Client paths are normalized by sanitizePath and confirmed
 * with isPathWithinRoot before any file is touched. Chunked uploads are appended to cache files
 * with an "upload_" prefix, which start and stop clear. An optional listener hears of logins,
 * transfers, start, stop and errors.
 */
package com.tordaro.SmartFileManager.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BundleBuilder;
import unnamed.ExceptionMessages;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import unnamed.LogBuilder;
import unnamed.LogMessages;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Embedded web file server
 * Web file server with password authentication
 * - 30 minute session timeout with auto-logout
 * - Max connections and upload size configurable
 */
public class WebFileServer extends NanoHTTPD {

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "WebFileServer";
    private static final String LOG_TAG2 = "FM";
    private static final String APP_ICON_URL = "/app-icon.png?v=89";
    /**
     * Holds the PNG bytes of the rendered launcher icon. The first serveAppIcon call fills it, and
     * every later icon request reuses it for the life of this server object.
     */
    private byte[] cachedAppIconPng = null;

    // Session timeout: 30 minutes
    private static final int SESSION_TIMEOUT_MS = 30 * 60 * 1000;

    // default settings
    private static final int DEFAULT_MAX_CONNECTIONS = 1;
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes. handleUploadChunk compares the accumulated part file
     * plus the incoming chunk against the current value, not just the chunk.
     */
    private static final long DEFAULT_MAX_UPLOAD_SIZE = 500L * 1024 * 1024;

    /**
     * getSessionIdFromCookie reads this name, handleLogin sets it and handleLogout clears it, so
     * all three stay in step through this one constant.
     */
    private static final String SESSION_COOKIE_NAME = "SFM_SESSION";

    /**
     * Used for the connectivity service, for the cache directory that holds upload part files, and
     * for the resources that supply the launcher icon.
     */
    private final Context context;
    /**
     * Every client-supplied path is resolved relative to this directory and then checked against
     * its canonical form by isPathWithinRoot; handleDelete also refuses to delete this directory
     * itself.
     */
    private final String rootPath;
    /**
     * Compared directly with the submitted form field in handleLogin.
     */
    private final String password;
    private final String passwordHash;

    // WiFi IP used by the self-test
    private volatile String wifiIpAddress;

    // settings
    private long maxUploadSize = DEFAULT_MAX_UPLOAD_SIZE;
    /**
     * Caps the number of live sessions and is checked only when a new login is attempted. With the
     * default of one, a second browser is refused until the first session logs out or expires.
     */
    private int maxConnections = DEFAULT_MAX_CONNECTIONS;

    // Session storage
    private final ConcurrentHashMap<String, SessionInfo> sessions = new ConcurrentHashMap<>();

    // Listeners
    private ServerStateListener stateListener;

    /**
     * Session information
     */
    public static class SessionInfo {
        /**
         * Same value as the key under which the session is stored in the sessions map.
         */
        String sessionId;
        long createdAt;
        /**
         * Absolute wall-clock deadline in milliseconds. It starts 1,800,000 ms after creation and
         * changes only through extendTime.
         */
        long expiresAt;
        /**
         * Recorded at login. isAuthenticated matches only the cookie value, not this address.
         */
        String clientIp;

        /**
         * Both timestamps come from one System.currentTimeMillis reading, so a session created at
         * t = 1,000,000 expires at 2,800,000.
         */
        public SessionInfo(String sessionId, String clientIp) {
            this.sessionId = sessionId;
            this.clientIp = clientIp;
            this.createdAt = System.currentTimeMillis();
            this.expiresAt = this.createdAt + SESSION_TIMEOUT_MS;
        }

        /**
         * Adds to the existing deadline rather than to the current time. A session with 120,000 ms
         * left that is extended by 600,000 ms ends up with 720,000 ms; a negative argument
         * shortens it.
         */
        public void extendTime(long milliseconds) {
            this.expiresAt += milliseconds;
        }

        /**
         * Clamped at zero, so a session that has passed its deadline reports 0 instead of a
         * negative number.
         */
        public long getRemainingTime() {
            return Math.max(0, expiresAt - System.currentTimeMillis());
        }

        /**
         * Only a time strictly after the deadline counts as expired, so at exactly expiresAt the
         * session is still accepted.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    /**
     * Server state listener interface
     */
    public interface ServerStateListener {
        /**
         * Called inside the synchronized block of handleLogin, so a slow implementation delays
         * other logins. Like the other callbacks, it runs on the NanoHTTPD request thread that
         * triggered it.
         */
        void onClientConnected(String clientIp);
        /**
         * Fired by both upload paths before any bytes are written. For chunked uploads it fires
         * only on chunk index 0, with the raw client filename and the client-declared size, which
         * is 0 when that field is absent or unparsable.
         */
        void onFileUploadStarted(String filename, long size, String clientIp);
        /**
         * Receives the final stored name, which may carry a _N suffix from collision handling,
         * together with the byte size.
         */
        void onFileUploaded(String filename, long size, String clientIp);
        /**
         * Fired only for full-file responses in handleDownload.
         */
        void onFileDownloaded(String filename, String clientIp);
        /**
         * Called from start, on the caller's thread, after the listening socket is open, with the
         * port actually in use.
         */
        void onServerStarted(int port);
        void onServerStopped();
        /**
         * Receives the exception message from the catch-all in serve, which may be null.
         */
        void onError(String error);
    }

    /**
     * Only stores settings and, when a WiFi or Ethernet network is present at this moment,
     * installs a socket factory. The listening socket itself is created later, in start.
     */
    public WebFileServer(Context context, int port, String password, String wifiIp) {
        super(port);
        this.context = context;
        this.password = password;
        // SHA-256 hash of the password
        this.passwordHash = hashPassword(password);
        this.rootPath = FileUtils.getPrimaryStoragePath();
        // Read only by the self-test, as the address it dials.
        this.wifiIpAddress = wifiIp;

        // Bind ServerSocket to the WiFi network
        final Network wifiNetwork = findWifiNetwork();
        // Without a matching network the base class keeps its default socket factory, and the
        // server listens without any network binding.
        if (wifiNetwork != null) {
            setServerSocketFactory(new ServerSocketFactory() {
                @Override
                public ServerSocket create() throws IOException {
                    // The socket is created unbound so it can be attached to the network before
                    // NanoHTTPD binds it to the port.
                    ServerSocket ss = new ServerSocket();
                    try {
                        // Reflectively calls a hidden no-argument getFileDescriptor$ method on
                        // ServerSocket to reach the underlying descriptor. Network.bindSocket
                        // accepts a FileDescriptor but has no overload that takes a ServerSocket.
                        java.lang.reflect.Method getFd = ServerSocket.class.getMethod("getFileDescriptor$");
                        FileDescriptor fd = (FileDescriptor) getFd.invoke(ss);
                        // A null or invalid descriptor is skipped without logging, leaving the
                        // socket unattached to any network.
                        if (fd != null && fd.valid()) {
                            wifiNetwork.bindSocket(fd);
                            Logger.d(LOG_TAG1, LOG_TAG2, "ServerSocket bound to WiFi network via FileDescriptor");
                        }
                    } catch (Exception e) {
                        // Any failure, including a missing method, is logged and the socket is
                        // still returned, so the server can start without the network binding.
                        Logger.e(LOG_TAG1, LOG_TAG2,
                                ExceptionMessages.describe(e, new StringBuilder("Failed to bind ServerSocket to WiFi: ")), e);
                    }
                    return ss;
                }
            });
        }

        Logger.d(LOG_TAG1, LOG_TAG2, LogMessages.withPort(port, "WebFileServer created - port: "));
    }

    /**
     * Not synchronized. start delivers onServerStarted only if a listener is already set at that
     * point.
     */
    public void setStateListener(ServerStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Applies from the next chunk checked onward; bytes already written to a part file still count
     * against the new limit.
     */
    public void setMaxUploadSize(long maxSize) {
        this.maxUploadSize = maxSize;
    }

    /**
     * Checked only at login, so lowering the limit leaves existing sessions in place.
     */
    public void setMaxConnections(int max) {
        this.maxConnections = max;
    }

    /**
     * Hash password using SHA-256
     */
    private String hashPassword(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into 0..255 before hex conversion, so
                // byte -1 gives "ff" rather than "ffffffff". The next line pads single digits, so
                // byte 10 becomes "0a" and the 32-byte digest always yields 64 characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // Fallback to plain password if hashing fails
            return password;
        }
    }

    /**
     * Find WiFi Network object for socket binding
     */
    private Network findWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or network list yields null, which both callers treat as "do not bind
        // to a network".
        if (cm == null) return null;

        Network[] allNetworks = cm.getAllNetworks();
        if (allNetworks == null) return null;

        // Returns the first network, in getAllNetworks order, that reports WiFi or Ethernet
        // transport. On a device with both, either one may be chosen.
        for (Network network : allNetworks) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                return network;
            }
        }
        return null;
    }

    public void start() throws IOException {
        // Clean up any leftover temp files from previous session/crash
        cleanUploadTempFiles();
        // Listens with a 5000 ms socket read timeout on non-daemon threads. An IOException here,
        // such as a port already in use, reaches the caller before the self-test or the listener
        // run.
        super.start(5000, false);
        Logger.d(LOG_TAG1, LOG_TAG2, "Web server started on port " + getListeningPort() +
                " | isAlive=" + isAlive() + " | hostname=" + getHostname());

        // Self-test: verify WiFi network path is reachable
        final int port = getListeningPort();
        // Looked up again, separately from the constructor lookup, so the self-test uses whichever
        // network is current at start time.
        final Network wifiNetwork = findWifiNetwork();

        // The self-test sleeps and performs blocking I/O, so it runs on its own thread and start
        // returns without waiting. Its result only reaches the log.
        Thread selfTestThread = new Thread(() -> selfTestWifiConnection(wifiNetwork, port), "WebFileServer-SelfTest");
        selfTestThread.start();

        if (stateListener != null) {
            stateListener.onServerStarted(getListeningPort());
        }
    }

    /**
     * Self-test: try to connect to self via WiFi TCP.
     * This verifies that the server socket is reachable through WiFi.
     */
    private void selfTestWifiConnection(Network wifiNetwork, int port) {
        try {
            // Gives the accept loop time to come up; a slower start shows up as a logged failure,
            // not as an exception to the caller.
            Thread.sleep(500); // initial wait for server socket to be ready
            Socket socket = new Socket();
            if (wifiNetwork != null) {
                // Binding the client socket to the network makes the test connection use that
                // network's routing, which is the path being checked.
                wifiNetwork.bindSocket(socket);
            }
            // Uses a 3000 ms connect timeout. A null or unreachable address ends in the catch
            // block and is only logged.
            socket.connect(new InetSocketAddress(wifiIpAddress, port), 3000);
            socket.close();
            Logger.d(LOG_TAG1, LOG_TAG2, "Self-test OK: WiFi TCP connection to port " + port + " succeeded");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Self-test FAILED (WiFi path): " + e.getClass().getSimpleName() + " - " + e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Clearing the map after super.stop invalidates every login, so after a restart each
        // browser must log in again.
        sessions.clear();
        // Clean up any leftover temp upload files
        cleanUploadTempFiles();
        if (stateListener != null) {
            stateListener.onServerStopped();
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "Web server stopped");
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI arrives already percent-decoded by the base class.
        String uri = session.getUri();
        String clientIp = session.getRemoteIpAddress();
        Method method = session.getMethod();

        Logger.d(LOG_TAG1, LOG_TAG2, "Request: " + method + " " + uri + " from " + clientIp);

        // Expired sessions are purged at the start of every request, including icon and login
        // requests. getCurrentConnectionCount and the login limit therefore see a stale entry only
        // until the next request arrives.
        try {
            // Clean expired sessions
            cleanExpiredSessions();

            // Extract path portion for favicon check (remove query string)
            String pathOnly = uri;
            // Only the icon checks use the query-stripped path; the login, logout and routing
            // checks below compare the full uri.
            if (uri.contains("?")) {
                pathOnly = uri.substring(0, uri.indexOf('?'));
            }

            // Favicon handling (no auth needed)
            if ("/favicon.ico".equals(pathOnly) || "/favicon.png".equals(pathOnly) || "/app-icon.png".equals(pathOnly)) {
                return serveAppIcon();
            }

            // Exact match only: '/login/' or '/login' with a query falls through to the auth check
            // and is redirected back here. GET shows the form; POST submits it.
            if ("/login".equals(uri)) {
                if (method == Method.POST) {
                    return handleLogin(session, clientIp);
                }
                return serveLoginPage();
            }

            // Logout is handled before the auth check so a browser whose session has already
            // expired can still clear its cookie.
            if ("/logout".equals(uri)) {
                return handleLogout(session);
            }

            // Check authentication for all other requests
            if (!isAuthenticated(session)) {
                return redirectToLogin();
            }

            // Update session activity
            updateSessionActivity(session);

            // Route requests
            if (uri.startsWith("/static/")) {
                return serveStaticResource(uri);
            } else if (uri.startsWith("/api/")) {
                return handleApiRequest(session, uri, clientIp);
            } else if (uri.startsWith("/download/")) {
                return handleDownload(session, uri, clientIp);
            } else {
                // Any path not claimed above, including '/', returns the file browser page.
                return serveMainPage();
            }

        } catch (Exception e) {
            // Catches anything that escapes the handlers. The client gets a generic plain-text
            // 500, while the detail goes to the log and to the listener's onError.
            Logger.e(LOG_TAG1, LOG_TAG2,
                    ExceptionMessages.describe(e, new StringBuilder("Server error: ")), e);
            if (stateListener != null) {
                stateListener.onError(e.getMessage());
            }
            return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
        }
    }

    // ==================== 세션 관리 ====================

    private boolean isAuthenticated(IHTTPSession session) {
        String sessionId = getSessionIdFromCookie(session);
        if (sessionId == null) return false;

        SessionInfo info = sessions.get(sessionId);
        if (info == null) return false;

        // Check if session expired
        if (info.isExpired()) {
            // Removing the entry here also stops it from counting toward maxConnections, even
            // before the next cleanExpiredSessions pass.
            sessions.remove(sessionId);
            return false;
        }

        return true;
    }

    private String getSessionIdFromCookie(IHTTPSession session) {
        // NanoHTTPD stores header names in lower case, hence the 'cookie' key.
        String cookieHeader = (String) session.getHeaders().get("cookie");
        if (cookieHeader != null) {
            String[] cookies = cookieHeader.split(";");
            for (String cookie : cookies) {
                // Splitting at the first '=' only keeps values that contain '=' intact. With 'a=1;
                // SFM_SESSION=xyz' the second pair matches and 'xyz' is returned; if the name
                // appears twice, the first occurrence wins.
                String[] parts = cookie.trim().split("=", 2);
                if (parts.length == 2 && SESSION_COOKIE_NAME.equals(parts[0].trim())) {
                    return parts[1].trim();
                }
            }
        }
        return null;
    }

    private void cleanExpiredSessions() {
        // removeIf on the ConcurrentHashMap entry view does not throw
        // ConcurrentModificationException while other request threads add or remove sessions.
        sessions.entrySet().removeIf(WebFileServer::isSessionExpiredEntry);
    }

    /**
     * Static predicate used as the method reference for removeIf.
     */
    private static boolean isSessionExpiredEntry(Map.Entry<String, SessionInfo> entry) {
        return entry.getValue().isExpired();
    }

    private void updateSessionActivity(IHTTPSession session) {
    }

    /**
     * Get current active connection count
     */
    public int getCurrentConnectionCount() {
        // Counts sessions, not open sockets. One browser holding a cookie is one connection no
        // matter how many requests it makes.
        return sessions.size();
    }

    /**
     * Get max connections limit
     */
    public int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Get max upload size in bytes
     */
    public long getMaxUploadSize() {
        return maxUploadSize;
    }

    /**
     * Adds the same amount to every session in the map, including ones past their deadline that
     * have not been purged yet. A login that lands during the loop may or may not be extended.
     */
    public void extendAllSessions(long milliseconds) {
        for (SessionInfo info : sessions.values()) {
            info.extendTime(milliseconds);
        }
    }

    /**
     * With no sessions this returns the full 1,800,000 ms timeout; otherwise it returns the
     * smallest remaining time. Sessions with 90,000 and 1,200,000 ms left give 90,000, and an
     * expired but unpurged session gives 0.
     */
    public long getMinSessionRemainingTime() {
        if (sessions.isEmpty()) {
            return SESSION_TIMEOUT_MS;
        }

        long minRemaining = Long.MAX_VALUE;
        for (SessionInfo info : sessions.values()) {
            long remaining = info.getRemainingTime();
            if (remaining < minRemaining) {
                minRemaining = remaining;
            }
        }
        return minRemaining;
    }

    // ==================== 인증 핸들러 ====================

    private Response handleLogin(IHTTPSession session, String clientIp) {
        try {
            HashMap<String, String> files = new HashMap<>();
            // parseBody must run before getParms: for a form POST it reads the body and merges the
            // fields into the parameter map that 'password' is read from.
            session.parseBody(files);
            Map<String, String> params = session.getParms();
            String inputPassword = params.get("password");

            // Compare input password with stored password
            if (inputPassword != null && (password.equals(inputPassword))) {
                // Check max connections
                synchronized (sessions) {
                    // The size check and the put happen under one lock, so two simultaneous logins
                    // cannot both take the last free slot. With maxConnections 1 and one live
                    // session, the second caller gets this message.
                    if (sessions.size() >= maxConnections) {
                        return serveLoginPage("Maximum connections reached (" + maxConnections + "). Please try again later.");
                    }

                    // Create new session
                    String sessionId = generateSessionId();
                    // Each login creates a new random id. Logging in again from the same browser
                    // replaces its cookie, but the earlier session stays in the map and counts
                    // toward the limit until it expires.
                    sessions.put(sessionId, new SessionInfo(sessionId, clientIp));

                    if (stateListener != null) {
                        stateListener.onClientConnected(clientIp);
                    }

                    // A 303 See Other makes the browser follow up with a GET to '/', so refreshing
                    // the page afterwards does not resubmit the password.
                    Response response = newFixedLengthResponse(Status.REDIRECT_SEE_OTHER, "text/html", "");
                    response.addHeader("Location", "/");
                    // HttpOnly keeps page scripts from reading the id, SameSite=Strict keeps the
                    // browser from sending it on requests started by other sites, and Path=/
                    // covers every route.
                    response.addHeader("Set-Cookie", SESSION_COOKIE_NAME + "=" + sessionId + "; Path=/; HttpOnly; SameSite=Strict");
                    return response;
                }
            } else {
                // A missing field and a wrong password produce the same message.
                return serveLoginPage("Invalid password");
            }
        } catch (Exception e) {
            // Failures while parsing the body show the login page with a generic message instead
            // of returning a 500.
            Logger.e(LOG_TAG1, LOG_TAG2, "Login error", e);
            return serveLoginPage("Login error occurred");
        }
    }

    private Response handleLogout(IHTTPSession session) {
        String sessionId = getSessionIdFromCookie(session);
        if (sessionId != null) {
            sessions.remove(sessionId);
        }

        Response response = newFixedLengthResponse(Status.REDIRECT_SEE_OTHER, "text/html", "");
        response.addHeader("Location", "/login");
        // An empty value with Max-Age=0 tells the browser to delete the cookie. The Path must
        // match the one set at login, or the browser keeps the original cookie.
        response.addHeader("Set-Cookie", SESSION_COOKIE_NAME + "=; Path=/; Max-Age=0");
        return response;
    }

    private Response redirectToLogin() {
        // Uses 303 with an empty body. fetch calls from the page follow the redirect and receive
        // the login HTML instead of JSON.
        Response response = newFixedLengthResponse(Status.REDIRECT_SEE_OTHER, "text/html", "");
        response.addHeader("Location", "/login");
        return response;
    }

    /**
     * 32 bytes from SecureRandom become 64 lowercase hex characters. %02x prints a Byte as its
     * unsigned value, so -1 becomes 'ff'.
     */
    private String generateSessionId() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ==================== 페이지 핸들러 ====================

    private Response serveLoginPage() {
        return serveLoginPage(null);
    }

    /**
     * The error text is HTML-escaped before insertion, so messages containing '<' or quotes cannot
     * alter the markup. The no-cache headers make the browser fetch the form again each time
     * instead of showing an old error from cache.
     */
    private Response serveLoginPage(String error) {
        // Build login page HTML
        String html = "<!DOCTYPE html><html lang=\"ko\"><head>" +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<title>Smart File Manager - Login</title>" +
                "<link rel=\"icon\" type=\"image/png\" href=\"/app-icon.png?v=89\">" +
                "<link rel=\"apple-touch-icon\" href=\"/app-icon.png?v=89\">" +
                "<style>" +
                "* { margin: 0; padding: 0; box-sizing: border-box; }" +
                "body { " +
                "font-family: 'Segoe UI', -apple-system, BlinkMacSystemFont, Roboto, sans-serif; " +
                "background: #f3f3f3; " +
                "min-height: 100vh; " +
                "display: flex; " +
                "align-items: center; " +
                "justify-content: center; " +
                "padding: 20px; " +
                "}" +
                ".login-container { " +
                "background: #fff; " +
                "border: 1px solid #e1e1e1; " +
                "border-radius: 8px; " +
                "padding: 40px; " +
                "width: 100%; " +
                "max-width: 400px; " +
                "box-shadow: 0 2px 8px rgba(0,0,0,0.08); " +
                "}" +
                ".logo { text-align: center; margin-bottom: 30px; }" +
                ".logo img { width: 80px; height: 80px; border-radius: 16px; }" +
                ".logo h1 { font-size: 22px; color: #202020; margin-top: 16px; font-weight: 600; }" +
                ".logo p { color: #5d5d5d; margin-top: 8px; font-size: 13px; }" +
                ".form-group { margin-bottom: 20px; }" +
                ".form-group label { display: block; margin-bottom: 8px; font-weight: 500; color: #202020; font-size: 13px; }" +
                ".form-group input { " +
                "width: 100%; " +
                "padding: 10px 12px; " +
                "border: 1px solid #d0d0d0; " +
                "border-radius: 4px; " +
                "font-size: 14px; " +
                "transition: border-color 0.15s; " +
                "background: #fff; " +
                "}" +
                ".form-group input:focus { outline: none; border-color: #0078D4; }" +
                ".error { " +
                "background: #fde7e9; " +
                "border: 1px solid #f5b9bd; " +
                "color: #a4262c; " +
                "padding: 10px 14px; " +
                "border-radius: 4px; " +
                "margin-bottom: 20px; " +
                "font-size: 13px; " +
                "}" +
                ".btn { " +
                "width: 100%; " +
                "padding: 10px; " +
                "background: #0078D4; " +
                "color: #fff; " +
                "border: 1px solid #0078D4; " +
                "border-radius: 4px; " +
                "font-size: 14px; " +
                "font-weight: 600; " +
                "cursor: pointer; " +
                "transition: background 0.15s; " +
                "}" +
                ".btn:hover { background: #106EBE; border-color: #106EBE; }" +
                ".security-notice { " +
                "margin-top: 20px; " +
                "padding: 10px; " +
                "background: #f3f3f3; " +
                "border: 1px solid #e1e1e1; " +
                "border-radius: 4px; " +
                "font-size: 12px; " +
                "color: #5d5d5d; " +
                "text-align: center; " +
                "}" +
                "</style></head><body>" +
                "<div class=\"login-container\">" +
                "<div class=\"logo\">" +
                "<img src=\"/app-icon.png?v=89\" alt=\"Smart File Manager\" onerror=\"this.style.display='none'\">" +
                "<h1>Smart File Manager</h1>" +
                "<p>PC Connection</p>" +
                "</div>" +
                (error != null ? "<div class=\"error\">" + escapeHtml(error) + "</div>" : "") +
                "<form method=\"POST\" action=\"/login\">" +
                "<div class=\"form-group\">" +
                "<label>Password</label>" +
                "<input type=\"password\" name=\"password\" placeholder=\"Enter password\" required autofocus>" +
                "</div>" +
                "<button type=\"submit\" class=\"btn\">Connect</button>" +
                "</form>" +
                "<div class=\"security-notice\">Secure connection - Session expires after 30 minutes</div>" +
                "</div></body></html>";

        Response response = newFixedLengthResponse(Status.OK, "text/html", html);
        // These three headers cover HTTP/1.1 caches, HTTP/1.0 caches and older clients. The same
        // set is used for the icon, the main page and newJsonResponseNoCache.
        response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Expires", "0");
        return response;
    }

    /**
     * Generate a PNG icon of the app's launcher icon and serve as response.
     * Shared by favicon.ico, favicon.png, and app-icon.png routes.
     */
    private Response serveAppIcon() {
        try {
            // Generate PNG once and cache for all subsequent requests
            if (cachedAppIconPng == null) {
                Drawable drawable =
                        context.getResources().getDrawable(R.mipmap.ic_launcher, context.getTheme());
                // The drawable is scaled into 192 × 192 pixel bounds, so the icon renders at that
                // size whatever its intrinsic size.
                int size = 192;
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, size, size);
                drawable.draw(canvas);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                cachedAppIconPng = baos.toByteArray();
                // The bitmap is recycled once its bytes have been copied out, since only the
                // cached array is used afterwards.
                bitmap.recycle();
            }

            // A fresh ByteArrayInputStream per response lets concurrent requests read the shared
            // array independently.
            Response response = newFixedLengthResponse(Status.OK, "image/png",
                    new ByteArrayInputStream(cachedAppIconPng),
                    cachedAppIconPng.length);
            // Browsers are told not to cache the icon, so each page load requests it again; the
            // server-side byte cache keeps those repeat requests cheap.
            response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
            response.addHeader("Pragma", "no-cache");
            response.addHeader("Expires", "0");
            return response;
        } catch (Exception e) {
            // Fallback: no icon available
            Logger.d(LOG_TAG1, LOG_TAG2,
                    ExceptionMessages.describe(e, new StringBuilder("App icon render failed: ")));
            // Any rendering failure yields a 404. The img tags on both pages then hide themselves
            // through their onerror handlers.
            return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Icon not found");
        }
    }

    /**
     * Returns one static page whose script does all browsing through /api/files, /api/mkdir,
     * /api/upload-chunk and /api/session-time. Paths are placed in onclick attributes as
     * JSON.stringify output passed through esc, so names with quotes or '<' survive both HTML and
     * JavaScript parsing. Uploads run one file at a time, each split into 50 MB chunks sent in
     * order. A 120 MB file becomes chunks of 50, 50 and 20 MB, and an empty file still sends one
     * empty chunk because of '|| 1'. A non-200 reply or a network error marks the file as failed,
     * and the upload moves on to the next file.
     */
    private Response serveMainPage() {
        // Build file browser page HTML
        String html = "<!DOCTYPE html><html lang=\"ko\"><head>" +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<title>Smart File Manager - File Browser</title>" +
                "<link rel=\"icon\" type=\"image/png\" href=\"/app-icon.png?v=89\">" +
                "<link rel=\"apple-touch-icon\" href=\"/app-icon.png?v=89\">" +
                "<style>" +
                "* { margin: 0; padding: 0; box-sizing: border-box; }" +
                "body { font-family: 'Segoe UI', -apple-system, BlinkMacSystemFont, Roboto, sans-serif; background: #fafafa; min-height: 100vh; color: #202020; }" +
                ".header { background: #f3f3f3; color: #202020; padding: 12px 20px; position: sticky; top: 0; z-index: 100; border-bottom: 1px solid #e1e1e1; }" +
                ".header-content { max-width: 1200px; margin: 0 auto; display: flex; align-items: center; justify-content: space-between; }" +
                ".header h1 { font-size: 16px; font-weight: 600; display: flex; align-items: center; gap: 10px; color: #202020; }" +
                ".header h1 img { width: 28px; height: 28px; border-radius: 4px; }" +
                ".header h1 svg { width: 24px; height: 24px; fill: #202020; }" +
                ".header-actions { display: flex; gap: 10px; align-items: center; }" +
                ".session-timer { display: flex; align-items: center; background: #fff; border: 1px solid #e1e1e1; padding: 5px 10px; border-radius: 4px; font-size: 12px; color: #5d5d5d; }" +
                ".session-timer.warning { background: #fff4ce; border-color: #ffe9a3; color: #8a6d00; }" +
                ".session-timer.danger { background: #fde7e9; border-color: #f5b9bd; color: #a4262c; animation: pulse 1s infinite; }" +
                ".session-timer.disconnected { background: #f3f3f3; border-color: #d0d0d0; color: #5d5d5d; }" +
                "@keyframes pulse { 0%,100% { opacity: 1; } 50% { opacity: 0.7; } }" +
                ".btn { padding: 6px 14px; border: 1px solid transparent; border-radius: 4px; font-size: 13px; font-weight: 500; cursor: pointer; transition: all 0.15s; display: flex; align-items: center; gap: 6px; }" +
                ".btn-primary { background: #0078D4; color: #fff; border-color: #0078D4; }" +
                ".btn-primary:hover { background: #106EBE; border-color: #106EBE; }" +
                ".btn-danger { background: #fff; color: #a4262c; border-color: #d0d0d0; }" +
                ".btn-danger:hover { background: #fde7e9; border-color: #f5b9bd; }" +
                ".btn svg { width: 16px; height: 16px; }" +
                ".container { max-width: 1200px; margin: 0 auto; padding: 16px 20px; }" +
                ".breadcrumb { background: #fff; padding: 10px 14px; border: 1px solid #e1e1e1; border-radius: 4px; margin-bottom: 12px; display: flex; align-items: center; gap: 6px; flex-wrap: wrap; }" +
                ".breadcrumb a { color: #0078D4; text-decoration: none; font-size: 13px; }" +
                " .breadcrumb a:hover { text-decoration: underline; }" +
                ".breadcrumb span { color: #5d5d5d; font-size: 13px; }" +
                ".toolbar { background: #fff; padding: 10px 14px; border: 1px solid #e1e1e1; border-radius: 4px; margin-bottom: 12px; display: flex; align-items: center; gap: 10px; flex-wrap: wrap; }" +
                ".toolbar input[type='file'] { display: none; }" +
                ".file-list { background: #fff; border: 1px solid #e1e1e1; border-radius: 4px; overflow: hidden; }" +
                ".file-item { display: flex; align-items: center; padding: 8px 14px; border-bottom: 1px solid #f0f0f0; cursor: pointer; transition: background 0.1s; }" +
                ".file-item:hover { background: #f0f6fc; }" +
                ".file-item:last-child { border-bottom: none; }" +
                ".file-icon { width: 36px; height: 36px; display: flex; align-items: center; justify-content: center; margin-right: 12px; }" +
                ".file-icon.folder { color: #FFC107; }" +
                ".file-icon.file { color: #5d5d5d; }" +
                ".file-icon svg { width: 28px; height: 28px; }" +
                ".file-info { flex: 1; min-width: 0; }" +
                ".file-name { font-weight: 400; color: #202020; font-size: 14px; white-space: nowrap; overflow: hidden; text-overflow: ellipsis; }" +
                ".file-meta { font-size: 12px; color: #5d5d5d; margin-top: 2px; }" +
                ".file-actions { display: flex; gap: 6px; }" +
                ".file-actions .btn { padding: 4px 10px; font-size: 12px; }" +
                ".empty { padding: 60px 20px; text-align: center; color: #5d5d5d; }" +
                ".empty svg { width: 64px; height: 64px; fill: #FFC107; margin-bottom: 16px; }" +
                ".loading { display: flex; align-items: center; justify-content: center; padding: 40px; }" +
                ".loading::after { content: ''; width: 32px; height: 32px; border: 3px solid #e1e1e1; border-top-color: #0078D4; border-radius: 50%; animation: spin 0.8s linear infinite; }" +
                "@keyframes spin { to { transform: rotate(360deg); } }" +
                ".modal { position: fixed; top: 0; left: 0; right: 0; bottom: 0; background: rgba(0,0,0,0.4); display: flex; align-items: center; justify-content: center; z-index: 1000; opacity: 0; visibility: hidden; transition: all 0.15s; }" +
                ".modal.active { opacity: 1; visibility: visible; }" +
                ".modal-content { background: #fff; border: 1px solid #e1e1e1; border-radius: 8px; padding: 24px; width: 90%; max-width: 400px; box-shadow: 0 8px 24px rgba(0,0,0,0.15); }" +
                ".modal-content h3 { margin-bottom: 16px; color: #202020; font-size: 16px; }" +
                ".modal-content input { width: 100%; padding: 10px 12px; border: 1px solid #d0d0d0; border-radius: 4px; font-size: 14px; margin-bottom: 16px; }" +
                ".modal-content input:focus { outline: none; border-color: #0078D4; }" +
                ".modal-actions { display: flex; gap: 8px; justify-content: flex-end; }" +
                ".btn-secondary { background: #fff; color: #202020; border-color: #d0d0d0; }" +
                ".btn-secondary:hover { background: #f3f3f3; }" +
                ".toast { position: fixed; bottom: 20px; left: 50%; transform: translateX(-50%); background: #202020; color: #fff; padding: 10px 20px; border-radius: 4px; z-index: 2000; opacity: 0; transition: opacity 0.3s; font-size: 13px; }" +
                ".toast.show { opacity: 1; }" +
                ".upload-overlay { position: fixed; top: 0; left: 0; right: 0; bottom: 0; background: rgba(0,0,0,0.4); display: flex; align-items: center; justify-content: center; z-index: 3000; opacity: 0; visibility: hidden; transition: all 0.15s; }" +
                ".upload-overlay.active { opacity: 1; visibility: visible; }" +
                ".upload-modal { background: #fff; border: 1px solid #e1e1e1; border-radius: 8px; padding: 24px; width: 90%; max-width: 440px; box-shadow: 0 8px 24px rgba(0,0,0,0.15); }" +
                ".upload-modal h3 { margin-bottom: 18px; font-size: 16px; color: #202020; display: flex; align-items: center; gap: 8px; font-weight: 600; }" +
                ".upload-overall { margin-bottom: 18px; }" +
                ".upload-count { font-size: 13px; color: #5d5d5d; margin-bottom: 6px; display: flex; justify-content: space-between; }" +
                ".progress-bar { width: 100%; height: 6px; background: #e1e1e1; border-radius: 3px; overflow: hidden; }" +
                ".progress-fill { height: 100%; background: #0078D4; border-radius: 3px; transition: width 0.2s; width: 0%; }" +
                ".progress-fill.current { background: #107C10; }" +
                ".upload-current { background: #f3f3f3; border: 1px solid #e1e1e1; border-radius: 4px; padding: 12px; }" +
                ".upload-filename { font-size: 13px; color: #202020; white-space: nowrap; overflow: hidden; text-overflow: ellipsis; margin-bottom: 6px; font-weight: 500; }" +
                ".upload-percent { font-size: 12px; color: #5d5d5d; margin-top: 4px; display: block; text-align: right; }" +
                ".upload-status { font-size: 12px; color: #5d5d5d; margin-top: 10px; text-align: center; }" +
                "@media (max-width: 600px) { .header h1 span { display: none; } .file-meta { display: none; } }" +
                "</style></head><body>" +
                // Header
                "<div class=\"header\">" +
                "<div class=\"header-content\">" +
                "<h1><img src=\"/app-icon.png?v=89\" alt=\"\" onerror=\"this.style.display='none'\"><span>Smart File Manager</span></h1>" +
                "<div class=\"header-actions\">" +
                "<div class=\"session-timer\" id=\"sessionTimer\">" +
                "<svg viewBox=\"0 0 24 24\" fill=\"currentColor\" style=\"width:16px;height:16px;margin-right:4px;\"><path d=\"M11.99 2C6.47 2 2 6.48 2 12s4.47 10 9.99 10C17.52 22 22 17.52 22 12S17.52 2 11.99 2zM12 20c-4.42 0-8-3.58-8-8s3.58-8 8-8 8 3.58 8 8-3.58 8-8 8zm.5-13H11v6l5.25 3.15.75-1.23-4.5-2.67z\"/></svg>" +
                "<span id=\"timerDisplay\">30:00</span>" +
                "</div>" +
                "<a href=\"/logout\" class=\"btn btn-danger\">" +
                "<svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M17 7l-1.41 1.41L18.17 11H8v2h10.17l-2.58 2.58L17 17l5-5zM4 5h8V3H4c-1.1 0-2 .9-2 2v14c0 1.1.9 2 2 2h8v-2H4V5z\"/></svg>" +
                "Logout" +
                "</a>" +
                "</div></div></div>" +
                // Container
                "<div class=\"container\">" +
                "<div class=\"breadcrumb\" id=\"breadcrumb\"></div>" +
                "<div class=\"toolbar\">" +
                "<button class=\"btn btn-primary\" onclick=\"document.getElementById('fileInput').click()\">" +
                "<svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M9 16h6v-6h4l-7-7-7 7h4zm-4 2h14v2H5z\"/></svg>" +
                "Upload" +
                "</button>" +
                "<input type=\"file\" id=\"fileInput\" multiple onchange=\"uploadFiles(this.files)\">" +
                "<button class=\"btn btn-secondary\" onclick=\"showNewFolderModal()\">" +
                "<svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M20 6h-8l-2-2H4c-1.11 0-1.99.89-1.99 2L2 18c0 1.11.89 2 2 2h16c1.11 0 2-.89 2-2V8c0-1.11-.89-2-2-2zm-1 8h-3v3h-2v-3h-3v-2h3V9h2v3h3v2z\"/></svg>" +
                "New Folder" +
                "</button>" +
                "</div>" +
                "<div class=\"file-list\" id=\"fileList\"><div class=\"loading\"></div></div>" +
                "</div>" +
                // New Folder Modal
                "<div class=\"modal\" id=\"newFolderModal\">" +
                "<div class=\"modal-content\">" +
                "<h3>Create New Folder</h3>" +
                "<input type=\"text\" id=\"folderName\" placeholder=\"Folder name\">" +
                "<div class=\"modal-actions\">" +
                "<button class=\"btn btn-secondary\" onclick=\"hideNewFolderModal()\">Cancel</button>" +
                "<button class=\"btn btn-primary\" onclick=\"createFolder()\">Create</button>" +
                "</div></div></div>" +
                // Upload Modal
                "<div class=\"upload-overlay\" id=\"uploadOverlay\">" +
                "<div class=\"upload-modal\">" +
                "<h3><svg viewBox=\"0 0 24 24\" fill=\"#0078D4\" style=\"width:20px;height:20px\"><path d=\"M9 16h6v-6h4l-7-7-7 7h4zm-4 2h14v2H5z\"/></svg> Uploading Files</h3>" +
                "<div class=\"upload-overall\">" +
                "<div class=\"upload-count\"><span id=\"uploadCount\">0 / 0 files</span><span id=\"uploadTotalPercent\">0%</span></div>" +
                "<div class=\"progress-bar\"><div class=\"progress-fill\" id=\"overallProgress\"></div></div>" +
                "</div>" +
                "<div class=\"upload-current\">" +
                "<div class=\"upload-filename\" id=\"currentFileName\">Preparing...</div>" +
                "<div class=\"progress-bar\"><div class=\"progress-fill current\" id=\"currentProgress\"></div></div>" +
                "<span class=\"upload-percent\" id=\"currentPercent\">0%</span>" +
                "</div>" +
                "<div class=\"upload-status\" id=\"uploadStatus\"></div>" +
                "</div></div>" +
                // Toast
                "<div class=\"toast\" id=\"toast\"></div>" +
                "<script>" +
                "let currentPath = '';" +
                "function loadFiles(path) {" +
                "  currentPath = path || '';" +
                "  document.getElementById('fileList').innerHTML = '<div class=\"loading\"></div>';" +
                "  fetch('/api/files?path=' + encodeURIComponent(currentPath))" +
                "    .then(r => r.json())" +
                "    .then(data => {" +
                "      renderBreadcrumb(data.path);" +
                "      renderFiles(data.files);" +
                "    })" +
                "    .catch(e => { document.getElementById('fileList').innerHTML = '<div class=\"empty\">Error loading files</div>'; });" +
                "}" +
                // HTML-escape text placed into markup
                "function esc(s) {" +
                "  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\"/g, '&quot;').replace(/'/g, '&#39;');" +
                "}" +
                "function renderBreadcrumb(path) {" +
                "  let html = '<a href=\"#\" onclick=\"loadFiles(\\'\\')\">Home</a>';" +
                "  if (path) {" +
                "    let parts = path.split('/');" +
                "    let accumulated = '';" +
                "    parts.forEach((part, i) => {" +
                "      accumulated += (i > 0 ? '/' : '') + part;" +
                "      html += ' <span>/</span> <a href=\"#\" onclick=\"loadFiles(' + esc(JSON.stringify(accumulated)) + ')\">' + esc(part) + '</a>';" +
                "    });" +
                "  }" +
                "  document.getElementById('breadcrumb').innerHTML = html;" +
                "}" +
                "function renderFiles(files) {" +
                "  if (files.length === 0) {" +
                "    document.getElementById('fileList').innerHTML = '<div class=\"empty\"><svg viewBox=\"0 0 24 24\"><path d=\"M20 6h-8l-2-2H4c-1.1 0-1.99.9-1.99 2L2 18c0 1.1.9 2 2 2h16c1.1 0 2-.9 2-2V8c0-1.1-.9-2-2-2zm0 12H4V8h16v10z\"/></svg><p>Folder is empty</p></div>';" +
                "    return;" +
                "  }" +
                "  let html = '';" +
                "  files.forEach(file => {" +
                "    let icon = file.isDirectory ? '<svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M10 4H4c-1.1 0-1.99.9-1.99 2L2 18c0 1.1.9 2 2 2h16c1.1 0 2-.9 2-2V8c0-1.1-.9-2-2-2h-8l-2-2z\"/></svg>' : '<svg viewBox=\"0 0 24 24\" fill=\"currentColor\"><path d=\"M14 2H6c-1.1 0-1.99.9-1.99 2L4 20c0 1.1.89 2 1.99 2H18c1.1 0 2-.9 2-2V8l-6-6zm2 16H8v-2h8v2zm0-4H8v-2h8v2zm-3-5V3.5L18.5 9H13z\"/></svg>';" +
                "    let size = file.isDirectory ? '-' : formatSize(file.size);" +
                "    let actions = file.isDirectory ? '' : '<button class=\"btn btn-primary\" onclick=\"event.stopPropagation(); downloadFile(' + esc(JSON.stringify(file.path)) + ')\"><svg viewBox=\"0 0 24 24\" fill=\"currentColor\" style=\"width:14px;height:14px\"><path d=\"M19 9h-4V3H9v6H5l7 7 7-7zM5 18v2h14v-2H5z\"/></svg></button>';" +
                "    html += '<div class=\"file-item\" onclick=\"' + (file.isDirectory ? 'loadFiles(' + esc(JSON.stringify(file.path)) + ')' : '') + '\">';" +
                "    html += '<div class=\"file-icon ' + (file.isDirectory ? 'folder' : 'file') + '\">' + icon + '</div>';" +
                "    html += '<div class=\"file-info\"><div class=\"file-name\">' + esc(file.name) + '</div><div class=\"file-meta\">' + size + ' | ' + file.modified + '</div></div>';" +
                "    html += '<div class=\"file-actions\">' + actions + '</div>';" +
                "    html += '</div>';" +
                "  });" +
                "  document.getElementById('fileList').innerHTML = html;" +
                "}" +
                "function formatSize(bytes) {" +
                "  if (bytes === 0) return '0 B';" +
                "  let k = 1024;" +
                "  let sizes = ['B', 'KB', 'MB', 'GB'];" +
                "  let i = Math.floor(Math.log(bytes) / Math.log(k));" +
                "  return parseFloat((bytes / Math.pow(k, i)).toFixed(1)) + ' ' + sizes[i];" +
                "}" +
                "function downloadFile(path) {" +
                "  window.location.href = '/download/' + encodeURIComponent(path);" +
                "}" +
                "var CHUNK_SIZE = 50 * 1024 * 1024;" +
                "function genId() { return Date.now().toString(36) + Math.random().toString(36).substr(2); }" +
                "function uploadFiles(files) {" +
                "  if (!files.length) return;" +
                "  var fileArr = Array.from(files);" +
                "  var total = fileArr.length;" +
                "  var completed = 0;" +
                "  var failed = 0;" +
                "  document.getElementById('fileInput').value = '';" +
                // UI init
                "  document.getElementById('uploadCount').textContent = '0 / ' + total + ' files';" +
                "  document.getElementById('uploadTotalPercent').textContent = '0%';" +
                "  document.getElementById('overallProgress').style.width = '0%';" +
                "  document.getElementById('currentFileName').textContent = fileArr[0].name;" +
                "  document.getElementById('currentProgress').style.width = '0%';" +
                "  document.getElementById('currentPercent').textContent = '0%';" +
                "  document.getElementById('uploadStatus').textContent = '';" +
                "  document.getElementById('uploadOverlay').classList.add('active');" +
                "  window.onbeforeunload = function() { return 'Upload in progress. Leave?'; };" +
                // uploadNext - process one file at a time
                "  function uploadNext(index) {" +
                "    if (index >= total) {" +
                // All done
                "      window.onbeforeunload = null;" +
                "      document.getElementById('uploadOverlay').classList.remove('active');" +
                "      if (failed > 0) { showToast(completed + ' uploaded, ' + failed + ' failed'); }" +
                "      else { showToast(total + ' file(s) uploaded successfully'); }" +
                "      loadFiles(currentPath);" +
                "      return;" +
                "    }" +
                "    var file = fileArr[index];" +
                "    var totalChunks = Math.ceil(file.size / CHUNK_SIZE) || 1;" +
                "    var fileId = genId();" +
                "    var ci = 0;" +
                "    document.getElementById('currentFileName').textContent = file.name;" +
                "    document.getElementById('currentProgress').style.width = '0%';" +
                "    document.getElementById('currentPercent').textContent = '0%';" +
                "    document.getElementById('uploadStatus').textContent = 'Uploading ' + (index + 1) + ' of ' + total + ' (' + formatSize(file.size) + ')';" +
                // sendChunk for this file
                "    function sendChunk() {" +
                "      var start = ci * CHUNK_SIZE;" +
                "      var end = Math.min(start + CHUNK_SIZE, file.size);" +
                "      var chunk = file.slice(start, end);" +
                "      var fd = new FormData();" +
                "      fd.append('file', chunk);" +
                "      fd.append('filename', file.name);" +
                "      fd.append('path', currentPath);" +
                "      fd.append('chunkIndex', ci.toString());" +
                "      fd.append('totalChunks', totalChunks.toString());" +
                "      fd.append('totalSize', file.size.toString());" +
                "      fd.append('fileId', fileId);" +
                "      var xhr = new XMLHttpRequest();" +
                "      xhr.upload.onprogress = function(e) {" +
                "        if (e.lengthComputable) {" +
                "          var filePct = Math.round((ci + e.loaded / e.total) / totalChunks * 100);" +
                "          document.getElementById('currentProgress').style.width = filePct + '%';" +
                "          document.getElementById('currentPercent').textContent = filePct + '%';" +
                "          var overallPct = Math.round((completed * 100 + filePct) / total);" +
                "          document.getElementById('overallProgress').style.width = overallPct + '%';" +
                "          document.getElementById('uploadTotalPercent').textContent = overallPct + '%';" +
                "        }" +
                "      };" +
                "      xhr.onload = function() {" +
                "        if (xhr.status === 200) {" +
                "          ci++;" +
                "          if (ci < totalChunks) { sendChunk(); }" +
                "          else {" +
                "            completed++;" +
                "            document.getElementById('uploadCount').textContent = completed + ' / ' + total + ' files';" +
                "            var op = Math.round((completed + failed) * 100 / total);" +
                "            document.getElementById('overallProgress').style.width = op + '%';" +
                "            document.getElementById('uploadTotalPercent').textContent = op + '%';" +
                "            uploadNext(index + 1);" +
                "          }" +
                "        } else {" +
                "          failed++;" +
                "          document.getElementById('uploadCount').textContent = completed + ' / ' + total + ' files';" +
                "          uploadNext(index + 1);" +
                "        }" +
                "      };" +
                "      xhr.onerror = function() {" +
                "        failed++;" +
                "        document.getElementById('uploadCount').textContent = completed + ' / ' + total + ' files';" +
                "        uploadNext(index + 1);" +
                "      };" +
                "      xhr.open('POST', '/api/upload-chunk');" +
                "      xhr.send(fd);" +
                "    }" +
                "    sendChunk();" +
                "  }" +
                "  uploadNext(0);" +
                "}" +
                "function showNewFolderModal() {" +
                "  document.getElementById('newFolderModal').classList.add('active');" +
                "  document.getElementById('folderName').focus();" +
                "}" +
                "function hideNewFolderModal() {" +
                "  document.getElementById('newFolderModal').classList.remove('active');" +
                "  document.getElementById('folderName').value = '';" +
                "}" +
                "function createFolder() {" +
                "  let name = document.getElementById('folderName').value.trim();" +
                "  if (!name) { showToast('Please enter folder name'); return; }" +
                "  fetch('/api/mkdir', { method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: 'path=' + encodeURIComponent(currentPath) + '&name=' + encodeURIComponent(name) })" +
                "    .then(r => r.json())" +
                "    .then(data => { if (data.success) { hideNewFolderModal(); showToast('Folder created'); loadFiles(currentPath); } else { showToast(data.error); } })" +
                "    .catch(e => { showToast('Error creating folder'); });" +
                "}" +
                "function showToast(message) {" +
                "  let toast = document.getElementById('toast');" +
                "  toast.textContent = message;" +
                "  toast.classList.add('show');" +
                "  setTimeout(() => toast.classList.remove('show'), 3000);" +
                "}" +
                "document.getElementById('folderName').addEventListener('keypress', e => { if (e.key === 'Enter') createFolder(); });" +
                "loadFiles('');" +
                // Session timer (server-synced)
                "let remainingTime = " + (SESSION_TIMEOUT_MS / 1000) + ";" +
                "let serverConnected = true;" +
                "function updateTimerDisplay() {" +
                "  let mins = Math.floor(remainingTime / 60);" +
                "  let secs = remainingTime % 60;" +
                "  document.getElementById('timerDisplay').textContent = mins + ':' + (secs < 10 ? '0' : '') + secs;" +
                "  let timer = document.getElementById('sessionTimer');" +
                "  timer.classList.remove('warning', 'danger', 'disconnected');" +
                "  if (!serverConnected) { timer.classList.add('disconnected'); }" +
                "  else if (remainingTime <= 60) timer.classList.add('danger');" +
                "  else if (remainingTime <= 300) timer.classList.add('warning');" +
                "}" +
                "function tickTimer() {" +
                "  if (!serverConnected) return;" +
                "  if (remainingTime <= 0) { window.location.href = '/logout'; return; }" +
                "  remainingTime--;" +
                "  updateTimerDisplay();" +
                "}" +
                "function syncSessionTime() {" +
                "  fetch('/api/session-time?t=' + Date.now(), {cache: 'no-store'})" +
                "    .then(r => {" +
                "      if (!r.ok && r.status === 401) { window.location.href = '/login'; return null; }" +
                "      return r.json();" +
                "    })" +
                "    .then(data => {" +
                "      if (data && data.remaining !== undefined) {" +
                "        remainingTime = Math.max(0, data.remaining);" +
                "        serverConnected = true;" +
                "        updateTimerDisplay();" +
                "      }" +
                "    })" +
                "    .catch(e => {" +
                "      serverConnected = false;" +
                "      updateTimerDisplay();" +
                "    });" +
                "}" +
                "setInterval(tickTimer, 1000);" +
                "setInterval(syncSessionTime, 5000);" +
                "syncSessionTime();" +
                "</script></body></html>";

        // Per-file progress is (chunk index + fraction sent) / chunk count, so halfway through the
        // second of three chunks reads 50%. The overall bar adds 100 for each finished file and
        // divides by the file count. The header timer starts at 1800 seconds and counts down each
        // second. It resyncs from the server every 5 seconds, turns to warning at 300 seconds and
        // danger at 60, and navigates to /logout at zero.
        Response response = newFixedLengthResponse(Status.OK, "text/html", html);
        response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Expires", "0");
        return response;
    }

    private Response serveStaticResource(String uri) {
        return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not found");
    }

    // ==================== API 핸들러 ====================

    private Response handleApiRequest(IHTTPSession session, String uri, String clientIp) {
        try {
            // Routes by exact path. The mutating endpoints require POST, while listing, server
            // info and session time answer any method; a known path called with the wrong method
            // falls through to the 404 below.
            if (uri.equals("/api/files")) {
                return handleFileList(session);
            } else if (uri.equals("/api/upload") && session.getMethod() == Method.POST) {
                return handleUpload(session, clientIp);
            } else if (uri.equals("/api/upload-chunk") && session.getMethod() == Method.POST) {
                return handleUploadChunk(session, clientIp);
            } else if (uri.equals("/api/delete") && session.getMethod() == Method.POST) {
                return handleDelete(session);
            } else if (uri.equals("/api/mkdir") && session.getMethod() == Method.POST) {
                return handleMkdir(session);
            } else if (uri.equals("/api/info")) {
                return handleServerInfo();
            } else if (uri.equals("/api/extend-session") && session.getMethod() == Method.POST) {
                return handleExtendSession(session);
            } else if (uri.equals("/api/session-time")) {
                return handleGetSessionTime(session);
            }
            return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "API not found");
        } catch (Exception e) {
            // Any exception from a handler becomes a 500 whose JSON error field carries the
            // escaped exception message.
            Logger.e(LOG_TAG1, LOG_TAG2, "API error", e);
            return newJsonResponse(Status.INTERNAL_ERROR,
                    LogBuilder.build(new StringBuilder("{\"error\":\""), escapeJson(e.getMessage()), "\"}"));
        }
    }

    private Response handleFileList(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        String path = params.get("path");
        if (path == null) path = "";

        // With no path the listing is of the root, and a path such as '/DCIM//Camera/' is
        // normalized to 'DCIM/Camera' before it is resolved.
        String safePath = sanitizePath(path);
        File directory = new File(rootPath, safePath);

        // Existence is checked before containment, so a missing folder gives 404. An existing
        // folder that resolves outside the root, for example through a symlink, gives 403.
        if (!directory.exists() || !directory.isDirectory()) {
            return newJsonResponse(Status.NOT_FOUND,
                    "{\"error\":\"Directory not found\"}");
        }

        if (!isPathWithinRoot(directory)) {
            return newJsonResponse(Status.FORBIDDEN,
                    "{\"error\":\"Access denied\"}");
        }

        // listFiles returns null when the directory cannot be read, which produces an empty list
        // rather than an error.
        File[] filesArray = directory.listFiles();
        List<Map<String, Object>> fileList = new ArrayList<>();

        if (filesArray != null) {
            // Folders come before files, and each group is ordered by case-insensitive name.
            Arrays.sort(filesArray, WebFileServer::compareDirectoriesFirst);

            // A new SimpleDateFormat is created per request because the class is not thread-safe
            // and requests run on separate threads. Times are shown in the device's default time
            // zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            for (File file : filesArray) {
                // Names starting with '.' are left out of the listing.
                if (file.getName().startsWith(".")) continue;

                Map<String, Object> fileInfo = new HashMap<>();
                fileInfo.put("name", file.getName());
                fileInfo.put("isDirectory", file.isDirectory());
                // Directories report size 0; the page shows '-' for them instead.
                fileInfo.put("size", file.isFile() ? file.length() : 0);
                fileInfo.put("modified", dateFormat.format(new Date(file.lastModified())));
                // The returned path is relative to the root, so the page can pass it straight back
                // to /api/files or /download/.
                fileInfo.put("path", getRelativePath(file));
                fileList.add(fileInfo);
            }
        }

        StringBuilder json = new StringBuilder();
        // The response echoes the sanitized path, which the page splits to rebuild the breadcrumb.
        // Field order inside each file object follows HashMap iteration and is not fixed.
        json.append("{\"path\":\"").append(escapeJson(safePath)).append("\",\"files\":[");
        for (int i = 0; i < fileList.size(); i++) {
            if (i > 0) json.append(",");
            json.append(mapToJson(fileList.get(i)));
        }
        json.append("]}");

        return newJsonResponse(Status.OK, json.toString());
    }

    private Response handleUpload(IHTTPSession session, String clientIp) {
        try {
            HashMap<String, String> files = new HashMap<>();
            // parseBody writes the multipart file part to a NanoHTTPD temp file and records that
            // file's path in this map under the form field name.
            session.parseBody(files);

            Map<String, String> params = session.getParms();
            String path = params.get("path");
            if (path == null) path = "";

            String safePath = sanitizePath(path);
            File targetDir = new File(rootPath, safePath);

            // The target folder must already exist; nothing is created here.
            if (!targetDir.exists() || !targetDir.isDirectory()) {
                return newJsonResponse(Status.BAD_REQUEST,
                        "{\"error\":\"Invalid target directory\"}");
            }

            if (!isPathWithinRoot(targetDir)) {
                return newJsonResponse(Status.FORBIDDEN,
                        "{\"error\":\"Access denied\"}");
            }

            // Without a 'file' key there was no file part in the body.
            String tempFilePath = files.get("file");
            if (tempFilePath == null) {
                return newJsonResponse(Status.BAD_REQUEST,
                        "{\"error\":\"No file uploaded\"}");
            }

            String filename = params.get("filename");
            if (filename == null || filename.isEmpty()) {
                // A missing name falls back to a time-based one, so the upload still gets stored.
                filename = "uploaded_file_" + System.currentTimeMillis();
            }
            // Sanitizing after the fallback means the final name is never empty and never contains
            // a path separator.
            filename = sanitizeFileName(filename);

            File tempFile = new File(tempFilePath);
            long fileSize = tempFile.length();

            if (stateListener != null) {
                stateListener.onFileUploadStarted(filename, fileSize, clientIp);
            }

            File outputFile = new File(targetDir, filename);
            String baseName = getBaseName(filename);
            String extension = getExtension(filename);
            int counter = 1;
            // On a collision a counter goes before the extension: 'photo.jpg' becomes
            // 'photo_1.jpg', then 'photo_2.jpg'; 'README' becomes 'README_1'; '.nomedia' has an
            // empty base and becomes '_1.nomedia'.
            while (outputFile.exists()) {
                outputFile = new File(targetDir, baseName + "_" + counter + extension);
                counter++;
            }

            // renameTo can fail, for example when the temp file and the target are on different
            // filesystems. In that case the bytes are copied and the temp file is deleted.
            if (!tempFile.renameTo(outputFile)) {
                copyFile(tempFile, outputFile);
                tempFile.delete();
            }

            if (stateListener != null) {
                stateListener.onFileUploaded(outputFile.getName(), fileSize, clientIp);
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "File uploaded: " + outputFile.getName() +
                    " (" + fileSize + " bytes) by " + clientIp);

            // The reply carries the final stored name, so the client learns of any counter suffix.
            return newJsonResponse(Status.OK,
                    "{\"success\":true,\"filename\":\"" + escapeJson(outputFile.getName()) + "\"}");

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Upload error", e);
            return newJsonResponse(Status.INTERNAL_ERROR,
                    LogBuilder.build(new StringBuilder("{\"error\":\""), escapeJson(e.getMessage()), "\"}"));
        }
    }

    private Response handleDelete(IHTTPSession session) {
        try {
            HashMap<String, String> files = new HashMap<>();
            session.parseBody(files);

            Map<String, String> params = session.getParms();
            String path = params.get("path");

            // Only a truly empty path is refused here. Paths that normalize to empty, such as '/'
            // or '..', pass this check, resolve to the root and are stopped by the root comparison
            // below.
            if (path == null || path.isEmpty()) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Path required\"}");
            }

            String safePath = sanitizePath(path);
            File fileToDelete = new File(rootPath, safePath);

            if (!fileToDelete.exists()) {
                return newJsonResponse(Status.NOT_FOUND, "{\"error\":\"File not found\"}");
            }

            if (!isPathWithinRoot(fileToDelete)) {
                return newJsonResponse(Status.FORBIDDEN, "{\"error\":\"Access denied\"}");
            }

            // Catches the case where the sanitized path is empty and the File resolves to the
            // configured root string itself.
            if (fileToDelete.getAbsolutePath().equals(rootPath)) {
                return newJsonResponse(Status.FORBIDDEN, "{\"error\":\"Cannot delete root directory\"}");
            }

            // Children are deleted before their parent. A child that fails to delete leaves its
            // directory non-empty, so the failure surfaces as false for the requested item.
            boolean deleted = deleteRecursively(fileToDelete);

            if (deleted) {
                return newJsonResponse(Status.OK, "{\"success\":true}");
            } else {
                return newJsonResponse(Status.INTERNAL_ERROR, "{\"error\":\"Delete failed\"}");
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Delete error", e);
            return newJsonResponse(Status.INTERNAL_ERROR,
                    LogBuilder.build(new StringBuilder("{\"error\":\""), escapeJson(e.getMessage()), "\"}"));
        }
    }

    /**
     * Handle extend session request
     */
    private Response handleExtendSession(IHTTPSession session) {
        // Browsers are always refused. Session length changes only through the public
        // extendAllSessions method, which no request handler in this class calls.
        return newJsonResponse(Status.FORBIDDEN,
                "{\"error\":\"Session extension is only available from the app\"}");
    }

    /**
     * Handle session time query (returns remaining seconds)
     */
    private Response handleGetSessionTime(IHTTPSession session) {
        // Reached only after serve's isAuthenticated check has passed, so the 401 branches apply
        // only when the session is removed between that check and this lookup.
        String sessionId = getSessionIdFromCookie(session);
        if (sessionId == null) {
            return newJsonResponseNoCache(Status.UNAUTHORIZED,
                    "{\"error\":\"No session\",\"remaining\":0}");
        }

        SessionInfo info = sessions.get(sessionId);
        if (info == null) {
            return newJsonResponseNoCache(Status.UNAUTHORIZED,
                    "{\"error\":\"Invalid session\",\"remaining\":0}");
        }

        long remainingMs = info.getRemainingTime();
        // Integer division truncates, so 59,999 ms reports 59 seconds and anything under one
        // second reports 0, which makes the page's timer navigate to /logout.
        long remainingSec = remainingMs / 1000;
        return newJsonResponseNoCache(Status.OK,
                BundleBuilder.joinParts("{\"remaining\":", remainingSec, "}"));
    }

    /**
     * JSON response with no-cache headers
     */
    private Response newJsonResponseNoCache(Status status, String json) {
        // Used for the session-time poll, which the page also makes unique with a timestamp query
        // and cache: 'no-store', so neither side serves a stale value.
        Response response = newJsonResponse(status, json);
        response.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.addHeader("Pragma", "no-cache");
        response.addHeader("Expires", "0");
        return response;
    }

    // ==================== 추가 API ====================

    private Response handleMkdir(IHTTPSession session) {
        try {
            HashMap<String, String> files = new HashMap<>();
            session.parseBody(files);

            Map<String, String> params = session.getParms();
            String path = params.get("path");
            String name = params.get("name");

            // Only the name is required; a missing path creates the folder in the root.
            if (name == null || name.isEmpty()) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Folder name required\"}");
            }

            String safePath = sanitizePath(path != null ? path : "");
            // Separators and '..' in the name are replaced, so 'a/b' becomes 'a_b' and the new
            // folder is always a direct child of parentDir.
            String safeName = sanitizeFileName(name);

            File parentDir = new File(rootPath, safePath);
            if (!parentDir.exists() || !parentDir.isDirectory()) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Invalid parent directory\"}");
            }

            if (!isPathWithinRoot(parentDir)) {
                return newJsonResponse(Status.FORBIDDEN, "{\"error\":\"Access denied\"}");
            }

            File newFolder = new File(parentDir, safeName);

            // exists() is also true for a regular file with that name, which gets the same
            // message.
            if (newFolder.exists()) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Folder already exists\"}");
            }

            // mkdir creates a single level and returns false if the folder appeared after the
            // exists check.
            boolean created = newFolder.mkdir();

            if (created) {
                return newJsonResponse(Status.OK, "{\"success\":true}");
            } else {
                return newJsonResponse(Status.INTERNAL_ERROR, "{\"error\":\"Failed to create folder\"}");
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Mkdir error", e);
            return newJsonResponse(Status.INTERNAL_ERROR,
                    LogBuilder.build(new StringBuilder("{\"error\":\""), escapeJson(e.getMessage()), "\"}"));
        }
    }

    private Response handleServerInfo() {
        String deviceName = Build.MODEL;
        String safeDeviceName = escapeJson(deviceName);
        String safeRootPath = escapeJson(rootPath);
        // sessionTimeout is reported in minutes (1,800,000 / 60,000 = 30), while maxUploadSize
        // stays in bytes.
        String json = "{\"deviceName\":\"" + safeDeviceName + "\"," +
                "\"rootPath\":\"" + safeRootPath + "\"," +
                "\"sessionTimeout\":" + (SESSION_TIMEOUT_MS / 60000) + "," +
                "\"maxUploadSize\":" + maxUploadSize + "}";
        return newJsonResponse(Status.OK, json);
    }

    private Response handleDownload(IHTTPSession session, String uri, String clientIp) {
        try {
            // The base class has already decoded the URI once.
            String decodedPath = uri.substring("/download/".length());
            String safePath = sanitizePath(decodedPath);

            File file = new File(rootPath, safePath);

            // Directories are answered as not found; only regular files can be downloaded.
            if (!file.exists() || !file.isFile()) {
                return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found");
            }

            if (!isPathWithinRoot(file)) {
                return newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Access denied");
            }

            String mimeType = getMimeType(file.getName());
            long fileSize = file.length();

            Response response;
            // Read from NanoHTTPD's lower-cased header map.
            String rangeHeader = (String) session.getHeaders().get("range");

            if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
                // Only a single 'start-end' range is handled. 'bytes=100-' runs to the last byte,
                // while '0-1,5-6' splits into '0' and '1,5-6', fails to parse and yields 416.
                String rangeValue = rangeHeader.substring(6);

                long start = 0;
                long end = fileSize - 1;

                String[] ranges = rangeValue.split("-", 2);
                try {
                    if (ranges.length > 0 && !ranges[0].isEmpty()) {
                        start = Long.parseLong(ranges[0].trim());
                    }
                    if (ranges.length > 1 && !ranges[1].isEmpty()) {
                        end = Long.parseLong(ranges[1].trim());
                    }
                } catch (NumberFormatException e) {
                    Response errResp = newFixedLengthResponse(
                            Status.RANGE_NOT_SATISFIABLE, "text/plain", "Invalid range");
                    errResp.addHeader("Content-Range", "bytes */" + fileSize);
                    return errResp;
                }

                if (start > end || start >= fileSize) {
                    Response errResp = newFixedLengthResponse(
                            Status.RANGE_NOT_SATISFIABLE, "text/plain", "Range not satisfiable");
                    errResp.addHeader("Content-Range", "bytes */" + fileSize);
                    return errResp;
                }

                // An end past the file is clamped: 'bytes=900-5000' on a 1000-byte file serves
                // 900-999, a length of 100.
                end = Math.min(end, fileSize - 1);
                long contentLength = end - start + 1;

                FileInputStream fis = new FileInputStream(file);
                // Setting the channel position moves the stream's read offset, so the response
                // starts at byte start and is cut off after contentLength bytes.
                fis.getChannel().position(start);

                response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mimeType, fis, contentLength);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileSize);

                Logger.d(LOG_TAG1, LOG_TAG2, "File download (range " + start + "-" + end + "): " + file.getName() + " by " + clientIp);
            } else {
                FileInputStream fis = new FileInputStream(file);
                response = newFixedLengthResponse(Status.OK, mimeType, fis, fileSize);

                // onFileDownloaded fires only on this branch, so range requests used to resume or
                // seek are never reported.
                if (stateListener != null) {
                    stateListener.onFileDownloaded(file.getName(), clientIp);
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "File downloaded: " + file.getName() + " by " + clientIp);
            }

            // URLEncoder writes spaces as '+', which is replaced so 'my file.txt' becomes
            // 'my%20file.txt' in the filename* parameter. The plain filename parameter is kept for
            // clients that do not read filename*.
            String encodedFilename = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
            response.addHeader("Content-Disposition",
                    "attachment; filename=\"" + file.getName() + "\"; filename*=UTF-8''" + encodedFilename);
            // Sent on both full and partial responses so clients know they can resume with a Range
            // header.
            response.addHeader("Accept-Ranges", "bytes");

            return response;

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Download error", e);
            return newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Download error");
        }
    }

    /**
     * Handle a single chunk of a file upload.
     * Chunks are appended to a temp file; when the last chunk arrives the file is finalized.
     */
    private Response handleUploadChunk(IHTTPSession session, String clientIp) {
        // Each request carries one chunk plus metadata. Chunks of one file share a fileId and are
        // appended, in arrival order, to a cache file named from that id. chunkIndex is used only
        // for the start notice and for spotting the last chunk, so chunks must arrive one at a
        // time in index order, as the page sends them.
        try {
            HashMap<String, String> files = new HashMap<>();
            session.parseBody(files);

            Map<String, String> params = session.getParms();
            String fileId = params.get("fileId");
            String filename = params.get("filename");
            String path = params.get("path");
            String chunkIndex = params.get("chunkIndex");
            String totalChunks = params.get("totalChunks");
            String totalSize = params.get("totalSize");

            // path and totalSize are optional; these four are required.
            if (fileId == null || filename == null || chunkIndex == null || totalChunks == null) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Missing chunk parameters\"}");
            }

            int chunkIdx;
            int totalParts;
            long totalFileSize;
            try {
                chunkIdx = Integer.parseInt(chunkIndex);
                totalParts = Integer.parseInt(totalChunks);
            } catch (NumberFormatException e) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Invalid chunk parameters\"}");
            }
            try {
                // totalSize only feeds the upload-started notice, so a bad value falls back to 0
                // instead of failing the chunk.
                totalFileSize = (totalSize != null) ? Long.parseLong(totalSize) : 0L;
            } catch (NumberFormatException e) {
                totalFileSize = 0L;
            }

            String safePath = sanitizePath(path != null ? path : "");
            File targetDir = new File(rootPath, safePath);
            if (!targetDir.exists() || !targetDir.isDirectory()) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"Invalid target directory\"}");
            }
            if (!isPathWithinRoot(targetDir)) {
                return newJsonResponse(Status.FORBIDDEN, "{\"error\":\"Access denied\"}");
            }

            // Keep only alphanumerics of the file id for the temp file name
            String safeId = fileId.replaceAll("[^a-zA-Z0-9]", "");
            String tempFilePath = files.get("file");
            if (tempFilePath == null) {
                return newJsonResponse(Status.BAD_REQUEST, "{\"error\":\"No chunk data\"}");
            }
            File tempFile = new File(tempFilePath);

            // Notify on first chunk
            if (chunkIdx == 0 && stateListener != null) {
                stateListener.onFileUploadStarted(filename, totalFileSize, clientIp);
            }

            // Append chunk to the part file in the cache dir
            File cacheDir = context.getCacheDir();
            // Stripping non-alphanumerics keeps the id from forming path parts, so 'ab.c/../x'
            // becomes 'abcx' and the part file stays directly in the cache directory. The
            // 'upload_' prefix is what cleanUploadTempFiles deletes on start and stop.
            File partFile = new File(cacheDir, "upload_" + safeId);

            // Enforce max upload size per file
            long existingSize = partFile.exists() ? partFile.length() : 0;
            long incomingSize = tempFile.length();
            // The limit applies to the whole file so far, not just this chunk. With the 500 MB
            // default, 480 MB already stored plus a 50 MB chunk makes 530 MB and is refused, and
            // the part file is deleted, so a retry with the same id starts from nothing.
            if (existingSize + incomingSize > maxUploadSize) {
                partFile.delete();
                return newJsonResponse(Status.FORBIDDEN,
                        "{\"error\":\"Upload size exceeds maximum limit of " + (maxUploadSize / (1024 * 1024)) + " MB\"}");
            }

            try (FileInputStream fis = new FileInputStream(tempFile);
                 FileOutputStream fos = new FileOutputStream(partFile, true)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
            }

            // If last chunk, finalize
            if (chunkIdx == totalParts - 1) {
                // Finalizing happens when the index is the last one, such as index 2 of 3. The
                // filename is sanitized only at this point, so the start notice on chunk 0 carried
                // the raw client name.
                String safeFilename = sanitizeFileName(filename);
                File outputFile = new File(targetDir, safeFilename);
                String baseName = getBaseName(safeFilename);
                String extension = getExtension(safeFilename);
                int counter = 1;
                // Same collision naming as handleUpload: a counter is inserted before the
                // extension until an unused name is found.
                while (outputFile.exists()) {
                    outputFile = new File(targetDir, baseName + "_" + counter + extension);
                    counter++;
                }
                if (!partFile.renameTo(outputFile)) {
                    copyFile(partFile, outputFile);
                    partFile.delete();
                }

                // The size is read from the stored file rather than from totalSize, so the notice
                // reports what was actually written.
                long fileSize = outputFile.length();
                if (stateListener != null) {
                    stateListener.onFileUploaded(outputFile.getName(), fileSize, clientIp);
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "File uploaded (chunked): " + outputFile.getName() +
                        " (" + fileSize + " bytes) by " + clientIp);

                return newJsonResponse(Status.OK,
                        "{\"success\":true,\"filename\":\"" + escapeJson(outputFile.getName()) + "\",\"complete\":true}");
            }

            // Not the last chunk - just acknowledge
            return newJsonResponse(Status.OK, "{\"success\":true,\"complete\":false}");

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Chunk upload error", e);
            return newJsonResponse(Status.INTERNAL_ERROR,
                    LogBuilder.build(new StringBuilder("{\"error\":\""), escapeJson(e.getMessage()), "\"}"));
        }
    }

    // ==================== 파일 정렬 유틸리티 ====================

    /**
     * Compare files for directories-first sorting
     */
    private static int compareDirectoriesFirst(File f1, File f2) {
        // Directories sort before files; otherwise names are compared ignoring case, so 'b.txt'
        // comes before 'C.txt'. This keeps the ordering consistent, as Arrays.sort requires.
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1;
        } else if (!f1.isDirectory() && f2.isDirectory()) {
            return 1;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    // ==================== 유틸리티 메서드 ====================

    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // Child results are ignored on purpose. A child that stays behind leaves its directory
        // non-empty, so this delete returns false for that directory.
        return file.delete();
    }

    private void copyFile(File source, File dest) throws IOException {
        // Overwrites dest if it exists, because the output stream is opened without append. Both
        // streams are closed even when a read or write throws.
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        }
    }

    /**
     * Remove all temp upload files from cache directory.
     * Called on server start and stop.
     */
    private void cleanUploadTempFiles() {
        // Deletes every cache file whose name starts with 'upload_', including parts of uploads
        // still in progress if it runs while requests are active. Delete results are ignored, and
        // any exception is logged at debug level.
        try {
            File cacheDir = context.getCacheDir();
            File[] uploadFiles = cacheDir.listFiles(WebFileServer::isUploadTempFile);
            if (uploadFiles != null) {
                for (File f : uploadFiles) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2,
                    ExceptionMessages.describe(e, new StringBuilder("cleanUploadTempFiles: ")));
        }
    }

    /**
     * Check if a file is an upload temp file based on its name.
     * @param dir the directory containing the file
     * @param name the filename to check
     * @return true if the filename starts with "upload_"
     */
    private static boolean isUploadTempFile(File dir, String name) {
        // The directory argument is unused but required by the FilenameFilter signature that
        // listFiles expects.
        return name.startsWith("upload_");
    }

    private String getExtension(String filename) {
        // The extension keeps its dot and comes from the last dot: 'archive.tar.gz' gives '.gz',
        // and 'README' gives ''.
        int dotIndex = filename.lastIndexOf('.');
        return dotIndex >= 0 ? filename.substring(dotIndex) : "";
    }

    private String getBaseName(String filename) {
        // Pairs with getExtension so that base + extension rebuilds the name: 'archive.tar.gz'
        // gives 'archive.tar'.
        int dotIndex = filename.lastIndexOf('.');
        return dotIndex >= 0 ? filename.substring(0, dotIndex) : filename;
    }

    private String getMimeType(String filename) {
        // Lowercased so 'PHOTO.JPG' looks up 'jpg'. The dot is dropped because MimeTypeMap expects
        // a bare extension, and unknown or missing extensions fall back to
        // application/octet-stream.
        String extension = getExtension(filename).toLowerCase();
        if (extension.isEmpty()) return "application/octet-stream";
        String ext = extension.substring(1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Turns client input into a relative path that never climbs above its start. The input is
     * already decoded (URI and query by the base class, form fields are plain), so '+' and '%'
     * stay as they are. The steps are: turn backslashes into slashes, collapse repeated slashes,
     * strip leading and trailing slashes, then resolve "." and ".." against the segments kept so
     * far. For example, "a/../../b" becomes "b". Empty input gives "", which callers resolve to
     * the root itself.
     */
    private String sanitizePath(String path) {
        if (path == null) return "";
        path = path.replace("\\", "/");
        // Collapsing runs of slashes first means the strip loops and the split below see only
        // single separators.
        path = path.replaceAll("/+", "/");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = LogMessages.removeTrailingChars(1, 0, path);
        }
        List<String> parts = new ArrayList<>();
        // An empty string splits into one empty segment, which the loop skips, so the result is
        // ''.
        String[] segments = path.split("/");
        for (String segment : segments) {
            if (segment.isEmpty() || ".".equals(segment)) continue;
            if ("..".equals(segment)) {
                // A '..' with nothing kept is simply dropped, so '../../etc' becomes 'etc'.
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else {
                parts.add(segment);
            }
        }
        // Joined with '/', which File accepts as the separator on Android.
        return String.join("/", parts);
    }

    /**
     * Sanitize filename: strip path separators, ".." and NUL, limit length to 200
     */
    private String sanitizeFileName(String filename) {
        // Null and names that are empty after trimming both become 'unnamed'.
        if (filename == null) return "unnamed";
        // Slashes and backslashes become '_'. Each '..' pair, scanning left to right, also becomes
        // '_', so 'a..b' gives 'a_b' and '...' gives '_.'. NUL characters are then removed, and
        // surrounding whitespace is trimmed.
        String safe = filename
                .replace("/", "_")
                .replace("\\", "_")
                .replace("..", "_")
                .replace("\0", "")
                .trim();
        // Longer names keep their extension and lose the end of the base: a 250-character name
        // ending in '.txt' keeps 196 base characters plus '.txt', exactly 200.
        if (safe.length() > 200) {
            String ext = getExtension(safe);
            String base = getBaseName(safe);
            int maxBase = 200 - ext.length();
            safe = base.substring(0, Math.min(base.length(), maxBase)) + ext;
        }
        return safe.isEmpty() ? "unnamed" : safe;
    }

    private String getRelativePath(File file) {
        try {
            // Canonical paths resolve symlinks and '..', so the prefix test compares real
            // locations. With root '/r', the file '/r/DCIM/a.jpg' yields 'DCIM/a.jpg'.
            String filePath = file.getCanonicalPath();
            File rootDir = new File(rootPath);
            String rootCanonicalPath = rootDir.getCanonicalPath();
            if (filePath.startsWith(rootCanonicalPath)) {
                String relative = filePath.substring(rootCanonicalPath.length());
                if (relative.startsWith(File.separator)) {
                    relative = relative.substring(1);
                }
                return relative;
            }
        } catch (IOException e) {
            // ignore
        }
        // When canonicalization fails or the file resolves outside the root, only the bare name is
        // returned.
        return file.getName();
    }

    private boolean isPathWithinRoot(File file) {
        try {
            String filePath = file.getCanonicalPath();
            String rootCanonicalPath = new File(rootPath).getCanonicalPath();
            // Appending the separator stops a sibling such as '/r2' from passing as inside '/r',
            // while the equality check accepts the root itself. getCanonicalPath follows symlinks,
            // so a link that leads out of the root is rejected.
            return filePath.equals(rootCanonicalPath) ||
                    filePath.startsWith(rootCanonicalPath + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, access is denied.
            return false;
        }
    }

    private String escapeHtml(String text) {
        if (text == null) return "";
        // '&' is replaced first; replacing it later would turn the '&lt;' just produced into
        // '&amp;lt;'.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Escape string for safe embedding in JSON
     */
    private String escapeJson(String text) {
        if (text == null) return "";
        // Backslash is replaced first so the backslashes added by the later replacements are not
        // escaped a second time. Null becomes '', so callers never write 'null' into a quoted
        // field.
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    private Response newJsonResponse(Status status, String json) {
        // The charset in the MIME type tells the browser how to decode non-ASCII file names in the
        // body.
        return newFixedLengthResponse(status, "application/json; charset=utf-8", json);
    }

    private String mapToJson(Map<String, Object> map) {
        StringBuilder json = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (!first) json.append(",");
            json.append("\"").append(escapeJson(entry.getKey())).append("\":");
            Object value = entry.getValue();
            // Strings are quoted and escaped, Booleans and Numbers are written bare, and anything
            // else is written as its quoted string form. For example, a size of 2048L appears as
            // 2048 and isDirectory as true.
            if (value instanceof String) {
                json.append("\"").append(escapeJson((String) value)).append("\"");
            } else if (value instanceof Boolean) {
                json.append(value);
            } else if (value instanceof Number) {
                json.append(value);
            } else {
                json.append("\"").append(escapeJson(String.valueOf(value))).append("\"");
            }
            first = false;
        }
        json.append("}");
        return json.toString();
    }
}
