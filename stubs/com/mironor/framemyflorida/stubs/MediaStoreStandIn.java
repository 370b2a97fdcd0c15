// Stand-in for the device's media store under Robolectric (see the class comment).
package com.mironor.framemyflorida.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for the device's media store, registered for the authority "media": one row for each
 * image file on external storage that the media scanner stand-in has seen, kept in SQLite with
 * the columns _id, _data, _size, _display_name, bucket_id, bucket_display_name in that order.
 * Deleting a row deletes its file, as on a device.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
                + "_size INTEGER, _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(TABLE, projection, whereOf(uri, selection), argsOf(uri, selectionArgs), null, null, sortOrder);
    }

    /** Adds the row of a file, replacing the one it had. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = whereOf(uri, selection);
        String[] args = argsOf(uri, selectionArgs);
        Cursor rows = mDatabase.query(TABLE, new String[]{"_data"}, where, args, null, null, null);
        while (rows.moveToNext()) {
            new File(rows.getString(0)).delete();
        }
        rows.close();
        return mDatabase.delete(TABLE, where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always returns 0 here, unlike the platform's media store, which
        // applies the update.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike the platform's media store, which reports a MIME type
        // for its uris.
        return null;
    }

    /** A uri that ends in a row id narrows the selection to that row. */
    private static String whereOf(Uri uri, String selection) {
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] argsOf(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    private static boolean isRow(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }
}
