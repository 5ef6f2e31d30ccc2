/*
 * Data-and-updates settings screen. onCreateView runs after onCreatePreferences has inflated the
 * XML, and it sets up the magnitude seek bar, binds the providers summary, opens StrategyActivity
 * from the merge-order entry and wires the clear-cache entry. Cache work runs on a background
 * thread that can empty the activity cache directory, sums its size and posts the result back as
 * that entry's title.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.strategy.StrategyActivity;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class PreferenceDataAndUpdatesFragment extends PreferenceFragmentCompat {

    public PreferenceDataAndUpdatesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences already exist here because PreferenceFragmentCompat calls
        // onCreatePreferences from onCreate, before onCreateView.
        PreferenceSeekBar magnitude = findPreference(getString(R.string.magnitude_key));
        magnitude.setMin(0);
        // Decimal mode is on by default, so values show as tenths: 0..70 becomes 0.0..7.0, and the
        // default 25 shows as 2.5 before the "+" suffix.
        magnitude.setMax(70);
        magnitude.setDefault(25);
        magnitude.setSuffix("+");

        PreferenceActivity.bindPreferenceSummaryToSet(findPreference(getString(R.string.providers)));

        Preference mergeOrder = findPreference("MERGEORDER");
        mergeOrder.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), StrategyActivity.class);
            startActivity(intent);
            return false;
        });

        Preference clear_cache = findPreference(getString(R.string.clearcache));
        clear_cache.setOnPreferenceClickListener(preference -> {
            getCacheSizeTask(clear_cache, true);
            return true;
        });

        // Measures once when the view is created, without clearing, so the title shows the current
        // cache size.
        getCacheSizeTask(clear_cache, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sums file lengths under dir recursively. A missing dir gives 0, and a null listFiles result
     * adds nothing.
     */
    private static long dirSize(File dir) {

        long result = 0;
        if (!dir.exists())
            return result;

        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    result += dirSize(aFileList);
                } else {
                    result += aFileList.length();
                }
            }
        }
        return result;
    }

    private void setSummary(Preference preference, String result) {
        // A fragment that has left its activity while the size was measured keeps its title.
        if (preference != null && result != null && isAdded())
            preference.setTitle(getString(R.string.clear_cache) + " (" + result + ")");
    }

    private void getCacheSizeTask(Preference preference, boolean clear) {
        new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                File f = getActivity().getCacheDir();
                if (f !=null && f.isDirectory() && clear) {
                    try {
                        // Deletes the directory's contents but keeps the directory itself; a
                        // failure is printed, and the size is still measured afterwards.
                        FileUtils.cleanDirectory(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // byteCountToDisplaySize rounds down to whole units, so 1,536,000 bytes becomes "1
                // MB".
                String size = FileUtils.byteCountToDisplaySize(dirSize(f));
                activity.runOnUiThread(() -> setSummary(preference, size));
            }
        }).start();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_data_and_updates, rootKey);
    }
}
