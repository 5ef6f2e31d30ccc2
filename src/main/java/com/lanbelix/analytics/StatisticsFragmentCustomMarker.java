/*
 * Chart popup shown for a tapped point, with two label-value rows. Four constructors choose
 * whether x is shown as a number or through a date array, and whether y keeps its decimals.
 * refreshContent writes the texts, then lets the base class re-measure. draw keeps the popup from
 * spilling past the canvas's right and bottom edges.
 */
package com.lanbelix.analytics;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.lanbelix.R;

public class StatisticsFragmentCustomMarker extends MarkerView {

    protected final TextView firstLineTitle;
    protected final TextView firstLine;
    protected final TextView secondLineTitle;
    protected final TextView secondLine;
    /**
     * When set, indexed by the entry's truncated x, so it must hold one string per x position.
     */
    protected String[] days;
    /**
     * When true, y is shown as a float under an average title; otherwise y is cut to an int.
     */
    protected boolean average = false;

    public StatisticsFragmentCustomMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitleTextView);
        firstLine = findViewById(R.id.firstLineTextView);
        secondLineTitle = findViewById(R.id.secondLineTitleTextView);
        secondLine = findViewById(R.id.secondLineTextView);
    }

    public StatisticsFragmentCustomMarker(Context context, int layoutResource, boolean average) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitleTextView);
        firstLine = findViewById(R.id.firstLineTextView);
        secondLineTitle = findViewById(R.id.secondLineTitleTextView);
        secondLine = findViewById(R.id.secondLineTextView);
        this.average = average;
    }

    public StatisticsFragmentCustomMarker(Context context, int layoutResource, String[] days) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitleTextView);
        firstLine = findViewById(R.id.firstLineTextView);
        secondLineTitle = findViewById(R.id.secondLineTitleTextView);
        secondLine = findViewById(R.id.secondLineTextView);
        this.days = days;
    }

    public StatisticsFragmentCustomMarker(Context context, int layoutResource, String[] days, boolean average) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitleTextView);
        firstLine = findViewById(R.id.firstLineTextView);
        secondLineTitle = findViewById(R.id.secondLineTitleTextView);
        secondLine = findViewById(R.id.secondLineTextView);
        this.days = days;
        this.average = average;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // In date modes the first title is hidden, since the date needs no caption.
        if (days != null && average) {
            firstLineTitle.setVisibility(GONE);
            firstLine.setText(days[(int) e.getX()]);
            secondLineTitle.setText(R.string.average);
            secondLine.setText(String.valueOf(e.getY()));
        } else if (days != null) {
            firstLineTitle.setVisibility(GONE);
            firstLine.setText(days[(int) e.getX()]);
            secondLine.setText(String.valueOf((int) e.getY()));
        } else if (average) {
            firstLine.setText(String.valueOf((int) e.getX()));
            secondLineTitle.setText(R.string.average);
            secondLine.setText(String.valueOf(e.getY()));
        } else {
            firstLine.setText(String.valueOf((int) e.getX()));
            secondLine.setText(String.valueOf((int) e.getY()));
        }
        // Called after the texts change so the base class measures the popup with its new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();

        // Shifts the popup left or up when it would overflow; on a 1000-wide canvas a 200-wide
        // marker at x 900 is drawn at 800.
        if (posX > (canvasWidth - getWidth())) {
            posX = canvasWidth - getWidth();
        }

        if (posY > (canvasHeight - getHeight())) {
            posY = canvasHeight - getHeight();
        }

        // The translation is undone after drawing so later chart drawing is not offset.
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }
}
