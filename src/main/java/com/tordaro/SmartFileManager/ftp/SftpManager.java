/*
 * Wraps one JSch SSH session and one SFTP channel so the caller can connect to a single remote
 * server and then browse, transfer, delete, rename and stat files on it. connect must succeed
 * first, because every public operation calls ensureConnected, which requires both the session and
 * the channel to be live. The session, channel, server and current path are instance state: each
 * connect replaces them and disconnect resets them. The one JSch object keeps loaded keys until
 * disconnect clears them. Transfers share the volatile cancelTransfer flag, which each transfer
 * clears at its start and the progress monitor polls, so a call from another thread stops the
 * running transfer.
 */
package com.tordaro.SmartFileManager.ftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UserInfo;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * SFTP (SSH File Transfer Protocol) manager using JSch library.
 * Supports both password and private key authentication.
 */
public class SftpManager {
    
    private static final String LOG_TAG1 = "SftpManager";
    private static final String LOG_TAG2 = "FM";
    /**
     * Milliseconds; used both as the session socket timeout and as the session connect timeout, so
     * 15000 means 15 seconds for each.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Milliseconds allowed for opening the SFTP channel once the session is up.
     */
    private static final int CHANNEL_TIMEOUT = 10000;
    
    private Session session;
    private ChannelSftp channelSftp;
    /**
     * Server of the current connection. verifyUnknownHostKey reads and writes its remembered
     * fingerprint while the session is connecting.
     */
    private FtpServer currentServer;
    /**
     * Remote working directory as reported by the server; disconnect resets it to "/".
     */
    private String currentPath = "/";
    /**
     * Volatile because cancelTransfer may run on a different thread from the transfer; the
     * progress monitors read it on every chunk.
     */
    private volatile boolean cancelTransfer = false;
    /**
     * One JSch instance serves the manager's whole life, so keys added to it stay loaded until
     * disconnect removes them.
     */
    private JSch jsch;
    /**
     * Consulted only for host keys that have no remembered fingerprint; when null, such keys are
     * rejected.
     */
    private HostKeyVerifier hostKeyVerifier;
    
    /**
     * Interface for custom host key verification.
     */
    public interface HostKeyVerifier {
        /**
         * @param hostname the hostname
         * @param fingerprint the host key fingerprint
         * @return true to accept the key, false to reject
         */
        boolean verifyHostKey(String hostname, String fingerprint);
    }
    
    public SftpManager() {
        jsch = new JSch();
    }
    
    /**
     * Set custom host key verifier.
     */
    public void setHostKeyVerifier(HostKeyVerifier verifier) {
        // Takes effect on the next connect, because host keys are checked while the session
        // connects.
        this.hostKeyVerifier = verifier;
    }
    
