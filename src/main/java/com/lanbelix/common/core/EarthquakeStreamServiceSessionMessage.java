/*
 * JSON message exchanged over the stream socket. Outgoing SYNC requests carry a random request ID,
 * the magnitude floor and the enabled sources. Incoming frames are parsed into the same type and
 * bring their features in data.
 */
package com.lanbelix.common.core;

import java.util.ArrayList;
import java.util.UUID;

public class EarthquakeStreamServiceSessionMessage extends JsonModel {
    public static final String COMMAND_PONG = "PONG";
    public static final String COMMAND_SYNC = "SYNC";
    public static final String COMMAND_SYNC_FRAME = "SYNC_FRAME";
    public static final String COMMAND_SYNC_CLOSE = "SYNC_CLOSE";

    private final String command;
    private final String requestID;
    private final ArrayList<String> providers;
    private final double pingTime;
    /**
     * Stays -1 until prepare is called just before sending.
     */
    private double latency = -1D;
    private double minMag;
    private Feature[] data;

    public EarthquakeStreamServiceSessionMessage(final String command, final double minMag, final ArrayList<String> providers) {
        this.command = command;
        this.minMag = minMag;
        this.providers = providers;
        this.pingTime = System.currentTimeMillis();
        this.requestID = UUID.randomUUID().toString();
    }

    public void prepare() {
        // Half the time elapsed since construction, in seconds; for example, 1200 ms after
        // creation gives 0.6.
        latency = (System.currentTimeMillis() - pingTime) / 2000D;
    }

    public String getCommand() {
        return this.command;
    }

    public Feature[] getData() {
        return this.data;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public ArrayList<String> getProviders() {
        return this.providers;
    }
}
