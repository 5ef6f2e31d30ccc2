/*
 * Binds one statistics card in a RecyclerView to one of seven chart kinds, chosen by the integer
 * tag on the item view. onRefresh takes the adapter from its arguments, keeps it in a field, and
 * calls the matching update method. That method picks a colour and a ChartDescriptor from the
 * adapter's ChartOptions, fills the header texts, and builds the line data and a tap marker. Every
 * path ends in onUpdateChart, which styles the chart and its axes from the user's chart
 * preferences before handing over the data. The helpers read the stored adapter, so they work only
 * after onRefresh has set it.
 */
package com.lanbelix.analytics;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lanbelix.R;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.SharedPreferences;

import java.util.List;

/**
 * Each card can be long-pressed; the press is consumed here and only shows a hint, so no other
 * click handling runs for it.
 */
public class StatisticsFragmentChartOptionsViewHolder extends RecycleViewViewHolder implements View.OnLongClickListener {

    /**
     * Kind ids compared against the item view's tag in onRefresh; a tag outside 0 to 6 matches no
     * branch and leaves the card as it was.
     */
    public static final int TYPE_COUNT_DAY = 0;
    public static final int TYPE_COUNT_WEEK = 1;
    public static final int TYPE_AVERAGE_MAGNITUDE_DAY = 2;
    public static final int TYPE_AVERAGE_MAGNITUDE_WEEK = 3;
    public static final int TYPE_AVERAGE_DEPTH_DAY = 4;
    public static final int TYPE_AVERAGE_DEPTH_WEEK = 5;
    public static final int TYPE_MONITORING = 6;

    /**
     * Views are looked up once in the constructor and refilled on each refresh, so every update
     * method sets all the texts and visibility it relies on.
     */
    protected final LineChart lineChart;
    protected final TextView titleTextView;
    protected final TextView countTextView;
    protected final TextView titleAverageTextView;
    protected final TextView titleEventsTextView;
    protected final TextView averageTextView;
    protected final TextView maxMagnitudeTextView;
    protected final LinearLayoutCompat linearLayoutCompatHeader;
    protected final LinearLayoutCompat linearLayoutCompatMax;
    /**
     * Null until the first onRefresh; read by onUpdateChart, getLineData, the week markers and the
     * week x-axis formatter, so none of them may run before onRefresh.
     */
    protected StatisticsFragmentAdapter statisticsFragmentAdapter;
    /**
     * Milliseconds for the vertical grow-in animation, used only when the adapter reports
     * animation on.
     */
    protected static final int ANIMATION_DURATION = 500;

    public StatisticsFragmentChartOptionsViewHolder(@NonNull View itemView) {
        super(itemView);

        lineChart = itemView.findViewById(R.id.dayLineChart);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        countTextView = itemView.findViewById(R.id.countTextView);
        titleAverageTextView = itemView.findViewById(R.id.averageTitleTextView);
        titleEventsTextView = itemView.findViewById(R.id.countTitleTextView);
        averageTextView = itemView.findViewById(R.id.averageTextView);
        maxMagnitudeTextView = itemView.findViewById(R.id.maxTextView);
        linearLayoutCompatHeader = itemView.findViewById(R.id.headerLayout);
        linearLayoutCompatMax = itemView.findViewById(R.id.maxMagnitudeLayout);

        // The whole card listens for long presses, not only the chart.
        getView().setOnLongClickListener(this);
    }

