/*
 * Binds today's average-depth card. It reads this holder's descriptor from the chart task result
 * in the context passed as the first argument and colours the line by the holder's id. It shows
 * the descriptor's maximum and minimum in the average and count slots, hides the max layout and
 * draws the chart.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.LineData;

public final class StatisticsFragmentDayDepthViewHolder extends StatisticsFragmentViewHolder {

    public StatisticsFragmentDayDepthViewHolder(View itemView, int id) {
        super(itemView, id);
    }

    @Override
    public void onBind(Object... args) {

        // args[0] must be a StatisticsFragmentContext; it is kept in the inherited field.
        statisticsFragmentContext = (StatisticsFragmentContext) args[0];
        final StatisticsFragmentTaskResult statisticsFragmentChartTaskResult = statisticsFragmentContext.getStatisticsFragmentChartTaskResult();
        final Context context = itemView.getContext();
        final int lineColor = StatisticsFragmentViewColorFactory.create(getId(), context);

        final StatisticsFragmentDescriptor chart = statisticsFragmentChartTaskResult.getDescriptor(getId());
        final LineData lineData = createLineData(chart.getEntries(), createValueFormatterDayAverage(), lineColor);

        // Kind 1 sets average and loads no day labels, so the marker shows x as an integer and y
        // with decimals.
        final StatisticsFragmentMarker customMarker = new StatisticsFragmentMarker(context, R.layout.layout_chart_marker, 1, statisticsFragmentContext);

        titleTextView.setText(R.string.today_average_depth);
        averageTitleTextView.setText(R.string.max_value_);
        averageTextView.setText(chart.getMaxString());
        countTitleTextView.setText(R.string.min_value_);
        countTextView.setText(chart.getMinString());

        maxLayout.setVisibility(View.GONE);

        onCreateChart(lineData, createValueFormatterYaxis(), createValueFormatterDayXaxis(), customMarker, lineColor);
    }
}
