/*
 * Links Near to its Products in the nearby-cities JSON model.
 */
package com.lanbelix.common.nearbies;

public class Properties {
    private Products products;
    public Properties(){

    }

    public Products getProducts(){
        return products;
    }
}
