/*
 * Binds the card for today's event count. It takes the adapter's ChartOptions, plots the count-day
 * chart in primary blue, and fills in the total, the rounded hourly average and the maximum
 * magnitude.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.LineData;
import com.lanbelix.common.core.ChartDescriptor;
import com.lanbelix.common.core.ChartOptions;

public class StatisticsFragmentCountDayViewHolder extends StatisticsFragmentBasicItemViewHolder {

    //-- attributes --
    public static int ID;

    /**
     * ID is read when the holder is constructed, so it must hold its final value before the first
     * holder is created.
     */
    public StatisticsFragmentCountDayViewHolder(View itemView) {
        super(itemView, ID);
    }

    //-- public methods --
    @Override
    public void onBind(Object... objects) {

        // objects[0] must be the adapter. It is stored before getLineData and onUpdateChart run,
        // because both read preferences through it.
        this.adapter = (StatisticsFragmentAdapter) objects[0];
        ChartOptions chartOptions = adapter.getChartOptions();

        Context context = itemView.getContext();
        int c = ContextCompat.getColor(context, R.color.bluePrimary);

        ChartDescriptor chartDescriptor = chartOptions.getCountDayChart();

        LineData lineData = getLineData(chartDescriptor.getEntries(), getValueFormatterDay(), c);
        StatisticsFragmentCustomMarker marker = new StatisticsFragmentCustomMarker(context, R.layout.layout_chart_marker);

        titleTextView.setText(R.string.today_event);
        countTextView.setText(String.valueOf(chartDescriptor.getCount()));
        // The average is the count divided by getHoursDay() and rounded; 30 events over 8 hours
        // gives 3.75, shown as 4.
        averageTextView.setText(String.valueOf((int) Math.round((double) chartDescriptor.getCount() / chartOptions.getHoursDay())));
        maxMagnitudeTextView.setText(chartDescriptor.getMaxAsString());

        // The same blue also colors the loading text shown before data arrives.
        onUpdateChart(lineData, getValueFormatterDayXaxis(), marker, c);
    }
}
