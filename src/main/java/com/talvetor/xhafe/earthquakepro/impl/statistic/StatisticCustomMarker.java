/*
 * Renders a chart marker popup that shows the highlighted entry's x and y values in two text lines
 * and keeps the popup inside the chart canvas. The constructors fix a mode for the life of the
 * marker: an optional days array turns x into a label looked up by index, and an average flag
 * shows y with its fraction under an average title instead of cut to an integer. refreshContent
 * fills the text views for the current entry before the base class lays the marker out, and draw
 * clamps the position before drawing.
 */
package com.talvetor.xhafe.earthquakepro.impl.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class StatisticCustomMarker extends MarkerView {
    private final TextView firstLineTitle;
    private final TextView firstLine;
    private final TextView secondLineTitle;
    private final TextView secondLine;
    /**
     * Labels indexed by the entry's x value; null means x is shown as a number instead.
     */
    private String[] days;
    /**
     * When true, y is shown with its fraction and the second title is set to the average string.
     */
    private boolean average = false;

    public StatisticCustomMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
    }

    public StatisticCustomMarker(Context context, int layoutResource, boolean average) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
        this.average = average;
    }

    public StatisticCustomMarker(Context context, int layoutResource, String[] days) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
        this.days = days;
    }

    public StatisticCustomMarker(Context context, int layoutResource, String[] days, boolean average) {
        super(context, layoutResource);
        firstLineTitle = findViewById(R.id.firstLineTitle);
        firstLine = findViewById(R.id.firstLine);
        secondLineTitle = findViewById(R.id.secondLineTitle);
        secondLine = findViewById(R.id.secondLine);
        this.days = days;
        this.average = average;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Four cases from the two options. With days, the truncated x is used as an index: x = 3.0
        // shows days[3], x = 2.7 shows days[2], and x at or past days.length throws.
        if (days != null && average) {
            // Hidden in both days modes; since days and average never change after construction,
            // no branch needs to make it visible again.
            firstLineTitle.setVisibility(View.GONE);
            firstLine.setText(days[(int) e.getX()]);
            secondLineTitle.setText(R.string.average);
            secondLine.setText(String.valueOf(e.getY()));
        } else if (days != null) {
            firstLineTitle.setVisibility(View.GONE);
            firstLine.setText(days[(int) e.getX()]);
            // Without average, y is cast to int, so 4.9 shows as 4, not 5.
            secondLine.setText(String.valueOf((int) e.getY()));
        } else if (average) {
            firstLine.setText(String.valueOf((int) e.getX()));
            secondLineTitle.setText(R.string.average);
            secondLine.setText(String.valueOf(e.getY()));
        } else {
            firstLine.setText(String.valueOf((int) e.getX()));
            secondLine.setText(String.valueOf((int) e.getY()));
        }

        // Called after the text is set so the base class measures and lays out the marker with the
        // new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // Keeps the right and bottom edges on the canvas: with canvas width 500 and marker width
        // 120, a posX of 450 becomes 380. Left and top are not clamped, so negative positions pass
        // through.
        if (posX > width - getWidth())
            posX = width - getWidth();
        if (posY > height - getHeight())
            posY = height - getHeight();
        // Translate, draw the view at the origin, then undo the translation so later drawing on
        // the shared canvas is not shifted.
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }
}
