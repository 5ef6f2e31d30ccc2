/*
 * Fills in and places a chart popup that shows two lines of text for the highlighted entry. The
 * chart library calls refreshContent to set the text from the entry's x and y, then calls draw to
 * paint the popup at the touch point. The days array and the average flag, both set at
 * construction, choose among four layouts: x as a day name or a number, and y as an exact float or
 * a whole number.
 */
package com.talvetor.xhafe.earthquakepro.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

@SuppressLint("ViewConstructor")
public class CustomMarker extends MarkerView {

    private boolean average = false;
    private String[] days;

    /**
     * These initializers run after the super constructor has inflated the layout, so each lookup
     * searches the views of layoutResourceId.
     */
    private TextView firstLineTitle = (TextView) findViewById(R.id.firstLineTitle);
    private TextView firstLine = (TextView) findViewById(R.id.firstLine);
    private TextView secondLineTitle = (TextView) findViewById(R.id.secondLineTitle);
    private TextView secondLine = (TextView) findViewById(R.id.secondLine);

    public CustomMarker(Context context, int layoutResourceId, String[] days) {
        super(context, layoutResourceId);
        this.days = days;
    }

    public CustomMarker(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    public CustomMarker(Context context, int layoutResourceId, boolean average) {
        super(context, layoutResourceId);
        this.average = average;
    }

    public CustomMarker(Context context, int layoutResourceId, String[] days, boolean average) {
        super(context, layoutResourceId);
        this.days = days;
        this.average = average;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (days != null && average) {
            firstLineTitle.setVisibility(GONE);
            // The x value is cut to an index, so x 2.7 shows days[2], and x must fall within the
            // array.
            firstLine.setText(days[(int) e.getX()]);

            secondLineTitle.setText(R.string.marker_avg);
            // An average keeps its fraction, so 3.5 shows as "3.5", while the branches without the
            // average flag cut y to an int.
            secondLine.setText(String.valueOf(e.getY()));

        } else if (days != null) {
            firstLineTitle.setVisibility(GONE);
            firstLine.setText(days[(int) e.getX()]);

            secondLine.setText(String.valueOf((int) e.getY()));

        } else if (average) {
            firstLine.setText(String.valueOf((int) e.getX()));

            secondLineTitle.setText(R.string.marker_avg);
            secondLine.setText(String.valueOf(e.getY()));

        } else {
            firstLine.setText(String.valueOf((int) e.getX()));
            secondLine.setText(String.valueOf((int) e.getY()));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // Keep the marker inside the canvas bounds
        if(posX > width - getWidth()) {
            posX = width - getWidth();
        }

        if(posY > height - getHeight()) {
            posY = height - getHeight();
        }

        canvas.translate(posX, posY);
        draw(canvas);
        // Undoing the translation returns the canvas to the state the chart expects for its later
        // drawing.
        canvas.translate(-posX, -posY);
    }
}
