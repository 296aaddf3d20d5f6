/*
 * Keeps files in an encrypted vault in app-private storage: addFromUri copies a URI's content into
 * an AES-256-GCM encrypted blob named by a random UUID plus ".bin" and appends a VaultEntry to an
 * encrypted JSON index kept next to the vault directory. listEntries decrypts and parses that
 * index, and saveIndex rewrites it whole; addFromUri and deleteEntry both load, change and save
 * it. restore decrypts a blob into the public Downloads folder and then deletes the entry. Every
 * encrypted read or write goes through wrapEncrypted and the one lazily built master key, and most
 * failures are logged and surface as null, false or an empty list.
 */
package com.tordaro.SmartFileManager.vault;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.InternalLogger;
import unnamed.ExceptionMessages;

public class VaultManager {
    private static final String LOG_TAG1 = "VaultManager";
    private static final String LOG_TAG2 = "FM";

    private static final String VAULT_DIR = "vault";
    private static final String INDEX_FILE = "vault_index.json";

    private final Context appContext;
    private final Gson gson = new Gson();

    // Built lazily on first use and reused afterwards
    private MasterKey masterKey;

    public VaultManager(Context ctx) {
        // Keeps the application context rather than the one passed in, and creates the vault
        // directory up front so later blob writes can assume it exists.
        this.appContext = ctx.getApplicationContext();
        File root = vaultDir();
        if (!root.exists()) root.mkdirs();
    }

    private File vaultDir() {
        return new File(appContext.getFilesDir(), VAULT_DIR);
    }

