/*
 * Acts as the media provider in tests: a ContentProvider registered under the MediaStore authority
 * and backed by an in-memory SQLite table with the Files columns. install registers it and must
 * run before add. add builds a row from a file's name, path, length and modification time and
 * inserts it through the resolver. query, insert, delete and update go straight to that one table,
 * whatever URI they are called with.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's MediaStore for tests: its Files table in SQLite, under the "media" authority,
 * answering the queries and deletes the screens send.
 */
public class MediaRows extends ContentProvider {

    /**
     * Created in onCreate as an in-memory database, so each provider instance starts with an empty
     * table.
     */
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** Indexes a file the way the media scanner would. */
    static void add(Context context, File file, String mime, int mediaType) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.Files.FileColumns.SIZE, file.length());
        v.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        // lastModified is in milliseconds and MediaStore dates are in seconds, hence the division
        // by 1000.
        v.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // The "external" volume URI only routes the call to this provider; insert does not look at
        // it.
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The column names match the FileColumns constants that add writes.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                + " _size INTEGER, mime_type TEXT, media_type INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored, so every query reads this one table; projection, selection and sort
        // order are passed straight to SQLite.
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's URI; db.insert returns -1 on failure, and
        // that value would be appended as it is.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns the number of deleted rows; a null selection deletes every row.
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }
}
