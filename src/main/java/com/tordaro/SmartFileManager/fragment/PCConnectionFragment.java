/*
 * Runs a WebFileServer so a computer on the same Wi-Fi network can reach the device's files, and
 * shows the server's URL, password and a QR code of that URL. Starting goes through a password
 * dialog, whose spinners set the password length, connection limit and upload cap, into
 * startServer; startServer finds a local IPv4 address and a free port. Stopping goes through a
 * confirmation dialog into stopServer. Server events arrive through the ServerStateListener
 * methods, are posted to the main-thread handler and recorded in a newest-first activity log
 * capped at 50 entries. updateUI redraws everything from the shared fields isServerRunning,
 * serverUrl, currentPassword and connectedClients, and it starts or stops the once-a-second
 * session timer and the pulsing status dot. On Android 12 and later a network callback tracks the
 * Wi-Fi name and stops the server when Wi-Fi is lost.
 */
package com.tordaro.SmartFileManager.fragment;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.server.WebFileServer;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.net.ServerSocket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Each ServerStateListener method only posts a handler method to mainHandler. The code that
 * touches views and the activity log therefore runs on the main thread, whatever thread the server
 * calls the listener from.
 */
public class PCConnectionFragment extends Fragment implements WebFileServer.ServerStateListener {

    private static final String LOG_TAG1 = "PCConnectionFragment";
    private static final String LOG_TAG2 = "SmartFileManager";

    // UI Views
    private CardView cardServerStatus;
    private TextView tvServerStatus;
    private TextView tvServerAddress;
    private TextView tvPassword;
    private ImageView ivQrCode;
    private AppCompatButton btnStartStop;
    private AppCompatButton btnCopyUrl;
    private LinearLayout layoutServerInfo;
    private LinearLayout layoutServerOff;

    // Status indicator views (new design)
    private View viewStatusIndicatorBg;
    private View viewStatusDot;
    private ImageView ivStatusIcon;
    private LinearLayout layoutConnectedBadge;
    private TextView tvConnectedCount;

    // Session control views
    private TextView tvSessionTimer;
    private AppCompatButton btnExtendSession;
    private AppCompatButton btnReduceSession;

    // WiFi warning
    private TextView tvWifiWarning;

    // Copy password button
    private AppCompatButton btnCopyPassword;

    // Upload size display
    private TextView tvMaxUploadSize;

    // Activity Log views
    private RecyclerView rvActivityLog;
    private ActivityLogAdapter logAdapter;
    /**
     * The newest entry is at index 0 and the list holds at most 50 entries. ActivityLogAdapter
     * holds this same list object, so the list must be changed in place and never reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<ActivityLogItem> activityLogs = new ArrayList<>();

    // Server state
    private WebFileServer webServer;
    /**
     * Set to true only after webServer.start() returns without throwing. stopServer and
     * handleServerStopped clear it. updateUI, the session buttons and the timer loop all branch on
     * it.
     */
    private boolean isServerRunning = false;
    private String serverUrl;
    /**
     * Holds the password the running server was started with. It is shown in tvPassword and copied
     * by the copy button, and stopServer clears it.
     */
    private String currentPassword;
    /**
     * findAvailablePort overwrites this on every start, so the initial value is only used before
     * the first start.
     */
    private int currentPort = 8080;

    // Connected clients tracking
    private Set<String> connectedClients = new HashSet<>();

    // Handler for UI updates
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Status dot animation
    private ObjectAnimator statusDotAnimator;

    // AdMob
    private FrameLayout adContainerView;
    /**
     * Created lazily in initAdBanner and destroyed and nulled in onDestroyView. onPause and
     * onResume forward to it only while it is non-null.
     */
    private AdmobBannerManager bannerAdManager;

    // Constants
    private static final int DEFAULT_PORT = 8080;
    /**
     * Together with PORT_RANGE_END this gives the inclusive range 8080 through 8099, so
     * findAvailablePort tries 20 ports in ascending order.
     */
    private static final int PORT_RANGE_START = 8080;
    private static final int PORT_RANGE_END = 8099;
    private static final String CHARS_UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ"; // No I, O
    private static final String CHARS_LOWER = "abcdefghjkmnpqrstuvwxyz"; // No l, o
    private static final String CHARS_NUMBERS = "23456789";              // No 0, 1
    private static final String CHARS_SPECIAL = "!@#$%^&*";
    /**
     * A spinner position is used directly as an index into this array. The dialog therefore lists
     * the options in this order, and position 0 (one connection) is the default.
     */
    private static final int[] MAX_CONNECTIONS_OPTIONS = {1, 2, 5, 10, 20};
    /**
     * The values are in megabytes. Entry i pairs with MAX_UPLOAD_SIZE_LABELS[i], so both arrays
     * must keep the same length and order. Otherwise the spinner callback and updateUI's label
     * lookup would disagree.
     */
    private static final int[] MAX_UPLOAD_SIZE_OPTIONS = {500, 1024, 2048, 3072, 5120};
    private static final String[] MAX_UPLOAD_SIZE_LABELS = {"500 MB", "1 GB", "2 GB", "3 GB", "5 GB"};

    /**
     * The length spinner sets this to its position plus 8. It is read when a password is
     * generated. As a field it keeps its value across openings of the dialog for the life of the
     * fragment instance.
     */
    private int selectedPasswordLength = 8; // Default: 8 characters
    /**
     * The connection spinner writes this field, and startServer passes it to the server.
     */
    private int selectedMaxConnections = 1;
    /**
     * The upload spinner writes this field. startServer converts it to bytes, and updateUI maps it
     * back to a label.
     */
    private int selectedMaxUploadSizeMB = 500;

    /**
     * Returns a score from 0 to 4 that drives the strength meter. One point each is given for
     * length of at least 8, length of at least 12, having both upper and lower case, having a
     * digit, and having a special character. The total is capped at 4. Example: "Abcdefgh" scores
     * 2 (length 8 plus mixed case). A generated 8-character password scores 4 (length, mixed case,
     * digit, special). A generated 12-character password reaches 5 and is capped to 4. A null or
     * empty string scores 0.
     */
    private int calculatePasswordStrength(String password) {
        if (password == null || password.isEmpty()) return 0;

        int score = 0;
        boolean hasUpper = password.matches(".*[A-Z].*");
        boolean hasLower = password.matches(".*[a-z].*");
        boolean hasDigit = password.matches(".*\\d.*");
        // This character class is wider than CHARS_SPECIAL, so a hand-typed password containing
        // characters such as '?', '.' or '_' also earns the special-character point.
        boolean hasSpecial = password.matches(".*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?].*");

        // Length scoring
        if (password.length() >= 8) score++;
        if (password.length() >= 12) score++;

        // Character variety scoring
        if (hasUpper && hasLower) score++;
        if (hasDigit) score++;
        if (hasSpecial) score++;

        // Return 0-4 based on score
        return Math.min(4, score);
    }

    /**
     * Stamps the entry with the current time as HH:mm:ss in the device locale and inserts it at
     * the front. The oldest entries are trimmed beyond 50. The adapter refresh is posted to
     * mainHandler and is skipped while logAdapter is still null, but the entry is kept and appears
     * once the adapter is bound.
     */
    private void addActivityLog(String action, String detail) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        activityLogs.add(0, new ActivityLogItem(time, action, detail));

