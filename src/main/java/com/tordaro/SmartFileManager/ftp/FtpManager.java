/*
 * Opens and drives a single FTP or FTPS session through Apache Commons Net, exposing listing,
 * navigation, file-management and streaming transfer operations. connect() must run first: it
 * chooses a plain or TLS client, configures timeouts and encoding, logs in, sets binary and
 * passive or active mode, and for FTPS turns on data-channel encryption. Every other remote
 * operation calls ensureConnected() and then uses the shared ftpClient, while currentPath tracks
 * the server-side working directory. Transfers copy data in 8 KB chunks, report to an optional
 * FtpProgressCallback, and can be stopped from another thread through the volatile cancelTransfer
 * flag. disconnect() resets all session state.
 */
package com.tordaro.SmartFileManager.ftp;

import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import javax.net.ssl.HttpsURLConnection;

/**
 * FTP manager for handling FTP/FTPS operations.
 * Uses Apache Commons Net library for FTP functionality.
 */
public class FtpManager {
    /**
     * Both tags are passed as the first two arguments of every Logger call in this class.
     */
    private static final String LOG_TAG1 = "FtpManager";
    private static final String LOG_TAG2 = "FM";
    
    /**
     * Used for both the connect timeout and the default socket timeout, so control-channel reads
     * also give up after 15 seconds.
     */
    private static final int CONNECT_TIMEOUT = 15000; // 15 seconds
    private static final int DATA_TIMEOUT = 30000; // 30 seconds
    /**
     * Sets the client's buffer size and also the size of the copy buffer in both transfer loops.
     */
    private static final int BUFFER_SIZE = 8192; // 8KB buffer
    
    /**
     * Null whenever no session exists; connect replaces it and disconnect sets it back to null,
     * which is the state isConnected() checks.
     */
    private FTPClient ftpClient;
    private FtpServer currentServer;
    /**
     * Falls back to "/" on disconnect; listFiles(null) lists this directory.
     */
    private String currentPath = "/";
    /**
     * Volatile so that a cancelTransfer() call from another thread is seen by the running copy
     * loop. Each transfer resets it to false when it starts, so a cancel made before a transfer
     * begins has no effect.
     */
    private volatile boolean cancelTransfer = false;
    
    /**
     * Connect to FTP/FTPS server.
     */
    public boolean connect(FtpServer server) throws IOException {
        // Closes any previous session first, because one manager holds only one connection at a
        // time.
        disconnect();
        
        this.currentServer = server;

        // Rejects non-FTP types before any client is created, so no socket is opened for them.
        if (!server.getConnectionType().isFtpBased()) {
            throw new IOException("FtpManager only supports FTP/FTPS protocols");
        }

        // Create appropriate client based on connection type
        if (server.getConnectionType() == ConnectionType.FTPS_IMPLICIT) {
            // The true flag makes TLS start as soon as the socket opens; false (explicit mode)
            // upgrades a plain control connection instead.
            ftpClient = new FTPSClient(true); // Implicit SSL
        } else if (server.getConnectionType() == ConnectionType.FTPS_EXPLICIT) {
            ftpClient = new FTPSClient(false); // Explicit SSL (AUTH command)
        } else {
            ftpClient = new FTPClient();
        }
        
        // The trust manager and hostname verifier must be in place before connect(), because the
        // TLS handshake happens inside it.
        if (ftpClient instanceof FTPSClient) {
            configureTls((FTPSClient) ftpClient);
        }
        
        // The timeouts are set before connect() so that they apply to the new socket.
        ftpClient.setConnectTimeout(CONNECT_TIMEOUT);
        ftpClient.setDefaultTimeout(CONNECT_TIMEOUT);
        ftpClient.setDataTimeout(DATA_TIMEOUT);
        ftpClient.setBufferSize(BUFFER_SIZE);
        // Use UTF-8 encoding for file names with special characters
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setAutodetectUTF8(true);
        
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "Connecting to " + server.getHostname() + ":" + server.getPort());
            
            // Connect
            ftpClient.connect(server.getHostname(), server.getPort());
            
