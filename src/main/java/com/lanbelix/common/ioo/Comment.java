/*
 * Models one comment that is either built locally from a user id and text or parsed from JSON
 * through the shared JsonParser; the creation time stays a UTC string until a getter parses or
 * formats it through DateManager.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

import java.util.Date;

public final class Comment extends JsonModel {

    private final String userId;
    /**
     * No constructor or setter assigns these or answers, so they stay null or 0 on an instance
     * built with the constructor and get values only through parsing.
     */
    private String id,
            createdAt,
            updatedAt,
            replyTo,
            eventId;
    private int answers;
    private String comment;

    public static Comment fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, Comment.class);
    }

    public Comment(String userId, String comment) {
        this.userId = userId;
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public Date getCreatedAt() {
        return DateManager.getDateFromUtcString(createdAt);
    }

    /**
     * Parses createdAt to a Date, then passes its epoch milliseconds and the language to
     * DateManager's formatter.
     */
    public String getDdMmmCreatedAt(String language) {
        return DateManager.getDdMmmFromDate(language, getCreatedAt().getTime());
    }

    public String getUserId() {
        return userId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public int getAnswers() {
        return answers;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
