/*
 * Holds notification title, body, color, sound, icon and click action strings.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Notification {
    public String title;
    public String body;
    public String color;
    public String sound;
    public String icon;
    public String click_action;
}
