/*
 * Binds one statistics card in a list: the item view's Integer tag picks one of seven chart kinds,
 * and onBind takes the adapter from args[0] and sends its shared ChartOptions to the matching
 * updater. Each updater picks a color and a ChartDescriptor, builds LineData through getLineData
 * with a point-label formatter, fills the header text views, then calls onUpdateChart, which
 * styles the LineChart from the user's preferences and sets the data. The adapter stored by onBind
 * is shared state: onUpdateChart, getLineData, the week updaters and the week x-axis formatter all
 * read it, so a bind must happen before any of them run.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.SharedPreferences;

import java.util.List;

/**
 * Holder for a chart card; the same holder draws any chart kind, chosen again on every bind, and
 * it consumes long presses on its root view.
 */
public class StatisticsFragmentChartOptionsViewHolder extends RecycleViewViewHolder implements View.OnLongClickListener{
    /**
     * Length in milliseconds of the Y-axis animation, played only when the adapter reports
     * isAnimated.
     */
    protected static final int ANIMATION_DURATION = 500;

    /**
     * Chart kinds compared against the item view's tag in onBind; a tag outside 0 to 6 matches
     * none, and the card is left as it was.
     */
    public final static int TYPE_COUNT_DAY = 0;
    public final static int TYPE_COUNT_WEEK = 1;
    public final static int TYPE_AVERAGE_MAGNITUDE_DAY = 2;
    public final static int TYPE_AVERAGE_MAGNITUDE_WEEK = 3;
    public final static int TYPE_AVERAGE_DEPTH_DAY = 4;
    public final static int TYPE_AVERAGE_DEPTH_WEEK = 5;
    public final static int TYPE_MONITORING = 6;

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
     * Assigned on each onBind and null before the first one; the chart setup and the week
     * formatters dereference it.
     */
    protected StatisticsFragmentAdapter statisticsFragmentAdapter;

    /**
     * Views are looked up once by id here and reused on every later bind of this holder.
     */
    public StatisticsFragmentChartOptionsViewHolder(View v){
        super(v);
        lineChart = v.findViewById(R.id.dayLineChart);
        titleTextView = v.findViewById(R.id.titleTextView);
        countTextView = v.findViewById(R.id.countTextView);
        titleAverageTextView = v.findViewById(R.id.averageTitleTextView);
        titleEventsTextView = v.findViewById(R.id.countTitleTextView);
        averageTextView = v.findViewById(R.id.averageTextView);
        maxMagnitudeTextView = v.findViewById(R.id.maxTextView);
        linearLayoutCompatHeader = v.findViewById(R.id.headerLayout);
        linearLayoutCompatMax = v.findViewById(R.id.maxMagnitudeLayout);

        // The holder itself handles long presses on its root view; see onLongClick.
        getView().setOnLongClickListener(this);
    }

