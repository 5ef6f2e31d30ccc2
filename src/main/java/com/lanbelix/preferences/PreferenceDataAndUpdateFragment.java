package com.lanbelix.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class PreferenceDataAndUpdateFragment extends PreferenceFragmentCompat {

    /**
     * @see PreferenceFragmentCompat#onCreatePreferences(Bundle, String)
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_data_and_update, rootKey);
    }

    /**
     * @see PreferenceFragmentCompat#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Handle seek bar
        PreferenceSeekBar magnitudeSeekBar = (PreferenceSeekBar) this.findPreference(getString(R.string.magnitude_key));
        // findPreference works here because onCreatePreferences has already run during onCreate,
        // before onCreateView.
        magnitudeSeekBar.setMin(0);
        magnitudeSeekBar.setMax(70);
        magnitudeSeekBar.setDefault(25);
        magnitudeSeekBar.setSuffix("+");

        final Preference clearCachePreference = findPreference(getString(R.string.clearcache));

        // Add clear cache preferences handler
        clearCachePreference.setOnPreferenceClickListener(preference -> {
            // Clears the cache and then re-measures it, so the title shows what remains.
            getCacheSizeTask(clearCachePreference, true);
            return true;
        });

        // On open, only measures the cache; nothing is deleted.
        getCacheSizeTask(clearCachePreference, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sums file sizes recursively. A missing directory counts as 0, and a listFiles failure (null)
     * adds nothing for that level.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if(fileList != null) {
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
        return 0;
    }

    /**
     * Helper method responsible for updating the clear cache
     * title in the preference with the correct cache size
     * @param preference Preference to update
     * @param cacheSize String representating the cache size
     */
    private void setSummary(Preference preference, String cacheSize) {
        // A fragment that has left its activity while the size was measured keeps its title.
        if(preference != null && cacheSize != null && isAdded()) {
            String text = getString(R.string.clear_cache) + " (" + cacheSize + ")";
            preference.setTitle(text);
        }
    }

    /**
     * Helper method that runs on a separate thread and calculated
     * the cache size of the app
     * @param preference Preference responsible for updating the title
     * @param clearData boolean, if set to true will clear the cache
     */
    private void getCacheSizeTask(final Preference preference, final boolean clearData) {
        // Start a new thread to remove cache and get cache size
        Thread thread = new Thread(() -> {
            Activity activity = getActivity();

            if(activity != null) {
                // Runs off the main thread, so file I/O does not block the UI.
                File cacheDir = getActivity().getCacheDir();

                if (cacheDir != null && cacheDir.isDirectory() && clearData) {
                    try {
                        // A failed clean is only printed; the size is still measured and shown.
                        FileUtils.cleanDirectory(cacheDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                long size = dirSize(cacheDir);
                // byteCountToDisplaySize rounds down to a whole unit, e.g. 1536 bytes shows as "1
                // KB".
                final String cacheSize = FileUtils.byteCountToDisplaySize(size);

                // The title is a UI change, so it is posted back to the main thread.
                activity.runOnUiThread(() -> setSummary(preference, cacheSize));
            }
        });

        // Start the thread
        thread.start();
    }

}
