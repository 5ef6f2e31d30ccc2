package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.Activity;

import com.talvetor.xhafe.earthquakepro.controllers.comparators.DateDescending;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.Geometry;
import com.talvetor.xhafe.earthquakepro.models.providers.EMSC;
import com.talvetor.xhafe.earthquakepro.models.providers.GeoNet;
import com.talvetor.xhafe.earthquakepro.models.providers.INGV;
import com.talvetor.xhafe.earthquakepro.models.providers.IRIS;
import com.talvetor.xhafe.earthquakepro.models.providers.USGS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Runs once per instance: call() starts the thread, and Thread forbids a second start. Both dates
 * must be set before call(), because getFirstDate and getLastDate read them without a null check.
 */
public class RequestBuilder extends Thread {

    /**
     * Only the initial capacity of the working list; it does not cap the number of events.
     */
    public static final int EVENTS_LIMIT = 5000;
    public static final long TIMEOUT = 30;

    private Activity context;
    private Calendar calendarFirstDate;
    private Calendar calendarLastDate;
    private int limit = 100;
    private boolean isSearch = false;
    private String minMag = "2.5";
    private DateDescending comparatorDateDescending;
    private Callback callback;
    private ArrayList<Earthquake> mUserList;
    private ArrayList<Earthquake> mWorkList;

    /**
     * Primary constructor of the class; the given activity must implement {@link Callback}.
     *
     * @param context
     */
    public RequestBuilder(Activity context) {
        this.comparatorDateDescending = new DateDescending();

        this.context = context;
        if (this.context instanceof Callback) {
            this.callback = (Callback) this.context;
        } else {
            throw new RuntimeException(this.context.toString() + " must implement Callback");
        }
    }

