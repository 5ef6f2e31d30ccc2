/*
 * Draws a live seismograph from the linear-acceleration sensor. Each sensor event appends the
 * change from the previous reading on X, Y and Z, plus an upper and lower threshold point, to
 * lists that back the chart's data sets, and the trace restarts at x = 0 once limit points are
 * plotted. onCreate builds the chart and data sets, and onResume and onPause register and
 * unregister the sensor listener. Menu items toggle series, choose the sampling period and choose
 * the sweep width, with the speedView, axisView and scaleView arrays holding those choices and
 * reapplied whenever the options menu is created. A background item starts or stops
 * SeismographService, first asking for the overlay permission when monitoring alerts are enabled
 * and the permission is missing.
 */
package com.lanbelix.instruments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;

/**
 * The activity is both the sensor listener and the seek bar listener, so sensor samples and
 * sensitivity changes all arrive on this object and share its fields.
 */
public class SeismographActivity extends AppActivity implements SensorEventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code passed to startActivityForResult for the overlay settings screen;
     * onActivityResult matches on it to continue the switch to the background service.
     */
    public final int OVERLAY_PERMISSION_REQUEST_CODE = 1234;
    /**
     * Sampling periods that onSetCheckedSpeed copies into sensorDelay, in the order of the five
     * speed items; registerListener reads the value as microseconds, and 0 is also the value of
     * SensorManager.SENSOR_DELAY_FASTEST.
     */
    public final int CHOICE1 = 0;
    public final int CHOICE2 = 30000;
    public final int CHOICE3 = 60000;
    public final int CHOICE4 = 120000;
    public final int CHOICE5 = 240000;
    /**
     * Points per sweep for the low, medium and high scale items; onSetCheckedScale copies the
     * chosen one into both limit and the X axis maximum.
     */
    public final int SCALE1 = 60;
    public final int SCALE2 = 120;
    public final int SCALE3 = 240;

    /**
     * Options menu kept from onCreateOptionsMenu and null until then; the helpers that read or set
     * check states skip their work while it is null.
     */
    protected Menu menu;

    protected LineChart lineChart;
    /**
     * One data set per axis trace and one each for the upper and lower threshold lines; each wraps
     * the matching list below, and the menu toggles add them to or remove them from lineData.
     */
    protected LineDataSet lineDataSetX;
    protected LineDataSet lineDataSetY;
    protected LineDataSet lineDataSetZ;
    protected LineDataSet lineDataSetOffset;
    protected LineDataSet lineDataSetOffsetMinus;
    protected LineData lineData;

    /**
     * Lists that onSensorChanged appends to; they are the lists the data sets were constructed
     * with, so an append followed by notifyDataSetChanged shows up on the chart.
     */
    protected ArrayList<Entry> dataX;
    protected ArrayList<Entry> dataY;
    protected ArrayList<Entry> dataZ;
    protected ArrayList<Entry> dataOffset;
    protected ArrayList<Entry> dataOffsetMinus;

    /**
     * speedView holds one flag per speed item, axisView flags X, Y, Z and the threshold pair in
     * that order, and scaleView holds one flag per scale item; in speedView and scaleView the
     * first true entry wins.
     */
    protected boolean[] speedView;
    protected boolean[] axisView;
    protected boolean[] scaleView;

    protected SensorManager sensorManager;
    protected Sensor sensor;

    /**
     * Previous sample's values. Each event plots previous minus current, so with these starting at
     * 0 the first plotted point is the negated first reading.
     */
    protected float xAxis = 0;
    protected float yAxis = 0;
    protected float zAxis = 0;
    /**
     * Threshold height computed from the previous sample. sensibility defaults to 0.2 until
     * onSetSensibility applies the saved seek bar value.
     */
    protected float avgOffset = 0;
    protected float sensibility = 0.2f;

    /**
     * limit is the sweep width, index is the x position of the next point (0 to limit - 1), and
     * sensorDelay is the sampling period passed to registerListener.
     */
    protected int limit = SCALE1;
    protected int index = 0;
    protected int sensorDelay = 0;

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();
        // Switches to the dark theme whenever the base class reports night mode.
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_seismograph);

        // Getting application preferences.
        SharedPreferences sp = this.getSharedPreferences();

        // Getting chart colors.
        int gr = ContextCompat.getColor(this, R.color.chartGreen);
        int bl = ContextCompat.getColor(this, R.color.chartBlue);
        int gy = ContextCompat.getColor(this, R.color.chartGray);
        int rd = ContextCompat.getColor(this, R.color.chartRed);

        // Setting default chart view status.
        this.speedView = new boolean[] {false, false, true, false, false};
        this.axisView = new boolean[] {true, true, true, true};
        this.scaleView = new boolean[] {true, false, false};

        // Setting a new sensor service reference.
        this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without this sensor type; the registration
        // sites check for null, so the chart then just never receives data.
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // This saved delay is used only until onCreateOptionsMenu overwrites sensorDelay from
        // speedView; the new value reaches the sensor at the next registration.
        this.sensorDelay = sp.getAccelerometerDelay();

        SeekBar barSensibility = this.findViewById(R.id.seekBarView);
        this.lineChart = this.findViewById(R.id.dayLineChart);

        // Custom legend with one entry per colour, the threshold entry covering both red lines;
        // the legend starts disabled and the toggle item flips it.
        LegendEntry[] legends = new LegendEntry[4];
        legends[0] = new LegendEntry();
        legends[0].label = this.getString(R.string.x_axis);
        legends[0].formColor = gr;
        legends[1] = new LegendEntry();
        legends[1].label = this.getString(R.string.y_axis);
        legends[1].formColor = bl;
        legends[2] = new LegendEntry();
        legends[2].label = this.getString(R.string.z_axis);
        legends[2].formColor = gy;
        legends[3] = new LegendEntry();
        legends[3].label = this.getString(R.string.threshold);
        legends[3].formColor = rd;

        Description description = new Description();
        description.setText("");
        this.lineChart.setDrawMarkers(true);
        this.lineChart.setNoDataText(this.getString(R.string.loading_data));
        this.lineChart.setNoDataTextColor(gr);
        this.lineChart.setMaxVisibleValueCount(0);
        this.lineChart.setGridBackgroundColor(128);
        this.lineChart.setBorderColor(0x000000ff);
        this.lineChart.setDescription(description);
        this.lineChart.setHighlightPerDragEnabled(false);
        this.lineChart.setHighlightPerTapEnabled(true);
        this.lineChart.setTouchEnabled(false);
        this.lineChart.setDrawGridBackground(true);
        Legend l = this.lineChart.getLegend();
        l.setEnabled(false);
        l.setTextSize(12f);
        l.setCustom(legends);
        l.setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));

        YAxis yRightAxis = this.lineChart.getAxisRight();
        yRightAxis.setEnabled(sp.isBothAxisEnabled());
        yRightAxis.setDrawLabels(true);
        yRightAxis.setDrawGridLines(sp.isHorizontalLinesEnabled());
        yRightAxis.setTextSize(12f);
        yRightAxis.setGridLineWidth(1f);
        yRightAxis.setDrawAxisLine(false);
        yRightAxis.setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        yRightAxis.setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));

        YAxis yLeftAxis = this.lineChart.getAxisLeft();
        yLeftAxis.setEnabled(true);
        yLeftAxis.setDrawLabels(true);
        yLeftAxis.setDrawGridLines(sp.isHorizontalLinesEnabled());
        yLeftAxis.setTextSize(12f);
        yLeftAxis.setGridLineWidth(1f);
        yLeftAxis.setDrawAxisLine(false);
        yLeftAxis.setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        yLeftAxis.setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));
        // Fixed Y range of plus or minus 0.5, so larger deltas run outside the plotted area
        // instead of rescaling the axis.
        yLeftAxis.setAxisMaximum(0.5f);
        yLeftAxis.setAxisMinimum(-0.5f);

        // This local XAxis shadows the float field xAxis for the rest of onCreate; the float
        // fields are written only in onSensorChanged.
        XAxis xAxis = this.lineChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(sp.isVerticalLinesEnabled());
        xAxis.setTextSize(12f);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(ContextCompat.getColor(this, R.color.chartAxisColor));
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.chartTextColor));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // The initial capacity does not cap the lists; they grow past it when limit rises to
        // SCALE2 or SCALE3.
        this.dataX = new ArrayList<>(this.limit);
        this.dataY = new ArrayList<>(this.limit);
        this.dataZ = new ArrayList<>(this.limit);
        this.dataOffset = new ArrayList<>(this.limit);
        this.dataOffsetMinus = new ArrayList<>(this.limit);

        // Applied before the seed loop so the seed threshold entries use the saved sensitivity;
        // progress 4, for example, gives 0.2 and seeds the lines at plus and minus 0.2.
        int progress = sp.getAccelerometerSensibilityThreshold();
        barSensibility.setProgress(progress);
        this.onSetSensibility(progress);

        // Seeds limit entries per list (x = 0 to 59 with SCALE1); the loop variable shadows the
        // field index, which stays at 0.
        for (int index = 0; index < this.limit; index++) {
            this.dataX.add(new Entry(index, 0));
            this.dataY.add(new Entry(index, 0));
            this.dataZ.add(new Entry(index, 0));
            this.dataOffset.add(new Entry(index, this.sensibility));
            this.dataOffsetMinus.add(new Entry(index, this.sensibility * (-1)));
        }

        // Attached after the setProgress call above, so that programmatic change does not reach
        // onProgressChanged; onSetSensibility was called directly for it instead.
        barSensibility.setOnSeekBarChangeListener(this);

        this.lineData = new LineData();

        // The label is null because the custom legend supplies every label and colour. The five
        // data sets share the same styling and differ only in list and colour.
        this.lineDataSetX = new LineDataSet(this.dataX, null);
        this.lineDataSetX.setLineWidth(3f);
        this.lineDataSetX.setCircleColor(gr);
        this.lineDataSetX.setDrawCircleHole(false);
        this.lineDataSetX.setDrawCircles(false);
        this.lineDataSetX.setValueTextSize(16f);
        this.lineDataSetX.setHighlightEnabled(true);
        this.lineDataSetX.setDrawVerticalHighlightIndicator(true);
        this.lineDataSetX.setDrawHorizontalHighlightIndicator(false);
        this.lineDataSetX.setHighLightColor(gr);
        this.lineDataSetX.setDrawFilled(false);
        this.lineDataSetX.setColor(gr);
        this.lineDataSetX.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        this.lineDataSetY = new LineDataSet(this.dataY, null);
        this.lineDataSetY.setLineWidth(3f);
        this.lineDataSetY.setCircleColor(bl);
        this.lineDataSetY.setDrawCircleHole(false);
        this.lineDataSetY.setDrawCircles(false);
        this.lineDataSetY.setValueTextSize(16f);
        this.lineDataSetY.setHighlightEnabled(true);
        this.lineDataSetY.setDrawVerticalHighlightIndicator(true);
        this.lineDataSetY.setDrawHorizontalHighlightIndicator(false);
        this.lineDataSetY.setHighLightColor(bl);
        this.lineDataSetY.setDrawFilled(false);
        this.lineDataSetY.setColor(bl);
        this.lineDataSetY.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        this.lineDataSetZ = new LineDataSet(this.dataZ, null);
        this.lineDataSetZ.setLineWidth(3f);
        this.lineDataSetZ.setCircleColor(gy);
        this.lineDataSetZ.setDrawCircleHole(false);
        this.lineDataSetZ.setDrawCircles(false);
        this.lineDataSetZ.setValueTextSize(16f);
        this.lineDataSetZ.setHighlightEnabled(true);
        this.lineDataSetZ.setDrawVerticalHighlightIndicator(true);
        this.lineDataSetZ.setDrawHorizontalHighlightIndicator(false);
        this.lineDataSetZ.setHighLightColor(gy);
        this.lineDataSetZ.setDrawFilled(false);
        this.lineDataSetZ.setColor(gy);
        this.lineDataSetZ.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        this.lineDataSetOffset = new LineDataSet(this.dataOffset, null);
        this.lineDataSetOffset.setLineWidth(3f);
        this.lineDataSetOffset.setCircleColor(rd);
        this.lineDataSetOffset.setDrawCircleHole(false);
        this.lineDataSetOffset.setDrawCircles(false);
        this.lineDataSetOffset.setValueTextSize(16f);
        this.lineDataSetOffset.setHighlightEnabled(true);
        this.lineDataSetOffset.setDrawVerticalHighlightIndicator(true);
        this.lineDataSetOffset.setDrawHorizontalHighlightIndicator(false);
        this.lineDataSetOffset.setHighLightColor(rd);
        this.lineDataSetOffset.setDrawFilled(false);
        this.lineDataSetOffset.setColor(rd);
        this.lineDataSetOffset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        this.lineDataSetOffsetMinus = new LineDataSet(this.dataOffsetMinus, null);
        this.lineDataSetOffsetMinus.setLineWidth(3f);
        this.lineDataSetOffsetMinus.setCircleColor(rd);
        this.lineDataSetOffsetMinus.setDrawCircleHole(false);
        this.lineDataSetOffsetMinus.setDrawCircles(false);
        this.lineDataSetOffsetMinus.setValueTextSize(16f);
        this.lineDataSetOffsetMinus.setHighlightEnabled(true);
        this.lineDataSetOffsetMinus.setDrawVerticalHighlightIndicator(true);
        this.lineDataSetOffsetMinus.setDrawHorizontalHighlightIndicator(false);
        this.lineDataSetOffsetMinus.setHighLightColor(rd);
        this.lineDataSetOffsetMinus.setDrawFilled(false);
        this.lineDataSetOffsetMinus.setColor(rd);
        this.lineDataSetOffsetMinus.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // The threshold sets are added first, ahead of X, Y and Z in the data's set order; a later
        // menu toggle appends a set at the end instead.
        if (this.axisView[3]) {
            this.lineData.addDataSet(this.lineDataSetOffset);
            this.lineData.addDataSet(this.lineDataSetOffsetMinus);
        }

        if (this.axisView[0]) this.lineData.addDataSet(this.lineDataSetX);
        if (this.axisView[1]) this.lineData.addDataSet(this.lineDataSetY);
        if (this.axisView[2]) this.lineData.addDataSet(this.lineDataSetZ);
        this.lineChart.setData(this.lineData);

        // The seed entries exist only while the data sets and chart data are built. Clearing them
        // leaves every list empty, in step with index 0, so the first sensor sample lands at x =
        // 0.
        this.dataX.clear();
        this.dataY.clear();
        this.dataZ.clear();
        this.dataOffset.clear();
        this.dataOffsetMinus.clear();
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        MaterialToolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Calling getSupportActionBar after setSupportActionBar gives a non-null bar; the up arrow
        // arrives as android.R.id.home in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_seismograph, menu);
        this.menu = menu;

        // When the service is already running, the background item shows the cancel icon, and the
        // next tap goes through onRunInBackground to stop it.
        if (isSensorServiceRunning(this, SeismographService.class)) {
            MenuItem item = menu.findItem(R.id.action_background);
            item.setIcon(ResourceManager.getAttributeDrawable(this, R.attr.icCancelBlack));
        }

        // Applies the stored flags on each menu creation: check marks, sensorDelay from speedView,
        // and limit plus the X axis maximum from scaleView.
        this.onSetCheckedSpeed();
        this.onSetCheckedAxis();
        this.onSetCheckedScale();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Snapshot taken before dispatch, because a speed item can change sensorDelay. For
        // example, choosing action_choice4 while CHOICE3 is active moves 60000 to 120000, so the
        // check below unregisters and registers again with the new period.
        int delay = this.sensorDelay;

        if (id == android.R.id.home) {
            this.onBackItemSelected();
        } else if (id == R.id.action_toggle_legend) {
            this.onToggleLegendItemSelected();
        } else if (id == R.id.action_xaxis) {
            this.onXaxisItemSelected(item);
        } else if (id == R.id.action_yaxis) {
            this.onYaxisItemSelected(item);
        } else if (id == R.id.action_zaxis) {
            this.onZaxisItemSelected(item);
        } else if (id == R.id.action_threshold) {
            this.onThresholdItemSelected(item);
        } else if (id == R.id.action_choice1 || id == R.id.action_choice2 || id == R.id.action_choice3 || id == R.id.action_choice4 || id == R.id.action_choice5) {
            this.onSpeedChoiceItemSelected(item);
        } else if (id == R.id.action_low || id == R.id.action_medium || id == R.id.action_high) {
            this.onScaleChoiceItemSelected(item);
        } else if (id == R.id.action_background) {
            this.onBackgroundItemSelected();
        }

        // Reset the accelerometer sensor delay on demand.
        if (this.sensorManager != null && this.sensor != null && delay != this.sensorDelay) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager.registerListener(this, this.sensor, this.sensorDelay);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the sensor manager has already instantiated and opens the activity.
        if (this.sensorManager != null && this.sensor != null) {
            // Paired with the unregister in onPause, so the listener is registered only while the
            // activity is in the foreground.
            this.sensorManager.registerListener(this, this.sensor, this.sensorDelay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If the sensor manager has already instantiated and leaves the activity.
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only linear-acceleration events are used; values[0], values[1] and values[2] then hold
        // X, Y and Z.
        if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) return;

        // Within a sweep, every one of the five lists gets a point at x = index. Once index
        // reaches limit, this event plots nothing and reset restarts the sweep, so the next event
        // lands at x = 0.
        if (this.index < this.limit) {
            // Plotted value is previous minus current: a previous X of 0.3 and a current X of 0.1
            // give 0.2.
            this.dataX.add(new Entry(this.index, this.xAxis - event.values[0]));
            this.dataY.add(new Entry(this.index, this.yAxis - event.values[1]));
            this.dataZ.add(new Entry(this.index, this.zAxis - event.values[2]));
            this.dataOffset.add(new Entry(this.index, this.avgOffset));
            this.dataOffsetMinus.add(new Entry(this.index, -this.avgOffset));
            // notifyDataSetChanged and invalidate redraw the chart; this also shows any series
            // toggled from the menu since the last event.
            this.lineChart.notifyDataSetChanged();
            this.lineChart.invalidate();
            this.index++;
        } else {
            this.reset();
        }

        // Stored after plotting, so the next event differences against this one; this also runs on
        // the event that only triggered reset.
        this.xAxis = event.values[0];
        this.yAxis = event.values[1];
        this.zAxis = event.values[2];

        // Example: values 0.3, -0.6 and 0.0 give avg = 0.9 / 3 = 0.3, and with sensibility 0.2
        // avgOffset is 0.1, so the next point draws the threshold lines at plus and minus 0.1.
        // Quiet readings make it negative: avg 0.05 gives -0.15, which swaps the two red lines
        // about zero.
        float avg = (Math.abs(this.xAxis) + Math.abs(this.yAxis) + Math.abs(this.zAxis)) / 3;
        this.avgOffset = avg - this.sensibility;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek bar callback reapplies the bar's current position. The new sensitivity changes
        // avgOffset from the next sensor event on, and threshold points already plotted keep their
        // values.
        this.onSetSensibility(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.onSetSensibility(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.onSetSensibility(seekBar.getProgress());
    }

    /**
     * Receiving activity result method
     * Processes data sent back from an activity launched inside of this activity.
     * @param requestCode returned by the sub-activity
     * @param resultCode returned by the sub-activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code continues the flow; onOverlayPermissionReceived checks the permission
        // itself instead of reading resultCode.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            this.onOverlayPermissionReceived();
        }
    }

    /**
     * Restarts the sweep by emptying all five lists and setting index to 0. The chart is not
     * notified here, so the old trace stays on screen until the next append redraws it.
     */
    protected void reset() {
        if (this.dataX != null && this.dataY != null && this.dataZ != null && this.dataOffset != null && this.dataOffsetMinus != null) {
            this.index = 0;
            this.dataX.clear();
            this.dataY.clear();
            this.dataZ.clear();
            this.dataOffset.clear();
            this.dataOffsetMinus.clear();
        }
    }

    protected void onRunInBackground() {
        // Toggles the service: if it is not running it is started, and if it is running it is
        // stopped.
        if (!isSensorServiceRunning(this, SeismographService.class)) {
            // From API 26 the service is started with startForegroundService, which requires it to
            // call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(new Intent(this, SeismographService.class));
            } else {
                this.startService(new Intent(this, SeismographService.class));
            }

            // The activity closes once the service is started; its own sensor listener is removed
            // in onPause.
            this.finish();
        } else {
            // After a stop, the activity stays open and the item returns to the flip-to-back icon,
            // the reverse of the icon set in onCreateOptionsMenu.
            this.stopService(new Intent(this, SeismographService.class));

            if (this.menu != null) {
                MenuItem item = this.menu.findItem(R.id.action_background);
                item.setIcon(ResourceManager.getAttributeDrawable(this, R.attr.icFlipToBack));
            }
        }
    }

    /**
     * Maps seek bar positions 0 to 6 to 0.4 down to 0.1 in steps of 0.05. A higher position lowers
     * sensibility, which raises avgOffset and moves the threshold lines away from zero. Any other
     * value leaves sensibility unchanged.
     */
    protected void onSetSensibility(int sensibility) {
        switch (sensibility) {
            case 0:
                this.sensibility = 0.4f;
                break;

            case 1:
                this.sensibility = 0.35f;
                break;

            case 2:
                this.sensibility = 0.3f;
                break;

            case 3:
                this.sensibility = 0.25f;
                break;

            case 4:
                this.sensibility = 0.2f;
                break;

            case 5:
                this.sensibility = 0.15f;
                break;

            case 6:
                this.sensibility = 0.1f;
                break;
        }
    }

    /**
     * Copies the five speed items' check states into speedView; onSetCheckedSpeed then acts on the
     * first true flag.
     */
    protected void getSpeedStatus() {
        if (this.speedView != null && this.menu != null) {
            this.speedView[0] = this.menu.findItem(R.id.action_choice1).isChecked();
            this.speedView[1] = this.menu.findItem(R.id.action_choice2).isChecked();
            this.speedView[2] = this.menu.findItem(R.id.action_choice3).isChecked();
            this.speedView[3] = this.menu.findItem(R.id.action_choice4).isChecked();
            this.speedView[4] = this.menu.findItem(R.id.action_choice5).isChecked();
        }
    }

    /**
     * Copies the three scale items' check states into scaleView for onSetCheckedScale.
     */
    protected void getScaleStatus() {
        if (this.scaleView != null && this.menu != null) {
            this.scaleView[0] = this.menu.findItem(R.id.action_low).isChecked();
            this.scaleView[1] = this.menu.findItem(R.id.action_medium).isChecked();
            this.scaleView[2] = this.menu.findItem(R.id.action_high).isChecked();
        }
    }

    /**
     * Pushes axisView into the four series items, so toggles made before a menu rebuild are
     * restored.
     */
    protected void onSetCheckedAxis() {
        if (this.menu != null) {
            this.menu.findItem(R.id.action_xaxis).setChecked(this.axisView[0]);
            this.menu.findItem(R.id.action_yaxis).setChecked(this.axisView[1]);
            this.menu.findItem(R.id.action_zaxis).setChecked(this.axisView[2]);
            this.menu.findItem(R.id.action_threshold).setChecked(this.axisView[3]);
        }
    }

    /**
     * Checks the first flagged speed item and sets sensorDelay to its CHOICE value; with no flag
     * set, both the menu and sensorDelay are left unchanged.
     */
    protected void onSetCheckedSpeed() {
        if (this.menu != null && this.lineChart != null) {
            if (this.speedView[0]) {
                this.menu.findItem(R.id.action_choice1).setChecked(true);
                this.sensorDelay = this.CHOICE1;
            } else if (this.speedView[1]) {
                this.menu.findItem(R.id.action_choice2).setChecked(true);
                this.sensorDelay = this.CHOICE2;
            } else if (this.speedView[2]) {
                this.menu.findItem(R.id.action_choice3).setChecked(true);
                this.sensorDelay = this.CHOICE3;
            } else if (this.speedView[3]) {
                this.menu.findItem(R.id.action_choice4).setChecked(true);
                this.sensorDelay = this.CHOICE4;
            } else if (this.speedView[4]) {
                this.menu.findItem(R.id.action_choice5).setChecked(true);
                this.sensorDelay = this.CHOICE5;
            }
        }
    }

    /**
     * Sets limit and the X axis maximum together, so the sweep fills the visible axis: with
     * SCALE2, points run from x = 0 to 119 under an axis maximum of 120.
     */
    protected void onSetCheckedScale() {
        if (this.menu != null && this.lineChart != null) {
            if (this.scaleView[0]) {
                this.menu.findItem(R.id.action_low).setChecked(true);
                this.limit = this.SCALE1;
                this.lineChart.getXAxis().setAxisMaximum(this.SCALE1);
            } else if (this.scaleView[1]) {
                this.menu.findItem(R.id.action_medium).setChecked(true);
                this.limit = this.SCALE2;
                this.lineChart.getXAxis().setAxisMaximum(this.SCALE2);
            } else if (this.scaleView[2]) {
                this.menu.findItem(R.id.action_high).setChecked(true);
                this.limit = this.SCALE3;
                this.lineChart.getXAxis().setAxisMaximum(this.SCALE3);
            }
        }
    }

    /**
     * Checking if the passed sensor service class is running and still available.
     * @param context context to check which service is running
     * @param serviceClass class to check if is running
     * @return is the service running or not
     */
    public static boolean isSensorServiceRunning(Context context, Class<?> serviceClass) {
        // Scans the list returned by getRunningServices and compares fully qualified class names;
        // it returns false when no entry matches.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    protected void onOverlayPermissionReceived() {
        // If the user denied the permission, show snack bar.
        if (!Settings.canDrawOverlays(this)) {
            this.showSnackBar(R.string.overlay_permission);
        } else {
            this.onRunInBackground();
        }
    }

    protected void onToggleLegendItemSelected() {
        if (this.lineChart != null) {
            // The legend starts disabled in onCreate, so the first tap shows it.
            this.lineChart.getLegend().setEnabled(!this.lineChart.getLegend().isEnabled());
        }
    }

    /**
     * Flips the check, removes or re-adds the data set, and records the state in axisView for the
     * next menu creation. The chart shows the change on the next sensor event, which calls
     * notifyDataSetChanged.
     */
    protected void onXaxisItemSelected(MenuItem item) {
        if (item.isChecked()) {
            item.setChecked(false);
            this.lineData.removeDataSet(this.lineDataSetX);
        } else {
            item.setChecked(true);
            this.lineData.addDataSet(this.lineDataSetX);
        }

        this.axisView[0] = item.isChecked();
    }

    protected void onYaxisItemSelected(MenuItem item) {
        if (item.isChecked()) {
            item.setChecked(false);
            this.lineData.removeDataSet(this.lineDataSetY);
        } else {
            item.setChecked(true);
            this.lineData.addDataSet(this.lineDataSetY);
        }

        this.axisView[1] = item.isChecked();
    }

    protected void onZaxisItemSelected(MenuItem item) {
        if (item.isChecked()) {
            item.setChecked(false);
            this.lineData.removeDataSet(this.lineDataSetZ);
        } else {
            item.setChecked(true);
            this.lineData.addDataSet(this.lineDataSetZ);
        }

        this.axisView[2] = item.isChecked();
    }

    /**
     * Moves both red lines together; re-adding them appends them after whichever axis sets are
     * currently shown.
     */
    protected void onThresholdItemSelected(MenuItem item) {
        if (item.isChecked()) {
            item.setChecked(false);
            this.lineData.removeDataSet(this.lineDataSetOffset);
            this.lineData.removeDataSet(this.lineDataSetOffsetMinus);
        } else {
            item.setChecked(true);
            this.lineData.addDataSet(this.lineDataSetOffset);
            this.lineData.addDataSet(this.lineDataSetOffsetMinus);
        }

        this.axisView[3] = item.isChecked();
    }

    protected void onBackgroundItemSelected() {
        // The overlay permission check applies only from API 23; below that, or when the
        // permission is already granted, the service is toggled at once.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // If the alerts is disabled in the settings, switch to background.
            if (this.getSharedPreferences().isMonitoringAlertsEnabled()) {
                // The settings screen is opened, and the flow resumes in onActivityResult under
                // OVERLAY_PERMISSION_REQUEST_CODE.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                this.startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                this.onRunInBackground();
            }
        } else {
            this.onRunInBackground();
        }
    }

    /**
     * The tapped item is checked first so getSpeedStatus reads it. onOptionsItemSelected then
     * re-registers the listener if sensorDelay changed.
     */
    protected void onSpeedChoiceItemSelected(MenuItem item) {
        item.setChecked(true);
        this.getSpeedStatus();
        this.onSetCheckedSpeed();
    }

    /**
     * The scale change ends with reset, which clears points from the old width and places the next
     * one at x = 0 under the new axis maximum.
     */
    protected void onScaleChoiceItemSelected(MenuItem item) {
        item.setChecked(true);
        this.getScaleStatus();
        this.onSetCheckedScale();
        this.reset();
    }
}
