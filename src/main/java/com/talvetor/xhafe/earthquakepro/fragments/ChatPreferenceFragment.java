/*
 * Inflates the chat settings screen from its XML resource. When the nickname preference is
 * present, SettingsActivity keeps that preference's summary in step with its stored value.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;

public class ChatPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        setPreferencesFromResource(R.xml.pref_chat, rootKey);

        Preference nickname = findPreference(getString(R.string.KEY_NICKNAME));

        if (nickname != null)
            SettingsActivity.bindPreferenceSummaryToValue(nickname);
    }
}
