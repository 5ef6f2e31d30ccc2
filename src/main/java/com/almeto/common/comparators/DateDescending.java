/*
 * Sorts earthquakes newest first, the mirror image of the ascending date comparator, by parsing
 * both time strings with the left item's date pattern.
 */
package com.almeto.common.comparators;

import com.almeto.common.models.Earthquake;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class DateDescending implements Comparator<Earthquake>
{

    @Override
    public int compare(Earthquake lhs, Earthquake rhs)
    {
        SimpleDateFormat format = new SimpleDateFormat(lhs.getDateFormat());
        try
        {
            // The comparison is reversed, so a later lhs returns -1 and sorts ahead.
            if (format.parse(lhs.getTimeString()).after(format.parse(rhs.getTimeString())))
            {
                return -1;
            }
            else if (format.parse(lhs.getTimeString()).before(format.parse(rhs.getTimeString())))
            {
                return 1;
            }
        }
        catch (ParseException exception)
        {
            exception.printStackTrace();
        }

        // Equal times and parse failures both end here, where the failure is printed and the pair
        // is treated as equal.
        return 0;
    }
}
