package com.lanbelix;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

/**
 * The {@link RecyclerView.ViewHolder} of the EventsCount of the last week.
 */

public final class StatisticsFragmentWeekCountViewHolder extends StatisticsFragmentViewHolder {

    /**
     * Constructor
     *
     * @param itemView view of the view holder
     * @param dataKey  that identifies the view holder
     */
    public StatisticsFragmentWeekCountViewHolder(View itemView, int dataKey) {
        super(itemView, dataKey);
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Builds the event count of the last week.
     */
    @Override
    public void onBind(Object... parameters) {

        // The first parameter must be the StatisticsFragmentContext, because the base class
        // formatters and chart setup read this field.
        statisticsFragmentContext = (StatisticsFragmentContext) parameters[0];

        int id = getId();
        StatisticsFragmentTaskResult statisticsFragmentChartTaskResult =
                statisticsFragmentContext.getStatisticsFragmentChartTaskResult();

        Context context = itemView.getContext();
        // The holder id doubles as the descriptor key, so the task must have produced a descriptor
        // for this type.
        StatisticsFragmentDescriptor descriptor = statisticsFragmentChartTaskResult.getDescriptor(id);

        ArrayList<Entry> entries = descriptor.getEntries();
        ValueFormatter valueFormatter = createValueFormatterWeek();

        int color = StatisticsFragmentViewColorFactory.create(id, context);
        LineData dataset = createLineData(entries, valueFormatter, color);

        StatisticsFragmentMarker statisticsFragmentMarker = new StatisticsFragmentMarker(
                context, R.layout.layout_chart_marker, 2, statisticsFragmentContext);

        // the average is the total count divided by the seven days of the week
        int totalCount = descriptor.getTotalCount();
        String countString = String.valueOf(totalCount);
        // Integer division drops the remainder: 20 events in the week show an average of 2, and
        // fewer than 7 show 0.
        String averageString = String.valueOf(totalCount / 7);
        String maxString = descriptor.getMaxString();

        this.titleTextView.setText(R.string.week_events);
        this.averageTitleTextView.setText(R.string.average);
        this.countTextView.setText(countString);
        this.averageTextView.setText(averageString);
        this.maxTextView.setText(maxString);

        ValueFormatter yAxisValueFormatter = createValueFormatterYaxis();
        ValueFormatter xAxisValueFormatter = createValueFormatterWeekXaxis();

        // The Y-axis formatter goes in the first slot and the week X-axis formatter in the second.
        onCreateChart(dataset, yAxisValueFormatter, xAxisValueFormatter, statisticsFragmentMarker, color);
    }
}
