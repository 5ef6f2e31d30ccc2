/*
 * Orders earthquakes by magnitude, largest first.
 */
package com.almeto.common.comparators;

import com.almeto.common.models.Earthquake;

import java.util.Comparator;

public class MagnitudeDescending implements Comparator<Earthquake>
{
    @Override
    public int compare(Earthquake lhs, Earthquake rhs)
    {
        // The arguments are swapped, so magnitudes 6.1 and 4.0 yield a negative result and 6.1
        // sorts first.
        return Double.compare(rhs.getMag(), lhs.getMag());
    }
}
