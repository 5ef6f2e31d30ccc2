/*
 * Displays a vertical list of seven line charts, one per TYPE_ constant, filled from a
 * ChartOptions object passed to refreshUI. onCreate builds the seven day labels, restores the
 * saved chart order from SharedPreferenceManager and creates the axis and point formatters.
 * onCreateView wires up the RecyclerView, its scroll listener and a drag helper. UI_ORDER is the
 * shared state: the adapter reads it for item count and view types, drags rearrange it, and
 * clearView saves it back. Each bind styles the chart through setupChart, wraps its entries
 * through getLineDataFromDataSet and fills the header text, while scrolling reports the top
 * chart's color to the host activity.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.ChartOptions;
import com.talvetor.xhafe.earthquakepro.controllers.DateManager;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;
import java.util.List;

public class StatsFragment extends Fragment {

    /**
     * Chart styling constants used by setupChart and getLineDataFromDataSet; the package-private
     * ones are also visible to other classes in this package.
     */
    static final float TEXT_SIZE = 12f;
    static final float GRID_WIDTH = 1f;
    static final int GRID_BACKGROUND_COLOR = 128;
    private static final float CIRCLE_RADIUS = 4.5f;
    private static final float CIRCLE_HOLE_RADIUS = 1.5f;
    private static final float HIGHTLIGHT_LINE_WIDTH = 2f;
    private static final float LINE_WIDTH = 5.5f;
    static final int BORDER_COLOR = 255;
    private static final int ANIMATION_DURATION = 2500;
    private static final int FILL_ALPHA = 127;
    private static final float AXIS_MIN = 0;

    /**
     * Pattern for the full labels stored in days; dateFormatChart below gives the short weekday
     * labels used on weekly x axes.
     */
    private static final String dateFormat = "d MMM yyyy";
    static final boolean TAP_ENABLED = true;
    static final boolean DRAW_GRID_BACKGROUND = true;
    static final boolean AXIS_ENABLED = true;
    static final boolean DRAW_AXIS_LINE = false;
    static final boolean DRAW_LABELS = true;
    static final boolean DRAW_MARKERS = true;
    static final boolean DRAG_ENABLED = false;
    private static final boolean LEGEND_ENABLED = false;

    private final static String dateFormatChart = "EEE";

    /**
     * Passed to setMaxVisibleValueCount, so MPAndroidChart draws point value labels only while the
     * number of visible entries stays under this limit.
     */
    private static final int VARIABLE_COUNT = 6;

    /**
     * Chart type ids. Each one is used as the RecyclerView view type, as the row's view tag and as
     * the number stored in the saved order string, so renumbering them would remap orders that
     * were already saved.
     */
    private static final int TYPE_TODAY = 0;
    private static final int TYPE_WEEK = 1;
    private static final int TYPE_AVG_MAG_DAY = 2;
    private static final int TYPE_AVG_MAG_WEEK = 3;
    private static final int TYPE_AVG_DEPTH_DAY = 4;
    private static final int TYPE_AVG_DEPTH_WEEK = 5;
    private static final int TYPE_MONITORING = 6;


    /**
     * Host activity callback, set in onAttach and cleared in onDetach.
     */
    private OnColorChange onColorChange;
    /**
     * Latest data from refreshUI; it stays null until then, and onBindViewHolder leaves rows
     * unbound while it is null.
     */
    private ChartOptions chartOptions;
    /**
     * True until the last adapter position has been bound, so charts animate only during the first
     * full bind pass.
     */
    private boolean animation = true;

    /**
     * Set in onAttach, replaced in onCreateView by the inflated view's context, and cleared in
     * onDetach; used for colors, markers and toasts.
     */
    private Context context;

    /**
     * days holds seven full date labels and daysChart the matching weekday labels, both oldest
     * first with today at index 6.
     */
    private String[] days;
    private String[] daysChart;

    private RecyclerView recyclerView;
    private StatsAdapter mAdapter;
    private RecyclerView.OnScrollListener onScrollListener;

    private ValueFormatter axisValueFormatter;
    private ValueFormatter axisValueFormatterWeek;
    private ValueFormatter valueFormatter;
    private ValueFormatter valueFormatterWeek;
    private ValueFormatter valueAvgFormatter;
    private ValueFormatter valueAvgFormatterWeek;

    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Maps adapter position to chart type; it holds the seven TYPE_ values in display order, is
     * rearranged by drags and is persisted in clearView.
     */
    private int[] UI_ORDER;


    /**
     * Implemented by the host activity, which onAttach casts to this type; a host that does not
     * implement it throws ClassCastException there.
     */
    public interface OnColorChange {
        void onColorChanged(int colorChart, int colorAccent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so onCreate does not run again and the
        // day labels, formatters and UI_ORDER survive rotation.
        setRetainInstance(true);

        // The context here comes from onAttach, which the fragment lifecycle runs before onCreate.
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

        final Calendar calendar = Calendar.getInstance();
        days = new String[7];
        daysChart = new String[7];

        // Default order, used when nothing has been saved.
        UI_ORDER = new int[]{TYPE_TODAY, TYPE_WEEK, TYPE_AVG_MAG_DAY, TYPE_AVG_MAG_WEEK, TYPE_AVG_DEPTH_DAY, TYPE_AVG_DEPTH_WEEK, TYPE_MONITORING};

        // set past 7 days
        for (int i = days.length - 1; i >= 0; i--) {
            // The loop starts at i = 6 with today's date, then i = 5 gets yesterday, and so on
            // down to i = 0 for six days back, so both arrays read oldest first.
            days[i] = DateManager.getStringFromDate(dateFormat, calendar.getTime());
            daysChart[i] = DateManager.getStringFromDate(dateFormatChart, calendar.getTime());
            // Stepping the calendar only after both writes keeps days and daysChart on the same
            // date at each index.
            calendar.add(Calendar.DATE, -1);
        }


        // check saved configuration and set array if exists
        final String order = sharedPreferenceManager.getChartsOrder();
        // A saved string looks like "3,0,1,2,4,5,6," as written by clearView. split drops the
        // trailing empty piece, leaving seven numbers that overwrite UI_ORDER slot by slot.
        if (order != null) {
            final String[] saved = order.split(",");
            for (int i = 0; i < saved.length; i++) {
                UI_ORDER[i] = Integer.parseInt(saved[i]);
            }
        }


        // X labels for hourly charts: the resource prefix followed by the x value cut to an int,
        // so 13.0 is shown as the prefix plus "13".
        axisValueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return getString(R.string.hr) + (int) value;
            }
        };

        // X labels for weekly charts: x is used as an index from 0 to 6 into daysChart, so weekly
        // entries must use x values in that range.
        axisValueFormatterWeek = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return daysChart[(int) value];
            }
        };

        // Point label for count charts: the hour, a separator resource, then the y value cut to an
        // int.
        valueFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return getString(R.string.hour) + (int) entry.getX() + getString(R.string._n) + (int) entry.getY();
            }
        };

        valueFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return getString(R.string.day) + (int) entry.getX() + getString(R.string._n) + (int) entry.getY();
            }
        };

        // Average labels keep y as a float, so 4.35 stays 4.35, unlike the count formatters, which
        // cut it to an int.
        valueAvgFormatter = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return getString(R.string.hour) + (int) entry.getX() + getString(R.string.avg) + entry.getY();
            }
        };

        valueAvgFormatterWeek = new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return getString(R.string.day) + (int) entry.getX() + getString(R.string.avg) + entry.getY();
            }
        };
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails at once if the host does not implement OnColorChange.
        onColorChange = (OnColorChange) context;
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onColorChange = null;
        context = null;

        // Removes the listener added in onCreateView, so this retained fragment's RecyclerView
        // stops calling into a host that has gone.
        if (recyclerView != null && onScrollListener != null)
            recyclerView.removeOnScrollListener(onScrollListener);
    }

    /**
     * Called by the FAB to scroll smoothly back to the first chart.
     */
    private void scrollTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        // Replaces the context saved in onAttach with the view's own context; colors and markers
        // are resolved against it.
        context = rootView.getContext();

        // A new adapter is made for each view. It reads UI_ORDER and chartOptions from the
        // fragment, so after a configuration change the rows come back in the restored order.
        mAdapter = new StatsAdapter();

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(v -> scrollTop());

        recyclerView = rootView.findViewById(R.id.recycleView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Row size does not depend on adapter contents, so RecyclerView can skip a relayout when
        // items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // On every scroll step, reports the top chart's color to the host and toggles the FAB.
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // tint the UI with the color of the first visible chart
                if (getActivity() != null) {
                    // Child 0 is the topmost visible row; its tag is the chart type set in
                    // onCreateViewHolder.
                    final Object tag = recyclerView.getChildAt(0).getTag();
                    // Blue is the default and covers TYPE_TODAY, TYPE_WEEK and untagged rows; the
                    // branches below use the same color per type as onBindViewHolder.
                    int color = ContextCompat.getColor(getActivity(), R.color.bluePrimary);

                    if (tag != null && (tag.equals(TYPE_AVG_MAG_DAY) || tag.equals(TYPE_AVG_MAG_WEEK)))
                        color = ContextCompat.getColor(getActivity(), R.color.orangePrimary);
                    else if (tag != null && (tag.equals(TYPE_AVG_DEPTH_DAY) || tag.equals(TYPE_AVG_DEPTH_WEEK)))
                        color = ContextCompat.getColor(getActivity(), R.color.lightGreenPrimary);
                    else if (tag != null && (tag.equals(TYPE_MONITORING)))
                        color = ContextCompat.getColor(getActivity(), R.color.cyanPrimary);


                    // The same color is sent as both the chart color and the accent color.
                    onColorChange.onColorChanged(color, color);
                }

                // The scroll-to-top button is hidden only while the first row is the first visible
                // item.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);


        // The constructor gets no drag or swipe flags; drag directions are set afterwards through
        // setDefaultDragDirs, and swiping stays off.
        final ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the type at from to to by swapping it with its neighbour one step at a
                // time, which shifts the rows in between by one. With UI_ORDER starting
                // [0,1,2,3,...], from 0 and to 2, the swaps at i=0 and then i=1 give
                // [1,2,0,3,...].
                final int from = viewHolder.getAdapterPosition();
                final int to = target.getAdapterPosition();

                if (from < to) {
                    for (int i = from; i < to; i++) {
                        final int fromValue = UI_ORDER[i];
                        UI_ORDER[i] = UI_ORDER[i + 1];
                        UI_ORDER[i + 1] = fromValue;
                    }
                } else {
                    for (int i = from; i > to; i--) {
                        final int fromValue = UI_ORDER[i];
                        UI_ORDER[i] = UI_ORDER[i - 1];
                        UI_ORDER[i - 1] = fromValue;
                    }
                }


                // Lets RecyclerView animate the move. Each holder's type moved together with its
                // UI_ORDER entry, so getItemViewType still matches the holders' tags.
                mAdapter.notifyItemMoved(from, to);

                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // ItemTouchHelper calls this when the dragged row is released, so the order is
                // written once per drag rather than once per swap step.
                super.clearView(recyclerView, viewHolder);

                // Produces a string such as "1,2,0,3,4,5,6," with a trailing comma, which the
                // split in onCreate ignores.
                final StringBuilder sb = new StringBuilder();
                for (int j : UI_ORDER)
                    sb.append(j).append(",");

                // onCreate reads this string back the next time the fragment is created.
                sharedPreferenceManager.saveChartsOrder(sb.toString());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // do not swipe
            }
        };
        // Rows can be dragged in any direction; swipe directions are zero, so no swipe is ever
        // started.
        simpleItemTouchCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        simpleItemTouchCallback.setDefaultSwipeDirs(0);

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);

        return rootView;
    }


    /**
     * Does nothing before onCreateView has built the adapter, so options passed earlier are
     * dropped; after that, every row is bound again with the new data.
     */
    void refreshUI(ChartOptions chartOptions) {
        if (mAdapter != null) {
            this.chartOptions = chartOptions;
            mAdapter.notifyDataSetChanged();
        }
    }


    private class StatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The view type is the chart type itself, so RecyclerView only reuses a holder for the
         * same chart type. Per-type changes, such as hiding maxLayout or relabeling the titles,
         * therefore never carry over to another chart.
         */
        @Override
        public int getItemViewType(int position) {
            return UI_ORDER[position];
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All seven types share one row layout; they differ only in the tag and in what
            // onBindViewHolder writes.
            int layout = R.layout.row_graph;
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);

            // The tag equals viewType for each known type; onBindViewHolder and the scroll
            // listener both choose their behavior by this tag.
            if (viewType == TYPE_MONITORING)
                view.setTag(TYPE_MONITORING);
            else if (viewType == TYPE_TODAY)
                view.setTag(TYPE_TODAY);
            else if (viewType == TYPE_WEEK)
                view.setTag(TYPE_WEEK);
            else if (viewType == TYPE_AVG_MAG_DAY)
                view.setTag(TYPE_AVG_MAG_DAY);
            else if (viewType == TYPE_AVG_MAG_WEEK)
                view.setTag(TYPE_AVG_MAG_WEEK);
            else if (viewType == TYPE_AVG_DEPTH_DAY)
                view.setTag(TYPE_AVG_DEPTH_DAY);
            else if (viewType == TYPE_AVG_DEPTH_WEEK)
                view.setTag(TYPE_AVG_DEPTH_WEEK);


            return new ChartViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Until refreshUI supplies data, no row is styled or filled.
            if (chartOptions == null) return;

            // Each branch picks the type's color and marker and styles the chart through
            // setupChart. It then fills the data and header text only when that type's entries
            // exist; otherwise the chart shows the no-data text set in setupChart.
            if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_MONITORING)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.cyanPrimary);
                final CustomMarker customMarker = new CustomMarker(context, R.layout.graph_marker);

                setupChart(mHolder.chart, colorChart, axisValueFormatter, customMarker);

                // The guard also covers a row whose chart view is missing; the data and text are
                // left untouched then.
                if (mHolder.chart != null && chartOptions.monitoringChart.entries != null) {
                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.monitoringChart.entries, colorChart, valueFormatter));

                    mHolder.titleView.setText(R.string.device_detections);
                    mHolder.countView.setText(String.valueOf(chartOptions.monitoringChart.count));
                    // Mean per hour, rounded: a count of 30 over hoursDay 8 gives 3.75, which is
                    // shown as 4.
                    mHolder.averageView.setText(String.valueOf(((int) Math.round((double) chartOptions.monitoringChart.count / (double) chartOptions.hoursDay))));
                    mHolder.maxLayout.setVisibility(View.GONE);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }

            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_TODAY)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.bluePrimary);
                final CustomMarker customMarker = new CustomMarker(context, R.layout.graph_marker);

                setupChart(mHolder.chart, colorChart, axisValueFormatter, customMarker);

                if (mHolder.chart != null && chartOptions.dayChart.entries != null) {
                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.dayChart.entries, colorChart, valueFormatter));

                    mHolder.titleView.setText(R.string.today_event);
                    mHolder.countView.setText(String.valueOf(chartOptions.dayChart.count));
                    mHolder.averageView.setText(String.valueOf(((int) Math.round((double) chartOptions.dayChart.count / (double) chartOptions.hoursDay))));
                    mHolder.maxMagView.setText(chartOptions.dayChart.maxS);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }

            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_WEEK)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.bluePrimary);
                // Unlike the hourly rows, the weekly marker is given the days array.
                final CustomMarker custom = new CustomMarker(context, R.layout.graph_marker, days);

                setupChart(mHolder.chart, colorChart, axisValueFormatterWeek, custom);

                if (mHolder.chart != null && chartOptions.weekChart.entries != null) {
                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.weekChart.entries, colorChart, valueFormatterWeek));

                    mHolder.titleView.setText(R.string.week_events);
                    mHolder.titleAvgView.setText(R.string.average);
                    mHolder.countView.setText(String.valueOf(chartOptions.weekChart.count));
                    // Integer division: a weekly count of 20 is shown as 2 per day.
                    mHolder.averageView.setText(String.valueOf(chartOptions.weekChart.count / 7));
                    mHolder.maxMagView.setText(chartOptions.weekChart.maxS);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);

                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_MAG_DAY)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.orangePrimary);
                final CustomMarker customMarkerAvg = new CustomMarker(context, R.layout.graph_marker, true);

                setupChart(mHolder.chart, colorChart, axisValueFormatter, customMarkerAvg);

                if (mHolder.chart != null && chartOptions.avgDayChart.entries != null) {

                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.avgDayChart.entries, colorChart, valueAvgFormatter));

                    mHolder.titleView.setText(R.string.today_average_magnitude);
                    mHolder.titleAvgView.setText(R.string.max_value_);
                    // Average rows reuse the header fields: averageView shows the maximum and
                    // countView the minimum, and their titles are relabeled to match.
                    mHolder.averageView.setText(chartOptions.avgDayChart.maxS);

                    mHolder.titleEventsView.setText(R.string.min_value_);
                    mHolder.countView.setText(chartOptions.avgDayChart.minS);
                    mHolder.maxLayout.setVisibility(View.GONE);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }

            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_MAG_WEEK)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.orangePrimary);
                final CustomMarker customMarkerAvgWeek = new CustomMarker(context, R.layout.graph_marker, days, true);

                setupChart(mHolder.chart, colorChart, axisValueFormatterWeek, customMarkerAvgWeek);


                if (mHolder.chart != null && chartOptions.avgWeekChart.entries != null) {

                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.avgWeekChart.entries, colorChart, valueAvgFormatterWeek));

                    mHolder.titleView.setText(R.string.week_average_magnitude);
                    mHolder.titleAvgView.setText(R.string.max_value_);
                    mHolder.averageView.setText(chartOptions.avgWeekChart.maxS);
                    mHolder.titleEventsView.setText(R.string.min_value_);
                    mHolder.countView.setText(chartOptions.avgWeekChart.minS);
                    mHolder.maxLayout.setVisibility(View.GONE);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }
            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_DEPTH_DAY)) {
                // The depth rows repeat the magnitude-average layout, with green styling and the
                // avgDepth data.
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.lightGreenPrimary);
                final CustomMarker customMarkerAvg = new CustomMarker(context, R.layout.graph_marker, true);

                setupChart(mHolder.chart, colorChart, axisValueFormatter, customMarkerAvg);

                if (mHolder.chart != null && chartOptions.avgDepthDayChart.entries != null) {

                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.avgDepthDayChart.entries, colorChart, valueAvgFormatter));

                    mHolder.titleView.setText(R.string.today_average_depth);
                    mHolder.titleAvgView.setText(R.string.max_value_);
                    mHolder.averageView.setText(chartOptions.avgDepthDayChart.maxS);

                    mHolder.titleEventsView.setText(R.string.min_value_);
                    mHolder.countView.setText(chartOptions.avgDepthDayChart.minS);
                    mHolder.maxLayout.setVisibility(View.GONE);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }

            } else if (holder instanceof ChartViewHolder && holder.itemView.getTag().equals(TYPE_AVG_DEPTH_WEEK)) {
                final ChartViewHolder mHolder = (ChartViewHolder) holder;
                final int colorChart = ContextCompat.getColor(context, R.color.lightGreenPrimary);
                final CustomMarker customMarkerAvgWeek = new CustomMarker(context, R.layout.graph_marker, days, true);

                setupChart(mHolder.chart, colorChart, axisValueFormatterWeek, customMarkerAvgWeek);


                if (mHolder.chart != null && chartOptions.avgDepthWeekChart.entries != null) {

                    mHolder.chart.setData(getLineDataFromDataSet(chartOptions.avgDepthWeekChart.entries, colorChart, valueAvgFormatterWeek));

                    mHolder.titleView.setText(R.string.week_average_depth);
                    mHolder.titleAvgView.setText(R.string.max_value_);
                    mHolder.averageView.setText(chartOptions.avgDepthWeekChart.maxS);
                    mHolder.titleEventsView.setText(R.string.min_value_);
                    mHolder.countView.setText(chartOptions.avgDepthWeekChart.minS);
                    mHolder.maxLayout.setVisibility(View.GONE);

                    if (animation) mHolder.chart.animateY(ANIMATION_DURATION);
                }

            }

            // Reaching the last position ends the first full bind pass; every later bind, whether
            // from refreshUI or from scrolling, skips animateY. This is the adapter position, so
            // whichever pass first binds the last row ends the animation.
            if (position == UI_ORDER.length - 1) animation = false;
        }

        @Override
        public int getItemCount() {
            return UI_ORDER.length;
        }

        /**
         * Looks up the row's views once per holder, so later binds only set values.
         */
        class ChartViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
            final View view;
            final LineChart chart;
            final TextView titleView;
            final TextView countView;
            final TextView titleAvgView;
            final TextView titleEventsView;
            final TextView averageView;
            final TextView maxMagView;
            final LinearLayoutCompat layoutHeader;
            final LinearLayoutCompat maxLayout;

            ChartViewHolder(View view) {
                super(view);

                this.view = view;

                chart = view.findViewById(R.id.chartWorldDay);
                titleView = view.findViewById(R.id.titleView);
                countView = view.findViewById(R.id.countvalue2);
                titleAvgView = view.findViewById(R.id.titleAverage);
                titleEventsView = view.findViewById(R.id.titleEvents);
                averageView = view.findViewById(R.id.averagevalue2);
                maxMagView = view.findViewById(R.id.maxvalue2);
                layoutHeader = view.findViewById(R.id.layoutHeader);
                maxLayout = view.findViewById(R.id.maxMagView);

                // A long press shows only a reorder hint; the reordering itself is handled by the
                // ItemTouchHelper.
                this.view.setOnLongClickListener(this);
            }

            @Override
            public boolean onLongClick(View v) {

                Toast.makeText(context, R.string.move_to_reorder, Toast.LENGTH_LONG).show();

                return true;
            }
        }
    }


    /**
     * Applies the shared style to one chart and skips a null chart. Touch, zoom, double-tap,
     * right-axis and grid-line settings are read from SharedPreferenceManager on every call, so a
     * refreshUI after a settings change picks them up.
     */
    private void setupChart(LineChart chart, int color, ValueFormatter axisFormatter,
                            CustomMarker customMarker) {

        if (chart != null) {
            final Description description = new Description();
            // Empty description text keeps the library's default description label off the chart.
            description.setText("");

            chart.invalidate();
            chart.setMarker(customMarker);
            chart.setDrawMarkers(DRAW_MARKERS);
            chart.setNoDataText(getString(R.string.loading_data));
            chart.setNoDataTextColor(color);
            chart.setMaxVisibleValueCount(VARIABLE_COUNT);
            chart.setGridBackgroundColor(GRID_BACKGROUND_COLOR);
            chart.setBorderColor(BORDER_COLOR);
            chart.setDescription(description);

            // drag
            chart.setHighlightPerDragEnabled(DRAG_ENABLED);
            chart.setHighlightPerTapEnabled(TAP_ENABLED);

            // zoom
            chart.setPinchZoom(sharedPreferenceManager.isChartZoomEnabled());
            chart.setTouchEnabled(sharedPreferenceManager.isChartTouchEnabled());

            // legend
            chart.getLegend().setEnabled(LEGEND_ENABLED);

            // grid
            chart.setDoubleTapToZoomEnabled(sharedPreferenceManager.isChartDoubleTapEnabled());
            chart.setDrawGridBackground(DRAW_GRID_BACKGROUND);

            chart.getAxisRight().setEnabled(sharedPreferenceManager.isBothAxisEnabled());
            chart.getAxisRight().setDrawLabels(DRAW_LABELS);
            chart.getAxisRight().setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
            // All three axes start at zero, so counts and averages share a zero baseline.
            chart.getAxisRight().setAxisMinimum(AXIS_MIN);
            chart.getAxisRight().setTextSize(TEXT_SIZE);
            chart.getAxisRight().setGridLineWidth(GRID_WIDTH);
            chart.getAxisRight().setDrawAxisLine(DRAW_AXIS_LINE);
            chart.getAxisRight().setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
            chart.getAxisRight().setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));

            // The left axis is always on, while the right one follows the user setting, so a chart
            // always has at least one y axis.
            chart.getAxisLeft().setEnabled(AXIS_ENABLED);
            chart.getAxisLeft().setDrawLabels(DRAW_LABELS);
            chart.getAxisLeft().setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
            chart.getAxisLeft().setAxisMinimum(AXIS_MIN);
            chart.getAxisLeft().setTextSize(TEXT_SIZE);
            chart.getAxisLeft().setGridLineWidth(GRID_WIDTH);
            chart.getAxisLeft().setDrawAxisLine(DRAW_AXIS_LINE);
            chart.getAxisLeft().setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
            chart.getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));

            // Shows hour or weekday labels, depending on the formatter passed in for the row type.
            chart.getXAxis().setValueFormatter(axisFormatter);
            chart.getXAxis().setEnabled(AXIS_ENABLED);
            chart.getXAxis().setDrawLabels(DRAW_LABELS);
            chart.getXAxis().setDrawGridLines(sharedPreferenceManager.isVerticalLinesEnabled());
            chart.getXAxis().setAxisMinimum(AXIS_MIN);
            chart.getXAxis().setTextSize(TEXT_SIZE);
            chart.getXAxis().setGridLineWidth(GRID_WIDTH);
            chart.getXAxis().setDrawAxisLine(DRAW_AXIS_LINE);
            chart.getXAxis().setGridColor(ContextCompat.getColor(context, R.color.chartAxisColor));
            chart.getXAxis().setTextColor(ContextCompat.getColor(context, R.color.chartTextColor));
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        }
    }

    /**
     * Wraps one entry list into a LineData with a single data set, using the given color for the
     * line, circles, fill and highlight. Circles, fill and curved lines follow the user settings.
     */
    private LineData getLineDataFromDataSet(List<Entry> entries, int color, ValueFormatter valueFormatter) {

        // The label is null; the legend that would show it is turned off in setupChart.
        final LineDataSet dataSet = new LineDataSet(entries, null);

        dataSet.setLineWidth(LINE_WIDTH);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircles(sharedPreferenceManager.isChartPointsEnabled());
        dataSet.setCircleHoleRadius(CIRCLE_HOLE_RADIUS);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleRadius(CIRCLE_RADIUS);
        dataSet.setValueTextSize(TEXT_SIZE);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawVerticalHighlightIndicator(true);
        // Only a vertical highlight line is drawn through a selected point.
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightLineWidth(HIGHTLIGHT_LINE_WIDTH);
        dataSet.setHighLightColor(color);
        dataSet.setDrawFilled(sharedPreferenceManager.isChartFilled());
        dataSet.setFillAlpha(FILL_ALPHA);
        dataSet.setFillColor(color);
        dataSet.setColor(color);
        dataSet.setValueFormatter(valueFormatter);

        // Draws smooth horizontal Bezier curves when the rounded-line setting is on; otherwise the
        // data set keeps the library's default line mode.
        if (sharedPreferenceManager.isChartLineRoundEnabled())
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        final LineData lineData = new LineData();
        lineData.addDataSet(dataSet);

        return lineData;
    }
}
