/*
 * Collection record: a type string plus a list of plate features.
 */
package com.talvetor.xhafe.earthquakepro.models;

import java.util.List;

public class PlateCollection {
    public String type;
    public List<Plate> features;
}
