package com.lanbelix;

import com.lanbelix.common.core.AppFragmentContext;

/**
 * Data container for {@link com.lanbelix.PreferenceFragment}.
 */
public final class PreferenceFragmentContext extends AppFragmentContext {

    /**
     * The settings sections in display order, as {@link PreferenceScreenFragmentFactory} types.
     */
    private final int[] types = {
            PreferenceScreenFragmentFactory.TYPE_DATA_AND_UPDATE,
            PreferenceScreenFragmentFactory.TYPE_INTERFACE,
            PreferenceScreenFragmentFactory.TYPE_BEHAVIOUR,
            PreferenceScreenFragmentFactory.TYPE_NOTIFICATION
    };

    /**
     * The title of each section, in the order of types.
     */
    private final int[] titles = {
            R.string.data_and_updates,
            R.string.user_interface,
            R.string.behaviour,
            R.string.notifications
    };

    public int[] getTypes() {
        return types;
    }

    public int[] getTitles() {
        return titles;
    }
}
