/*
 * Adds the chat's maximum distance to the location context. It starts at 0, which ChatActivity
 * shows as global.
 */
package com.lanbelix;

import com.lanbelix.common.location.LocalisableActivityContext;

public final class ChatActivityContext extends LocalisableActivityContext {
    private int maxDistance = 0;

    public ChatActivityContext() {

    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }
}
