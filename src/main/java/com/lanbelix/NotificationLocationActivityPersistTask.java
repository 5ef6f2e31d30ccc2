/*
 * Persists the activity's current notification locations in the background through
 * NotificationLocationModel.persist. Unlike the load task, it sends no start or completion
 * callback, so the activity is not told when the write finishes.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.NotificationLocationModel;

public class NotificationLocationActivityPersistTask extends AppActivityTask {
    public NotificationLocationActivityPersistTask(NotificationLocationActivity notificationLocationActivity) {
        super(notificationLocationActivity);
    }

    @Override
    public void onExecute() {
        NotificationLocationActivity notificationLocationActivity = (NotificationLocationActivity) getAppActivity();
        NotificationLocationModel.persist(notificationLocationActivity, notificationLocationActivity.getNotificationLocations());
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
