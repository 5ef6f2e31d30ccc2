/*
 * Loads the data-and-updates preference screen, configures its magnitude seek bar, links the
 * merge-order entry to StrategyActivity, and shows the app cache size in the clear-cache entry's
 * title. The cache work runs on a background thread. That thread may first empty the cache
 * directory, then sums the file sizes recursively and posts the formatted total back to the UI
 * thread. The task runs once without clearing when the view is created, and again with clearing on
 * every click.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;
import com.talvetor.xhafe.earthquakepro.activities.StrategyActivity;
import com.talvetor.xhafe.earthquakepro.preferences.SeekBarPreference;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * This fragment shows Data and Updates preferences only.
 */
public class DataAndUpdatesPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.pref_data_and_updates, rootKey);
    }

    /**
     * The preferences exist here because PreferenceFragmentCompat calls onCreatePreferences before
     * onCreateView; before that, findPreference would find nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SeekBarPreference mSeekBar;
        mSeekBar = (SeekBarPreference) findPreference(getString(R.string.magnitude_key));
        // The range 0 to 70, the default 25 and the "+" suffix are set in code each time the view
        // is created.
        mSeekBar.setMin(0);
        mSeekBar.setMax(70);
        mSeekBar.setDefault(25);
        mSeekBar.setSuffix("+");
        SettingsActivity.bindPreferenceSummaryToSet(findPreference(getString(R.string.providers)));
        final Preference mergeOrder = this.findPreference("MERGEORDER");
        // Returns false after starting StrategyActivity, so the click is not reported as handled.
        mergeOrder.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(this.getActivity(), StrategyActivity.class);
            startActivity(intent);
            return false;
        });
        final Preference clearCachePreference = findPreference(getString(R.string.clearcache));
        // Clears the cache, then re-measures it; returning true reports the click as handled.
        clearCachePreference.setOnPreferenceClickListener(preference -> {
            getCacheSizeTask(clearCachePreference, true);
            return true;
        });
        // Initial measurement without clearing, so the title shows the current size when the
        // screen opens.
        getCacheSizeTask(clearCachePreference, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sums the lengths of all files under dir, descending into subdirectories. A missing directory
     * gives 0, and a directory whose listFiles returns null adds nothing. For example, files of
     * 100 and 200 bytes plus a subfolder holding a 50-byte file give 350.
     */
    private static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File aFileList : fileList) {
                    // Recursive call if it's a directory
                    if (aFileList.isDirectory()) {
                        result += dirSize(aFileList);
                    } else {
                        // Sum the file size in bytes
                        result += aFileList.length();
                    }
                }
            }
        }
        return result; // return the directory size
    }

    private void setSummary(Preference p, String s) {
        // When the preference or the size is null, or the fragment has left its activity, the
        // title is left unchanged. The size goes into the title, not the summary.
        if (p != null && s != null && isAdded()) {
            String info = getString(R.string.clear_cache) + " (" + s + ")";
            p.setTitle(info);
        }
    }

    private void getCacheSizeTask(Preference p, boolean isParse) {
        // Runs off the UI thread because both the walk and the deletion touch the disk.
        new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                File cacheDir = (getActivity()).getCacheDir();
                // Clears only when isParse is true. If cleaning throws, the stack trace is printed
                // and the size is still measured, so the title shows whatever remains.
                if (cacheDir != null && cacheDir.isDirectory() && isParse) {
                    try {
                        FileUtils.cleanDirectory(cacheDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long size = dirSize(cacheDir);
                // commons-io rounds down to whole units, so 2,500,000 bytes becomes "2 MB".
                final String sizeString = FileUtils.byteCountToDisplaySize(size);
                // The preference title is changed on the UI thread; setSummary checks that the
                // fragment is still added.
                activity.runOnUiThread(() -> {
                    setSummary(p, sizeString);
                });
            }
        }).start();
    }
}
