/*
 * Binds the chart card for today's event counts. It takes the context passed by the adapter, finds
 * this holder's descriptor in the chart task result by id, and builds line data with a color
 * chosen for that id and a marker view. The texts show the total count, the maximum and a mean per
 * hour, and the base holder's onCreateChart draws the chart with the axis formatters.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * {@link com.github.mikephil.charting.charts.LineChart} container for earthquake entries for current day.
 */
public final class StatisticsFragmentDayCountViewHolder extends StatisticsFragmentViewHolder {


    public StatisticsFragmentDayCountViewHolder(final View itemView, final int viewId) {
        super(itemView, viewId);
    }

    @Override
    public void onBind(final Object... args) {
        statisticsFragmentContext = (StatisticsFragmentContext) args[0];
        final int id = getId();
        final StatisticsFragmentTaskResult statisticsFragmentChartTaskResult = statisticsFragmentContext.getStatisticsFragmentChartTaskResult();
        final Context context = itemView.getContext();
        // Color depends only on this holder's id, so a chart keeps its color after being dragged
        // to another position.
        final int color = StatisticsFragmentViewColorFactory.create(id, context);
        final StatisticsFragmentDescriptor descriptor = statisticsFragmentChartTaskResult.getDescriptor(id);
        final List<Entry> entries = descriptor.getEntries();
        final ValueFormatter valueFormatter = createValueFormatterDay();
        final LineData lineData = createLineData(entries, valueFormatter, color);
        final StatisticsFragmentMarker marker = new StatisticsFragmentMarker(context
                , R.layout.layout_chart_marker, 0, statisticsFragmentContext);
        final int hour = statisticsFragmentChartTaskResult.getHourOfDay();
        // Total divided by getHourOfDay: 45 events at hour 9 gives 5.0, shown as "5"; 10 at hour 4
        // gives 2.5, which Math.round makes 3.
        final double mean = (double) descriptor.getTotalCount() / hour;
        final String average = String.valueOf((int) Math.round(mean));
        final String count = descriptor.getTotalCountString();
        final String max = descriptor.getMaxString();
        titleTextView.setText(R.string.today_event);
        countTextView.setText(count);
        averageTextView.setText(average);
        maxTextView.setText(max);
        final ValueFormatter yAxisValueFormatter = createValueFormatterYaxis();
        final ValueFormatter xAxisValueFormatter = createValueFormatterDayXaxis();
        onCreateChart(lineData, yAxisValueFormatter, xAxisValueFormatter, marker, color);
    }
}