    @Override
    public void onBind(Object... args){
        // Nothing happens without args or a tag; the tag must be an Integer and args[0] a
        // StatisticsFragmentAdapter, or the casts throw, and an empty args array throws on the
        // index.
        if(args != null && itemView.getTag() != null){
            final int type = (Integer) itemView.getTag();
            this.statisticsFragmentAdapter = (StatisticsFragmentAdapter)args[0];
            // One ChartOptions object from the adapter serves every card kind; each updater reads
            // its own descriptor from it.
            final ChartOptions chartOptions = this.statisticsFragmentAdapter.getChartOptions();
            if(type == TYPE_COUNT_DAY){
                onUpdateCountDayChart(chartOptions);
            }else if(TYPE_COUNT_WEEK == type){
                onUpdateCountWeekChart(chartOptions);
            }else if(TYPE_AVERAGE_MAGNITUDE_DAY == type){
                onUpdateAverageMagnitudeDayChart(chartOptions);
            }else if(TYPE_AVERAGE_MAGNITUDE_WEEK == type){
                onUpdateAverageMagnitudeWeekChart(chartOptions);
            }else if(TYPE_AVERAGE_DEPTH_DAY == type){
                onUpdateAverageDepthDayChart(chartOptions);
            }else if(TYPE_AVERAGE_DEPTH_WEEK == type){
                onUpdateAverageDepthWeekChart(chartOptions);
            }else if(TYPE_MONITORING == type){
                onUpdateMonitoringDayChart(chartOptions);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click fires after the toast that
        // tells the user to drag to reorder.
        Toast.makeText(v.getContext(), R.string.move_to_reorder, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Hourly chart in cyan; the header shows the total count and an hourly average, and the max
     * row is hidden.
     */
    protected void onUpdateMonitoringDayChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.cyanPrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getMonitoringDayChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDay(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);

        titleTextView.setText(R.string.seismograph);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        // Average per hour is the count divided by chartOptions.getHoursDay(), rounded to nearest;
        // for example 30 events over 8 hours gives 3.75, shown as 4.
        averageTextView.setText(String.valueOf((int) Math.round((((double)chartDescriptor.getCount()) / (double) chartOptions.getHoursDay()))));
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Hourly event count in blue; the marker is built without timestamps, and the max row shows
     * the descriptor's max.
     */
    protected void onUpdateCountDayChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.bluePrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getCountDayChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDay(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);

        titleTextView.setText(R.string.today_event);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        averageTextView.setText(String.valueOf((int) Math.round((((double)chartDescriptor.getCount()) / (double) chartOptions.getHoursDay()))));
        maxMagnitudeTextView.setText(chartDescriptor.getMaxAsString());
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Daily counts for a week; the marker also receives the adapter's timestamp strings so it can
     * label each point.
     */
    protected void onUpdateCountWeekChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.bluePrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getCountWeekChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeek(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, this.statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy());

        titleTextView.setText(R.string.week_events);
        titleAverageTextView.setText(R.string.average);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        // Integer division by 7 truncates: 20 events give 2, not 2.86.
        averageTextView.setText(String.valueOf((int) (chartDescriptor.getCount() / 7)));
        maxMagnitudeTextView.setText(chartDescriptor.getMaxAsString());
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * For average charts the header slots are relabelled: the average slot shows the max value and
     * the count slot the min value, and the max row is hidden; the marker gets a true flag, as in
     * the other three average charts.
     */
    protected void onUpdateAverageMagnitudeDayChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.orangePrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getAverageMagnitudeDayChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDayAverage(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, true);

        titleTextView.setText(R.string.today_average_magnitude);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Same layout as the daily magnitude chart, but with week formatters and the adapter's
     * timestamps passed to the marker.
     */
    protected void onUpdateAverageMagnitudeWeekChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.orangePrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getAverageMagnitudeWeekChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeekAverage(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, this.statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy(), true);

        titleTextView.setText(R.string.week_average_magnitude);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Depth counterpart of the daily magnitude chart, in light green, with the same relabelled
     * header.
     */
    protected void onUpdateAverageDepthDayChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.lightGreenPrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getAverageDepthDayChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDayAverage(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, true);

        titleTextView.setText(R.string.today_average_depth);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterDayXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Depth counterpart of the weekly magnitude chart, with the same timestamps and true flag
     * passed to the marker.
     */
    protected void onUpdateAverageDepthWeekChart(ChartOptions chartOptions){
        final Context context = this.itemView.getContext();
        final int color = ContextCompat.getColor(context, R.color.lightGreenPrimary);
        final ChartDescriptor chartDescriptor = chartOptions.getAverageDepthWeekChart();
        final LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterWeekAverage(), color);
        StatisticsFragmentCustomMarker statisticsFragmentCustomMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, this.statisticsFragmentAdapter.getTimestamps_d_mmm_yyyy(), true);

        titleTextView.setText(R.string.week_average_depth);
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chartDescriptor.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chartDescriptor.getMinAsString());
        linearLayoutCompatMax.setVisibility(View.GONE);
        onUpdateChart(lineData, getValueFormatterWeekXaxis(), statisticsFragmentCustomMarker, color);
    }

    /**
     * Shared chart setup: marker, touch and zoom behavior and both axes are configured first, and
     * the data is set last so it is drawn with the final settings.
     */
    protected void onUpdateChart(LineData lineData, ValueFormatter valueFormatterXaxis, StatisticsFragmentCustomMarker statisticsFragmentCustomMarker, int color){
        final Context context = this.itemView.getContext();
        // Display preferences come from the adapter's fragment; every toggle below is read again
        // on each bind, so changed preferences take effect the next time the card binds.
        final SharedPreferences sharedPreferences = this.statisticsFragmentAdapter.getAppFragment().getSharedPreferences();
        final Description description = new Description();
        // An empty description keeps the library's default description label from being drawn in
        // the corner.
        description.setText("");
        this.lineChart.invalidate();
        this.lineChart.setMarker(statisticsFragmentCustomMarker);
        this.lineChart.setDrawMarkers(true);
        // Shown, in the chart's color, while the chart holds no data.
        this.lineChart.setNoDataText(context.getString(R.string.loading_data));
        this.lineChart.setNoDataTextColor(color);
        // The library draws per-point value labels only while the visible entry count is below
        // this limit times the zoom scale, so dense charts show labels only when zoomed in.
        this.lineChart.setMaxVisibleValueCount(6);
        this.lineChart.setGridBackgroundColor(128);
        this.lineChart.setBorderColor(255);
        this.lineChart.setDescription(description);
        // Dragging does not move the highlight; a tap selects a point and shows the marker.
        this.lineChart.setHighlightPerDragEnabled(false);
        this.lineChart.setHighlightPerTapEnabled(true);
        this.lineChart.setPinchZoom(sharedPreferences.isChartZoomEnabled());
        this.lineChart.setTouchEnabled(sharedPreferences.isChartTouchEnabled());
        this.lineChart.getLegend().setEnabled(false);
        this.lineChart.setDoubleTapToZoomEnabled(sharedPreferences.isChartDoubleTapEnabled());
        this.lineChart.setDrawGridBackground(true);

        // The right axis appears only when the both-axes preference is on, while the left axis
        // below is always enabled; both share the same styling.
        final YAxis yAxis2 = this.lineChart.getAxisRight();
        yAxis2.setEnabled(sharedPreferences.isBothAxisEnabled());
        yAxis2.setDrawLabels(true);
        yAxis2.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        // Pinning the minimum at 0 keeps the baseline at zero even when every value is well above
        // it.
        yAxis2.setAxisMinimum(0f);
        yAxis2.setTextSize(12f);
        yAxis2.setGridLineWidth(1f);
        yAxis2.setDrawAxisLine(false);
        yAxis2.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxis2.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));

