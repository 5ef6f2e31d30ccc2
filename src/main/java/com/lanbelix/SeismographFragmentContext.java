/*
 * Holds the seismograph chart state: five series of at most LIMIT entries for the x, y and z
 * changes and the upper and lower threshold lines, plus speed, threshold and which series are
 * shown. getOrCreateLineData builds the LineDataSets once around the entry lists, and setEvent and
 * clear then change what is drawn by editing those lists. setEvent records the difference between
 * consecutive readings on each axis; clear re-adds the data sets by the current flags, empties the
 * lists and restarts at index 0. Chart objects and lists are transient: readObject gives back
 * empty lists, and getOrCreateLineData must rebuild the chart data.
 */
package com.lanbelix;

import android.content.Context;
import android.hardware.SensorEvent;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lanbelix.common.core.AppFragmentContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public final class SeismographFragmentContext extends AppFragmentContext {
    /**
     * Sampling periods in microseconds for SensorManager.registerListener; 0 asks for the fastest
     * rate, SPEED_SLOW of 240000 gives about 4 events per second.
     */
    public static final int SPEED_REALTIME = 0;
    public static final int SPEED_ULTRAFAST = 30000;
    public static final int SPEED_FAST = 60000;
    public static final int SPEED_NORMAL = 120000;
    public static final int SPEED_SLOW = 240000;

    /**
     * Samples kept per sweep before the series restart from x = 0.
     */
    private static final int LIMIT = 100;

    private transient LineData lineData;
    private transient LineDataSet xLineDataSet;
    private transient LineDataSet yLineDataSet;
    private transient LineDataSet zLineDataSet;
    private transient LineDataSet tLineDataSet;
    private transient LineDataSet ntLineDataSet;

    private transient ArrayList<Entry> xData = new ArrayList<>(LIMIT);
    private transient ArrayList<Entry> yData = new ArrayList<>(LIMIT);
    private transient ArrayList<Entry> zData = new ArrayList<>(LIMIT);
    private transient ArrayList<Entry> tData = new ArrayList<>(LIMIT);
    private transient ArrayList<Entry> ntData = new ArrayList<>(LIMIT);

    /**
     * x position of the next entry; runs from 0 up to LIMIT, when setEvent calls clear.
     */
    private int index;
    /**
     * Previous reading per axis; starting at 0 makes the first plotted value the negated first
     * reading.
     */
    private float fxAxis;
    private float fyAxis;
    private float fzAxis;
    private int speed;
    private float threshold;
    private int thresholdIndex;
    private boolean xAxis;
    private boolean yAxis;
    private boolean zAxis;
    private boolean tEnabled;

    /**
     * Deserialization runs neither the constructor nor field initializers, so the transient lists
     * would be null; they come back empty, and the data set fields stay null until
     * getOrCreateLineData runs.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        xData = new ArrayList<>(LIMIT);
        yData = new ArrayList<>(LIMIT);
        zData = new ArrayList<>(LIMIT);
        tData = new ArrayList<>(LIMIT);
        ntData = new ArrayList<>(LIMIT);
    }

    public SeismographFragmentContext() {
        index = 0;

        speed = SPEED_FAST;
        threshold = 0.6f;
        thresholdIndex = 0;

        fxAxis = 0.0f;
        fyAxis = 0.0f;
        fzAxis = 0.0f;

        xAxis = true;
        yAxis = true;
        zAxis = true;
        tEnabled = true;

        // Each list starts with 100 zero entries, the same Entry objects shared by all five, which
        // draw a flat line until clear empties them.
        for (int i = 0; i < LIMIT; i++) {
            Entry entry = new Entry(i, 0.0f);
            xData.add(entry);
            yData.add(entry);
            zData.add(entry);
            tData.add(entry);
            ntData.add(entry);
        }
    }

    /**
     * Needs getOrCreateLineData to have run first, since lineData is used directly. Removing and
     * re-adding keeps the order used when building: threshold pair first, then x, y and z.
     */
    public void clear() {
        lineData.removeDataSet(xLineDataSet);
        lineData.removeDataSet(yLineDataSet);
        lineData.removeDataSet(zLineDataSet);
        lineData.removeDataSet(tLineDataSet);
        lineData.removeDataSet(ntLineDataSet);

        if (hasT()) {
            lineData.addDataSet(tLineDataSet);
            lineData.addDataSet(ntLineDataSet);
        }

        if (hasXaxis()) lineData.addDataSet(xLineDataSet);
        if (hasYaxis()) lineData.addDataSet(yLineDataSet);
        if (hasZaxis()) lineData.addDataSet(zLineDataSet);

        xData.clear();
        yData.clear();
        zData.clear();
        tData.clear();
        ntData.clear();

        index = 0;
    }

    public boolean hasXaxis() {
        return xAxis;
    }

    public boolean hasYaxis() {
        return yAxis;
    }

    public boolean hasZaxis() {
        return zAxis;
    }

    public boolean hasT() {
        return tEnabled;
    }

    /**
     * True while fewer than LIMIT samples have been added since the last clear.
     */
    public boolean hasNext() {
        return index < LIMIT;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Example: previous x 0.2 and new x 0.5 add the value 0.2 - 0.5 = -0.3 at the current index.
     * Threshold lines get one entry per sample at plus and minus threshold, so a threshold change
     * shows only from that index on.
     */
    public void setEvent(SensorEvent event) {
        if (!hasNext()) clear();

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        xData.add(new Entry(index, fxAxis - x));
        yData.add(new Entry(index, fyAxis - y));
        zData.add(new Entry(index, fzAxis - z));
        tData.add(new Entry(index, threshold));
        ntData.add(new Entry(index, -threshold));

        fxAxis = event.values[0];
        fyAxis = event.values[1];
        fzAxis = event.values[2];

        index++;
    }

    public int getThresholdIndex() {
        return thresholdIndex;
    }

    public void setThreshold(int thresholdIndex) {
        // The index is mapped by SeismographServiceContext.toThreshold; the constructor's default
        // of 0.6 is replaced on the first call.
        this.threshold = SeismographServiceContext.toThreshold(thresholdIndex);
        this.thresholdIndex = thresholdIndex;
    }

    public void setXaxis(boolean xAxis) {
        this.xAxis = xAxis;
    }

    public void setYaxis(boolean yAxis) {
        this.yAxis = yAxis;
    }

    public void setZaxis(boolean zAxis) {
        this.zAxis = zAxis;
    }

    public void setT(boolean tEnabled) {
        this.tEnabled = tEnabled;
    }

    /**
     * Built only once; later calls return the same object even if the show flags have changed
     * since.
     */
    public LineData getOrCreateLineData(Context context) {
        if (lineData != null) return lineData;

        int dataSetColor1 = ContextCompat.getColor(context, R.color.chartCyan);
        int dataSetColor2 = ContextCompat.getColor(context, R.color.chartBlue);
        int dataSetColor3 = ContextCompat.getColor(context, R.color.chartGreen);
        // Both threshold lines share the same color.
        int thresholdColor = ContextCompat.getColor(context, R.color.chartRed);

        lineData = new LineData();

        if (hasT()) {
            tLineDataSet = createLineDataSet(tData, thresholdColor);
            ntLineDataSet = createLineDataSet(ntData, thresholdColor);

            lineData.addDataSet(tLineDataSet);
            lineData.addDataSet(ntLineDataSet);
        }

        if (hasXaxis()) {
            xLineDataSet = createLineDataSet(xData, dataSetColor1);
            lineData.addDataSet(xLineDataSet);
        }

        if (hasYaxis()) {
            yLineDataSet = createLineDataSet(yData, dataSetColor2);
            lineData.addDataSet(yLineDataSet);
        }

        if (hasZaxis()) {
            zLineDataSet = createLineDataSet(zData, dataSetColor3);
            lineData.addDataSet(zLineDataSet);
        }

        return lineData;
    }

    private LineDataSet createLineDataSet(ArrayList<Entry> values, int color) {
        // No label is needed, as the fragment disables the legend.
        String label = null;

        LineDataSet lineDataSet = new LineDataSet(values, label);
        lineDataSet.setLineWidth(3.0f);
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setValueTextSize(16.0f);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawVerticalHighlightIndicator(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(color);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setColor(color);
        // Bezier mode smooths the curve between samples, so peaks can look rounder than the raw
        // values.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        return lineDataSet;
    }
}
