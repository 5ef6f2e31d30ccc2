/*
 * Plain holder for a notification's text, icon, colour, sound and click action. The fields are
 * public and can be written directly, but getters read back only some of them.
 */
package com.lanbelix.common.notification;

public class Notification {

    public String title;
    public String body;
    public String icon;
    public String color;
    public String sound;
    public String click_action;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public String getClickAction() {
        return click_action;
    }
}
