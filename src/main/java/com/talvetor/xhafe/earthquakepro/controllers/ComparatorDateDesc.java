/*
 * Orders earthquakes newest first by parsing both time strings with the first argument's date
 * pattern; a string that fails to parse prints its stack trace and the pair counts as equal.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ComparatorDateDesc implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake obj1, Earthquake obj2) {
        // Both times are parsed with obj1's pattern, so the two records must share one format.
        SimpleDateFormat inputFormat = new SimpleDateFormat(obj1.dateFormat);

        try {
            if (inputFormat.parse(obj1.timeString).after(inputFormat.parse(obj2.timeString)))
                return -1;
            else if (inputFormat.parse(obj1.timeString).before(inputFormat.parse(obj2.timeString)))
                return 1;
            else
                return 0;

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
