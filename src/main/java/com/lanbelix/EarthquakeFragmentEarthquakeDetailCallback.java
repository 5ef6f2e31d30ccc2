/*
 * Handles the first response of a two-step nearby lookup. It parses the detail JSON into a Near,
 * reads the URL of the first nearby-cities entry, and requests it with
 * EarthquakeFragmentNearByCallback bound to the same fragment. Transport failures are only
 * printed, and non-success codes are logged and end the chain.
 */
package com.lanbelix;

import android.util.Log;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.AppFragmentCallback;
import com.lanbelix.common.core.HttpClient;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.common.nearby.Near;
import com.lanbelix.common.nearby.NearBies;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class EarthquakeFragmentEarthquakeDetailCallback extends AppFragmentCallback {
    public EarthquakeFragmentEarthquakeDetailCallback(final EarthquakeFragment appFragment) {
        super(appFragment);
    }

    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.d("Reponse code", String.valueOf(response.code()));
            // Closing here releases the unused response before returning.
            response.close();
            return;
        }

        final Near near = JsonParser.getInstance().fromJson(response.body().string(), Near.class);
        // Walks properties, products and then nearByCities of the parsed model.
        final NearBies[] nearBies = near.getProperties().getProducts().getNearByCities();

        // With no nearby-cities array no second request is made, so the fragment's list stays as
        // it was.
        if (nearBies == null) {
            return;
        }

        // Only the first entry's nearby JSON URL is followed.
        final HttpUrl httpUrl = HttpUrl.parse(nearBies[0].getContents().getNearByJson().getUrl());
        final String url = httpUrl.newBuilder().build().toString();
        final Request request = new Request.Builder().url(url).build();
        // Enqueued asynchronously; the follow-up callback delivers the list to the fragment.
        HttpClient.getInstance().newCall(request).enqueue(new EarthquakeFragmentNearByCallback((EarthquakeFragment) getAppFragment()));
    }
}
