/*
 * Groups a message, an action string and a notification into one object.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Data {
        public Message message;
        public String action;
        public Notification notification;
}
