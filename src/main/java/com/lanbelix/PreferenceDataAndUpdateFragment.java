/*
 * Builds the data-and-update screen: it sets the magnitude seek bar's range, default and suffix,
 * and wires up the clear-cache preference. The cache work runs on a background thread. That thread
 * can empty the activity's cache directory, then measures what remains with the recursive dirSize.
 * It posts the formatted size back to the UI thread, where setSummary writes it into the
 * preference title. The size is measured once when the view is created and again after each click.
 */
package com.lanbelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.common.widget.PreferenceSeekBar;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class PreferenceDataAndUpdateFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_data_and_update, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The preferences are already inflated at this point because onCreatePreferences runs
        // earlier, during onCreate.
        PreferenceSeekBar seekBarPreference = findPreference(getString(R.string.magnitude_key));
        seekBarPreference.setMin(0);
        seekBarPreference.setMax(70);
        seekBarPreference.setDefault(25);
        seekBarPreference.setSuffix("+");

        Preference clearCache = findPreference(getString(R.string.clearcache));
        clearCache.setOnPreferenceClickListener((Preference pref) -> {
            // Returning true marks the click as handled; with clear set, the task empties the
            // cache and then measures it again.
            getCacheSizeTask(pref, true);
            return true;
        });
        getCacheSizeTask(clearCache, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adds up file lengths recursively. A missing directory or a null listing adds 0. For example,
     * files of 100 and 200 bytes plus a subfolder holding 50 bytes give 350.
     */
    private static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                 for (File file : fileList) {
                    if (file.isDirectory()) {
                        result += dirSize(file);
                    }
                    else result += file.length();
                 }
            }
        }
        return result;
    }

    /**
     * Writes the size into the title, not the summary. A null preference or size, or a fragment
     * that has left its activity, leaves it unchanged.
     */
    private void setSummary(Preference preference, String size) {
        if (preference != null && size != null && isAdded()) {
            preference.setTitle(getString(R.string.clear_cache) + " (" + size + ")");
        }
    }

    private void getCacheSizeTask(Preference clearCache, boolean clear) {
        new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                File cacheDirectory = getActivity().getCacheDir();
                if (cacheDirectory != null) {
                    if (cacheDirectory.isDirectory()) {
                        if (clear) {
                            try {
                                FileUtils.cleanDirectory(cacheDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The size is measured whether or not clearing ran or succeeded, so the title
                // shows what is actually left in the cache.
                String size = FileUtils.byteCountToDisplaySize(dirSize(cacheDirectory));
                // Views may only be changed on the UI thread. setSummary checks isAdded again
                // because the fragment may have been detached while the thread was running.
                activity.runOnUiThread(() -> setSummary(clearCache, size));
            }
        }).start();
    }
}
