/*
 * Filters the search activity's earthquakes by distance and by a text query, then sorts them by
 * the order the user chose. onExecute runs onMatch and then onOrder, so sorting works only on the
 * filtered copy held in this task. onOrder also writes the label of the chosen order back into the
 * activity context. Start and completion are reported to the activity on its UI thread, and the
 * completion result wraps the filtered list.
 */
package com.lanbelix;

import android.location.Location;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivityTask;
import com.lanbelix.common.core.Comparator;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.EarthquakeDateComparator;
import com.lanbelix.common.ioo.EarthquakeDistanceComparator;
import com.lanbelix.common.ioo.EarthquakeIntensityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public final class SearchActivityFilterTask extends AppActivityTask {
    /**
     * Only the matches are stored here; the context's own list is left unchanged.
     */
    private final ArrayList<EarthquakeModel> earthquakes = new ArrayList<>(10000);

    public SearchActivityFilterTask(@NonNull SearchActivity searchActivity) {
        super(searchActivity);
    }

    @Override
    public void onPreExecute() {
        // The activity must implement SearchActivityFilterTaskObserver, or this cast fails.
        SearchActivityFilterTaskObserver activity = (SearchActivityFilterTaskObserver) getAppActivity();
        runOnUiThread(activity::onCreateFilterTask);
    }

    @Override
    public void onExecute() {
        // Order matters: onOrder sorts the list that onMatch fills.
        onMatch();
        onOrder();
    }

    @Override
    public void onPostExecute() {
        SearchActivityFilterTaskObserver activity = (SearchActivityFilterTaskObserver) getAppActivity();
        SearchActivityFilterTaskResult result = new SearchActivityFilterTaskResult(earthquakes);
        runOnUiThread(() -> activity.onCompleteFilterTask(result));
    }

    private void onMatch() {
        SearchActivityContext context = ((SearchActivity) getAppActivity()).getAppActivityContext();
        double maxDistance = context.getMaxDistance();
        Location location = context.getLocation();
        String query = context.getQuery();
        ArrayList<EarthquakeModel> earthquakes = context.getEarthquakes();
        for (int i = 0; i < earthquakes.size(); i++) {
            EarthquakeModel earthquake = earthquakes.get(i);
            // A null location or a maxDistance of 0 turns the distance filter off, so only the
            // query decides. Otherwise both must pass, e.g. with maxDistance 100 an earthquake at
            // distance 150 is dropped even if the text matches.
            if (location == null || maxDistance == 0) {
                if (onMatchItem(earthquake, query))
                    this.earthquakes.add(earthquake);
            } else {
                if (earthquake.getDistance(location) <= maxDistance && onMatchItem(earthquake, query))
                    this.earthquakes.add(earthquake);
            }
        }
    }

    private boolean onMatchItem(@NonNull EarthquakeModel earthquake, @NonNull String query) {
        App app = getAppActivity().getApp();
        // Escape regex metacharacters so the query is matched literally
        String regex = query.replaceAll("[-.\\+*?\\[^\\]$(){}=!<>|:\\\\]", "\\\\$0");
        // The escaped query is wrapped in .* on both sides and tested with matches(), so it acts
        // as a case-insensitive substring test. For example, query "4.5" becomes 4\.5 and matches
        // intensity "4.5" but not "425".
        Pattern queryPattern = Pattern.compile("(?i).*".concat(regex).concat(".*(?-i)"), Pattern.CASE_INSENSITIVE);
        String intensity = String.valueOf(earthquake.getIntensity());
        String depth = String.valueOf(earthquake.getDepthAsVector());
        // When the app shows location names in capitals, the upper-case form is searched so the
        // test runs on the name as displayed.
        String locationName = app.hasLocationNameAllCaps() ? earthquake.getLocationNameAsUpperCase() : earthquake.getLocationName();
        String time = earthquake.getTimeString();
        String source = earthquake.getSource();
        // The fields are tried in order (intensity, depth, location name, time, source), and the
        // first hit returns true.
        if (intensity != null && queryPattern.matcher(intensity).matches())
            return true;
        if (depth != null && queryPattern.matcher(depth).matches())
            return true;
        if (locationName != null && queryPattern.matcher(locationName).matches())
            return true;
        if (time != null && queryPattern.matcher(time).matches())
            return true;
        return source != null && queryPattern.matcher(source).matches();
    }

    private void onOrder() {
        SearchActivityContext context = ((SearchActivity) getAppActivity()).getAppActivityContext();
        int choiceId = context.getChoiceId();
        Comparator comparator;
        // Each choice sets the label resource shown for the order and picks a comparator. Its
        // boolean is true for the ascending choices and false for the descending ones.
        if (choiceId == R.id.timeDesc) {
            context.setChoiceResourceId(R.string.newer);
            comparator = new EarthquakeDateComparator(false);
        } else if (choiceId == R.id.timeAsc) {
            context.setChoiceResourceId(R.string.older);
            comparator = new EarthquakeDateComparator(true);
        } else if (choiceId == R.id.intensityDesc) {
            context.setChoiceResourceId(R.string.stronger);
            comparator = new EarthquakeIntensityComparator(false);
        } else if (choiceId == R.id.intensityAsc) {
            context.setChoiceResourceId(R.string.lighter);
            comparator = new EarthquakeIntensityComparator(true);
        } else if (choiceId == R.id.distanceAsc) {
            context.setChoiceResourceId(R.string.closer);
            Location location = context.getLocation();
            comparator = new EarthquakeDistanceComparator(true, location);
        } else if (choiceId == R.id.distanceDesc) {
            context.setChoiceResourceId(R.string.farther);
            Location location = context.getLocation();
            comparator = new EarthquakeDistanceComparator(false, location);
        } else {
            // A choice id outside the six known ones stops the task with IllegalArgumentException
            // before any sorting.
            throw new IllegalArgumentException("Unexpected id: ".concat(String.valueOf(choiceId)));
        }
        Collections.sort(earthquakes, comparator);
    }
}
