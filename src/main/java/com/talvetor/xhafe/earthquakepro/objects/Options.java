/*
 * Holds chart Entry points with a maximum, a minimum and a count, each extreme stored as both a
 * double and a string. The no-argument constructor leaves entries null.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class Options {
    public double max;
    public String maxS;
    public double min;
    public String minS;
    public int count;
    public ArrayList<Entry> entries;

    public Options() {}

    public Options(ArrayList<Entry> entries) {
        this.entries = entries;
    }
}
