/*
 * Keeps the system MediaStore index in line with what is really on disk. Each public sync call
 * queues a task on one background thread, so tasks run one at a time in the order they were
 * submitted, and the caller does not wait. A single file is rescanned if it exists or has its
 * index row removed if it is gone. A directory sync compares a recursive disk listing with the
 * index rows under that path. It deletes rows with no file and scans files with no row. The typed
 * variant does the same, but only counts disk files whose extension is in the four static sets.
 */
package com.tordaro.SmartFileManager.classes;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaStoreGlobalSyncManager
{
    private static final String LOG_TAG1 = "MediaStoreGlobalSyncManager";
    private static final String LOG_TAG2 = "FM";

    private final Context context;
    private final ExecutorService executorService;

    public MediaStoreGlobalSyncManager(Context context)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "MediaStoreGlobalSyncManager()");
        this.context = context;
        // A single thread keeps a delete and a later scan for the same path from running out of
        // order.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    private void deleteFromMediaStore(String filePath)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteFromMediaStore() - filePath:" + filePath);
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // Matches the DATA column exactly, so only the row whose stored absolute path equals
        // filePath is removed.
        context.getContentResolver().delete(contentUri,
                                            MediaStore.Files.FileColumns.DATA + "=?",
                                            new String[] { filePath });
    }

    private String getFileExtension(String filePath)
    {
        // The result keeps the dot and is lower-cased to match the extension sets, so "photo.JPG"
        // gives ".jpg". A name whose only dot is at index 0, such as ".nomedia", gives "" and
        // matches no set.
        int dotIndex = filePath.lastIndexOf(".");
        if (dotIndex > 0)
        {
            return filePath.substring(dotIndex).toLowerCase();
        }
        return "";
    }

    private ArrayList<String> getFileSystemFiles(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileSystemFiles() - directory:" + directory);
        ArrayList<String> files = new ArrayList<>();
        // listFiles returns null for a missing directory or an unreadable one; the method then
        // returns an empty list, and a sync would treat every index row under that path as stale.
        File[] fileList = directory.listFiles();

        if (fileList != null)
        {
            for (File file : fileList)
            {
                if (file.isDirectory())
                {
                    files.addAll(getFileSystemFiles(file));
                }
                else
                {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    private ArrayList<String> getFileSystemFilesByType(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileSystemFilesByType()");
        ArrayList<String> files = new ArrayList<>();
        File[] fileList = directory.listFiles();

        if (fileList != null)
        {
            for (File file : fileList)
            {
                if (file.isDirectory())
                {
                    files.addAll(getFileSystemFilesByType(file));
                }
                else
                {
                    // Only the bare name is tested, so dots in parent folder names cannot be
                    // mistaken for an extension.
                    String filePath = file.getName();
                    if (isTargetFileType(filePath))
                    {
                        files.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return files;
    }

    private ArrayList<String> getMediaStoreFiles(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "getMediaStoreFiles() - directory:" + directory);
        ArrayList<String> files = new ArrayList<>();
        Uri queryUri = MediaStore.Files.getContentUri("external");

        String[] projection = { MediaStore.Files.FileColumns.DATA };
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";
        // The trailing "/%" matches every depth below the directory, mirroring the recursive disk
        // walk, and excludes the directory's own row.
        String[] selectionArgs = { directory.getAbsolutePath() + "/%" };

        try (Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, null))
        {
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(0);
                    files.add(path);
                }
            }
        }
        return files;
    }

    /**
     * A path counts if its extension appears in any of the image, music, video or document sets.
     */
    private boolean isTargetFileType(String filePath)
    {
        String extension = getFileExtension(filePath);
        return IMAGE_EXTENSIONS.contains(extension) ||
               MUSIC_EXTENSIONS.contains(extension) ||
               VIDEO_EXTENSIONS.contains(extension) ||
               DOCUMENT_EXTENSIONS.contains(extension);
    }

    private void handleSyncDirectory(File directory)
    {
        syncDirectoryContents(directory);
    }

    /**
     * Presence on disk decides the action: an existing file is rescanned so its row is added or
     * refreshed, and a missing one has its row dropped.
     */
    private void handleSyncFile(File file)
    {
        if (file.exists())
        {
            scanFile(file.getAbsolutePath());
        }
        else
        {
            deleteFromMediaStore(file.getAbsolutePath());
        }
    }

    private void handleSyncSpecificTypes(File directory)
    {
        syncFilesByType(directory);
    }

    private void scanFile(String filePath)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "scanFile()");
        // No MIME types and no callback are passed, so the system infers types and this method
        // returns without waiting for the scan.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }

    private void syncDirectoryContents(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "syncDirectoryContents()");
        ArrayList<String> fileSystemFiles = getFileSystemFiles(directory);
        ArrayList<String> mediaStoreFiles = getMediaStoreFiles(directory);

        // Deletions run first, so paths gone from disk leave the index before new files are
        // scanned in.
        for (String path : mediaStoreFiles)
        {
            if (!fileSystemFiles.contains(path))
            {
                deleteFromMediaStore(path);
            }
        }

        // Files already in the index are not rescanned here, so content changes to an existing
        // path are not picked up by this pass.
        for (String path : fileSystemFiles)
        {
            if (!mediaStoreFiles.contains(path))
            {
                scanFile(path);
            }
        }
    }

    private void syncFilesByType(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "syncFilesByType()");
        ArrayList<String> fileSystemFiles = getFileSystemFilesByType(directory);
        // The index list is not filtered by type, so a row whose file has an extension outside the
        // sets is absent from the disk list and is deleted here.
        ArrayList<String> mediaStoreFiles = getMediaStoreFiles(directory);

        for (String path : mediaStoreFiles)
        {
            if (!fileSystemFiles.contains(path))
            {
                deleteFromMediaStore(path);
            }
        }

        for (String path : fileSystemFiles)
        {
            if (!mediaStoreFiles.contains(path))
            {
                scanFile(path);
            }
        }
    }

    /**
     * Each public method only enqueues work and returns at once; the file system and the index are
     * touched only on the executor thread.
     */
    public void syncDirectory(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "syncDirectory()");
        executorService.execute(() -> handleSyncDirectory(directory));
    }

    public void syncFile(File file)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "syncFile() - file:" + file);
        executorService.execute(() -> handleSyncFile(file));
    }

    public void syncSpecificTypes(File directory)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "syncSpecificTypes()");
        executorService.execute(() -> handleSyncSpecificTypes(directory));
    }

    /**
     * Entries keep their leading dot and are lower case, which is the form getFileExtension
     * returns.
     */
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
        ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".svg", ".tiff", ".ico", ".heif", ".heic"
    ));
    private static final Set<String> MUSIC_EXTENSIONS = new HashSet<>(Arrays.asList(
        ".mp3", ".wav", ".aac", ".flac", ".ogg", ".m4a", ".wma", ".amr", ".mid", ".midi", ".aiff"
    ));
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
        ".mp4", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".webm", ".3gp", ".mpeg", ".mpg", ".ts", ".m2ts", ".m4v"
    ));
    private static final Set<String> DOCUMENT_EXTENSIONS = new HashSet<>(Arrays.asList(
        ".pdf", ".docx", ".doc", ".txt", ".rtf", ".odt",
        ".xls", ".xlsx", ".ppt", ".pptx", ".csv",
        ".epub", ".html", ".xml", ".md", ".log", ".pages",
        ".tex", ".json", ".yml", ".yaml"
    ));
}
