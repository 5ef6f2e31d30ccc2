/*
 * Binds today's seismograph card. It fetches the card's descriptor by the holder's id from the
 * chart task result and builds the line data with the plain day formatter. It then fills the
 * title, total count and hourly average, hides the max row and draws the chart.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.LineData;

/**
 * Binds today's seismograph card. The plain marker shows both x and y truncated to integers.
 */
public final class StatisticsFragmentDaySeismographViewHolder extends StatisticsFragmentViewHolder {

    public StatisticsFragmentDaySeismographViewHolder(View itemView, int id) {
        super(itemView, id);
    }

    @Override
    public void onBind(Object... args) {

        // args[0] must be the StatisticsFragmentContext; it is kept in the inherited field.
        statisticsFragmentContext = (StatisticsFragmentContext) args[0];
        final StatisticsFragmentTaskResult statisticsFragmentChartTaskResult = statisticsFragmentContext.getStatisticsFragmentChartTaskResult();
        final Context context = itemView.getContext();
        final int lineColor = StatisticsFragmentViewColorFactory.create(getId(), context);

        // The holder's id is its chart type and selects the descriptor.
        final StatisticsFragmentDescriptor chart = statisticsFragmentChartTaskResult.getDescriptor(getId());
        final LineData lineData = createLineData(chart.getEntries(), createValueFormatterDay(), lineColor);

        // Marker mode 0 here, while the average cards pass 1.
        final StatisticsFragmentMarker customMarker = new StatisticsFragmentMarker(context, R.layout.layout_chart_marker, 0, statisticsFragmentContext);

        titleTextView.setText(R.string.seismograph);
        // The count slot shows the detections counted since midnight.
        countTextView.setText(chart.getTotalCountString());

        // The double cast keeps the fraction before rounding. Over 24 hours, 50 events give 2.08,
        // shown as 2, and 60 give 2.5, shown as 3.
        averageTextView.setText(
                String.valueOf((int) Math.round((double) chart.getTotalCount() / statisticsFragmentChartTaskResult.getHourOfDay())));

        // The seismograph descriptor carries no max string, so the max row stays hidden.
        maxLayout.setVisibility(View.GONE);

        onCreateChart(lineData, createValueFormatterYaxis(), createValueFormatterDayXaxis(), customMarker, lineColor);
    }
}
