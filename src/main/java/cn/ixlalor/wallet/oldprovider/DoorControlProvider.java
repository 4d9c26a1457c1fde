/*
 * Exposes one SQLite table, user_vipcard, to other components through content URIs and routes each
 * create, read, update and delete call by matching the URI against a fixed authority. onCreate
 * must run first, because it stores the database helper and the content resolver that the other
 * methods use. Each operation maps the URI to the table name, throws IllegalArgumentException when
 * the URI does not match, and then runs the SQLite call. Insert, delete and update then notify
 * observers of the URI. Queries accept both the whole-table URI and a single-row URI ending in a
 * numeric id, while writes accept only the whole-table URI.
 */
package cn.ixlalor.wallet.oldprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.ixlalor.wallet.activity.mifarecard.db.DoorCardDatabaseHelper;

public class DoorControlProvider extends ContentProvider {

    /**
     * Built with -1, so match returns -1 for any URI not added below; every switch then leaves
     * table null and the method throws.
     */
    private static final UriMatcher sMatcher = new UriMatcher(-1);
    static {
        // Code 200 covers the whole table. Code 201 uses the # wildcard, which matches only
        // digits, and only query handles it.
        sMatcher.addURI("com.oneplus.doorcard.database.DoorControlProvider",  "user_vipcard", 200);
        sMatcher.addURI("com.oneplus.doorcard.database.DoorControlProvider",  "user_vipcard/#", 201);
    }

    private SQLiteOpenHelper dbOpenHelper;
    private final String TAG = DoorControlProvider.class.getSimpleName();
    private ContentResolver resolver = null;

    public DoorControlProvider() {

    }

    /**
     * Joins two WHERE clauses with AND, or returns the other one when either is null or empty. For
     * example, "name=?" and "_id=5" give "name=? AND _id=5". When both are empty, selection2 is
     * returned, meaning no filter.
     */
    private static String concatSelections(String selection1, String selection2) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        } else if (TextUtils.isEmpty(selection2)) {
            return selection1;
        } else {
            return selection1 + " AND " + selection2;
        }
    }


    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        // The helper comes from a getInstance call rather than a new object, and all four
        // operations open their database from it.
        dbOpenHelper = DoorCardDatabaseHelper.getInstance(ctx);
        resolver = ctx.getContentResolver();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        int match = sMatcher.match(uri);
        String table = null;
        switch (match) {
            case 200:
                table = "user_vipcard";
                break;
            case 201:
                table = "user_vipcard";
                // The # pattern guarantees a numeric last segment, so "user_vipcard/5" adds the
                // clause "_id=5" to any caller selection.
                selection = concatSelections(selection, "_id=" + uri.getLastPathSegment());
                break;
        }

        if(table == null) {
            String errMsg = "Error query Uri: " + uri + ",selection=" + selection + ",selectionArgs=" + selectionArgs;
            Log.e(TAG, errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        Cursor c = null;
        try {
            // Any failure here is logged and rethrown as IllegalArgumentException carrying the URI
            // and selection. On success, the open cursor is passed to the caller.
            c = db.query(table, projection, selection, selectionArgs, null, null,
                    sortOrder);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new IllegalArgumentException("Error query Uri: " + uri + ",selection=" + selection + ",selectionArgs=" + selectionArgs);
        }

        return c;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Uses ContentProvider's default, which calls insert once per ContentValues, so each row
        // triggers its own change notification.
        return super.bulkInsert(uri, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        int match = sMatcher.match(uri);
        String table = null;
        switch (match) {
            case 200:
                table = "user_vipcard";
                break;
        }
        if(table == null) {
            String errMsg = "Unable to insert " + values + " for " + uri;
            Log.e(TAG, errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        long rowID = 0;
        try {
            // SQLiteDatabase.insert returns -1 when the row cannot be added, which the check below
            // turns into a SQLiteException.
            rowID = db.insert(table, null, values);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (rowID < 0) {
            throw new SQLiteException("Unable to insert " + values + " for " + uri);
        }

        // Appends the new row id, so a row id of 12 turns .../user_vipcard into
        // .../user_vipcard/12, and observers are notified on that row URI.
        uri = ContentUris.withAppendedId(uri, rowID);
        resolver.notifyChange(uri, null);

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        int match = sMatcher.match(uri);
        String table = null;
        switch (match) {
            case 200:
                table = "user_vipcard";
                break;
        }
        if(table == null) {
            String errMsg = "Unable to delete uri：" + uri + " ，selection :" + selection
                    + ", selectionArgs:" + selectionArgs;
            Log.e(TAG, errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        int rows = 0;
        try {
            // A null selection removes every row. The returned count is how many rows matched.
            rows = db.delete(table, selection, selectionArgs);
        } catch (SQLException exc) {
            Log.e(TAG, "delete entry error!"+ exc.toString());
            throw new IllegalArgumentException("Unable to delete uri：" + uri
                    + " ，selection :" + selection + ", selectionArgs:" + selectionArgs);
        }
        // The notification is sent even when no rows were removed.
        resolver.notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        int match = sMatcher.match(uri);
        String table = null;
        switch (match) {
            case 200:
                table = "user_vipcard";
                break;
        }

        if(table == null) {
            String errMsg = "Unable to update uri：" + uri + ", values:" + values + " ,selection :" + selection
                    + ", selectionArgs:" + selectionArgs;
            Log.e(TAG, errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        int rows = 0;
        try {
            // Only SQLException is caught and rewrapped; other runtime exceptions propagate
            // unchanged.
            rows = db.update(table, values, selection, selectionArgs);
        } catch (SQLException exc) {
            Log.e(TAG, "delete entry error!"+ exc.toString());
            throw new IllegalArgumentException("Unable to update uri：" + uri + ", values:" + values
                    + " ,selection :" + selection + ", selectionArgs:" + selectionArgs);
        }
        // Observers are notified on the whole-table URI, whatever the selection matched.
        resolver.notifyChange(uri, null);
        return rows;
    }
}
