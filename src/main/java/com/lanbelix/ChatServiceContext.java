package com.lanbelix;

import com.lanbelix.common.core.AppServiceContext;
import com.lanbelix.common.core.Geometry;

import java.util.ArrayList;

/**
 * Written by the socket thread and read on the main thread, so every accessor is synchronized.
 */
public final class ChatServiceContext extends AppServiceContext {

    private final ArrayList<ChatServiceMessage> messages = new ArrayList<>();
    private Geometry location;
    /**
     * 0 or less means no distance limit, as in ChatActivityContext.
     */
    private int maxDistance;

    public synchronized Geometry getLocation() {
        return location;
    }

    public synchronized void setLocation(Geometry location) {
        this.location = location;
    }

    public synchronized boolean hasLocation() {
        return location != null;
    }

    public synchronized int getMaxDistance() {
        return maxDistance;
    }

    public synchronized void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public synchronized boolean hasMaxDistance() {
        return maxDistance > 0;
    }

    public synchronized void addMessage(ChatServiceMessage message) {
        messages.add(message);
    }

    /**
     * The result holds a copy of the messages kept so far.
     */
    public synchronized ChatServiceResult toResult() {
        return new ChatServiceResult(new ArrayList<>(messages));
    }
}
