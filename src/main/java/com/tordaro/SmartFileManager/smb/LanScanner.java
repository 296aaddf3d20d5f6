/*
 * Finds SMB hosts on the local IPv4 network by trying TCP connections to port 445, then 139, on
 * each address .1 to .254 of the local /24. startScan resolves the local address
 * (ConnectivityManager first, then interface enumeration), keeps its first three octets, and
 * queues one probe task per address on a 50-thread pool. Each task reports found servers and
 * progress through the ScanCallback. The task that brings the completed count to 254 calls
 * finishScan, which a compare-and-set guard runs once per scan to shut the pool and deliver the
 * list. stopScan sets the volatile cancelled flag that the workers poll, drops the callback and
 * forcibly stops the pool.
 */
package com.tordaro.SmartFileManager.smb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.tordaro.SmartFileManager.util.Logger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans the local network for SMB servers.
 */
public class LanScanner {

    private static final String LOG_TAG1 = "LanScanner";
    private static final String LOG_TAG2                   = "FM";

    /**
     * Port 445 is SMB directly over TCP; 139 is the NetBIOS session port and is tried only when
     * 445 does not connect.
     */
    private static final int SMB_PORT                      = 445;
    private static final int NETBIOS_PORT                  = 139;
    /**
     * Connect timeout per port, so a host that answers neither port ties up one pool thread for up
     * to about 1000 ms.
     */
    private static final int SCAN_TIMEOUT_MS               = 500;

    private static final int HOSTNAME_TIMEOUT_MS           = 300;

    /**
     * 254 tasks on 50 threads run in about six waves.
     */
    private static final int THREAD_POOL_SIZE              = 50;

    private final Context context;
    /**
     * The three volatile fields are written by the caller's thread and read by pool threads.
     */
    private volatile boolean isScanning                    = false;
    private volatile boolean cancelled                     = false;
    private volatile ScanCallback callback                 = null;

    private ExecutorService executor;
    /**
     * When set, probe sockets are bound to this network so connections go out over WiFi or
     * Ethernet rather than the default route.
     */
    private Network wifiNetwork;

    /**
     * All methods except the synchronous errors from startScan are called on pool threads, and
     * onDeviceFound and onProgress can arrive from several threads at once.
     */
    public interface ScanCallback {
        void onDeviceFound(SmbServer server);
        void onProgress(int scanned, int total);
        void onScanComplete(List<SmbServer> servers);
        void onError(String message);
    }

    public LanScanner(Context context) {
        // The application context is kept rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Returns as soon as the probes are queued. Errors for an already running scan, a missing
     * address or a malformed address are reported synchronously on the calling thread.
     */
    public void startScan(final ScanCallback scanCallback) {
        if (isScanning) {
            scanCallback.onError("Scan already in progress");
            return;
        }

        this.callback  = scanCallback;
        this.isScanning = true;
        this.cancelled  = false;
        // Re-armed so finishScan can deliver completion once for this new scan.
        scanFinished.set(false);

        // Stops any pool left from an earlier scan; this can block up to one second.
        shutdownExecutor();

        wifiNetwork = findWifiNetwork();
        Logger.d(LOG_TAG1, LOG_TAG2, "startScan: wifiNetwork=" + (wifiNetwork != null ? "found" : "null"));

        final String fLocalIp = getLocalIpAddress();
        Logger.d(LOG_TAG1, LOG_TAG2, "startScan: localIp=" + fLocalIp);

        if (fLocalIp == null || fLocalIp.equals("0.0.0.0")) {
            scanCallback.onError("Not connected to WiFi");
            isScanning = false;
            return;
        }

        int lastDot = fLocalIp.lastIndexOf('.');
        if (lastDot <= 0) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Invalid IP format: " + fLocalIp);
            scanCallback.onError("Invalid network address");
            isScanning = false;
            return;
        }

        final String fSubnet = fLocalIp.substring(0, lastDot);
        Logger.d(LOG_TAG1, LOG_TAG2, "Scanning subnet: " + fSubnet + ".x (local: " + fLocalIp + ")");

        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

        // The list is shared by all tasks, hence synchronized. completed counts finished tasks,
        // including skipped and cancelled ones.
        final List<SmbServer> found = Collections.synchronizedList(new ArrayList<SmbServer>());
        final AtomicInteger completed      = new AtomicInteger(0);

        // The last octet runs over 1..254 whatever the real prefix length, so .0 and .255 are
        // never probed.
        for (int i = 1; i <= 254; i++) {
            final String ip = fSubnet + "." + i;
            executor.execute(new Runnable() {
                @Override public void run() {
                    probeAndReport(ip, fLocalIp, found, scanCallback, completed);
                }
            });
        }
    }

