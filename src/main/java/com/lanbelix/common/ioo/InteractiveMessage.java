/*
 * A chat message carried as JSON: fromJson builds one through the shared parser, while the
 * constructor stamps a sender, a type and the creation time. The message text has no setter, so
 * only a parsed instance carries one.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

public class InteractiveMessage extends JsonModel
{
    public static InteractiveMessage fromJson(String json)
    {
        return JsonParser.getInstance().fromJson(json, InteractiveMessage.class);
    }

    /**
     * Receivers compare these full strings exactly, so changing a value changes what is sent.
     */
    public static final String TYPE_REPORT = "InteractiveFragmentWebSocketCallbackMessage.TYPE_REPORT";
    public static final String TYPE_COMMENT = "InteractiveFragmentWebSocketCallbackMessage.TYPE_COMMENT";

    private final String senderId;
    private final String type;
    private final long time;
    private String message;

    public InteractiveMessage(String senderId, String type)
    {
        this.senderId = senderId;
        // Any type string is accepted; the constructor does not check it against the constants
        // above.
        this.type = type;
        // Set once at creation, in milliseconds since the epoch.
        this.time = System.currentTimeMillis();
    }

    public String getSenderId()
    {
        return senderId;
    }

    public long getTime()
    {
        return time;
    }

    public String getMessage()
    {
        return message;
    }

    public String getType()
    {
        return type;
    }
}
