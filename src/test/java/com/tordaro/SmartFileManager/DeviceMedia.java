package com.tordaro.SmartFileManager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: the device's MediaStore (Robolectric's media provider) with all-files access
 * granted, holding files with their rows, for the recent-files, search and vault screens.
 */
public final class DeviceMedia {

    private DeviceMedia() {}

    /**
     * Grants all-files access, as the user does in the system settings (it holds on the volume
     * that ShellHost.start lists), and registers Robolectric's MediaStore provider.
     */
    public static void mediaStore() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(info);
    }

    /** A file written through MediaStore, so it has a row, added at the given epoch second. */
    public static File addMedia(String relativePath, String name, String text, long added)
            throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri uri = cr.insert(MediaStore.Files.getContentUri("external"), cv);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = cr.openOutputStream(uri)) {
            os.write(bytes);
        }
        ContentValues update = new ContentValues();
        update.put(MediaStore.MediaColumns.SIZE, bytes.length);
        update.put(MediaStore.MediaColumns.DATE_ADDED, added);
        update.put(MediaStore.MediaColumns.DATE_MODIFIED, added);
        cr.update(uri, update, null, null);
        try (Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }
}
