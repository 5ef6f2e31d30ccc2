/*
 * Runs a set of fetch rules in parallel and returns only once every one has finished. execute
 * starts every rule's thread before joining any of them, so the requests overlap instead of
 * running one after another.
 */
package com.lanbelix.common.fdsn;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FdsnwsFetcher {
    private final Builder builder;

    public FdsnwsFetcher(@NonNull Builder builder) {
        this.builder = builder;
    }

    public void execute() {
        ArrayList<FdsnwsFetcherRule> rules = builder.getRules();
        // Enqueue tasks
        for (FdsnwsFetcherRule rule : rules) {
            rule.executeAsync();
        }
        // Await for their results
        for (FdsnwsFetcherRule rule : rules) {
            rule.await();
        }
    }
    public static class Builder {
        private final ArrayList<FdsnwsFetcherRule> rules = new ArrayList<>();

        public Builder addRule(@NonNull FdsnwsFetcherRule rule) {
            this.rules.add(rule);
            return this;
        }

        /**
         * Returns a copy, so rules added to the builder later do not touch a list that execute is
         * iterating.
         */
        public ArrayList<FdsnwsFetcherRule> getRules() {
            return new ArrayList<>(rules);
        }

        public FdsnwsFetcher build() {
            return new FdsnwsFetcher(this);
        }
    }
}
