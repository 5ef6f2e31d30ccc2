/*
 * Bundles one FdsnChannelClient, a list of FdsnChannelSources and one observer, and ingest sends
 * every source through the client in parallel, then blocks until the requests finish. The channel
 * keeps the Builder itself, so sources added to the builder after build() are seen by later ingest
 * calls.
 */
package com.lanbelix.common.fdsn;

import java.util.ArrayList;

/**
 * <p>
 * Class that implements a generic channel for ingesting data using
 * the FDSN Spec.
 */
public final class FdsnChannel {

    public static class Builder {
        private final ArrayList<FdsnChannelSource> sources = new ArrayList<>();
        private FdsnChannelClient client;
        private FdsnChannelSourceObserver callback;

        public Builder setClient(FdsnChannelClient client) {
            this.client = client;
            return this;
        }

        public FdsnChannelClient getClient() {
            return this.client;
        }

        public Builder addSource(FdsnChannelSource source) {
            sources.add(source);
            return this;
        }

        public ArrayList<FdsnChannelSource> getSources() {
            // Returns a copy, so ingest iterates a snapshot that later addSource calls cannot
            // change mid-loop.
            return new ArrayList<>(this.sources);
        }

        public Builder setCallback(FdsnChannelSourceObserver callback) {
            this.callback = callback;
            return this;
        }

        public FdsnChannelSourceObserver getCallback() {
            return this.callback;
        }

        public FdsnChannel build() {
            return new FdsnChannel(this);
        }
    }

    private final Builder builder;

    public FdsnChannel(Builder builder) {
        this.builder = builder;
    }

    /**
     * Runs each source against the client specified. Use the callback specified
     * by the builder as a response handler.
     */
    public void ingest() {
        FdsnChannelClient client = builder.getClient();
        ArrayList<FdsnChannelSource> sources = builder.getSources();
        FdsnChannelSourceObserver callback = builder.getCallback();
        for (FdsnChannelSource source : sources) {
            client.executeAsync(source, callback);
        }
        // Blocks the caller until the client's worker threads end; observer callbacks run on those
        // workers, not on the calling thread.
        client.await();
    }
}
