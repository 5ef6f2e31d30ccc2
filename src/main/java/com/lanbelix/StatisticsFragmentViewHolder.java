/*
 * Base for the chart cards in the statistics list. It finds the shared title, count, average and
 * max views in the item layout. It gives subclasses helpers that build a styled LineData,
 * configure the LineChart and create label formatters. A subclass's onBind must assign
 * statisticsFragmentContext before calling any of these helpers, since they read chart options,
 * the task result and weekday labels from it. Long pressing a card shows a toast about reordering.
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
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.RecyclerViewViewHolder;

import java.util.List;

/**
 * The base {@link RecyclerView.ViewHolder} of the Statistics navigation.
 */

public abstract class StatisticsFragmentViewHolder extends RecyclerViewViewHolder
        implements View.OnLongClickListener {

    /**
     * View holder type, taken from StatisticsFragmentViewHolderFactory; it is both the descriptor
     * key in the task result and the input to the color factory.
     */
    protected final int id;
    protected final LineChart lineChart;
    protected final TextView titleTextView;
    protected final TextView countTextView;
    protected final TextView averageTitleTextView;
    protected final TextView countTitleTextView;
    protected final TextView averageTextView;
    protected final TextView maxTextView;
    protected final LinearLayoutCompat headerLayout;
    protected final LinearLayoutCompat maxLayout;

    /**
     * The context of the view holder.
     */
    protected StatisticsFragmentContext statisticsFragmentContext;

    /**
     * Constructor.
     *
     * @param itemView view of the view holder
     * @param id       that identifies the view holder.
     */
    public StatisticsFragmentViewHolder(View itemView, int id) {
        super(itemView);

        // Registering here makes every card answer long presses through onLongClick.
        itemView.setOnLongClickListener(this);

        this.id = id;
        this.lineChart
                = (LineChart) itemView.findViewById(R.id.lineChart);
        this.titleTextView
                = (TextView) itemView.findViewById(R.id.titleTextView);
        this.countTextView
                = (TextView) itemView.findViewById(R.id.countTextView);
        this.averageTitleTextView
                = (TextView) itemView.findViewById(R.id.averageTitleTextView);
        this.countTitleTextView
                = (TextView) itemView.findViewById(R.id.countTitleTextView);
        this.averageTextView
                = (TextView) itemView.findViewById(R.id.averageTextView);
        this.maxTextView
                = (TextView) itemView.findViewById(R.id.maxTextView);
        this.headerLayout
                = (LinearLayoutCompat) itemView.findViewById(R.id.headerLayout);
        // Week subclasses hide this layout when they reuse the other slots for max and min values.
        this.maxLayout
                = (LinearLayoutCompat) itemView.findViewById(R.id.maxMagnitudeLayout);
    }

    /**
     * Called when the view is long clicked. Shows a toast message.
     *
     * @param v the long-clicked view.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public boolean onLongClick(View v) {
        int length = Toast.LENGTH_LONG;

        Toast.makeText(v.getContext(), R.string.move_to_reorder, length).show();
        // Returning true consumes the long press, so no other long-click handling runs for this
        // view.
        return true;
    }

    /**
     * @return the identifier of the ViewHolder.
     */
    public int getId() {
        return id;
    }

    //CreateCharts
    protected void onCreateChart(LineData data,
                                 ValueFormatter yAxisValueFormatter,
                                 ValueFormatter xAxisValueFormatter,
                                 StatisticsFragmentMarker statisticsFragmentMarker,
                                 int color) {

        Context context = itemView.getContext();
        // An empty description text leaves the chart without a description label.
        Description description = new Description();
        description.setText("");

        int chartAxisColor = ContextCompat.getColor(context, R.color.chartAxisColor);
        int chartTextColor = ContextCompat.getColor(context, R.color.chartTextColor);

        lineChart.invalidate();
        lineChart.setMarker(statisticsFragmentMarker);
        lineChart.setDrawMarkers(true);
        // The loading text is drawn in the card's own color until data is set at the end of this
        // method.
        lineChart.setNoDataText(context.getString(R.string.loading_data));
        lineChart.setNoDataTextColor(color);
        // Caps how many visible entries may still get value labels drawn.
        lineChart.setMaxVisibleValueCount(6);
        lineChart.setGridBackgroundColor(StatisticsFragmentContext.Option.GRID_BACKGROUND_COLOR);
        lineChart.setBorderColor(StatisticsFragmentContext.Option.BORDER_COLOR);
        lineChart.setDescription(description);

        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);

        // Zoom, touch and double tap follow the user's options held in statisticsFragmentContext,
        // so it must be assigned before this runs.
        lineChart.setPinchZoom(statisticsFragmentContext.canZoom());
        lineChart.setTouchEnabled(statisticsFragmentContext.canTouch());
        lineChart.getLegend().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(statisticsFragmentContext.canDoubleTap());
        lineChart.setDrawGridBackground(true);

        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setValueFormatter(yAxisValueFormatter);
        // The right axis appears only when both axes are requested; the left axis below is always
        // enabled, and both share one formatter and style.
        yAxisRight.setEnabled(statisticsFragmentContext.hasBothAxis());
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawGridLines(statisticsFragmentContext.hasHorizontalLines());
        // Pinning the minimum to zero keeps counts and averages measured from zero instead of from
        // the smallest value.
        yAxisRight.setAxisMinimum(0.0f);
        yAxisRight.setTextSize(StatisticsFragmentContext.Option.TEXT_SIZE);
        yAxisRight.setGridLineWidth(StatisticsFragmentContext.Option.GRID_WIDTH);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(chartAxisColor);
        yAxisRight.setTextColor(chartTextColor);

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setValueFormatter(yAxisValueFormatter);
        yAxisLeft.setEnabled(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setDrawGridLines(statisticsFragmentContext.hasHorizontalLines());
        yAxisLeft.setAxisMinimum(0.0f);
        yAxisLeft.setTextSize(StatisticsFragmentContext.Option.TEXT_SIZE);
        yAxisLeft.setGridLineWidth(StatisticsFragmentContext.Option.GRID_WIDTH);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setGridColor(chartAxisColor);
        yAxisLeft.setTextColor(chartTextColor);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(statisticsFragmentContext.hasVerticalLines());
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(StatisticsFragmentContext.Option.TEXT_SIZE);
        xAxis.setGridLineWidth(StatisticsFragmentContext.Option.GRID_WIDTH);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(chartAxisColor);
        xAxis.setTextColor(chartTextColor);
        // The x-axis origin is fixed at 0, which matches array indexes used by the week axis
        // formatter.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Data is set last, after markers, axes and formatters are in place.
        lineChart.setData(data);
    }

    /**
     * Creates the LineData to be used in LineChart.
     *
     * @param points points to represent
     * @param xf     ValueFormatter
     * @param color  line color
     * @return the LineData to be used in LineChart.
     */
    protected LineData createLineData(List<Entry> points, ValueFormatter xf, int color) {

        //PointsDataSet
        LineDataSet dataSet = new LineDataSet(points, null);
        // Line and circle sizes are in dp, as the chart library takes them.
        float lineWidth = 5.5f;
        float circleRadius = 4.5f;
        float circleHoleRadius = 1.5f;
        // Fill opacity out of 255, so 127 draws the area under the line at about half opacity.
        int alpha = 127;

        //Line
        dataSet.setLineWidth(lineWidth);

        //Points
        dataSet.setCircleColor(color);
        // Point circles are drawn only when the user's options ask for them.
        dataSet.setDrawCircles(statisticsFragmentContext.hasPoints());

        dataSet.setCircleHoleRadius(circleHoleRadius);
        dataSet.setDrawCircleHole(false);

        dataSet.setCircleRadius(circleRadius);

        //Point value text
        dataSet.setValueTextSize(12);

        //Crosshair Highlight
        dataSet.setHighlightEnabled(true);
        // The highlight shows only a vertical line through the tapped entry, in the card's color.
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightLineWidth(2);
        dataSet.setHighLightColor(color);

        //Area Fill
        dataSet.setDrawFilled(statisticsFragmentContext.isFilled());
        dataSet.setFillAlpha(alpha);
        dataSet.setFillColor(color);

        dataSet.setColor(color);
        // This formatter's getPointLabel builds each entry's label text, such as the hour or day
        // with its value.
        dataSet.setValueFormatter(xf);

        if (statisticsFragmentContext.hasRoundedLines()) {
            // Bezier mode smooths the line horizontally between points; otherwise the default
            // straight segments remain.
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }

        LineData lineData = new LineData();
        lineData.addDataSet(dataSet);
        return lineData;
    }

    protected ValueFormatter createValueFormatterDay() {
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                // Both coordinates are truncated to int, so an entry at x 14.0 and y 3.0 gives the
                // hour string, then 14, then the _n string, then 3.
                int i = (int) entry.getX();
                int y = (int) entry.getY();
                return context.getString(R.string.hour) + i + context.getString(R.string._n) + y;
            }
        };
    }

    protected ValueFormatter createValueFormatterWeek() {
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                int i = (int) entry.getX();
                int y = (int) entry.getY();
                return context.getString(R.string.day) + i + context.getString(R.string._n) + y;
            }
        };
    }

    protected ValueFormatter createValueFormatterDayAverage() {

        // The formatter is taken once, when this ValueFormatter is made, and reused for every
        // label it produces.
        DecimalFormatter decimalFormatter
                = statisticsFragmentContext.getStatisticsFragmentChartTaskResult()
                .getTaskContext().getDecimalFormatter();

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                int x = (int) entry.getX();
                float y = entry.getY();
                // Averages keep their fraction and go through the DecimalFormatter, unlike the
                // count labels, which cut the value to an int.
                String string = decimalFormatter.format(y);
                return context.getString(R.string.hour) + x + context.getString(R.string.avg) + string;
            }
        };
    }

    protected ValueFormatter createValueFormatterWeekAverage() {

        // Same as the day average formatter, but with the day string in place of the hour.
        DecimalFormatter decimalFormatter
                = statisticsFragmentContext.getStatisticsFragmentChartTaskResult()
                .getTaskContext().getDecimalFormatter();

        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                int x = (int) entry.getX();
                float y = entry.getY();
                String string = decimalFormatter.format(y);
                return context.getString(R.string.day) + x + context.getString(R.string.avg) + string;
            }
        };
    }

    protected ValueFormatter createValueFormatterYaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Unlike the average formatters, this looks the formatter up on every axis label,
                // so it follows whatever task result the context holds at draw time.
                DecimalFormatter decimalFormatter
                        = statisticsFragmentContext.getStatisticsFragmentChartTaskResult()
                        .getTaskContext().getDecimalFormatter();

                return decimalFormatter.format(value);
            }
        };
    }

    protected ValueFormatter createValueFormatterDayXaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Context context = itemView.getContext();
                String string = context.getString(R.string.hr);
                // Axis values are truncated, so 5.0 or 5.9 both give the hr string followed by 5.
                int i = (int) value;
                return string + i;
            }
        };
    }

    protected ValueFormatter createValueFormatterWeekXaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String[] timestampsEee = statisticsFragmentContext.getTimestampsEee();
                // The x value serves as an index into the weekday labels: an axis value of 3.0
                // reads element 3, so week entries must use x values from 0 up to the array's
                // length minus 1.
                return timestampsEee[(int) value];
            }
        };
    }
}