        final YAxis yAxis = this.lineChart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(sharedPreferences.isHorizontalLinesEnabled());
        yAxis.setAxisMinimum(0f);
        yAxis.setTextSize(12f);
        yAxis.setGridLineWidth(1f);
        yAxis.setDrawAxisLine(false);
        yAxis.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxis.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));

        final XAxis xAxis = this.lineChart.getXAxis();
        // The kind-specific formatter turns x positions into hour labels or weekday names.
        xAxis.setValueFormatter(valueFormatterXaxis);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sharedPreferences.isVerticalLinesEnabled());
        // The x axis starts at 0, matching the first hour or day index used by the formatters.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(12f);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Setting the data after all styling means the animation below plays on the finished
        // chart; it replays on every bind while the adapter is animated.
        this.lineChart.setData(lineData);
        if(this.statisticsFragmentAdapter.isAnimated()){
            this.lineChart.animateY(ANIMATION_DURATION);
        }
    }

    /**
     * Wraps the entries in a single styled data set with no label, as the legend is disabled; the
     * color goes to the line, circles, highlight and fill.
     */
    protected LineData getLineData(List<Entry> list, ValueFormatter valueFormatter, int color){
        final SharedPreferences sharedPreferences = this.statisticsFragmentAdapter.getAppFragment().getSharedPreferences();
        final LineDataSet lineDataSet = new LineDataSet(list, null);
        lineDataSet.setLineWidth(5.5f);
        lineDataSet.setCircleColor(color);
        // Point circles, the area fill and the curved mode below are each toggled by a separate
        // preference.
        lineDataSet.setDrawCircles(sharedPreferences.isChartPointsEnabled());
        lineDataSet.setCircleHoleRadius(1.5f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(4.5f);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(2f);
        lineDataSet.setHighLightColor(color);
        lineDataSet.setDrawFilled(sharedPreferences.isChartFilled());
        // Fill alpha 127 of 255 makes the area under the line about half transparent.
        lineDataSet.setFillAlpha(127);
        lineDataSet.setFillColor(color);
        lineDataSet.setColor(color);
        // Point labels use the kind-specific formatter passed in, not the x-axis formatter.
        lineDataSet.setValueFormatter(valueFormatter);
        if(sharedPreferences.isChartLineRoundEnabled()){
            // Smooth horizontal Bezier curves replace straight segments only when the rounded-line
            // preference is on.
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        final LineData data = new LineData();
        data.addDataSet(lineDataSet);
        return data;
    }

    /**
     * Point label for hourly counts: hour string, x as int, separator string, y as int; an entry
     * at x 14.0, y 3.0 yields the hour text, then 14, the separator, then 3.
     */
    protected ValueFormatter getValueFormatterDay(){
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                final Context context = itemView.getContext();
                return context.getString(R.string.hour) + ((int)entry.getX()) + context.getString(R.string._n) + ((int)entry.getY());
            }
        };
    }

    /**
     * Same pattern as the hourly label but with the day string, so x is the day index.
     */
    protected ValueFormatter getValueFormatterWeek(){
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                final Context context = itemView.getContext();
                return context.getString(R.string.day) + ((int)entry.getX()) + context.getString(R.string._n) + ((int)entry.getY());
            }
        };
    }

    /**
     * Average labels keep y as a float, so 2.35 prints as 2.35 rather than being cut to 2.
     */
    protected ValueFormatter getValueFormatterDayAverage(){
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                final Context context = itemView.getContext();
                return context.getString(R.string.hour) + ((int)entry.getX()) + context.getString(R.string.avg) + ((entry.getY()));
            }
        };
    }

    /**
     * Weekly average label: day string, x as int, average separator, then the float y.
     */
    protected ValueFormatter getValueFormatterWeekAverage(){
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                final Context context = itemView.getContext();
                return context.getString(R.string.day) + ((int)entry.getX()) + context.getString(R.string.avg) + ((entry.getY()));
            }
        };
    }

    /**
     * X-axis labels for hourly charts: the hr string followed by the truncated value, so 5.0 shows
     * the hr text then 5.
     */
    protected ValueFormatter getValueFormatterDayXaxis(){
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                final Context context = itemView.getContext();
                return context.getString(R.string.hr) + ((int)value);
            }
        };
    }

    /**
     * Weekly x-axis labels index the adapter's weekday strings by the truncated x value, so 2.6
     * reads index 2; any axis value at or past the array length throws.
     */
    protected ValueFormatter getValueFormatterWeekXaxis(){
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return statisticsFragmentAdapter.getTimestamps_eee()[(int)value];
            }
        };
    }
}
