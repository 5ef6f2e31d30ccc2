package com.talvetor.xhafe.earthquakepro.models;

/**
 * click_action keeps its JSON key as the field name, so it needs no annotation.
 */
public class Notification {

    public String title;
    public String body;
    public String icon;
    public String color;
    public String sound;
    public String click_action;
}
