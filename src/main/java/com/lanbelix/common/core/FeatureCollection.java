/*
 * Gson target for a feature collection. fromJson parses the text through the shared JsonParser,
 * and getFeatures returns the parsed array as it is.
 */
package com.lanbelix.common.core;

import org.jetbrains.annotations.NotNull;

public final class FeatureCollection
        extends JsonModel {

    @NotNull
    public static
    FeatureCollection fromJson(
            @NotNull String string) {
        JsonParser jsonParser = JsonParser.getInstance();
        return jsonParser.fromJson(
                string,
                FeatureCollection.class);
    }

    @NotNull
    private Feature[] features;

    @NotNull
    public
    Feature[] getFeatures() {
        return this.features;
    }
}
