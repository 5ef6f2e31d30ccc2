/*
 * Fills one statistics list row with the week's event-count line chart and its summary figures.
 * onBind takes the adapter from its first argument and reads the week count chart from the
 * adapter's chart options. It then builds the line data and a marker that carries the adapter's
 * timestamp list, and writes the text fields. Everything is passed to the base holder's
 * onUpdateChart last.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.LineData;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentCountWeekViewHolder extends StatisticsFragmentBasicItemViewHolder {

    public static int ID = 1;

    public StatisticsFragmentCountWeekViewHolder(@NonNull View itemView) {
        super(itemView, ID);
    }

    @Override
    public void onBind(Object... args) {

        // The first argument must be the StatisticsFragmentAdapter, and the cast stores it in the
        // inherited field; any other type makes this cast throw ClassCastException.
        adapter = (StatisticsFragmentAdapter) args[0];
        final ChartOptions chartOptions = adapter.getChartOptions();
        final Context context = itemView.getContext();
        final int lineColor = ContextCompat.getColor(context, R.color.bluePrimary);

        final ChartDescriptor chart = chartOptions.getCountWeekChart();
        final LineData lineData = getLineData(chart.getEntries(), getValueFormatterWeek(), lineColor);

        final StatisticsFragmentCustomMarker chartMarker =
                new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker, adapter.getTimestamps_d_mmm_yyyy());

        titleTextView.setText(R.string.week_events);
        titleAverageTextView.setText(R.string.average);
        countTextView.setText(String.valueOf(chart.getCount()));
        // Daily average over the seven days of the week; with an integral count, 20 events shows 2
        // and the remainder is dropped.
        averageTextView.setText(String.valueOf(chart.getCount() / 7));
        maxMagnitudeTextView.setText(chart.getMaxAsString());

        onUpdateChart(lineData, getValueFormatterWeekXaxis(), chartMarker, lineColor);
    }
}
