/*
 * Orders earthquakes oldest first by parsing both timeString values with the first event's
 * dateFormat.
 */
package com.talvetor.xhafe.earthquakepro.comparators;

import com.talvetor.xhafe.earthquakepro.objects.Earthquake;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ComparatorDateAsc implements Comparator<Earthquake> {
    @Override
    public int compare(Earthquake a, Earthquake b) {
        SimpleDateFormat sdf = new SimpleDateFormat(a.dateFormat);
        try {
            if (sdf.parse(a.timeString).before(sdf.parse(b.timeString)))
                return -1;
            else if (sdf.parse(a.timeString).after(sdf.parse(b.timeString)))
                return 1;
        } catch (ParseException e) {
            // A parse failure in either string is printed, and the pair is treated as equal by the
            // return of 0 below.
            e.printStackTrace();
        }
        return 0;
    }
}