    /**
     * Builds the AES-256-GCM master key once and caches it; synchronized so concurrent first calls
     * build only one. If building throws, the failure is logged, the field stays null and the next
     * call tries again.
     */
    private synchronized MasterKey getMasterKey() {
        if (masterKey == null) {
            try {
                masterKey = new MasterKey.Builder(appContext)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "getMasterKey() failed: " + e.getMessage());
            }
        }
        return masterKey;
    }

    /**
     * Returns an EncryptedFile over the given path using the cached master key, or reports and
     * returns null when no key could be built.
     */
    private EncryptedFile wrapEncrypted(File file) throws Exception {
        MasterKey key = getMasterKey();
        if (key != null) {
            return new EncryptedFile.Builder(appContext, file, key, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
        }
        InternalLogger.report("MasterKey unavailable");
        return null;
    }

    /**
     * Copies the content at srcUri into a new encrypted blob and then adds its entry to the index;
     * returns that entry, or null when the source stream can't be opened or any step throws.
     */
    public VaultEntry addFromUri(Uri srcUri) {
        ContentResolver cr = appContext.getContentResolver();
        String displayName = queryDisplayName(cr, srcUri);
        // Fallback when the provider gives no display name: "file_" followed by the current time
        // in milliseconds.
        if (displayName == null) displayName = "file_" + System.currentTimeMillis();

        // A random UUID names both the blob file and the index entry, so two files with the same
        // original name don't collide.
        String id = UUID.randomUUID().toString();
        File out = new File(vaultDir(), id + ".bin");

        try {
            // EncryptedFile won't open output over an existing file, so anything left at this path
            // is removed first.
            if (out.exists()) out.delete();
            EncryptedFile encryptedFile = wrapEncrypted(out);

            // Size recorded is the number of plain bytes copied, not the encrypted file length
            long total = 0;
            try (InputStream in = cr.openInputStream(srcUri);
                 OutputStream os = encryptedFile.openFileOutput()) {
                if (in == null) return null;
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) {
                    os.write(buf, 0, r);
                    total += r;
                }
                os.flush();
            }

            // Prefers the provider's MIME type, else derives one from the extension: "Photo.JPG"
            // gives "JPG", looked up as "jpg"; a name with no usable extension leaves mime null.
            String mime = cr.getType(srcUri);
            if (mime == null) {
                String ext = getExtension(displayName);
                if (!ext.isEmpty())
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }

            VaultEntry entry = new VaultEntry(id, displayName, total, System.currentTimeMillis(), mime);
            // Loads the whole index, appends this entry and rewrites the encrypted file.
            List<VaultEntry> idx = listEntries();
            idx.add(entry);
            saveIndex(idx);

            return entry;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("addFromUri() failed: ")));
            // Removes the partly written blob so a failed add leaves no orphan file in the vault.
            if (out.exists()) out.delete();
            return null;
        }
    }

    /**
     * Decrypts the index and parses it as a JSON list of entries; a missing file, empty content, a
     * null parse result or any exception all yield a new empty list.
     */
    public synchronized List<VaultEntry> listEntries() {
        File idx = indexFile();
        if (!idx.exists()) return new ArrayList<>();
        try {
            EncryptedFile encryptedFile = wrapEncrypted(idx);
            try (InputStream in = encryptedFile.openFileInput()) {
                // Collects the whole decrypted index in memory before decoding it as UTF-8.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int r;
                while ((r = in.read(buf)) > 0) bos.write(buf, 0, r);
                String json = bos.toString("UTF-8");
                if (json.isEmpty()) return new ArrayList<>();
                Type t = new TypeToken<ArrayList<VaultEntry>>() {
                }.getType();
                List<VaultEntry> list = gson.fromJson(json, t);
                return list != null ? list : new ArrayList<>();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "listEntries() failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    private File indexFile() {
        return new File(appContext.getFilesDir(), INDEX_FILE);
    }

    /**
     * Rewrites the whole index: the old file is deleted first because EncryptedFile won't write
     * over an existing one, then the list is turned into JSON and written encrypted as UTF-8.
     * Errors are only logged, so callers can't tell whether the save happened.
     */
    private synchronized void saveIndex(List<VaultEntry> list) {
        try {
            File idx = indexFile();
            if (idx.exists()) idx.delete();
            EncryptedFile encryptedFile = wrapEncrypted(idx);
            String json = gson.toJson(list);
            try (OutputStream os = encryptedFile.openFileOutput()) {
                os.write(json.getBytes("UTF-8"));
                os.flush();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "saveIndex() failed: " + e.getMessage());
        }
    }

    /**
     * Deletes the blob if present, then drops every index entry with the same id; the index is
     * rewritten only when something was removed, and the return value says whether it was.
     */
    public boolean deleteEntry(VaultEntry entry) {
        File f = new File(vaultDir(), entry.id + ".bin");
        if (f.exists()) f.delete();
        List<VaultEntry> right = listEntries();
        boolean changed = right.removeIf(o -> hasSameId(entry, o));
        if (changed) saveIndex(right);
        return changed;
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or it is the first or last
     * character: "a.tar.gz" gives "gz", while ".hidden" and "name." give "".
     */
    private String getExtension(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        return (dot > 0 && dot < filename.length() - 1) ? filename.substring(dot + 1) : "";
    }

    /**
     * Decrypts a blob into the public Downloads folder under its original name and then removes it
     * from the vault; returns false if the blob is missing, the target can't be created, or
     * anything throws.
     */
    public boolean restore(VaultEntry entry) {
        File src = new File(vaultDir(), entry.id + ".bin");
        if (!src.exists()) return false;
        ContentResolver cr = appContext.getContentResolver();

        try {
            EncryptedFile encryptedFile = wrapEncrypted(src);

            // From Android 10 the copy goes through a new MediaStore Downloads row whose name,
            // MIME type and relative path are set before its stream is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, entry.originalName);
                if (entry.mimeType != null)
                    cv.put(MediaStore.MediaColumns.MIME_TYPE, entry.mimeType);
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                Uri item = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                if (item == null) return false;

                try (InputStream in = encryptedFile.openFileInput(); OutputStream os = cr.openOutputStream(item)) {
                    if (os == null) return false;
                    byte[] buf = new byte[8192];
                    int r;
                    while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
                }
            } else {
                File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dst = new File(publicDir, entry.originalName);
                // Canonical paths resolve any ".." in the stored name; if the target lands outside
                // Downloads, as "../x" would, restore returns false without writing.
                String baseDir = publicDir.getCanonicalPath() + File.separator;
                if (!dst.getCanonicalPath().startsWith(baseDir)) return false;
                try (InputStream in = encryptedFile.openFileInput(); FileOutputStream os = new FileOutputStream(dst)) {
                    byte[] buf = new byte[8192];
                    int r;
                    while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
                }
            }

            // Returns true only if the index entry was removed as well.
            return deleteEntry(entry);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.appendMessage(e, new StringBuilder("restore() failed: ")));
            return false;
        }
    }

    /**
     * Compares ids only; the other fields may differ.
     */
    private static boolean hasSameId(VaultEntry left, VaultEntry right) {
        return right.id.equals(left.id);
    }

    /**
     * Reads the provider's display-name column; a null cursor, an empty result, a missing column
     * or any exception all give null.
     */
    private String queryDisplayName(ContentResolver cr, Uri uri) {
        try (android.database.Cursor c = cr.query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) return c.getString(idx);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Public entry to the same id-only comparison.
     */
    public static boolean isSameId(VaultEntry left, VaultEntry right) {
        return hasSameId(left, right);
    }
}
