/*
 * Supplies the rows of a home-screen list widget. After construction the host calls onCreate, then
 * onDataSetChanged loads earthquake records through WidgetFetchTask, and getViewAt builds one
 * RemoteViews per row. getCount adds one row beyond the records, and that last row shows the time
 * of the latest refresh instead of an event. Each event row shows magnitude, place, a relative
 * timestamp and depth, and carries a fill-in intent that opens DetailActivity with that event. The
 * records list and the SimpleDateFormat are shared by these callbacks.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.views.DetailActivity;
import com.talvetor.xhafe.earthquakepro.widgets.WidgetFetchTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
class ListViewRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Replaced as a whole on each refresh; onCreate starts it empty so getCount works before the
     * first load.
     */
    private ArrayList<Earthquake> records;
    private Context context;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Built from the date-format preference, but getViewAt applies the time-format pattern to it
     * before formatting the status row.
     */
    private SimpleDateFormat format;


    ListViewRemoteViewsFactory(Context applicationContext) {
        this.context = applicationContext;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(applicationContext);
    }


    @Override
    public void onCreate() {
        records = new ArrayList<>();

        String PATTERN = sharedPreferenceManager.getDateFormat();
        this.format = new SimpleDateFormat(PATTERN);
    }

    @Override
    public void onDataSetChanged() {
        WidgetFetchTask task = new WidgetFetchTask(context);

        // Runs synchronously; the widget framework allows long work inside onDataSetChanged, and
        // the returned list replaces the previous one.
        records = task.doNotInBackground();
    }


    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        // The title is hidden on every row, including the status row and the empty case.
        remoteView.setViewVisibility(R.id.title, View.GONE);

        // With no records getCount is 1, and that single row comes back with only the title
        // hidden.
        if (records != null && records.size() > 0) {
            // Positions 0 to size-1 are events and position size is the status row; for example, 3
            // records give a count of 4, so positions 0 to 2 are events and 3 is the status row.
            if (position < getCount() - 1) {
                remoteView.setViewVisibility(R.id.empty_view, View.GONE);
                remoteView.setViewVisibility(R.id.lastupdateinfo, View.GONE);
                remoteView.setViewVisibility(R.id.layout_row, View.VISIBLE);

                remoteView.setTextViewText(R.id.magnitude, records.get(position).mag_string);
                remoteView.setTextViewText(R.id.place, records.get(position).place);
                remoteView.setTextViewText(R.id.timestamp, getFormattedDate(context, records.get(position).timeMills));
                remoteView.setTextViewText(R.id.depth, records.get(position).ipo);

                Intent i = new Intent(context, DetailActivity.class);
                i.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CLICK_LIST");
                Bundle b = new Bundle();
                b.putParcelable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", records.get(position));
                // The key joins the package name with a string resource, so whoever reads the flag
                // must build the same key.
                b.putBoolean(context.getPackageName() + context.getString(R.string.intent_ingv), this.sharedPreferenceManager.isINGVEnabled());
                i.putExtras(b);
                // A fill-in intent only adds extras and an action; clicks reach DetailActivity
                // after the framework merges it into the pending-intent template set on the
                // collection.
                remoteView.setOnClickFillInIntent(R.id.layout_row, i);


            } else {
                // last row shows the time of the last update
                remoteView.setViewVisibility(R.id.empty_view, View.GONE);
                remoteView.setViewVisibility(R.id.lastupdateinfo, View.VISIBLE);
                remoteView.setViewVisibility(R.id.layout_row, View.GONE);

                // Changes the shared field, so once a status row has been drawn the formatter
                // holds the time pattern, not the date pattern set in onCreate.
                format.setTimeZone(TimeZone.getDefault());
                format.applyPattern(sharedPreferenceManager.getTimeFormat());
                Calendar now = Calendar.getInstance();
                // Shows the current clock time when this row is rebuilt, not a time stored with
                // the records.
                remoteView.setTextViewText(R.id.lastupdateinfo, context.getString(R.string.correct_update) + format.format(now.getTime()) + ".");

            }

        }

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public int getCount() {
        // One more than the record count, to make room for the trailing status row.
        return records.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // IDs equal positions, so an item's id follows its index in the current list.
        return true;
    }

    @Override
    public void onDestroy() {
        records.clear();
    }

    /**
     * Renders an epoch-millisecond timestamp. Today or yesterday get a resource prefix plus the
     * time-format preference; otherwise one of two resource patterns is used, depending on whether
     * the year is the current one. Day checks compare both YEAR and DAY_OF_YEAR, so on 1 January a
     * timestamp from 31 December matches yesterdayDate, because add(-1) rolled it back into the
     * prior year.
     */
    private String getFormattedDate(Context context, long timestamp) {
        Calendar timestampDate = Calendar.getInstance();
        timestampDate.setTimeInMillis(timestamp);
        Calendar todayDate = Calendar.getInstance();
        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);

        String timeformat = sharedPreferenceManager.getTimeFormat();

        String yesterday = context.getString(R.string.yesterday);
        String today = context.getString(R.string.today);
        String PATTERN_1 = context.getString(R.string.time_format_1);
        String PATTERN_2 = context.getString(R.string.time_format_2);
        final String timeFormatString;

        if (todayDate.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR)
                && todayDate.get(Calendar.DAY_OF_YEAR) == timestampDate.get(Calendar.DAY_OF_YEAR)) {
            // The prefix is joined straight to the time, so any separator has to be part of the
            // string resource.
            timeFormatString = today + DateFormat.format(timeformat, timestampDate);
        } else if (yesterdayDate.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR)
                && yesterdayDate.get(Calendar.DAY_OF_YEAR) == timestampDate.get(Calendar.DAY_OF_YEAR)) {
            timeFormatString = yesterday + DateFormat.format(timeformat, timestampDate);
        } else if (todayDate.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR)) {
            // Same year but before yesterday: time_format_1; other years fall to time_format_2.
            timeFormatString = (DateFormat.format(PATTERN_1, timestampDate)).toString();
        } else {
            timeFormatString = (DateFormat.format(PATTERN_2, timestampDate)).toString();
        }

        return timeFormatString;
    }
}
