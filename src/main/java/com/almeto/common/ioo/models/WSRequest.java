/*
 * Holds a request's minimum magnitude and provider list under a string ID that each construction
 * fills with a new random UUID.
 */
package com.almeto.common.ioo.models;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Obj request identified by a random ID
 */
public class WSRequest {

    private String requestID;
    private double minMag;
    private ArrayList<String> providers;

    /**
     * Request with providers and magnitude
     */
    public WSRequest(double minMag, ArrayList<String> providers) {
        // Each new instance gets its own ID, but setRequestID can later replace it with any
        // string, including null.
        this.requestID = UUID.randomUUID().toString();
        this.minMag = minMag;
        // The caller's list reference itself is kept, so later changes to that list show through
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
