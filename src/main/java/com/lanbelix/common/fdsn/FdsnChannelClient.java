package com.lanbelix.common.fdsn;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>
 * Executes FdsnChannelSource requests using the underlying OkHttpClient
 */
public final class FdsnChannelClient {

    public static class Builder {
        private String name;
        private OkHttpClient okHttpClient;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public String getName() {
            return this.name;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public OkHttpClient getOkHttpClient() {
            return this.okHttpClient;
        }

        public FdsnChannelClient build() {
            return new FdsnChannelClient(this);
        }
    }

    private final Builder builder;
    /**
     * Every started worker is kept and never removed, so await also checks threads from earlier
     * calls.
     */
    private final Set<Thread> tasks;

    public FdsnChannelClient(Builder builder) {
        this.builder = builder;
        this.tasks = new HashSet<>();
    }

    public String getName() {
        return builder.getName();
    }

    /**
     * Executes the source against the underlying OkHttpClient on a background
     * thread.
     *
     * @param source   FdsnChannelSource to request data from.
     * @param observer FdsnChannelSourceObserver notified of the result.
     */
    public void executeAsync(FdsnChannelSource source, FdsnChannelSourceObserver observer) {
        // Any exception goes to onChannelSourceDataError: network, missing body, parsing, or one
        // thrown by onChannelSourceDataReady itself.
        Runnable task = () -> {
            try {
                // Get the raw document
                Request request = source.toRequest();
                OkHttpClient client = builder.getOkHttpClient();
                Call call = client.newCall(request);
                Response response = call.execute();
                ResponseBody body = response.body();
                // Reads the whole body into memory. The HTTP status is not checked, so an error
                // response's body is passed to the parser.
                String rawDocument = body.string();
                response.close();

                // Parse the raw document
                FdsnChannelSourceParser parser = source.getParser();
                ArrayList<EarthquakeModel> data = parser.parse(source, rawDocument);

                // Make the response to the caller
                observer.onChannelSourceDataReady(source, data);
            } catch (Exception e) {
                e.printStackTrace();
                observer.onChannelSourceDataError(source);
            }
        };

        // The thread starts before it is recorded. tasks is only touched from the calling thread,
        // never from the workers.
        Thread worker = new Thread(task);
        worker.start();
        this.tasks.add(worker);
    }

    /**
     * Blocks the thread until this is no longer doing any work.
     */
    public void await() {
        try {
            // An interrupt ends the wait for all remaining workers, not only the current one.
            for (Thread t : tasks) {
                if (t.isAlive()) {
                    t.join();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
}
