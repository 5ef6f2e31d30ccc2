/*
 * Maps an integer code to a new preference screen fragment; the four constants are the accepted
 * codes, and any other value raises IllegalArgumentException.
 */
package com.lanbelix;

public final class PreferenceScreenFragmentFactory {
    public static int TYPE_INTERFACE = 1;
    public static int TYPE_BEHAVIOUR = 2;
    public static int TYPE_NOTIFICATION = 3;
    public static int TYPE_DATA_AND_UPDATE = 0;

    public static PreferenceScreenFragment create(int type) {
        // For example, create(0) returns the data and update screen, since TYPE_DATA_AND_UPDATE is
        // 0, while create(5) matches no branch and throws.
        if (type == TYPE_DATA_AND_UPDATE) {
            return new PreferenceScreenDataAndUpdateFragment();
        } else if (type == TYPE_INTERFACE) {
            return new PreferenceScreenInterfaceFragment();
        } else if (type == TYPE_BEHAVIOUR) {
            return new PreferenceScreenBehaviourFragment();
        } else if (type == TYPE_NOTIFICATION) {
            return new PreferenceScreenNotificationFragment();
        } else {
            throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }
}