    /**
     * Connect to SFTP server.
     */
    public boolean connect(FtpServer server) throws IOException {
        // Drops any earlier channel, session and loaded keys first, so repeated connects neither
        // stack identities nor leave an old session open.
        disconnect();
        
        // Set before the protocol check and before the session exists, because the host key
        // callback reads this server during session.connect. If the check below throws, this field
        // stays set while nothing is connected.
        this.currentServer = server;
        
        if (server.getConnectionType() != ConnectionType.SFTP) {
            throw new IOException("SftpManager only supports SFTP protocol");
        }
        
        try {
            // Configure authentication
            if (server.isUsePrivateKey() && server.getPrivateKeyPath() != null) {
                // A key is loaded only when the flag is set and a path is present. If the flag is
                // set with no path, neither a key nor a password reaches the session.
                String keyPath = server.getPrivateKeyPath();
                String passphrase = server.getPrivateKeyPassphrase();
                
                Logger.d(LOG_TAG1, LOG_TAG2, "Using private key: " + keyPath);
                
                // An empty passphrase is treated like none, and the key is added without one.
                if (passphrase != null && !passphrase.isEmpty()) {
                    jsch.addIdentity(keyPath, passphrase);
                } else {
                    jsch.addIdentity(keyPath);
                }
            }
            
            // Create session
            String username = server.getUsername();
            // A missing or empty username falls back to "root".
            if (username == null || username.isEmpty()) {
                username = "root";
            }
            
            Logger.d(LOG_TAG1, LOG_TAG2, "Creating session for " + username + "@" + 
                     server.getHostname() + ":" + server.getPort());
            
            session = jsch.getSession(username, server.getHostname(), server.getPort());
            
            // Set password if not using private key
            if (!server.isUsePrivateKey() && server.getPassword() != null) {
                // Only in password mode; in key mode any stored password is not handed to the
                // session.
                session.setPassword(server.getPassword());
            }
            
            // Configure session
            Properties config = new Properties();
            
            // Host key checking: an unknown or changed key goes to promptYesNo. There a
            // remembered fingerprint must match; without one the host key verifier is asked.
            config.put("StrictHostKeyChecking", "ask");
            // Copied into a final local so the anonymous UserInfo can pass the configured hostname
            // to the verifier.
            final String verifyHostname = server.getHostname();
            // Every credential prompt declines and returns null, so JSch gets no secrets
            // interactively; authentication relies on the key or the password set above.
            session.setUserInfo(new UserInfo() {
                @Override
                public String getPassphrase() {
                    return null;
                }
                
                @Override
                public String getPassword() {
                    return null;
                }
                
                @Override
                public boolean promptPassword(String message) {
                    return false;
                }
                
                @Override
                public boolean promptPassphrase(String message) {
                    return false;
                }
                
                @Override
                public boolean promptYesNo(String message) {
                    // Returning false makes session.connect fail with a JSchException, which the
                    // handler below turns into an IOException.
                    return verifyUnknownHostKey(verifyHostname);
                }
                
                @Override
                public void showMessage(String message) {
                    // Server messages are only logged, never shown to the user.
                    Logger.d(LOG_TAG1, LOG_TAG2, message);
                }
            });
            
            // Set authentication preferences
            if (server.isUsePrivateKey()) {
                // The configured credential is tried first; for example, key mode tries publickey
                // before password.
                config.put("PreferredAuthentications", "publickey,keyboard-interactive,password");
            } else {
                config.put("PreferredAuthentications", "password,keyboard-interactive,publickey");
            }
            
            // Must be applied before session.connect, which is when these settings are read.
            session.setConfig(config);
            session.setTimeout(CONNECT_TIMEOUT);
            
            // Connect
            Logger.d(LOG_TAG1, LOG_TAG2, "Connecting session...");
            // Both the host key check and authentication happen inside this call; a rejected key
            // or bad credentials end in the JSchException handler.
            session.connect(CONNECT_TIMEOUT);
            
            // Log host key fingerprint for verification
            HostKey hostKey = session.getHostKey();
            // Logged only; this check decides nothing.
            if (hostKey != null) {
                String fingerprint = hostKey.getFingerPrint(jsch);
                Logger.d(LOG_TAG1, LOG_TAG2, "Host fingerprint: " + fingerprint);
            }
            
            // Open SFTP channel
            Logger.d(LOG_TAG1, LOG_TAG2, "Opening SFTP channel...");
            Channel channel = session.openChannel("sftp");
            channel.connect(CHANNEL_TIMEOUT);
            // Assigned only after channel.connect succeeds, so isConnected stays false if the
            // channel cannot be opened.
            channelSftp = (ChannelSftp) channel;
            
            // Set UTF-8 encoding for filenames
            try {
                // A failure is not fatal: the channel already works, and only the decoding of
                // non-ASCII names is affected.
                channelSftp.setFilenameEncoding("UTF-8");
                Logger.d(LOG_TAG1, LOG_TAG2, "SFTP filename encoding set to UTF-8");
            } catch (Exception e) {
                // Not critical - continue without it
                Logger.d(LOG_TAG1, LOG_TAG2, "Could not set filename encoding: " + e.getMessage());
            }
            
            // Change to initial path if specified
            if (server.getInitialPath() != null && !server.getInitialPath().isEmpty()) {
                // An initial path that cannot be entered does not fail the connect; the server's
                // default directory, read with pwd, is used instead.
                try {
                    channelSftp.cd(server.getInitialPath());
                    currentPath = server.getInitialPath();
                } catch (SftpException e) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "Could not change to initial path: " + 
                             server.getInitialPath());
                    // pwd can itself throw SftpException, which reaches the outer handler and
                    // closes the connection.
                    currentPath = channelSftp.pwd();
                }
            } else {
                currentPath = channelSftp.pwd();
            }
            
