/*
 * Gathers earthquakes from every source enabled in the app's preferences, merges matching reports
 * from different sources when auto-merge is on, sorts them, and reports to the activity on its UI
 * thread. onExecute builds one fetch rule per enabled source with source-specific date strings and
 * blocks until all rule threads finish. Each thread appends through the synchronized
 * onRuleDataFetched into the shared list. onPostExecute reads that list complete, because the
 * fetcher joins every thread before returning. The activity given to the builder must also
 * implement FdsnwsTaskObserver, since every callback casts it.
 */
package com.lanbelix.common.fdsn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppTask;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.EarthquakeDateComparator;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class FdsnwsTask extends AppTask implements FdsnwsFetcherRuleObserver {
    private final Builder builder;
    /**
     * Filled by several worker threads and guarded by this task's monitor. 10000 is only the
     * starting capacity.
     */
    private final ArrayList<EarthquakeModel> earthquakes = new ArrayList<>(10000);
    private final EarthquakeDateComparator earthquakeDateComparator = new EarthquakeDateComparator(false);

    public FdsnwsTask(@NonNull Builder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public void onPreExecute() {
        AppActivity appActivity = builder.getAppActivity();
        appActivity.runOnUiThread(() -> ((FdsnwsTaskObserver) appActivity).onFdsnwsTaskCreate());
    }

    @Override
    public void onExecute() {
        AppActivity appActivity = builder.getAppActivity();
        String lowerMagnitude = builder.getLowerMagnitude();
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences();
        FdsnwsFetcher.Builder fetcherBuilder = new FdsnwsFetcher.Builder();
        // Each enabled source gets its own rule with this task as callback, and its begin and
        // finish strings are formatted for that source. With no source enabled, no rule is added
        // and the list stays empty.
        if (sharedPreferences.isUsgsEnabled())
            fetcherBuilder.addRule(new FdsnwsFetcherRule.Builder()
                    .callback(this)
                    .client(new UsgsClient(appActivity))
                    .begin(onParseFrom(UsgsClient.NAME))
                    .finish(onParseTo(UsgsClient.NAME))
                    .lowerMagnitude(lowerMagnitude)
                    .build());
        if (sharedPreferences.isEmscEnabled())
            fetcherBuilder.addRule(new FdsnwsFetcherRule.Builder()
                    .callback(this)
                    .client(new EmscClient(appActivity))
                    .begin(onParseFrom(EmscClient.NAME))
                    .finish(onParseTo(EmscClient.NAME))
                    .lowerMagnitude(lowerMagnitude)
                    .build());
        if (sharedPreferences.isIrisEnabled())
            fetcherBuilder.addRule(new FdsnwsFetcherRule.Builder()
                    .callback(this)
                    .client(new IrisClient(appActivity))
                    .begin(onParseFrom(IrisClient.NAME))
                    .finish(onParseTo(IrisClient.NAME))
                    .lowerMagnitude(lowerMagnitude)
                    .build());
        if (sharedPreferences.isIngvEnabled())
            fetcherBuilder.addRule(new FdsnwsFetcherRule.Builder()
                    .callback(this)
                    .client(new IngvClient(appActivity))
                    .begin(onParseFrom(IngvClient.NAME))
                    .finish(onParseTo(IngvClient.NAME))
                    .lowerMagnitude(lowerMagnitude)
                    .build());
        if (sharedPreferences.isGeoNetEnabled())
            fetcherBuilder.addRule(new FdsnwsFetcherRule.Builder()
                    .callback(this)
                    .client(new GeoNetClient(appActivity))
                    .begin(onParseFrom(GeoNetClient.NAME))
                    .finish(onParseTo(GeoNetClient.NAME))
                    .lowerMagnitude(lowerMagnitude)
                    .build());
        FdsnwsFetcher fetcher = fetcherBuilder.build();
        fetcher.execute();
    }

    @Override
    public void onPostExecute() {
        AppActivity appActivity = builder.getAppActivity();
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences();
        // An empty list, whether every source failed, none was enabled or none had events, is
        // reported as an error along with what EarthquakeModel.getEarthquakes returns for the
        // activity.
        if (earthquakes.size() == 0) {
            appActivity.runOnUiThread(() -> ((FdsnwsTaskObserver) appActivity).onFdsnwsTaskError(EarthquakeModel.getEarthquakes(appActivity)));
            return;
        }
        // rank maps a provider NAME to its priority. Merging runs before the sort, so only the
        // surviving events get ordered.
        if (sharedPreferences.isAutoMergeEnabled()) {
            HashMap<String, Integer> rank = sharedPreferences.getSourcesPriorities();
            onMerge(rank);
        }
        Collections.sort(earthquakes, earthquakeDateComparator);
        appActivity.runOnUiThread(() -> ((FdsnwsTaskObserver) appActivity).onFdsnwsTaskComplete(earthquakes));
    }

    // Called from each rule's worker thread
    @Override
    public synchronized void onRuleDataFetched(@Nullable ArrayList<EarthquakeModel> earthquakes) {
        // A failed source is reported on the UI thread and adds nothing. The other sources'
        // results are still collected.
        if (earthquakes == null) {
            AppActivity appActivity = builder.getAppActivity();
            appActivity.runOnUiThread(((FdsnwsTaskObserver) appActivity)::onFdsnwsTaskSourceError);
            return;
        }
        // Because the method is synchronized, appends from different worker threads do not
        // interleave inside the shared ArrayList.
        this.earthquakes.addAll(earthquakes);
    }

    /**
     * Two reports match when their distance from Geometry.distanceBetweenTwoPoints is at most
     * 100000, their magnitudes differ by at most 0.5, and their getTimeInMs values differ by at
     * most 10*1000. They must also come from different providers at different list positions.
     * Example: magnitudes 4.2 and 4.5 that are 3000 apart in time give differences of 0.3 and
     * 3000, so distance alone decides.
     */
    public synchronized static boolean onCompare(@NonNull EarthquakeModel earthquake1, @NonNull EarthquakeModel earthquake2, int index1, int index2) {
        long timeDiff = Math.abs(earthquake1.getTimeInMs() - earthquake2.getTimeInMs());
        double magnitudeDiff = Math.abs(earthquake1.getMagnitude() - earthquake2.getMagnitude());
        double distanceDiff = Geometry.distanceBetweenTwoPoints(earthquake1.getLatitude(), earthquake1.getLongitude(), earthquake2.getLatitude(), earthquake2.getLongitude(), 0, 0);
        return distanceDiff <= 100000 && magnitudeDiff <= 0.5 && timeDiff <= 10*1000 && !earthquake1.getProvider().equals(earthquake2.getProvider()) && !(index1 == index2);
    }

    protected synchronized void onMerge(@NonNull HashMap<String, Integer> rank) {
        // Holds every dropped event, so each match for the same kept event is recorded.
        ArrayList<EarthquakeModel> duplicates = new ArrayList<>();
        int size = earthquakes.size();
        for (int i = 0; i < size; i++) {
            EarthquakeModel earthquake1 = earthquakes.get(i);
            // Starting j at i visits each unordered pair once. The i == j pair is rejected by the
            // index check in onCompare.
            for (int j = i; j < size; j++) {
                EarthquakeModel earthquake2 = earthquakes.get(j);
                if (onCompare(earthquake1, earthquake2, i, j)) {
                    // The report whose provider has the smaller rank number is kept and the other
                    // is dropped. On equal ranks earthquake1 is dropped. Example: with USGS ranked
                    // 1 and EMSC ranked 2, a matched pair drops the EMSC report.
                    if (rank.get(earthquake1.getProvider()) < rank.get(earthquake2.getProvider())) {
                        duplicates.add(earthquake2);
                    }
                    else {
                        duplicates.add(earthquake1);
                    }
                }
            }
        }
        // removeAll deletes every element that equals some entry of duplicates. An event recorded
        // several times is therefore removed just once from the list's point of view.
        earthquakes.removeAll(duplicates);
    }

    /**
     * EMSC, USGS and IRIS get a date-time ending in a literal Z. INGV and GeoNet get a date only.
     * An unknown name falls back to the date-time form.
     */
    protected synchronized @NonNull String onParseFrom(@NonNull String source) {
        Calendar from = builder.getFrom();
        switch (source) {
            case EmscClient.NAME:
            case UsgsClient.NAME:
            case IrisClient.NAME: {
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", from.getTime());
            }
            case IngvClient.NAME:
            case GeoNetClient.NAME: {
                return DateManager.getStringFromDate("yyyy-MM-dd", from.getTime());
            }
            default: {
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", from.getTime());
            }
        }
    }

    protected synchronized @NonNull String onParseTo(@NonNull String source) {
        Calendar to = builder.getTo();
        switch (source) {
            case EmscClient.NAME:
            case UsgsClient.NAME:
            case IrisClient.NAME: {
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", to.getTime());
            }
            case IngvClient.NAME: {
                return DateManager.getStringFromDate("yyyy-MM-dd", to.getTime());
            }
            case GeoNetClient.NAME: {
                // Calendar.add changes the object it is called on, so the shared builder calendar
                // is cloned first. Without the clone, later getTo calls would see the shifted day.
                // GeoNet's endtime is one calendar day after INGV's for the same to. For example,
                // the last day of a month becomes the first day of the next.
                Calendar toClone = (Calendar) to.clone();
                toClone.add(Calendar.DAY_OF_MONTH, 1);
                return DateManager.getStringFromDate("yyyy-MM-dd", toClone.getTime());
            }
            default: {
                return DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", to.getTime());
            }
        }
    }

    /**
     * The from and to calendars are held by reference and read again each time a rule's dates are
     * formatted.
     */
    public static class Builder {
        private AppActivity appActivity;
        private String lowerMagnitude;
        private Calendar from;
        private Calendar to;

        public FdsnwsTask.Builder appActivity(@NonNull AppActivity appActivity) {
            this.appActivity = appActivity;
            return this;
        }

        /**
         * String.valueOf turns 4.5 into "4.5" and 5 into "5.0". That string goes unchanged to
         * every source.
         */
        public FdsnwsTask.Builder lowerMagnitude(double lowerMagnitude) {
            this.lowerMagnitude = String.valueOf(lowerMagnitude);
            return this;
        }

        public FdsnwsTask.Builder from(@NonNull Calendar from) {
            this.from = from;
            return this;
        }

        public FdsnwsTask.Builder to(@NonNull Calendar to) {
            this.to = to;
            return this;
        }

        public AppActivity getAppActivity() {
            return appActivity;
        }

        public String getLowerMagnitude() {
            return lowerMagnitude;
        }

        public Calendar getFrom() {
            return from;
        }

        public Calendar getTo() {
            return to;
        }

        public FdsnwsTask build() {
            return new FdsnwsTask(this);
        }
    }
}
