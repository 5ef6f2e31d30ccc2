/*
 * Plots live linear-acceleration readings as a chart that refills from the left and lets the user
 * set an alarm threshold with a seek bar. onAttach looks up the sensor, onCreateView styles the
 * chart around the LineData owned by SeismographFragmentContext, and onViewCreated loads speed and
 * threshold from App, clears the buffers and registers for sensor events, which are unregistered
 * in onDestroyView. Each event is pushed into the context and the chart redrawn. Seek bar moves
 * update the context at once, and on release the value is saved and passed to SeismographService
 * if it is running; onNotifyUpdate resets the buffers and re-registers with the context's current
 * speed.
 */
package com.lanbelix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.DecimalFormatter;

public final class SeismographFragment
        extends AppFragment implements SensorEventListener, SeekBar.OnSeekBarChangeListener {
    private static final boolean AXIS_ENABLED = true;
    private static final boolean DRAW_LABELS = true;
    private static final boolean DRAW_MARKERS = true;
    private static final boolean DRAW_AXIS_LINE = false;
    private static final boolean TAP_ENABLED = true;
    /**
     * Used both for drag highlighting and for setTouchEnabled, so with false the chart ignores
     * touch entirely.
     */
    private static final boolean DRAG_ENABLED = false;
    private static final int GRID_BACKGROUND_COLOR = 128;
    private static final boolean DRAW_GRID_BACKGROUND = true;
    private static final float GRID_WIDTH = 1.0f;
    private static final float TEXT_SIZE = 12.0f;
    private static final int BORDER_COLOR = 255;

    private LineChart lineChart;
    private SeekBar thresholdSeekBar;

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * The context's bundle becomes the fragment arguments; getAppFragmentContext casts what the
     * base class returns to this type, so a SeismographFragmentContext must be passed here.
     */
    public static SeismographFragment newInstance(SeismographFragmentContext appFragmentContext) {
        Bundle arguments = appFragmentContext.toBundle();

        SeismographFragment fragment = new SeismographFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public SeismographFragmentContext getAppFragmentContext() {
        return (SeismographFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Object systemService = context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager = (SensorManager) systemService;
        // Linear acceleration excludes gravity, so a device lying still reads close to zero on
        // each axis.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_seismograph, container, false);
        Context context = root.getContext();

        App application = getApp();
        // These App settings decide whether the right axis and the grid lines appear; the left and
        // x axes are shown regardless.
        boolean hasBothAxisOnChart = application.hasBothAxisOnChart();
        boolean hasVerticalLinesOnChart = application.hasVerticalLinesOnChart();
        boolean hasHorizontalLinesOnChart = application.hasHorizontalLinesOnChart();

        AppActivity appActivity = getAppActivity();
        DecimalFormatter decimalFormatter = appActivity.createDecimalFormatter();

        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        int textColor = ContextCompat.getColor(context, R.color.chartTextColor);
        int colorSecondary = ContextCompat.getColor(context, R.color.colorSecondary);
        int axisColor = ContextCompat.getColor(context, R.color.chartAxisColor);
        // Both Y axes share this formatter, so their labels follow the activity's decimal
        // formatting.
        ValueFormatter valueFormatter = createValueFormatter(decimalFormatter);
        // When the context already holds a LineData it is returned as is, so a recreated view
        // reuses the existing data sets instead of building new ones.
        LineData lineData = appFragmentContext.getOrCreateLineData(context);
        thresholdSeekBar = root.findViewById(R.id.seekBarView);
        lineChart = root.findViewById(R.id.lineChart);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        Description description = new Description();
        description.setEnabled(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setValueFormatter(valueFormatter);
        rightAxis.setEnabled(hasBothAxisOnChart);
        rightAxis.setDrawLabels(DRAW_LABELS);
        rightAxis.setDrawGridLines(hasHorizontalLinesOnChart);
        rightAxis.setTextSize(TEXT_SIZE);
        rightAxis.setGridLineWidth(GRID_WIDTH);
        rightAxis.setDrawAxisLine(DRAW_AXIS_LINE);
        rightAxis.setGridColor(axisColor);
        rightAxis.setTextColor(textColor);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setEnabled(AXIS_ENABLED);
        leftAxis.setDrawLabels(DRAW_LABELS);
        leftAxis.setDrawGridLines(hasHorizontalLinesOnChart);
        leftAxis.setTextSize(TEXT_SIZE);
        leftAxis.setGridLineWidth(GRID_WIDTH);
        leftAxis.setDrawAxisLine(DRAW_AXIS_LINE);
        leftAxis.setGridColor(axisColor);
        leftAxis.setTextColor(textColor);
        // The fixed range from -1.1 to 1.1 keeps the scale steady as samples arrive instead of
        // rescaling to each new peak.
        leftAxis.setAxisMaximum(1.1f);
        leftAxis.setAxisMinimum(-1.1f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(AXIS_ENABLED);
        xAxis.setDrawLabels(DRAW_LABELS);
        xAxis.setDrawGridLines(hasVerticalLinesOnChart);
        xAxis.setTextSize(TEXT_SIZE);
        xAxis.setGridLineWidth(GRID_WIDTH);
        xAxis.setDrawAxisLine(DRAW_AXIS_LINE);
        xAxis.setGridColor(axisColor);
        xAxis.setTextColor(textColor);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        lineChart.setDrawMarkers(DRAW_MARKERS);
        lineChart.setNoDataText(getString(R.string.loading_data));
        lineChart.setNoDataTextColor(colorSecondary);
        // The chart draws value labels only when there are fewer entries than this count, so 0
        // hides them on every sample.
        lineChart.setMaxVisibleValueCount(0);
        lineChart.setGridBackgroundColor(GRID_BACKGROUND_COLOR);
        lineChart.setBorderColor(BORDER_COLOR);
        lineChart.setDescription(description);
        lineChart.setHighlightPerDragEnabled(DRAG_ENABLED);
        lineChart.setHighlightPerTapEnabled(TAP_ENABLED);
        lineChart.setTouchEnabled(DRAG_ENABLED);
        lineChart.setDrawGridBackground(DRAW_GRID_BACKGROUND);
        lineChart.setData(lineData);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        App application = getApp();
        // The speed goes to registerListener as the sampling period in microseconds; SPEED_FAST of
        // 60000 gives about 16.7 events per second, and 0 matches SENSOR_DELAY_FASTEST.
        int speed = application.getSeismographSpeed();
        int thresholdIndex = application.getSeismographThreshold();

        // Setting progress before attaching the listener keeps this initial value from firing
        // onProgressChanged; setThreshold is called explicitly below instead.
        thresholdSeekBar.setProgress(thresholdIndex);
        thresholdSeekBar.setOnSeekBarChangeListener(this);

        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        appFragmentContext.setSpeed(speed);
        appFragmentContext.setThreshold(thresholdIndex);
        // clear needs the LineData made in onCreateView; it re-adds the data sets by the context's
        // flags and empties the buffers so plotting starts at x = 0.
        appFragmentContext.clear();

        // Registering after clear means the first event lands on an empty buffer.
        sensorManager.registerListener(this, sensor, speed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no event reaches onSensorChanged, which would otherwise touch lineChart after
        // its view is gone.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) return;
        if (event.sensor == null) return;
        // Only linear acceleration events are accepted; setEvent reads three values from each.
        if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) return;

        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        // setEvent appends one sample per series and, once 100 are held, empties them first, so
        // the trace starts again from the left edge.
        appFragmentContext.setEvent(event);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        // Fires for every step of the bar; it only moves the threshold lines for samples added
        // from now on and saves nothing.
        appFragmentContext.setThreshold(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The threshold is stored in App only when the drag ends, not on every progress step.
        int thresholdIndex = seekBar.getProgress();

        App application = getApp();
        application.setSeismographThreshold(thresholdIndex);

        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        int speed = appFragmentContext.getSpeed();
        // The context value equals the bar's progress, since onProgressChanged already stored it.
        thresholdIndex = appFragmentContext.getThresholdIndex();

        onRestartService(speed, thresholdIndex);
    }

    public void onNotifyUpdate() {
        Log.d("SeismographFragment", "onNotifyUpdate...");

        // The sampling period is fixed at registration, so the listener is removed and registered
        // again to apply the context's current speed.
        sensorManager.unregisterListener(this);
        SeismographFragmentContext appFragmentContext = getAppFragmentContext();
        appFragmentContext.clear();

        int speed = appFragmentContext.getSpeed();
        int thresholdIndex = appFragmentContext.getThresholdIndex();
        sensorManager.registerListener(this, sensor, speed);

        onRestartService(speed, thresholdIndex);
    }

    private void onRestartService(int speed, int thresholdIndex) {
        Log.d("SeismographFragment", "onRestartService...");

        AppActivity appActivity = getAppActivity();
        // Only a service that is already running receives the new settings; if none runs, nothing
        // is started.
        if (!SeismographService.isRunning(appActivity)) return;

        SeismographServiceMessage seismographServiceMessage = new SeismographServiceMessage(
                speed,
                thresholdIndex
        );
        // Hands the running service the current speed and threshold index in one message.
        SeismographService.createOrResume(appActivity, seismographServiceMessage);
    }

    private ValueFormatter createValueFormatter(DecimalFormatter decimalFormatter) {
        return new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return decimalFormatter.format(value);
            }
        };
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
