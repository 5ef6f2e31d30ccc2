package com.lanbelix.common.ioo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs on OkHttp's threads: a 2xx response goes to onSuccess, any other to onError. Results reach
 * the observer through runOnUiThread.
 */
public abstract class IooClientCallback implements Callback {

    private final IooClient client;

    public IooClientCallback(IooClient client) {
        this.client = client;
    }

    public IooClientObserver getObserver() {
        return client.getObserver();
    }

    public void runOnUiThread(Runnable runnable) {
        client.runOnUiThread(runnable);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (Response r = response) {
            if (r.isSuccessful()) {
                onSuccess(r);
            } else {
                onError(r);
            }
        }
    }

    /**
     * IooClientObserver has no failure method, so a call that never got a response changes
     * nothing.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    protected abstract void onSuccess(Response response) throws IOException;

    protected abstract void onError(Response response);
}
