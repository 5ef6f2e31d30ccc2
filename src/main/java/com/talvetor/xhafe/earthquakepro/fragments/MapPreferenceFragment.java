/*
 * Sets up the map settings screen. After the XML is inflated, onCreateView gives the marker size,
 * result limit and zoom sliders their ranges and defaults, and wires the clear cache entry.
 * getCacheSizeTask runs on a background thread: it may empty the activity's cache directory, then
 * measures it with the recursive dirSize and posts a readable size back to the UI thread. There,
 * setSummary writes that size into the entry's title. The size is measured once when the view is
 * created and again after each clean.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.preferences.ImageSeekBarPreference;
import com.talvetor.xhafe.earthquakepro.preferences.SeekBarPreference;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MapPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.pref_map, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SeekBarPreference slider = (SeekBarPreference) findPreference(getString(R.string.GLOBE_MARKER_SIZE));

        if (slider != null) {
            slider.setMax(90);
            slider.setMin(10);
            slider.setDefault(40);
        }

        SeekBarPreference sliderlimit = (SeekBarPreference) findPreference(getString(R.string.results_limit_key));

        if (sliderlimit != null) {
            sliderlimit.setDecimal(false);
            sliderlimit.setMin(10);
            sliderlimit.setMax(1990);
            sliderlimit.setDefault(500);
        }

        ImageSeekBarPreference sliderzoomin = (ImageSeekBarPreference) findPreference(getString(R.string.zoom_in_level_key));

        if (sliderzoomin != null) {
            sliderzoomin.setMin(8);
            sliderzoomin.setMax(16);
            sliderzoomin.setDefault(12);
        }

        ImageSeekBarPreference sliderzoomout = (ImageSeekBarPreference) findPreference(getString(R.string.zoom_out_level_key));

        if (sliderzoomout != null) {
            sliderzoomout.setMin(0);
            sliderzoomout.setMax(8);
            sliderzoomout.setDefault(4);
        }

        Preference cleanCache = findPreference(getString(R.string.clearcache));

        if (cleanCache != null)
            cleanCache.setOnPreferenceClickListener(preference -> {

                getCacheSizeTask(cleanCache, true);

                // Returning true marks the click as handled, and the title is refreshed with the
                // post-clean size when the thread finishes.
                return true;
            });

        // Called even when the entry is missing, in which case setSummary drops the result because
        // the preference is null.
        getCacheSizeTask(cleanCache, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sums file lengths in bytes through every level of subfolders. For example, a folder holding
     * a 100-byte file and a subfolder with a 50-byte file gives 150. A missing path gives 0, and a
     * folder whose listing returns null counts as empty.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {

            long result = 0;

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
            return result; // return the file size
        }
        return 0;
    }

    private void setSummary (final Preference pref, final String size){
        // A fragment that has left its activity while the size was measured keeps its title.
        if (pref != null && size != null && isAdded())
            pref.setTitle(getString(R.string.clear_cache) + " (" + size + ")");
    }

    private void getCacheSizeTask(final Preference pref, final boolean clean) {

        new Thread(() -> {

            // The activity is read on the worker thread, and if the fragment has none by then,
            // nothing is cleaned or measured.
            Activity activity = getLifecycleActivity();

            if (activity != null) {

                File cacheDir = activity.getCacheDir();

                if (cacheDir != null && cacheDir.isDirectory()) {

                    if (clean)
                        try {
                            FileUtils.cleanDirectory(cacheDir);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    // byteCountToDisplaySize rounds down to whole units, so 1536 bytes shows as 1
                    // KB.
                    final String size = FileUtils.byteCountToDisplaySize(dirSize(cacheDir));

                    // Views must be changed on the UI thread, so the title update is posted there.
                    activity.runOnUiThread(() -> setSummary(pref, size));
                }
            }
        }).start();
    }
}
