/*
 * Renders the statistics list as line-chart cards, one per entry of uiOrder, each entry being one
 * of the seven TYPE_ codes. setup supplies the order together with the loaded ChartDescriptorTask
 * and triggers a full rebind; before that the list is empty. onCreateViewHolder inflates the same
 * row layout for every type and stores the type code as the view tag, and onBindViewHolder reads
 * that tag to choose the data series, color, marker, formatters and labels. Each bind styles its
 * chart through setupChart, which reads chart preferences, and builds the data with
 * getLineDataFromDataSet. Day labels for the week charts are computed once in the constructor.
 */
package com.talvetor.xhafe.earthquakepro.impl.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.tasks.ChartDescriptorTask;
import com.talvetor.xhafe.earthquakepro.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Calendar;
import java.util.List;

public class StatisticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. uiOrder holds these values, getItemViewType returns them unchanged, and
     * onCreateViewHolder stores the same number as the row tag.
     */
    public static final int TYPE_TODAY = 0x00;
    public static final int TYPE_WEEK = 0x01;
    public static final int TYPE_AVG_MAG_DAY = 0x02;
    public static final int TYPE_AVG_MAG_WEEK = 0x03;
    public static final int TYPE_AVG_DEPTH_DAY = 0x04;
    public static final int TYPE_AVG_DEPTH_WEEK = 0x05;
    public static final int TYPE_MONITORING = 0x06;

    /**
     * Labels for the last seven days, oldest first: index 6 is today and index 0 is six days
     * earlier. days holds the full date handed to week markers, and daysChart holds the short
     * weekday used on week x-axes.
     */
    private final String[] days = new String[7];
    private final String[] daysChart = new String[7];
    private final Context context;
    /**
     * Empty until setup, so getItemCount is 0 and getItemViewType is never asked for a position.
     */
    private int[] uiOrder = new int[0];
    private ChartDescriptorTask chartDescriptorTask;
    /**
     * Cleared once the last position has been bound, so charts animate only on the first pass and
     * not when rows are rebound while scrolling.
     */
    private boolean doAnimation = true;
    private final ValueFormatter axisValueFormatter;
    private final ValueFormatter axisValueFormatterWeek;
    private final ValueFormatter valueFormatter;
    private final ValueFormatter valueFormatterWeek;
    private final ValueFormatter valueAvgFormatter;
    private final ValueFormatter valueAvgFormatterWeek;
    private final SharedPreferenceManager sharedPreferenceManager;

    public StatisticAdapter(Context context) {
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        // Counts down from index 6 while stepping the calendar back one day each round. Example:
        // if today is a Wednesday, daysChart[6] is Wednesday's abbreviation and daysChart[0] is
        // Thursday's, six days back.
        for (int i = days.length - 1; i >= 0; i--) {
            StatisticAdapter.this.days[i] = DateManager.getStringFromDate("d MMM yyyy", calendar.getTime());
            StatisticAdapter.this.daysChart[i] = DateManager.getStringFromDate("EEE", calendar.getTime());
            calendar.add(Calendar.DATE, -1);
        }

        axisValueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Hour axis label: the hr prefix string plus the x value truncated to int, so 13.0
                // becomes the prefix followed by 13.
                return context.getString(R.string.hr) + (int) value;
            }
        };

        axisValueFormatterWeek = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x value is used directly as an index into daysChart, so week entries must
                // have x from 0 to 6, with 6 mapping to today.
                return daysChart[(int) value];
            }
        };

        valueFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // Point label for count charts. Both x and y are cast to int, so a count of 3.0 at
                // hour 14 shows as 14 and 3 joined by the _n string.
                return (context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY());
            }
        };

        valueFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return (context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY());
            }
        };

        // The average formatters differ from the count ones only in the middle string and in
        // printing y as a float.
        valueAvgFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return (context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY());
            }
        };

        valueAvgFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // Only x is truncated here, so an average of 4.35 shows as 4.35.
                return (context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY());
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        view = mInflater.inflate(R.layout.row_chart, parent, false);
        // All types share row_chart, and only the tag differs: it equals the type code, so
        // TYPE_AVG_DEPTH_DAY gives tag 4. The tag is boxed as an Integer, so the equals(int)
        // checks in onBindViewHolder match it. A viewType outside the seven codes leaves the tag
        // unset.
        if (viewType == TYPE_MONITORING) {
            view.setTag(6);
        } else if (viewType == TYPE_TODAY) {
            view.setTag(0);
        } else if (viewType == TYPE_WEEK) {
            view.setTag(1);
        } else if (viewType == TYPE_AVG_MAG_DAY) {
            view.setTag(2);
        } else if (viewType == TYPE_AVG_MAG_WEEK) {
            view.setTag(3);
        } else if (viewType == TYPE_AVG_DEPTH_DAY) {
            view.setTag(4);
        } else if (viewType == TYPE_AVG_DEPTH_WEEK) {
            view.setTag(5);
        }
        return new ChartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Without a task the row is left exactly as inflated.
        if (chartDescriptorTask != null) {
            if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(6)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                // Each branch builds a fresh marker, restyles the chart, and fills data and labels
                // only when the series has entries. With null entries the text views keep whatever
                // they already held.
                int color = ContextCompat.getColor(context, R.color.cyanPrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker);
                setupChart(mChartHolder.chart, color, axisValueFormatter, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getMonitoringChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getMonitoringChart().getEntries(), color, valueFormatter));
                    mChartHolder.titleView.setText(R.string.device_detections);
                    mChartHolder.countView.setText(String.valueOf(chartDescriptorTask.getMonitoringChart().getCount()));
                    // Hourly average is the count over getHoursDay(), rounded to the nearest
                    // integer. Example: 30 detections over 8 hours gives 3.75, shown as 4. The
                    // double cast keeps the fraction, and with 0 hours the division yields
                    // Infinity or NaN instead of throwing.
                    mChartHolder.averageView.setText(String.valueOf((int) Math.round(chartDescriptorTask.getMonitoringChart().getCount() / (double) (chartDescriptorTask.getHoursDay()))));
                    // Monitoring rows have no maximum-magnitude value, so that row is hidden.
                    mChartHolder.maxLayout.setVisibility(View.GONE);
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(0)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(context, R.color.bluePrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker);
                setupChart(mChartHolder.chart, color, axisValueFormatter, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getDayChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getDayChart().getEntries(), color, valueFormatter));
                    mChartHolder.titleView.setText(R.string.today_event);
                    mChartHolder.countView.setText(String.valueOf(chartDescriptorTask.getDayChart().getCount()));
                    mChartHolder.averageView.setText(String.valueOf((int) Math.round(chartDescriptorTask.getDayChart().getCount() / (double) (chartDescriptorTask.getHoursDay()))));
                    // getMaxS() already returns display text, so it is set without formatting.
                    mChartHolder.maxMagView.setText(chartDescriptorTask.getDayChart().getMaxS());
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(1)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(context, R.color.bluePrimary);
                // Week cards pass days to the marker and use the weekday axis formatter instead of
                // the hour one.
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker, days);
                setupChart(mChartHolder.chart, color, axisValueFormatterWeek, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getWeekChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getWeekChart().getEntries(), color, valueFormatterWeek));
                    mChartHolder.titleView.setText(R.string.week_events);
                    mChartHolder.titleAvgView.setText(R.string.average);
                    mChartHolder.countView.setText(String.valueOf(chartDescriptorTask.getWeekChart().getCount()));
                    // The week's daily average uses integer division by 7 and truncates: 20 events
                    // give 2, where rounding as the day cards do would give 3.
                    mChartHolder.averageView.setText(String.valueOf(chartDescriptorTask.getWeekChart().getCount() / 7));
                    mChartHolder.maxMagView.setText(chartDescriptorTask.getWeekChart().getMaxS());
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(2)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(context, R.color.orangePrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker, true);
                setupChart(mChartHolder.chart, color, axisValueFormatter, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getAvgDayChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getAvgDayChart().getEntries(), color, valueAvgFormatter));
                    mChartHolder.titleView.setText(R.string.today_average_magnitude);
                    // Average cards reuse the count row for the extremes: titleAvgView and
                    // averageView show the maximum, titleEventsView and countView show the
                    // minimum, and the max row is hidden.
                    mChartHolder.titleAvgView.setText(R.string.max_value_);
                    mChartHolder.averageView.setText(chartDescriptorTask.getAvgDayChart().getMaxS());
                    mChartHolder.titleEventsView.setText(R.string.min_value_);
                    mChartHolder.countView.setText(chartDescriptorTask.getAvgDayChart().getMinS());
                    mChartHolder.maxLayout.setVisibility(View.GONE);
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(3)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(context, R.color.orangePrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker, days, true);
                setupChart(mChartHolder.chart, color, axisValueFormatterWeek, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getAvgWeekChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getAvgWeekChart().getEntries(), color, valueAvgFormatterWeek));
                    mChartHolder.titleView.setText(R.string.week_average_magnitude);
                    mChartHolder.titleAvgView.setText(R.string.max_value_);
                    mChartHolder.averageView.setText(chartDescriptorTask.getAvgWeekChart().getMaxS());
                    mChartHolder.titleEventsView.setText(R.string.min_value_);
                    mChartHolder.countView.setText(chartDescriptorTask.getAvgWeekChart().getMinS());
                    mChartHolder.maxLayout.setVisibility(View.GONE);
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof StatisticAdapter.ChartViewHolder && holder.itemView.getTag().equals(4)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                // Depth cards follow the same layout as the magnitude averages and differ only in
                // color, title and series.
                int color = ContextCompat.getColor(context, R.color.lightGreenPrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker, true);
                setupChart(mChartHolder.chart, color, axisValueFormatter, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getAvgDepthDayChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getAvgDepthDayChart().getEntries(), color, valueAvgFormatter));
                    mChartHolder.titleView.setText(R.string.today_average_depth);
                    mChartHolder.titleAvgView.setText(R.string.max_value_);
                    mChartHolder.averageView.setText(chartDescriptorTask.getAvgDepthDayChart().getMaxS());
                    mChartHolder.titleEventsView.setText(R.string.min_value_);
                    mChartHolder.countView.setText(chartDescriptorTask.getAvgDepthDayChart().getMinS());
                    mChartHolder.maxLayout.setVisibility(View.GONE);
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            } else if (holder instanceof StatisticAdapter.ChartViewHolder && holder.itemView.getTag().equals(5)) {
                ChartViewHolder mChartHolder = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(context, R.color.lightGreenPrimary);
                StatisticCustomMarker statisticCustomMarker = new StatisticCustomMarker(context, R.layout.chart_marker, days, true);
                setupChart(mChartHolder.chart, color, axisValueFormatterWeek, statisticCustomMarker);
                if (mChartHolder.chart != null && chartDescriptorTask.getAvgDepthWeekChart().getEntries() != null) {
                    mChartHolder.chart.setData(StatisticAdapter.this.getLineDataFromDataSet(chartDescriptorTask.getAvgDepthWeekChart().getEntries(), color, valueAvgFormatterWeek));
                    mChartHolder.titleView.setText(R.string.week_average_depth);
                    mChartHolder.titleAvgView.setText(R.string.max_value_);
                    mChartHolder.averageView.setText(chartDescriptorTask.getAvgDepthWeekChart().getMaxS());
                    mChartHolder.titleEventsView.setText(R.string.min_value_);
                    mChartHolder.countView.setText(chartDescriptorTask.getAvgDepthWeekChart().getMinS());
                    mChartHolder.maxLayout.setVisibility(View.GONE);
                    if (doAnimation)
                        mChartHolder.chart.animateY(2500);
                }
            }
            // The flag drops once the last position is bound. RecyclerView binds lazily, so if the
            // last card is off-screen, earlier cards keep animating on rebind until it scrolls
            // into view. The flag is never set back, so data passed in a later setup call is drawn
            // without animation.
            if (position == uiOrder.length - 1)
                doAnimation = false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map straight to the stored codes, so uiOrder must hold only TYPE_ values.
        return uiOrder[position];
    }

    @Override
    public int getItemCount() {
        return uiOrder.length;
    }

    public void setup(int[] uiOrder, ChartDescriptorTask chartDescriptorTask) {
        // The array reference is kept, not copied, and notifyDataSetChanged rebinds every row with
        // the new order and data.
        this.uiOrder = uiOrder;
        this.chartDescriptorTask = chartDescriptorTask;

        notifyDataSetChanged();
    }

    private void setupChart(LineChart mChart, int color, ValueFormatter xAxisValueFormatter, StatisticCustomMarker statisticCustomMarker) {
        // An empty Description keeps the chart from drawing description text.
        Description description = new Description();
        description.setText("");
        mChart.invalidate();
        mChart.setMarker(statisticCustomMarker);
        mChart.setDrawMarkers(true);
        mChart.setNoDataText(context.getString(R.string.loading_data));
        mChart.setNoDataTextColor(color);
        // MPAndroidChart draws value labels only while the entry count is below this limit times
        // the horizontal zoom, so labels appear once the user zooms in far enough.
        mChart.setMaxVisibleValueCount(6);
        mChart.setGridBackgroundColor(128);
        mChart.setBorderColor(255);
        mChart.setDescription(description);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightPerTapEnabled(true);
        // Zoom, touch and double-tap follow preferences that are re-read on every bind, so a
        // changed setting takes effect the next time a row is bound.
        mChart.setPinchZoom(sharedPreferenceManager.isChartZoomEnabled());
        mChart.setTouchEnabled(sharedPreferenceManager.isChartTouchEnabled());
        mChart.getLegend().setEnabled(false);
        mChart.setDoubleTapToZoomEnabled(sharedPreferenceManager.isChartDoubleTapEnabled());
        mChart.setDrawGridBackground(true);
        YAxis yAxisRight = mChart.getAxisRight();
        // The right axis shows only when the both-axes preference is set. Both y axes and the x
        // axis start at 0, so negative values would fall outside the visible range.
        yAxisRight.setEnabled(sharedPreferenceManager.isBothAxisEnabled());
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setTextSize(12f);
        yAxisRight.setGridLineWidth(1f);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxisRight.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setEnabled(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setGridLineWidth(1f);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        XAxis xAxis = mChart.getXAxis();
        // The x formatter sets the scale: hour cards pass axisValueFormatter and week cards pass
        // axisValueFormatterWeek.
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sharedPreferenceManager.isVerticalLinesEnabled());
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(12f);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    private LineData getLineDataFromDataSet(List<Entry> entries, int color, ValueFormatter valueFormatter) {
        // The label is null because setupChart disables the legend.
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setLineWidth(5.5f);
        lineDataSet.setCircleColor(color);
        // Points, fill and curved lines come from preferences. Without the round-line preference,
        // the data set keeps the library's default straight-line mode.
        lineDataSet.setDrawCircles(sharedPreferenceManager.isChartPointsEnabled());
        lineDataSet.setCircleHoleRadius(1.5f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleRadius(4.5f);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighlightLineWidth(2f);
        lineDataSet.setHighLightColor(color);
        lineDataSet.setDrawFilled(sharedPreferenceManager.isChartFilled());
        // A fill alpha of 127 out of 255 gives roughly half opacity under the line.
        lineDataSet.setFillAlpha(127);
        lineDataSet.setFillColor(color);
        lineDataSet.setColor(color);
        lineDataSet.setValueFormatter(valueFormatter);
        if (sharedPreferenceManager.isChartLineRoundEnabled())
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        LineData linedata = new LineData();
        linedata.addDataSet(lineDataSet);
        return linedata;
    }

    /**
     * Holds the views of one row_chart card, and the same holder serves every chart type.
     */
    private class ChartViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        final LineChart chart;
        final TextView titleView;
        final TextView countView;
        final TextView titleAvgView;
        final TextView titleEventsView;
        final TextView averageView;
        final TextView maxMagView;
        final LinearLayoutCompat layoutHeader;
        final LinearLayoutCompat maxLayout;
        final View view;

        ChartViewHolder(View view) {
            super(view);
            this.view = view;
            chart = view.findViewById(R.id.chartWorldDay);
            titleView = view.findViewById(R.id.titleView);
            countView = view.findViewById(R.id.countvalue2);
            titleAvgView = view.findViewById(R.id.titleAverage);
            titleEventsView = view.findViewById(R.id.titleEvents);
            averageView = view.findViewById(R.id.averagevalue2);
            maxMagView = view.findViewById(R.id.maxvalue2);
            layoutHeader = view.findViewById(R.id.layoutHeader);
            maxLayout = view.findViewById(R.id.maxMagView);
            // Long-pressing a card shows the move_to_reorder hint. Returning true consumes the
            // press, so no click follows it.
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(StatisticAdapter.this.context, R.string.move_to_reorder, Toast.LENGTH_LONG).show();
            return true;
        }
    }

}
