/*
 * WSMessage is a stream message: each instance starts with command SYNC and its own random UUID
 * request ID. The setters return this so calls can be chained, and data is only exposed through a
 * getter.
 */
package com.almeto.common.impl.models;

import java.util.ArrayList;
import java.util.UUID;

public class WSMessage {

    private String command, requestID;
    private Feature[] data;
    private double latency, pingTime, minMag;
    private ArrayList<String> providers;

    public WSMessage() {
        command = "SYNC";
        requestID = UUID.randomUUID().toString();
    }

    public String getCommand() {
        return command;
    }

    public WSMessage setCommand(String command) {
        this.command = command;
        return this;
    }

    public WSMessage setPingTime(double pingTime) {
        this.pingTime = pingTime;
        return this;
    }

    /**
     * Half the round trip is computed after both times are divided by 1000. For example, pingTime
     * 1000 and receiveTime 3000 give (3 − 1) / 2 = 1.0. If setPingTime was never called, pingTime
     * is 0.
     */
    public void calcLatency(double receiveTime) {
        latency = (((receiveTime / 1000) - (pingTime / 1000)) / 2);
    }

    public Feature[] getData() {
        return data;
    }

    public String getRequestID() {
        return requestID;
    }

    public WSMessage setLowerMagnitude(double minMag) {
        this.minMag = minMag;
        return this;
    }

    public WSMessage setProviders(ArrayList<String> providers) {
        this.providers = providers;
        return this;
    }

    public ArrayList<String> getProviders() {
        return providers;
    }
}
