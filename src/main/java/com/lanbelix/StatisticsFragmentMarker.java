/*
 * Chart pop-up for the statistics charts. refreshContent fills two text lines from the touched
 * entry: the first shows either a day label or x cast to int, and the second shows y either cast
 * to int or with decimals, as chosen by the kind given to the constructor. draw keeps the pop-up
 * inside the canvas.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class StatisticsFragmentMarker extends MarkerView {

    protected boolean average = false;
    protected String[] days;
    protected final TextView
            firstLineTitle = findViewById(R.id.firstLineTitleTextView),
            firstLine = findViewById(R.id.firstLineTextView),
            secondLineTitle = findViewById(R.id.secondLineTitleTextView),
            secondLine = findViewById(R.id.secondLineTextView);

    /**
     * @param kind 0 shows x and y as integers, 1 keeps y's decimals, 2 shows the day of x, 3 both
     */
    public StatisticsFragmentMarker(Context context, int layoutResource, int kind, StatisticsFragmentContext statisticsFragmentContext) {
        super(context, layoutResource);
        // Kind 1 gives average only, 2 gives days only, and 3 gives both; 0 gives neither.
        this.average = kind == 1 || kind == 3;
        if (kind >= 2)
            this.days = statisticsFragmentContext.getTimestampsDmmmYyyy();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if ((days != null) && average) {

            firstLineTitle.setVisibility(View.GONE);
            // x is used as an index into the day labels, so an entry at x 2.0 shows days[2]; x
            // must lie within the array.
            firstLine.setText(days[(int) e.getX()]);
            secondLineTitle.setText(R.string.average);
            secondLine.setText(String.valueOf(e.getY()));
        } else if (days != null) {

            firstLineTitle.setVisibility(View.GONE);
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

        // Called after the texts are set, so MarkerView measures and lays out the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        final int height = canvas.getHeight();
        final int width = canvas.getWidth();

        // Keeps the right edge on the canvas: a 1000-wide canvas and a 200-wide marker at posX 900
        // draws at 800.
        if (posX > width - getWidth())
            posX = width - getWidth();

        // Keeps the bottom edge on the canvas in the same way.
        if (posY > height - getHeight())
            posY = height - getHeight();

        // Shifts the canvas, draws the view itself, then shifts back so later chart drawing keeps
        // its origin.
        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }


}
