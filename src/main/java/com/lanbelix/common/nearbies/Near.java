/*
 * Root of the nearby-cities JSON model, leading through Properties to Products.
 */
package com.lanbelix.common.nearbies;

public class Near {
    private Properties properties;
    public Near(){
    }

    public Properties getProperties(){
        return properties;
    }
}
