/*
 * Fetches earthquake events from every provider enabled in shared preferences, each in its own
 * child thread, and collects them in one shared work list. The child threads add results through
 * synchronized methods on this instance, and run waits for all of them before reading the list. If
 * nothing arrived, stored events are loaded and reported as a failure. Otherwise duplicates may be
 * merged by provider priority, the list is sorted and capped to the limit, new events are flagged,
 * and the result goes to the Callback on the UI thread before it is saved. The setters, the two
 * dates above all, must be called before call, because the child threads read both calendars.
 */
package com.almeto.common;

import android.app.Activity;

import com.almeto.common.comparators.DateDescending;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Geometry;
import com.almeto.common.providers.EMSC;
import com.almeto.common.providers.GeoNet;
import com.almeto.common.providers.INGV;
import com.almeto.common.providers.IRIS;
import com.almeto.common.providers.USGS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarthquakeFetchTask extends Thread {
    private final Activity context;
    private final Callback callback;
    /**
     * Receives every event from every provider; run replaces it with a fresh list, and child
     * threads only append through addToMainList.
     */
    private ArrayList<Earthquake> mWorkList;
    /**
     * The capped slice of the work list that goes to the Callback.
     */
    private ArrayList<Earthquake> mUserList;
    /**
     * Maximum number of events copied into the user list; 100 unless setLimit changes it.
     */
    private int limit = 100;
    private Calendar calendarFirstDate;
    private Calendar calendarLastDate;
    private boolean isSearch = false;
    /**
     * In run it only sets the work list's starting capacity; it does not cap how many events are
     * added.
     */
    public static final int EVENTS_LIMIT = 5000;
    /**
     * Kept as a String because every provider's fetch takes the minimum magnitude as text.
     */
    private String minMag = String.valueOf(2.5);
    private final DateDescending comparatorDateDescending = new DateDescending();

    /**
     * The context must implement Callback, so a wrong caller fails here at construction rather
     * than later when results are delivered.
     */
    public EarthquakeFetchTask(Activity context) {
        this.context = context;
        if (context instanceof Callback)
            callback = (Callback) context;
        else
            throw new RuntimeException(context.toString() + " must implement Callback");
    }

    @Override
    public void run() {
        super.run();

        // Kept so that every started provider thread can be joined before the work list is read.
        List<Thread> threads = new ArrayList<>();
        mWorkList = new ArrayList<>(EVENTS_LIMIT);
        mUserList = new ArrayList<>(limit);

        SharedPreferenceManager sharedPreferenceManager =
                SharedPreferenceManager.getInstance(context);

        // Both date strings are built inside the child thread through synchronized getters, which
        // matters because getLastDate briefly changes the shared calendarLastDate.
        if (sharedPreferenceManager.isUSGSEnabled()) {
            Thread usgsThread = new Thread(() ->
                    addToMainList(new USGS(context)
                            .fetch(minMag, getFirstDate("USGS"), getLastDate("USGS"))));
            usgsThread.start();
            threads.add(usgsThread);
        }
        if (sharedPreferenceManager.isEMSCEnabled()) {
            Thread emscThread = new Thread(() ->
                    addToMainList(new EMSC(context)
                            .fetch(minMag, getFirstDate("EMSC"), getLastDate("EMSC"))));
            emscThread.start();
            threads.add(emscThread);
        }
        if (sharedPreferenceManager.isIRISEnabled()) {
            Thread irisThread = new Thread(() ->
                    addToMainList(new IRIS(context)
                            .fetch(minMag, getFirstDate("IRIS"), getLastDate("IRIS"))));
            irisThread.start();
            threads.add(irisThread);
        }
        if (sharedPreferenceManager.isINGVEnabled()) {
            Thread ingvThread = new Thread(() ->
                    addToMainList(new INGV(context)
                            .fetch(minMag, getFirstDate("INGV"), getLastDate("INGV"))));
            ingvThread.start();
            threads.add(ingvThread);
        }
        if (sharedPreferenceManager.isGeoNetEnabled()) {
            Thread geoNetThread = new Thread(() ->
                    addToMainList(new GeoNet(context)
                            .fetch(minMag, getFirstDate("GeoNet"), getLastDate("GeoNet"))));
            geoNetThread.start();
            threads.add(geoNetThread);
        }

        // An interruption ends the wait early, and the code goes on with whatever has been added
        // so far.
        try {
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // With no events at all, it falls back to stored events read with an empty filter string
        // and reports them through onProgressFailed.
        if (mWorkList.size() == 0) {
            mUserList = Earthquake.getEarthquakesByFilter(context, "", sharedPreferenceManager.getDateFormat());
            if (context != null) context.runOnUiThread(() -> callback.onProgressFailed(mUserList));
        } else {
            // Merging runs before sorting, and it compares every pair of events, so its cost grows
            // with the square of the list size.
            if (sharedPreferenceManager.isAutoMergeEnabled()) {
                mergeEvents(sharedPreferenceManager.getProvidersPriorities());
            }

            sortDataSet();

            // min is the smaller of the list size and the limit: 340 events with limit 100 copy
            // 100, and 40 events copy 40.
            int min = mWorkList.size();

            if (limit < mWorkList.size()) {
                min = this.limit;
            }

            for (int i = 0; i < min; i++) {
                mUserList.add(mWorkList.get(i));
            }

            // An event counts as new when its time is later than the stored timestamp. The first
            // user-list entry's time is then saved as the next baseline. Searches skip both steps.
            if (!isSearch && sharedPreferenceManager.isNewEventHighlightingEnabled()) {
                long lastData = sharedPreferenceManager.getDataTimeStamp();
                for (int i = 0; i < mUserList.size(); i++) {
                    mUserList.get(i).setNew(lastData < mUserList.get(i).getTimeMills());
                }

                sharedPreferenceManager.saveDataTimeStamp(mUserList.get(0).getTimeMills());
            }

            sharedPreferenceManager.saveUpdateTimestamp();

            // The UI gets the capped list before persistence; onDataSaved follows after
            // createEarthquakes and fires even for searches, which are not persisted.
            if (context != null) context.runOnUiThread(() -> callback.onProgressComplete(mUserList));

            if (!isSearch) {
                Earthquake.createEarthquakes(context, mWorkList);
            }

            if (context != null) context.runOnUiThread(callback::onDataSaved);
        }
    }

    private synchronized void sortDataSet() {
        Collections.sort(mWorkList, comparatorDateDescending);
    }

    /**
     * Two events match when they are within 1E5 apart by Geometry's distance, within 0.5 in
     * magnitude and within 10E3, that is 10,000, milliseconds of each other, and come from
     * different providers at different indices. For example, two reports 8,000 ms apart with
     * magnitudes 4.1 and 4.4 match if they are close enough in distance.
     */
    private synchronized boolean eventComparator(Earthquake event1, Earthquake event2, int i1, int i2) {
        long timeDiff = Math.abs(event1.getTimeMills() -
                event2.getTimeMills());
        double magDiff = Math.abs(event1.getMag() -
                event2.getMag());
        double distanceDiff = Geometry.distanceBetweenTwoPoints(event1.getLat(), event1.getLon(),
                event2.getLat(), event2.getLon(), 0, 0);

        return (distanceDiff <= 1E5 && magDiff <= 0.5 && timeDiff <= 10E3
                && !event1.getProvider().equals(event2.getProvider()) && i1 != i2);
    }

    /**
     * For each matching pair, the event whose provider has the larger priority number is marked,
     * so it is dropped; on a tie the event at i is dropped. For example, with USGS at 1 and EMSC
     * at 2, the EMSC copy is removed. Keying the map by id lets an event matched several times be
     * stored once.
     */
    private synchronized void mergeEvents(HashMap<String, Integer> providersPriorities) {
        Map<String, Earthquake> tempMapData = new HashMap<>();
        int mWorkerSize = mWorkList.size();
        for (int i = 0; i < mWorkerSize; i++) {
            for (int j = i; j < mWorkerSize; j++) {
                if (eventComparator(mWorkList.get(i), mWorkList.get(j), i, j)) {
                    if (providersPriorities.get(mWorkList.get(i).getProvider()) <
                            providersPriorities.get(mWorkList.get(j).getProvider())) {
                        tempMapData.put(mWorkList.get(j).getId(), mWorkList.get(j));
                    } else {
                        tempMapData.put(mWorkList.get(i).getId(), mWorkList.get(i));
                    }
                }
            }
        }
        mWorkList.removeAll(tempMapData.values());
    }

    /**
     * INGV and GeoNet receive a date-only string, and every other provider gets a timestamp ending
     * in a literal Z.
     */
    private synchronized String getFirstDate(String provider) {
        String firstDate;
        switch (provider) {
            case "INGV":
            case "GeoNet":
                firstDate = DateManager.getStringFromDate("yyyy-MM-dd", calendarFirstDate.getTime());
                break;
            default:
                firstDate = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarFirstDate.getTime());
                break;
        }
        return firstDate;
    }

    /**
     * Except for INGV, the string is for one day after calendarLastDate. The calendar is moved
     * forward and then back, and the synchronized lock keeps other provider threads from reading
     * it while it is shifted.
     */
    private synchronized String getLastDate(String provider) {
        String lastDate;
        switch (provider) {
            case "INGV":
                lastDate = DateManager.getStringFromDate("yyyy-MM-dd", calendarLastDate.getTime());
                break;
            case "GeoNet":
                calendarLastDate.add(Calendar.DATE, 1);
                lastDate = DateManager.getStringFromDate("yyyy-MM-dd", calendarLastDate.getTime());
                calendarLastDate.add(Calendar.DATE, -1);
                break;
            default:
                calendarLastDate.add(Calendar.DATE, 1);
                lastDate = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarLastDate.getTime());
                calendarLastDate.add(Calendar.DATE, -1);
                break;
        }
        return lastDate;
    }

    /**
     * Null guards let a provider that returned nothing, or a call made before run creates the
     * list, be ignored.
     */
    private synchronized void addToMainList(ArrayList<Earthquake> eArray) {
        if (mWorkList != null && eArray != null) mWorkList.addAll(eArray);
    }

    /**
     * The Calendar is stored by reference, so getLastDate's temporary shift also briefly changes
     * the caller's object.
     */
    public EarthquakeFetchTask setFirstDate(Calendar date) {
        calendarFirstDate = date;
        return this;
    }

    public EarthquakeFetchTask setLastDate(Calendar date) {
        calendarLastDate = date;
        return this;
    }

    public EarthquakeFetchTask setMinMagnitude(double minMag) {
        this.minMag = String.valueOf(minMag);
        return this;
    }

    public EarthquakeFetchTask setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public EarthquakeFetchTask setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
        return this;
    }


    /**
     * A Thread can be started only once, so each fetch needs a new task instance; a second call
     * throws IllegalThreadStateException.
     */
    public void call() {
        start();
    }

    /**
     * All three methods are invoked through runOnUiThread, so they run on the activity's main
     * thread.
     */
    public interface Callback {
        void onProgressFailed(ArrayList<Earthquake> eArray);

        void onProgressComplete(ArrayList<Earthquake> eArray);

        void onDataSaved();
    }
}