    @Override
    public void onRefresh(Object... args) {

        // Without a tag there is no kind to draw, so the call does nothing; the args check guards
        // only against a null array, not an empty one.
        if (args != null && itemView.getTag() != null) {

            // The tag must be an Integer; any other object makes this unboxing cast throw.
            int type = (int) itemView.getTag();
            // The first argument must be the StatisticsFragmentAdapter; it is kept in the field
            // for later use by the chart helpers and formatters.
            statisticsFragmentAdapter = (StatisticsFragmentAdapter) args[0];
            ChartOptions chartOptions = statisticsFragmentAdapter.getChartOptions();

            if (type == TYPE_COUNT_DAY) {
                onUpdateCountDayChart(chartOptions);
            } else if (TYPE_COUNT_WEEK == type) {
                onUpdateCountWeekChart(chartOptions);
            } else if (TYPE_AVERAGE_MAGNITUDE_DAY == type) {
                onUpdateAverageMagnitudeDayChart(chartOptions);
            } else if (TYPE_AVERAGE_MAGNITUDE_WEEK == type) {
                onUpdateAverageMagnitudeWeekChart(chartOptions);
            } else if (TYPE_AVERAGE_DEPTH_DAY == type) {
                onUpdateAverageDepthDayChart(chartOptions);
            } else if (TYPE_AVERAGE_DEPTH_WEEK == type) {
                onUpdateAverageDepthWeekChart(chartOptions);
            } else if (TYPE_MONITORING == type) {
                onUpdateMonitoringDayChart(chartOptions);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press after showing the reorder hint.
        Toast.makeText(v.getContext(), R.string.move_to_reorder, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Seismograph card: shows the count and the hourly average but hides the maximum row, unlike
     * the count-per-day card.
     */
    protected void onUpdateMonitoringDayChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.cyanPrimary);
        ChartDescriptor chartDescriptor = chartOptions.getMonitoringDayChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDay(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);
        titleTextView.setText(R.string.seismograph);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        // Average per hour is the count over the day's hours, rounded half up; for example 30
        // events over 4 hours gives 7.5 and shows 8, and 25 over 12 gives 2.08 and shows 2.
        averageTextView.setText(String.valueOf((int) Math.round(chartDescriptor.getCount() / (double) chartOptions.getHoursDay())));
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Events-today card: total count, hourly average, and the maximum row made visible again,
     * since another kind may have hidden it.
     */
    protected void onUpdateCountDayChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.bluePrimary);
        ChartDescriptor chartDescriptor = chartOptions.getCountDayChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDay(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);
        titleTextView.setText(R.string.today_event);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        averageTextView.setText(String.valueOf((int) Math.round(chartDescriptor.getCount() / (double) chartOptions.getHoursDay())));
        maxMagnitudeTextView.setText(chartDescriptor.getMaxAsString());
        linearLayoutCompatMax.setVisibility(View.VISIBLE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Events-this-week card; the marker gets the adapter's formatted dates so a tapped point shows
     * a date instead of a day index.
     */
    protected void onUpdateCountWeekChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.bluePrimary);
        ChartDescriptor chartDescriptor = chartOptions.getCountWeekChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeek(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy());
        titleTextView.setText(R.string.week_events);
        titleAverageTextView.setText(R.string.average);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        // Daily average is integer division by 7 days, so the remainder is dropped: 20 events show
        // 2, and 6 show 0.
        averageTextView.setText(String.valueOf(chartDescriptor.getCount() / 7));
        maxMagnitudeTextView.setText(chartDescriptor.getMaxAsString());
        linearLayoutCompatMax.setVisibility(View.VISIBLE);
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Average-magnitude cards reuse the two header slots: the average slot shows the maximum and
     * the count slot shows the minimum, each with its title replaced.
     */
    protected void onUpdateAverageMagnitudeDayChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.orangePrimary);
        ChartDescriptor chartDescriptor = chartOptions.getAverageMagnitudeDayChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDayAverage(), chartColor);
        // The marker is created with the average flag so the tapped y value keeps its decimals
        // instead of being cut to a whole number.
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, true);
        titleTextView.setText(R.string.today_average_magnitude);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Week version of the magnitude card; the marker takes both the date strings and the average
     * flag.
     */
    protected void onUpdateAverageMagnitudeWeekChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.orangePrimary);
        ChartDescriptor chartDescriptor = chartOptions.getAverageMagnitudeWeekChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeekAverage(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy(), true);
        titleTextView.setText(R.string.week_average_magnitude);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Same layout as the magnitude-per-day card, with a green colour and the depth descriptor.
     */
    protected void onUpdateAverageDepthDayChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.lightGreenPrimary);
        ChartDescriptor chartDescriptor = chartOptions.getAverageDepthDayChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDayAverage(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, true);
        titleTextView.setText(R.string.today_average_depth);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Week depth card: dates in the marker, decimals kept, maximum row hidden.
     */
    protected void onUpdateAverageDepthWeekChart(ChartOptions chartOptions) {

        Context context = itemView.getContext();
        int chartColor = ContextCompat.getColor(context, R.color.lightGreenPrimary);
        ChartDescriptor chartDescriptor = chartOptions.getAverageDepthWeekChart();
        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeekAverage(), chartColor);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy(), true);
        titleTextView.setText(R.string.week_average_depth);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, chartColor);
    }

    /**
     * Shared final step for every card kind: reads the chart preferences, styles the chart and all
     * three axes, then sets the data.
     */
    protected void onUpdateChart(LineData lineData, ValueFormatter valueFormatterXaxis, StatisticsFragmentCustomMarker statisticsFragmentCustomMarker, int chartColor) {

        Context context = itemView.getContext();
        // Preferences are read fresh on each call, so a changed setting shows on the next refresh
        // of the card.
        SharedPreferences sharedPreferences = statisticsFragmentAdapter.getAppFragment().getSharedPreferences();
        Description description = new Description();
        // An empty description keeps the library's default description text off the chart.
        description.setText("");
        lineChart.invalidate();
        lineChart.setMarker(statisticsFragmentCustomMarker);
        lineChart.setDrawMarkers(true);
        lineChart.setNoDataText(context.getString(R.string.loading_data));
        lineChart.setNoDataTextColor(chartColor);
        // The library draws per-point value labels only while fewer than this many points, scaled
        // by the zoom, are visible, so a full day of hourly points shows no labels until zoomed
        // in.
        lineChart.setMaxVisibleValueCount(6);
        lineChart.setGridBackgroundColor(128);
        lineChart.setBorderColor(255);
        lineChart.setDescription(description);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        // Zoom, touch and double-tap follow user settings; with touch off, taps no longer open the
        // marker either.
        lineChart.setPinchZoom(sharedPreferences.isChartZoomEnabled());
        lineChart.setTouchEnabled(sharedPreferences.isChartTouchEnabled());
        lineChart.getLegend().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(sharedPreferences.isChartDoubleTapEnabled());
        lineChart.setDrawGridBackground(true);
        YAxis yAxisRight = lineChart.getAxisRight();
        // The right axis appears only when the both-axes setting is on, while the left axis is
        // always shown.
        yAxisRight.setEnabled(sharedPreferences.isBothAxisEnabled());
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        // Both y axes start at zero so lines are measured from a zero baseline rather than from
        // the lowest value.
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setTextSize(12f);
        yAxisRight.setGridLineWidth(1f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxisRight.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setEnabled(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setGridLineWidth(1f);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        XAxis xAxis = lineChart.getXAxis();
        // Hour labels for day charts, weekday names for week charts, chosen by the caller.
        xAxis.setValueFormatter(valueFormatterXaxis);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sharedPreferences.isVerticalLinesEnabled());
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(12f);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setData(lineData);
        // Without animation the data appears at once; with it the line grows vertically over
        // ANIMATION_DURATION.
        if (statisticsFragmentAdapter.isAnimated()) {
            lineChart.animateY(ANIMATION_DURATION);
        }
    }

    /**
     * Wraps the entries in one styled data set; circles, fill and curve smoothing each follow a
     * user setting.
     */
    protected LineData getLineData(List<Entry> entries, ValueFormatter valueFormatter, int chartColor) {

        SharedPreferences sharedPreferences = statisticsFragmentAdapter.getAppFragment().getSharedPreferences();
        // The data set has no label, which is fine because the legend is turned off in
        // onUpdateChart.
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setLineWidth(5.5f);
        lineDataSet.setCircleColor(chartColor);
        lineDataSet.setDrawCircles(sharedPreferences.isChartPointsEnabled());
        lineDataSet.setCircleHoleRadius(1.5f);
        // With the hole off, points are solid dots of radius 4.5.
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(4.5f);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(2.0f);
        lineDataSet.setHighLightColor(chartColor);
        lineDataSet.setDrawFilled(sharedPreferences.isChartFilled());
        // Alpha 127 on the 0 to 255 scale makes the area under the line about half transparent,
        // used only when filling is on.
        lineDataSet.setFillAlpha(127);
        lineDataSet.setFillColor(chartColor);
        lineDataSet.setColor(chartColor);
        lineDataSet.setValueFormatter(valueFormatter);

        // When smoothing is off, the library's default mode joins points with straight lines.
        if (sharedPreferences.isChartLineRoundEnabled()) {
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }

        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);
        return lineData;
    }

    /**
     * Point labels for count charts: y is cut to a whole number, so the point at x 3, y 5 reads as
     * the hour text, 3, the separator text, 5.
     */
    @NonNull
    protected ValueFormatter getValueFormatterDay() {
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY();
            }
        };
    }

    @NonNull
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
     * Average labels keep y as a float, so 2.35 prints as 2.35 while x stays a whole hour.
     */
    @NonNull
    protected ValueFormatter getValueFormatterDayAverage() {
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY();
            }
        };
    }

    @NonNull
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
     * Axis values are cut to integers, so a tick at 3.5 reads as the hour prefix followed by 3.
     */
    @NonNull
    protected ValueFormatter getValueFormatterDayXaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return itemView.getContext().getString(R.string.hr) + (int) value;
            }
        };
    }

    @NonNull
    protected ValueFormatter getValueFormatterWeekXaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The truncated x value indexes the adapter's weekday-name array, so every x value
                // on the axis must lie within that array's bounds.
                return statisticsFragmentAdapter.getTimestamps_eee()[(int) value];
            }
        };
    }
}
