/*
 * Background task that keeps the messaging service it runs for; unlike the activity and fragment
 * tasks, it offers no runOnUiThread.
 */
package com.lanbelix.common.core;

public abstract class AppMessagingServiceTask extends AppTask {
    private final AppMessagingService appMessagingService;

    public AppMessagingServiceTask(AppMessagingService appMessagingService) {
        this.appMessagingService = appMessagingService;
    }

    public AppMessagingService getAppMessagingService() {
        return appMessagingService;
    }
}
