package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's MarkerView: a layout the chart draws at the highlighted point.
 */
public class MarkerView extends FrameLayout {
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	/**
	 * Called when a point is highlighted; subclasses set their texts first, then call this, which
	 * measures and lays the view out at its own size.
	 */
	public void refreshContent(Entry e, Highlight highlight) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Draws the view with its top left corner at (posX, posY).
	 */
	public void draw(Canvas canvas, float posX, float posY) {
		canvas.translate(posX, posY);
		draw(canvas);
		canvas.translate(-posX, -posY);
	}
}
