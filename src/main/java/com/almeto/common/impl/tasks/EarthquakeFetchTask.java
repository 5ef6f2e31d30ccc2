/*
 * Fetches earthquake events from up to five providers in parallel and delivers them to the
 * Activity that created the task. run starts one thread per provider enabled in
 * SharedPreferenceManager. Each of those threads formats its own date range, fetches with minMag
 * and appends to the shared work list, and run joins them all. The work list is then optionally
 * de-duplicated across providers, sorted, trimmed by limit into the user list and flagged for
 * newness. It is handed to the callback on the UI thread and, outside search mode, persisted.
 * Builder-style setters configure the task before it is started.
 */
package com.almeto.common.impl.tasks;

import android.app.Activity;

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.comparators.DateDescendingComparator;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.Geometry;
import com.almeto.common.impl.sources.Emsc;
import com.almeto.common.impl.sources.GeoNet;
import com.almeto.common.impl.sources.Ingv;
import com.almeto.common.impl.sources.Iris;
import com.almeto.common.impl.sources.Usgs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EarthquakeFetchTask extends Thread {
    /**
     * Only sets the initial capacity of both lists; it does not cap how many events are kept.
     */
    public static final int EVENTS_LIMIT = 5000;

    /**
     * Every method is invoked through runOnUiThread. onFailed gets events already stored, queried
     * with an empty filter, when no provider returned anything. onDataSaved follows onComplete
     * once the work list has been written.
     */
    public interface Callback {
        void onComplete(ArrayList<Earthquake> items);
        void onFailed(ArrayList<Earthquake> items);

        void onDataSaved();
    }

    private boolean isSearch;
    private Calendar calendarFirstDate;
    private Calendar calendarLastDate;
    private int limit = 100;
    /**
     * Kept as a string because it goes unchanged to each provider's fetch; setMinMagnitude
     * converts with String.valueOf, so 3 becomes "3.0".
     */
    private String minMag = "2.5";

    /**
     * mWorkList collects everything fetched and is what gets merged, sorted and persisted;
     * mUserList is the trimmed copy handed to onComplete.
     */
    private final ArrayList<Earthquake> mWorkList;
    private final ArrayList<Earthquake> mUserList;
    private final DateDescendingComparator mDateDescendingComparator;
    private final Activity context;
    private final Callback callback;

    public EarthquakeFetchTask(Activity context) {
        super();
        isSearch = false;
        mDateDescendingComparator = new DateDescendingComparator();
        mWorkList = new ArrayList<>(EVENTS_LIMIT);
        mUserList = new ArrayList<>(EVENTS_LIMIT);
        this.context = context;
        // The Activity itself must implement Callback, so a mismatch fails here at construction
        // instead of later on a background thread.
        if (context instanceof Callback) {
            this.callback = (Callback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public void run() {
        super.run();

        final List<Thread> threads = new ArrayList<>();
        final SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(this.context);

        if (spManager.isUSGSEnabled()) {
            // Provider threads touch shared state only through the synchronized helpers, so the
            // date calendars and the work list are never used by two fetch threads at once.
            final Thread usgsThread = new Thread(() -> {
                Usgs usgs = new Usgs(context);
                String firstDate = getFirstDate("USGS");
                String lastDate = getLastDate("USGS");
                final ArrayList<Earthquake> usgsResult = usgs.fetch(minMag, firstDate, lastDate);
                addToMainList(usgsResult);
            });

            usgsThread.start();
            threads.add(usgsThread);
        }

        if (spManager.isEMSCEnabled()) {
            final Thread emscThread = new Thread(() -> {
                Emsc emsc= new Emsc(context);
                String firstDate = getFirstDate("EMSC");
                String lastDate = getLastDate("EMSC");
                final ArrayList<Earthquake> emscResult = emsc.fetch(minMag, firstDate, lastDate);
                addToMainList(emscResult);
            });
            emscThread.start();
            threads.add(emscThread);
        }

        if (spManager.isIRISEnabled()) {
            final Thread irisThread = new Thread(() -> {
                Iris iris = new Iris(context);
                String firstDate = getFirstDate("IRIS");
                String lastDate = getLastDate("IRIS");
                final ArrayList<Earthquake> irisResult = iris.fetch(minMag, firstDate, lastDate);
                addToMainList(irisResult);
            });
            irisThread.start();
            threads.add(irisThread);
        }

        if (spManager.isINGVEnabled()) {
            final Thread ingvThread = new Thread(() -> {
                Ingv ingv = new Ingv(context);
                String firstDate = getFirstDate("INGV");
                String lastDate = getLastDate("INGV");
                final ArrayList<Earthquake> ingvResult = ingv.fetch(minMag,firstDate, lastDate);
                addToMainList(ingvResult);
            });
            ingvThread.start();
            threads.add(ingvThread);
        }

        if (spManager.isGeoNetEnabled()) {
            final Thread geoNetThread = new Thread(() -> {
                GeoNet geoNet = new GeoNet(context);
                String firstDate = getFirstDate("GeoNet");
                String lastDate = getLastDate("GeoNet");
                final ArrayList<Earthquake> geoNetResult = geoNet.fetch(minMag, firstDate, lastDate);
                addToMainList(geoNetResult);
            });
            geoNetThread.start();
            threads.add(geoNetThread);
        }

        // If this thread is interrupted while waiting, the remaining joins are skipped and
        // processing goes on with whatever has been added so far.
        try {
            for (Thread thread: threads) {
                thread.join();
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        // An empty result, whether the fetches failed or no provider is enabled, falls back to
        // stored events through onFailed; nothing is saved and no timestamp changes.
        if(mWorkList.size() == 0){
            if (context != null) {
                context.runOnUiThread(() -> callback.onFailed(
                        Earthquake.getEarthquakesByFilter( context, "",spManager.getDateFormat())));
            }
        }else {
            if (spManager.isAutoMergeEnabled()) {
                // Merging runs before sorting and trimming, so duplicates cannot take up slots
                // within limit.
                this.mergeEvents(spManager.getProvidersPriorities());
            }

            this.sortDataSet();

            // Takes min(limit, size): 250 events with limit 100 copy the first 100 after sorting,
            // while 40 events copy all 40.
            int max = mWorkList.size();
            if (limit < mWorkList.size()) {
                max = limit;
            }

            for (int i = 0; i < max; i++) {
                this.mUserList.add(mWorkList.get(i));
            }


            // For non-search fetches, an event counts as new when its time is later than the
            // stored timestamp. The time of the first event after sorting then becomes the
            // reference for the next fetch.
            if (isSearch == false && spManager.isNewEventHighlightingEnabled()) {
                final long lastDate = spManager.getDataTimeStamp();
                for (int i = 0; i < this.mUserList.size(); i++) {
                    this.mUserList.get(i).setNew(lastDate < this.mUserList.get(i).getTimeMills());
                }
                spManager.saveDataTimeStamp(this.mUserList.get(0).getTimeMills());
            }

            spManager.saveUpdateTimestamp();
            if (context != null) {
                // onComplete is posted before persistence begins, so the UI can show results while
                // Earthquake.createEarthquakes runs on this worker thread. Search results are
                // never stored.
                context.runOnUiThread(() -> callback.onComplete(mUserList));
            }
            if (isSearch == false){
                Earthquake.createEarthquakes(this.context, mWorkList);
            }

            if (context != null) {
                context.runOnUiThread(callback::onDataSaved);
            }
        }
    }

    private synchronized void sortDataSet() {
        Collections.sort(this.mWorkList, this.mDateDescendingComparator);
    }

    // Two events from different providers are considered the same if they are close in place, magnitude and time.
    private synchronized boolean eventComparator(Earthquake event1, Earthquake event2, int i,
                                                 int j) {
        // Thresholds are 100000 as returned by distanceBetweenTwoPoints, 0.5 magnitude, and 10000
        // in getTimeMills units. Same-provider pairs and an event compared with itself never
        // match, so one provider's nearby events all survive.
        final long dateDiff = Math.abs(event1.getTimeMills() - event2.getTimeMills());
        final double magDiff = Math.abs(event1.getMag() - event2.getMag());
        final double distance = Geometry.distanceBetweenTwoPoints(event1.getLat(),
                event1.getLon(), event2.getLat(), event2.getLon(), 0,0 );
        return (distance <= 100000 && magDiff <= 0.5 && dateDiff <= 10000)
                && event1.getProvider().equals(event2.getProvider()) == false
                &&   i != j;
    }

    // Removes duplicate events, dropping the one whose provider has the higher priority value.
    private synchronized void mergeEvents(HashMap<String, Integer> providersPriorities) {
        // Keyed by id, so an event flagged against several partners is recorded once. With equal
        // priorities, the event at index i is the one collected. All pairs are checked before
        // anything is removed.
        final HashMap<String, Earthquake> meta = new HashMap<>();
        int wSoze = this.mWorkList.size();

        for (int i = 0; i < wSoze; i++) {
            for (int j = i; j < wSoze; j++) {
                if (eventComparator(this.mWorkList.get(i), this.mWorkList.get(j),i, j)) {
                    if (providersPriorities.get(this.mWorkList.get(i).getProvider()) <
                            providersPriorities.get(this.mWorkList.get(j).getProvider())) {
                        meta.put(this.mWorkList.get(j).getId(), this.mWorkList.get(j));
                    } else {
                        meta.put(this.mWorkList.get(i).getId(), this.mWorkList.get(i));
                    }
                }
            }
        }

        this.mWorkList.removeAll(meta.values());

    }
    
    /**
     * The provider name selects the format: a full timestamp for IRIS, EMSC, USGS and any unlisted
     * name, and a date only for INGV and GeoNet.
     */
    private synchronized String getFirstDate(String item) {
        switch (item) {
            case "IRIS":
            case "EMSC":
            case "USGS": {
                final Date date = this.calendarFirstDate.getTime();
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", date);
            }
            case "INGV":
            case "GeoNet": {
                final Date date = this.calendarFirstDate.getTime();
                return DateManager.getStringFromDate("yyyy-MM-dd", date);
            }
        }
        final Date date = this.calendarFirstDate.getTime();
        return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", date);
    }

    /**
     * The end bound is one day after calendarLastDate for every provider except INGV, which gets
     * the date itself. The shared calendar is shifted forward and back again, so the lock keeps
     * other fetch threads from reading it while it is shifted.
     */
    private synchronized String getLastDate(String item) {
        switch (item) {
            case "IRIS":
            case "EMSC":
            case "USGS": {
                this.calendarLastDate.add(Calendar.DATE, 1);
                final String result = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", this.calendarLastDate.getTime());
                this.calendarLastDate.add(Calendar.DATE, -1);
                return result;
            }

            case "INGV":
                return DateManager.getStringFromDate("yyyy-MM-dd", this.calendarLastDate.getTime());
            case "GeoNet": {
                this.calendarLastDate.add(Calendar.DATE, 1);
                final String result = DateManager.getStringFromDate("yyyy-MM-dd", this.calendarLastDate.getTime());
                this.calendarLastDate.add(Calendar.DATE, -1);
                return result;
            }
        }
        this.calendarLastDate.add(Calendar.DATE, 1);
        final String result = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", this.calendarLastDate.getTime());

        this.calendarLastDate.add(Calendar.DATE, -1);

        return result;

    }

    /**
     * Synchronized because several fetch threads append concurrently; a null result from a
     * provider adds nothing.
     */
    private synchronized void addToMainList(ArrayList<Earthquake> result) {
        if (mWorkList != null && result != null) {
            this.mWorkList.addAll(result);
        }
    }

    /**
     * Both dates must be set before start, because getFirstDate and getLastDate read them without
     * a null check. The calendar is kept by reference, so getLastDate briefly shifts the caller's
     * object while fetches run.
     */
    public EarthquakeFetchTask setFirstDate(Calendar firstDate) {
        this.calendarFirstDate = firstDate;
        return this;
    }

    public EarthquakeFetchTask setLastDate(Calendar lastDate) {
        this.calendarLastDate = lastDate;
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
}
