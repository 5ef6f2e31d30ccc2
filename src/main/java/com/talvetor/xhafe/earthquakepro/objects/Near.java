/*
 * Wraps a Properties object in a field named properties.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Near {
    public Properties properties;
}
