/*
 * Base for the per-service FDSN clients. fetch runs a fixed sequence: build the request URL, call
 * it with OkHttp on the current thread, then parse the body. Subclasses supply only the URL and
 * the parser. Any failure along the way is printed and collapses to a null result instead of an
 * exception, and FdsnwsTask reports that null as a failed source.
 */
package com.lanbelix.common.fdsn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.HttpClient;
import com.lanbelix.common.core.HttpClientInterface;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class FdsnwsClient implements HttpClientInterface {
    private final Context context;

    public FdsnwsClient(Context context) {
        this.context = context;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return HttpClient.getOkHttpClient();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Blocks until the reply arrives, so on Android it has to run off the main thread. A null body
     * from onMakeRequest makes response.string() throw. That exception, like any thrown while
     * parsing, is caught and turned into null.
     */
    public @Nullable ArrayList<EarthquakeModel> fetch(@NonNull String lowerMagnitude, @NonNull String from, @NonNull String to) {
        String requestUrl = onCreateUrl(lowerMagnitude, from, to);
        ResponseBody response = onMakeRequest(requestUrl);
        try {
            return onParseResponse(response.string());
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    protected @Nullable ResponseBody onMakeRequest(@NonNull String requestUrl) {
        try {
            Request request = new Request.Builder().url(requestUrl).build();
            // The HTTP status is not checked. Whatever body comes back, including one from an
            // error status, is passed on to the parser.
            return getOkHttpClient().newCall(request).execute().body();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    protected abstract @NonNull String onCreateUrl(@NonNull String lowerMagnitude, @NonNull String from, @NonNull String to);
    protected abstract ArrayList<EarthquakeModel> onParseResponse(@NonNull String rawData);
}
