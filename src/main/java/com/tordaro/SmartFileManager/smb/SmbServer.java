/*
 * Holds one saved SMB server entry (address, credentials, guest flag and display data), which Gson
 * stores in SmbManager's preference store and which is passed to every SmbManager call.
 * getConnectionAddress chooses the host that goes into URLs. Equality and hashing use only the IP
 * address, matching how SmbManager finds entries to replace or delete.
 */
package com.tordaro.SmartFileManager.smb;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Represents a remote SMB/CIFS server configuration.
 * Stores connection credentials, metadata, and provides methods for URL generation and comparison.
 */
public class SmbServer implements Serializable {

    private static final String LOG_TAG1 = "SmbServer";
    private static final String LOG_TAG2 = "FM";

    /**
     * Stored with the server and defaulting to UNKNOWN; no logic in this class branches on it.
     */
    public enum ServerType {
        UNKNOWN, WINDOWS, NAS_SYNOLOGY, NAS_QNAP, NAS_GENERIC, LINUX_SAMBA, MAC_OS
    }

    // ==================== Core Fields ====================
    private long id;
    private String hostname;           // Computer name: "Desktop-PC" or "NAS.local"
    private String ipAddress;          // IP: "192.168.1.100"
    /**
     * buildSmbUrl appends the port only when it differs from this default.
     */
    private int port = 445;            // Default SMB port
    private String shareName;          // Optional share name
    /**
     * Defaults to empty rather than null, so buildSmbUrl's emptiness check skips the "domain;"
     * prefix.
     */
    private String domain = "";        // Workgroup/Domain
    private String username;
    /**
     * Kept as a plain field, so Gson includes it in the JSON that SmbManager stores.
     */
    private String password;
    /**
     * When true, buildSmbUrl omits the credentials and SmbManager.createAuthContext uses guest
     * credentials.
     */
    private boolean useGuest = false;
    private ServerType serverType = ServerType.UNKNOWN;

    // ==================== UI Fields ====================
    private String displayName;        // Display name in UI
    private long lastConnected;        // Last successful connection timestamp
    private boolean isFavorite;

    // ==================== Constructor ====================
    public SmbServer() {
    }

    public SmbServer(String hostname, String ipAddress) {
        this();
        this.hostname = hostname;
        this.ipAddress = ipAddress;
        this.displayName = (hostname != null && !hostname.isEmpty()) ? hostname : ipAddress;
    }

    // ==================== Getters & Setters ====================

    public long getId() {
        return id;
    }

    /**
     * SmbManager.saveServer sets this to the current time in milliseconds for new entries.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Changing the IP changes this object's identity for equals, hashCode and SmbManager's replace
     * and delete matching, so mutating a server already held in a hash-based collection breaks
     * later lookups.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUseGuest() {
        return useGuest;
    }

    public void setUseGuest(boolean useGuest) {
        this.useGuest = useGuest;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public void setServerType(ServerType serverType) {
        this.serverType = serverType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(long lastConnected) {
        this.lastConnected = lastConnected;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    // ==================== Helper Methods ====================

    /**
     * Returns IP address if available, otherwise hostname.
     */
    public String getConnectionAddress() {
        // A null or empty IP falls back to the hostname: ip "" with hostname "NAS.local" gives
        // "NAS.local".
        return (ipAddress != null && !ipAddress.isEmpty()) ? ipAddress : hostname;
    }

    /**
     * Constructs full SMB URL for jcifs-ng connection.
     */
    public String buildSmbUrl() {
        StringBuilder url = new StringBuilder("smb://");

        if (!useGuest && username != null && !username.isEmpty()) {
            if (domain != null && !domain.isEmpty()) {
                url.append(domain).append(";");
            }
            url.append(username);
            if (password != null && !password.isEmpty()) {
                url.append(":").append(password);
            }
            url.append("@");
        }

        url.append(getConnectionAddress());

        if (port != 445) {
            url.append(":").append(port);
        }

        url.append("/");

        if (shareName != null && !shareName.isEmpty()) {
            url.append(shareName).append("/");
        }

        return url.toString();
    }

    /**
     * Uses IP address for equality check (primary key).
     */
    @Override
    public boolean equals(Object o) {
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // SmbServer. Two servers with null IPs compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmbServer smbServer = (SmbServer) o;
        return ipAddress != null ? ipAddress.equals(smbServer.ipAddress) : smbServer.ipAddress == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null IP hashes to 0.
        return ipAddress != null ? ipAddress.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes only the display name, IP and hostname; no credential fields are printed.
        return "SmbServer{" +
                "displayName='" + displayName + '\'' +
                ", ip='" + ipAddress + '\'' +
                ", host='" + hostname + '\'' +
                '}';
    }
}
