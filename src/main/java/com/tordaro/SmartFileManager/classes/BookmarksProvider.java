/*
 * Stores bookmarks in one SQLite table behind the ContentProvider query, insert, update and delete
 * calls, opening the database on first use. URI_MATCHER sorts incoming URIs into the whole table
 * or one row. whereFor and argsFor add an _id condition for a row URI, so the same database calls
 * serve both forms. Cursors returned by query watch CONTENT_URI, and every update, every delete
 * and each successful insert notify that URI, so open lists can requery after any change.
 */
package com.tordaro.SmartFileManager.classes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Favorites (bookmarked folders and files) kept in a small SQLite table: _id, name, path and
 * checked, the last one marking rows picked in the bookmark delete dialog. The table's URI is
 * CONTENT_URI; CONTENT_URI/&lt;id&gt; addresses one row.
 */
public class BookmarksProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tordaro.SmartFileManager.bookmarks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

    private static final String TABLE = "bookmarks";
    private static final int BOOKMARKS = 1;
    private static final int BOOKMARK_ID = 2;
    /**
     * NO_MATCH is returned for the root and for any path not added below, and whereFor turns that
     * into an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "bookmarks", BOOKMARKS);
        URI_MATCHER.addURI(AUTHORITY, "bookmarks/#", BOOKMARK_ID);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Version 1; the CREATE TABLE runs only when the database file does not exist yet, the
        // first time a readable or writable database is requested.
        dbHelper = new SQLiteOpenHelper(getContext(), "bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // checked defaults to 0, so inserts that omit it start unchecked; AUTOINCREMENT
                // keeps ids of deleted rows from being reused.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, path TEXT, checked INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, whereFor(uri, selection),
                argsFor(uri, selectionArgs), null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            // Registers on the table URI even for a single-row query, matching the only URI that
            // notifyChange signals.
            cursor.setNotificationUri(context.getContentResolver(), CONTENT_URI);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only a row URI gets the item type; the table URI and any unmatched URI get the directory
        // type.
        return URI_MATCHER.match(uri) == BOOKMARK_ID
                ? "vnd.android.cursor.item/vnd.tordaro.bookmark"
                : "vnd.android.cursor.dir/vnd.tordaro.bookmark";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are inserted only through the table URI; a row URI is rejected.
        if (URI_MATCHER.match(uri) != BOOKMARKS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite reports a failed insert as -1; the caller then gets null and no change is
        // signalled.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE, whereFor(uri, selection), argsFor(uri, selectionArgs));
        // Signals even when no row matched.
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection), argsFor(uri, selectionArgs));
        notifyChange();
        return count;
    }

    /** A row URI narrows the caller's selection to that row's _id, passed as a parameter. */
    private static String whereFor(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case BOOKMARKS:
                return selection;
            case BOOKMARK_ID:
                // For bookmarks/5 with selection "checked=1" this gives "_id=? AND (checked=1)";
                // the parentheses keep an OR in the caller's selection from escaping the id
                // condition.
                return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != BOOKMARK_ID) {
            return selectionArgs;
        }
        // The row id takes slot 0 because its placeholder comes first in whereFor's clause:
        // bookmarks/5 with args ["1"] gives ["5", "1"].
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private void notifyChange() {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(CONTENT_URI, null);
        }
    }
}
