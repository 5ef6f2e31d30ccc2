/*
 * Carries a minimum magnitude and a provider list under a request ID that is generated at
 * construction; every field stays mutable through setters.
 */
package com.almeto.common.models;

import java.util.ArrayList;
import java.util.UUID;

public class IOOWSRequest {

    private String requestID;

    private double minMag;

    private ArrayList<String> providers;

    public IOOWSRequest(double minMag, ArrayList<String> providers) {
        // Each new instance gets a random UUID string, which setRequestID may later overwrite.
        this.requestID = UUID.randomUUID().toString();
        this.minMag = minMag;
        // Stores the caller's list reference itself, so later changes to that list show through
        // getProviders.
        this.providers = providers;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public double getMinMag() {
        return minMag;
    }

    public void setMinMag(double minMag) {
        this.minMag = minMag;
    }

    public ArrayList<String> getProviders() {
        return providers;
    }

    public void setProviders(ArrayList<String> providers) {
        this.providers = providers;
    }
}
