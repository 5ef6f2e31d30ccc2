/*
 * Supplies the rows of a home-screen list widget. Each row shows one earthquake's magnitude,
 * place, formatted time and depth, and one extra final row shows when the list was drawn. The list
 * is empty after onCreate and is replaced by a synchronous fetch each time the framework calls
 * onDataSetChanged; getCount and getViewAt then read that list. A date formatter is created once
 * from the saved date format and switched to the saved time format when the final row is drawn.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.DetailActivity;
import com.talvetor.xhafe.earthquakepro.objects.Earthquake;
import com.talvetor.xhafe.earthquakepro.tasks.WidgetFetchTask;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

class ListViewRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private ArrayList<Earthquake> records;

    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Built once in onCreate; getViewAt switches its pattern to the saved time format, and that
     * change stays for all later calls.
     */
    private SimpleDateFormat format;

    ListViewRemoteViewsFactory(Context context) {
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onCreate() {

        // Starts empty, so getCount gives 1 and that single row comes back with only the title
        // hidden until the first fetch fills the list.
        records = new ArrayList<>();
        String dateFormat = sharedPreferenceManager.getDateFormat();
        format = new SimpleDateFormat(dateFormat);
    }
    @Override
    public void onDataSetChanged() {
        // The framework calls this off the main thread, so the fetch can run synchronously here;
        // it replaces the whole list rather than adding to it.
        records = new WidgetFetchTask(context).doNotInBackground();
    }

    @Override
    public void onDestroy() {
        records.clear();
    }

    @Override
    public int getCount() {
        // One row beyond the records holds the last-update line; with 3 quakes this returns 4, and
        // position 3 is that line.
        return records.size() + 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // Every row inflates the same layout and shows either the quake views or the update line
        // by toggling visibility, which is why getViewTypeCount reports a single type.
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        row.setViewVisibility(R.id.title, View.GONE);

        if (records != null && records.size() > 0) {

            // Positions below records.size() hold quakes; the last position equals records.size()
            // and gets the update line.
            if (position < this.getCount() - 1) {
                row.setViewVisibility(R.id.empty_view, View.GONE);
                row.setViewVisibility(R.id.lastupdateinfo, View.GONE);
                row.setViewVisibility(R.id.layout_row, View.VISIBLE);

                row.setTextViewText(R.id.magnitude, records.get(position).mag_string);
                row.setTextViewText(R.id.place, records.get(position).place);
                row.setTextViewText(R.id.timestamp, getFormattedDate(context, records.get(position).timeMills));
                row.setTextViewText(R.id.depth, records.get(position).ipo);

                Intent intentList = new Intent(context, DetailActivity.class);
                intentList.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CLICK_LIST");

                Bundle b = new Bundle();
                b.putParcelable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", records.get(position));
                // The key for the INGV flag is the package name joined with a string resource, so
                // the receiving side must build the same key to read it.
                b.putBoolean(context.getPackageName() + context.getString(R.string.intent_ingv),
                        sharedPreferenceManager.isINGVEnabled());
                intentList.putExtras(b);

                // The framework merges this fill-in intent into the list's click template, so
                // tapping a row opens the detail screen with that quake's parcel.
                row.setOnClickFillInIntent(R.id.layout_row, intentList);
            }
            else {
                // Last row shows the time of the last update
                row.setViewVisibility(R.id.empty_view, View.GONE);
                row.setViewVisibility(R.id.lastupdateinfo, View.VISIBLE);

                row.setViewVisibility(R.id.layout_row, View.GONE);
                // The stamp is the moment this row is drawn, in the device time zone and the saved
                // time format.
                format.setTimeZone(TimeZone.getDefault());
                format.applyPattern(sharedPreferenceManager.getTimeFormat());
                Calendar cal = Calendar.getInstance();

                row.setTextViewText(R.id.lastupdateinfo,
                        context.getString(R.string.correct_update) + format.format(cal.getTime()) + ".");
            }
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the framework use its default loading view while rows are being built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are reported as unstable, since each refresh replaces the
        // list and a position can hold a different quake.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Today and yesterday are decided by calendar date. For example, now on the 15th and a
     * quake on the 14th gives the yesterday prefix plus the time. Other quakes in the current year
     * use time_format_1, and anything else uses time_format_2.
     */
    private String getFormattedDate(Context context, long timeMills) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);

        Calendar now = Calendar.getInstance();
        String timeformat = sharedPreferenceManager.getTimeFormat();
        String timeformat1 = context.getString(R.string.time_format_1);
        // Yesterday is found by stepping the current date back one day, so a change of year still
        // matches: on 1 January the check compares against 31 December of the previous year by
        // both YEAR and DAY_OF_YEAR.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.today) + DateFormat.format(timeformat, calendar);
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.yesterday) + DateFormat.format(timeformat, calendar);
        } else {
            if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                return DateFormat.format(timeformat1, calendar).toString();
            } else {
                return DateFormat.format(context.getString(R.string.time_format_2), calendar).toString();
            }
        }
    }
}
