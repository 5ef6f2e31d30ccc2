/*
 * Abstract EarthquakeModel comparator that fixes three return values from the sort direction for
 * subclasses: ascending gives getA() 1 and getB() -1, descending swaps them, and getC() is always
 * 0.
 */
package com.lanbelix.common.core;

public abstract class Comparator implements java.util.Comparator<EarthquakeModel> {
    private final int a;
    private final int b;
    private final int c;
    private final boolean isAscending;

    public Comparator(boolean isAscending) {
        if (isAscending) {
            a = 1;
            b = -1;
        } else {
            a = -1;
            b = 1;
        }
        c = 0;
        this.isAscending = isAscending;
    }

    public int getA() {
        return a;
    }

    public int getB() {
        return b;
    }

    public int getC() {
        return c;
    }

    public boolean isAscending() {
        return isAscending;
    }
}
