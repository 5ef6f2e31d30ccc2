/*
 * Base view holder for statistics cards, each showing a line chart with header figures. A subclass
 * sets adapter in onBind, builds data with getLineData and one of the point-label formatters, and
 * passes it to onUpdateChart with an x-axis formatter. Both steps read chart preferences through
 * the adapter's fragment. A long press only shows a reorder hint, and getId exposes the id passed
 * in by the subclass.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.SharedPreferences;

import java.util.List;

public abstract class StatisticsFragmentBasicItemViewHolder extends RecycleViewViewHolder implements View.OnLongClickListener {

    //-- attributes --
    protected final int id;
    protected final TextView titleTextView;
    protected final TextView countTextView;
    protected final TextView titleAverageTextView;
    protected final TextView titleEventsTextView;
    protected final TextView averageTextView;
    protected final TextView maxMagnitudeTextView;
    protected final LinearLayoutCompat linearLayoutCompatHeader;
    protected final LinearLayoutCompat linearLayoutCompatMax;
    protected final LineChart lineChart;
    /**
     * Not set by the constructor, so it stays null until a subclass assigns it. onUpdateChart,
     * getLineData and the week x-axis formatter all dereference it.
     */
    protected StatisticsFragmentAdapter adapter;

    /**
     * Finds every child view once by id. The layout must contain all of them, since findViewById
     * returns null for a missing view and these final fields are used later without checks.
     */
    public StatisticsFragmentBasicItemViewHolder(View view, int id) {
        super(view);

        view.setOnLongClickListener(this);
        this.id = id;

        lineChart = view.findViewById(R.id.dayLineChart);
        titleTextView = view.findViewById(R.id.titleTextView);
        countTextView = view.findViewById(R.id.countTextView);
        titleAverageTextView = view.findViewById(R.id.averageTitleTextView);
        titleEventsTextView = view.findViewById(R.id.countTitleTextView);
        averageTextView = view.findViewById(R.id.averageTextView);
        maxMagnitudeTextView = view.findViewById(R.id.maxTextView);
        linearLayoutCompatHeader = view.findViewById(R.id.headerLayout);
        linearLayoutCompatMax = view.findViewById(R.id.maxMagnitudeLayout);
    }

    /**
     * Returning true consumes the long press, so no click follows it; the toast only explains how
     * to reorder.
     */
    @Override
    public boolean onLongClick(View view) {

        Context context = view.getContext();
        CharSequence text = context.getString(R.string.move_to_reorder);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();

        return true;
    }

    public int getId() {
        return id;
    }

    /**
     * Applies styling, touch options and axis setup, then sets the data last. c is the grid color
     * and b the axis text color, both from resources. noDataTextColor colors the loading text that
     * shows while the chart has no data.
     */
    protected void onUpdateChart(LineData lineData, ValueFormatter valueFormatterXaxis, StatisticsFragmentCustomMarker marker, int noDataTextColor) {

        int c;
        Context context = itemView.getContext();
        SharedPreferences sharedPreferences = adapter.getAppFragment().getSharedPreferences();

        Description description = new Description();
        description.setText("");

        YAxis yAxis;
        YAxis yAxisRight;
        XAxis xAxis;
        Legend legend;

        c = ContextCompat.getColor(context, R.color.chartAxisColor);
        int b = ContextCompat.getColor(context, R.color.chartTextColor);

        lineChart.invalidate();

        lineChart.setMarker(marker);
        lineChart.setDrawMarkers(true);
        lineChart.setNoDataText(context.getString(R.string.loading_data));
        lineChart.setNoDataTextColor(noDataTextColor);
        lineChart.setMaxVisibleValueCount(6);
        lineChart.setGridBackgroundColor(128);
        lineChart.setBorderColor(255);
        lineChart.setDescription(description);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        // Pinch zoom, touch and double-tap zoom follow user preferences, which are read on each
        // call, so changes take effect on the next bind.
        lineChart.setPinchZoom(sharedPreferences.isChartZoomEnabled());
        lineChart.setTouchEnabled(sharedPreferences.isChartTouchEnabled());

        legend = lineChart.getLegend();
        // The legend is hidden; the only data set that getLineData builds has a null label.
        legend.setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(sharedPreferences.isChartDoubleTapEnabled());

        lineChart.setDrawGridBackground(true);

        // The right axis appears only when the both-axis preference is on. It is configured like
        // the left axis so the two match when shown, and the left axis is always enabled.
        yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(sharedPreferences.isBothAxisEnabled());
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        // Both y axes start at 0, and their horizontal grid lines follow one shared preference.
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setTextSize(12f);
        yAxisRight.setGridLineWidth(1f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(c);
        yAxisRight.setTextColor(b);

        yAxis = lineChart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        yAxis.setAxisMinimum(0);
        yAxis.setTextSize(12f);
        yAxis.setGridLineWidth(1f);
        yAxis.setDrawAxisLine(false);
        yAxis.setGridColor(c);
        yAxis.setTextColor(b);

        xAxis = lineChart.getXAxis();
        // Labels along the x axis come from the caller's formatter, for example the hr prefix per
        // hour or the timestamps_eee entries per day.
        xAxis.setValueFormatter(valueFormatterXaxis);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sharedPreferences.isVerticalLinesEnabled());
        xAxis.setAxisMinimum(0);
        xAxis.setTextSize(12f);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(c);
        xAxis.setTextColor(b);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        lineChart.setData(lineData);
    }

    /**
     * Wraps the entries in a single data set whose line, points, highlight and fill all use color
     * c. Preferences decide whether points are drawn, whether the area is filled and whether the
     * line is curved.
     */
    protected LineData getLineData(List<Entry> entries, ValueFormatter valueFormatter, int c) {
        SharedPreferences sharedPreferences = adapter.getAppFragment().getSharedPreferences();
        LineDataSet lineDataSet;

        lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setLineWidth(5.5f);
        lineDataSet.setCircleColor(c);
        lineDataSet.setDrawCircles(sharedPreferences.isChartPointsEnabled());
        lineDataSet.setCircleHoleRadius(1.5f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(4.5f);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(2);
        lineDataSet.setHighLightColor(c);
        lineDataSet.setDrawFilled(sharedPreferences.isChartFilled());
        // An alpha of 127 out of 255 makes the fill about half transparent.
        lineDataSet.setFillAlpha(127);
        lineDataSet.setFillColor(c);
        lineDataSet.setColor(c);
        lineDataSet.setValueFormatter(valueFormatter);

        // Without this preference the set keeps its default straight-segment mode.
        if (sharedPreferences.isChartLineRoundEnabled()) {
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        LineData lineData;
        lineData = new LineData();
        lineData.addDataSet(lineDataSet);

        return lineData;
    }

    /**
     * Point labels truncate both coordinates to int. An entry at x 14.0, y 3.0 reads as the hour
     * text, 14, the _n text, then 3.
     */
    protected ValueFormatter getValueFormatterDay() {

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY();
            }
        };
    }

    /**
     * Same pattern as the day label, with the day text before the truncated x value and the
     * truncated count after _n.
     */
    protected ValueFormatter getValueFormatterWeek() {

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {

                Context context = itemView.getContext();
                return context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY();
            }
        };
    }

    /**
     * An entry at x 9.0, y 2.5 reads as the hour text, 9, the avg text, then 2.5.
     */
    protected ValueFormatter getValueFormatterDayAverage() {

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                // Like the week average, this keeps Y as a float, so decimals show.
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY();
            }
        };
    }

    protected ValueFormatter getValueFormatterWeekAverage() {

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {

                Context context = itemView.getContext();
                return context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY();
            }
        };
    }

    /**
     * An axis value of 7.9 becomes the hr text followed by 7, since the cast truncates.
     */
    protected ValueFormatter getValueFormatterDayXaxis() {

        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return itemView.getContext().getString(R.string.hr) + (int) value;
            }
        };
    }

    /**
     * The axis value, truncated to int, indexes the adapter's timestamps_eee array. Every axis
     * value the chart asks for must lie within that array's bounds, or the lookup throws.
     */
    protected ValueFormatter getValueFormatterWeekXaxis() {

        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return adapter.getTimestamps_eee()[(int) value];
            }
        };
    }
}
