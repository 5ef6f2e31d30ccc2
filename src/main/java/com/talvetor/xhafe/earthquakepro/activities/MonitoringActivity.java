/*
 * Shows a live chart of linear-acceleration readings so the user can tune the sampling speed,
 * chart width and alert sensitivity before starting or stopping MonitoringService. onCreate loads
 * the sampling delay and the speed, axis and scale flags from preferences, or from a saved bundle,
 * and builds five line data sets: x, y, z and a pair of threshold lines. While the screen is
 * resumed, onSensorChanged appends one point per event until LIMIT points are drawn, then clears
 * the lists and starts again at x = 0. The menu handlers keep the flag arrays in step with the
 * checked menu items and write the static MonitoringService.SENSOR_DELAY and this class's static
 * LIMIT, and both outlive the activity instance. The save item stores the seek bar and delay in
 * preferences, then either broadcasts a start request to MonitoringReceiver and closes the screen,
 * or stops the running service.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.receivers.MonitoringReceiver;
import com.talvetor.xhafe.earthquakepro.services.MonitoringService;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;

// This class represents a full monitoring activity, which allows the user to configure different options
// of the MonitoringService instance affected by this activity
public class MonitoringActivity extends AppCompatActivity implements SensorEventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Preference key for the one-time sensor speed dialog; true, the default, means the dialog has
     * not been shown yet.
     */
    public static final String SHARED_ALERT_SPEED = "SHARED_ALERT_SPEED";
    /**
     * ID of the single dynamic launcher shortcut published by startBackground; reusing the same ID
     * makes each later publish replace it.
     */
    public static final String SHORTCUT_ID = "MONITOR_SHORTCUT";
    /**
     * Preference key under which the chosen sampling delay is written on save and read back in
     * onCreate, defaulting to 60000.
     */
    public static final String SHARED_SENSOR_DELAY_KEY = "SHARED_SENSOR_DELAY_KEY";
    /**
     * Delays offered by the five speed items and passed to SensorManager.registerListener, which
     * reads 0 as SENSOR_DELAY_FASTEST and larger values as a period in microseconds, so CHOICE3
     * asks for about one event every 60 ms.
     */
    public static final int CHOICE1 = 0;
    public static final int CHOICE2 = 30000;
    public static final int CHOICE3 = 60000;
    public static final int CHOICE4 = 120000;
    public static final int CHOICE5 = 240000;
    /**
     * Point counts for the low, medium and high scale items; setCheckedScale copies one into LIMIT
     * and also uses it as the x-axis maximum.
     */
    public static final int SCALE1 = 60;
    public static final int SCALE2 = 120;
    public static final int SCALE3 = 240;
    /**
     * Bundle keys written in onSaveInstanceState; the values stored under them override the
     * preference-derived ones in onCreate.
     */
    private static final String BUNDLE_SENSOR_DELAY = "BUNDLE_SENSOR_DELAY";
    private static final String BUNDLE_SPEED_VIEW = "BUNDLE_SPEED_VIEW";
    private static final String BUNDLE_AXIS_VIEW = "BUNDLE_AXIS_VIEW";
    private static final String BUNDLE_SCALE_VIEW = "BUNDLE_SCALE_VIEW";
    private SharedPreferences prefs;
    /**
     * One flag per speed choice in CHOICE1 to CHOICE5 order; setCheckedSpeed acts on the first
     * true flag only.
     */
    private boolean[] speedView;
    /**
     * Visibility of the x, y and z lines and, at index 3, of both threshold lines together; kept
     * in step with the menu so it survives recreation through the bundle.
     */
    private boolean[] axisView;
    /**
     * One flag per scale in SCALE1 to SCALE3 order; the first true flag decides LIMIT.
     */
    private boolean[] scaleView;
    /**
     * Set in onCreateOptionsMenu and null before it, which is why the helpers that touch menu
     * items check it first.
     */
    private Menu mMenu;
    /**
     * One editor obtained in onCreate and reused for every write, each followed by apply().
     */
    private SharedPreferences.Editor editor;
    private LineChart lineChart;
    private SensorManager sensorManager;
    private Sensor sensor;
    private LineData lineData;
    private LineDataSet lineDataSetX;
    private LineDataSet lineDataSetY;
    private LineDataSet lineDataSetZ;
    /**
     * Upper and lower threshold lines, plotted at plus and minus avgOffset.
     */
    private LineDataSet lineDataSetOffset;
    private LineDataSet lineDataSetOffsetMinus;
    /**
     * Number of points drawn before the chart is cleared; static, so a scale picked in one
     * instance carries over to the next while the process lives.
     */
    private static int LIMIT = 60;
    /**
     * Next x position to plot; runs from 0 to LIMIT - 1 and is set back to 0 by reset.
     */
    private int index = 0;
    /**
     * Lists given to the data sets in onCreate; onSensorChanged appends to them and reset empties
     * them.
     */
    private ArrayList<Entry> mDataOffset;
    private ArrayList<Entry> mDataOffsetMinus;
    private ArrayList<Entry> mDatax;
    private ArrayList<Entry> mDatay;
    private ArrayList<Entry> mDataz;
    /**
     * Previous sensor reading and the threshold derived from it; static, so they persist across
     * instances, and the first event of a fresh process is compared against 0.
     */
    private static float xAxis = 0;
    private static float yAxis = 0;
    private static float zAxis = 0;
    private static float avgOffset = 0;
    /**
     * Amount subtracted from the mean absolute acceleration to place the threshold lines, set from
     * the seek bar through setSensibility.
     */
    private float sensibility = 0.20f;
    private SeekBar seekBar;

    // Saves the bundle needed to restore the view of the activity after it, or the parent task, is destroyed
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // SENSOR_DELAY is a static shared with MonitoringService, so it is saved too, which keeps
        // a speed choice that was never saved to preferences across recreation.
        outState.putInt(BUNDLE_SENSOR_DELAY, MonitoringService.SENSOR_DELAY);
        outState.putBooleanArray(BUNDLE_SPEED_VIEW, speedView);
        outState.putBooleanArray(BUNDLE_AXIS_VIEW, axisView);
        outState.putBooleanArray(BUNDLE_SCALE_VIEW, scaleView);

        super.onSaveInstanceState(outState);
    }

    // Makes the corresponding setup for the fields needed for the chart and the activity
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView, otherwise the dark
        // style would not reach the inflated views.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean(getString(R.string.night_mode_key), false))
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(MainActivity.getAttributeDrawable(this, R.attr.icActionClose));
        }

        // Kept as a field for the save and speed-dialog handlers; @SuppressLint covers holding the
        // editor without committing here.
        editor = prefs.edit();

        int chartGreen = ContextCompat.getColor(this,R.color.chartGreen);
        int chartBlue = ContextCompat.getColor(this,R.color.chartBlue);
        int chartGray = ContextCompat.getColor(this,R.color.chartGray);
        int chartRed = ContextCompat.getColor(this,R.color.chartRed);

        speedView = new boolean[]{false, false, true, false, false};
        axisView = new boolean[]{true, true, true, true};
        scaleView = new boolean[]{true, false, false};

        // Loads the stored delay, 60000 when none exists, then marks the matching speed flag; a
        // value matching no CHOICE leaves all five false, and setCheckedSpeed then leaves
        // SENSOR_DELAY untouched.
        MonitoringService.SENSOR_DELAY = prefs.getInt(SHARED_SENSOR_DELAY_KEY, 60000);
        speedView = new boolean[]{MonitoringService.SENSOR_DELAY == CHOICE1, MonitoringService.SENSOR_DELAY == CHOICE2,
                MonitoringService.SENSOR_DELAY == CHOICE3, MonitoringService.SENSOR_DELAY == CHOICE4,
                MonitoringService.SENSOR_DELAY == CHOICE5};

        // We set the corresponding view variables when they are restored by the saved bundle
        if (savedInstanceState != null) {
            // A saved bundle wins over preferences, so menu choices made since the last save
            // survive rotation.
            MonitoringService.SENSOR_DELAY = savedInstanceState.getInt(BUNDLE_SENSOR_DELAY);
            speedView = savedInstanceState.getBooleanArray(BUNDLE_SPEED_VIEW);
            axisView = savedInstanceState.getBooleanArray(BUNDLE_AXIS_VIEW);
            scaleView = savedInstanceState.getBooleanArray(BUNDLE_SCALE_VIEW);
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the linear-acceleration sensor is used; without one, sensor stays null and every
        // register call below is skipped, so no events arrive.
        if (sensorManager != null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        seekBar = findViewById(R.id.seekBar);
        lineChart = findViewById(R.id.chartWorldDay);

        // To make the legend, we need to set the name for every axis and threshold shown, and set its corresponding
        // color on the chart
        LegendEntry legendEntry1 = new LegendEntry();
        legendEntry1.label = getString(R.string.xaxis);
        legendEntry1.formColor = chartGreen;
        LegendEntry legendEntry2 = new LegendEntry();
        legendEntry2.label = getString(R.string.yaxis);
        legendEntry2.formColor = chartBlue;
        LegendEntry legendEntry3 = new LegendEntry();
        legendEntry3.label = getString(R.string.zaxis);
        legendEntry3.formColor = chartGray;
        LegendEntry legendEntry4 = new LegendEntry();
        legendEntry4.label = getString(R.string.threshold);
        legendEntry4.formColor = chartRed;

        Description chartDesc = new Description();
        chartDesc.setText("");
        lineChart.setDrawMarkers(true);
        lineChart.setNoDataText(getString(R.string.loading_chart));
        lineChart.setNoDataTextColor(chartGreen);
        // A maximum visible value count of 0 keeps the per-point value labels from being drawn.
        lineChart.setMaxVisibleValueCount(0);
        lineChart.setGridBackgroundColor(128);
        lineChart.setBorderColor(255);
        lineChart.setDescription(chartDesc);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        lineChart.setTouchEnabled(false);
        Legend lineChartLegend = lineChart.getLegend();
        lineChartLegend.setEnabled(true);
        lineChartLegend.setTextSize(12);
        // A custom legend is needed because the data sets get null labels and both threshold lines
        // share red, so one red entry stands for the pair.
        lineChartLegend.setCustom(new LegendEntry[]{legendEntry1, legendEntry2, legendEntry3, legendEntry4});
        lineChartLegend.setTextColor(ContextCompat.getColor(this,R.color.chartTextColor));
        lineChart.setDrawGridBackground(true);
        // The right axis appears only when its preference is set; both vertical axes read the same
        // horizontal-grid preference.
        lineChart.getAxisRight().setEnabled(prefs.getBoolean(getString(R.string.charthbothaxis_key), false));
        lineChart.getAxisRight().setDrawLabels(true);
        lineChart.getAxisRight().setDrawGridLines(prefs.getBoolean(getString(R.string.charthoriz_key), true));
        lineChart.getAxisRight().setTextSize(12);
        lineChart.getAxisRight().setGridLineWidth(1);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setGridColor(ContextCompat.getColor(this,R.color.chartAxisColor));
        lineChart.getAxisRight().setTextColor(ContextCompat.getColor(this,R.color.chartTextColor));
        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisLeft().setDrawLabels(true);
        lineChart.getAxisLeft().setDrawGridLines(prefs.getBoolean(getString(R.string.charthoriz_key), true));
        lineChart.getAxisLeft().setTextSize(12);
        lineChart.getAxisLeft().setGridLineWidth(1);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setGridColor(ContextCompat.getColor(this,R.color.chartAxisColor));
        lineChart.getAxisLeft().setTextColor(ContextCompat.getColor(this,R.color.chartTextColor));
        // The y range is fixed at plus and minus 0.5 rather than following the data, so the lines
        // keep a steady scale between sweeps.
        lineChart.getAxisLeft().setAxisMaximum(0.5F);
        lineChart.getAxisLeft().setAxisMinimum(-0.5F);
        lineChart.getXAxis().setEnabled(true);
        lineChart.getXAxis().setDrawLabels(true);
        lineChart.getXAxis().setDrawGridLines(prefs.getBoolean(getString(R.string.chartvertical_key), false));
        lineChart.getXAxis().setTextSize(12);
        lineChart.getXAxis().setGridLineWidth(1);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setGridColor(ContextCompat.getColor(this,R.color.chartAxisColor));
        lineChart.getXAxis().setTextColor(ContextCompat.getColor(this,R.color.chartTextColor));
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        mDatax = new ArrayList<>(LIMIT);
        mDatay = new ArrayList<>(LIMIT);
        mDataz = new ArrayList<>(LIMIT);
        mDataOffset = new ArrayList<>(LIMIT);
        mDataOffsetMinus = new ArrayList<>(LIMIT);

        // The local variable shadows the field. The stored progress (default 5) is set on the bar
        // before the listener is attached at 233, so no callback fires, and setSensibility is
        // called directly; with 5 the field becomes 0.15f.
        int sensibility = prefs.getInt(getString(R.string.monitor_sensibility_key), 5);
        seekBar.setProgress(sensibility);
        setSensibility(sensibility);

        // Loops the initial arrays of points with the value of their corresponding index on the chart,
        // with the axis values at 0 and the threshold lines at plus and minus the sensibility
        for (int i = 0; i < LIMIT; i++) {
            // With LIMIT 60 and progress 5 this gives 60 zero points per axis and threshold points
            // at plus and minus 0.15.
            float tempi = i;
            mDatax.add(new Entry(tempi, 0));
            mDatay.add(new Entry(tempi, 0));
            mDataz.add(new Entry(tempi, 0));
            mDataOffset.add(new Entry(tempi, this.sensibility));
            mDataOffsetMinus.add(new Entry(tempi, -this.sensibility));
        }

        seekBar.setOnSeekBarChangeListener(this);

        lineData = new LineData();
        // Labels are null because the legend is built by hand above.
        lineDataSetX = new LineDataSet(mDatax, null);
        lineDataSetX.setLineWidth(3);
        lineDataSetX.setCircleColor(chartGreen);
        lineDataSetX.setDrawCircleHole(false);
        lineDataSetX.setDrawCircles(false);
        lineDataSetX.setValueTextSize(16);
        lineDataSetX.setHighlightEnabled(true);
        lineDataSetX.setDrawVerticalHighlightIndicator(true);
        lineDataSetX.setDrawHorizontalHighlightIndicator(false);
        lineDataSetX.setHighLightColor(chartGreen);
        lineDataSetX.setDrawFilled(false);
        lineDataSetX.setColor(ContextCompat.getColor(this, R.color.chartGreen));
        lineDataSetX.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetY = new LineDataSet(mDatay, null);
        lineDataSetY.setLineWidth(3);
        lineDataSetY.setCircleColor(chartBlue);
        lineDataSetY.setDrawCircleHole(false);
        lineDataSetY.setDrawCircles(false);
        lineDataSetY.setValueTextSize(16);
        lineDataSetY.setHighlightEnabled(true);
        lineDataSetY.setDrawVerticalHighlightIndicator(true);
        lineDataSetY.setDrawHorizontalHighlightIndicator(false);
        lineDataSetY.setHighLightColor(chartBlue);
        lineDataSetY.setDrawFilled(false);
        lineDataSetY.setColor(ContextCompat.getColor(this, R.color.chartBlue));
        lineDataSetY.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetZ = new LineDataSet(mDataz, null);
        lineDataSetZ.setLineWidth(3);
        lineDataSetZ.setCircleColor(chartGray);
        lineDataSetZ.setDrawCircleHole(false);
        lineDataSetZ.setDrawCircles(false);
        lineDataSetZ.setValueTextSize(16);
        lineDataSetZ.setHighlightEnabled(true);
        lineDataSetZ.setDrawVerticalHighlightIndicator(true);
        lineDataSetZ.setDrawHorizontalHighlightIndicator(false);
        lineDataSetZ.setHighLightColor(chartGray);
        lineDataSetZ.setDrawFilled(false);
        lineDataSetZ.setColor(ContextCompat.getColor(this, R.color.chartGray));
        lineDataSetZ.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetOffset = new LineDataSet(mDataOffset, null);
        lineDataSetOffset.setLineWidth(3);
        lineDataSetOffset.setCircleColor(chartRed);
        lineDataSetOffset.setDrawCircleHole(false);
        lineDataSetOffset.setDrawCircles(false);
        lineDataSetOffset.setValueTextSize(16);
        lineDataSetOffset.setHighlightEnabled(true);
        lineDataSetOffset.setDrawVerticalHighlightIndicator(true);
        lineDataSetOffset.setDrawHorizontalHighlightIndicator(false);
        lineDataSetOffset.setHighLightColor(chartRed);
        lineDataSetOffset.setDrawFilled(false);
        lineDataSetOffset.setColor(ContextCompat.getColor(this, R.color.chartRed));
        lineDataSetOffset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineDataSetOffsetMinus = new LineDataSet(mDataOffsetMinus, null);
        lineDataSetOffsetMinus.setLineWidth(3);
        lineDataSetOffsetMinus.setCircleColor(chartRed);
        lineDataSetOffsetMinus.setDrawCircleHole(false);
        lineDataSetOffsetMinus.setDrawCircles(false);
        lineDataSetOffsetMinus.setValueTextSize(16);
        lineDataSetOffsetMinus.setHighlightEnabled(true);
        lineDataSetOffsetMinus.setDrawVerticalHighlightIndicator(true);
        lineDataSetOffsetMinus.setDrawHorizontalHighlightIndicator(false);
        lineDataSetOffsetMinus.setHighLightColor(chartRed);
        lineDataSetOffsetMinus.setDrawFilled(false);
        lineDataSetOffsetMinus.setColor(ContextCompat.getColor(this, R.color.chartRed));
        lineDataSetOffsetMinus.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // Based on the stored value of the dataset viewed, we add the corresponding main axis and threshold line data
        if (axisView[3]) {
            lineData.addDataSet(lineDataSetOffset);
            lineData.addDataSet(lineDataSetOffsetMinus);
        }
        // Axis lines are added only when their flag is set, so a restored bundle with a hidden
        // axis starts without it.
        if (axisView[0]) lineData.addDataSet(lineDataSetX);
        if (axisView[1]) lineData.addDataSet(lineDataSetY);
        if (axisView[2]) lineData.addDataSet(lineDataSetZ);

        lineChart.setData(lineData);

        // Once the chart holds its data, the placeholder points are dropped; with index at 0, the
        // first sensor event is plotted at x = 0.
        mDatax.clear();
        mDatay.clear();
        mDataz.clear();
        mDataOffset.clear();
        mDataOffsetMinus.clear();
    }

    // Inflates the menu with the corresponding configuration
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_monitoring, menu);
        mMenu = menu;
        // A running service turns the save item into a stop button by swapping its icon.
        if (isSensorServiceRunning(this, MonitoringService.class))
            mMenu.findItem(R.id.action_save).setIcon(MainActivity.getAttributeDrawable(this, R.attr.icCancelBlack));
        // Besides checking items, these push the flags into SENSOR_DELAY and LIMIT, so the values
        // loaded in onCreate take effect here.
        setCheckedSpeed();
        setCheckedAxis();
        setCheckedScale();

        return super.onCreateOptionsMenu(menu);
    }

    // Detects the corresponding action called by the user in the menu and makes the corresponding call depending on the desired action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Initializes the temporal sensor delay for later validation
        int tempDelay = MonitoringService.SENSOR_DELAY;
        // Depending on the item selected by the user, we make the corresponding action
        switch (item.getItemId()) {
            // Each speed item checks itself, the flags are read back from all five items, and
            // setCheckedSpeed writes the chosen CHOICE into SENSOR_DELAY; the re-registration
            // after the switch then applies it.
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
            // A scale item changes LIMIT and the x-axis maximum through setCheckedScale, then
            // reset drops the points of the old sweep so plotting restarts at x = 0.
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
            case R.id.action_speed:
                // The flag is cleared before the dialog is built, so it appears only on the first
                // tap ever; later taps do nothing.
                if (prefs != null && prefs.getBoolean(SHARED_ALERT_SPEED, true)) {
                    editor.putBoolean(SHARED_ALERT_SPEED, false);
                    editor.apply();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(R.string.sensor_speed_title);
                    dialogBuilder.setMessage(R.string.sensor_speed_desc);
                    dialogBuilder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
                break;
            // Each axis item flips its own checked state, adds or removes the matching data set,
            // and records the new state in axisView for onSaveInstanceState.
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
            // Both threshold lines are shown or hidden together under the single flag at index 3.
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
            case R.id.action_save:
                // Sensitivity and delay are written in both branches, before the service is
                // started or stopped.
                editor.putInt(getString(R.string.monitor_sensibility_key), seekBar.getProgress());
                editor.putInt(SHARED_SENSOR_DELAY_KEY, MonitoringService.SENSOR_DELAY);
                editor.apply();
                // Starting goes through startBackground, which closes the screen; stopping keeps
                // the screen open and restores the start icon.
                if (!isSensorServiceRunning(this, MonitoringService.class))
                    startBackground();
                else {
                    stopService(new Intent(this, MonitoringService.class));
                    if (mMenu != null) mMenu.findItem(R.id.action_save)
                            .setIcon(MainActivity.getAttributeDrawable(this, R.attr.icFlipToBack));
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // If the delay of the sensor has changed, we make the corresponding sensor reload
        if (sensorManager != null && sensor != null && tempDelay != MonitoringService.SENSOR_DELAY) {
                sensorManager.unregisterListener(this);
                sensorManager.registerListener(this, sensor, MonitoringService.SENSOR_DELAY);
        }

        return super.onOptionsItemSelected(item);
    }

    // Detects if the activity is resumed, and if so, we register the sensor
    @Override
    protected void onResume() {

        super.onResume();
        // Registered here and removed in onPause, so events arrive only while the screen is in the
        // foreground, at the current SENSOR_DELAY.
        if (sensorManager != null && sensor != null)
            sensorManager.registerListener(this, sensor, MonitoringService.SENSOR_DELAY);
    }

    // Detects if the activity is paused, and if so, we unregister the sensor
    @Override
    protected void onPause() {

        super.onPause();
        // unregisterListener(this) removes this listener from every sensor, including after a
        // re-registration in onOptionsItemSelected.
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    // Returns the corresponding empty implementation for a not interested sensor event method
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    // Returns the corresponding logic for the different changes in the sensor event method of this activity
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // If the event and its sensor are not null, and also the type of the sensor is LINEAR_ACCELERATION
        if (sensorEvent != null && sensorEvent.sensor != null && sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // If the index is still below the limit, add the values to each one of the arraylists
            // If its not the case, reset all the values received previously from the chart
            if (index < LIMIT) {
                // Each plotted value is the previous reading minus the current one, so the change
                // between events with its sign flipped: previous x 0.10 and new x 0.25 plot -0.15.
                // The threshold points use avgOffset from the previous event.
                mDatax.add(new Entry(index, xAxis - sensorEvent.values[0]));
                mDatay.add(new Entry(index, yAxis - sensorEvent.values[1]));
                mDataz.add(new Entry(index, zAxis - sensorEvent.values[2]));
                mDataOffset.add(new Entry(index, avgOffset));
                mDataOffsetMinus.add(new Entry(index, -avgOffset));
                // The chart must be told of the new entries and redrawn, or the added points would
                // not appear.
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
                index++;
            } else reset();
            // Sets the values for each respective axis/threshold
            xAxis = sensorEvent.values[0];
            yAxis = sensorEvent.values[1];
            zAxis = sensorEvent.values[2];
            // The next threshold is the mean absolute component minus sensibility: readings (0.3,
            // -0.6, 0.9) with sensibility 0.15 give 1.8 / 3 - 0.15 = 0.45, so lines at plus and
            // minus 0.45; for small readings it turns negative and the two lines change sides.
            avgOffset = (Math.abs(xAxis) + Math.abs(yAxis) + Math.abs(zAxis)) / 3 - sensibility;
        }
    }

    // Returns the corresponding logic during the change of the seekbar progress
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three seek bar callbacks read the bar's own progress, so the field follows every
        // move and is used from the next avgOffset on.
        setSensibility(seekBar.getProgress());
    }

    // Returns the corresponding logic when the seekbar started tracking any change on its progress
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setSensibility(seekBar.getProgress());
    }

    // Returns the corresponding implementation for when the seekbar has stopped tracking touches
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setSensibility(seekBar.getProgress());
    }

    // This methods resets all the arraylists of this chart, that contain the values of their respective axis and thresholds
    private void reset() {
        // Does nothing unless all five lists exist. The chart is not redrawn here; the emptied
        // lists show once the next event calls notifyDataSetChanged.
        if (mDatax != null && mDatay != null && mDataz != null
                && mDataOffset != null && mDataOffsetMinus != null) {
            index = 0;
            mDatax.clear();
            mDatay.clear();
            mDataz.clear();
            mDataOffset.clear();
            mDataOffsetMinus.clear();
        }
    }

    // Updates the shortcut to the new MonitoringService state, finishes the current activity when it is launched
    private void startBackground() {
        // Launcher shortcuts exist only from API 25 (N_MR1), so older devices skip straight to the
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            Intent monitorIntent = new Intent(this, MainActivity.class);
            monitorIntent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_MONITORING");
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, SHORTCUT_ID)
                    .setShortLabel(getString(R.string.monitor_shortcut_short_label))
                    .setLongLabel(getString(R.string.monitor_shortcut_long_label))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_pulse))
                    .setIntent(monitorIntent).build();
            if (shortcutManager != null) {
                // setDynamicShortcuts replaces every existing dynamic shortcut with this one, and
                // updateShortcuts also refreshes a pinned copy with the same ID.
                shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcutInfo));
                shortcutManager.updateShortcuts(Collections.singletonList(shortcutInfo));
            }
        }
        // The service is started through an explicit broadcast to MonitoringReceiver. finish()
        // then closes the screen, and onPause unregisters this chart's listener.
        Intent intent = new Intent(this, MonitoringReceiver.class);
        intent.setAction("com.talvetor.xhafe.earthquake.ACTION_SERVICE_START");
        this.sendBroadcast(intent);
        finish();
    }

    // Sets the value of the offset on the chart, which alerts the system for very strong movements, based on the actual sensibility value
    private void setSensibility(int progress) {
        // Maps progress 0 to 6 onto 0.40 down to 0.10 in steps of 0.05, for example 5 gives 0.15;
        // any other progress leaves the previous value, initially 0.20.
        switch(progress) {
            case 0:
                sensibility = 0.40f;
                break;
            case 1:
                sensibility = 0.35f;
                break;
            case 2:
                sensibility = 0.30f;
                break;
            case 3:
                sensibility = 0.25f;
                break;
            case 4:
                sensibility = 0.20f;
                break;
            case 5:
                sensibility = 0.15f;
                break;
            case 6:
                sensibility = 0.10f;
                break;
        }
    }

    // Checks if the box for the corresponding speed is checked for any circunstance
    private void getSpeedStatus() {
        // Copies the checked state of all five speed items into the flags; before
        // onCreateOptionsMenu there is no menu and nothing changes.
        if (speedView != null && mMenu != null) {
            speedView[0] = mMenu.findItem(R.id.action_choice1).isChecked();
            speedView[1] = mMenu.findItem(R.id.action_choice2).isChecked();
            speedView[2] = mMenu.findItem(R.id.action_choice3).isChecked();
            speedView[3] = mMenu.findItem(R.id.action_choice4).isChecked();
            speedView[4] = mMenu.findItem(R.id.action_choice5).isChecked();
        }
    }

    // Checks if the box for the corresponding scale is checked for any circumstance
    private void getScaleStatus() {
        // Same copy for the three scale items, feeding setCheckedScale.
        if (scaleView != null && mMenu != null) {
            scaleView[0] = mMenu.findItem(R.id.action_low).isChecked();
            scaleView[1] = mMenu.findItem(R.id.action_medium).isChecked();
            scaleView[2] = mMenu.findItem(R.id.action_high).isChecked();
        }
    }

    // Initializes the checkbox on the menu based on the axis variables of the activity
    private void setCheckedAxis() {
        // Sets each axis item's checked state to match axisView, so the menu agrees with the data
        // sets added in onCreate.
        if (mMenu != null) {
            if (axisView[0]) mMenu.findItem(R.id.action_xaxis).setChecked(true);
            else mMenu.findItem(R.id.action_xaxis).setChecked(false);
            if (axisView[1]) mMenu.findItem(R.id.action_yaxis).setChecked(true);
            else mMenu.findItem(R.id.action_yaxis).setChecked(false);
            if (axisView[2]) mMenu.findItem(R.id.action_zaxis).setChecked(true);
            else mMenu.findItem(R.id.action_zaxis).setChecked(false);
            if (axisView[3]) mMenu.findItem(R.id.action_threshold).setChecked(true);
            else mMenu.findItem(R.id.action_threshold).setChecked(false);
        }
    }

    // Initializes the radiobutton for the speed based on the variables of the activity and the lineChart variables
    private void setCheckedSpeed() {
        // The first true flag wins: its item is checked and its CHOICE becomes SENSOR_DELAY. With
        // all flags false nothing changes, and nothing happens before both menu and chart exist.
        if (mMenu != null && lineChart != null) {
            if (speedView[0]) {
                mMenu.findItem(R.id.action_choice1).setChecked(true);
                MonitoringService.SENSOR_DELAY = CHOICE1;
            } else if (speedView[1]) {
                mMenu.findItem(R.id.action_choice2).setChecked(true);
                MonitoringService.SENSOR_DELAY = CHOICE2;
            } else if (speedView[2]) {
                mMenu.findItem(R.id.action_choice3).setChecked(true);
                MonitoringService.SENSOR_DELAY = CHOICE3;
            } else if (speedView[3]) {
                mMenu.findItem(R.id.action_choice4).setChecked(true);
                MonitoringService.SENSOR_DELAY = CHOICE4;
            } else if (speedView[4]) {
                mMenu.findItem(R.id.action_choice5).setChecked(true);
                MonitoringService.SENSOR_DELAY = CHOICE5;
            }
        }
    }

    // Initializes the radiobutton for the scale based on the variables of the activity and the lineChart variables
    private void setCheckedScale() {
        // The first true flag sets both LIMIT and the x-axis maximum, so the medium scale gives
        // 120 points per sweep on an axis ending at 120.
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

    // Checks whether a service of the given class is currently running
    public static boolean isSensorServiceRunning(Context context, Class<?> serviceClass) {
        // Compares fully qualified class names against the running services and returns false if
        // the ActivityManager is unavailable; from API 26 getRunningServices lists only the
        // caller's own services, which still covers this app's service.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(serviceInfo.service.getClassName())) return true;
            }
        }
        return false;
    }
}
