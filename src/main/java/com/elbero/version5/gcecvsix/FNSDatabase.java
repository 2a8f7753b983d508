/*
 * Exposes one SQLite table, main, through a ContentProvider. Each row holds a type, a unique param
 * name that serves as the primary key, and a string value. The helper seeds default rows when the
 * database is first created: type 1 holds username, password, timezone and a random UUID, and type
 * 2 holds the setting names that FNSLocator.readSettingsParams reads. insert, replace, delete,
 * update and query all work on this single table whatever URI is passed. Writes notify observers
 * so cursors from query, which register for change notifications, can refresh.
 */
package com.elbero.version5.gcecvsix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

/***************************************************************************
   FNSDatabase.java - Local SQLite database for storing static app parameters
 **************************************************************************/

public class FNSDatabase extends ContentProvider
{

    private static final String       DATABASE_NAME = "elbero";
    private static final String       DB_MAIN_TABLE = "main";
    private static final int          DATABASE_VERSION = 2;

    /**
     * Created in onCreate; the database file itself is opened lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper            fnsDatabase;

    public class DatabaseHelper extends SQLiteOpenHelper {	
        DatabaseHelper(Context c) {
            super(c, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when the database file does not exist yet, so the defaults below are
            // written once per install.
            database.execSQL("CREATE TABLE "+DB_MAIN_TABLE+" (type int, param VARCHAR(32) PRIMARY KEY, value VARCHAR(128))");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(1,'username','')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(1,'password','')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(1,'timezone','')");
            UUID u = UUID.randomUUID();
            // Also publishes the new UUID in memory, so the app has an ID before any query reads
            // it back.
            V5GlobalVariables.APP_UUID = u.toString();
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(1,'UUID','"+u.toString()+"')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'networkRefreshTime','60')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'mobileTracking','1')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'movementReport','0')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'stoppedReport','20')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'movementFilter','10')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'overspeedLimit','0')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'distanceReport','100')");
            database.execSQL("INSERT INTO "+DB_MAIN_TABLE+" (type, param, value) VALUES(2,'metricSystem','KILOMETER')");
        }

        /**
         * Empty, so raising DATABASE_VERSION leaves the existing table and rows as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }    	    	
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // The URI is ignored. A null where clause deletes every row, and the return value is the
        // number of rows removed.
        SQLiteDatabase sqDB = fnsDatabase.getWritableDatabase();
        return sqDB.delete(DB_MAIN_TABLE, where, whereArgs);
    }

    /**
     * Not one of the ContentProvider operations, so ContentResolver calls cannot reach it; it must
     * be called on the provider object itself. It runs INSERT OR REPLACE, so a row whose param
     * already exists is deleted and re-added under a new row id.
     */
    public Uri replace(Uri uri, ContentValues values) {
        SQLiteDatabase sqDB = fnsDatabase.getWritableDatabase();
        long rowId = sqDB.replace(DB_MAIN_TABLE, null, values);
        // SQLiteDatabase returns -1 on failure, which ends in the SQLException below.
        if (rowId > 0)
        {
            Uri rowUri = ContentUris.withAppendedId(V5GlobalVariables.CONTENT_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row "+ uri);
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqDB = fnsDatabase.getWritableDatabase();
        // A second row with an existing param, for example inserting 'UUID' again after the seed,
        // breaks the primary key. insert then returns -1 and this method throws SQLException.
        long rowId = sqDB.insert(DB_MAIN_TABLE, null, values);
        if (rowId > 0)
        {
            Uri rowUri = ContentUris.withAppendedId(V5GlobalVariables.CONTENT_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row "+ uri);	
    }

    @Override
    public boolean onCreate() {
        fnsDatabase = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqliteQuery = new SQLiteQueryBuilder();
        sqliteQuery.setTables(DB_MAIN_TABLE);
        String orderBy;
        if (TextUtils.isEmpty(sortOrder))
        {
            // Default order is by param name, descending, in SQLite's binary collation. Lowercase
            // names such as 'username' therefore come before the uppercase 'UUID'.
            orderBy = "param DESC";
        }
        else
        {
            orderBy = sortOrder;
        }
        Cursor cursor = sqliteQuery.query(fnsDatabase.getReadableDatabase(), projection, selection, selectionArgs,
                null,null,orderBy
        );
        // Ties the cursor to the caller's URI, so a notifyChange on that URI marks it as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] selectionArgs) {
        int count;
        SQLiteDatabase localDB;
        localDB = fnsDatabase.getWritableDatabase();
        try
        {
            // A failing update is logged and reported as 0 rows; observers are still notified
            // below.
            count = localDB.update(DB_MAIN_TABLE, values, where, selectionArgs);
        }
        catch (RuntimeException e)
        {
            FNSV5Log.i("Error",e.getMessage());
            count = 0;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same MIME type for every URI.
        return "text/plain";
    }

}
