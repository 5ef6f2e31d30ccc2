/*
 * Root of the JSON that fromJson parses through the shared JsonParser; properties lead to
 * products.
 */
package com.lanbelix.common.nearby;

import com.lanbelix.common.core.JsonParser;

public final class Near {

    public static Near fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, Near.class);
    }

    private Properties properties;

    public Properties getProperties() {
        return properties;
    }
}
