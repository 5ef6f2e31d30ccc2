package com.lanbelix;

import com.lanbelix.common.core.NotificationLocationModel;

/**
 * Implemented by the host activity of {@link NotificationLocationMapFragment}.
 */
public interface NotificationLocationMapFragmentObserver {
    void onToggleControls();

    void onCreateFilter(NotificationLocationModel notificationLocationModel);
}
