/*
 * Behaviour settings section loaded from its XML resource; the nickname preference is bound so its
 * summary shows the stored value.
 */
package com.lanbelix;

import android.os.Bundle;

public final class PreferenceScreenBehaviourFragment extends PreferenceScreenFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_screen_preference_behaviour, rootKey);
        bindPreferenceSummaryToValue(findPreference(getString(R.string.KEY_NICKNAME)));
    }
}
