/*
 * Wraps a Features payload together with a statement, a user id and an action string.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Message {

    public Features data;
    public String statement;
    public String userID;
    public String action;
}
