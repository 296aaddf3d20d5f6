/*
 * Fake content providers for Robolectric tests. Picker answers a picked document's display-name
 * query, and its bytes come from an input stream registered on the shadow resolver. Downloads
 * keeps MediaStore rows in memory and registers a new output stream for each inserted row. The
 * code under test writes into that stream, and the test reads the bytes back with download() once
 * the row is no longer pending.
 */
package com.tordaro.SmartFileManager.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** Test helpers: the content providers a device has and Robolectric lacks. */
final class TestProviders {
    private TestProviders() {}

    /** A document picker's answer: a content Uri with a display name and these bytes. */
    static Uri picked(String name, byte[] content) {
        Robolectric.setupContentProvider(Picker.class, "picker");
        // Uri.encode keeps a name with slashes or spaces as one path segment, and Picker.query's
        // getLastPathSegment decodes it back, so "a b.txt" becomes "a%20b.txt" and is reported as
        // "a b.txt".
        Uri uri = Uri.parse("content://picker/" + Uri.encode(name));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(content));
        return uri;
    }

    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // Each query returns this single row, whatever projection, selection or arguments were
            // asked for.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** MediaStore's Downloads collection. */
    public static class Downloads extends ContentProvider {
        private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        private final Map<Long, ByteArrayOutputStream> contents = new LinkedHashMap<>();

        static Downloads install() {
            return Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        }

        /** The finished (not pending) download with this name, or null. */
        byte[] download(String name) {
            for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                ContentValues values = row.getValue();
                // IS_PENDING must be present and equal to 0, so a row inserted without it or still
                // marked 1 is skipped until update() sets it to 0.
                if (name.equals(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
                        && Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
                    // Returns whatever has been written to the row's registered stream so far.
                    return contents.get(row.getKey()).toByteArray();
                }
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the current row count, so the first insert gets 1 and the third gets 3.
            long id = rows.size() + 1;
            // Copies the values, so later changes to the caller's ContentValues do not alter the
            // stored row.
            rows.put(id, new ContentValues(values));
            contents.put(id, new ByteArrayOutputStream());
            Uri row = ContentUris.withAppendedId(uri, id);
            // Output opened on the returned row Uri goes into contents under the same id, which
            // download() later reads.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, contents.get(id));
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
                // The selection string is ignored and only args[0] is compared with the display
                // name, so a query with null args returns an empty cursor.
                if (args != null && args[0].equals(row.getValue().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) {
                    cursor.addRow(new Object[]{row.getKey()});
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row == null) return 0;
            // putAll merges the values, so setting IS_PENDING to 0 keeps the stored display name.
            row.putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the row is removed, and its bytes stay in contents.
            return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }

        @Override public String getType(Uri uri) { return null; }
    }
}
