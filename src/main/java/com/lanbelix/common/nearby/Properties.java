/*
 * The properties object of the parsed JSON, leading to its products.
 */
package com.lanbelix.common.nearby;

public final class Properties {

    private Products products;

    public Products getProducts() {
        return products;
    }
}
