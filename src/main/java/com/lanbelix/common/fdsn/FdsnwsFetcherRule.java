/*
 * Binds one FDSN client to a magnitude and a date window, runs its fetch on a new thread, and
 * passes the result, possibly null, to an observer from that thread. executeAsync must be called
 * before await, since await joins the thread that executeAsync stored.
 */
package com.lanbelix.common.fdsn;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public class FdsnwsFetcherRule {
    private final Builder builder;
    private Thread task;

    public FdsnwsFetcherRule(@NonNull Builder builder) {
        this.builder = builder;
    }

    public void executeAsync() {
        // Each call starts a fresh thread and replaces the stored one, so await waits only for the
        // latest start. The callback runs on this worker thread right after fetch returns.
        task = new Thread(() -> {
            ArrayList<EarthquakeModel> response = builder.getClient().fetch(builder.getLowerMagnitude(), builder.getBegin(), builder.getFinish());
            builder.getCallback().onRuleDataFetched(response);
        }); task.start();
    }

    public void await() {
        try {
            task.join();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Settings are not validated. A missing client or callback only shows up as an exception
     * inside the worker thread.
     */
    public static class Builder {
        private FdsnwsClient client;
        private String lowerMagnitude;
        private String begin;
        private String finish;
        private FdsnwsFetcherRuleObserver callback;

        public Builder client(@NonNull FdsnwsClient client) {
            this.client = client;
            return this;
        }

        public Builder callback(@NonNull FdsnwsFetcherRuleObserver callback) {
            this.callback = callback;
            return this;
        }

        public Builder lowerMagnitude(@NonNull String lowerMagnitude) {
            this.lowerMagnitude = lowerMagnitude;
            return this;
        }

        public Builder begin(@NonNull String begin) {
            this.begin = begin;
            return this;
        }

        public Builder finish(@NonNull String finish) {
            this.finish = finish;
            return this;
        }

        public String getLowerMagnitude() {
            return lowerMagnitude;
        }

        public String getBegin() {
            return begin;
        }

        public String getFinish() {
            return finish;
        }

        public FdsnwsClient getClient() {
            return client;
        }

        public FdsnwsFetcherRuleObserver getCallback() {
            return callback;
        }

        public FdsnwsFetcherRule build() {
            return new FdsnwsFetcherRule(this);
        }
    }
}
