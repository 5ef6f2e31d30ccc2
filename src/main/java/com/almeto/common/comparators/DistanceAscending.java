/*
 * Sorts earthquakes nearest first, measuring each one's distance from a location fixed at
 * construction.
 */
package com.almeto.common.comparators;

import android.location.Location;

import com.almeto.common.models.Earthquake;

import java.util.Comparator;

public class DistanceAscending implements Comparator<Earthquake>
{
    private final Location mLocation;

    public DistanceAscending(Location location)
    {
        mLocation = location;
    }

    @Override
    public int compare(Earthquake lhs, Earthquake rhs)
    {
        // With no location every pair compares equal, so a sort leaves the order unchanged.
        if (mLocation != null)
        {
            // For example, distances of 5 and 12 give -1, putting the nearer quake first.
            if (lhs.getDistance(mLocation) < rhs.getDistance(mLocation))
            {
                return -1;
            }
            else if (rhs.getDistance(mLocation) < lhs.getDistance(mLocation))
            {
                return 1;
            }
        }
        return 0;
    }
}
