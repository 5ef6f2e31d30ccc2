package com.lanbelix.common.ioo;

import com.lanbelix.common.core.AppServiceContext;

/**
 * The resource id of the open channel. It starts empty, not null, because the service compares it
 * with equals.
 */
public final class InteractiveServiceContext extends AppServiceContext {

    private String resourceId = "";

    public synchronized String getResourceId() {
        return resourceId;
    }

    public synchronized void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
