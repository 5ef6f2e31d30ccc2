package com.lanbelix.common.notifications;

/**
 * Filled by Gson; action, message and notification are each null when their keys are missing.
 */
public class Data {
    private String action;
    private Message message;
    private Notification notification;

    public Data() {
    }

    public String getAction() {
        return action;
    }

    public Notification getNotification() {
        return notification;
    }

    public Message getMessage(){ return  message;}
}
