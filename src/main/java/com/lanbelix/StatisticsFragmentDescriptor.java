package com.lanbelix;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * The data of one statistics chart, made by {@link StatisticsFragmentDescriptorFactory}.
 */

public final class StatisticsFragmentDescriptor {

    /**
     * The points of the chart.
     */
    private final ArrayList<Entry> entries;

    /**
     * The number of events counted by the chart.
     */
    private final int totalCount;

    /**
     * The formatted maximum: the highest magnitude for the count charts, the highest point for the
     * average charts.
     */
    private final String maxString;

    /**
     * The formatted minimum point of the average charts.
     */
    private final String minString;

    public StatisticsFragmentDescriptor(
            ArrayList<Entry> entries,
            int totalCount,
            String maxString,
            String minString) {

        this.entries = entries;
        this.totalCount = totalCount;
        this.maxString = maxString;
        this.minString = minString;
    }

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getTotalCountString() {
        return String.valueOf(totalCount);
    }

    public String getMaxString() {
        return maxString;
    }

    public String getMinString() {
        return minString;
    }
}
