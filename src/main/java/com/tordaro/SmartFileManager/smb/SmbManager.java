package com.tordaro.SmartFileManager.smb;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * SMB/CIFS Manager
 * 
 * Handles SMB/CIFS operations for LAN file sharing.
 * Provides connection management, file browsing, and transfer capabilities.
 */
public class SmbManager {

    /**
     * Tag pair passed to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "SmbManager";
    private static final String LOG_TAG2 = "FM";
    /**
     * Name of the plain preferences file used as the fallback store; the encrypted store uses this
     * name with "_encrypted" appended, so the two stores live in separate files.
     */
    private static final String PREFS_NAME = "smb_servers_prefs";
    /**
     * Key under which both stores hold the whole server list as one JSON array.
     */
    private static final String KEY_SERVERS = "saved_servers";

    // Timeouts
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Milliseconds, as jcifs expects; used for both the socket read timeout and the response
     * timeout.
     */
    private static final int READ_TIMEOUT = 30000;

    /**
     * Created once by getInstance and never reset.
     */
    private static SmbManager instance;
    private final Context context;
    private final Gson gson;
    /**
     * Null until the first createAuthContext call builds it, then shared by every authenticated
     * context derived from it.
     */
    private CIFSContext baseContext;

    // ==================== Callbacks ====================

    public interface ConnectionCallback {
        void onSuccess(List<SmbFileInfo> files);
        void onError(String error);
    }

    /**
     * downloadFile and uploadFile call isCancelled before writing each chunk, onProgress after
     * writing each chunk, and onComplete once the streams have closed.
     */
    public interface ProgressCallback {
        void onProgress(int percent, long bytesTransferred, long totalBytes);
        void onComplete();
        void onError(String error);
        /**
         * With this default, a transfer runs to the end unless the implementer overrides it.
         */
        default boolean isCancelled() { return false; }
    }

    // ==================== Singleton ====================

    /**
     * Private constructor – initializes application context and Gson instance.
     */
    private SmbManager(Context context) {
        // Holding the application context keeps this long-lived singleton from retaining an
        // Activity.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
    }

    /**
     * Returns a SharedPreferences instance with AES-256 encryption for local storage.
     */
    private SharedPreferences getEncryptedPrefs() throws Exception {
        // The master key is rebuilt on each call and kept in the Android Keystore; any keystore
        // failure throws, and both callers then fall back to the plain preferences file.
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        // Keys are encrypted deterministically (AES256-SIV), so lookups by KEY_SERVERS still work,
        // while values use AES256-GCM.
        return EncryptedSharedPreferences.create(
                context,
                PREFS_NAME + "_encrypted",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Singleton accessor – routes Context to a single SmbManager instance.
     */
    public static synchronized SmbManager getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls create only one instance;
        // later calls ignore their context argument.
        if (instance == null) {
            instance = new SmbManager(context);
        }
        return instance;
    }

    // ==================== Context Initialization ====================

    /**
     * Initializes the base CIFS context with timeouts, dialect range and listing settings.
     */
    private void initCifsContext() {
        try {
            Properties prop = new Properties();
            prop.setProperty("jcifs.smb.client.connTimeout", String.valueOf(CONNECT_TIMEOUT));
            prop.setProperty("jcifs.smb.client.soTimeout", String.valueOf(READ_TIMEOUT));
            prop.setProperty("jcifs.smb.client.responseTimeout", String.valueOf(READ_TIMEOUT));
            // The dialect range runs from SMB 2.0.2 to 3.1.1, so servers that only speak SMB1
            // cannot negotiate a session.
            prop.setProperty("jcifs.smb.client.minVersion", "SMB202");
            prop.setProperty("jcifs.smb.client.maxVersion", "SMB311");
            prop.setProperty("jcifs.smb.client.disablePlainTextPasswords", "true");
            // A guest session has no signing key, so IPC$ (the share list) must not demand
            // signing, or guest connections always fail.
            prop.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");
            // Names are resolved only through DNS, so a host name that DNS cannot resolve fails to
            // connect.
            prop.setProperty("jcifs.resolveOrder", "DNS");
            // Caps the entries and the buffer size (in bytes) of each directory-listing request.
            prop.setProperty("jcifs.smb.client.listCount", "100");
            prop.setProperty("jcifs.smb.client.listSize", "65535");

            // Built once and reused; per-server credentials are layered on top by withCredentials
            // or the guest variant.
            PropertyConfiguration config = new PropertyConfiguration(prop);
            baseContext = new BaseContext(config);
        } catch (CIFSException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to initialize CIFS context", e);
        }
    }

    /**
     * The guest flag takes precedence, and username, password and domain are ignored when it is
     * set. Otherwise NTLM credentials are built from the server's domain, username and password.
     */
    public CIFSContext createAuthContext(SmbServer server) {
        if (baseContext == null) {
            initCifsContext();
        }

        if (server.isUseGuest()) {
            return baseContext.withGuestCrendentials();
        }

        NtlmPasswordAuthenticator auth = new NtlmPasswordAuthenticator(
                server.getDomain(),
                server.getUsername(),
                server.getPassword()
        );

        return baseContext.withCredentials(auth);
    }

    /**
     * Builds full SMB resource URL from server entity and relative path.
     */
    private String buildSmbUrl(SmbServer server, String path) {
        return "smb://" + server.getConnectionAddress() + "/" + path;
    }

    /**
     * Appends trailing separator to SMB directory URL for correct listFiles() traversal.
     */
    private String normalizeDirUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    // ==================== Server Management ====================

    public void saveServers(List<SmbServer> servers) {
        // Serializes the whole list and replaces whatever was stored; apply() writes
        // asynchronously. If opening the encrypted store throws, the same JSON is written to the
        // plain preferences file instead.
        try {
            SharedPreferences securePrefs = getEncryptedPrefs();
            String json = gson.toJson(servers);
            securePrefs.edit().putString(KEY_SERVERS, json).apply();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to save servers", e);
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_SERVERS, gson.toJson(servers))
                    .apply();
        }
    }

