/*
 * Fills in and positions the popup a chart shows for a selected entry. The constructor options
 * days and average choose one of four text layouts in refreshContent. draw moves the popup back
 * inside the canvas if it would run past the right or bottom edge.
 */
package com.talvetor.xhafe.earthquakepro.markers;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class CustomMarker extends MarkerView {
    /**
     * Labels indexed by an entry's x value; when null, x is shown as a number.
     */
    private String[] days;
    /**
     * When true, the y value is shown unrounded under the average title.
     */
    private boolean average = false;
    private final TextView firstLineTitle, firstLine, secondLineTitle, secondLine;

    /**
     * Every constructor looks up the same four text views, so the given layout must contain all
     * four ids.
     */
    public CustomMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
    }

    public CustomMarker(Context context, int layoutResource, boolean average) {
        super(context, layoutResource);
        this.average = average;
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
    }

    public CustomMarker(Context context, int layoutResource, String[] days) {
        super(context, layoutResource);
        this.days = days;
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
    }

    public CustomMarker(Context context, int layoutResource, String[] days, boolean average) {
        super(context, layoutResource);
        this.days = days;
        this.average = average;
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
    }


    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // With days, x is truncated to an int and used as an index, so it must fall within the
        // array; an x of 2.7 shows days[2]. In both days cases the first line's title is hidden.
        // Without average, y is cast to an int, so 4.9 shows as 4.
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
        // The superclass call comes after the texts are set, so the marker is measured with its
        // new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        // keep the marker inside the canvas
        if (posx > width - getWidth()) posx = width - getWidth();
        // Only the right and bottom edges are clamped. With a canvas 1000 pixels wide and a marker
        // 200 pixels wide, posx 900 becomes 800, while a negative posx is left unchanged.
        if (posy > height - getHeight()) posy = height - getHeight();
        canvas.translate(posx, posy);
        draw(canvas);
        // Translating back restores the canvas for whatever the chart draws next.
        canvas.translate(-posx, -posy);
    }
}
