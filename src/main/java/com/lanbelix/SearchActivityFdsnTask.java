/*
 * Queries several FDSN earthquake sources for one date window and one lower intensity, collects
 * what they return and reports the outcome to the activity. A Builder carries the activity, the
 * window and the intensity, and the task reads them in onExecute. That method builds one
 * FdsnChannel with a source for each enabled provider and registers this task as the channel's
 * callback. Sources push their earthquakes into the shared list through the observer methods.
 * onPostExecute then merges and sorts that list, or reports an error when it stayed empty. Every
 * call into the activity is posted to its UI thread.
 */
package com.lanbelix;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppTask;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.fdsn.FdsnChannel;
import com.lanbelix.common.fdsn.FdsnChannelClient;
import com.lanbelix.common.fdsn.FdsnChannelSource;
import com.lanbelix.common.fdsn.FdsnChannelSourceFactory;
import com.lanbelix.common.fdsn.FdsnChannelSourceObserver;
import com.lanbelix.common.ioo.EarthquakeDateComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import okhttp3.OkHttpClient;

public final class SearchActivityFdsnTask extends AppTask implements FdsnChannelSourceObserver {
    /**
     * Collects earthquakes from all sources; 10000 is only the starting capacity, and the list
     * grows past it.
     */
    private final ArrayList<EarthquakeModel> earthquakes = new ArrayList<>(10000);
    private final EarthquakeDateComparator earthquakeDateComparator = new EarthquakeDateComparator(false);
    /**
     * Holds every input the task reads. The field is final, so one task instance serves exactly
     * one query.
     */
    private final @NonNull Builder builder;