    /**
     * The encrypted store is tried first. If the key is absent there, an empty list is returned
     * without consulting the plain file, which is read only when encrypted access throws. Callers
     * such as saveServer and deleteServer modify the returned list.
     */
    public List<SmbServer> loadServers() {
        try {
            SharedPreferences securePrefs = getEncryptedPrefs();
            String json = securePrefs.getString(KEY_SERVERS, null);

            if (json != null) {
                // The TypeToken carries the generic element type, so Gson builds SmbServer objects
                // rather than generic maps.
                Type type = new TypeToken<List<SmbServer>>() {}.getType();
                return gson.fromJson(json, type);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to load servers", e);
            String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_SERVERS, null);

            if (json != null) {
                Type type = new TypeToken<List<SmbServer>>() {}.getType();
                return gson.fromJson(json, type);
            }
        }

        return new ArrayList<>();
    }

    public void saveServer(SmbServer server) {
        List<SmbServer> servers = loadServers();

        boolean found = false;
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getIpAddress().equals(server.getIpAddress())) {
                servers.set(i, server);
                found = true;
                break;
            }
        }

        if (!found) {
            server.setId(System.currentTimeMillis());
            servers.add(server);
        }

        saveServers(servers);
    }

    public void deleteServer(SmbServer server) {
        List<SmbServer> servers = loadServers();
        // Removes every entry whose IP matches, not just the first.
        servers.removeIf(s -> s.getIpAddress().equals(server.getIpAddress()));
        saveServers(servers);
    }

    // ==================== Connection Testing ====================

    public boolean testConnection(SmbServer server) {
        // Connects to the server root (empty path). Any exception, including authentication
        // failure, yields false.
        try {
            CIFSContext authContext = createAuthContext(server);
            String url = buildSmbUrl(server, "");

            try (SmbFile smbFile = new SmbFile(url, authContext)) {
                smbFile.connect();
                return true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Connection test failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each child of the server root is a share. Exceptions from the root listing propagate to the
     * caller, while a failure on one share only skips that share.
     */
    public List<SmbFileInfo> listShares(SmbServer server) throws SmbException, MalformedURLException {
        List<SmbFileInfo> shares = new ArrayList<>();
        CIFSContext authContext = createAuthContext(server);

        String url = "smb://" + server.getConnectionAddress() + "/";
        SmbFile smbFile = new SmbFile(url, authContext);

        SmbFile[] files = smbFile.listFiles();
        if (files != null) {
            for (SmbFile f : files) {
                try {
                    // jcifs reports share and directory names with a trailing slash, for example
                    // "Public/" becomes "Public".
                    String name = f.getName().replace("/", "");

                    // استبعاد المشاركات المخفية (IPC$, print$, C$, ADMIN$)
                    if (name.endsWith("$")) {
                        continue;
                    }

                    SmbFileInfo info = new SmbFileInfo();
                    info.setName(name);
                    info.setPath(f.getCanonicalPath());
                    info.setDirectory(true);
                    info.setShare(true);
                    shares.add(info);
                } catch (Exception e) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Cannot access share: " + f.getName());
                }
            }
        }

        return shares;
    }

    public List<SmbFileInfo> listFiles(SmbServer server, String path) throws SmbException, MalformedURLException {
        List<SmbFileInfo> files = new ArrayList<>();
        CIFSContext authContext = createAuthContext(server);

        String url = buildSmbUrl(server, path);
        // Entries whose attributes cannot be read are logged and left out rather than failing the
        // whole listing.
        SmbFile smbFile = new SmbFile(normalizeDirUrl(url), authContext);

        SmbFile[] smbFiles = smbFile.listFiles();
        if (smbFiles != null) {
            for (SmbFile f : smbFiles) {
                try {
                    SmbFileInfo info = new SmbFileInfo();
                    info.setName(f.getName().replace("/", ""));
                    info.setPath(f.getCanonicalPath());
                    info.setDirectory(f.isDirectory());
                    // تنظيف الحجم وإجبار القيمة 0 إذا كان المجلد
                    info.setSize(f.isFile() ? f.length() : 0L);
                    info.setLastModified(f.lastModified());
                    info.setHidden(f.isHidden());
                    files.add(info);
                } catch (SmbException e) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Cannot read file info: " + f.getName());
                }
            }
        }

        // الترتيب الأبجدي (مجلدات أولاً)
        files.sort((first, second) -> {
            // Case-insensitive within each group, so "b.txt" sorts before "C.txt".
            if (first.isDirectory() && !second.isDirectory()) {
                return -1;
            }
            if (!first.isDirectory() && second.isDirectory()) {
                return 1;
            }
            return first.getName().compareToIgnoreCase(second.getName());
        });

        return files;
    }

    /**
     * Flattens a directory tree into files only: directories are descended into but never added
     * themselves, so empty folders contribute nothing. For example, starting at "Share/docs" with
     * basePath "", file a.txt in subfolder img gets path "Share/docs/img/a.txt" and relativePath
     * "img/a.txt". Any error is logged, and whatever was collected so far is returned.
     */
    public List<SmbFileInfo> listFilesRecursively (SmbServer server, String path, String basePath) {
        List<SmbFileInfo> allFiles = new ArrayList<>();

        try {
            CIFSContext authContext = createAuthContext(server);
            String url = buildSmbUrl(server, path);
            SmbFile smbFile = new SmbFile(normalizeDirUrl(url), authContext);

            SmbFile[] files = smbFile.listFiles();
            if (files != null) {
                for (SmbFile f : files) {
                    try {
                        String fileName = f.getName().replace("/", "");
                        // An empty basePath marks the top level, so relative paths get no leading
                        // slash.
                        String relativePath = basePath.isEmpty() ?
                                fileName : basePath + "/" + fileName;

                        SmbFileInfo info = new SmbFileInfo();
                        info.setName(fileName);
                        info.setPath(path + "/" + fileName);
                        info.setDirectory(f.isDirectory());
                        info.setSize(f.isFile() ? f.length() : 0);
                        info.setLastModified(f.lastModified());
                        info.setRelativePath(relativePath);

                        if (f.isDirectory()) {
                            List<SmbFileInfo> subFiles = listFilesRecursively(server,
                                    path + "/" + fileName, relativePath);
                            allFiles.addAll(subFiles);
                        } else {
                            allFiles.add(info);
                        }
                    } catch (SmbException e) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "Cannot read file: " + f.getName());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error listing files recursively: " + e.getMessage());
        }

        return allFiles;
    }

    // ==================== File Operations ====================

    public void downloadFile(SmbServer server, String smbPath, OutputStream outputStream,
                             ProgressCallback callback) throws IOException {
        CIFSContext authContext = createAuthContext(server);
        String url = buildSmbUrl(server, smbPath);

        try (SmbFile smbFile = new SmbFile(url, authContext)) {
            long totalSize = smbFile.length();

            try (SmbFileInputStream inputStream = new SmbFileInputStream(smbFile)) {
                byte[] buffer = new byte[8192];
                long totalRead = 0;
                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    if (callback != null && callback.isCancelled()) {
                        throw new InterruptedIOException("Transfer cancelled");
                    }

                    outputStream.write(buffer, 0, read);
                    totalRead += read;

                    if (callback != null && totalSize > 0) {
                        // Multiplying before dividing keeps integer division from flooring to 0:
                        // 8192 of 20000 bytes gives 819200 / 20000 = 40. The long arithmetic keeps
                        // the product from overflowing.
                        int percent = (int) ((totalRead * 100) / totalSize);
                        callback.onProgress(percent, totalRead, totalSize);
                    }
                }
            }
        }

        // Reached only when the copy loop ended normally and both jcifs resources have closed.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * The caller's fileSize is used only for progress figures, and the input stream is left open
     * for the caller to close.
     */
    public void uploadFile(SmbServer server, String smbPath, InputStream inputStream,
                           long fileSize, ProgressCallback callback) throws IOException {
        CIFSContext authContext = createAuthContext(server);

        String url = buildSmbUrl(server, smbPath);

        try (SmbFile smbFile = new SmbFile(url, authContext);
             SmbFileOutputStream outputStream = new SmbFileOutputStream(smbFile)) {

            byte[] buffer = new byte[8192];
            long totalWritten = 0;
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                if (callback != null && callback.isCancelled()) {
                    throw new InterruptedIOException("Transfer cancelled");
                }

                outputStream.write(buffer, 0, read);
                totalWritten += read;

                if (callback != null) {
                    // For example, 4096 of 16384 bytes written gives 409600 / 16384 = 25 percent.
                    int percent = (int) ((totalWritten * 100) / fileSize);
                    callback.onProgress(percent, totalWritten, fileSize);
                }
            }
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * mkdirs also creates any missing parent folders. True means no exception was thrown.
     */
    public boolean createDirectory(SmbServer server, String smbPath) {
        try {
            CIFSContext authContext = createAuthContext(server);
            String url = buildSmbUrl(server, smbPath);
            SmbFile smbFile = new SmbFile(normalizeDirUrl(url), authContext);
            smbFile.mkdirs();
            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to create directory: " + e.getMessage());
            return false;
        }
    }

    public boolean delete(SmbServer server, String smbPath) {
        try {
            CIFSContext authContext = createAuthContext(server);

            String url = buildSmbUrl(server, smbPath);
            SmbFile smbFile = new SmbFile(url, authContext);
            smbFile.delete();

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to delete: " + e.getMessage());
            return false;
        }
    }

    public boolean rename(SmbServer server, String oldPath, String newName) {
        try {
            CIFSContext authContext = createAuthContext(server);

            String url = buildSmbUrl(server, oldPath);
            SmbFile oldFile = new SmbFile(url, authContext);

            String parentPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1);
            String newUrl = "smb://" + server.getConnectionAddress() + "/" + parentPath + newName;

            SmbFile newFile = new SmbFile(newUrl, authContext);

            oldFile.renameTo(newFile);

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to rename: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false both for an absent file and for a failed check, so callers cannot tell the two
     * apart.
     */
    public boolean fileExists(SmbServer server, String smbPath) {
        try {
            CIFSContext authContext = createAuthContext(server);
            String url = buildSmbUrl(server, smbPath);

            try (SmbFile smbFile = new SmbFile(url, authContext)) {
                return smbFile.exists();
            }

        } catch (Exception e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Error checking file exists: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when the file is absent or on any error. Unlike the listing methods, path is
     * the caller's argument rather than the canonical path, and the hidden flag is not set.
     */
    public SmbFileInfo getFileInfo(SmbServer server, String smbPath) {
        try {
            CIFSContext authContext = createAuthContext(server);
            String url = buildSmbUrl(server, smbPath);

            try (SmbFile smbFile = new SmbFile(url, authContext)) {
                if (!smbFile.exists()) return null;

                SmbFileInfo info = new SmbFileInfo();
                info.setName(smbFile.getName().replace("/", ""));
                info.setPath(smbPath);
                info.setSize(smbFile.isFile() ? smbFile.length() : 0);
                info.setLastModified(smbFile.lastModified());
                info.setDirectory(smbFile.isDirectory());

                return info;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error getting file info: " + e.getMessage());
            return null;
        }
    }
}
