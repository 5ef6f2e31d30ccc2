/*
 * Saves the activity's notification-location list through NotificationLocationModel.persist in
 * onExecute and reports nothing before or after.
 */
package com.lanbelix.notifications;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.NotificationLocationModel;

public class NotificationLocationActivityPersistTask extends AppActivityTask {

    public NotificationLocationActivityPersistTask(NotificationLocationActivity notificationLocationActivity)
    {
        super(notificationLocationActivity);
    }

    @Override
    public void onPreExecute() {
        //do nothing
    }

    @Override
    public void onExecute() {
        // The list is fetched when the task runs, so what is saved is the activity's list at that
        // moment, not a copy taken in onStop.
        final NotificationLocationActivity notificationLocationActivity=(NotificationLocationActivity)getAppActivity();
        NotificationLocationModel.persist(notificationLocationActivity, notificationLocationActivity.
                getNotificationLocations());
    }

    @Override
    public void onPostExecute() {
        //do nothing
    }
}
