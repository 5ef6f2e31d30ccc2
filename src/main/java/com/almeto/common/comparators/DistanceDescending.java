/*
 * Sorts earthquakes farthest first, using the same distance test as the ascending comparator with
 * the signs swapped.
 */
package com.almeto.common.comparators;

import android.location.Location;

import com.almeto.common.models.Earthquake;

import java.util.Comparator;

public class DistanceDescending implements Comparator<Earthquake>
{
    private final Location mLocation;

    public DistanceDescending(Location location)
    {
        mLocation = location;
    }

    @Override
    public int compare(Earthquake lhs, Earthquake rhs)
    {
        if (mLocation != null)
        {
            // For example, distances of 5 and 12 give 1 here, so the nearer quake moves after the
            // farther one.
            if (lhs.getDistance(mLocation) < rhs.getDistance(mLocation))
            {
                return 1;
            }
            else if (rhs.getDistance(mLocation) < lhs.getDistance(mLocation))
            {
                return -1;
            }
        }

        return 0;
    }
}