    /**
     * Guards finishScan so completion is processed at most once per scan.
     */
    private final AtomicBoolean scanFinished = new AtomicBoolean(false);

    /**
     * The finally block counts each task that runs, even when it is cancelled, skips its own
     * address or throws. The count therefore reaches 254 once every queued task has run.
     */
    private void probeAndReport(String ip, String localIp, List<SmbServer> found,
                                ScanCallback cb, AtomicInteger completed) {
        try {
            if (cancelled) return;
            if (!ip.equals(localIp)) {
                SmbServer server = probeHost(ip);
                if (server != null && !cancelled) {
                    found.add(server);
                    if (cb != null) cb.onDeviceFound(server);
                }
            }
        } finally {
            int done = completed.incrementAndGet();
            // Progress is reported against a fixed total of 254.
            if (!cancelled && cb != null) cb.onProgress(done, 254);
            if (done >= 254) finishScan(found);
        }
    }
    private void finishScan(List<SmbServer> found) {
        // Only the first caller that flips the flag from false to true continues.
        if (!scanFinished.compareAndSet(false, true)) return;
        isScanning = false;
        Logger.d(LOG_TAG1, LOG_TAG2, "Scan complete. Found " + found.size() + " device(s)");
        // executor and callback are copied to locals because stopScan can null the fields from
        // another thread between the check and the use.
        ExecutorService currentExecutor = executor;
        if (currentExecutor != null) currentExecutor.shutdown();
        ScanCallback currentCallback = callback;
        if (!cancelled && currentCallback != null) currentCallback.onScanComplete(found);
    }

