/*
 * Holds the search settings shared by the activity's callbacks: sort choice, lower intensity,
 * distance, query, date range and the last filter result. The constructor sorts newest first by
 * default, sets the lower intensity to 2.5 and the maximum distance to 0. The calendars stay null
 * until they are set. Lower intensity is stored in magnitude units, but its setter takes tenths.
 */
package com.lanbelix;

import com.lanbelix.common.ioo.EarthquakeStreamActivityContext;

import java.util.Calendar;

/**
 * A subclass of {@link EarthquakeStreamActivityContext} that contains all the required
 * data fot the {@link SearchActivity}, which also uses the location service.
 *
 * @see EarthquakeStreamActivityContext
 */
public final class SearchActivityContext extends EarthquakeStreamActivityContext {

    /**
     * Null until the first filter task completes; hasFilterTaskResult tests for that.
     */
    private SearchActivityFilterTaskResult filterTaskResult;
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private String query;
    private double maxDistance;
    private double lowerIntensity;

    /**
     * choiceId holds the picked menu item id, while choiceResourceId holds the string resource
     * that the order popup uses to find the checked entry.
     */
    private int choiceId;
    private int choiceResourceId;

    /**
     * Creates a new instance of {@link SearchActivityContext}.
     */
    public SearchActivityContext() {
        super();
        this.choiceResourceId = R.string.newer;
        this.choiceId = R.id.timeDesc;
        this.maxDistance = 0;
        this.lowerIntensity = 2.5;
    }

    public int getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    public int getChoiceResourceId() {
        return choiceResourceId;
    }

    public void setChoiceResourceId(int choiceResourceId) {
        this.choiceResourceId = choiceResourceId;
    }

    public double getLowerIntensity() {
        return lowerIntensity;
    }

    public void setLowerIntensity(double lowerIntensity) {
        // The input is in tenths: 25 is stored as 2.5 and 35 as 3.5. Callers multiply the getter's
        // value by 10 to get back to the same units.
        this.lowerIntensity = lowerIntensity / 10;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getQuery() {
        // Never returns null, so list and filter code can use the query without a null check.
        return query == null ? "" : query;
    }

    public void setQuery(String query) {
        this.query = query;
    }


    public Calendar getFromCalendar() {
        return fromCalendar;
    }

    public void setFromCalendar(Calendar fromCalendar) {
        this.fromCalendar = fromCalendar;
    }

    public Calendar getToCalendar() {
        return toCalendar;
    }

    public void setToCalendar(Calendar toCalendar) {
        this.toCalendar = toCalendar;
    }

    public boolean hasFilterTaskResult() {
        return filterTaskResult != null;
    }

    public SearchActivityFilterTaskResult getFilterTaskResult() {
        return filterTaskResult;
    }

    public void setFilterTaskResult(SearchActivityFilterTaskResult filterTaskResult) {
        this.filterTaskResult = filterTaskResult;
    }
}
