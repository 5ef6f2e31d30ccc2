/*
 * A comment on an event, holding its author, text, reply target and answer count; the timestamps
 * are kept as strings and parsed on demand.
 */
package com.lanbelix.community;

import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.JsonModel;

import java.util.Date;

public class Comment extends JsonModel {

    private final String userId;
    private String comment;
    private String id;
    private String createdAt;
    private String updatedAt;
    private String replyTo;
    private String eventId;
    private int answers;

    /**
     * Only the author and text are set here; id, dates, replyTo, eventId and answers stay null or
     * 0 unless filled in elsewhere.
     */
    public Comment(String userId, String comment) {
        super();
        this.userId = userId;
        this.comment = comment;
    }

    public String getId() {
        return this.id;
    }

    public Date getCreatedAt() {
        return DateManager.getUtcDateFromString(this.createdAt);
    }

    /**
     * Parses createdAt as UTC, then formats its millisecond value with the given pattern.
     */
    public String getDdMmmCreatedAt(String datePattern) {
        Date createdAt = getCreatedAt();
        return DateManager.getDdMmmDate(datePattern, createdAt.getTime());
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public String getReplyTo() {
        return this.replyTo;
    }

    public int getAnswers() {
        return this.answers;
    }

    public String getComment() {
        return this.comment;
    }

    // Setter

    public void setComment(String comment) {
        this.comment = comment;
    }
}
