/*
 * Binds the card that charts average magnitude over the last week. It casts the first bind
 * parameter to the fragment context, fetches the descriptor stored under this card's id, builds a
 * line in the intensity color with weekday axis labels, and shows the descriptor's max and min
 * strings in place of the average and count.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

/**
 * The {@link RecyclerView.ViewHolder} of the EventIntensity of the last week.
 */

public final class StatisticsFragmentWeekIntensityViewHolder extends StatisticsFragmentViewHolder {

    /**
     * Constructor
     *
     * @param itemView view of the view holder
     * @param dataKey  that identifies the view holder
     */
    public StatisticsFragmentWeekIntensityViewHolder(View itemView, int dataKey) {
        super(itemView, dataKey);
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Builds the intensity avg of the last week.
     */
    @Override
    public void onBind(Object... parameters) {

        // Must come before the helper calls, since createLineData, the formatters and
        // onCreateChart read this field.
        statisticsFragmentContext = (StatisticsFragmentContext) parameters[0];

        int id = getId();
        StatisticsFragmentTaskResult statisticsFragmentChartTaskResult =
                statisticsFragmentContext.getStatisticsFragmentChartTaskResult();

        Context context = itemView.getContext();
        // The id is the view holder type, which is also the descriptor key in the task result.
        StatisticsFragmentDescriptor descriptor = statisticsFragmentChartTaskResult.getDescriptor(id);

        ArrayList<Entry> entries = descriptor.getEntries();
        // Point labels show the day and a decimal average, not a whole-number count.
        ValueFormatter valueFormatter = createValueFormatterWeekAverage();

        int color = StatisticsFragmentViewColorFactory.create(id, context);
        LineData dataset = createLineData(entries, valueFormatter, color);

        StatisticsFragmentMarker statisticsFragmentMarker = new StatisticsFragmentMarker(
                context, R.layout.layout_chart_marker, 3, statisticsFragmentContext);

        String maxString = descriptor.getMaxString();
        String minString = descriptor.getMinString();

        this.titleTextView.setText(R.string.week_average_magnitude);
        // The average and count slots are reused for the max and min values, so the separate max
        // layout is hidden to avoid showing the max twice.
        this.averageTitleTextView.setText(R.string.max_value_);
        this.averageTextView.setText(maxString);
        this.countTitleTextView.setText(R.string.min_value_);
        this.countTextView.setText(minString);

        this.maxLayout.setVisibility(View.GONE);

        ValueFormatter yAxisValueFormatter = createValueFormatterYaxis();
        ValueFormatter xAxisValueFormatter = createValueFormatterWeekXaxis();

        onCreateChart(dataset, yAxisValueFormatter, xAxisValueFormatter, statisticsFragmentMarker, color);
    }
}
