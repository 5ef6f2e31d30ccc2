/*
 * Holds one comment; Gson maps the snake_case JSON keys user_id, event_id, replied_to and
 * count_reply onto the camelCase fields through SerializedName.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import com.google.gson.annotations.SerializedName;

public class Comment {
    public int id;

    @SerializedName("user_id")
    public String userID;

    @SerializedName("event_id")
    public String eventID;

    public String time;

    @SerializedName("replied_to")
    public String replied;

    @SerializedName("count_reply")
    public int numReplies;

    public String comment;
}
