/*
 * Wraps an InteractiveMessage so it can travel between fragment, service and receiver as a
 * Serializable Intent extra; fromIntent reads it back from a fixed key.
 */
package com.lanbelix.common.ioo;

import android.content.Intent;

import com.lanbelix.common.core.AppServiceMessage;

public final class InteractiveServiceMessage
        extends AppServiceMessage {
    public static InteractiveServiceMessage fromIntent(
            Intent intent) {
        String key = "com.example.earthquakepro.INTENT_KEY";
        return (InteractiveServiceMessage)
                intent.getSerializableExtra(key);
    }
    public InteractiveServiceMessage(
            InteractiveMessage message) {
        this.message = message;
    }
    /**
     * Builds a fresh message from a client id and a type such as TYPE_REPORT.
     */
    public InteractiveServiceMessage(String clientId,
                                     String type) {
        message = new InteractiveMessage(clientId, type);
    }
    public InteractiveMessage getMessage() {
        return message;
    }
    private final InteractiveMessage message;
    public static final String TYPE_REPORT = "REPORT";
    public static final String TYPE_COMMENT = "COMMENT";
}
