/*
 * Holder whose only content is a Properties object under the properties key.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Near {

    public Properties properties;
}
