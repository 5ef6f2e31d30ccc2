/*
 * Shows the map settings screen, sets the ranges and defaults of its seek bars and shows the size
 * of the app's cache directory in the clear-cache title. getCacheSizeTask runs on a worker thread.
 * When asked, it first empties the cache directory, then sums the remaining bytes with the
 * recursive dirSize and posts a readable size to setSummary on the UI thread. It runs once when
 * the view is created and again, with clearing, on each click of the clear-cache entry.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MapPreferenceFragment extends PreferenceFragmentCompat {

    //region Layout Methods
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_map, rootKey);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Globe marker size ranges from 10 to 90, with 40 as the default.
        SeekBarPreference seekBarGlobe = (SeekBarPreference) findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        if (seekBarGlobe != null) {
            seekBarGlobe.setMax(90);
            seekBarGlobe.setMin(10);
            seekBarGlobe.setDefault(40);
        }

        // The results limit uses whole numbers from 10 to 1990, with 500 as the default.
        SeekBarPreference seekBarPreference = (SeekBarPreference) findPreference(getString(R.string.results_limit_key));
        if (seekBarPreference != null) {
            seekBarPreference.setDecimal(false);
            seekBarPreference.setMin(10);
            seekBarPreference.setMax(1990);
            seekBarPreference.setDefault(500);
        }

        // The zoom-in range (8–16, default 12) and the zoom-out range (0–8, default 4) meet at
        // level 8.
        ImageSeekBarPreference imageSeekBarPreferenceZoomIn = (ImageSeekBarPreference) findPreference(getString(R.string.zoom_in_level_key));
        if (imageSeekBarPreferenceZoomIn != null) {
            imageSeekBarPreferenceZoomIn.setMin(8);
            imageSeekBarPreferenceZoomIn.setMax(16);
            imageSeekBarPreferenceZoomIn.setDefault(12);
        }

        ImageSeekBarPreference imageSeekBarPreferenceZoomOut = (ImageSeekBarPreference) findPreference(getString(R.string.zoom_out_level_key));
        if (imageSeekBarPreferenceZoomOut != null) {
            imageSeekBarPreferenceZoomOut.setMin(0);
            imageSeekBarPreferenceZoomOut.setMax(8);
            imageSeekBarPreferenceZoomOut.setDefault(4);
        }

        final Preference clearCache = findPreference(getString(R.string.clearcache));
        if (clearCache != null) {
            clearCache.setOnPreferenceClickListener(preference -> {
                getCacheSizeTask(clearCache, true);
                return true;
            });
        }

        // Measures the cache once without clearing it. A null preference is tolerated, because
        // setSummary ignores it.
        getCacheSizeTask(clearCache, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    //endregion

    //region Helper Methods
    private static long dirSize(File dir) {
        // A missing directory, or one whose listing fails, adds 0. Subdirectories are added
        // recursively, and plain files add their length in bytes.
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    // Recursive call if it's a directory
                    if (file.isDirectory()) {
                        result += dirSize(file);
                    } else {
                        // Sum the file size in bytes
                        result += file.length();
                    }
                }
            }
        }
        return result; // return the file size
    }

    private void setSummary(Preference preference, String size) {
        // A fragment that has left its activity while the size was measured keeps its title.
        if (preference != null && size != null && isAdded()) {
            String title = getString(R.string.clear_cache);
            preference.setTitle(title + " (" + size + ")");
        }
    }

    private void getCacheSizeTask(Preference pref, boolean clear) {
        new Thread(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                File dir = activity.getCacheDir();
                // Clears the directory only on a click. A failed clean is printed, and the size is
                // still measured afterwards.
                if (dir != null && dir.isDirectory() && clear) {
                    try {
                        FileUtils.cleanDirectory(dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (dir != null) {
                    // byteCountToDisplaySize rounds down to whole units, so 1,572,864 bytes shows
                    // as "1 MB".
                    String size = FileUtils.byteCountToDisplaySize(dirSize(dir));
                    activity.runOnUiThread(() -> setSummary(pref, size));
                }
            }
        }).start();
    }
    //endregion

}
