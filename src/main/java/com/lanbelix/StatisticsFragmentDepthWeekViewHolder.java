/*
 * Fills one statistics row with the week's average-depth line chart and its highest and lowest
 * values. onBind reads the adapter from its first argument and the week depth chart from its chart
 * options. It then builds line data, a marker carrying the adapter's timestamp list, and the
 * labels before calling onUpdateChart.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.LineData;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentDepthWeekViewHolder extends StatisticsFragmentBasicItemViewHolder {

    public static int ID = 5;

    public StatisticsFragmentDepthWeekViewHolder(@NonNull View itemView) {
        super(itemView, ID);
    }

    @Override
    public void onBind(Object... args) {

        adapter = (StatisticsFragmentAdapter) args[0];
        final ChartOptions chartOptions = adapter.getChartOptions();
        final Context context = itemView.getContext();
        final int lineColor = ContextCompat.getColor(context, R.color.lightGreenPrimary);

        final ChartDescriptor chart = chartOptions.getAverageDepthWeekChart();
        final LineData lineData = getLineData(chart.getEntries(), getValueFormatterWeekAverage(), lineColor);

        // Unlike the day depth row, the marker here also gets the adapter's timestamp list, as the
        // week count row's marker does.
        final StatisticsFragmentCustomMarker customMarker =
                new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, adapter.getTimestamps_d_mmm_yyyy(), true);

        titleTextView.setText(R.string.week_average_depth);
        // The maximum and minimum reuse the average and events slots, so the separate max row is
        // hidden below.
        titleAverageTextView.setText(R.string.max_value_);
        averageTextView.setText(chart.getMaxAsString());
        titleEventsTextView.setText(R.string.min_value_);
        countTextView.setText(chart.getMinAsString());

        linearLayoutCompatMax.setVisibility(View.GONE);

        onUpdateChart(lineData, getValueFormatterWeekXaxis(), customMarker, lineColor);
    }
}
