package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's Description: a text drawn in the lower right corner of the chart.
 */
public final class Description extends ComponentBase {
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public void draw(Canvas canvas, RectF content, float density) {
		if (enabled && text != null && !text.isEmpty()) {
			canvas.drawText(text, content.right - 4.0f * density, content.bottom - 4.0f * density, createTextPaint(density, Paint.Align.RIGHT));
		}
	}
}