    /**
     * Returns the first network, in getAllNetworks order, that has WiFi or Ethernet transport, or
     * null. Any exception is logged and gives null.
     */
    private Network findWifiNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return null;
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    return network;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "findWifiNetwork failed", e);
        }
        return null;
    }

    /**
     * A completed connect counts as open; refusal, timeout or any other IOException counts as
     * closed. A failed bindSocket is ignored, so the connect then uses the default route.
     */
    private boolean isPortOpen(String host, int port) {
        if (cancelled) return false;
        try (Socket socket = new Socket()) {
            if (wifiNetwork != null) {
                try { wifiNetwork.bindSocket(socket); } catch (IOException ignored) {}
            }
            socket.connect(new InetSocketAddress(host, port), SCAN_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Port 445 wins; only when it is closed is 139 tried, and only that branch records port 139 on
     * the server. Cancellation is rechecked between the two attempts.
     */
    private SmbServer probeHost(String ip) {
        if (cancelled) return null;
        if (isPortOpen(ip, SMB_PORT)) {
            SmbServer server = new SmbServer(null, ip);
            resolveHostname(server, ip);
            detectServerType(server);
            return server;
        }
        if (cancelled) return null;
        if (isPortOpen(ip, NETBIOS_PORT)) {
            SmbServer server = new SmbServer(null, ip);
            server.setPort(NETBIOS_PORT);
            resolveHostname(server, ip);
            detectServerType(server);
            return server;
        }
        return null;
    }

    /**
     * getCanonicalHostName returns the address text itself when reverse lookup finds no name. In
     * that case, or on any exception, hostname and display name are left unchanged.
     */
    private void resolveHostname(SmbServer server, String ip) {
        try {
            InetAddress addr = InetAddress.getByName(ip);
            String hostname = addr.getCanonicalHostName();
            if (hostname != null && !hostname.equals(ip)) {
                server.setHostname(hostname);
                server.setDisplayName(hostname);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The first matching substring wins. For example, "qnap-nas" becomes NAS_QNAP because qnap is
     * checked before nas, and "diskstation-01" becomes NAS_SYNOLOGY. Any other name, or no
     * hostname at all (treated as empty), falls through to WINDOWS.
     */
    private void detectServerType(SmbServer server) {
        String hn = server.getHostname() != null ? server.getHostname().toLowerCase() : "";
        if (hn.contains("synology") || hn.contains("diskstation")) {
            server.setServerType(SmbServer.ServerType.NAS_SYNOLOGY);
        } else if (hn.contains("qnap")) {
            server.setServerType(SmbServer.ServerType.NAS_QNAP);
        } else if (hn.contains("nas") || hn.contains("storage")) {
            server.setServerType(SmbServer.ServerType.NAS_GENERIC);
        } else if (hn.contains("mac") || hn.contains("imac") || hn.contains("macbook")) {
            server.setServerType(SmbServer.ServerType.MAC_OS);
        } else {
            server.setServerType(SmbServer.ServerType.WINDOWS);
        }
    }

    /**
     * The ConnectivityManager answer is used first. Failing that, it takes the first non-loopback
     * IPv4 address on an interface named wlan* or eth*, else the first other such address, else
     * null. Exceptions give null.
     */
    public String getLocalIpAddress() {
        try {
            String ip = getIpFromConnectivityManager();
            if (ip != null) return ip;

            // Fallback: enumerate interfaces, preferring wlan/eth over the first other IPv4 address
            String fallback = null;
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface iface : Collections.list(ifaces)) {
                String name = iface.getName().toLowerCase();
                for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
                    if (addr.isLoopbackAddress() || !(addr instanceof Inet4Address)) continue;
                    String sanitized = sanitizeIpAddress(addr.getHostAddress());
                    if (name.startsWith("wlan") || name.startsWith("eth")) return sanitized;
                    if (fallback == null) fallback = sanitized;
                }
            }
            return fallback;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to get IP address", e);
            return null;
        }
    }

    /**
     * Pass 1 returns the first IPv4 address found on any WiFi or Ethernet network. Pass 2 accepts
     * the active network only if its address passes isPrivateIp. It returns null otherwise or on
     * exception.
     */
    private String getIpFromConnectivityManager() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return null;

            // Pass 1: look for WiFi or Ethernet transport
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc == null) continue;
                if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) continue;
                String ip = getIpv4FromNetwork(cm, network);
                if (ip != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Found WiFi/Ethernet IP: " + ip);
                    return ip;
                }
            }

            // Pass 2: fall back to the active network if it is on a private subnet
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                String ip = getIpv4FromNetwork(cm, activeNetwork);
                if (ip != null && isPrivateIp(ip)) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Using active network IP: " + ip);
                    return ip;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getIpFromConnectivityManager failed", e);
        }
        return null;
    }

    /**
     * Returns the first non-loopback IPv4 link address with any "%zone" suffix removed, or null if
     * there is none.
     */
    private String getIpv4FromNetwork(ConnectivityManager cm, Network network) {
        LinkProperties lp = cm.getLinkProperties(network);
        if (lp == null) return null;
        for (LinkAddress la : lp.getLinkAddresses()) {
            InetAddress addr = la.getAddress();
            if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                return sanitizeIpAddress(addr.getHostAddress());
            }
        }
        return null;
    }

    private boolean isPrivateIp(String ip) {
        if (ip == null) return false;
        return ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172.");
    }

    /**
     * Uses the prefix length of the first IPv4 link address on the first WiFi or Ethernet network
     * that has one. If none is found or an exception occurs, it falls back to 255.255.255.0.
     */
    public String getSubnetMask() {
        try {
            int prefixLength = -1;
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                for (Network network : cm.getAllNetworks()) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc == null || (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) continue;
                    LinkProperties lp = cm.getLinkProperties(network);
                    if (lp == null) continue;
                    for (LinkAddress la : lp.getLinkAddresses()) {
                        InetAddress addr = la.getAddress();
                        if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                            prefixLength = la.getPrefixLength();
                            break;
                        }
                    }
                    if (prefixLength >= 0) break;
                }
            }
            if (prefixLength >= 0) return prefixToSubnetMask(prefixLength);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to get subnet mask", e);
        }
        return "255.255.255.0";
    }

    private String prefixToSubnetMask(int prefixLength) {
        int mask = (prefixLength == 0) ? 0 : (0xFFFFFFFF << (32 - prefixLength));
        return String.format("%d.%d.%d.%d",
                (mask >> 24) & 0xFF,
                (mask >> 16) & 0xFF,
                (mask >>  8) & 0xFF,
                 mask        & 0xFF);
    }

    /**
     * cancelled is set before the pool is stopped so running tasks stop reporting. With callback
     * null, onScanComplete is not delivered. isScanning drops at once, so a new startScan is
     * accepted right after.
     */
    public void stopScan() {
        cancelled = true;
        isScanning = false;
        callback = null;
        wifiNetwork = null;
        shutdownExecutor();
    }

    public void destroy() { stopScan(); }

    /**
     * shutdownNow interrupts running probes and drops queued ones. The wait is capped at one
     * second, and an interrupt received while waiting is re-asserted on the current thread.
     */
    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            try { executor.awaitTermination(1, TimeUnit.SECONDS); }
            catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            executor = null;
        }
    }

    private String sanitizeIpAddress(String ip) {
        if (ip == null) return null;
        int percent = ip.indexOf('%');
        // "fe80::1%wlan0" becomes "fe80::1". A '%' at index 0 is left in place because only
        // positions above 0 are cut.
        return percent > 0 ? ip.substring(0, percent) : ip;
    }
}
