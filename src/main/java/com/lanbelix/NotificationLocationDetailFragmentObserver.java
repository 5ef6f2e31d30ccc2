/*
 * Callbacks on the host activity: onUpdateFilter after each edit, and onDestroyFilter when remove
 * is pressed.
 */
package com.lanbelix;

import com.lanbelix.common.core.NotificationLocationModel;

public interface NotificationLocationDetailFragmentObserver {
    void onUpdateFilter(NotificationLocationModel model);

    void onDestroyFilter(NotificationLocationModel model);
}
