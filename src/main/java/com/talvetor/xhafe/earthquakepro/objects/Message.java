/*
 * Carries an earthquake feature together with a statement, user ID and action.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Message {
    public Features data;
    public String statement;
    public String userID;
    public String action;
}
