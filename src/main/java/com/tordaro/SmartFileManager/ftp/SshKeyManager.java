package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.net.Uri;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages SSH key pairs for SFTP authentication.
 * Pure Java implementation using JSch KeyPair generation.
 */
public class SshKeyManager {

    /**
     * Key files live directly in this subdirectory of the app's files dir. Generation, import,
     * listing, lookup and deletion all resolve names against it.
     */
    private static final String SSH_KEY_DIR = "ssh_keys";
    private static final String LOG_TAG1 = "SshKeyManager";
    private static final String LOG_TAG2 = "FM";

    // Singleton instance
    private static SshKeyManager instance;

    /**
     * All state is passed in per call, so the single instance only serves as a shared entry point.
     */
    private SshKeyManager() {
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized SshKeyManager getInstance() {
        if (instance == null) {
            instance = new SshKeyManager();
        }
        return instance;
    }

    /**
     * Get or create the SSH keys directory.
     */
    private File getKeyDirectory(Context context) {
        File dir = new File(context.getFilesDir(), SSH_KEY_DIR);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If the directory is missing, writes into it
            // surface as IOExceptions and listing yields an empty list.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Generate a new SSH key pair using pure Java (JSch API).
     *
     * @param context    Application context
     * @param keyName    Name for the key (e.g., "my-server-key")
     * @param algorithm  Algorithm (KeyPair.RSA, KeyPair.DSA, KeyPair.ECDSA)
     * @param keySize    Key size in bits (2048, 4096 for RSA; 256, 384 for ECDSA)
     * @param passphrase Optional passphrase to protect the private key (can be null)
     * @return Absolute path to the private key file, or null on error
     */
    public String generateKeyPair(Context context, String keyName, int algorithm,
                                  int keySize, String passphrase) {
        // Null, blank or whitespace-only names return null before any file is touched.
        if (context == null || keyName == null || keyName.trim().isEmpty()) {
            return null;
        }

        // Sanitize key name
        String safeKeyName = sanitizeKeyName(keyName);
        File keyDir = getKeyDirectory(context);
        // Every character outside letters, digits, '.', '_' and '-' becomes '_', so "my key/1" is
        // stored as "my_key_1" and its public key as "my_key_1.pub". Names that differ only in
        // such characters map to the same file.
        File privateKeyFile = new File(keyDir, safeKeyName);
        File publicKeyFile = new File(keyDir, safeKeyName + ".pub");

        try {
            // Generate key pair using pure Java
            JSch jsch = new JSch();
            // The algorithm must be one of JSch's KeyPair type constants. An unsupported type or
            // size surfaces as a JSchException and falls into the cleanup below.
            KeyPair keyPair = KeyPair.genKeyPair(jsch, algorithm, keySize);

            // Write private key
            if (passphrase != null && !passphrase.isEmpty()) {
                // An empty passphrase is treated like null and the key is written unencrypted. The
                // passphrase bytes use the platform default charset.
                keyPair.writePrivateKey(privateKeyFile.getAbsolutePath(), passphrase.getBytes());
            } else {
                keyPair.writePrivateKey(privateKeyFile.getAbsolutePath());
            }

            // Write public key
            keyPair.writePublicKey(publicKeyFile.getAbsolutePath(), safeKeyName);

            // Dispose keyPair to clear sensitive data
            keyPair.dispose();

            // Set restrictive permissions on private key
            privateKeyFile.setReadable(true, true);
            // With ownerOnly true these calls set only the owner's permission bits. Their boolean
            // results are ignored.
            privateKeyFile.setWritable(true, true);
            privateKeyFile.setExecutable(false);

            Logger.d(LOG_TAG1, LOG_TAG2, "Key pair generated: " + safeKeyName);
            // Only the private key path is returned. The public key sits beside it with ".pub"
            // appended.
            return privateKeyFile.getAbsolutePath();

        } catch (JSchException | IOException e) {
            // Both files are removed on failure, so no half-written pair is left under the key
            // name.
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to generate key pair", e);
            // Clean up on failure
            if (privateKeyFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                privateKeyFile.delete();
            }
            if (publicKeyFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                publicKeyFile.delete();
            }
            return null;
        }
    }

    /**
     * Import an existing private key file.
     *
     * @param context  Application context
     * @param keyPath  Path of the private key file to import
     * @param keyName  Name to save the key as
     * @return Absolute path to the imported key file, or null on error
     */
    public String importPrivateKey(Context context, String keyPath, String keyName) {
        return importPrivateKey(context, Uri.fromFile(new File(keyPath)), keyName);
    }
    /**
     * Copies the bytes unchanged without parsing them, so a non-key file imports without error and
     * is only rejected later by validateKey or the loading methods. An existing key with the same
     * sanitized name is overwritten.
     */
    public String importPrivateKey(Context context, Uri keyUri, String keyName) {
        if (context == null || keyUri == null || keyName == null || keyName.trim().isEmpty()) {
            return null;
        }

        String safeKeyName = sanitizeKeyName(keyName);
        File keyDir = getKeyDirectory(context);
        File destFile = new File(keyDir, safeKeyName);

        try (InputStream in = context.getContentResolver().openInputStream(keyUri);
             FileOutputStream out = new FileOutputStream(destFile)) {

            // openInputStream can return null instead of throwing. That case returns null.
            if (in == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Could not open source URI");
                return null;
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            // Set restrictive permissions
            destFile.setReadable(true, true);
            destFile.setWritable(true, true);
            destFile.setExecutable(false);

            Logger.d(LOG_TAG1, LOG_TAG2, "Private key imported: " + destFile.getAbsolutePath());
            return destFile.getAbsolutePath();

        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Failed to import private key", e);
            // A partial copy is deleted so a truncated key never shows up in the saved list.
            if (destFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            }
            return null;
        }
    }

    /**
     * Delete a private key file.
     *
     * @param context  Application context
     * @param keyName  Name of the key to delete
     * @return true if deleted successfully
     */
    public boolean deleteKey(Context context, String keyName) {
        if (keyName == null || keyName.trim().isEmpty()) {
            return false;
        }

        File keyDir = getKeyDirectory(context);
        // Only the file with the sanitized name is deleted. The ".pub" file written by
        // generateKeyPair stays in the directory.
        File privateKey = new File(keyDir, sanitizeKeyName(keyName));

        if (privateKey.exists()) {
            boolean deleted = privateKey.delete();
            // Logs the name as given, not the sanitized file name.
            Logger.d(LOG_TAG1, LOG_TAG2, "Key deleted: " + keyName + " = " + deleted);
            return deleted;
        }
        return false;
    }

    /**
     * Get list of saved key names.
     *
     * @param context Application context
     * @return List of key names
     */
    public List<String> getSavedKeyNames(Context context) {
        List<String> names = new ArrayList<>();
        File keyDir = getKeyDirectory(context);
        // listFiles returns null if the directory cannot be read, which yields an empty list.
        File[] files = keyDir.listFiles();

        if (files != null) {
            for (File f : files) {
                // Every regular file is listed, so a generated key appears twice, as "name" and
                // "name.pub". The order follows listFiles and is not sorted.
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    /**
     * Get the path to a key by name.
     *
     * @param context Application context
     * @param keyName Name of the key
     * @return Absolute path to the key file, or null if not found
     */
    public String getKeyPath(Context context, String keyName) {
        if (keyName == null || keyName.trim().isEmpty()) {
            return null;
        }

        File keyDir = getKeyDirectory(context);
        // Lookup applies the same sanitizing, so "my key" finds the file stored as "my_key".
        File keyFile = new File(keyDir, sanitizeKeyName(keyName));

        return keyFile.exists() ? keyFile.getAbsolutePath() : null;
    }

    /**
     * Check if a key exists.
     *
     * @param context Application context
     * @param keyName Name of the key
     * @return true if key exists
     */
    public boolean keyExists(Context context, String keyName) {
        if (keyName == null || keyName.trim().isEmpty()) {
            return false;
        }

        File keyDir = getKeyDirectory(context);
        File keyFile = new File(keyDir, sanitizeKeyName(keyName));

        return keyFile.exists();
    }

    /**
     * Get public key content as string.
     *
     * @param privateKeyPath Path to the private key file
     * @return Public key content string, or null on error
     */
    public String getPublicKeyContent(String privateKeyPath) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return null;
        }

        try {
            JSch jsch = new JSch();
            KeyPair keyPair = KeyPair.load(jsch, privateKeyPath);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // The comment field is always "imported-key", not the stored key name, so this text
            // can differ from the ".pub" file written at generation.
            keyPair.writePublicKey(out, "imported-key");
            String result = out.toString();
            keyPair.dispose();
            return result;
        } catch (JSchException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Could not get public key content", e);
            return null;
        }
    }

    /**
     * Get key fingerprint.
     *
     * @param privateKeyPath Path to the private key file
     * @return Fingerprint string, or null on error
     */
    public String getPublicKeyFingerprint(String privateKeyPath) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return null;
        }

        try {
            JSch jsch = new JSch();
            KeyPair keyPair = KeyPair.load(jsch, privateKeyPath);
            String fingerprint = keyPair.getFingerPrint();
            keyPair.dispose();
            return fingerprint;
        } catch (JSchException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Could not get key fingerprint", e);
            return null;
        }
    }

    /**
     * Check if a private key requires a passphrase.
     *
     * @param privateKeyPath Path to the private key file
     * @return true if key is encrypted (requires passphrase)
     */
    public boolean isKeyEncrypted(String privateKeyPath) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return false;
        }

        try {
            JSch jsch = new JSch();
            KeyPair keyPair = KeyPair.load(jsch, privateKeyPath);
            boolean encrypted = keyPair.isEncrypted();
            keyPair.dispose();
            return encrypted;
        } catch (JSchException e) {
            // A missing or unreadable file also yields false. False therefore does not prove the
            // key loads without a passphrase.
            Logger.e(LOG_TAG1, LOG_TAG2, "Could not check key encryption", e);
            return false;
        }
    }

