/*
 * Orders earthquakes newest first, mirroring the ascending date order with the before and after
 * tests swapped.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DateDesc implements Comparator<Earthquake> {
    @Override
    public int compare(Earthquake right, Earthquake left) {

        // The first argument's pattern is used to parse both time strings.
        SimpleDateFormat format = new SimpleDateFormat(right.dateFormat);

        try {
            if (format.parse(right.timeString).after(format.parse(left.timeString))) {
                return -1;
            } else if (format.parse(right.timeString).before(format.parse(left.timeString))){
                return 1;
            } else {
                return 0;
            }

        } catch (ParseException e) {
            // A parse failure is printed and the pair is treated as equal.
            e.printStackTrace();
            return 0;
        }
    }
}
