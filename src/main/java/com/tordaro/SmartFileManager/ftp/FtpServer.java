package com.tordaro.SmartFileManager.ftp;

import java.io.Serializable;

/**
 * Identity is the id alone. Changing the id while an instance sits in a hash-based collection
 * would strand it there.
 */
public class FtpServer implements Serializable {

    /**
     * Stored serialized instances only deserialize while this value stays 1.
     */
    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG1 = "FtpServer";
    private static final String LOG_TAG2 = "FM";
    
    // Core fields
    private long id;
    private String displayName;  // Can be null for drafts
    private String hostname;     // Can be null for drafts
    private int port;            // 0 means not set
    private ConnectionType connectionType;
    
    // Optional fields
    private String username;              // Optional for anonymous FTP
    private String password;              // Optional
    private String initialPath;
    private boolean passiveMode;
    private boolean isFavorite;
    private String hostFingerprint;
    private long lastConnected;
    private boolean useAnonymous;
    private String privateKeyPath;        // For SFTP private key authentication
    private String privateKeyPassphrase;  // For encrypted private keys
    private boolean usePrivateKey;        // Toggle between password and private key auth
    
    // Draft state
    private boolean isDraft;     // True if this is an incomplete/draft connection

    public FtpServer() {
        // The id is the creation time in milliseconds. Two servers built in the same millisecond
        // get the same id and therefore compare equal.
        this.id = System.currentTimeMillis();
        this.port = ConnectionType.FTP.getDefaultPort();
        this.connectionType = ConnectionType.FTP;
        this.passiveMode = true;
        this.useAnonymous = false;
        this.usePrivateKey = false;
        this.isDraft = false;
    }

    public FtpServer(String hostname, ConnectionType type) {
        this();
        this.hostname = hostname;
        this.connectionType = type;
        // this() set the FTP default port, so the port is reset to match the requested type.
        this.port = type.getDefaultPort();
    }

    /**
     * Checks if this server can be saved as a draft.
     * Requires at least display name or hostname.
     * @return true if draft save is allowed
     */
    public boolean canSaveAsDraft() {
        // Whitespace-only values do not count as present.
        boolean hasName = displayName != null && !displayName.trim().isEmpty();
        boolean hasHost = hostname != null && !hostname.trim().isEmpty();
        return hasName || hasHost;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * The scheme is the type's display name in lower case. A null hostname is printed as "null".
     */
    public String getConnectionUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(connectionType.getDisplayName().toLowerCase()).append("://");
        sb.append(hostname).append(":").append(port);
        return sb.toString();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the display name, falling back to hostname if displayName is not set.
     * @return display name or hostname
     */
    public String getEffectiveDisplayName() {
        // Returns null when both the display name and the hostname are unset.
        if (displayName != null && !displayName.trim().isEmpty()) {
            return displayName;
        }
        return hostname;
    }

    public String getHostFingerprint() {
        return hostFingerprint;
    }

    public String getHostname() {
        return hostname;
    }

    public long getId() {
        return id;
    }

    public String getInitialPath() {
        return initialPath;
    }

    public long getLastConnected() {
        return lastConnected;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public String getPrivateKeyPassphrase() {
        return privateKeyPassphrase;
    }

    public boolean isPassiveMode() {
        return passiveMode;
    }

    /**
     * Checks if this is an anonymous FTP connection.
     * @return true if anonymous mode is enabled
     */
    public boolean isUseAnonymous() {
        return useAnonymous;
    }

    /**
     * Checks if private key authentication should be used instead of password.
     * @return true if private key authentication is enabled
     */
    public boolean isUsePrivateKey() {
        return usePrivateKey;
    }

    /**
     * Validates if this server configuration is complete and valid for connection.
     * @return true if the server has all required fields
     */
    public boolean isValid() {
        // Requires a non-blank hostname and a positive port. No upper bound is checked.
        if (hostname == null || hostname.trim().isEmpty()) {
            return false;
        }
        if (port <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks if this server has sufficient credentials for authentication.
     * Either anonymous mode is enabled, a private key path is set for key
     * authentication, or a username is provided.
     * @return true if credentials are configured
     */
    public boolean hasCredentials() {
        // Anonymous mode doesn't need username
        if (useAnonymous) {
            // Unlike isReadyForConnection, anonymous counts here for every connection type, and
            // the username is not trimmed.
            return true;
        }
        // Private key authentication
        if (usePrivateKey && privateKeyPath != null && !privateKeyPath.isEmpty()) {
            return true;
        }
        // Regular username/password
        return username != null && !username.isEmpty();
    }

    /**
     * Checks if this is a draft/incomplete server configuration.
     * @return true if this is marked as a draft
     */
    public boolean isDraft() {
        return isDraft;
    }

    public void setInitialPath(String initialPath) {
        this.initialPath = initialPath;
    }

    public void setLastConnected(long lastConnected) {
        this.lastConnected = lastConnected;
    }

    public void setPassiveMode(boolean passiveMode) {
        this.passiveMode = passiveMode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public void setPrivateKeyPassphrase(String privateKeyPassphrase) {
        this.privateKeyPassphrase = privateKeyPassphrase;
    }

    /**
     * Enables or disables anonymous FTP mode.
     * @param useAnonymous true for anonymous mode
     */
    public void setUseAnonymous(boolean useAnonymous) {
        this.useAnonymous = useAnonymous;
    }

    /**
     * Enables or disables private key authentication for SFTP.
     * @param usePrivateKey true to use private key authentication
     */
    public void setUsePrivateKey(boolean usePrivateKey) {
        this.usePrivateKey = usePrivateKey;
    }

    /**
     * Sets the draft status of this server.
     * @param draft true to mark as draft
     */
    public void setDraft(boolean draft) {
        this.isDraft = draft;
    }

    /**
     * Checks if this draft server has enough information to attempt connection.
     * A draft is ready when it has valid hostname, port, and credentials setup.
     * @return true if ready for connection attempt
     */
    public boolean isReadyForConnection() {
        // Must have valid hostname and port
        if (!isValid()) {
            return false;
        }
        
        // For anonymous FTP, no credentials needed
        if (useAnonymous && connectionType == ConnectionType.FTP) {
            // Anonymous skips the credential check only for plain FTP. FTPS with anonymous still
            // needs a username here.
            return true;
        }
        
        // For private key SFTP, need key path and username
        if (usePrivateKey && connectionType == ConnectionType.SFTP) {
            // Key authentication needs both a non-blank key path and a non-blank username. The
            // passphrase is optional.
            return privateKeyPath != null && !privateKeyPath.trim().isEmpty() &&
                   username != null && !username.trim().isEmpty();
        }
        
        // For regular auth, need username (password optional)
        return username != null && !username.trim().isEmpty();
    }

    /**
     * Gets the status text for display (e.g., "Draft", "Incomplete").
     * @return status text or null if complete
     */
    public String getStatusText() {
        // Draft status takes precedence over incompleteness.
        if (isDraft) {
            return "Draft";
        }
        if (!isReadyForConnection()) {
            return "Incomplete";
        }
        return null;
    }

    public void setHostFingerprint(String hostFingerprint) {
        this.hostFingerprint = hostFingerprint;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
        // Update port to default for new connection type if port was default
        if (port == 0 || port == 21 || port == 22 || port == 990) {
            this.port = connectionType.getDefaultPort();
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "FtpServer{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", hostname='" + hostname + '\'' +
                ", port=" + port +
                ", connectionType=" + connectionType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FtpServer ftpServer = (FtpServer) o;
        // Only the id is compared; two servers with identical settings but different ids are not
        // equal.
        return id == ftpServer.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
