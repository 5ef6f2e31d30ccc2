/*
 * Builds an EarthquakeListFragmentContext from a state string and the activity. Each known state
 * maps to an ongoing flag. The flag is true while the state is indeterminate or a filter or DB
 * task has started, and false once a task, session or location update has finished. The activity
 * supplies the search query and the current earthquake list through
 * EarthquakeListFragmentObserver, so it must implement that interface.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppActivity;

public final class EarthquakeListFragmentContextFactory {

    //-- constants --
    public static final String STATE_INDETERMINATE = "STATE_INDETERMINATE";
    public static final String STATE_FILTER_TASK_STARTED = "STATE_FILTER_TASK_STARTED";
    public static final String STATE_FILTER_TASK_COMPLETED = "STATE_FILTER_TASK_COMPLETED";
    public static final String STATE_DB_TASK_STARTED = "STATE_DB_TASK_STARTED";
    public static final String STATE_DB_TASK_COMPLETED = "STATE_DB_TASK_COMPLETED";
    public static final String STATE_LOCATION_UPDATE = "STATE_LOCATION_UPDATE";
    public static final String STATE_SESSION_CREATE = "STATE_SESSION_CREATE";
    public static final String STATE_SESSION_UPDATE = "STATE_SESSION_UPDATE";
    public static final String STATE_SESSION_ERROR = "STATE_SESSION_ERROR";

    /**
     * An unknown state string returns null. A null state throws NullPointerException, because a
     * String switch dereferences its argument.
     */
    public static EarthquakeListFragmentContext create(String state, AppActivity o) {

        switch (state) {
            case STATE_FILTER_TASK_COMPLETED:
            case STATE_SESSION_CREATE:
            case STATE_SESSION_UPDATE:
            case STATE_SESSION_ERROR:
            case STATE_LOCATION_UPDATE:
            case STATE_DB_TASK_COMPLETED:
                return createContext(o, false);
            case STATE_INDETERMINATE:
                return createContext(o, true);
            case STATE_FILTER_TASK_STARTED:
                return createContext(o, true);
            case STATE_DB_TASK_STARTED:
                return createContext(o, true);
            default:
                return null;
        }
    }

    /**
     * The casts throw ClassCastException if the activity does not implement
     * EarthquakeListFragmentObserver. The query goes to the constructor, and the earthquake list
     * is read afterwards from the same observer.
     */
    private static EarthquakeListFragmentContext createContext(AppActivity o, boolean b) {

        final EarthquakeListFragmentContext context =
                new EarthquakeListFragmentContext(((EarthquakeListFragmentObserver) o).getSearchQuery());
        context.setOngoing(b);
        context.setEarthquakes(((EarthquakeListFragmentObserver) o).getCurrentEarthquakes());
        return context;
    }
}
