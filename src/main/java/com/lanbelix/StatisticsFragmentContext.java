/*
 * Holds what the statistics charts read: the order of the seven chart view types, date labels for
 * the last seven days, the latest chart task result, the chart interaction and drawing flags, and
 * the list scroll state. The view-type order can be written as a comma-separated string and parsed
 * back, which StatisticsFragment uses to store it in App settings. Option gathers fixed chart
 * style constants.
 */
package com.lanbelix;

import android.os.Parcelable;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.DateManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Data container for {@link com.lanbelix.StatisticsFragment}.
 */
public final class StatisticsFragmentContext extends AppFragmentContext {

    /**
     * Default order with one entry per chart; its length also sizes both label arrays. The array
     * is final, but setViewTypes overwrites its entries in place.
     */
    private final int[] viewTypes = {
            StatisticsFragmentViewHolderFactory.TYPE_EVENTS_DAY,
            StatisticsFragmentViewHolderFactory.TYPE_EVENTS_WEEK,
            StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_DAY,
            StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_WEEK,
            StatisticsFragmentViewHolderFactory.TYPE_DEPTH_DAY,
            StatisticsFragmentViewHolderFactory.TYPE_DEPTH_WEEK,
            StatisticsFragmentViewHolderFactory.TYPE_SEISMOGRAPH_DAY
    };
    /**
     * Index 0 holds the day six days ago and the last index holds today, as filled by the
     * constructor.
     */
    private final String[] timestampsDmmmYyyy = new String[viewTypes.length];
    private final String[] timestampsEee = new String[viewTypes.length];
    /**
     * Transient, so the saved-instance bundle in StatisticsActivity carries no scroll position; it
     * lasts only as long as this object.
     */
    private transient Parcelable layoutManagerState;
    private StatisticsFragmentTaskResult statisticsFragmentTaskResult;
    /**
     * All flags start false; StatisticsActivity sets each one from App settings.
     */
    private boolean canZoom = false;
    private boolean canTouch = false;
    private boolean canDoubleTap = false;
    private boolean hasBothAxis = false;
    private boolean hasVerticalLines = false;
    private boolean hasHorizontalLines = false;
    private boolean hasPoints = false;
    private boolean hasRoundedLines = false;
    private boolean isFilled = false;

    public StatisticsFragmentContext() {
        // Walks from the last index down, stepping the calendar back one day each time: with 7
        // entries index 6 gets today and index 0 six days earlier. Labels use the patterns d MMM
        // yyyy and EEE and are fixed at construction.
        final Calendar calendar = Calendar.getInstance();
        for (int i = this.timestampsDmmmYyyy.length - 1; i >= 0; i--) {
            final Date date = calendar.getTime();
            this.timestampsDmmmYyyy[i] = DateManager.getStringFromDate("d MMM yyyy", date);
            this.timestampsEee[i] = DateManager.getStringFromDate("EEE", date);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    public int[] getViewTypes() {
        return viewTypes;
    }

    public String getViewTypesString() {
        // Every id is followed by a comma, the last included: values 4 and 5 give "4,5,".
        // String.split drops the trailing empty part, so setViewTypes reads the same values back.
        final StringBuilder stringBuilder = new StringBuilder();
        for (final int viewType : viewTypes) {
            stringBuilder.append(viewType).append(",");
        }
        return stringBuilder.toString();
    }

    public void setViewTypes(final String string) {
        // Entries are copied by position: fewer parts leave the remaining entries unchanged, more
        // than seven throw ArrayIndexOutOfBoundsException, and an empty or non-numeric part throws
        // NumberFormatException.
        final String[] strings = string.split(",");
        for (int i = 0; i < strings.length; i++) {
            viewTypes[i] = Integer.parseInt(strings[i]);
        }
    }

    public boolean hasTimestampsDmmmYyyy() {
        return timestampsDmmmYyyy != null;
    }

    public String[] getTimestampsDmmmYyyy() {
        return timestampsDmmmYyyy;
    }

    public String[] getTimestampsEee() {
        return timestampsEee;
    }

    public boolean canZoom() {
        return canZoom;
    }

    public void setZoom(final boolean zoom) {
        this.canZoom = zoom;
    }

    public boolean canTouch() {
        return this.canTouch;
    }

    public void setTouch(final boolean touch) {
        this.canTouch = touch;
    }

    public boolean canDoubleTap() {
        return this.canDoubleTap;
    }

    public void setDoubleTap(final boolean doubleTap) {
        this.canDoubleTap = doubleTap;
    }

    public boolean hasBothAxis() {
        return this.hasBothAxis;
    }

    public void setBothAxis(final boolean bothAxis) {
        this.hasBothAxis = bothAxis;
    }

    public boolean hasVerticalLines() {
        return this.hasVerticalLines;
    }

    public void setVerticalLines(final boolean verticalLines) {
        this.hasVerticalLines = verticalLines;
    }

    public boolean hasHorizontalLines() {
        return this.hasHorizontalLines;
    }

    public void setHorizontalLines(final boolean horizontalLines) {
        this.hasHorizontalLines = horizontalLines;
    }

    public boolean hasPoints() {
        return this.hasPoints;
    }

    public void setPoints(final boolean points) {
        this.hasPoints = points;
    }

    public boolean hasRoundedLines() {
        return this.hasRoundedLines;
    }

    public void setRoundedLines(final boolean roundedLines) {
        this.hasRoundedLines = roundedLines;
    }

    public boolean isFilled() {
        return this.isFilled;
    }

    public void setFilled(final boolean filled) {
        this.isFilled = filled;
    }

    /**
     * The adapter checks this before counting rows; null means the list shows no rows.
     */
    public boolean hasStatisticsFragmentChartTaskResult() {
        return statisticsFragmentTaskResult != null;
    }

    public StatisticsFragmentTaskResult getStatisticsFragmentChartTaskResult() {
        return statisticsFragmentTaskResult;
    }

    public void setStatisticsFragmentChartTaskResult(final StatisticsFragmentTaskResult statisticsFragmentTaskResult) {
        this.statisticsFragmentTaskResult = statisticsFragmentTaskResult;
    }

    public Parcelable getLayoutManagerState() {
        return layoutManagerState;
    }

    public void setLayoutManagerState(final Parcelable layoutManagerState) {
        this.layoutManagerState = layoutManagerState;
    }

    /**
     * This class defines default chart options.
     */
    public static final class Option {

        public static final boolean DRAW_GRID_BACKGROUND = true;
        public static final int GRID_BACKGROUND_COLOR = 128;
        public static final int BORDER_COLOR = 255;
        public static final float GRID_WIDTH = 1f;
        public static final float TEXT_SIZE = 12f;
        public static final boolean DRAG_ENABLED = false;
        public static final boolean TAP_ENABLED = true;
        public static final boolean AXIS_ENABLED = true;
        public static final boolean DRAW_LABELS = true;
        public static final boolean DRAW_AXIS_LINE = false;
        public static final boolean DRAW_MARKERS = true;
    }
}
