/*
 * Opens the app's SQLite database and creates the earthquake, seismograph event and notification
 * location tables from their models' DDL.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SqlLiteClient extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "com.lanbelix.db";
    private static final int DATABASE_VERSION = 6;

    /**
     * Throws IllegalArgumentException instead of returning -1, so a wrong column name fails at
     * once rather than on a later cursor read.
     */
    public static int getColumnIndex(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("Unexpected value: " + columnName);
        }
        return index;
    }

    public SqlLiteClient(Context context) {
        super(context, DATABASE_NAME, null /* CursorFactory */, DATABASE_VERSION);
    }

    /**
     * Runs a raw query on the readable database; the caller owns the returned Cursor and must
     * close it. Synchronized so concurrent callers are serialised while the database is opened.
     */
    public synchronized Cursor executeQuery(String query, String[] args) {
        SQLiteDatabase database = getReadableDatabase();
        return database.rawQuery(query, args);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EarthquakeModel.toDdt());
        db.execSQL(SeismographEventModel.toDdt());
        db.execSQL(NotificationLocationModel.toDdt());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion || newVersion == 1) {
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "earthquakes"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "detections"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", "notification_locations"));
            onCreate(db);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
