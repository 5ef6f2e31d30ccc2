/*
 * Callbacks the map fragment gets from its database task: start, then loaded locations.
 */
package com.lanbelix;

import com.lanbelix.common.core.NotificationLocationModel;

import java.util.ArrayList;

public interface NotificationLocationMapFragmentDbTaskObserver {
    void onCreateDbTask();

    void onCompleteDbTask(ArrayList<NotificationLocationModel> notificationLocations);
}
