/*
 * Shows live readings of the device's linear acceleration sensor as a sweeping line chart, with a
 * pair of threshold lines around them. onCreate builds the chart and five entry lists, seeds them
 * with a flat trace and sets index to LIMIT, so the first sensor event clears everything and
 * starts a sweep from the left. Each later event in onSensorChanged appends one point per list
 * until index reaches LIMIT; then reset() empties the lists and a new sweep begins. The options
 * menu and the seek bar change state that each event reads: which data sets are shown, the
 * sampling delay, the sweep width and the threshold offset. The menu can also start or stop
 * SeismographService, and starting it closes this screen.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SeismographService;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.models.ResourceManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;

/**
 * Acts as listener for both the sensor and the seek bar, so this one instance is registered with
 * SensorManager in onResume and with the SeekBar in onCreate.
 */
public class SeismographActivity extends AppCompatActivity implements SensorEventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Sampling periods handed to SensorManager.registerListener through SENSOR_DELAY. 0 equals
     * SensorManager.SENSOR_DELAY_FASTEST, and the larger values are the wanted gap between events
     * in microseconds, so CHOICE3 asks for about one event every 60 ms; the rate is only a hint to
     * the system.
     */
    public static final int CHOICE1 = 0;
    public static final int CHOICE2 = 30000;
    public static final int CHOICE3 = 60000;
    public static final int CHOICE4 = 120000;
    public static final int CHOICE5 = 240000;
    /**
     * Sweep widths in points. setCheckedScale copies one into LIMIT and into the x-axis maximum,
     * so SCALE1 at CHOICE3 spans roughly 60 × 60 ms = 3.6 s of readings.
     */
    public static final int SCALE1 = 60;
    public static final int SCALE2 = 120;
    public static final int SCALE3 = 240;
    /**
     * Menu state mirrors. speedView has one flag per CHOICE and scaleView one per SCALE, in order.
     * axisView covers X, Y, Z and the threshold pair, in that order. onOptionsItemSelected keeps
     * them in step with the menu, and setCheckedSpeed and setCheckedScale act on the first true
     * flag.
     */
    private boolean[] speedView;
    private boolean[] axisView;
    private boolean[] scaleView;

    private LineChart lineChart;
    private Menu mMenu;
    /**
     * Holds only the data sets now shown. The menu adds and removes the five LineDataSet fields
     * below, which stay built while hidden.
     */
    private LineData lineData;
    private LineDataSet lineDataSetX;
    private LineDataSet lineDataSetY;
    private LineDataSet lineDataSetZ;
    private LineDataSet lineDataSetOffset;
    private LineDataSet lineDataSetOffsetMinus;
    /**
     * Backing lists of the data sets. onSensorChanged appends to them and reset() clears them in
     * place, so each data set keeps pointing at the same list.
     */
    private ArrayList<Entry> mDatax;
    private ArrayList<Entry> mDatay;
    private ArrayList<Entry> mDataz;
    private ArrayList<Entry> mDataOffset;
    private ArrayList<Entry> mDataOffsetMinus;

    private Sensor sensor;
    private SensorManager sensorManager;

    /**
     * Readings from the previous event. Each new point is the previous value minus the current
     * one, so the trace shows change between events, not raw acceleration.
     */
    private float xAxis = 0;
    private float yAxis = 0;
    private float zAxis = 0;
    /**
     * Threshold height for the next plotted point, computed from the previous event's readings.
     */
    private float avgOffset = 0;

    /**
     * Points per sweep, and the index at which the next event calls reset(); changed by
     * setCheckedScale.
     */
    private int LIMIT = 60;
    /**
     * X position of the next point, from 0 up to LIMIT.
     */
    private int index = 0;
    /**
     * Subtracted from the mean magnitude to give avgOffset. setSensibility sets it from the seek
     * bar, from 0.4 at position 0 down to 0.1 at position 6.
     */
    private float sensibility = 0.2f;
    private int SENSOR_DELAY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // setTheme runs before setContentView so the views are inflated with the dark theme.
        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeBaseDark);
        setContentView(R.layout.activity_seismograph);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        final int colorGreen = ContextCompat.getColor(this, R.color.chartGreen);
        final int colorBlue = ContextCompat.getColor(this, R.color.chartBlue);
        final int colorGray = ContextCompat.getColor(this, R.color.chartGray);
        final int colorRed = ContextCompat.getColor(this, R.color.chartRed);

        // Defaults: third speed (CHOICE3), all four traces shown, and the first scale (SCALE1,
        // matching LIMIT's starting 60).
        speedView = new boolean[]{false, false, true, false, false};
        axisView = new boolean[]{true, true, true, true};
        scaleView = new boolean[]{true, false, false};
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // getDefaultSensor returns null when the device has no linear acceleration sensor. Every
        // registerListener call checks for that, so the chart then keeps its seed trace and never
        // updates.
        if (sensorManager != null)
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Used by onResume for the first registration.
        SENSOR_DELAY = sharedPreferenceManager.getSensorDelay();

        final SeekBar seekBar = findViewById(R.id.seekBar);

        lineChart = findViewById(R.id.chartWorldDay);

        // The legend is built from custom entries because every LineDataSet gets a null label. It
        // starts hidden; action_toggle_legend shows it.
        LegendEntry xAxisEntry = new LegendEntry();
        xAxisEntry.label = getString(R.string.x_axis);
        xAxisEntry.formColor = colorGreen;

        LegendEntry yAxisEntry = new LegendEntry();
        yAxisEntry.label = getString(R.string.y_axis);
        yAxisEntry.formColor = colorBlue;

        LegendEntry zAxisEntry = new LegendEntry();
        zAxisEntry.label = getString(R.string.z_axis);
        zAxisEntry.formColor = colorGray;

        LegendEntry offsetAxisEntry = new LegendEntry();
        offsetAxisEntry.label = getString(R.string.threshold);
        offsetAxisEntry.formColor = colorRed;

        LegendEntry[] legendEntries = {xAxisEntry, yAxisEntry, zAxisEntry, offsetAxisEntry};

        Description description = new Description();
        description.setText("");

        lineChart.setDrawMarkers(true);
        lineChart.setNoDataText(getString(R.string.loading_data));
        lineChart.setNoDataTextColor(colorGreen);
        lineChart.setMaxVisibleValueCount(0);
        lineChart.setGridBackgroundColor(128);
        lineChart.setBorderColor(255);
        lineChart.setDescription(description);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        lineChart.setTouchEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getLegend().setTextSize(12f);
        lineChart.getLegend().setCustom(legendEntries);
        lineChart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));
        lineChart.setDrawGridBackground(true);

        lineChart.getAxisRight().setEnabled(sharedPreferenceManager.isBothAxisEnabled());
        lineChart.getAxisRight().setDrawLabels(true);
        lineChart.getAxisRight().setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        lineChart.getAxisRight().setTextSize(12f);
        lineChart.getAxisRight().setGridLineWidth(1f);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        lineChart.getAxisRight().setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));

        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisLeft().setDrawLabels(true);
        lineChart.getAxisLeft().setDrawGridLines(sharedPreferenceManager.isHorizontalLinesEnabled());
        lineChart.getAxisLeft().setTextSize(12f);
        lineChart.getAxisLeft().setGridLineWidth(1f);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        lineChart.getAxisLeft().setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));
        // Fixed y range of ±0.5 in the sensor's m/s² units. The differences and threshold lines
        // are drawn against it.
        lineChart.getAxisLeft().setAxisMaximum(0.5f);
        lineChart.getAxisLeft().setAxisMinimum(-0.5f);

        lineChart.getXAxis().setEnabled(true);
        lineChart.getXAxis().setDrawLabels(true);
        lineChart.getXAxis().setDrawGridLines(sharedPreferenceManager.isVerticalLinesEnabled());
        lineChart.getXAxis().setTextSize(12f);
        lineChart.getXAxis().setGridLineWidth(1f);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        lineChart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Only a capacity hint. The lists grow past it when LIMIT is raised to SCALE2 or SCALE3.
        mDatax = new ArrayList(LIMIT);
        mDatay = new ArrayList(LIMIT);
        mDataz = new ArrayList(LIMIT);
        mDataOffset = new ArrayList(LIMIT);
        mDataOffsetMinus = new ArrayList(LIMIT);

        int rawSensibility = sharedPreferenceManager.getSensorSensibilityThreshold();

        // setProgress runs before this activity is attached as the seek bar listener, so
        // setSensibility is called directly. It must also run before the seed loop, which reads
        // sensibility.
        seekBar.setProgress(rawSensibility);
        setSensibility(rawSensibility);

        // Seed trace of LIMIT flat points at x 0..59. The threshold lines sit at ±sensibility, for
        // example ±0.2 at seek position 4.
        for (int i = 0; i < LIMIT; i++) {
            mDatax.add(new Entry(i, 0));
            mDatay.add(new Entry(i, 0));
            mDataz.add(new Entry(i, 0));
            mDataOffset.add(new Entry(i, sensibility));
            mDataOffsetMinus.add(new Entry(i, -sensibility));
        }


        // Attached only after the seed values are in place, so later progress changes go through
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);

        lineData = new LineData();

        // The X, Y, Z and threshold data sets share one style and differ only in color.
        // HORIZONTAL_BEZIER smooths the line between points.
        lineDataSetX = new LineDataSet(mDatax, null);

        lineDataSetX.setLineWidth(3f);
        lineDataSetX.setCircleColor(colorGreen);
        lineDataSetX.setDrawCircleHole(false);
        lineDataSetX.setDrawCircles(false);
        lineDataSetX.setValueTextSize(16f);
        lineDataSetX.setHighlightEnabled(true);
        lineDataSetX.setDrawVerticalHighlightIndicator(true);
        lineDataSetX.setDrawHorizontalHighlightIndicator(false);
        lineDataSetX.setHighLightColor(colorGreen);
        lineDataSetX.setDrawFilled(false);
        lineDataSetX.setColor(colorGreen);
        lineDataSetX.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetY = new LineDataSet(mDatay, null);

        lineDataSetY.setLineWidth(3f);
        lineDataSetY.setCircleColor(colorBlue);
        lineDataSetY.setDrawCircleHole(false);
        lineDataSetY.setDrawCircles(false);
        lineDataSetY.setValueTextSize(16f);
        lineDataSetY.setHighlightEnabled(true);
        lineDataSetY.setDrawVerticalHighlightIndicator(true);
        lineDataSetY.setDrawHorizontalHighlightIndicator(false);
        lineDataSetY.setHighLightColor(colorBlue);
        lineDataSetY.setDrawFilled(false);
        lineDataSetY.setColor(colorBlue);
        lineDataSetY.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetZ = new LineDataSet(mDataz, null);

        lineDataSetZ.setLineWidth(3f);
        lineDataSetZ.setCircleColor(colorGray);
        lineDataSetZ.setDrawCircleHole(false);
        lineDataSetZ.setDrawCircles(false);
        lineDataSetZ.setValueTextSize(16f);
        lineDataSetZ.setHighlightEnabled(true);
        lineDataSetZ.setDrawVerticalHighlightIndicator(true);
        lineDataSetZ.setDrawHorizontalHighlightIndicator(false);
        lineDataSetZ.setHighLightColor(colorGray);
        lineDataSetZ.setDrawFilled(false);
        lineDataSetZ.setColor(colorGray);
        lineDataSetZ.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // The upper and lower threshold sets share red, and the menu always adds or removes them
        // together.
        lineDataSetOffset = new LineDataSet(mDataOffset, null);

        lineDataSetOffset.setLineWidth(3f);
        lineDataSetOffset.setCircleColor(colorRed);
        lineDataSetOffset.setDrawCircleHole(false);
        lineDataSetOffset.setDrawCircles(false);
        lineDataSetOffset.setValueTextSize(16f);
        lineDataSetOffset.setHighlightEnabled(true);
        lineDataSetOffset.setDrawVerticalHighlightIndicator(true);
        lineDataSetOffset.setDrawHorizontalHighlightIndicator(false);
        lineDataSetOffset.setHighLightColor(colorRed);
        lineDataSetOffset.setDrawFilled(false);
        lineDataSetOffset.setColor(colorRed);
        lineDataSetOffset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetOffsetMinus = new LineDataSet(mDataOffsetMinus, null);

        lineDataSetOffsetMinus.setLineWidth(3f);
        lineDataSetOffsetMinus.setCircleColor(colorRed);
        lineDataSetOffsetMinus.setDrawCircleHole(false);
        lineDataSetOffsetMinus.setDrawCircles(false);
        lineDataSetOffsetMinus.setValueTextSize(16f);
        lineDataSetOffsetMinus.setHighlightEnabled(true);
        lineDataSetOffsetMinus.setDrawVerticalHighlightIndicator(true);
        lineDataSetOffsetMinus.setDrawHorizontalHighlightIndicator(false);
        lineDataSetOffsetMinus.setHighLightColor(colorRed);
        lineDataSetOffsetMinus.setDrawFilled(false);
        lineDataSetOffsetMinus.setColor(colorRed);
        lineDataSetOffsetMinus.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // A data set is added only when its axisView flag is true; all are true at this point.
        if (axisView[3]) {
            lineData.addDataSet(lineDataSetOffset);
            lineData.addDataSet(lineDataSetOffsetMinus);
        }

        if (axisView[0])
            lineData.addDataSet(lineDataSetX);

        if (axisView[1])
            lineData.addDataSet(lineDataSetY);

        if (axisView[2])
            lineData.addDataSet(lineDataSetZ);

        lineChart.setData(lineData);

        // The seed entries stay until the first event, which starts the sweep with reset().
        // onSensorChanged then appends to these same lists from index 0 on.
        index = LIMIT;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seismograph, menu);
        // Kept so getSpeedStatus, getScaleStatus and the setChecked helpers can read and set items
        // later; each of them does nothing while it is null.
        mMenu = menu;
        // The icon shows whether the service is already running. onOptionsItemSelected swaps it
        // back when the service is stopped.
        if (isSensorServiceRunning(this, SeismographService.class))
            menu.findItem(R.id.action_save).setIcon(ResourceManager.getAttributeDrawable(this, R.attr.icCancelBlack));
        // Menu check marks are rebuilt from the arrays. SENSOR_DELAY is set here from speedView,
        // replacing the value read from preferences, and the listener registered in onResume is
        // re-registered when the delay changes.
        int currentDelay = SENSOR_DELAY;
        // With the default speedView this sets SENSOR_DELAY to CHOICE3, so any stored preference
        // other than 60000 triggers the re-registration below.
        setCheckedSpeed();
        setCheckedAxis();
        setCheckedScale();
        if (sensorManager != null && sensor != null && currentDelay != SENSOR_DELAY) {
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SENSOR_DELAY);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Snapshot compared after the switch, so the listener is re-registered only when a speed
        // choice actually changed the delay.
        int currentDelay = SENSOR_DELAY;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // Starting the service finishes this activity. Stopping it keeps the screen open
                // and resets the icon.
                if (!isSensorServiceRunning(this, SeismographService.class))
                    startBackground();
                else {
                    stopService(new Intent(this, SeismographService.class));
                    if (mMenu != null)
                        mMenu.findItem(R.id.action_save).
                                setIcon(ResourceManager.getAttributeDrawable(this, R.attr.icFlipToBack));
                }
                break;
            // Checkable items are not toggled automatically, so each case flips the check itself,
            // adds or removes its data set, then stores the new state in axisView. Nothing is
            // redrawn here; the chart picks up the change on the next sensor event, which calls
            // notifyDataSetChanged.
            case R.id.action_xaxis:
                if (item.isChecked()) {
                    item.setChecked(false);
                    lineData.removeDataSet(lineDataSetX);
                } else {
                    item.setChecked(true);
                    lineData.addDataSet(lineDataSetX);
                }
                axisView[0] = item.isChecked();
                break;
            case R.id.action_yaxis:
                if (item.isChecked()) {
                    item.setChecked(false);
                    lineData.removeDataSet(lineDataSetY);
                } else {
                    item.setChecked(true);
                    lineData.addDataSet(lineDataSetY);
                }
                axisView[1] = item.isChecked();
                break;
            case R.id.action_zaxis:
                if (item.isChecked()) {
                    item.setChecked(false);
                    lineData.removeDataSet(lineDataSetZ);
                } else {
                    item.setChecked(true);
                    lineData.addDataSet(lineDataSetZ);
                }
                axisView[2] = item.isChecked();
                break;
            // Only flips legend visibility; the custom entries still list all four traces even
            // when some are hidden.
            case R.id.action_toggle_legend:
                if (lineChart != null)
                    lineChart.getLegend().setEnabled(!lineChart.getLegend().isEnabled());
                break;
            // Both threshold sets toggle together under the single axisView[3] slot.
            case R.id.action_threshold:
                if (item.isChecked()) {
                    item.setChecked(false);
                    lineData.removeDataSet(lineDataSetOffset);
                    lineData.removeDataSet(lineDataSetOffsetMinus);
                } else {
                    item.setChecked(true);
                    lineData.addDataSet(lineDataSetOffset);
                    lineData.addDataSet(lineDataSetOffsetMinus);
                }
                axisView[3] = item.isChecked();
                break;
            // The tapped item is checked first so getSpeedStatus sees it, and setCheckedSpeed then
            // takes the first true flag. For example, if choice 3 were still checked when choice 2
            // is tapped, speedView would be {F,T,T,F,F} and CHOICE2 would win.
            case R.id.action_choice1:
                item.setChecked(true);
                getSpeedStatus();
                setCheckedSpeed();
                break;

            case R.id.action_choice2:
                item.setChecked(true);
                getSpeedStatus();
                setCheckedSpeed();
                break;

            case R.id.action_choice3:
                item.setChecked(true);
                getSpeedStatus();
                setCheckedSpeed();
                break;

            case R.id.action_choice4:
                item.setChecked(true);
                getSpeedStatus();
                setCheckedSpeed();
                break;

            case R.id.action_choice5:
                item.setChecked(true);
                getSpeedStatus();
                setCheckedSpeed();
                break;

            // Scale choices also call reset(), because points already plotted were placed for the
            // old LIMIT; the new sweep starts at index 0.
            case R.id.action_low:
                item.setChecked(true);
                getScaleStatus();
                setCheckedScale();
                reset();
                break;

            case R.id.action_medium:
                item.setChecked(true);
                getScaleStatus();
                setCheckedScale();
                reset();
                break;

            case R.id.action_high:
                item.setChecked(true);
                getScaleStatus();
                setCheckedScale();
                reset();
                break;
        }

        // Unregistering first, then registering again with the new period, replaces the old
        // registration instead of adding a second one.
        if (sensorManager != null && sensor != null && currentDelay != SENSOR_DELAY) {
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, SENSOR_DELAY);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, and onPause unregisters, so no events arrive while the screen
        // is hidden.
        if (sensorManager != null && sensor != null)
            sensorManager.registerListener(this, sensor, SENSOR_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // For this sensor type, event.values holds x, y and z at indexes 0, 1 and 2.
        if (event != null && event.sensor != null && event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // While the sweep has room, one point per list is added at x = index. For example, a
            // previous x of 0.10 and a current x of 0.25 plot −0.15.
            if (index < LIMIT) {

                mDatax.add(new Entry(index, xAxis - event.values[0]));
                mDatay.add(new Entry(index, yAxis - event.values[1]));
                mDataz.add(new Entry(index, zAxis - event.values[2]));
                // avgOffset is still the value from the previous event here, because it is
                // recomputed only after plotting.
                mDataOffset.add(new Entry(index, avgOffset));
                mDataOffsetMinus.add(new Entry(index, -avgOffset));

                // notifyDataSetChanged makes the chart recompute from the grown lists before
                // invalidate redraws it.
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                index++;
            } else {
                // The event that ends a sweep is not plotted. It only clears the lists and updates
                // the stored readings below, and the emptied chart is redrawn on the next event.
                reset();
            }

            // Stored after plotting so the next event subtracts from this one. This runs on the
            // reset event too, so the first event after onCreate only primes these values.
            xAxis = event.values[0];
            yAxis = event.values[1];
            zAxis = event.values[2];

            // Mean absolute reading minus sensibility. For example, readings 0.3, −0.6 and 0.9
            // with sensibility 0.2 give 1.8/3 − 0.2 = 0.4, drawn at +0.4 and −0.4. With the device
            // still, the mean is near 0, so the lines sit near −0.2 and +0.2 and cross over.
            avgOffset = (Math.abs(xAxis) + Math.abs(yAxis) + Math.abs(zAxis)) / 3f - sensibility;
        }
    }

    /**
     * Accuracy changes are ignored; only readings matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three seek bar callbacks read getProgress. The new sensibility first shows in the
        // avgOffset computed on the next event, not in points already plotted.
        setSensibility(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setSensibility(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setSensibility(seekBar.getProgress());
    }

    /**
     * Clears the lists in place so the data sets stay bound to them, and restarts the sweep at 0.
     * It does not redraw; the next appended point does.
     */
    private void reset() {
        if (mDatax != null && mDatay != null && mDataz != null && mDataOffset != null && mDataOffsetMinus != null) {
            index = 0;
            mDatax.clear();
            mDatay.clear();
            mDataz.clear();
            mDataOffset.clear();
            mDataOffsetMinus.clear();
        }
    }

    private void startBackground() {
        // On Android O and later, startForegroundService is used; that call expects the service to
        // call startForeground soon after it starts. The activity then finishes and the service
        // keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(this, SeismographService.class));
        else
            startService(new Intent(this, SeismographService.class));
        finish();// close activity
    }

    /**
     * Maps seek positions 0..6 to 0.4 down to 0.1 in steps of 0.05, so a higher position means a
     * lower threshold offset. Any other position leaves sensibility unchanged.
     */
    private void setSensibility(int position) {
        switch (position) {
            case 0:
                sensibility = 0.4f;
                break;
            case 1:
                sensibility = 0.35f;
                break;
            case 2:
                sensibility = 0.3f;
                break;
            case 3:
                sensibility = 0.25f;
                break;
            case 4:
                sensibility = 0.2f;
                break;
            case 5:
                sensibility = 0.15f;
                break;
            case 6:
                sensibility = 0.1f;
                break;
        }
    }

    /**
     * Copies the check state of the five speed items into speedView, in CHOICE order.
     */
    private void getSpeedStatus() {
        if (speedView != null && mMenu != null) {
            speedView[0] = mMenu.findItem(R.id.action_choice1).isChecked();
            speedView[1] = mMenu.findItem(R.id.action_choice2).isChecked();
            speedView[2] = mMenu.findItem(R.id.action_choice3).isChecked();
            speedView[3] = mMenu.findItem(R.id.action_choice4).isChecked();
            speedView[4] = mMenu.findItem(R.id.action_choice5).isChecked();
        }
    }

    /**
     * Copies the check state of the three scale items into scaleView, in SCALE order.
     */
    private void getScaleStatus() {
        if (scaleView != null && mMenu != null) {
            scaleView[0] = mMenu.findItem(R.id.action_low).isChecked();
            scaleView[1] = mMenu.findItem(R.id.action_medium).isChecked();
            scaleView[2] = mMenu.findItem(R.id.action_high).isChecked();
        }
    }

    /**
     * Pushes axisView into the menu when it is created, so the check marks match the data sets
     * added in onCreate.
     */
    private void setCheckedAxis() {
        if (mMenu != null) {

            if (axisView[0])
                mMenu.findItem(R.id.action_xaxis).setChecked(true);
            else
                mMenu.findItem(R.id.action_xaxis).setChecked(false);

            if (axisView[1])
                mMenu.findItem(R.id.action_yaxis).setChecked(true);
            else
                mMenu.findItem(R.id.action_yaxis).setChecked(false);

            if (axisView[2])
                mMenu.findItem(R.id.action_zaxis).setChecked(true);
            else
                mMenu.findItem(R.id.action_zaxis).setChecked(false);

            if (axisView[3])
                mMenu.findItem(R.id.action_threshold).setChecked(true);
            else
                mMenu.findItem(R.id.action_threshold).setChecked(false);
        }
    }

    /**
     * Checks the item for the first true flag and sets SENSOR_DELAY to its CHOICE. If no flag is
     * true, SENSOR_DELAY keeps its value and the caller's comparison sees no change.
     */
    private void setCheckedSpeed() {
        if (mMenu != null && lineChart != null) {
            if (speedView[0]) {
                mMenu.findItem(R.id.action_choice1).setChecked(true);
                SENSOR_DELAY = CHOICE1;
            } else if (speedView[1]) {
                mMenu.findItem(R.id.action_choice2).setChecked(true);
                SENSOR_DELAY = CHOICE2;
            } else if (speedView[2]) {
                mMenu.findItem(R.id.action_choice3).setChecked(true);
                SENSOR_DELAY = CHOICE3;
            } else if (speedView[3]) {
                mMenu.findItem(R.id.action_choice4).setChecked(true);
                SENSOR_DELAY = CHOICE4;
            } else if (speedView[4]) {
                mMenu.findItem(R.id.action_choice5).setChecked(true);
                SENSOR_DELAY = CHOICE5;
            }
        }
    }

    /**
     * Sets LIMIT and the x-axis maximum to the chosen SCALE. The scale menu cases follow it with
     * reset(), so the next sweep fills the new width from 0.
     */
    private void setCheckedScale() {
        if (mMenu != null && lineChart != null) {
            if (scaleView[0]) {
                mMenu.findItem(R.id.action_low).setChecked(true);
                LIMIT = SCALE1;
                lineChart.getXAxis().setAxisMaximum(SCALE1);
            } else if (scaleView[1]) {
                mMenu.findItem(R.id.action_medium).setChecked(true);
                LIMIT = SCALE2;
                lineChart.getXAxis().setAxisMaximum(SCALE2);
            } else if (scaleView[2]) {
                mMenu.findItem(R.id.action_high).setChecked(true);
                LIMIT = SCALE3;
                lineChart.getXAxis().setAxisMaximum(SCALE3);
            }
        }
    }

    /**
     * Matches the fully qualified class name against each entry from
     * ActivityManager.getRunningServices. It returns false when the manager is unavailable or no
     * entry matches.
     */
    public static boolean isSensorServiceRunning(Context context, Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null)
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;

        return false;
    }
}
