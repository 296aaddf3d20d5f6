package com.tordaro.SmartFileManager.ftp;

/**
 * Enum representing different connection types.
 * Supports standard FTP, FTPS (implicit TLS), FTPS (explicit TLS/STARTTLS) and SFTP.
 */
public enum ConnectionType {

    /**
     * Standard FTP connection
     * Port: 21
     * No encryption
     */
    FTP(21, "FTP"),

    /**
     * FTPS with implicit TLS
     * Port: 990
     * TLS handshake at connection start
     */
    FTPS_IMPLICIT(990, "FTPS"),

    /**
     * FTPS with explicit TLS (also known as FTPES, STARTTLS)
     * Port: 21
     * Upgrades to TLS after connection
     */
    FTPS_EXPLICIT(21, "FTPS"),

    SFTP(22, "SFTP");

    private final int defaultPort;
    /**
     * Both FTPS constants share the display name "FTPS", so it cannot identify a constant. Persist
     * name() and read it back with fromString.
     */
    private final String displayName;

    ConnectionType(int defaultPort, String displayName) {
        this.defaultPort = defaultPort;
        this.displayName = displayName;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * True for every constant except FTP, so SFTP also counts as secure.
     */
    public boolean isSecure() {
        return this != FTP;
    }

    public boolean isExplicitTls() {
        return this == FTPS_EXPLICIT;
    }

    public boolean isImplicitTls() {
        return this == FTPS_IMPLICIT;
    }

    public boolean isSftp() {
        return this == SFTP;
    }

    public boolean isFtpBased() {
        return this == FTP || this == FTPS_IMPLICIT || this == FTPS_EXPLICIT;
    }

    /**
     * Get ConnectionType from its name; falls back to FTP for null or unknown values
     */
    public static ConnectionType fromString(String value) {
        // valueOf matches constant names exactly and is case-sensitive. For example, "sftp" or the
        // display name "FTPS" both fall back to FTP.
        if (value == null) return FTP;
        try {
            return ConnectionType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return FTP;
        }
    }
}
