/*
 * Notification payload built from a JSON string by the shared JsonParser, holding an action plus
 * Message and Notification parts; all fields are read only through getters.
 */
package com.lanbelix.common.notification;

import com.lanbelix.common.core.JsonParser;

public class Data {
    private String action;
    private Message message;
    private Notification notification;

    public static Data fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, Data.class);
    }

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
