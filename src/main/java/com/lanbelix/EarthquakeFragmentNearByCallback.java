/*
 * Handles the second response of the nearby lookup. It parses a JSON array into NearBy objects and
 * rewrites each distance string as a formatted number plus a unit suffix chosen by the stored unit
 * preference. It then passes the list to the fragment's onNearBiesReceived through runOnUiThread.
 * The formatter and the preference store both come from the fragment's activity.
 */
package com.lanbelix;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragmentCallback;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.nearby.NearBy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EarthquakeFragmentNearByCallback extends AppFragmentCallback {
    public EarthquakeFragmentNearByCallback(final EarthquakeFragment appFragment) {
        super(appFragment);
    }

    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.d("Response code", String.valueOf(response.code()));
            // A non-success code ends here, and the fragment receives nothing for this request.
            response.close();
            return;
        }

        final EarthquakeFragment earthquakeFragment = (EarthquakeFragment) getAppFragment();
        final AppActivity appActivity = earthquakeFragment.getAppActivity();
        final DecimalFormatter decimalFormatter = appActivity.newDecimalFormatter();
        final SharedPreferences sharedPreferences = appActivity.getSharedPreferences();

        // The TypeToken carries the generic List<NearBy> type to the parser.
        final ArrayList<NearBy> nearBies = JsonParser.getInstance().fromJson(response.body().string(), new TypeToken<List<NearBy>>() {
        }.getType());

        // Raw distances are kilometre strings and are overwritten in place before display.
        for (final NearBy n : nearBies) {
            if (sharedPreferences.isUnitKm()) {
                n.setDistance(decimalFormatter.format(Double.parseDouble(n.getDistance())) + " " + "km");
            } else {
                // Dividing by 1.60934 km per mile turns a raw 16.0934 into 10 before formatting,
                // then "mi" is appended.
                n.setDistance(decimalFormatter.format(Double.parseDouble(n.getDistance()) / 1.60934) + " " + "mi");
            }
        }

        // The list is handed over through runOnUiThread because the observer updates views.
        runOnUiThread(() -> earthquakeFragment.onNearBiesReceived(nearBies));
    }
}
