/*
 * Builds one chart card in the statistics list. The constructor looks up the line chart, text
 * fields and layouts from the item view once. Subclasses then use getLineData to wrap entries in a
 * single styled data set, and onUpdateChart to apply axis, touch and marker settings before
 * handing that data to the chart. The getValueFormatter methods supply the point, axis and average
 * labels for the day and week views. Most styling switches are read from the shared
 * statisticsFragmentContext, so that field must be assigned before any of these helpers run.
 */
package com.lanbelix;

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
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.RecycleViewViewHolder;

import java.util.List;

public abstract class StatisticsFragmentItemViewHolder extends RecycleViewViewHolder implements View.OnLongClickListener {
    /**
     * Holds the view type constant passed in by StatisticsFragmentItemViewHolderFactory.
     * StatisticsFragmentOnScrollCallbackColorFactory reads it back through getId to pick a colour.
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
     * The constructor does not set this field. onUpdateChart, getLineData and several formatters
     * dereference it, so calling them while it is still null throws a NullPointerException.
     */
    protected StatisticsFragmentContext statisticsFragmentContext;

    public StatisticsFragmentItemViewHolder(View itemView, int id) {
        super(itemView);
        // Registers this holder so that a long press anywhere on the card reaches onLongClick.
        itemView.setOnLongClickListener(this);
        this.id = id;
        this.lineChart = itemView.findViewById(R.id.lineChart);
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.countTextView = itemView.findViewById(R.id.countTextView);
        this.averageTitleTextView = itemView.findViewById(R.id.averageTitleTextView);
        this.countTitleTextView = itemView.findViewById(R.id.countTitleTextView);
        this.averageTextView = itemView.findViewById(R.id.averageTextView);
        this.maxTextView = itemView.findViewById(R.id.maxTextView);
        this.headerLayout = itemView.findViewById(R.id.headerLayout);
        this.maxLayout = itemView.findViewById(R.id.maxMagnitudeLayout);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as consumed, so Android does not go on to deliver a
        // click for the same press.
        Toast.makeText(view.getContext(), R.string.move_to_reorder, Toast.LENGTH_LONG).show();
        return true;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Takes data built by getLineData, uses valueFormatter for both y axes and xAxisValueFormatter
     * for the x labels, and attaches the data only after all the styling is applied.
     */
    protected void onUpdateChart(@NonNull LineData data, @NonNull ValueFormatter valueFormatter, @NonNull ValueFormatter xAxisValueFormatter, StatisticsFragmentMarker marker, int noDataTextColor) {
        Context context = this.itemView.getContext();
        Description description = new Description();
        // An empty description stops the chart from drawing its default description label.
        description.setText("");
        int colorAxes = ContextCompat.getColor(context, R.color.chartAxisColor);
        int colorText = ContextCompat.getColor(context, R.color.chartTextColor);
        this.lineChart.invalidate();
        this.lineChart.setMarker(marker);
        this.lineChart.setDrawMarkers(true);
        this.lineChart.setNoDataText(context.getString(R.string.loading_data));
        this.lineChart.setNoDataTextColor(noDataTextColor);
        // Caps how many visible entries still get value labels drawn on their points; once more
        // than six are visible, the point labels are hidden.
        this.lineChart.setMaxVisibleValueCount(6);
        this.lineChart.setGridBackgroundColor(128);
        this.lineChart.setBorderColor(255);
        this.lineChart.setDescription(description);
        this.lineChart.setHighlightPerDragEnabled(false);
        this.lineChart.setHighlightPerTapEnabled(true);
        // The pinch, touch and double-tap flags all come from the context, so a card can be made
        // non-interactive without changing this method.
        this.lineChart.setPinchZoom(this.statisticsFragmentContext.canZoom());
        this.lineChart.setTouchEnabled(this.statisticsFragmentContext.canTouch());
        this.lineChart.getLegend().setEnabled(false);
        this.lineChart.setDoubleTapToZoomEnabled(this.statisticsFragmentContext.canDoubleTap());
        this.lineChart.setDrawGridBackground(true);
        YAxis yAxisRight = this.lineChart.getAxisRight();
        yAxisRight.setValueFormatter(valueFormatter);
        // The right axis copies the left axis's formatter and styling but only appears when
        // hasBothAxis is true; the left axis is always enabled.
        yAxisRight.setEnabled(this.statisticsFragmentContext.hasBothAxis());
        yAxisRight.setDrawLabels(true);
        yAxisRight.setDrawGridLines(this.statisticsFragmentContext.hasHorizontalLines());
        // Both y axes start at 0, so values are plotted from a zero baseline.
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setTextSize(12);
        yAxisRight.setGridLineWidth(1);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setGridColor(colorAxes);
        yAxisRight.setTextColor(colorText);
        YAxis yAxisLeft = this.lineChart.getAxisLeft();
        yAxisLeft.setValueFormatter(valueFormatter);
        yAxisLeft.setEnabled(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setDrawGridLines(this.statisticsFragmentContext.hasHorizontalLines());
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextSize(12);
        yAxisLeft.setGridLineWidth(1);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setGridColor(colorAxes);
        yAxisLeft.setTextColor(colorText);
        XAxis xAxis = this.lineChart.getXAxis();
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(this.statisticsFragmentContext.hasVerticalLines());
        // The x axis also starts at 0, which matches hour 0 and day index 0 used by the day and
        // week formatters.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(12);
        xAxis.setGridLineWidth(1);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(colorAxes);
        xAxis.setTextColor(colorText);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        this.lineChart.setData(data);
    }

    @NonNull
    protected LineData getLineData(@NonNull List<Entry> entries, @NonNull ValueFormatter valueFormatter, int colorPrimary) {
        LineDataSet set = new LineDataSet(entries, null);
        set.setLineWidth(5.5f);
        set.setCircleColor(colorPrimary);
        set.setDrawCircles(this.statisticsFragmentContext.hasPoints());
        set.setCircleHoleRadius(1.5f);
        set.setDrawCircleHole(false);
        set.setCircleRadius(4.5f);
        set.setValueTextSize(12);
        set.setHighlightEnabled(true);
        set.setDrawVerticalHighlightIndicator(true);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighlightLineWidth(2f);
        set.setHighLightColor(colorPrimary);
        set.setDrawFilled(this.statisticsFragmentContext.isFilled());
        // Fill alpha runs from 0 to 255, so 127 gives a fill at roughly half opacity beneath the
        // line.
        set.setFillAlpha(127);
        set.setFillColor(colorPrimary);
        set.setColor(colorPrimary);
        set.setValueFormatter(valueFormatter);
        // Without rounded lines the data set keeps its default straight-segment mode.
        if (this.statisticsFragmentContext.hasRoundedLines()) {
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        }
        LineData lineData = new LineData();
        lineData.addDataSet(set);
        return lineData;
    }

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

    @NonNull
    protected ValueFormatter getValueFormatterDayAverage() {
        DecimalFormatter decimalFormatter = this.statisticsFragmentContext.getStatisticsFragmentChartTaskResult().getTaskContext().getDecimalFormatter();
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                return context.getString(R.string.hour) + (int) entry.getX() + context.getString(R.string.avg) + decimalFormatter.format(entry.getY());
            }
        };
    }

    @NonNull
    protected ValueFormatter getValueFormatterWeekAverage() {
        DecimalFormatter decimalFormatter = this.statisticsFragmentContext.getStatisticsFragmentChartTaskResult().getTaskContext().getDecimalFormatter();
        return new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                Context context = itemView.getContext();
                return context.getString(R.string.day) + (int) entry.getX() + context.getString(R.string.avg) + decimalFormatter.format(entry.getY());
            }
        };
    }

    @NonNull
    protected ValueFormatter getValueFormatterYaxis() {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormatter decimalFormatter = statisticsFragmentContext.getStatisticsFragmentChartTaskResult().getTaskContext().getDecimalFormatter();
                return decimalFormatter.format(value);
            }
        };
    }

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
                return statisticsFragmentContext.getTimestampsEee()[(int) value];
            }
        };
    }
}
