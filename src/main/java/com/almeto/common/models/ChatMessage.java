/*
 * Holds one chat message with its sender's id and name, the text and an optional geometry, and can
 * be serialized.
 */
package com.almeto.common.models;

import java.io.Serializable;

public class ChatMessage implements Serializable
{
    private String senderId;
    private String sender;
    private String message;
    /**
     * No constructor or setter here assigns time, so it keeps its default 0 unless it is restored
     * some other way, such as deserialization.
     */
    private long time;
    private Geometry geometry;

    public ChatMessage(String senderId, String sender, String message, Geometry geometry)
    {
        this.senderId = senderId;
        this.sender = sender;
        this.message = message;
        this.geometry = geometry;
    }

    public String getSenderId()
    {
        return senderId;
    }

    public String getSender()
    {
        return sender;
    }

    public String getMessage()
    {
        return message;
    }

    public long getTime()
    {
        return time;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }

    /**
     * Text and geometry are the only fields that can change after construction.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }
}
