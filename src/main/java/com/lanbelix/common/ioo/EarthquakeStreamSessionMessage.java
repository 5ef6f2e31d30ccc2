/*
 * JSON message for the earthquake stream. The client builds SYNC requests carrying a client id, a
 * minimum magnitude, sources and a lower time bound, and it parses SYNC_FRAME and SYNC_CLOSE
 * replies for their command, request id and data. toIntent and fromIntent carry an instance as a
 * Serializable Intent extra under one fixed key. Each constructed message draws a new random
 * request id, which the stream callback compares against replies.
 */
package com.lanbelix.common.ioo;

import android.content.Context;
import android.content.Intent;

import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

import java.util.Set;
import java.util.UUID;

public final class EarthquakeStreamSessionMessage
        extends JsonModel {
    public EarthquakeStreamSessionMessage(String clientID,
                                          String command,
                                          double minMag,
                                          Set<String> providers,
                                          double updatedAfter) {
        this.clientID = clientID;
        this.command = command;
        this.minMag = minMag;
        this.providers = providers;
        this.updatedAfter = updatedAfter;
        // A fresh UUID per request lets replies to superseded requests be told apart.
        this.requestID = UUID.randomUUID()
                .toString();
    }
    public static EarthquakeStreamSessionMessage fromJson(
            String text) {
        JsonParser parser = JsonParser.getInstance();
        return parser.fromJson(text,
                EarthquakeStreamSessionMessage.class);
    }
    public static EarthquakeStreamSessionMessage fromIntent(
            Intent intent) {
        // Must match the key used in toIntent, or fromIntent finds nothing.
        String key = "com.example.earthquakepro" +
                ".INTENT_KEY";
        return (EarthquakeStreamSessionMessage) intent
                .getSerializableExtra(key);
    }
    public Intent toIntent(Context context, Class<?> cls,
                           String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        String key = "com.example.earthquakepro" +
                ".INTENT_KEY";
        intent.putExtra(key, this);
        return intent;
    }
    public String getCommand() {
        return command;
    }
    /**
     * Filled only by JSON parsing; messages built with the constructor never set it.
     */
    public Feature[] getData() {
        return data;
    }
    public String getRequestId() {
        return requestID;
    }
    public Set<String> getProviders() {
        return providers;
    }
    private final String[] topics = new String[] {
            "MutableQueue"
    };
    private final String clientID;
    private final String command;
    private final double minMag;
    private final Set<String> providers;
    /**
     * Zero for a full sync, otherwise the stored time in milliseconds widened to double.
     */
    private final double updatedAfter;
    private final String requestID;
    private Feature[] data;
    public static final String COMMAND_SYNC = "SYNC";
    public static final String COMMAND_SYNC_FRAME = "SYNC_FRAME";
    public static final String COMMAND_SYNC_CLOSE = "SYNC_CLOSE";
}
