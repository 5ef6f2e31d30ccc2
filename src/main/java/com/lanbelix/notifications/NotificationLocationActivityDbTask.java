/*
 * Loads the saved notification locations in onExecute and reports the start and the completion to
 * the owning activity on the UI thread, through its observer interface.
 */
package com.lanbelix.notifications;

import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.NotificationLocationModel;

import java.util.ArrayList;

public class NotificationLocationActivityDbTask extends AppActivityTask {
    /**
     * Filled during onExecute and handed over in onPostExecute; the activity copies the contents
     * into its own list.
     */
    protected final ArrayList<NotificationLocationModel> notificationLocations;

    public NotificationLocationActivityDbTask(NotificationLocationActivity notificationLocationActivity)
    {
        super(notificationLocationActivity);
        this.notificationLocations=new ArrayList<>(10);
    }

    @Override
    public void onPreExecute() {
        // The cast relies on the activity implementing NotificationLocationActivityDbTaskObserver,
        // which the constructor's parameter type ensures.
        runOnUiThread(()->
                ((NotificationLocationActivityDbTaskObserver)getAppActivity()).onDbTaskStarted() );
    }

    @Override
    public void onExecute() {
        this.notificationLocations.addAll(NotificationLocationModel.getNotificationLocations(getAppActivity()));
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(()->
                ((NotificationLocationActivityDbTaskObserver)getAppActivity()).onDbTaskCompleted(this.notificationLocations));
    }
}
