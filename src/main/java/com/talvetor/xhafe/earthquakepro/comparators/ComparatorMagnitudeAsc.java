/*
 * Sorts by the mag field, smallest first.
 */
package com.talvetor.xhafe.earthquakepro.comparators;

import com.talvetor.xhafe.earthquakepro.objects.Earthquake;

import java.util.Comparator;

/**
 * Compare magnitude object element class for ascending order
 */
public class ComparatorMagnitudeAsc implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake a, Earthquake b) {

        // Example: a at 4.5 against b at 5.1 gives -1, so a sorts first.
        if (b.mag > a.mag) {
            return -1;
        } else if (b.mag < a.mag) {
            return 1;
        } else {
            return 0;
        }
    }
}
