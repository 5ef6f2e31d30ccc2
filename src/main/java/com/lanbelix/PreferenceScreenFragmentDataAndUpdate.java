/*
 * Settings screen for data and updates. It loads its preferences from XML, configures the
 * magnitude slider, and turns the clear-cache entry into an action whose title shows the current
 * cache size. The size is measured on a background thread and posted back to the UI thread. A
 * click first empties the cache directory on that thread and then measures it again.
 */
package com.lanbelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.lanbelix.common.widget.PreferenceSeekBar;

import java.io.File;

import org.apache.commons.io.FileUtils;

public final class PreferenceScreenFragmentDataAndUpdate extends PreferenceScreenFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_screen_preference_data_and_update, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceSeekBar pSeekBar = (PreferenceSeekBar) findPreference(getString(R.string.magnitude_key));
        pSeekBar.setMin(0);
        pSeekBar.setMax(70);
        pSeekBar.setDefault(25);
        pSeekBar.setSuffix("+");
        Preference myPref = findPreference(getString(R.string.clearcache));
        myPref.setOnPreferenceClickListener(preference -> {
            getCacheSizeTask(myPref, true);
            return true;
        });
        // Runs once when the view is built, so the title shows the size before any click.
        getCacheSizeTask(myPref, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sums file lengths recursively. A missing directory gives 0, and a null listFiles result adds
     * nothing. For example, a 100-byte file plus a subdirectory holding a 50-byte file gives 150.
     */
    private static long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        result += dirSize(file);
                    } else {
                        result += file.length();
                    }
                }
            }
            return result;
        }
        return 0;
    }

    /**
     * A null preference or size, or a fragment that has left its activity, leaves the title
     * unchanged.
     */
    private void setSummary(Preference myPref, String size) {
        if (myPref != null && size != null && isAdded())
            myPref.setTitle(getString(R.string.clear_cache) + " (" + size + ")");
    }

    private void getCacheSizeTask(Preference myPref, boolean clearCache) {
        // Optionally clears the cache directory, then shows its size in the title.
        Thread thread = new Thread(() -> {
            // The fragment may have detached before the thread runs, in which case getActivity is
            // null and nothing happens.
            Activity activity = getActivity();
            if (activity != null) {

                File dir = activity.getCacheDir();

                // cleanDirectory removes the contents but keeps the directory itself. A failure is
                // only printed, and the size is still measured, so the title shows whatever
                // remains.
                if (dir != null && dir.isDirectory() && clearCache) {
                    try {
                        FileUtils.cleanDirectory(dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String size = FileUtils.byteCountToDisplaySize(dirSize(dir));
                // The preference title must be changed on the UI thread. setSummary then drops the
                // update if the fragment is no longer added.
                activity.runOnUiThread(() -> setSummary(myPref, size));
            }
        });
        thread.start();
    }
}
