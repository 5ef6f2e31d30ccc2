package com.lanbelix.common.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Handles interactions with the SqLite Database.
 */
public final class SqLiteClient extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "com.lanbelix.db";
    /**
     * Raising this version runs onUpgrade, which drops and recreates every table and discards all
     * stored rows.
     */
    private final static int DATABASE_VERSION = 6;

    /**
     * Retrieves the column index for the given column name.
     *
     * @param cursor     Cursor object from which the column index is extracted.
     * @param columnName String denoting the name of the column, to extract the index of.
     * @return Int denoting the column index.
     */
    public static int getColumnIndex(Cursor cursor, String columnName) {
        // Throws instead of returning -1 so a missing column fails at lookup, not at a later
        // cursor read.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Unexpected value: " + columnName);
        }
        return columnIndex;
    }

    public SqLiteClient(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Hook method upon successful creation of the SqLite database.
     *
     * @param database Database that is being created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        String createEarthquakesTableQuery = EarthquakeModel.toDdt();
        String createDetectionTableQuery = SeismographEventModel.toDdt();
        String createLocationsTableQuery = NotificationLocationModel.toDdt();
        // All three tables are created in one pass. onUpgrade relies on this to rebuild everything
        // it dropped.
        database.execSQL(createEarthquakesTableQuery);
        database.execSQL(createDetectionTableQuery);
        database.execSQL(createLocationsTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Destructive upgrade: drop all tables and recreate them.
        if (newVersion == 1 || newVersion > oldVersion) {
            // These literal table names must match the names the models create. Otherwise the old
            // table survives and onCreate fails because that table already exists.
            String deleteEarthquakesTableQuery = String.format("DROP TABLE IF EXISTS %s", "earthquakes");
            String deleteDetectionTableQuery = String.format("DROP TABLE IF EXISTS %s", SeismographEventModel.TABLE_NAME);
            String deleteLocationsTableQuery = String.format("DROP TABLE IF EXISTS %s", "notification_locations");
            database.execSQL(deleteEarthquakesTableQuery);
            database.execSQL(deleteDetectionTableQuery);
            database.execSQL(deleteLocationsTableQuery);
            onCreate(database);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the open database when this helper is garbage collected.
        close();
        super.finalize();
    }
}