    public SearchActivityFdsnTask(@NonNull Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onPreExecute() {
        AppActivity appActivity = builder.getAppActivity();
        // The activity must implement SearchActivityFdsnTaskObserver, or this cast throws
        // ClassCastException.
        SearchActivityFdsnTaskObserver activity = (SearchActivityFdsnTaskObserver) appActivity;
        appActivity.runOnUiThread(activity::onCreateFdsnTask);
    }

    @Override
    public void onExecute() {
        AppActivity appActivity = builder.getAppActivity();
        String lowerIntensity = builder.getLowerIntensity();
        App app = appActivity.getApp();
        OkHttpClient okHttpClient = app.getOkHttpClient();
        Date fromDate = builder.getFrom().getTime();
        Date toDate = builder.getTo().getTime();
        // Both bounds use the same pattern, hours through seconds with a literal T between date
        // and time and no fraction of a second, so every source receives identically formatted
        // limits.
        String from = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss", fromDate);
        String to = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss", toDate);
        FdsnChannelClient client = new FdsnChannelClient.Builder()
                .setName("FDSNClient")
                .setOkHttpClient(okHttpClient)
                .build();
        // This local FdsnChannel.Builder shadows the task's builder field. From here on, builder
        // means the channel builder, which is why every task setting is read above.
        FdsnChannel.Builder builder =  new FdsnChannel.Builder()
                .setClient(client)
                .setCallback(this);
        // Each enabled source is given the same from, to and lowerIntensity strings. Only the
        // source type passed to the factory differs.
        if (app.hasSource("USGS"))
            builder.addSource(FdsnChannelSourceFactory.create(FdsnChannelSourceFactory.TYPE_USGS, from, to, lowerIntensity));
        // Each source is added only if the app has it enabled. If no source is enabled, nothing is
        // queried.
        if (app.hasSource("EMSC"))
            builder.addSource(FdsnChannelSourceFactory.create(FdsnChannelSourceFactory.TYPE_EMSC, from, to, lowerIntensity));
        if (app.hasSource("IRIS"))
            builder.addSource(FdsnChannelSourceFactory.create(FdsnChannelSourceFactory.TYPE_IRIS, from, to, lowerIntensity));
        if (app.hasSource("INGV"))
            builder.addSource(FdsnChannelSourceFactory.create(FdsnChannelSourceFactory.TYPE_INGV, from, to, lowerIntensity));
        if (app.hasSource("GeoNet"))
            builder.addSource(FdsnChannelSourceFactory.create(FdsnChannelSourceFactory.TYPE_GEONET, from, to, lowerIntensity));
        // Results come back through onChannelSourceDataReady and onChannelSourceDataError, because
        // this task was set as the channel callback.
        builder.build().ingest();
    }

    @Override
    public void onPostExecute() {
        AppActivity appActivity = builder.getAppActivity();
        App app = appActivity.getApp();
        // An empty list means no source delivered any earthquake, whether every source failed or
        // none was enabled. In that case merging and sorting are skipped.
        if (earthquakes.size() == 0) {
            SearchActivityFdsnTaskObserver activity = (SearchActivityFdsnTaskObserver) appActivity;
            appActivity.runOnUiThread(activity::onErrorFdsnTask);
            return;
        }
        // Merging runs only when the app setting allows it. EarthquakeModel.merge receives the
        // per-source priority map.
        if (app.hasMerge()) {
            HashMap<String, Integer> sourcePriorityMap = app.getSourcePriorityMap();
            EarthquakeModel.merge(earthquakes, sourcePriorityMap);
        }
        // Comparator argument false is the same one the filter task uses for its timeDesc choice,
        // which it labels "newer".
        Collections.sort(earthquakes, earthquakeDateComparator);
        // The observer receives this task's own list, not a copy, so later changes to the field
        // would be seen by the activity.
        ArrayList<EarthquakeModel> earthquakes = this.earthquakes;
        SearchActivityFdsnTaskObserver activity = (SearchActivityFdsnTaskObserver) appActivity;
        appActivity.runOnUiThread(() -> activity.onCompleteFdsnTask(earthquakes));
    }

    /*
     * FdsnChannelSourceObserver
     * */
    @Override
    public synchronized void onChannelSourceDataReady(@NonNull FdsnChannelSource fdsnChannelSource, @NonNull ArrayList<EarthquakeModel> earthquakes) {
        // Synchronized on the task, so two sources reporting at once cannot interleave their
        // addAll calls on the shared list.
        this.earthquakes.addAll(earthquakes);
    }

    @Override
    public synchronized void onChannelSourceDataError(@NonNull FdsnChannelSource fdsnChannelSource) {
        // Reports the failure of a single source. Data from the other sources still reaches
        // onPostExecute, which reports a general error only if nothing arrived at all.
        AppActivity appActivity = builder.getAppActivity();
        SearchActivityFdsnTaskObserver activity = (SearchActivityFdsnTaskObserver) appActivity;
        appActivity.runOnUiThread(activity::onErrorFdsnSourceTask);
    }

    /*
     * Builder
     * */
    public static class Builder {
        /**
         * None of these fields is checked before build. All four setters must be called first,
         * because the task reads each value without a null check.
         */
        private AppActivity appActivity;
        private String lowerIntensity;
        private Calendar from;
        private Calendar to;

        /*
         * Setter
         * */
        public @NonNull Builder setAppActivity(@NonNull AppActivity appActivity) {
            this.appActivity = appActivity;
            return this;
        }

        public @NonNull Builder setLowerIntensity(double lowerIntensity) {
            // The double is stored as its Java string form, e.g. 4.5 becomes "4.5" and 3 becomes
            // "3.0", and this is the text passed to every source.
            this.lowerIntensity = String.valueOf(lowerIntensity);
            return this;
        }

        public @NonNull Builder setFrom(@NonNull Calendar from) {
            this.from = from;
            return this;
        }

        public @NonNull Builder setTo(@NonNull Calendar to) {
            this.to = to;
            return this;
        }

        /*
         * Getter
         * */
        public @NonNull AppActivity getAppActivity() {
            return appActivity;
        }

        public @NonNull String getLowerIntensity() {
            return lowerIntensity;
        }

        public @NonNull Calendar getFrom() {
            return from;
        }

        public @NonNull Calendar getTo() {
            return to;
        }

        /*
         * Build
         * */
        public @NonNull SearchActivityFdsnTask build() {
            // The task keeps this Builder itself, so changing the Builder after build changes what
            // the task will later read.
            return new SearchActivityFdsnTask(this);
        }
    }
}
