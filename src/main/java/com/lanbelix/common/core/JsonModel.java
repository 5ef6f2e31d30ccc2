/*
 * Base for Serializable JSON models; toJson serializes the runtime subclass through the shared
 * JsonParser instance.
 */
package com.lanbelix.common.core;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public abstract
class JsonModel
        implements Serializable {

    @NotNull
    public
    String toJson() {
        JsonParser jsonParser = JsonParser.getInstance();
        return jsonParser.toJson(this);
    }
}
