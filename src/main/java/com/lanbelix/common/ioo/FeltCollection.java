/*
 * Parses a JSON document into a list of Felt items through the shared JsonParser instance and
 * exposes that list through getItems.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.JsonModelCollection;
import com.lanbelix.common.core.JsonParser;

import java.util.List;

public final class FeltCollection
        extends JsonModelCollection {
    public static FeltCollection fromJson(String text) {
        JsonParser parser = JsonParser.getInstance();
        return parser.fromJson(text, FeltCollection.class);
    }
    public List<Felt> getItems() {
        return items;
    }
    private List<Felt> items;
}
