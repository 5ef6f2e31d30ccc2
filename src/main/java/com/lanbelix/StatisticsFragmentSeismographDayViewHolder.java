/*
 * Fills one statistics row with today's seismograph line chart, its event count and a per-hour
 * average. onBind reads the day monitoring chart and builds line data with the plain day formatter
 * and a marker without timestamps. It writes the count and the average, hides the max row, and
 * then calls onUpdateChart.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.LineData;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentSeismographDayViewHolder extends StatisticsFragmentBasicItemViewHolder {

    public static int ID = 6;

    public StatisticsFragmentSeismographDayViewHolder(@NonNull View itemView) {
        super(itemView, ID);
    }

    @Override
    public void onBind(Object... args) {

        adapter = (StatisticsFragmentAdapter) args[0];
        final ChartOptions chartOptions = adapter.getChartOptions();
        final Context context = itemView.getContext();
        final int lineColor = ContextCompat.getColor(context, R.color.cyanPrimary);

        final ChartDescriptor chart = chartOptions.getMonitoringDayChart();
        final LineData lineData = getLineData(chart.getEntries(), getValueFormatterDay(), lineColor);

        final StatisticsFragmentCustomMarker customMarker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);

        titleTextView.setText(R.string.seismograph);
        countTextView.setText(String.valueOf(chart.getCount()));

        // The double cast avoids integer division before rounding to the nearest whole number: 50
        // events over 24 hours gives 2.08, shown as 2, and 60 gives 2.5, shown as 3.
        averageTextView.setText(
                String.valueOf((int) Math.round((double) chart.getCount() / chartOptions.getHoursDay())));

        linearLayoutCompatMax.setVisibility(View.GONE);

        onUpdateChart(lineData, getValueFormatterDayXaxis(), customMarker, lineColor);
    }
}
