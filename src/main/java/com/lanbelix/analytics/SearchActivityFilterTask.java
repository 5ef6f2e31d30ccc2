/*
 * Background task that turns the activity's source earthquakes into the list the screen shows:
 * onMatch keeps the items that fit the query and the optional distance limit, then onOrder sorts
 * them. Inputs are pulled from the activity through SearchActivityFilterTaskObserver. The result
 * goes into the inherited earthquakes list, which starts empty for each task.
 */
package com.lanbelix.analytics;

import android.location.Location;

import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeDateComparator;
import com.lanbelix.common.core.EarthquakeDistanceComparator;
import com.lanbelix.common.core.EarthquakeMagnitudeComparator;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class SearchActivityFilterTask extends SearchActivityDbTask {

    public SearchActivityFilterTask(final SearchActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(() -> ((SearchActivityFilterTaskObserver) getAppActivity()).onFilterTaskStarted());
    }

    @Override
    public void onExecute() {
        // Matching must come first, because onOrder sorts only the list that onMatch has filled.
        onMatch();
        onOrder();
    }

    @Override
    public void onPostExecute() {
        // Passes the task's own result list, not the activity's source list.
        runOnUiThread(() -> ((SearchActivityFilterTaskObserver) getAppActivity()).onFilterTaskCompleted(earthquakes));
    }

    protected void onMatch() {
        final SearchActivityFilterTaskObserver observer = (SearchActivityFilterTaskObserver) getAppActivity();

        final double distance = observer.onSelectDistance();
        final Location location = observer.onSelectLocation();
        final String query = observer.onSelectQuery();
        // Reads the activity's shared list directly. Only references are added to the result, so
        // the source list itself is not changed here.
        final ArrayList<EarthquakeModel> earthquakes = observer.onSelectEarthquakes();

        for (int i = 0; i < earthquakes.size(); i++) {
            final EarthquakeModel earthquake = earthquakes.get(i);

            // The distance limit applies only when there is both a location and a non-zero
            // distance; otherwise only the query is checked.
            if (location != null && distance != 0F) {
                if ((earthquake.getDistance(location) <= distance) && onMatchItem(earthquake, query)) {
                    this.earthquakes.add(earthquake);
                }
            } else if (onMatchItem(earthquake, query)) {
                this.earthquakes.add(earthquake);
            }
        }
    }

    protected boolean onMatchItem(final EarthquakeModel earthquake, final String query) {
        // The query is matched literally so that characters like "(" cannot break the pattern
        final Pattern pattern = Pattern.compile(String.format("(?i).*%s.*(?-i)", Pattern.quote(String.valueOf(query))), Pattern.CASE_INSENSITIVE);

        // An item matches when any one of its magnitude, depth, place, time text or provider
        // contains the query, ignoring case. For example, the query 4.5 matches a magnitude whose
        // text is 4.5, and an empty query matches every item.
        final String magnitude = String.valueOf(earthquake.getMagnitude());
        final String depth = String.valueOf(earthquake.getDepth());
        // Place is matched in the same case form the setting uses, which is upper case when the
        // cap option is on.
        final String place = getAppActivity().getSharedPreferences().isCapEnabled() ? earthquake.getPlaceAsUpperCase() : earthquake.getPlace();
        final String time = earthquake.getTimeString();
        final String provider = earthquake.getProvider();

        if (magnitude != null && pattern.matcher(magnitude).matches()) {
            return true;
        }

        if (depth != null && pattern.matcher(depth).matches()) {
            return true;
        }

        if (place != null && pattern.matcher(place).matches()) {
            return true;
        }

        if (time != null && pattern.matcher(time).matches()) {
            return true;
        }

        if (provider != null && pattern.matcher(provider).matches()) {
            return true;
        }

        return false;
    }

    protected void onOrder() {
        final SearchActivityFilterTaskObserver observer = (SearchActivityFilterTaskObserver) getAppActivity();
        final int choiceId = observer.onSelectChoice();

        // Each choice sorts the result in place and reports its label back to the activity; the
        // distance sorts use the current location.
        if (choiceId == R.id.distanceasc) {
            observer.onChangeResourceChoice(R.string.closer);

            final Location location = observer.onSelectLocation();

            Collections.sort(earthquakes, new EarthquakeDistanceComparator(true, location));
        } else if (choiceId == R.id.distancedesc) {
            observer.onChangeResourceChoice(R.string.farther);

            final Location location = observer.onSelectLocation();

            Collections.sort(earthquakes, new EarthquakeDistanceComparator(false, location));
        } else if (choiceId == R.id.timeasc) {
            observer.onChangeResourceChoice(R.string.older);

            Collections.sort(earthquakes, new EarthquakeDateComparator(true));
        } else if (choiceId == R.id.magnitudeTextView) {
            observer.onChangeResourceChoice(R.string.stronger);

            Collections.sort(earthquakes, new EarthquakeMagnitudeComparator(false));
        } else if (choiceId == R.id.magnitudeasc) {
            observer.onChangeResourceChoice(R.string.lighter);

            Collections.sort(earthquakes, new EarthquakeMagnitudeComparator(true));
        } else {
            observer.onChangeResourceChoice(R.string.newer);

            Collections.sort(earthquakes, new EarthquakeDateComparator(false));
        }
    }
}
