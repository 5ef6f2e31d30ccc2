/*
 * String keys for the fields of a payload, such as first, last, user, event and replied-to.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Payload {
    //Constants for Payloads
    public static final String FIRST = "first";
    public static final String LAST = "last";
    public static final String USER_ID = "user_id";
    public static final String EVENT_ID = "event_id";
    public static final String REPLIED_TO = "replied_to";
}
