/*
 * Turns an integer type into a new preference fragment. The four TYPE_ constants select the
 * data-and-update, interface, behaviour or notification screen, and any other value throws
 * IllegalStateException.
 */
package com.lanbelix;

import androidx.preference.PreferenceFragmentCompat;

public final class PreferenceFragmentFactory {

    /**
     * These static fields are not final, so assigning a new value to one changes which number
     * create matches.
     */
    public static int TYPE_FRAGMENT_DATA_AND_UPDATE = 0;
    public static int TYPE_FRAGMENT_INTERFACE = 1;
    public static int TYPE_FRAGMENT_BEHAVIOUR = 2;
    public static int TYPE_FRAGMENT_NOTIFICATION = 3;

    public static PreferenceFragmentCompat create(int type) {
        if (type == TYPE_FRAGMENT_DATA_AND_UPDATE) {
            return new PreferenceDataAndUpdateFragment();
        } else if (type == TYPE_FRAGMENT_INTERFACE) {
            return new PreferenceInterfaceFragment();
        } else if (type == TYPE_FRAGMENT_BEHAVIOUR) {
            return new PreferenceBehaviourFragment();
        } else if (type == TYPE_FRAGMENT_NOTIFICATION) {
            return new PreferenceNotificationFragment();
        } else throw new IllegalStateException("Unexpected value: " + type);
    }
}