    /**
     * Get key algorithm type as string.
     *
     * @param privateKeyPath Path to the private key file
     * @return Algorithm name (RSA, DSA, ECDSA, "Unknown (n)"), or null on error
     */
    public String getKeyType(String privateKeyPath) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return null;
        }

        try {
            JSch jsch = new JSch();
            KeyPair keyPair = KeyPair.load(jsch, privateKeyPath);
            String type;
            switch (keyPair.getKeyType()) {
                case KeyPair.RSA: type = "RSA"; break;
                case KeyPair.DSA: type = "DSA"; break;
                case KeyPair.ECDSA: type = "ECDSA"; break;
                // Unrecognized types keep JSch's numeric type code in the returned text.
                default: type = "Unknown (" + keyPair.getKeyType() + ")"; break;
            }
            keyPair.dispose();
            return type;
        } catch (JSchException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Could not determine key type", e);
            return null;
        }
    }

    /**
     * Get key size in bits.
     *
     * @param privateKeyPath Path to the private key file
     * @return Key size in bits, or 0 on error
     */
    public int getKeySize(String privateKeyPath) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return 0;
        }

        try {
            // JSch's KeyPair doesn't directly expose key size,
            // so the size is estimated from the algorithm type.
            String type = getKeyType(privateKeyPath);
            if (type == null) return 0;

            // The sizes are fixed per type, so a 4096-bit RSA key from generateKeyPair still
            // reports 2048.
            switch (type) {
                case "RSA":
                    return 2048; // Assumed RSA key size
                case "DSA":
                    return 1024; // Assumed DSA key size
                case "ECDSA":
                    return 256;  // Assumed ECDSA key size
                default:
                    return 0;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Could not get key size", e);
            return 0;
        }
    }

    /**
     * Validate if a key file can be used with the given passphrase.
     *
     * @param privateKeyPath Path to the private key file
     * @param passphrase     Passphrase to use (can be null)
     * @return true if key is valid and can be decrypted with the provided passphrase
     */
    public boolean validateKey(String privateKeyPath, String passphrase) {
        if (privateKeyPath == null || privateKeyPath.isEmpty()) {
            return false;
        }

        // The existence check comes first, so a missing path returns false without logging a JSch
        // error.
        File keyFile = new File(privateKeyPath);
        if (!keyFile.exists()) {
            return false;
        }

        try {
            JSch jsch = new JSch();
            KeyPair keyPair;
            // With a passphrase, an unencrypted key is accepted and the passphrase ignored.
            // Without one, an encrypted key is rejected.
            if (passphrase != null && !passphrase.isEmpty()) {
                keyPair = KeyPair.load(jsch, privateKeyPath);
                if (keyPair.isEncrypted()) {
                    // Returns decrypt's result directly: true only when the passphrase opens the
                    // key.
                    return keyPair.decrypt(passphrase);
                }
            } else {
                keyPair = KeyPair.load(jsch, privateKeyPath);
                if (keyPair.isEncrypted()) {
                    return false;
                }
            }
            keyPair.dispose();
            return true;
        } catch (JSchException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Key validation failed", e);
            return false;
        }
    }

    // ===== Helper Methods =====

    private String sanitizeKeyName(String keyName) {
        // Replace invalid characters
        return keyName.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
