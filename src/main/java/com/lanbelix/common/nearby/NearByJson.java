/*
 * One product file entry, read only for its url field.
 */
package com.lanbelix.common.nearby;

public final class NearByJson {

    private String url;

    public String getUrl() {
        return url;
    }
}
