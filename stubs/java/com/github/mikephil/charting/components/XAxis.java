package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's XAxis: the horizontal axis, labelled above or below the plot.
 */
public final class XAxis extends AxisBase {
	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/**
	 * Height (px) the labels need beside the plot.
	 */
	public float getRequiredHeight(float density) {
		return enabled && drawLabels ? (textSize + 8.0f) * density : 0.0f;
	}

	/**
	 * Draws the grid lines, axis line and labels of [min, max]; matrix maps chart values to pixels.
	 */
	public void draw(Canvas canvas, RectF content, Matrix matrix, float min, float max, float density) {
		if (!enabled) {
			return;
		}
		final Paint gridPaint = createLinePaint(gridColor, gridLineWidth * density);
		final Paint textPaint = createTextPaint(density, Paint.Align.CENTER);
		final boolean bottom = position == XAxisPosition.BOTTOM;
		final float edge = bottom ? content.bottom : content.top;
		final float textY = bottom ? content.bottom + (textSize + 4.0f) * density : content.top - 4.0f * density;
		for (float value : getLabelValues(min, max)) {
			final float[] point = {value, 0.0f};
			matrix.mapPoints(point);
			if (drawGridLines) {
				canvas.drawLine(point[0], content.top, point[0], content.bottom, gridPaint);
			}
			if (drawLabels) {
				canvas.drawText(valueFormatter.getFormattedValue(value), point[0], textY, textPaint);
			}
		}
		if (drawAxisLine) {
			canvas.drawLine(content.left, edge, content.right, edge, createLinePaint(gridColor, density));
		}
	}
}
