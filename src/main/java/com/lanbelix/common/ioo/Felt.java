package com.lanbelix.common.ioo;

import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

/**
 * One "I felt it" report. The constructor sets eventId and userId; id stays null unless a parsed
 * instance fills it. The keys follow Comment's.
 */
public final class Felt extends JsonModel {

    private String id;
    private final String eventId;
    private final String userId;

    public static Felt fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, Felt.class);
    }

    public Felt(String earthquakeId, String userId) {
        this.eventId = earthquakeId;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }
}
