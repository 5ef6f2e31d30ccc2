/*
 * Serializable envelope that carries data between the screen and ChatService in intents, in both
 * directions. Each constructor fills only the fields its use needs: a chat message, or a location
 * with a maximum distance; unused fields are null and maxDistance is -1. fromIntent casts the
 * serializable extra back, so the intent must have been built from a ChatServiceMessage.
 */
package com.lanbelix;

import android.content.Intent;
import android.location.Location;

import com.lanbelix.common.core.AppServiceMessage;
import com.lanbelix.common.core.Geometry;

public final class ChatServiceMessage extends AppServiceMessage {

    private final ChatMessage chatMessage;
    private final int maxDistance;
    // Kept as a Geometry, because Location is not Serializable and this envelope is.
    private final Geometry location;

    public static ChatServiceMessage fromIntent(Intent intent) {
        return (ChatServiceMessage) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }

    public ChatServiceMessage() {
        maxDistance = -1;

        chatMessage = null;
        location = null;
    }

    public ChatServiceMessage(ChatMessage chatMessage) {
        maxDistance = -1;

        this.chatMessage = chatMessage;
        location = null;
    }

    public ChatServiceMessage(Location location, int maxDistance) {
        this.maxDistance = maxDistance;

        this.chatMessage = null;
        // A null Location stays null, which the service treats as an unknown device location.
        this.location = location != null ? new Geometry(location) : null;
    }

    public ChatServiceMessage(String senderId, String sender, String message, Geometry geometry) {
        maxDistance = -1;

        // Builds the ChatMessage here, so the sending screen only passes plain values.
        this.chatMessage = new ChatMessage(senderId, sender, message, geometry);
        location = null;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
    public int getMaxDistance() {
        return maxDistance;
    }
    public Geometry getLocation() {
        return location;
    }
}
