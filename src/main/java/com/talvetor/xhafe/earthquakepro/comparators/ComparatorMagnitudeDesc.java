/*
 * Sorts by the mag field, largest first.
 */
package com.talvetor.xhafe.earthquakepro.comparators;

import com.talvetor.xhafe.earthquakepro.objects.Earthquake;

import java.util.Comparator;

/**
 * Compare magnitude object element class for descending order
 */
public class ComparatorMagnitudeDesc implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake a, Earthquake b) {

        // Example: a at 5.1 against b at 4.5 gives -1, so the stronger event sorts first.
        if (a.mag > b.mag) {
            return -1;
        } else if (a.mag < b.mag) {
            return 1;
        } else {
            return 0;
        }
    }
}
