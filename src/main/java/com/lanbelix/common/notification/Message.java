/*
 * Message part of a notification: an action, a statement, a user id and a Feature payload, exposed
 * only through getters after parsing.
 */
package com.lanbelix.common.notification;

import com.lanbelix.common.core.Feature;

public class Message {
    private String action;
    private Feature data;
    private String statement;
    private String userID;
    public Message() {
    }

    public String getAction() {
        return action;
    }

    public String getUserId() {
        return userID;
    }

    public String getStatement(){
        return statement;
    }

    public Feature getData(){
        return data;
    }

}
