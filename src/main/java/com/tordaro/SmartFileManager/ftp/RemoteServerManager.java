package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Facade that provides a unified interface for managing FTP/SFTP servers.
 * Delegates protocol-specific operations to {@link FtpManager} or {@link SftpManager},
 * and manages server storage via SharedPreferences.
 */
public class RemoteServerManager {

    private static final String LOG_TAG1 = "RemoteServerManager";
    private static final String LOG_TAG2 = "FM";
    private static final String PREFS_NAME = "ftp_servers_encrypted";
    private static final String KEY_SERVERS = "servers";

    private static RemoteServerManager instance;

    private FtpManager ftpManager;
    private SftpManager sftpManager;

    private Gson gson;
    private Context context;
    private boolean isConnected = false;
    private FtpServer currentServer;
    private SharedPreferences encryptedPrefs;
    private SftpManager.HostKeyVerifier hostKeyVerifier;

    /**
     * The first caller's context decides the instance; contexts passed on later calls are ignored.
     */
    public static synchronized RemoteServerManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new RemoteServerManager(ctx);
        }
        return instance;
    }


	/**
	 * Sorts by last-connected time, newest first. For example, 100 against 200 gives a positive
	 * result, so the server stamped 200 comes first. Long.compare avoids the overflow a
	 * subtraction could give.
	 */
	public static int compareByLastConnected(FtpServer s1, FtpServer s2) {
        return Long.compare(s2.getLastConnected(), s1.getLastConnected());
    }

	/**
	 * Two servers match when their ids are equal, whatever their other fields hold.
	 */
	public static boolean hasSameId(final FtpServer server, FtpServer s) {
        return s.getId() == server.getId();
    }

	/**
	 * A null or empty base counts as "/". For example, ("", "a") gives "/a", ("/home", "a") gives
	 * "/home/a" and ("/home/", "a") gives "/home/a". A null or empty relative part returns the
	 * base unchanged.
	 */
	public static String combinePath(String basePath, String relativePath) {
        if (basePath == null || basePath.isEmpty()) {
            basePath = "/";
        }
        if (relativePath == null || relativePath.isEmpty()) {
            return basePath;
        }

        // Only insert a separator when the base path does not already end with one
        if (basePath.endsWith("/")) {
            return basePath + relativePath;
        }
        return basePath + "/" + relativePath;
    }

    /**
     * This asks the active protocol manager through isConnected() rather than reading the flag, so
     * a dropped session also fails here. It also means currentServer is non-null whenever it
     * passes.
     */
    private void ensureConnected() throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected to server");
        }
    }

    /**
     * For example, "/a/b/" gives "/a", "/a" gives "/", "a" gives "/" and "a/b" gives "a".
     */
    public static String getParentPath(String path) {
        if (path == null || path.isEmpty() || "/".equals(path)) {
            return "/";
        }

        // Remove trailing slash
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        int lastSlash = path.lastIndexOf('/');
        // An index of 0 means the path sits directly under the root. An index of -1 means it has
        // no slash.
        if (lastSlash <= 0) {
            return "/";
        }

        return path.substring(0, lastSlash);
    }

	private void initEncryptedPrefs() {
        try {
            final MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

            // The fallback below uses a different file name, so servers stored in one file are
            // never seen through the other.
            encryptedPrefs = EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            Logger.e("RemoteServerManager", "FM", "Failed to initialize encrypted preferences", e);
            // Fallback to regular SharedPreferences
            encryptedPrefs = context.getSharedPreferences(PREFS_NAME + "_fallback", Context.MODE_PRIVATE);
        }
    }

    /**
     * Downloads a remote file to a local file.
     */
    public boolean downloadFile(String remotePath, String localPath, FtpProgressCallback callback) throws IOException {
        ensureConnected();

        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.downloadToFile(remotePath, localPath, callback);
        }
        return ftpManager.downloadToFile(remotePath, localPath, callback);
    }

	/**
     * Uploads a local file to the remote server.
     */
    public boolean uploadFile(String localPath, String remotePath, FtpProgressCallback callback) throws IOException {
        ensureConnected();

        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.uploadFromFile(localPath, remotePath, callback);
        }
        return ftpManager.uploadFromFile(localPath, remotePath, callback);
    }

    private RemoteServerManager(final Context context) {
        // Only the application context is kept, so this long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        gson = new Gson();
        ftpManager = new FtpManager();
        sftpManager = new SftpManager();
        initEncryptedPrefs();
    }

	private void saveServerList(List<FtpServer> servers) {
        String json = gson.toJson(servers);
        // apply() writes to disk in the background, but a following loadServers() already sees the
        // new value.
        encryptedPrefs.edit().putString(KEY_SERVERS, json).apply();
    }

    // ==================== Transfer Control ====================

    /**
     * Cancels any in-progress file transfer on both protocol managers.
     */
    public void cancelTransfer() {
        // Both managers are told to cancel, so callers need not know which protocol is in use.
        ftpManager.cancelTransfer();
        sftpManager.cancelTransfer();
    }

    // ==================== Directory Operations ====================

    /**
     * Changes the current working directory on the connected server.
     * @param path target path
     */
    public boolean changeDirectory(String path) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.changeDirectory(path);
        } else {
            return ftpManager.changeDirectory(path);
        }
    }

	// ==================== Connection Management ====================

    /**
     * Connects to the specified server. Updates last-connected timestamp on success.
     * @param server the server configuration to connect to
     * @return true if connection was established successfully
     */
    public boolean connect(FtpServer server) throws IOException {
        // Closes both managers and clears the selection first, so only one protocol session is
        // ever open.
        disconnect();
        // The server stays selected even if connecting fails. isConnected() then reports whatever
        // the manager says.
        currentServer = server;

        boolean success;
        if (server.getConnectionType().isSftp()) {
            success = sftpManager.connect(server);
        } else {
            success = ftpManager.connect(server);
        }

        if (success) {
            isConnected = true;
            // The timestamp is set before saving, so the stored copy carries it for the
            // recent-servers ordering.
            server.setLastConnected(System.currentTimeMillis());
            saveServer(server);
        }

        return success;
    }

	/**
     * Creates a directory on the connected server.
     * @param path path of the directory to create
     */
    public boolean createDirectory(String path) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.createDirectory(path);
        } else {
            return ftpManager.createDirectory(path);
        }
    }

	/**
     * Deletes a file or directory on the connected server.
     * @param path        path of the item to delete
     * @param isDirectory true to delete a directory, false for a file
     */
    public boolean delete(String path, boolean isDirectory) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return isDirectory ? sftpManager.deleteDirectory(path) : sftpManager.deleteFile(path);
        } else {
            return isDirectory ? ftpManager.deleteDirectory(path) : ftpManager.deleteFile(path);
        }
    }

	// ==================== Delete Server ====================

	public void deleteServer(FtpServer server) {
        // A null server is ignored.
        if (server == null) return;
        List<FtpServer> servers = loadServers();
        // removeIf drops every stored entry the predicate accepts, not only the first.
        servers.removeIf(s -> hasSameId(server, s));
        saveServerList(servers);
        Logger.d(LOG_TAG1, LOG_TAG2, "Server deleted: " + server.getEffectiveDisplayName());
    }

	/**
	 * Both managers are closed whichever one was in use.
	 */
	public void disconnect() {
        ftpManager.disconnect();
        sftpManager.disconnect();
        currentServer = null;
        isConnected = false;
    }

    public boolean downloadFile(String remotePath, OutputStream output, FtpProgressCallback callback) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.downloadFile(remotePath, output, callback);
        } else {
            return ftpManager.downloadFile(remotePath, output, callback);
        }
    }

	public boolean fileExists(String path) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.fileExists(path);
        } else {
            return ftpManager.fileExists(path);
        }
    }

	// ==================== Getters ====================

    /**
     * Returns the current working directory of the connected server.
     * Returns "/" if no server is connected.
     */
    public String getCurrentPath() {
        // With no server selected, no manager is asked.
        if (currentServer == null) return "/";
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.getCurrentPath();
        } else {
            return ftpManager.getCurrentPath();
        }
    }

	public FtpServer getCurrentServer() {
        return currentServer;
    }

	/**
	 * Each call rereads and parses the stored list, so the results are fresh objects, not the ones
	 * held elsewhere.
	 */
	public List<FtpServer> getFavoriteServers() {
        final List<FtpServer> favorites = new ArrayList<>();
        for (FtpServer server : loadServers()) {
            if (server.isFavorite()) {
                favorites.add(server);
            }
        }
        return favorites;
    }

	public FtpFileInfo getFileInfo(String path) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.getFileInfo(path);
        } else {
            return ftpManager.getFileInfo(path);
        }
    }

	// ==================== SFTP-specific ====================

    /**
     * Returns the fingerprint of the SFTP host key.
     */
    public String getHostFingerprint() {
        // Always read from the SFTP manager, even when the current server uses FTP.
        return sftpManager.getHostFingerprint();
    }
    

	public List<FtpServer> getRecentServers(int limit) {
        List<FtpServer> servers = loadServers();
        // Most recently connected first
        Collections.sort(servers, RemoteServerManager::compareByLastConnected);
        // A limit of zero or less means no limit. The sublist returned is backed by the sorted
        // list.
        if (limit > 0 && servers.size() > limit) {
            return servers.subList(0, limit);
        }
        return servers;
    }

	/**
	 * The first entry with a matching id wins. Returns null when none matches.
	 */
	public FtpServer getServerById(long id) {
        for (FtpServer server : loadServers()) {
            if (server.getId() == id) {
                return server;
            }
        }
        return null;
    }

    /**
     * Returns whether the active protocol manager reports a live connection.
     * Returns false if no server is selected.
     */
    public boolean isConnected() {
        if (currentServer == null) return false;
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.isConnected();
        } else {
            return ftpManager.isConnected();
        }
    }

    /**
     * Lists the contents of a directory on the currently connected server.
     * @param path directory path
     */
    public List<FtpFileInfo> listFiles(String path) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.listFiles(path);
        } else {
            return ftpManager.listFiles(path);
        }
    }

	/**
     * Recursively lists all files in a directory and its subdirectories.
     * Returns a flat list with relative paths set on each FtpFileInfo.
     *
     * @param basePath     the root path to list recursively
     * @param relativePath the relative path from basePath (used to build full paths)
     * @return flat list of all files and directories found
     */
    public List<FtpFileInfo> listFilesRecursively(String basePath, String relativePath) throws IOException {
        ensureConnected();
        List<FtpFileInfo> result = new ArrayList<>();

        // Build the full path for this directory
        final String fullPath;
        // relativePath must be non-null; empty means the base directory itself. For example, base
        // "/pub" with "a/b" gives "/pub/a/b".
        if (relativePath.isEmpty()) {
            fullPath = basePath;
        } else {
            fullPath = basePath + "/" + relativePath;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "listFilesRecursively: scanning " + fullPath);

        List<FtpFileInfo> files = listFiles(fullPath);
        if (files != null) {
            for (FtpFileInfo file : files) {
                // Skipping the self and parent entries keeps the recursion from looping back up
                // the tree.
                if (file.getName().equals(".") || file.getName().equals("..") || file.isParentDirectory()) {
                    continue;
                }

                final String filePath;
                if (relativePath.isEmpty()) {
                    filePath = file.getName();
                } else {
                    filePath = new StringBuilder().append(relativePath).append("/").append(file.getName()).toString();
                }

                if (file.isDirectory()) {
                    // Directory entries are given size 0. Their parent path is the directory just
                    // listed.
                    FtpFileInfo dirEntry = new FtpFileInfo(
                        file.getName(),
                        fullPath,
                        true,
                        0L,
                        file.getTimestamp(),
                        file.getPermissions(),
                        file.isSymbolicLink()
                    );
                    dirEntry.setRelativePath(filePath);
                    result.add(dirEntry);

                    // Depth-first: each directory's own entry comes before its contents. There is
                    // one listing request per directory.
                    result.addAll(listFilesRecursively(basePath, filePath));
                } else {
                    FtpFileInfo fileEntry = new FtpFileInfo(
                        file.getName(),
                        fullPath,
                        false,
                        file.getSize(),
                        file.getTimestamp(),
                        file.getPermissions(),
                        file.isSymbolicLink()
                    );
                    fileEntry.setRelativePath(filePath);
                    result.add(fileEntry);
                }
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "listFilesRecursively: found " + result.size() + " items in " + fullPath);
        return result;
    }

	/**
	 * A missing, empty or unparsable value yields an empty list and is logged, never thrown.
	 * Callers such as saveServer() add to and remove from the result.
	 */
	public List<FtpServer> loadServers() {
        final String json = encryptedPrefs.getString(KEY_SERVERS, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds FtpServer
            // objects rather than maps.
            final Type listType = new TypeToken<List<FtpServer>>(){}.getType();
            final List<FtpServer> servers = gson.fromJson(json, listType);
            return servers != null ? servers : new ArrayList<>();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to load servers", e);
            return new ArrayList<>();
        }
    }

	/**
     * Renames a file or directory on the connected server.
     * @param oldPath current path
     * @param newPath new path
     */
    public boolean rename(String oldPath, String newPath) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.rename(oldPath, newPath);
        } else {
            return ftpManager.rename(oldPath, newPath);
        }
    }

	// ==================== Server Management ====================

    /**
     * Saves or updates a server in the stored server list.
     * If the server already exists (matched by ID), it is replaced.
     */
    public void saveServer(FtpServer server) {
        // A null server is ignored. An existing entry with the same id is replaced in place;
        // otherwise the server is appended. The whole list is rewritten either way.
        if (server == null) return;

        List<FtpServer> servers = loadServers();
        boolean found = false;
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getId() == server.getId()) {
                servers.set(i, server);
                found = true;
                break;
            }
        }

        if (!found) {
            servers.add(server);
        }

        saveServerList(servers);
        Logger.d(LOG_TAG1, LOG_TAG2, "Server saved: " + server.getEffectiveDisplayName());
    }

	// ==================== SFTP-specific ====================

    /**
     * Sets the SFTP host key verifier callback.
     */
    public void setHostKeyVerifier(SftpManager.HostKeyVerifier verifier) {
        hostKeyVerifier = verifier;
        sftpManager.setHostKeyVerifier(verifier);
    }

    /**
     * Tests whether the given server is reachable, without affecting the current connection state.
     */
	public boolean testConnection(FtpServer server) {
        // Uses static helpers, so the managers and the current selection are left untouched.
        if (server.getConnectionType().isSftp()) {
            return SftpManager.testConnection(server, hostKeyVerifier);
        } else {
            return FtpManager.testConnection(server);
        }
    }

	/**
     * Toggles the favorite status of a server.
     */
    public void toggleFavorite(FtpServer server) {
        // The flipped flag is persisted at once through saveServer().
        server.setFavorite(!server.isFavorite());
        saveServer(server);
    }

	/**
     * Uploads data from an InputStream to a remote file.
     */
    public boolean uploadFile(String remotePath, InputStream input, long size, FtpProgressCallback callback) throws IOException {
        ensureConnected();
        if (currentServer.getConnectionType().isSftp()) {
            return sftpManager.uploadFile(remotePath, input, size, callback);
        } else {
            return ftpManager.uploadFile(remotePath, input, size, callback);
        }
    }
}
