package com.lanbelix;

import android.database.sqlite.SQLiteDatabase;

import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.NotificationLocationModel;

import java.util.HashMap;

/**
 * Saves the fragment's notification locations off the UI thread, with no UI callbacks.
 */
public class NotificationLocationMapFragmentPersistTask extends AppFragmentTask {
    private final HashMap<String, NotificationLocationModel> notificationLocations;

    public NotificationLocationMapFragmentPersistTask(NotificationLocationMapFragment notificationLocationMapFragment, HashMap<String, NotificationLocationModel> notificationLocations) {
        super(notificationLocationMapFragment);
        this.notificationLocations = notificationLocations;
    }

    @Override
    public void onExecute() {
        // Replaces the whole table in one transaction, so removed places are dropped too.
        SQLiteDatabase database = getAppFragment().getApp().getSqLiteClient().getWritableDatabase();
        database.beginTransaction();
        database.delete(NotificationLocationModel.TABLE_NAME, null, null);
        for (NotificationLocationModel notificationLocation : notificationLocations.values())
            database.insert(NotificationLocationModel.TABLE_NAME, null, notificationLocation.toContentValues());
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public void onPreExecute() {
        // Do nothing...
    }

    @Override
    public void onPostExecute() {
        // Do nothing...
    }
}