            Logger.d(LOG_TAG1, LOG_TAG2, "Connected successfully, current path: " + currentPath);
            return true;
            
        } catch (JSchException e) {
            // Both handlers close the half-built connection before rethrowing, so a failed connect
            // leaves no open session or loaded key. The method never returns false; it either
            // returns true or throws.
            Logger.e(LOG_TAG1, LOG_TAG2, "SFTP connection failed", e);
            disconnect();
            throw new IOException("SFTP connection failed: " + e.getMessage(), e);
        } catch (SftpException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "SFTP operation failed", e);
            disconnect();
            throw new IOException("SFTP operation failed: " + e.getMessage(), e);
        }
    }
    
    /**
     * Disconnect from SFTP server.
     */
    public void disconnect() {
        // The channel is closed before the session it runs on. A close failure is logged and the
        // field is cleared anyway, so disconnect always ends not connected and never throws.
        if (channelSftp != null) {
            try {
                channelSftp.disconnect();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error closing SFTP channel", e);
            }
            channelSftp = null;
        }
        
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error closing session", e);
            }
            session = null;
        }
        
        currentServer = null;
        currentPath = "/";
        
        // Clear identities
        try {
            // Removes the key loaded by connect, so the next server connected through this manager
            // does not inherit it.
            jsch.removeAllIdentity();
        } catch (JSchException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error clearing identities", e);
        }
    }
    
    /**
     * Check if connected.
     */
    public boolean isConnected() {
        // All four must hold. A session dropped by the server makes this false even while the
        // fields are still set.
        return session != null && session.isConnected() && 
               channelSftp != null && channelSftp.isConnected();
    }
    
    /**
     * Get current path.
     */
    public String getCurrentPath() {
        return currentPath;
    }
    
    /**
     * Change directory.
     */
    public boolean changeDirectory(String path) throws IOException {
        ensureConnected();
        try {
            channelSftp.cd(path);
            // Stores the server's reading, not the argument, so relative paths become absolute;
            // for example, cd("..") from /home/user gives /home.
            currentPath = channelSftp.pwd();
            Logger.d(LOG_TAG1, LOG_TAG2, "Changed directory to: " + currentPath);
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to change directory: " + e.getMessage(), e);
        }
    }
    
    /**
     * List files in current or specified directory.
     */
    @SuppressWarnings("unchecked")
    public List<FtpFileInfo> listFiles(String path) throws IOException {
        ensureConnected();
        
        List<FtpFileInfo> files = new ArrayList<FtpFileInfo>();
        // Null lists the current directory. A given path is listed without becoming current.
        String targetPath = (path != null) ? path : currentPath;
        
        Logger.d(LOG_TAG1, LOG_TAG2, "Listing files in: " + targetPath);
        
        try {
            Vector<ChannelSftp.LsEntry> entries = channelSftp.ls(targetPath);
            
            for (ChannelSftp.LsEntry entry : entries) {
                String filename = entry.getFilename();
                
                // Skip . and ..
                if (".".equals(filename) || "..".equals(filename)) {
                    continue;
                }
                
                SftpATTRS attrs = entry.getAttrs();
                FtpFileInfo fileInfo = new FtpFileInfo();
                fileInfo.setName(filename);
                // Each entry's path is the listed directory, not the full path of the file;
                // callers combine it with the name.
                fileInfo.setPath(targetPath);
                fileInfo.setSize(attrs.getSize());
                // SFTP times are in seconds. Multiplying by 1000L is done in long arithmetic, so
                // 1000 seconds becomes 1000000 ms without int overflow.
                fileInfo.setModifiedTime(attrs.getMTime() * 1000L);
                fileInfo.setDirectory(attrs.isDir());
                fileInfo.setSymbolicLink(attrs.isLink());
                fileInfo.setPermissions(attrs.getPermissionsString());
                // Owner and group are numeric ids turned into strings, not names.
                fileInfo.setOwner(String.valueOf(attrs.getUId()));
                fileInfo.setGroup(String.valueOf(attrs.getGId()));
                
                files.add(fileInfo);
            }
            
        } catch (SftpException e) {
            throw new IOException("Failed to list files: " + e.getMessage(), e);
        }
        
        // Sort files
        Collections.sort(files);
        
        // The list is returned in the order defined by FtpFileInfo's compareTo, not in the
        // server's order.
        return files;
    }
    
    /**
     * Download file from remote path to output stream.
     */
    public boolean downloadFile(String remotePath, OutputStream outputStream, 
                                final FtpProgressCallback progressCallback) throws IOException {
        ensureConnected();
        // Clears a cancel request left over from an earlier transfer, so it cannot abort this one.
        cancelTransfer = false;
        
        String fileName = getFileName(remotePath);
        long fileSize;
        
        try {
            // The size serves only progress reporting. If stat fails, the download still runs with
            // the size set to -1.
            SftpATTRS attrs = channelSftp.stat(remotePath);
            fileSize = attrs.getSize();
        } catch (SftpException e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "Could not get file size", e);
            fileSize = -1;
        }
        
        final long finalTotalSize = fileSize;
        
        if (progressCallback != null) {
            // Receives the raw size, so -1 when stat failed.
            progressCallback.onTransferStarted(fileName, fileSize);
        }
        
        try {
            // JSch calls count after each chunk. Returning false stops the transfer without an
            // exception, so cancellation is detected afterwards by rereading the flag.
            channelSftp.get(remotePath, outputStream, new SftpProgressMonitor() {
                private long transferred = 0;
                
                @Override
                public void init(int op, String src, String dest, long max) {
                    transferred = 0;
                }
                
                @Override
                public boolean count(long count) {
                    if (cancelTransfer) {
                        return false; // Cancel transfer
                    }
                    transferred += count;
                    // Progress is reported only for a known positive size. The percentage is
                    // computed in long before the cast; for example, 512 of 2048 bytes gives 51200
                    // / 2048 = 25.
                    if (progressCallback != null && finalTotalSize > 0) {
                        int percent = (int) ((transferred * 100) / finalTotalSize);
                        progressCallback.onProgress(transferred, finalTotalSize, percent);
                    }
                    return true;
                }
                
                @Override
                public void end() {
                    // Transfer complete
                }
            });
            
            // A cancelled get returns normally, so the flag is checked again here to tell
            // cancellation from success.
            if (cancelTransfer) {
                if (progressCallback != null) {
                    progressCallback.onTransferCancelled(fileName);
                }
                return false;
            }
            
            if (progressCallback != null) {
                // Reports the size from stat, not the number of bytes counted.
                progressCallback.onTransferComplete(fileName, fileSize);
            }
            return true;
            
        } catch (SftpException e) {
            String errorMsg = "Download failed: " + e.getMessage();
            if (progressCallback != null) {
                // The callback learns of the failure before the IOException propagates.
                progressCallback.onTransferFailed(fileName, errorMsg);
            }
            throw new IOException(errorMsg, e);
        }
    }
    
    /**
     * Download file to local path.
     */
    public boolean downloadToFile(String remotePath, String localPath, 
                                  final FtpProgressCallback progressCallback) throws IOException {
        ensureConnected();
        cancelTransfer = false;
        
        String fileName = getFileName(remotePath);
        
        try {
            // Unlike downloadFile, a failed stat aborts here and goes to the handler below, so
            // onTransferFailed fires without onTransferStarted.
            SftpATTRS attrs = channelSftp.stat(remotePath);
            final long fileSize = attrs.getSize();
            
            if (progressCallback != null) {
                progressCallback.onTransferStarted(fileName, fileSize);
            }
            
            // Ensure local directory exists
            File localFile = new File(localPath);
            File parentDir = localFile.getParentFile();
            // Missing parent directories are created so that get can write to localPath.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            channelSftp.get(remotePath, localPath, new SftpProgressMonitor() {
                private long transferred = 0;
                
                @Override
                public void init(int op, String src, String dest, long max) {
                    transferred = 0;
                }
                
                @Override
                public boolean count(long count) {
                    if (cancelTransfer) {
                        return false;
                    }
                    transferred += count;
                    if (progressCallback != null && fileSize > 0) {
                        int percent = (int) ((transferred * 100) / fileSize);
                        progressCallback.onProgress(transferred, fileSize, percent);
                    }
                    return true;
                }
                
                @Override
                public void end() {
                    // Transfer complete
                }
            });
            
            // Same pattern as downloadFile: cancellation returns false and fires
            // onTransferCancelled, not onTransferComplete.
            if (cancelTransfer) {
                if (progressCallback != null) {
                    progressCallback.onTransferCancelled(fileName);
                }
                return false;
            }
            
            if (progressCallback != null) {
                progressCallback.onTransferComplete(fileName, fileSize);
            }
            return true;
            
        } catch (SftpException e) {
            String errorMsg = "Download failed: " + e.getMessage();
            if (progressCallback != null) {
                progressCallback.onTransferFailed(fileName, errorMsg);
            }
            throw new IOException(errorMsg, e);
        }
    }
    
    /**
     * Upload file from input stream to remote path.
     */
    public boolean uploadFile(String remotePath, InputStream inputStream, 
                              final long fileSize, final FtpProgressCallback progressCallback) 
                              throws IOException {
        ensureConnected();
        cancelTransfer = false;
        
        String fileName = getFileName(remotePath);
        
        if (progressCallback != null) {
            // The caller supplies the size, used only for progress; zero or a negative value turns
            // off onProgress calls.
            progressCallback.onTransferStarted(fileName, fileSize);
        }
        
        try {
            // OVERWRITE replaces any existing remote file at remotePath.
            channelSftp.put(inputStream, remotePath, new SftpProgressMonitor() {
                private long transferred = 0;
                
                @Override
                public void init(int op, String src, String dest, long max) {
                    transferred = 0;
                }
                
                @Override
                public boolean count(long count) {
                    if (cancelTransfer) {
                        return false;
                    }
                    transferred += count;
                    if (progressCallback != null && fileSize > 0) {
                        int percent = (int) ((transferred * 100) / fileSize);
                        progressCallback.onProgress(transferred, fileSize, percent);
                    }
                    return true;
                }
                
                @Override
                public void end() {
                    // Transfer complete
                }
            }, ChannelSftp.OVERWRITE);
            
            // A cancelled put returns normally, so the flag decides between cancelled and
            // complete.
            if (cancelTransfer) {
                if (progressCallback != null) {
                    progressCallback.onTransferCancelled(fileName);
                }
                return false;
            }
            
            if (progressCallback != null) {
                progressCallback.onTransferComplete(fileName, fileSize);
            }
            return true;
            
        } catch (SftpException e) {
            String errorMsg = "Upload failed: " + e.getMessage();
            if (progressCallback != null) {
                progressCallback.onTransferFailed(fileName, errorMsg);
            }
            throw new IOException(errorMsg, e);
        }
    }
    
    /**
     * Upload file from local path.
     */
    public boolean uploadFromFile(String localPath, String remotePath, 
                                  final FtpProgressCallback progressCallback) throws IOException {
        ensureConnected();
        cancelTransfer = false;
        
        File localFile = new File(localPath);
        // A missing local file throws before any callback fires.
        if (!localFile.exists()) {
        	throw new IOException("Local file not found: " + localPath);
        }
        
        // Callbacks receive the local file name, which may differ from the last segment of
        // remotePath.
        String fileName = localFile.getName();
        // Measured once before the transfer and used as the total for every progress percentage.
        final long fileSize = localFile.length();
        
        if (progressCallback != null) {
            progressCallback.onTransferStarted(fileName, fileSize);
        }
        
        try {
            channelSftp.put(localPath, remotePath, new SftpProgressMonitor() {
                private long transferred = 0;
                
                @Override
                public void init(int op, String src, String dest, long max) {
                    transferred = 0;
                }
                
                @Override
                public boolean count(long count) {
                    if (cancelTransfer) {
                        return false;
                    }
                    transferred += count;
                    if (progressCallback != null && fileSize > 0) {
                        int percent = (int) ((transferred * 100) / fileSize);
                        progressCallback.onProgress(transferred, fileSize, percent);
                    }
                    return true;
                }
                
                @Override
                public void end() {
                    // Transfer complete
                }
            }, ChannelSftp.OVERWRITE);
            
            if (cancelTransfer) {
                if (progressCallback != null) {
                    progressCallback.onTransferCancelled(fileName);
                }
                return false;
            }
            
            if (progressCallback != null) {
                progressCallback.onTransferComplete(fileName, fileSize);
            }
            return true;
            
        } catch (SftpException e) {
            String errorMsg = "Upload failed: " + e.getMessage();
            if (progressCallback != null) {
                progressCallback.onTransferFailed(fileName, errorMsg);
            }
            throw new IOException(errorMsg, e);
        }
    }
    
    /**
     * Delete file.
     */
    public boolean deleteFile(String remotePath) throws IOException {
        ensureConnected();
        try {
            // rm removes files; directories go through deleteDirectory.
            channelSftp.rm(remotePath);
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to delete file: " + e.getMessage(), e);
        }
    }
    
    /**
     * Delete directory.
     */
    public boolean deleteDirectory(String remotePath) throws IOException {
        ensureConnected();
        try {
            // Removes one directory without recursing into it; a server refusal surfaces as an
            // IOException.
            channelSftp.rmdir(remotePath);
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to delete directory: " + e.getMessage(), e);
        }
    }
    
    /**
     * Create directory.
     */
    public boolean createDirectory(String remotePath) throws IOException {
        ensureConnected();
        try {
            // Creates a single level; if the parent is missing, the server's error becomes an
            // IOException.
            channelSftp.mkdir(remotePath);
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to create directory: " + e.getMessage(), e);
        }
    }
    
    /**
     * Rename file or directory.
     */
    public boolean rename(String oldPath, String newPath) throws IOException {
        ensureConnected();
        try {
            channelSftp.rename(oldPath, newPath);
            return true;
        } catch (SftpException e) {
            throw new IOException("Failed to rename: " + e.getMessage(), e);
        }
    }
    
    /**
     * Get file info.
     */
    public FtpFileInfo getFileInfo(String remotePath) throws IOException {
        ensureConnected();
        try {
            // stat follows symbolic links, so the attributes describe the link target.
            SftpATTRS attrs = channelSftp.stat(remotePath);
            // The name is the last path segment, worked out by getFileName.
            String name = getFileName(remotePath);
            
            return new FtpFileInfo(
                name,
                remotePath,
                attrs.getSize(),
                attrs.getMTime() * 1000L,
                attrs.isDir(),
                attrs.isLink(),
                null,
                attrs.getPermissionsString(),
                String.valueOf(attrs.getUId()),
                String.valueOf(attrs.getGId())
            );
        } catch (SftpException e) {
            // A missing file gives null instead of an exception. Other errors, such as permission
            // denied, still throw.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw new IOException("Failed to get file info: " + e.getMessage(), e);
        }
    }
    
    /**
     * Check if file exists.
     */
    public boolean fileExists(String remotePath) throws IOException {
        ensureConnected();
        try {
            channelSftp.stat(remotePath);
            return true;
        } catch (SftpException e) {
            // Only the no-such-file status means false; any other status is treated as an error,
            // not as absence.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return false;
            }
            throw new IOException("Failed to check file existence: " + e.getMessage(), e);
        }
    }
    
    /**
     * Cancel current transfer operation.
     */
    public void cancelTransfer() {
        // Only sets the flag. A running transfer stops at its next chunk. With no transfer
        // running, the next transfer clears the flag at its start, so the request is lost.
        cancelTransfer = true;
    }
    
    /**
     * Ensure connection is active.
     */
    private void ensureConnected() throws IOException {
        // Guards every public remote operation, so calls before connect or after a dropped session
        // fail with an IOException instead of a null channel.
        if (!isConnected()) {
        	throw new IOException("Not connected to SFTP server");
        }
    }
    
    /**
     * Extract file name from path.
     */
    private String getFileName(String path) {
        // Null or empty input gives "", which then serves as the callback file name.
        if (path == null || path.isEmpty()) {
            return "";
        }
        int lastSlash = path.lastIndexOf('/');
        // Examples: "/a/b.txt" gives "b.txt" and "b.txt" gives "b.txt". A trailing slash fails the
        // second test, so "/a/dir/" comes back whole.
        if (lastSlash >= 0 && lastSlash < path.length() - 1) {
            return path.substring(lastSlash + 1);
        }
        return path;
    }
    
    /**
     * Ask the host key verifier whether an unknown host key is accepted.
     */
    private boolean verifyUnknownHostKey(String hostname) {
        // A missing session or host key is rejected.
        if (session == null) {
            return false;
        }
        HostKey hostKey = session.getHostKey();
        if (hostKey == null) {
            return false;
        }
        // Same fingerprint format that getHostFingerprint and the connect log produce.
        String fingerprint = hostKey.getFingerPrint(jsch);
        // A fingerprint remembered for this server must match the key the server presents now.
        String known = currentServer != null ? currentServer.getHostFingerprint() : null;
        if (known != null && !known.isEmpty()) {
            // The comparison ignores case, so "AB:CD" matches "ab:cd". A mismatch rejects the key
            // even when a verifier is set.
            return known.equalsIgnoreCase(fingerprint);
        }
        // With no verifier set, every unknown host key is rejected. The verifier gets the
        // configured hostname, not any name the server reports, and the key's fingerprint in
        // JSch's format.
        if (hostKeyVerifier == null || !hostKeyVerifier.verifyHostKey(hostname, fingerprint)) {
            return false;
        }
        // The accepted fingerprint is remembered on the server, which is saved after connecting.
        currentServer.setHostFingerprint(fingerprint);
        return true;
    }
    
    /**
     * Convert hex string to bytes (for host fingerprint).
     */
    private byte[] hexToBytes(String hex) {
        hex = hex.replace(":", "").replace(" ", "");
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                 + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
    
    /**
     * Test connection without maintaining session.
     */
    public static boolean testConnection(FtpServer server, HostKeyVerifier verifier) {
        // A fresh manager, so the caller's own connection and keys are untouched.
        SftpManager tester = new SftpManager();
        tester.setHostKeyVerifier(verifier);
        try {
            // A fingerprint the verifier accepts during the test is still recorded on the server
            // object.
            boolean connected = tester.connect(server);
            tester.disconnect();
            // connect only returns true or throws, so a false result here always comes from the
            // catch.
            return connected;
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Connection test failed", e);
            return false;
        }
    }
    
    /**
     * Get host key fingerprint for verification.
     */
    public String getHostFingerprint() {
        // Returns null when no session exists, which includes every time after disconnect.
        if (session != null && session.getHostKey() != null) {
            return session.getHostKey().getFingerPrint(jsch);
        }
        return null;
    }
}
