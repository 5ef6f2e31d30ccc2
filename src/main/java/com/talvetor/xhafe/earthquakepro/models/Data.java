/*
 * Envelope that groups a Message, an action string and a Notification in one object.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Data {

    public Message message;
    public String action;
    public Notification notification;
}
