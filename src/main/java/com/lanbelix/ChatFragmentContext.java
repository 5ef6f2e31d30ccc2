/*
 * Holds the chat screen state that outlives the fragment's views: the client id, the received
 * messages, the unsent input text and the list's scroll state. The messages and scroll state are
 * transient, so after Java deserialization the list starts empty and the scroll state null, while
 * clientId and typingState are restored.
 */
package com.lanbelix;

import android.os.Parcelable;

import com.lanbelix.common.core.AppFragmentContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public final class ChatFragmentContext extends AppFragmentContext {

    private final String clientId;

    private transient ArrayList<ChatMessage> messages;
    private String typingState;

    private transient Parcelable layoutManagerState;

    public ChatFragmentContext(String clientId) {
        // The capacity only presizes the backing array; the list still grows past 10,000 entries.
        this.messages = new ArrayList<>(10_000);

        this.clientId = clientId;
    }

    /**
     * Deserialization hook: transient fields come back null, so the list is rebuilt empty, which
     * keeps getMessageCount and addMessage from failing.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.messages = new ArrayList<>(10_000);
    }

    public int getMessageCount() {
        return messages.size();
    }

    public ChatMessage getMessage(int position) {
        return messages.get(position);
    }

    public void addMessage(ChatMessage chatMessage) {
        messages.add(chatMessage);
    }

    public void clearMessages() {
        messages.clear();
    }

    public String getClientId() {
        return clientId;
    }

    public String getTypingState() {
        return typingState;
    }

    /**
     * Stores a String copy so the EditText's Editable itself is not kept in the context.
     */
    public void setTypingState(CharSequence input) {
        typingState = input.toString();
    }

    public Parcelable getLayoutManagerState() {
        return layoutManagerState;
    }

    public void setLayoutManagerState(Parcelable layoutManagerState) {
        this.layoutManagerState = layoutManagerState;
    }
}
