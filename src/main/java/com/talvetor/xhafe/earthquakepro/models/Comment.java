/*
 * Gson-mapped comment record. Annotated fields read snake_case JSON keys, and the rest match JSON
 * keys by their field names.
 */
package com.talvetor.xhafe.earthquakepro.models;

import com.google.gson.annotations.SerializedName;

public class Comment {

    public int id;
    public String comment;
    public String time;
    @SerializedName("count_reply")
    public int numReplies;
    @SerializedName("replied_to")
    public String replied;
    @SerializedName("event_id")
    public String eventID;
    @SerializedName("user_id")
    public String userID;
}