    /**
     * This method consists of making multiple requests in barrel; each
     * of these requests has its own life cycle and allows to know
     * when it ends its work and then send all the data through
     * the {@link Callback}.
     */
    @Override
    public void run() {
        super.run();

        List<Thread> threads = new ArrayList<>();
        mWorkList = new ArrayList<>(EVENTS_LIMIT);
        mUserList = new ArrayList<>(limit);

        DatabaseAdapter.getInstance(context);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(context);
        // USGS
        if (prefs.isUSGSEnabled()) {
            // Each provider is fetched on its own thread. Results are appended through the
            // synchronized addToMainList because all fetch threads share mWorkList.
            Thread t = new Thread(() -> addToMainList(new USGS(context)
                    .fetch(minMag,
                            getFirstDate("USGS"),
                            getLastDate("USGS"))));
            t.start();
            threads.add(t);
        }
        // EMSC
        if (prefs.isEMSCEnabled()) {
            Thread t = new Thread(() -> addToMainList(new EMSC(context)
                    .fetch(minMag,
                            getFirstDate("EMSC"),
                            getLastDate("EMSC"))));
            t.start();
            threads.add(t);
        }
        // IRIS
        if (prefs.isIRISEnabled()) {
            Thread t = new Thread(() -> addToMainList(new IRIS(context)
                    .fetch(minMag,
                            getFirstDate("IRIS"),
                            getLastDate("IRIS"))));
            t.start();
            threads.add(t);
        }
        // INGV
        if (prefs.isINGVEnabled()) {
            Thread t = new Thread(() -> addToMainList(new INGV(context)
                    .fetch(minMag,
                            getFirstDate("INGV"),
                            getLastDate("INGV"))));
            t.start();
            threads.add(t);
        }
        // GeoNet
        if (prefs.isGeoNetEnabled()) {
            Thread t = new Thread(() -> addToMainList(new GeoNet(context)
                    .fetch(minMag,
                            getFirstDate("GeoNet"),
                            getLastDate("GeoNet"))));
            t.start();
            threads.add(t);
        }
        // Waiting for threads to finish before sorting out which events to show the user.
        try {
            for (Thread t : threads) {
                // Sorting and trimming start only after every fetch thread has finished.
                t.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // When no provider returned anything, the database is queried with an empty filter and
        // onProgressFailed is reported; nothing is written back.
        if (mWorkList.size() == 0) {
            // Getting earthquakes from database directly
            mUserList = DatabaseAdapter.getEarthquakesByFilter("", limit, prefs.getDateFormat());
            // It's not success because there isn't earthquakes on database,
            // but we'll return the empty list of earthquakes.
            if (context != null) {
                context.runOnUiThread(() -> callback.onProgressFailed(mUserList));
            }
        } else {
            if (prefs.isAutoMergeEnabled()) {
                // Duplicates are merged before sorting and trimming, so the limit counts only the
                // events that remain.
                mergeEvents(prefs.getProvidersPriorities());
            }
            // Sort all events from High to Low
            sortDataSet();
            // Do not show more events than those set by the user
            int count = mWorkList.size();
            // The count is min(limit, size); a limit of 100 over 340 events keeps the 100 newest.
            if (limit < mWorkList.size()) {
                count = limit;
            }
            // Earthquakes to return to user
            for (int i = 0; i < count; i++) {
                mUserList.add(mWorkList.get(i));
            }
            // Do not change the earthquakes color in "Nearby" or "Search" views.
            if (!isSearch && prefs.isNewEventHighlightingEnabled()) {
                long dataTimeStamp = prefs.getDataTimeStamp();
                for (int i = 0; i < mUserList.size(); i++) {
                    // An event is marked new if it is later than the stored timestamp. Index 0 is
                    // the newest event because of the descending sort.
                    mUserList.get(i).setNew(dataTimeStamp < mUserList.get(i).getTimeMills());
                }
                prefs.saveDataTimeStamp(mUserList.get(0).getTimeMills());
            }
            prefs.saveUpdateTimestamp();
            // Return data to user
            if (context != null) {
                // run executes on this worker thread, so callbacks are posted to the UI thread.
                context.runOnUiThread(() -> callback.onProgressComplete(mUserList));
            }

            // Update local database in background, don't worry will be fast (show no message)
            if (!isSearch) {
                DatabaseAdapter.getInstance(context);
            }
            // Sync events with the database
            DatabaseAdapter.createEarthquakes(mWorkList);

            if (context != null) {
                context.runOnUiThread(() -> callback.onDataSaved());
            }
        }
    }

    /**
     * Sorting all data received by time or date.
     */
    private synchronized void sortDataSet() {
        Collections.sort(mWorkList, comparatorDateDescending);
    }

    /**
     * Check if the earthquake is already on the list, verifying that
     * the timestamp and magnitudes are equal or similar.
     *
     * @param a
     * @param b
     * @param indexA
     * @param indexB
     * @return boolean value. TRUE of FALSE
     */
    private synchronized boolean eventComparator(Earthquake a, Earthquake b, int indexA, int indexB) {
        // Two events count as the same quake if they come from different providers, are at most 10
        // s and 0.5 magnitude apart, and are within 100000 distance units. For example, a 4.2 and
        // a 4.5 seven seconds apart and 30 km apart match.
        long tolerance = 10000; // milliseconds
        long eTime = Math.abs(a.getTimeMills() - b.getTimeMills());
        double maxDelta = 0.5; // units
        double eMag = Math.abs(a.getMag() - b.getMag());
        double eDistance = Geometry
                .distanceBetweenTwoPoints(a.getLat(),
                        a.getLon(),
                        b.getLat(),
                        b.getLon(),
                        0, 0);

        return eDistance <= 100000
                && eMag <= maxDelta
                && eTime <= tolerance
                && !a.getProvider().equals(b.getProvider()) && indexA != indexB;
    }

    /**
     * Merge equal events showing the most accurate.
     *
     * @param providerPriority
     */
    private synchronized void mergeEvents(HashMap<String, Integer> providerPriority) {
        // Losing events are collected by ID and removed after the scan, so indices stay valid and
        // an event beaten several times is removed once. A lower priority number wins; on a tie,
        // the event at i is dropped. The map must hold an entry for every provider in the list.
        HashMap<String, Earthquake> filterDups = new HashMap<>();
        int size = mWorkList.size();
        for (int i = 0; i < size; i++) {
            for (int j = i; j < size; j++) {
                if (eventComparator(mWorkList.get(i), mWorkList.get(j), i, j)) {
                    if (providerPriority.get(mWorkList
                            .get(i)
                            .getProvider()) < providerPriority.get(mWorkList
                            .get(j)
                            .getProvider())) {
                        // a prevails over b
                        filterDups.put(mWorkList.get(j).getId(), mWorkList.get(j));
                    } else {
                        // b prevails over a
                        filterDups.put(mWorkList.get(i).getId(), mWorkList.get(i));
                    }
                }
            }
        }
        mWorkList.removeAll(filterDups.values());
    }

    /**
     * Gets the initial date to query an service.
     * All services have the own date format criteria.
     *
     * @param provider
     * @return an string with date in specific provider date format.
     */
    private synchronized String getFirstDate(String provider) {
        // GeoNet and INGV take date-only strings; the other providers take UTC timestamps.
        switch (provider) {
            case "GeoNet":
            case "INGV":
                return DateManager.getStringFromDate("yyyy-MM-dd", calendarFirstDate.getTime());
            default:
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarFirstDate.getTime());
        }
    }

    /**
     * Gets the last date to query an service.
     * All services have the own date format criteria.
     *
     * @param provider
     * @return an string with date in specific provider date format.
     */
    private synchronized String getLastDate(String provider) {
        String date;
        switch (provider) {
            case "INGV":
                date = DateManager.getStringFromDate("yyyy-MM-dd", calendarLastDate.getTime());
                break;
            case "GeoNet":
                // Except for INGV, the end date is moved one day ahead and then restored. The
                // calendar is the caller's object and is shared by the fetch threads, which is why
                // this method is synchronized.
                calendarLastDate.add(Calendar.DATE, 1);
                date = DateManager.getStringFromDate("yyyy-MM-dd", calendarLastDate.getTime());
                calendarLastDate.add(Calendar.DATE, -1); // restore the shared calendar
                break;
            default:
                calendarLastDate.add(Calendar.DATE, 1);
                date = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarLastDate.getTime());
                calendarLastDate.add(Calendar.DATE, -1);
                break;
        }
        return date;
    }

    private synchronized void addToMainList(ArrayList<Earthquake> list) {
        // A provider that returns null adds nothing.
        if (mWorkList != null && list != null) {
            mWorkList.addAll(list);
        }
    }

    public RequestBuilder setFirstDate(Calendar calendarFirstDate) {
        this.calendarFirstDate = calendarFirstDate;

        return this;
    }

    public RequestBuilder setLastDate(Calendar calendarLastDate) {
        this.calendarLastDate = calendarLastDate;

        return this;
    }

    public RequestBuilder setMinMagnitude(double minMag) {
        this.minMag = String.valueOf(minMag);

        return this;
    }

    public RequestBuilder setLimit(int limit) {
        this.limit = limit;

        return this;
    }

    public RequestBuilder setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;

        return this;
    }

    /**
     * Initializes call method and will be executed
     */
    public void call() {
        start();
    }

    public interface Callback {

        void onProgressComplete(ArrayList<Earthquake> earthquakes);

        void onProgressFailed(ArrayList<Earthquake> earthquakes);

        void onDataSaved();
    }
}
