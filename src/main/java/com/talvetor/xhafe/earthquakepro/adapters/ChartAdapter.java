/*
 * Shows a RecyclerView list of line-chart cards built from one ChartOptions object. setup supplies
 * both the data and uiOrder, whose TYPE_ values decide how many cards appear and in what sequence.
 * getItemViewType returns the type for each position, and onCreateViewHolder inflates the shared
 * row layout and stores that type as the view's tag. onBindViewHolder branches on the tag to pick
 * the data series, color, marker, axis and point-label formatters, and header texts. setupChart
 * applies common styling and user preferences to each chart, and getLineDataFromDataSet wraps the
 * entries in a styled line. Charts animate on bind only until the last position has been bound
 * once.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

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

import com.almeto.common.ChartOptions;
import com.almeto.common.DateManager;
import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.markers.CustomMarker;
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

public class ChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This stays null until setup runs, and while it is null onBindViewHolder binds nothing.
     */
    private ChartOptions chartOptions;
    /**
     * These values serve as view types, as uiOrder entries and as view tags. A tag is a boxed
     * Integer and is compared with equals.
     */
    public static final int TYPE_TODAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_AVG_MAG_DAY = 2;
    public static final int TYPE_AVG_MAG_WEEK = 3;
    public static final int TYPE_AVG_DEPTH_DAY = 4;
    public static final int TYPE_AVG_DEPTH_WEEK = 5;
    public static final int TYPE_MONITORING = 6;
    /**
     * days holds the last seven dates formatted "d MMM yyyy", with index 6 being today and index 0
     * six days ago. daysChart holds the short weekday names for the same days.
     */
    private final String[] days = new String[7];
    private final String[] daysChart = new String[7];
    /**
     * Empty until setup, so getItemCount starts at 0.
     */
    private int[] uiOrder = new int[0];
    private final ValueFormatter axisValueFormatter;
    private final ValueFormatter valueFormatter;
    private final ValueFormatter valueFormatterWeek;
    private final ValueFormatter axisValueFormatterWeek;
    private final ValueFormatter valueAvgFormatter;
    private final ValueFormatter valueAvgFormatterWeek;
    /**
     * Cleared once the last position has been bound, so later rebinds while scrolling do not
     * replay the animation.
     */
    private boolean doAnimation = true;
    private final Context context;
    private final SharedPreferenceManager sharedPreferenceManager;

    public ChartAdapter(Context context) {
        this.context = context;
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        // The loop fills from the last index backward, stepping the calendar back a day each time.
        // For example, if today is a Friday (in an English locale), daysChart[6] is "Fri" and
        // daysChart[0] is "Sat". The dates are computed only once, when the adapter is built.
        for (int i = days.length - 1; i >= 0; i--) {
            days[i] = DateManager.getStringFromDate("d MMM yyyy", calendar.getTime());
            daysChart[i] = DateManager.getStringFromDate("EEE", calendar.getTime());
            calendar.add(Calendar.DATE, -1);
        }
        // Hour axis labels append the truncated x value to the hr string; for example, 13.0
        // becomes hr + "13".
        this.axisValueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return context.getString(R.string.hr) + (int) value;
            }
        };
        // Week axis labels use x as an index into daysChart, so week entries need x between 0 and
        // 6.
        this.axisValueFormatterWeek = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return daysChart[(int) value];
            }
        };
        // Point labels for count charts truncate both hour and count to ints.
        this.valueFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY();
            }
        };
        this.valueFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string._n) + (int) entry.getY();
            }
        };
        // Average labels keep y as a float, so the decimals are shown; only the hour or day is
        // truncated.
        this.valueAvgFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY();
            }
        };
        this.valueAvgFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string.avg) + entry.getY();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chart, parent, false);
        if (viewType == TYPE_MONITORING) {
            groupView.setTag(TYPE_MONITORING);
        } else if (viewType == TYPE_TODAY) {
            groupView.setTag(TYPE_TODAY);
        } else if (viewType == TYPE_WEEK) {
            groupView.setTag(TYPE_WEEK);
        } else if (viewType == TYPE_AVG_MAG_DAY) {
            groupView.setTag(TYPE_AVG_MAG_DAY);
        }  else if (viewType == TYPE_AVG_MAG_WEEK) {
            groupView.setTag(TYPE_AVG_MAG_WEEK);
        } else if (viewType == TYPE_AVG_DEPTH_DAY) {
            groupView.setTag(TYPE_AVG_DEPTH_DAY);
        } else if (viewType == TYPE_AVG_DEPTH_WEEK) {
            groupView.setTag(TYPE_AVG_DEPTH_WEEK);
        }
        return new ChartViewHolder(groupView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int dataListPosition) {
        // Until setup has supplied options, the holders stay unbound and doAnimation is left
        // untouched.
        if (chartOptions != null) {
            if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_MONITORING)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.cyanPrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker);
                setupChart(h.chart, color, axisValueFormatter, mv);
                // If the chart or its entries are missing, the card keeps the loading_data text
                // that setupChart set as the no-data text.
                if (h.chart != null && this.chartOptions.getMonitoringChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getMonitoringChart().getEntries(), color, valueFormatter));
                    h.titleView.setText(R.string.device_detections);
                    h.countView.setText(String.valueOf(this.chartOptions.getMonitoringChart().getCount()));
                    // The per-hour average is rounded: for example, a count of 50 over 12 hours
                    // gives 4.1667, which becomes 4.
                    h.averageView.setText(String.valueOf((int) Math.round((double) this.chartOptions.getMonitoringChart().getCount() / this.chartOptions.getHoursDay())));
                    // The monitoring card has no maximum value, so its max block is hidden.
                    h.maxLayout.setVisibility(View.GONE);
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_TODAY)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.bluePrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker);
                setupChart(h.chart, color, axisValueFormatter, mv);
                if (h.chart != null && this.chartOptions.getDayChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getDayChart().getEntries(), color, valueFormatter));
                    h.titleView.setText(R.string.today_event);
                    h.countView.setText(String.valueOf(this.chartOptions.getDayChart().getCount()));
                    h.averageView.setText(String.valueOf((int) Math.round((double) this.chartOptions.getDayChart().getCount() / this.chartOptions.getHoursDay())));
                    h.maxMagView.setText(this.chartOptions.getDayChart().getMaxS());
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_WEEK)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.bluePrimary);
                // The week marker receives the full date strings so it can show a date instead of
                // only the weekday.
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker, days);
                setupChart(h.chart, color, axisValueFormatterWeek, mv);
                if (h.chart != null && this.chartOptions.getWeekChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getWeekChart().getEntries(), color, valueFormatterWeek));
                    h.titleView.setText(R.string.week_events);
                    h.titleAvgView.setText(R.string.average);
                    h.countView.setText(String.valueOf(this.chartOptions.getWeekChart().getCount()));
                    // Integer division drops the fraction here, unlike the rounded day average; a
                    // count of 20 gives 2.
                    h.averageView.setText(String.valueOf(this.chartOptions.getWeekChart().getCount() / 7));
                    h.maxMagView.setText(this.chartOptions.getWeekChart().getMaxS());
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_MAG_DAY)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.orangePrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker, true);
                setupChart(h.chart, color, axisValueFormatter, mv);
                if (h.chart != null && this.chartOptions.getAvgDayChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getAvgDayChart().getEntries(), color, valueAvgFormatter));
                    h.titleView.setText(R.string.today_average_magnitude);
                    // Average cards reuse the average and count fields to show the max and min,
                    // relabelling their titles to match.
                    h.titleAvgView.setText(R.string.max_value_);
                    h.averageView.setText(this.chartOptions.getAvgDayChart().getMaxS());
                    h.titleEventsView.setText(R.string.min_value_);
                    h.countView.setText(this.chartOptions.getAvgDayChart().getMinS());
                    h.maxLayout.setVisibility(View.GONE);
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_MAG_WEEK)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.orangePrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker, days, true);
                setupChart(h.chart, color, axisValueFormatterWeek, mv);
                if (h.chart != null && this.chartOptions.getAvgWeekChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getAvgWeekChart().getEntries(), color, valueAvgFormatterWeek));
                    h.titleView.setText(R.string.week_average_magnitude);
                    h.titleAvgView.setText(R.string.max_value_);
                    h.averageView.setText(this.chartOptions.getAvgWeekChart().getMaxS());
                    h.titleEventsView.setText(R.string.min_value_);
                    h.countView.setText(this.chartOptions.getAvgWeekChart().getMinS());
                    h.maxLayout.setVisibility(View.GONE);
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_DEPTH_DAY)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.lightGreenPrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker, true);
                setupChart(h.chart, color, axisValueFormatter, mv);
                if (h.chart != null && this.chartOptions.getAvgDepthDayChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getAvgDepthDayChart().getEntries(), color, valueAvgFormatter));
                    h.titleView.setText(R.string.today_average_depth);
                    h.titleAvgView.setText(R.string.max_value_);
                    h.averageView.setText(this.chartOptions.getAvgDepthDayChart().getMaxS());
                    h.titleEventsView.setText(R.string.min_value_);
                    h.countView.setText(this.chartOptions.getAvgDepthDayChart().getMinS());
                    h.maxLayout.setVisibility(View.GONE);
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_DEPTH_WEEK)) {
                ChartViewHolder h = (ChartViewHolder) holder;
                int color = ContextCompat.getColor(this.context, R.color.lightGreenPrimary);
                CustomMarker mv = new CustomMarker(this.context, R.layout.chart_marker, days, true);
                setupChart(h.chart, color, axisValueFormatterWeek, mv);
                if (h.chart != null && this.chartOptions.getAvgDepthWeekChart().getEntries() != null) {
                    h.chart.setData(getLineDataFromDataSet(this.chartOptions.getAvgDepthWeekChart().getEntries(), color, valueAvgFormatterWeek));
                    h.titleView.setText(R.string.week_average_depth);
                    h.titleAvgView.setText(R.string.max_value_);
                    h.averageView.setText(this.chartOptions.getAvgDepthWeekChart().getMaxS());
                    h.titleEventsView.setText(R.string.min_value_);
                    h.countView.setText(this.chartOptions.getAvgDepthWeekChart().getMinS());
                    h.maxLayout.setVisibility(View.GONE);
                    if (doAnimation) {
                        h.chart.animateY(2500);
                    }
                }
            }
            // Animation turns off after the final position is bound, whatever order the earlier
            // positions were bound in.
            if (dataListPosition == uiOrder.length - 1) {
                doAnimation = false;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each uiOrder entry is the TYPE_ value of the card at that position.
        return uiOrder[position];
    }

    @Override
    public int getItemCount() {
        return uiOrder.length;
    }

    /**
     * Holds the row's views so each bind can reach them, and shows a reorder hint on long press.
     */
    private class ChartViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        final View view;
        final LineChart chart;
        final TextView titleView;
        final TextView countView;
        final TextView titleAvgView;
        final TextView titleEventsView;
        final TextView averageView;
        final TextView maxMagView;
        final LinearLayoutCompat layoutHeader;
        final LinearLayoutCompat maxLayout;

        ChartViewHolder(View v) {
            super(v);
            this.view = v;
            chart = v.findViewById(R.id.chartWorldDay);
            titleView = v.findViewById(R.id.titleView);
            countView = v.findViewById(R.id.countvalue2);
            titleAvgView = v.findViewById(R.id.titleAverage);
            titleEventsView = v.findViewById(R.id.titleEvents);
            averageView = v.findViewById(R.id.averagevalue2);
            maxMagView = v.findViewById(R.id.maxvalue2);
            layoutHeader = v.findViewById(R.id.layoutHeader);
            maxLayout = v.findViewById(R.id.maxMagView);
            v.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(context, R.string.move_to_reorder, Toast.LENGTH_LONG).show();
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Both the order and the data are replaced, and every card is rebound. doAnimation is not
     * reset, so after the first full pass new data appears without animation.
     */
    public void setup(int[] uiOrder, ChartOptions chartOptions) {
        this.uiOrder = uiOrder;
        this.chartOptions = chartOptions;
        this.notifyDataSetChanged();
    }

    /**
     * This runs on every bind because holders are reused, which lets preference changes take
     * effect on the next rebind.
     */
    private void setupChart(LineChart chart, int color, ValueFormatter axisValueFormatter, CustomMarker mv) {
        final Description description = new Description();
        // An empty description keeps the chart's default description text from being drawn.
        description.setText("");
        chart.invalidate();
        chart.setMarker(mv);
        chart.setDrawMarkers(true);
        chart.setNoDataText(this.context.getString(R.string.loading_data));
        chart.setNoDataTextColor(color);
        // MPAndroidChart draws value labels only while fewer than this many entries are visible.
        chart.setMaxVisibleValueCount(6);
        chart.setGridBackgroundColor(128);
        chart.setBorderColor(255);
        chart.setDescription(description);
        // y axis and legend
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        // Zoom, touch and double-tap follow the user's chart settings.
        chart.setPinchZoom(sharedPreferenceManager.isChartZoomEnabled());
        chart.setTouchEnabled(sharedPreferenceManager.isChartTouchEnabled());
        chart.getLegend().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(sharedPreferenceManager.isChartDoubleTapEnabled());
        chart.setDrawGridBackground(true);
        final YAxis rightAxis = chart.getAxisRight();
        // The right axis appears only when the both-axes setting is on; the left axis is always
        // shown.
        rightAxis.setEnabled(sharedPreferenceManager.isBothAxisEnabled());
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        // Both y axes start at 0.
        rightAxis.setAxisMinimum(0);
        rightAxis.setTextSize(12);
        rightAxis.setGridLineWidth(1);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setGridColor(ContextCompat.getColor(this.context, R.color.chartAxisColor));
        rightAxis.setTextColor(ContextCompat.getColor(this.context, R.color.chartTextColor));
        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(12);
        leftAxis.setGridLineWidth(1);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(ContextCompat.getColor(this.context, R.color.chartAxisColor));
        leftAxis.setTextColor(ContextCompat.getColor(this.context, R.color.chartTextColor));
        // x axis
        final XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(axisValueFormatter);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sharedPreferenceManager.isVerticalLinesEnabled());
        // The x axis starts at 0, which matches hour 0 and day index 0.
        xAxis.setAxisMinimum(0);
        xAxis.setTextSize(12);
        xAxis.setGridLineWidth(1);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(this.context, R.color.chartAxisColor));
        xAxis.setTextColor(ContextCompat.getColor(this.context, R.color.chartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    private LineData getLineDataFromDataSet(List<Entry> values, int color, ValueFormatter valueFormatter) {
        // The data set gets a null label because the legend is disabled in setupChart.
        final LineDataSet dataSet = new LineDataSet(values, null);
        // data line settings
        dataSet.setLineWidth(5.5f);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircles(sharedPreferenceManager.isChartPointsEnabled());
        dataSet.setCircleHoleRadius(1.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleRadius(4.5f);
        dataSet.setValueTextSize(12);
        // data point highlight settings
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightLineWidth(2f);
        dataSet.setHighLightColor(color);
        // fill color settings
        dataSet.setDrawFilled(sharedPreferenceManager.isChartFilled());
        // A fill alpha of 127 out of 255 makes the fill roughly half transparent.
        dataSet.setFillAlpha(127);
        dataSet.setFillColor(color);
        dataSet.setColor(color);
        // This formatter decides the text drawn for each point label.
        dataSet.setValueFormatter(valueFormatter);
        // line type
        if (sharedPreferenceManager.isChartLineRoundEnabled()) {
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        // draw data
        final LineData data = new LineData();
        data.addDataSet(dataSet);
        return data;
    }
}
