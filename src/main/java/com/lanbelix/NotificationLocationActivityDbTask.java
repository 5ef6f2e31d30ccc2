/*
 * Loads the stored notification locations in the background and returns them to the activity.
 * onPreExecute and onPostExecute call the activity's NotificationLocationActivityDbTaskObserver
 * methods on the UI thread, while onExecute fills the list.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.NotificationLocationModel;

import java.util.ArrayList;

public class NotificationLocationActivityDbTask extends AppActivityTask {
    /**
     * The initial capacity of 10 only presizes the list, which grows as needed. This same list
     * object is passed to onCompleteDbTask, so the observer receives the task's list itself.
     */
    protected final ArrayList<NotificationLocationModel> notificationLocations = new ArrayList<>(10);

    public NotificationLocationActivityDbTask(NotificationLocationActivity notificationLocationActivity) {
        super(notificationLocationActivity);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((NotificationLocationActivityDbTaskObserver) getAppActivity()).onCreateDbTask());
    }

    @Override
    public void onExecute() {
        notificationLocations.addAll(NotificationLocationModel.getNotificationLocations(getAppActivity()));
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(() -> ((NotificationLocationActivityDbTaskObserver) getAppActivity()).onCompleteDbTask(notificationLocations));
    }
}
