package com.tordaro.SmartFileManager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtils {
    private static final String LOG_TAG1 = "FileHashUtils";
    private static final String LOG_TAG2 = "FM";
    private static final int BUFFER_SIZE = 8192; // 8KB buffer

    /**
     * Calculate MD5 hash of a file
     * @param filePath path to file
     * @return MD5 hash string or null if error
     */
    public static String calculateMD5(String filePath) {
        return calculateMD5(new File(filePath));
    }

    /**
     * Calculate MD5 hash of a file
     * @param file file object
     * @return MD5 hash string or null if error
     */
    public static String calculateMD5(File file) {
        // Missing paths and directories yield null rather than an exception.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;

                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }
            }

            byte[] hashBytes = digest.digest();
            return bytesToHex(hashBytes);

        } catch (NoSuchAlgorithmException | IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Calculate MD5 hash of first N bytes of a file
     * @param file file object
     * @param maxBytes maximum bytes to read
     * @return MD5 hash string or null if error
     */
    public static String calculatePartialMD5(File file, int maxBytes) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            
            try (FileInputStream fis = new FileInputStream(file)) {
                // The buffer is never larger than maxBytes. With maxBytes of 0, nothing is read
                // and the hash is that of empty input.
                int bytesToRead = Math.min(maxBytes, BUFFER_SIZE);
                byte[] buffer = new byte[bytesToRead];
                int bytesRead;
                int totalRead = 0;

                // Each read asks for at most the bytes still allowed, so the hash covers exactly
                // the first maxBytes bytes. A shorter file stops at end of file, and its result
                // then equals calculateMD5. For example, a 3000-byte file with a maxBytes of 10000
                // gives the full-file hash.
                while (totalRead < maxBytes && 
                       (bytesRead = fis.read(buffer, 0, Math.min(bytesToRead, maxBytes - totalRead))) != -1) {
                    digest.update(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                }
            }

            byte[] hashBytes = digest.digest();
            return bytesToHex(hashBytes);

        } catch (NoSuchAlgorithmException | IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Convert byte array to hex string
     * @param bytes byte array
     * @return hex string
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte gives two lowercase digits of its unsigned value, so -1 becomes "ff".
            // A 16-byte MD5 digest becomes 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
