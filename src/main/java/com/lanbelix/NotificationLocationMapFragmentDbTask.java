/*
 * Loads every row of the notification location table into a list and hands it to the owning
 * fragment, which must implement NotificationLocationMapFragmentDbTaskObserver. onPreExecute posts
 * onCreateDbTask to the UI thread. onExecute fills the list. onPostExecute posts the same list
 * instance, not a copy, to onCompleteDbTask.
 */
package com.lanbelix;

import android.database.Cursor;

import com.lanbelix.common.core.AppFragmentTask;
import com.lanbelix.common.core.NotificationLocationModel;

import java.util.ArrayList;

/**
 * Loads the stored notification locations and hands them to the fragment, which must implement the
 * db task observer.
 */
public class NotificationLocationMapFragmentDbTask extends AppFragmentTask {
    /**
     * Filled only by onExecute; the capacity of 10 is just a starting size and the list grows as
     * rows are read.
     */
    protected final ArrayList<NotificationLocationModel> notificationLocations = new ArrayList<>(10);

    public NotificationLocationMapFragmentDbTask(NotificationLocationMapFragment notificationLocationMapFragment) {
        super(notificationLocationMapFragment);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((NotificationLocationMapFragmentDbTaskObserver) getAppFragment()).onCreateDbTask());
    }

    @Override
    public void onExecute() {
        // A query with all null arguments reads every column of every row, in no requested order.
        Cursor cursor = getAppFragment().getApp().getSqLiteClient().getReadableDatabase()
                .query(NotificationLocationModel.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext())
            notificationLocations.add(new NotificationLocationModel(cursor));
        cursor.close();
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((NotificationLocationMapFragmentDbTaskObserver) getAppFragment()).onCompleteDbTask(notificationLocations));
    }
}
