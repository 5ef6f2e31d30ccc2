/*
 * Carries the single NotificationLocationModel that the detail fragment edits. newInstance turns
 * it into the fragment's arguments, and the fragment reads it back through
 * getNotificationLocation.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.NotificationLocationModel;

public final class NotificationLocationDetailFragmentContext extends AppFragmentContext {
    private final NotificationLocationModel notificationLocation;

    public NotificationLocationDetailFragmentContext(NotificationLocationModel model) {
        notificationLocation = model;
    }

    public NotificationLocationModel getNotificationLocation() {
        return notificationLocation;
    }
}
