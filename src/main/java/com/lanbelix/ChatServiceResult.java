/*
 * Serializable result sent from ChatService to the activity receiver, holding the messages the
 * service has collected. The getter returns a new list on every call, so callers can change it
 * without altering the stored one.
 */
package com.lanbelix;

import android.content.Intent;

import com.lanbelix.common.core.AppServiceResult;

import java.util.ArrayList;

public final class ChatServiceResult extends AppServiceResult {

    private final ArrayList<ChatServiceMessage> chatServiceMessages;

    public static ChatServiceResult fromIntent(Intent intent) {
        return (ChatServiceResult) intent.getSerializableExtra("com.example.earthquakepro.INTENT_KEY");
    }

    public ChatServiceResult(ArrayList<ChatServiceMessage> chatServiceMessages) {
        this.chatServiceMessages = chatServiceMessages;
    }

    public ArrayList<ChatServiceMessage> getChatServiceMessages() {
        return new ArrayList<>(chatServiceMessages);
    }
}
