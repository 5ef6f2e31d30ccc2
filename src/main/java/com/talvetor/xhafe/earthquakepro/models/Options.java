/*
 * Chart data bundle of MPAndroidChart entries, with max and min as both numbers and text, plus a
 * count. The empty constructor leaves entries null.
 */
package com.talvetor.xhafe.earthquakepro.models;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class Options {

    public ArrayList<Entry> entries;
    public double max;
    public String maxS;
    public double min;
    public String minS;
    public int count;

    public Options(){

    }

    public Options(ArrayList<Entry> entries) {
        this.entries = entries;
    }
}
