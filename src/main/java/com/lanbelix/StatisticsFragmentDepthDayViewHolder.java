/*
 * Fills one statistics row with today's average-depth line chart, showing its highest and lowest
 * values in place of a count and an average. onBind takes the adapter from its first argument and
 * reads the day depth chart. It builds line data and a marker, relabels the text slots, and then
 * calls onUpdateChart.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.LineData;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentDepthDayViewHolder extends StatisticsFragmentBasicItemViewHolder {

    public static int ID = 4;

    public StatisticsFragmentDepthDayViewHolder(@NonNull View itemView) {
        super(itemView, ID);
    }

    @Override
    public void onBind(Object... args) {

        adapter = (StatisticsFragmentAdapter) args[0];
        final ChartOptions chartOptions = adapter.getChartOptions();
        final Context context = itemView.getContext();
        final int lineColor = ContextCompat.getColor(context, R.color.lightGreenPrimary);

        final ChartDescriptor chart = chartOptions.getAverageDepthDayChart();
        final LineData lineData = getLineData(chart.getEntries(), getValueFormatterDayAverage(), lineColor);

        final StatisticsFragmentCustomMarker customMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, true);

        titleTextView.setText(R.string.today_average_depth);
        // The average slot is relabelled to carry the maximum, and the events slot carries the
        // minimum.
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chart.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chart.getMinAsString());

        // The separate max row is hidden because the maximum already sits in the average slot.
        linearLayoutCompatMax.setVisibility(View.GONE);

        onUpdateChart(lineData, getValueFormatterDayXaxis(), customMarker, lineColor);
    }
}
