/*
 * Sorts earthquakes newest first by parsing both time strings with SimpleDateFormat. Equal times
 * and unparseable strings both count as a tie.
 */
package com.talvetor.xhafe.earthquakepro.controllers.comparators;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DateDescending implements Comparator<Earthquake> {

    @Override
    public int compare(Earthquake earthquake1, Earthquake earthquake2) {
        // The pattern comes only from the first earthquake, so both time strings must follow that
        // layout or the parse fails and the pair ties.
        SimpleDateFormat format = new SimpleDateFormat(earthquake1.getDateFormat());
        try {
            if (format.parse(earthquake1.getTimeString()).after(format.parse(earthquake2.getTimeString()))) return -1;
            if (format.parse(earthquake1.getTimeString()).before(format.parse(earthquake2.getTimeString()))) return 1;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }
}
