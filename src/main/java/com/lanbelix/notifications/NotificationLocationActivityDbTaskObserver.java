/*
 * Callbacks through which NotificationLocationActivityDbTask reports the start and end of loading
 * saved locations.
 */
package com.lanbelix.notifications;

import com.lanbelix.common.core.NotificationLocationModel;

import java.util.ArrayList;

public interface NotificationLocationActivityDbTaskObserver {
    void onDbTaskStarted();

    void onDbTaskCompleted(ArrayList<NotificationLocationModel> notificationLocationModels);
}