            // This is the reply to the server's greeting; anything other than a 2xx code counts as
            // a refusal, and the socket is closed before throwing.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                disconnect();
                throw new IOException("FTP server refused connection: " + reply);
            }
            
            // For explicit FTPS, FTPSClient(false) has already sent AUTH TLS and started TLS
            // inside connect, so no second AUTH is sent here.
            
            // Login
            boolean success;
            // Anonymous login always sends the fixed user "anonymous" with a placeholder e-mail
            // address as the password.
            if (server.isUseAnonymous()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Logging in as anonymous");
                success = ftpClient.login("anonymous", "anonymous@example.com");
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Logging in as " + server.getUsername());
                // Null credentials are turned into empty strings so that login() always receives
                // non-null values.
                String username = server.getUsername() != null ? server.getUsername() : "";
                String password = server.getPassword() != null ? server.getPassword() : "";
                success = ftpClient.login(username, password);
            }
            
            if (!success) {
                disconnect();
                throw new IOException("Login failed");
            }
            
            // Send OPTS UTF8 ON command for servers that support it
            try {
                // sendCommand returns the reply code instead of throwing on a negative reply, so a
                // server that does not support the command only reaches the catch on an I/O error;
                // in every other case its reply is simply logged.
                ftpClient.sendCommand("OPTS UTF8 ON");
                Logger.d(LOG_TAG1, LOG_TAG2, "UTF-8 mode enabled: " + ftpClient.getReplyString());
            } catch (Exception e) {
                // Server doesn't support OPTS UTF8, that's OK
                Logger.d(LOG_TAG1, LOG_TAG2, "Server may not support OPTS UTF8 ON: " + e.getMessage());
            }
            
            // Set binary transfer mode
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            
            // Set passive or active mode
            if (server.isPassiveMode()) {
                // This only sets the client's local mode; it takes effect when later data
                // connections are opened.
                ftpClient.enterLocalPassiveMode();
            } else {
                ftpClient.enterLocalActiveMode();
            }
            
            // For FTPS, set data connection protection level
            if (ftpClient instanceof FTPSClient) {
                FTPSClient ftpsClient = (FTPSClient) ftpClient;
                // PBSZ 0 has to be sent before PROT, and both come after login; PROT P makes later
                // data connections use TLS as well.
                ftpsClient.execPBSZ(0);
                ftpsClient.execPROT("P"); // Private (encrypted)
            }
            
            // Navigate to initial path if specified
            if (server.getInitialPath() != null && !server.getInitialPath().isEmpty()) {
                // If the initial directory cannot be entered, currentPath stays at the "/" set by
                // the disconnect() at the start.
                if (ftpClient.changeWorkingDirectory(server.getInitialPath())) {
                    currentPath = server.getInitialPath();
                }
            } else {
                // Without an initial path, the server's actual working directory is read with PWD,
                // and "/" is used if it returns null.
                currentPath = ftpClient.printWorkingDirectory();
                if (currentPath == null) {
                    currentPath = "/";
                }
            }
            
            Logger.d(LOG_TAG1, LOG_TAG2, "Connected successfully, current path: " + currentPath);
            return true;
            
        } catch (IOException e) {
            // Covers the refused and login-failed cases too; those have already disconnected, so
            // this second disconnect() finds ftpClient null and does nothing.
            Logger.e(LOG_TAG1, LOG_TAG2, "Connection failed", e);
            disconnect();
            throw e;
        }
    }
    
    /**
     * Disconnect from FTP server.
     */
    public void disconnect() {
        // Errors during logout or disconnect are only logged, so this method never throws and
        // always clears the session state.
        if (ftpClient != null) {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error during disconnect", e);
            }
            ftpClient = null;
        }
        currentServer = null;
        currentPath = "/";
    }
    
    /**
     * Check if connected.
     */
    public boolean isConnected() {
        // Reports only the local socket state; it sends nothing to the server.
        return ftpClient != null && ftpClient.isConnected();
    }
    
    /**
     * Get current path.
     */
    public String getCurrentPath() {
        return currentPath;
    }
    
    /**
     * List files in directory.
     */
    public List<FtpFileInfo> listFiles(String path) throws IOException {
        ensureConnected();
        
        List<FtpFileInfo> result = new ArrayList<>();
        
        if (path == null) {
            path = currentPath;
        }
        
        Logger.d(LOG_TAG1, LOG_TAG2, "Listing files in: " + path);
        
        // Sends a LIST for the given path; the entries returned describe the contents of that
        // path.
        FTPFile[] files = ftpClient.listFiles(path);
        
        if (files != null) {
            for (FTPFile file : files) {
                // The "." and ".." entries some servers return are dropped, so callers only see
                // real children.
                String name = file.getName();
                
                // Skip . and .. entries
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                
                FtpFileInfo info = new FtpFileInfo();
                info.setName(name);
                // Stores the listed directory rather than the entry's own path; the entry's name
                // is kept separately.
                info.setPath(path);
                info.setSize(file.getSize());
                // A missing timestamp is recorded as 0.
                info.setModifiedTime(file.getTimestamp() != null 
                        ? file.getTimestamp().getTimeInMillis() : 0);
                info.setDirectory(file.isDirectory());
                info.setSymbolicLink(file.isSymbolicLink());
                
                // The link target is only set for symbolic links and is left unset for everything
                // else.
                if (file.isSymbolicLink()) {
                    info.setLinkTarget(file.getLink());
                }
                
                // Build permission string
                StringBuilder perms = new StringBuilder();
                // Produces the same ten-character string as formatPermissions; for example, a
                // directory with user rwx, group r-x and world r-x gives "drwxr-xr-x". Directory
                // is tested before link, so only one type character is written.
                if (file.isDirectory()) {
                    perms.append('d');
                } else if (file.isSymbolicLink()) {
                    perms.append('l');
                } else {
                    perms.append('-');
                }
                
                // User permissions
                perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
                perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
                perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
                
                // Group permissions
                perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
                perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
                perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
                
                // Other permissions
                perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
                perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
                perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
                
                info.setPermissions(perms.toString());
                info.setOwner(file.getUser());
                info.setGroup(file.getGroup());
                
                result.add(info);
            }
        }
        
        // Sorted by FtpFileInfo's natural ordering before being returned.
        Collections.sort(result);
        return result;
    }
    
    /**
     * Change working directory.
     */
    public boolean changeDirectory(String path) throws IOException {
        ensureConnected();
        
        // After a successful CWD the path is read back with PWD, so a relative argument such as
        // ".." is stored as the server's absolute path; if PWD returns null, the raw argument is
        // kept.
        if (ftpClient.changeWorkingDirectory(path)) {
            currentPath = ftpClient.printWorkingDirectory();
            if (currentPath == null) {
                currentPath = path;
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "Changed directory to: " + currentPath);
            return true;
        }
        // On failure currentPath is left unchanged.
        return false;
    }
    
    /**
     * Create directory.
     */
    public boolean createDirectory(String path) throws IOException {
        ensureConnected();
        // A refusal from the server comes back as false; only I/O problems throw.
        return ftpClient.makeDirectory(path);
    }
    
    /**
     * Rename/move a file or directory.
     */
    public boolean rename(String from, String to) throws IOException {
        ensureConnected();
        return ftpClient.rename(from, to);
    }
    
    /**
     * Delete a file.
     */
    public boolean deleteFile(String path) throws IOException {
        ensureConnected();
        return ftpClient.deleteFile(path);
    }
    
    /**
     * Delete a directory.
     */
    public boolean deleteDirectory(String path) throws IOException {
        ensureConnected();
        return ftpClient.removeDirectory(path);
    }
    
    /**
     * Upload a file.
     */
    public boolean uploadFile(String remotePath, InputStream inputStream, long fileSize, 
            FtpProgressCallback callback) throws IOException {
        ensureConnected();
        // Clears any earlier cancel so that this transfer starts fresh.
        cancelTransfer = false;
        
        String fileName = getFileName(remotePath);
        
        if (callback != null) {
            // Started is reported before the remote stream is opened, so an open failure produces
            // a started event followed by a failed event.
            callback.onTransferStarted(fileName, fileSize);
        }
        
        // Opens the data connection for STOR; a null result means the server refused, and its
        // reply text becomes the error.
        OutputStream outputStream = ftpClient.storeFileStream(remotePath);
        
        if (outputStream == null) {
            String error = "Failed to open remote file for writing: " + ftpClient.getReplyString();
            if (callback != null) {
                callback.onTransferFailed(fileName, error);
            }
            throw new IOException(error);
        }
        
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            long totalBytesRead = 0;
            
            // Cancel is checked after each read but before that chunk is written, so the chunk
            // just read is dropped. The method then returns false without calling
            // completePendingCommand or onTransferComplete.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (cancelTransfer) {
                    if (callback != null) {
                        callback.onTransferCancelled(fileName);
                    }
                    return false;
                }
                
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                
                if (callback != null && fileSize > 0) {
                    // The multiplication is done in long arithmetic before dividing. For a
                    // 20000-byte file, the first 8192-byte chunk gives 819200 / 20000 = 40, and
                    // the final total of 20000 gives 100. An unknown or zero size skips reporting,
                    // which also avoids dividing by zero.
                    int progress = (int) ((totalBytesRead * 100) / fileSize);
                    callback.onProgress(totalBytesRead, fileSize, progress);
                }
            }
            
            outputStream.flush();
            
        } finally {
            // Closing the data stream ends the transfer on the wire; this has to happen before
            // completePendingCommand reads the server's final reply.
            outputStream.close();
        }
        
        // Reads the server's final reply to STOR; a negative reply means the server did not accept
        // the upload even though every byte was sent.
        if (!ftpClient.completePendingCommand()) {
            String error = "Error completing upload: " + ftpClient.getReplyString();
            if (callback != null) {
                callback.onTransferFailed(fileName, error);
            }
            throw new IOException(error);
        }
        
        if (callback != null) {
            callback.onTransferComplete(fileName, fileSize);
        }
        
        return true;
    }
    
    /**
     * Upload a file from local path.
     */
    public boolean uploadFromFile(String localPath, String remotePath, FtpProgressCallback callback) 
            throws IOException {
        ensureConnected();
        
        File localFile = new File(localPath);
        // Fails early with a clear message when the local file does not exist; uploadFile itself
        // never closes the stream it is given.
        if (!localFile.exists()) {
            throw new IOException("Local file not found: " + localPath);
        }
        
        try (FileInputStream fis = new FileInputStream(localFile)) {
            // The local file length supplies the total used for percentage progress.
            return uploadFile(remotePath, fis, localFile.length(), callback);
        }
    }
    
    /**
     * Download a file.
     */
    public boolean downloadFile(String remotePath, OutputStream outputStream, 
            FtpProgressCallback callback) throws IOException {
        ensureConnected();
        cancelTransfer = false;
        
        String fileName = getFileName(remotePath);
        
        // Get file size for progress
        FTPFile[] files = ftpClient.listFiles(remotePath);
        long fileSize = (files != null && files.length > 0) ? files[0].getSize() : -1;
        
        if (callback != null) {
            callback.onTransferStarted(fileName, fileSize);
        }
        
        // A null result means the server refused the RETR; its reply text is included in the
        // error.
        InputStream inputStream = ftpClient.retrieveFileStream(remotePath);
        
        if (inputStream == null) {
            String error = "Failed to open remote file: " + ftpClient.getReplyString();
            if (callback != null) {
                callback.onTransferFailed(fileName, error);
            }
            throw new IOException(error);
        }
        
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            long totalBytesRead = 0;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Cancellation behaves as in uploadFile: the last chunk read is discarded and
                // false is returned.
                if (cancelTransfer) {
                    if (callback != null) {
                        callback.onTransferCancelled(fileName);
                    }
                    return false;
                }
                
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                
                if (callback != null && fileSize > 0) {
                    int progress = (int) ((totalBytesRead * 100) / fileSize);
                    callback.onProgress(totalBytesRead, fileSize, progress);
                }
            }
            
            // The caller's stream is flushed but not closed; whoever supplied it owns it.
            outputStream.flush();
            
        } finally {
            // The remote stream must be closed before completePendingCommand, or reading the final
            // reply would block.
            inputStream.close();
        }
        
        if (!ftpClient.completePendingCommand()) {
            String error = "Error completing download: " + ftpClient.getReplyString();
            if (callback != null) {
                callback.onTransferFailed(fileName, error);
            }
            throw new IOException(error);
        }
        
        if (callback != null) {
            callback.onTransferComplete(fileName, fileSize);
        }
        
        return true;
    }
    
    /**
     * Download a file to local path.
     */
    public boolean downloadToFile(String remotePath, String localPath, 
            FtpProgressCallback callback) throws IOException {
        ensureConnected();
        
        File localFile = new File(localPath);
        File parentDir = localFile.getParentFile();
        // The result of mkdirs is not checked; if the directory is still missing, opening the
        // output stream throws.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        
        // Opening the stream creates or truncates the local file before anything is read from the
        // server.
        try (FileOutputStream fos = new FileOutputStream(localFile)) {
            return downloadFile(remotePath, fos, callback);
        }
    }
    
    /**
     * Cancel ongoing transfer.
     */
    public void cancelTransfer() {
        // Only raises the flag; a running transfer stops at its next read, and a transfer started
        // later clears the flag.
        cancelTransfer = true;
    }
    
    /**
     * Get file info for a single file or directory.
     */
    public FtpFileInfo getFileInfo(String path) throws IOException {
        ensureConnected();
        
        // The first entry of the LIST reply is used, and an empty listing returns null. The path
        // stored is the argument itself, unlike listFiles, which stores the parent directory.
        FTPFile[] files = ftpClient.listFiles(path);
        if (files != null && files.length > 0) {
            FTPFile file = files[0];
            
            return new FtpFileInfo(
                file.getName(),
                path,
                file.getSize(),
                file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0,
                file.isDirectory(),
                file.isSymbolicLink(),
                file.isSymbolicLink() ? file.getLink() : null,
                formatPermissions(file),
                file.getUser(),
                file.getGroup()
            );
        }
        
        return null;
    }
    
    /**
     * Check if file exists.
     */
    public boolean fileExists(String path) throws IOException {
        ensureConnected();
        // Existence means the LIST reply contains at least one entry, so an empty listing counts
        // as absent.
        FTPFile[] files = ftpClient.listFiles(path);
        return files != null && files.length > 0;
    }
    
    /**
     * Use the platform's certificate and host name verification for FTPS.
     */
    private static void configureTls(FTPSClient client) throws IOException {
        try {
            // A null key store selects the JVM's default trusted certificates. The security
            // exception is wrapped so that connect() only has to declare IOException.
            client.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to initialise TLS trust manager", e);
        }
        // Adds the same hostname check HTTPS connections use, so a valid certificate issued for a
        // different host is still rejected.
        client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
    
    /**
     * Ensure we're connected.
     */
    private void ensureConnected() throws IOException {
        // Every remote operation calls this first, so a closed or missing session fails with an
        // IOException instead of a NullPointerException.
        if (!isConnected()) {
            throw new IOException("Not connected to FTP server");
        }
    }
    
    /**
     * Format permissions string.
     */
    private String formatPermissions(FTPFile file) {
        // Used by getFileInfo; the output format matches the string built inline in listFiles.
        StringBuilder perms = new StringBuilder();
        
        if (file.isDirectory()) {
            perms.append('d');
        } else if (file.isSymbolicLink()) {
            perms.append('l');
        } else {
            perms.append('-');
        }
        
        perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
        perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
        perms.append(file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
        
        perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
        perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
        perms.append(file.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
        
        perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION) ? 'r' : '-');
        perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
        perms.append(file.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
        
        return perms.toString();
    }
    
    /**
     * Get file name from path.
     */
    private String getFileName(String path) {
        // Null or empty input gives "", so callbacks never receive a null name.
        if (path == null || path.isEmpty()) {
            return "";
        }
        
        int lastSlash = path.lastIndexOf('/');
        // The name is the text after the last slash: "/a/b.txt" gives "b.txt". A path ending in a
        // slash, such as "/a/b/", or one with no slash at all, is returned unchanged.
        if (lastSlash >= 0 && lastSlash < path.length() - 1) {
            return path.substring(lastSlash + 1);
        }
        
        return path;
    }
    
    /**
     * Test connection to server.
     */
    public static boolean testConnection(FtpServer server) {
        // Uses a separate manager so that any existing session is left alone. connect() either
        // returns true or throws, so an IOException maps to false, while other runtime exceptions
        // still propagate.
        FtpManager manager = new FtpManager();
        try {
            boolean connected = manager.connect(server);
            manager.disconnect();
            return connected;
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Connection test failed", e);
            return false;
        }
    }
}