        // Keep only recent logs
        while (activityLogs.size() > 50) {
            activityLogs.remove(activityLogs.size() - 1);
        }

        if (logAdapter != null) {
            mainHandler.post(() -> logAdapter.notifyDataSetChanged());
        }
    }

    /**
     * The handle methods run later from posted runnables and may find the fragment detached. The
     * isAdded check stops getString, which needs an attached fragment, from throwing.
     */
    private void handleClientConnected(String clientIp) {
        if (!isAdded()) return;
        // The set is keyed by IP address. A client that reconnects from the same address is logged
        // again but counted once in the badge. Entries leave only when the set is cleared on start
        // or stop.
        connectedClients.add(clientIp);
        addActivityLog(getString(R.string.text_client_connected), clientIp);
        updateConnectedClientsBadge();
    }

    /**
     * The error appears both as an activity-log entry and as a short Toast. The extra getContext
     * check is there because the Toast needs a context.
     */
    private void handleError(String error) {
        if (!isAdded() || getContext() == null) return;
        addActivityLog(getString(R.string.text_error), error);
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The log detail is only the file name, because onFileDownloaded drops the client IP before
     * posting.
     */
    private void handleFileDownloaded(String fileName) {
        if (!isAdded()) return;
        addActivityLog(getString(R.string.text_file_downloaded), fileName);
    }

    private void handleFileUploadStarted(String fileName, long fileSize) {
        if (!isAdded()) return;
        // The size text from formatFileSize is inserted into the text_file_size_format string and
        // appended to the file name. For example, 1572864 bytes becomes "1.5 MB".
        String detail = fileName + " " + getString(R.string.text_file_size_format, formatFileSize(fileSize));
        addActivityLog(getString(R.string.text_file_upload_started), detail);
    }

    private void handleFileUploaded(String fileName, long fileSize) {
        if (!isAdded()) return;
        String detail = fileName + " " + getString(R.string.text_file_size_format, formatFileSize(fileSize));
        addActivityLog(getString(R.string.text_file_uploaded), detail);
    }

    /**
     * This only adds a log entry. isServerRunning and serverUrl are already set by startServer.
     */
    private void handleServerStarted(int port) {
        if (!isAdded()) return;
        addActivityLog(getString(R.string.text_server_started), getString(R.string.text_port) + ": " + port);
    }

    /**
     * Runs when the server reports that it stopped. It clears the running flag and the client set,
     * then redraws. Unlike stopServer, it leaves webServer, serverUrl and currentPassword as they
     * are.
     */
    private void handleServerStopped() {
        if (!isAdded()) return;
        addActivityLog(getString(R.string.text_server_stopped), "");
        isServerRunning = false;
        connectedClients.clear();
        updateUI();
    }

    /**
     * Create the banner manager on first use and show the banner.
     */
    private void initAdBanner() {
        // The same manager is kept across calls, so a later call only asks the existing manager to
        // show the banner again.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "YOUR_ADMOB_BANNER_AD_UNIT_ID");
        }
        bannerAdManager.showBannerIfAllowed();
    }
    /**
     * Returns true as soon as any network known to ConnectivityManager has a Wi-Fi transport.
     * Ethernet does not count here, although getLocalIpAddress accepts Ethernet addresses. The
     * result gates both the start button and the warning text.
     */
    private boolean isWifiConnected() {
        Context context = getContext();
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        Network[] networks = cm.getAllNetworks();
        // A null array is treated the same as having no networks, giving false.
        if (networks == null) return false;

        for (Network network : networks) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the WiFi connection is a public network (may be slow or insecure).
     */
    private boolean isPublicNetwork() {
        // No detection is done; always treated as not public
        return false;
    }

    /**
     * Check WiFi connection status.
     */
    private void checkWifiConnection() {
        // This method touches tvWifiWarning and btnStartStop without null checks, so it must only
        // be called after initViews has run.
        if (getContext() == null) return;

        boolean connected = isWifiConnected();

        // While no Wi-Fi network is seen, the start/stop button is disabled and drawn at half
        // opacity, and the warning text is shown.
        if (!connected) {
            tvWifiWarning.setText(R.string.text_wifi_not_connected);
            tvWifiWarning.setVisibility(View.VISIBLE);
            btnStartStop.setEnabled(false);
            btnStartStop.setAlpha(0.5f);
        } else {
            tvWifiWarning.setVisibility(View.GONE);
            btnStartStop.setEnabled(true);
            btnStartStop.setAlpha(1.0f);
        }
        // updateUI runs last so the status line picks up the current Wi-Fi name or address.
        updateUI();
    }

    /**
     * Copy text to clipboard.
     */
    private void copyToClipboard(String label, String text) {
        if (getContext() == null) return;

        // If the clipboard service is missing, nothing is copied. The callers still show their
        // "copied" Toast afterwards.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Find an available port for the server.
     */
    private int findAvailablePort() {
        // Each candidate port is probed by binding a ServerSocket and closing it at once, and the
        // first port that binds is returned. For example, if 8080 and 8081 are taken, the result
        // is 8082. If all 20 ports fail, DEFAULT_PORT (8080) is returned anyway and startServer
        // tries it.
        for (int port = PORT_RANGE_START; port <= PORT_RANGE_END; port++) {
            try {
                ServerSocket socket = new ServerSocket(port);
                socket.close();
                return port;
            } catch (Exception e) {
                // Port in use, try next
            }
        }
        return DEFAULT_PORT;
    }

    /**
     * Format file size for display.
     */
    private String formatFileSize(long bytes) {
        // Zero and negative sizes return "0 B" here. This also keeps Math.log below away from 0,
        // where it would give negative infinity.
        if (bytes <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB"};
        // The unit index is the whole part of the base-1024 logarithm of the size, capped at 3
        // (GB). For example, 1536 gives log1024 of about 1.06, so index 1, and 1536/1024 prints
        // "1.5 KB". Three tebibytes are capped at index 3 and print as "3072.0 GB".
        int digitGroups = Math.min((int) (Math.log(bytes) / Math.log(1024)), units.length - 1);
        double result = bytes / Math.pow(1024, digitGroups);

        // Sizes under 1024 bytes print as a whole number with no decimal, for example "512 B".
        if (digitGroups == 0) {
            return (long) result + " " + units[digitGroups];
        }
        // The number is formatted in the device locale, so some locales show a comma, as in "1,5
        // KB".
        return String.format(Locale.getDefault(), "%.1f %s", result, units[digitGroups]);
    }

    /**
     * Generate QR code for the given URL.
     */
    private void generateQrCode(String url) {
        // Any failure is only logged, and ivQrCode keeps whatever image it already had.
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // A quiet-zone margin of one module leaves more of the 512-pixel square to the code
            // itself.
            hints.put(EncodeHintType.MARGIN, 1);

            // A 512 by 512 matrix is requested. QRCodeWriter scales the code's modules to fill
            // that size, which is why the bounds check below uses the matrix's own width and
            // height.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, 512, 512, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            // Validate dimensions before creating Bitmap
            if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
                Logger.e(LOG_TAG1, LOG_TAG2, "QR Bitmap size invalid: " + width + "x" + height);
                return;
            }

            Bitmap bitmap;
            try {
                // RGB_565 uses 2 bytes per pixel, so 512 by 512 needs 512 KiB instead of 1 MiB in
                // ARGB_8888. No alpha is needed for black and white.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "QR Bitmap OOM: " + width + "x" + height);
                return;
            }
            // The bitmap is filled one pixel at a time, which is 262144 setPixel calls at 512 by
            // 512. When reached through updateUI this runs on the main thread.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to generate QR code", e);
        }
    }

    /**
     * Generate a cryptographically secure password with proper character distribution.
     * Uses SecureRandom and includes at least one uppercase, lowercase, digit, and special character.
     */
    private String generateSecurePassword(int length) {
        // Builds the password as one leading letter, one character from each of the four classes
        // in shuffled order, then random fill from all classes. Everything after the first
        // character is then shuffled. Example for length 8: 1 leading letter, 4 required
        // characters and 3 fill characters give 8. So every result of length 5 or more has at
        // least one uppercase letter, lowercase letter, digit and special character, and the
        // dialog only offers lengths 8 to 20.
        Random random = new SecureRandom();
        StringBuilder password = new StringBuilder();

        // Always start with a letter
        String letters = CHARS_UPPER + CHARS_LOWER;
        password.append(letters.charAt(random.nextInt(letters.length())));

        // One character of each class
        List<Character> required = new ArrayList<>();
        required.add(CHARS_UPPER.charAt(random.nextInt(CHARS_UPPER.length())));
        required.add(CHARS_LOWER.charAt(random.nextInt(CHARS_LOWER.length())));
        required.add(CHARS_NUMBERS.charAt(random.nextInt(CHARS_NUMBERS.length())));
        required.add(CHARS_SPECIAL.charAt(random.nextInt(CHARS_SPECIAL.length())));
        Collections.shuffle(required, random);
        for (char c : required) {
            // With a requested length under 5, only the first length minus 1 of the shuffled
            // required characters are kept. For example, length 3 keeps the leading letter plus
            // two required characters from randomly chosen classes.
            if (password.length() < length) {
                password.append(c);
            }
        }

        // Fill the rest from all classes
        String allChars = CHARS_UPPER + CHARS_LOWER + CHARS_NUMBERS + CHARS_SPECIAL;
        while (password.length() < length) {
            password.append(allChars.charAt(random.nextInt(allChars.length())));
        }

        // Shuffle everything except the leading letter
        char[] chars = password.toString().toCharArray();
        // A Fisher–Yates shuffle over indices 1 to n-1. j = nextInt(i) + 1 picks a position from 1
        // to i, so index 0 never moves and the leading letter stays first, while the required
        // characters land at random later positions. For n = 8, i runs from 7 down to 2.
        for (int i = chars.length - 1; i > 1; i--) {
            int j = random.nextInt(i) + 1;
            char tmp = chars[i];
            chars[i] = chars[j];
            chars[j] = tmp;
        }
        return new String(chars);
    }

    /**
     * Get the local IP address.
     */
    private String getLocalIpAddress() {
        try {
            if (getContext() == null) return "127.0.0.1";

            android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // Iterate all networks to find a WiFi or Ethernet network
                android.net.Network[] allNetworks = cm.getAllNetworks();
                if (allNetworks != null) {
                    // The first matching network in getAllNetworks order with an IPv4 address
                    // wins, so with both Wi-Fi and Ethernet up the order of that array decides.
                    for (android.net.Network network : allNetworks) {
                        android.net.NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                        if (capabilities != null && (
                                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))) {

                            android.net.LinkProperties linkProperties = cm.getLinkProperties(network);
                            if (linkProperties != null) {
                                for (android.net.LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                                    java.net.InetAddress address = linkAddress.getAddress();
                                    if (address instanceof java.net.Inet4Address && !address.isLoopbackAddress()) {
                                        String ip = address.getHostAddress();
                                        // Anything from the first '%' onward is removed, so a
                                        // value of the form address%wlan0 keeps only the address
                                        // part.
                                        if (ip != null && ip.contains("%")) {
                                            ip = ip.substring(0, ip.indexOf('%'));
                                        }
                                        Logger.d(LOG_TAG1, LOG_TAG2, "WiFi IP (LinkProperties): " + ip);
                                        return ip;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Fallback: Use WifiManager
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager)
                getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                // getIpAddress returns 0 when WifiManager has no address, and that case falls
                // through to the interface scan.
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                if (ipAddress != 0) {
                    String ip = String.format(java.util.Locale.US, "%d.%d.%d.%d",
                        (ipAddress & 0xff),
                        (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff),
                            ipAddress >> 24 & 0xff);
                    Logger.d(LOG_TAG1, LOG_TAG2, "WiFi IP (WifiManager): " + ip);
                    return ip;
                }
            }

            // Final fallback: NetworkInterface scan
            java.util.List<java.net.NetworkInterface> interfaces =
                java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
            // Only interfaces whose names start with "wlan" or "eth" are examined. Within them,
            // the first non-loopback IPv4 address is returned.
            for (java.net.NetworkInterface intf : interfaces) {
                String name = intf.getName();
                // Check for common WiFi/Ethernet interface names
                if (name == null || !(name.startsWith("wlan") || name.startsWith("eth"))) {
                    continue;
                }
                java.util.List<java.net.InetAddress> addrs =
                    java.util.Collections.list(intf.getInetAddresses());
                for (java.net.InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && addr instanceof java.net.Inet4Address) {
                        String ip = addr.getHostAddress();
                        if (ip != null && ip.contains("%")) {
                            ip = ip.substring(0, ip.indexOf('%'));
                        }
                        Logger.d(LOG_TAG1, LOG_TAG2, "WiFi IP (NetworkInterface): " + ip);
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to get IP address", e);
        }
        return "127.0.0.1";
    }

    /**
     * Get WiFi network name for display.
     */
    private String getWifiDisplayName() {
        // First try to get SSID from WiFi callback (requires Android 12+)
        if (currentWifiSsid != null && !currentWifiSsid.isEmpty()) {
            // currentWifiSsid is only set by the network callback, which is registered only on
            // Android 12 and later. On earlier versions this step is always skipped.
            return currentWifiSsid;
        }

        // Fallback: try to get SSID from WifiManager (for Android <12 or if callback didn't set it)
        try {
            if (getContext() != null) {
                android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager)
                    getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        // Wi-Fi names usually come wrapped in double quotes, and every quote
                        // character is stripped before returning. For example, "\"HomeNet\""
                        // becomes HomeNet.
                        String ssid = wifiInfo.getSSID();
                        // Check for valid SSID (may return "<unknown ssid>" if permission not granted)
                        if (ssid != null && !ssid.equals("<unknown ssid>") && !ssid.isEmpty()) {
                            // Remove quotes if present
                            return ssid.replace("\"", "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore - will fall through to IP address
        }

        // Fallback: return IP address if connected to WiFi
        if (isWifiConnected()) {
            String ip = getLocalIpAddress();
            if (!"127.0.0.1".equals(ip)) {
                return ip;
            }
        }
        return null;
    }

    /**
     * Initialize views from the layout.
     */
    private void initViews(View view) {
        // Server Status Card
        cardServerStatus = view.findViewById(R.id.cardServerStatus);
        // Every field filled here is used without null checks by setupListeners, updateUI and
        // checkWifiConnection. initViews must therefore run first, as onCreateView does.
        tvServerStatus = view.findViewById(R.id.tvServerStatus);
        tvServerAddress = view.findViewById(R.id.tvServerAddress);
        tvPassword = view.findViewById(R.id.tvPassword);
        ivQrCode = view.findViewById(R.id.ivQrCode);
        btnStartStop = view.findViewById(R.id.btnStartStop);
        btnCopyUrl = view.findViewById(R.id.btnCopyUrl);
        btnCopyPassword = view.findViewById(R.id.btnCopyPassword);
        // Server Info/Off Layouts
        layoutServerInfo = view.findViewById(R.id.layoutServerInfo);
        layoutServerOff = view.findViewById(R.id.layoutServerOff);

        // Activity Log
        rvActivityLog = view.findViewById(R.id.rvActivityLog);

        // WiFi warning
        tvWifiWarning = view.findViewById(R.id.tvWifiWarning);

        // Status indicator views (new design)
        viewStatusIndicatorBg = view.findViewById(R.id.viewStatusIndicatorBg);
        viewStatusDot = view.findViewById(R.id.viewStatusDot);
        ivStatusIcon = view.findViewById(R.id.ivStatusIcon);
        layoutConnectedBadge = view.findViewById(R.id.layoutConnectedBadge);
        tvConnectedCount = view.findViewById(R.id.tvConnectedCount);

        // Session control views
        tvSessionTimer = view.findViewById(R.id.tvSessionTimer);
        btnExtendSession = view.findViewById(R.id.btnExtendSession);
        btnReduceSession = view.findViewById(R.id.btnReduceSession);

        // Upload size display
        tvMaxUploadSize = view.findViewById(R.id.tvMaxUploadSize);

        // Set initial icon for start/stop button (uses textColor for proper theming)
        setTintedDrawableMatchText(btnStartStop, R.drawable.ic_power_on);

        // The adapter wraps activityLogs itself, so entries logged during an earlier view of this
        // fragment instance appear again. The RecyclerView needs the layout manager set before it
        // can lay out any item.
        logAdapter = new ActivityLogAdapter(activityLogs);
        rvActivityLog.setLayoutManager(new LinearLayoutManager(getContext()));
        rvActivityLog.setAdapter(logAdapter);
    }

    /**
     * While the server is running the button asks for confirmation to stop. While it is stopped,
     * Wi-Fi is checked again before the password dialog opens, and without Wi-Fi only a Toast is
     * shown.
     */
    private void onStartStopClick(View v) {
        if (isServerRunning) {
            showStopConfirmDialog();
        } else {
            if (!isWifiConnected()) {
                Toast.makeText(getContext(), R.string.text_wifi_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            showPasswordDialog();
        }
    }

    private void onCopyUrlClick(View v) {
        // serverUrl is null while stopped, so clicking copies nothing and shows no Toast.
        if (serverUrl != null) {
            copyToClipboard(getString(R.string.text_server_url), serverUrl);
            Toast.makeText(getContext(), R.string.text_url_copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCopyPasswordClick(View v) {
        if (currentPassword != null) {
            copyToClipboard(getString(R.string.text_password), currentPassword);
            Toast.makeText(getContext(), R.string.text_password_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds 10 minutes (600000 ms) to all sessions, but only if the shortest remaining time plus 10
     * minutes stays at or under 7200000 ms (2 hours). Example: 115 minutes left plus 10 is 125,
     * over 120, so the request is refused. 100 minutes left plus 10 is 110, which is allowed.
     */
    private void onExtendSessionClick(View v) {
        if (webServer != null && isServerRunning) {
            long timeout = 10 * 60 * 1000;
            long currentRemaining = webServer.getMinSessionRemainingTime();

            // Session may not exceed 2 hours
            if (currentRemaining + timeout > 7200000L) {
                Toast.makeText(getContext(), R.string.text_session_max_reached, Toast.LENGTH_SHORT).show();
                return;
            }

            webServer.extendAllSessions(timeout);
            Toast.makeText(getContext(), R.string.text_session_extended, Toast.LENGTH_SHORT).show();
            updateSessionTimerDisplay();
        }
    }

    /**
     * Subtracts 10 minutes from all sessions only when the shortest remaining time is above 10
     * minutes. For example, 11 minutes left becomes 1 minute. Exactly 10 minutes is refused with a
     * warning.
     */
    private void onReduceSessionClick(View v) {
        if (webServer != null && isServerRunning) {
            long timeout = 10 * 60 * 1000;
            long currentRemaining = webServer.getMinSessionRemainingTime();

            if (currentRemaining <= timeout) {
                Toast.makeText(getContext(), R.string.text_session_min_warning, Toast.LENGTH_SHORT).show();
                return;
            }

            webServer.extendAllSessions(-timeout);
            Toast.makeText(getContext(), R.string.text_session_reduced, Toast.LENGTH_SHORT).show();
            updateSessionTimerDisplay();
        }
    }

    /**
     * The cursor is moved to the end of the new text so further typing appends to it.
     */
    private void onGeneratePasswordClick(EditText etPassword, View v) {
        String generated = generateSecurePassword(selectedPasswordLength);
        etPassword.setText(generated);
        etPassword.setSelection(generated.length());
    }

    /**
     * This copies whatever is in the field now, including user edits. An empty field copies
     * nothing and shows no Toast.
     */
    private void onCopyPasswordDialogClick(EditText etPassword, View v) {
        String pwd = etPassword.getText().toString();
        if (!pwd.isEmpty()) {
            copyToClipboard(getString(R.string.text_password), pwd);
            Toast.makeText(getContext(), R.string.text_password_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enforces an 8-character minimum regardless of the strength score. The dialog is dismissed
     * before startServer, so start failures are reported by Toasts after the dialog has closed.
     */
    private void onStartServerClick(EditText etPassword, AlertDialog dialog, View v) {
        String password = etPassword.getText().toString();
        if (password.length() < 8) {
            Toast.makeText(getContext(), R.string.text_password_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        startServer(password);
    }

    /**
     * The dialog closes first, then the server stops and the screen redraws.
     */
    private void onStopConfirmClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        stopServer();
    }

    /**
     * Non-null from registerWifiCallback until unregisterWifiCallback sets it back to null. Only
     * assigned on Android 12 and later.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private ConnectivityManager.NetworkCallback wifiCallback;

    /**
     * Register WiFi network callback to detect WiFi disconnection.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private void registerWifiCallback() {
        // Without a context there is no ConnectivityManager to register with, so nothing is
        // registered and wifiCallback stays null.
        if (getContext() == null) return;

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;

        // The request matches Wi-Fi networks only, so onLost fires for Wi-Fi loss and not for
        // mobile data changes.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        // FLAG_INCLUDE_LOCATION_INFO asks the platform to include location-sensitive data such as
        // the real SSID in the WifiInfo delivered with the capabilities. Without it the SSID is
        // redacted.
        wifiCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                // Network callbacks are not delivered on the main thread, so the SSID is worked
                // out here and the state change is posted to mainHandler. The posted methods check
                // isAdded because they may run after the fragment is detached.
                android.net.TransportInfo transportInfo = capabilities.getTransportInfo();
                if (transportInfo instanceof android.net.wifi.WifiInfo) {
                    android.net.wifi.WifiInfo wifiInfo = (android.net.wifi.WifiInfo) transportInfo;
                    String ssid = wifiInfo.getSSID();
                    if (ssid != null && !ssid.equals("<unknown ssid>") && !ssid.isEmpty()) {
                        // Remove quotes if present
                        ssid = ssid.replace("\"", "");
                    } else {
                        // Null stands for an unknown name. getWifiDisplayName then falls through
                        // to WifiManager or the IP address.
                        ssid = null;
                    }
                    // ssid is reassigned above, so a final copy is needed for the lambda to
                    // capture.
                    final String finalSsid = ssid;
                    mainHandler.post(() -> handleCapabilitiesChanged(finalSsid));
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                // When Wi-Fi is lost the server is stopped, the user is told by a long Toast, and
                // checkWifiConnection disables the start button and redraws.
                mainHandler.post(this::handleLost);
            }

            private void handleCapabilitiesChanged(String ssid) {
                if (!isAdded()) return;
                currentWifiSsid = ssid;
                updateUI();
            }

            private void handleLost() {
                if (!isAdded()) return;
                currentWifiSsid = null;
                if (isServerRunning) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "WiFi disconnected - stopping server");
                    stopServer();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.text_wifi_disconnected_server_stopped, Toast.LENGTH_LONG).show();
                    }
                }
                checkWifiConnection();
            }
        };

        // A registration failure is only logged. wifiCallback stays non-null, so
        // unregisterWifiCallback will still try to unregister it and catch any error.
        try {
            cm.registerNetworkCallback(request, wifiCallback);
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "registerWifiCallback: " + e.getMessage());
        }
    }

    /**
     * Unregister WiFi callback.
     */
    private void unregisterWifiCallback() {
        // Returns at once when nothing was registered, so repeated calls do nothing.
        if (getContext() == null || wifiCallback == null) return;

        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(wifiCallback);
            }
        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "unregisterWifiCallback: " + e.getMessage());
        }
        // Cleared even if unregistering threw, so a later call does not retry.
        wifiCallback = null;
    }

    /**
     * Set tint for compound drawable based on TextView's text color.
     */
    private void setTintedDrawableMatchText(AppCompatButton button, int drawableResId) {
        // The icon is tinted with the button's text color state list, so it follows the same
        // colors as the text, for example when disabled. mutate() keeps the tint off other users
        // of the same drawable resource. The icon is placed at its intrinsic size on the start
        // side.
        if (getContext() == null) return;
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, button.getTextColors());
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }



    /**
     * Set up AdMob banner.
     */
    private void setupAdBanner(View root) {
        // initAdBanner is posted instead of called, so it runs after onCreateView has returned and
        // the view has been handed to the fragment.
        adContainerView = root.findViewById(R.id.ad_view_container);
        adContainerView.post(this::initAdBanner);
    }


    /**
     * Set up click listeners for buttons.
     */
    private void setupListeners() {
        // Each button forwards to a click method of this fragment. initViews must have set these
        // fields first.
        btnStartStop.setOnClickListener(this::onStartStopClick);
        btnCopyUrl.setOnClickListener(this::onCopyUrlClick);
        btnCopyPassword.setOnClickListener(this::onCopyPasswordClick);
        btnExtendSession.setOnClickListener(this::onExtendSessionClick);
        btnReduceSession.setOnClickListener(this::onReduceSessionClick);
    }

    /**
     * Show password input dialog.
     */
    private void showPasswordDialog() {
        // Each opening inflates a fresh dialog view. Spinner choices are written straight into the
        // fragment fields when selected, so they apply to the next start even if the dialog is
        // cancelled.
        if (getContext() == null) return;

        // Create a custom dialog with AlertDialog.Builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflating with the builder's context applies the dialog theme. The root is null because
        // the dialog supplies the parent.
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_pc_connection_password, null);

        final EditText etPassword = dialogView.findViewById(R.id.etPassword);
        final AppCompatButton btnGenerate = dialogView.findViewById(R.id.btnGeneratePassword);
        final Spinner spinnerLength = dialogView.findViewById(R.id.spinnerPasswordLength);
        final Spinner spinnerConnections = dialogView.findViewById(R.id.spinnerMaxConnections);
        final ImageButton btnCopyPassword = dialogView.findViewById(R.id.btnCopyPasswordDialog);

        // Password strength views
        final View viewStrength1 = dialogView.findViewById(R.id.viewStrength1);
        final View viewStrength2 = dialogView.findViewById(R.id.viewStrength2);
        final View viewStrength3 = dialogView.findViewById(R.id.viewStrength3);
        final View viewStrength4 = dialogView.findViewById(R.id.viewStrength4);
        final TextView tvPasswordStrength = dialogView.findViewById(R.id.tvPasswordStrength);

        // Setup length spinner with styled adapter
        List<String> lengthOptions = new ArrayList<>();
        // Lengths 8 to 20 give 13 entries. Position p stands for length p + 8, which must match
        // onItemSelected below.
        for (int i = 8; i <= 20; i++) {
            lengthOptions.add(String.valueOf(i)); // Just numbers
        }
        ArrayAdapter<String> lengthAdapter = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_styled, lengthOptions);
        lengthAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_styled);
        spinnerLength.setAdapter(lengthAdapter);
        spinnerLength.setSelection(0); // Default: 8
        spinnerLength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 4 gives a length of 12.
                selectedPasswordLength = position + 8;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Setup connections spinner with styled adapter
        List<String> connectionOptions = new ArrayList<>();
        for (int opt : MAX_CONNECTIONS_OPTIONS) {
            connectionOptions.add(String.valueOf(opt)); // Just numbers
        }
        ArrayAdapter<String> connectionAdapter = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_styled, connectionOptions);
        connectionAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_styled);
        spinnerConnections.setAdapter(connectionAdapter);
        spinnerConnections.setSelection(0); // Default: 1
        spinnerConnections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 gives MAX_CONNECTIONS_OPTIONS[2], a limit of 5
                // connections.
                selectedMaxConnections = MAX_CONNECTIONS_OPTIONS[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Setup max upload size spinner with styled adapter
        Spinner spinnerUploadSize = dialogView.findViewById(R.id.spinnerMaxUploadSize);
        ArrayAdapter<String> uploadSizeAdapter = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_styled, MAX_UPLOAD_SIZE_LABELS);
        uploadSizeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_styled);
        spinnerUploadSize.setAdapter(uploadSizeAdapter);
        spinnerUploadSize.setSelection(0); // Default: 500 MB
        spinnerUploadSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 4 gives 5120 MB, shown as "5 GB".
                selectedMaxUploadSizeMB = MAX_UPLOAD_SIZE_OPTIONS[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Password strength text watcher
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The password is scored again on every edit, including setText calls made by
                // code.
                updatePasswordStrength(s.toString(), viewStrength1, viewStrength2, viewStrength3, viewStrength4, tvPasswordStrength);
            }
        });

        // Auto-generate initial password
        String initialPassword = generateSecurePassword(selectedPasswordLength);
        // The watcher is attached before this setText, so the strength meter shows a score for the
        // generated password as soon as the dialog opens.
        etPassword.setText(initialPassword);

        // Setup button listeners
        btnGenerate.setOnClickListener(v -> onGeneratePasswordClick(etPassword, v));
        btnCopyPassword.setOnClickListener(v -> onCopyPasswordDialogClick(etPassword, v));

        // Apply tint to dialog buttons
        AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton btnStart = dialogView.findViewById(R.id.btnStartServer);

        setTintedDrawableMatchText(btnGenerate, R.drawable.ic_refresh);
        // The Cancel icon uses a fixed error color instead of following the button's text color
        // like the other two buttons.
        setTintedDrawableStart(btnCancel, R.drawable.ic_close_24px, R.color.error_modern);
        setTintedDrawableMatchText(btnStart, R.drawable.ic_power_on);

        // Create final variable for dialog reference
        final AlertDialog alertDialog = builder
                .setTitle(R.string.text_set_password)
                .setView(dialogView)
                .create();

        // Cancel only closes the dialog. Spinner choices already stored in the fields stay in
        // effect.
        btnCancel.setOnClickListener(v -> alertDialog.dismiss());
        // The start handler checks the password length before it dismisses the dialog, so a
        // too-short password keeps the dialog open.
        btnStart.setOnClickListener(v -> onStartServerClick(etPassword, alertDialog, v));

        alertDialog.show();
    }

    /**
     * Set tint for compound drawable at start position.
     */
    private void setTintedDrawableStart(AppCompatButton button, int drawableResId, int colorResId) {
        // Works like setTintedDrawableMatchText but tints with one fixed color resource instead of
        // the button's text colors.
        if (getContext() == null) return;
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), colorResId));
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Update password strength UI indicators.
     */
    private void updatePasswordStrength(String password, View view1, View view2, View view3, View view4, TextView tvStrength) {
        // All four segments are reset first so that a lower score clears segments filled before.
        // Score 1 fills one segment as weak. Score 2 fills two as medium. Score 3 fills three as
        // strong. Score 4 fills all four as strong.
        if (getContext() == null) return;

        int strength = calculatePasswordStrength(password);

        // Reset all segments to empty
        int weakRes = R.drawable.bg_password_strength_empty;
        view1.setBackgroundResource(weakRes);
        view2.setBackgroundResource(weakRes);
        view3.setBackgroundResource(weakRes);
        view4.setBackgroundResource(weakRes);

        // Fill in colored segments based on strength
        if (strength >= 1) view1.setBackgroundResource(strength == 1 ? R.drawable.bg_password_strength_weak : (strength == 2 ? R.drawable.bg_password_strength_medium : R.drawable.bg_password_strength_strong));
        if (strength >= 2) view2.setBackgroundResource(strength == 2 ? R.drawable.bg_password_strength_medium : R.drawable.bg_password_strength_strong);
        if (strength >= 3) view3.setBackgroundResource(R.drawable.bg_password_strength_strong);
        if (strength >= 4) view4.setBackgroundResource(R.drawable.bg_password_strength_strong);

        // Update strength text
        String strengthText;
        int textColor;
        // Scores 3 and 4 share the green color and differ only in the label. The default case
        // covers 0 with empty text.
        switch (strength) {
            case 1:
                strengthText = getString(R.string.text_password_strength_weak);
                textColor = ContextCompat.getColor(getContext(), R.color.error_red);
                break;
            case 2:
                strengthText = getString(R.string.text_password_strength_medium);
                textColor = ContextCompat.getColor(getContext(), R.color.warning_orange);
                break;
            case 3:
                strengthText = getString(R.string.text_password_strength_strong);
                textColor = ContextCompat.getColor(getContext(), R.color.success_green);
                break;
            case 4:
                strengthText = getString(R.string.text_password_strength_very_strong);
                textColor = ContextCompat.getColor(getContext(), R.color.success_green);
                break;
            default:
                strengthText = "";
                textColor = ContextCompat.getColor(getContext(), R.color.text_secondary);
                break;
        }
        tvStrength.setText(strengthText);
        tvStrength.setTextColor(textColor);
    }

    /**
     * Show confirmation dialog for stopping server.
     */
    private void showStopConfirmDialog() {
        // A title-less confirmation dialog with a rounded window background. Stop goes through
        // onStopConfirmClick, and Cancel only closes the dialog.
        if (getContext() == null) return;

        // Create a custom dialog with AlertDialog.Builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_stop_server_confirm, null);

        final AppCompatButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        final AppCompatButton btnStop = dialogView.findViewById(R.id.btnStop);

        // Apply tint to dialog buttons
        tintButtonDrawable(btnCancel, R.drawable.ic_close_24px);
        // tintButtonDrawable fixes both icons at 18dp, unlike the intrinsic-size helpers used in
        // the password dialog.
        tintButtonDrawable(btnStop, R.drawable.ic_power_off);

        // Create final variable for dialog reference
        final AlertDialog alertDialog = builder
                .setView(dialogView)
                .create();

        // Rounded dialog background
        Window window = alertDialog.getWindow();
        // The window is checked before use, and the dialog keeps its default background if there
        // is none.
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        btnCancel.setOnClickListener(v -> alertDialog.dismiss());
        btnStop.setOnClickListener(v -> onStopConfirmClick(alertDialog, v));

        alertDialog.show();
    }

    /**
     * Start the WebFileServer with the given password.
     */
    private void startServer(String password) {
        // The steps run in order: store the password, resolve a local IPv4 address, pick a port,
        // then create the server. The listener and limits are set before start() is called. The
        // running flag and URL are set only after start() returns.
        if (getContext() == null) return;

        // The password is stored before the address check, so it stays set when the method returns
        // early on a missing address.
        currentPassword = password;

        // Validate IP address exists
        String localIp = getLocalIpAddress();
        if ("127.0.0.1".equals(localIp)) {
            Toast.makeText(getContext(), R.string.text_wifi_not_connected, Toast.LENGTH_LONG).show();
            return;
        }

        // Find available port
        currentPort = findAvailablePort();

        try {
            webServer = new WebFileServer(getContext(), currentPort, password, localIp);
            webServer.setStateListener(this);
            webServer.setMaxConnections(selectedMaxConnections);
            // The cast to long comes before the multiplication. 5120 * 1024 * 1024 = 5368709120,
            // which exceeds the int maximum of 2147483647 and would wrap in int arithmetic.
            webServer.setMaxUploadSize((long) selectedMaxUploadSizeMB * 1024 * 1024);
            webServer.start();

            // Clients from any earlier run are cleared so the badge counts only this run.
            isServerRunning = true;
            connectedClients.clear();
            // Build URL with IP address
            serverUrl = "http://" + localIp + ":" + currentPort;

            addActivityLog(getString(R.string.text_server_started), getString(R.string.text_port) + ": " + currentPort);
            updateUI();
        } catch (Exception e) {
            // On failure the exception message is shown in a long Toast, the running flag is set
            // false, and the screen is redrawn in its stopped state.
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to start server", e);
            Toast.makeText(getContext(), getString(R.string.text_server_start_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            isServerRunning = false;
            updateUI();
        }
    }

    /**
     * Start the session timer update task.
     */
    private void startSessionTimer() {
        // Any earlier loop is removed first, so the repeated calls from updateUI never leave two
        // timers ticking.
        stopSessionTimer();
        sessionTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends by itself when the server stops or webServer is nulled, because it
                // simply stops reposting.
                if (webServer != null && isServerRunning) {
                    updateSessionTimerDisplay();
                    // Schedule next update
                    mainHandler.postDelayed(this, 1000);
                }
            }
        };
        mainHandler.post(sessionTimerRunnable);
    }

    // Runnable for session timer
    private Runnable sessionTimerRunnable;

    /**
     * Start pulsing animation for status dot when server is running.
     */
    private void startStatusDotAnimation() {
        // The previous animator is cancelled so the repeated calls from updateUI do not stack
        // several animations on the same view.
        if (statusDotAnimator != null) {
            statusDotAnimator.cancel();
        }
        // The dot's alpha goes 1 to 0.3 to 1 over 1500 ms and repeats until stopStatusDotAnimation
        // cancels it.
        statusDotAnimator = ObjectAnimator.ofFloat(viewStatusDot, "alpha", 1.0f, 0.3f, 1.0f);
        statusDotAnimator.setDuration(1500);
        statusDotAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        statusDotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        statusDotAnimator.start();
    }

    /**
     * Stop the server.
     */
    private void stopServer() {
        // Also works when webServer is already null. Then only the fields are reset, a "stopped"
        // entry is logged and the screen is redrawn.
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
        isServerRunning = false;
        serverUrl = null;
        // With the password cleared, the copy-password button does nothing until the next start.
        currentPassword = null;
        connectedClients.clear();

        addActivityLog(getString(R.string.text_server_stopped), "");

        updateUI();
    }

    /**
     * Stop the session timer update task.
     */
    private void stopSessionTimer() {
        // removeCallbacks also drops the next tick already queued, so the display stops updating
        // at once.
        if (sessionTimerRunnable != null) {
            mainHandler.removeCallbacks(sessionTimerRunnable);
            sessionTimerRunnable = null;
        }
    }

    /**
     * Stop status dot animation.
     */
    private void stopStatusDotAnimation() {
        // Alpha is reset to 1 so the dot is not left half-faded at the point where the animation
        // was cancelled.
        if (statusDotAnimator != null) {
            statusDotAnimator.cancel();
            statusDotAnimator = null;
        }
        if (viewStatusDot != null) {
            viewStatusDot.setAlpha(1.0f);
        }
    }

    /**
     * Set tint for compound drawable on button.
     */
    private void tintButtonDrawable(AppCompatButton button, int drawableResId) {
        // Unlike setTintedDrawableMatchText, the icon gets a fixed 18dp square and 4dp padding. At
        // a display density of 2.0 that is a 36 by 36 pixel icon with 8 pixels of padding.
        // setCompoundDrawables uses these bounds instead of the intrinsic size.
        Context ctx = getContext();
        if (ctx == null) return;

        Drawable drawable = ContextCompat.getDrawable(ctx, drawableResId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, button.getTextColors());
            // Set size to 18dp
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            button.setCompoundDrawables(drawable, null, null, null);
            button.setCompoundDrawablePadding((int)(4 * getResources().getDisplayMetrics().density)); // Add small padding
        }
    }

    /**
     * Update the connected clients badge visibility and count.
     */
    private void updateConnectedClientsBadge() {
        // The badge shows the number of distinct client IP addresses and is hidden when there are
        // none. The null guard covers calls before the views exist.
        if (layoutConnectedBadge == null || tvConnectedCount == null) return;

        int clientCount = connectedClients.size();
        if (clientCount > 0) {
            layoutConnectedBadge.setVisibility(View.VISIBLE);
            tvConnectedCount.setText(String.valueOf(clientCount));
        } else {
            layoutConnectedBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Update the session timer display.
     */
    private void updateSessionTimerDisplay() {
        // Turns the shortest remaining session time into minutes and seconds. For example, 125000
        // ms is 125 s, shown as "2:05" in orange. 60 s or less is red, up to 300 s is orange, and
        // longer times are green.
        if (tvSessionTimer == null || webServer == null) return;

        long remaining = webServer.getMinSessionRemainingTime();
        int remainingSeconds = (int) (remaining / 1000);
        int remainingMinutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;

        String timerText = String.format(Locale.getDefault(), "%d:%02d", remainingMinutes, seconds);
        tvSessionTimer.setText(timerText);

        // Change color based on time remaining - use theme-aware color for normal state
        if (getContext() != null) {
            // Both thresholds are inclusive. Exactly 60 s is red and exactly 300 s is orange.
            if (remainingSeconds <= 60) {
                // Less than 1 minute - red warning
                tvSessionTimer.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            } else if (remainingSeconds <= 300) {
                // Less than 5 minutes - orange warning
                tvSessionTimer.setTextColor(ContextCompat.getColor(getContext(), R.color.warning_orange));
            } else {
                // Normal: use theme-aware green color
                tvSessionTimer.setTextColor(ContextCompat.getColor(getContext(), R.color.success_green));
            }
        }
    }

    /**
     * Update the UI based on server state.
     */
    private void updateUI() {
        // Returns without drawing before the view exists or after it is gone. Network callbacks,
        // server events and lifecycle methods can all reach this point in those states.
        if (getView() == null || getContext() == null) return;

        // While running, the server details are shown and the dot animation and session timer are
        // restarted on every call.
        if (isServerRunning) {
            layoutServerInfo.setVisibility(View.VISIBLE);
            layoutServerOff.setVisibility(View.GONE);

            // Build Status Text: "Server Running · WiFi Name"
            String wifiName = getWifiDisplayName();
            // When a Wi-Fi name or address is known, the status reads as the running text, a
            // middle dot and that name. Otherwise only the running text is shown.
            String statusText = getString(R.string.text_server_running);
            if (wifiName != null) {
                statusText += " \u00B7 " + wifiName; // Middle dot separator
                tvServerStatus.setText(statusText);
            } else {
                tvServerStatus.setText(R.string.text_server_running);
            }

            tvServerStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.success_green));
            tvServerAddress.setText(serverUrl);
            tvPassword.setText(currentPassword);

            // Update status indicator - theme-aware
            viewStatusIndicatorBg.setBackgroundResource(R.drawable.bg_status_indicator_on);
            viewStatusDot.setBackgroundResource(R.drawable.bg_status_dot_on);
            ivStatusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.success_green));
            // The animation is restarted on each redraw. startStatusDotAnimation cancels any
            // earlier one, so only one animation runs at a time.
            startStatusDotAnimation();

            // Update connected clients badge
            updateConnectedClientsBadge();

            // Start session timer
            startSessionTimer();

            // Update upload size display
            if (tvMaxUploadSize != null) {
                // Maps the chosen size in MB back to its label by index. A value not found in the
                // options leaves the text unchanged.
                for (int i = 0; i < MAX_UPLOAD_SIZE_OPTIONS.length; i++) {
                    if (MAX_UPLOAD_SIZE_OPTIONS[i] == selectedMaxUploadSizeMB) {
                        tvMaxUploadSize.setText(MAX_UPLOAD_SIZE_LABELS[i]);
                        break;
                    }
                }
            }

            btnStartStop.setText(R.string.text_stop_server);
            btnStartStop.setBackgroundResource(R.drawable.bg_button_stop_server);
            // The icon is tinted after the background and text change, using the button's text
            // colors.
            setTintedDrawableMatchText(btnStartStop, R.drawable.ic_power_off);
            btnStartStop.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing_small));

            // The QR code is rebuilt from serverUrl on every redraw while running.
            generateQrCode(serverUrl);
        } else {
            layoutServerInfo.setVisibility(View.GONE);
            layoutServerOff.setVisibility(View.VISIBLE);

            // Build Status Text: "Server Stopped" (with WiFi info if connected)
            String wifiName = getWifiDisplayName();
            String statusText = getString(R.string.text_server_stopped);
            if (wifiName != null) {
                statusText += " \u00B7 " + wifiName;
                tvServerStatus.setText(statusText);
            } else {
                tvServerStatus.setText(R.string.text_server_stopped);
            }

            tvServerStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));

            // Update status indicator - theme-aware
            viewStatusIndicatorBg.setBackgroundResource(R.drawable.bg_status_indicator_off);
            viewStatusDot.setBackgroundResource(R.drawable.bg_status_dot_off);
            ivStatusIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary));
            stopStatusDotAnimation();

            // Stop session timer
            stopSessionTimer();

            // Hide connected clients badge
            layoutConnectedBadge.setVisibility(View.GONE);

            btnStartStop.setText(R.string.text_start_server);
            btnStartStop.setBackgroundResource(R.drawable.bg_button_start_server);
            setTintedDrawableMatchText(btnStartStop, R.drawable.ic_power_on);
            btnStartStop.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing_small));

            // Clearing the image releases the QR bitmap while the server is stopped.
            ivQrCode.setImageBitmap(null);
        }
    }

    /**
     * Activity log item class.
     */
    public static class ActivityLogItem {
        /**
         * The fields are read directly by ActivityLogAdapter. detail must not be null, because
         * onBindViewHolder calls isEmpty on it. Stop entries pass "" instead.
         */
        String time;
        String action;
        String detail;

        public ActivityLogItem(String time, String action, String detail) {
            this.time = time;
            this.action = action;
            this.detail = detail;
        }
    }

    /**
     * Activity log adapter.
     */
    public static class ActivityLogAdapter extends RecyclerView.Adapter<ActivityLogAdapter.ViewHolder> {

        /**
         * This is the fragment's own list, used as is. The fragment changes it and calls
         * notifyDataSetChanged.
         */
        private List<ActivityLogItem> items;

        public ActivityLogAdapter(List<ActivityLogItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params, but not attached, since
            // RecyclerView adds the item itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pc_connection_log, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ActivityLogItem item = items.get(position);
            holder.tvTime.setText(item.time);
            holder.tvAction.setText(item.action);
            holder.tvDetail.setText(item.detail);
            // Entries with an empty detail, such as "server stopped", hide the detail line.
            holder.tvDetail.setVisibility(item.detail.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTime, tvAction, tvDetail;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvAction = itemView.findViewById(R.id.tvAction);
                tvDetail = itemView.findViewById(R.id.tvDetail);
            }
        }
    }


    /**
     * Called when the fragment is first created.
     * Initializes the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Written only by the network callback's posted handlers on the main thread, and read by
     * getWifiDisplayName.
     */
    private String currentWifiSsid;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hide search icon for PC Connection screen
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search action is hidden on this screen. The shared overflow items are added only
        // when a context is available.
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        Context ctx = getContext();
        if(ctx == null) return;
        //populate menu items.
        OverflowMenuHelper.addCommonMenuItems(menu,ctx);

    }

    /**
     * Called to create the view hierarchy for the fragment.
     * Inflates the layout and initializes the UI.
     *
     * @param inflater           The LayoutInflater object to inflate views.
     * @param container          The parent view that the fragment's UI will be attached to.
     * @param savedInstanceState Saved state from a previous instance, if any.
     * @return The root view of the fragment's layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: views are bound first, then listeners and the ad banner, then
        // the Wi-Fi callback. The screen is drawn last, because the later steps use the fields
        // initViews fills.
        View root = inflater.inflate(R.layout.fragment_pc_connection, container, false);

        initViews(root);
        setupListeners();
        setupAdBanner(root);

        // Register WiFi callback for network loss detection (Android S+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Registered only on Android 12 and later because the callback uses
            // FLAG_INCLUDE_LOCATION_INFO and getTransportInfo.
            registerWifiCallback();
        }

        // Initial UI update
        updateUI();
        // checkWifiConnection also calls updateUI, so the screen is drawn a second time with the
        // Wi-Fi state applied.
        checkWifiConnection();

        return root;
    }

    /**
     * Called when the fragment is being destroyed.
     * Stops the server.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // By this point onDestroyView has usually stopped the server already. This call then finds
        // webServer null and only resets the fields and adds a log entry.
        stopServer();
    }

    /**
     * Called when the fragment's view is being destroyed.
     * Cleans up resources and removes callbacks.
     */
    @Override
    public void onDestroyView() {
        // Remove pending handler callbacks
        mainHandler.removeCallbacksAndMessages(null);

        // Unregister WiFi callback
        unregisterWifiCallback();

        // Stop status dot animation
        stopStatusDotAnimation();

        // Stop session timer
        stopSessionTimer();

        // Stop server
        stopServer();

        // Destroy banner ad
        if (bannerAdManager != null) {
            // The banner manager is destroyed and dropped, so initAdBanner creates a new one for
            // the next view.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        // The cleanup above runs before super. Removing every handler message first drops queued
        // timer ticks, log refreshes and server events. The callback, animation, timer and server
        // are then stopped so nothing keeps running without a view.
        super.onDestroyView();
    }

    /**
     * Handle errors from the server.
     */
    @Override
    public void onError(String error) {
        // The error is posted to the main thread and shown there as a log entry and a Toast.
        mainHandler.post(() -> handleError(error));
    }

    @Override
    public void onFileDownloaded(String fileName, String clientIp) {
        // Only the file name is passed on; the client IP is not logged.
        mainHandler.post(() -> handleFileDownloaded(fileName));
    }

    @Override
    public void onFileUploadStarted(String fileName, long fileSize, String clientIp) {
        // The file name and size go into a log entry; the client IP is dropped.
        mainHandler.post(() -> handleFileUploadStarted(fileName, fileSize));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        //action handle
        if(OverflowMenuHelper.handleCommonMenuItem(this,item.getItemId())) return true;

        // Items the shared helper does not handle go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClientConnected(String clientIp) {
        // The client IP is both logged and added to the set counted by the badge.
        mainHandler.post(() -> handleClientConnected(clientIp));
    }

    @Override
    public void onFileUploaded(String fileName, long fileSize, String clientIp) {
        // As with uploads that start, only the name and size are logged.
        mainHandler.post(() -> handleFileUploaded(fileName, fileSize));
    }

    @Override
    public void onPause() {
        // Pause ad banner
        if (bannerAdManager != null) {
            // The banner is paused before super.onPause and resumed in onResume.
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("PCConnectionFragment","SmartFileManager","onResume()");
        super.onResume();
        // Returns before touching the activity or views when the fragment is not attached.
        if(!isAdded() || getContext() == null) return;

        // Resume ad banner
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }

        // Only when hosted by MainActivity are the action bar title set and the matching drawer
        // entry checked.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.text_title_pc_connection));
            ((MainActivity)getActivity()).setDrawerMenuChecked(R.id.left_main_menu_pc_connection);
        }
        // Wi-Fi is checked again on every resume, since connectivity can change while the fragment
        // is not in the foreground.
        checkWifiConnection();

    }

    @Override
    public void onServerStarted(int port) {
        // Only adds a log entry. startServer has already set the running state.
        mainHandler.post(() -> handleServerStarted(port));
    }

    @Override
    public void onServerStopped() {
        // Posts the reset of the running state, client set and screen to the main thread.
        mainHandler.post(this::handleServerStopped);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Logs the screen view once per view creation. requireContext does not throw here because
        // onViewCreated runs while the fragment is attached.
        super.onViewCreated(view, savedInstanceState);
        //analytics
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_PCConnectionFragment","FILE_PCConnectionFragment");
    }
}
