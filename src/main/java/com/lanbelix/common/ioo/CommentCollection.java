/*
 * Holds a list of Comment objects parsed from JSON by the shared JsonParser; getItems returns the
 * stored list itself, not a copy.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.JsonModelCollection;
import com.lanbelix.common.core.JsonParser;

import java.util.ArrayList;

public final class CommentCollection extends JsonModelCollection {

    private ArrayList<Comment> items;

    public static CommentCollection fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, CommentCollection.class);
    }

    public ArrayList<Comment> getItems() {
        return items;
    }
}
