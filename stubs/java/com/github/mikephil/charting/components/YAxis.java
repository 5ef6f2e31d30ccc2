package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's YAxis: a vertical axis on the left or right of the plot.
 */
public final class YAxis extends AxisBase {
	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency side;

	public YAxis(AxisDependency side) {
		this.side = side;
	}

	/**
	 * Width (px) the labels of [min, max] need beside the plot.
	 */
	public float getRequiredWidth(float min, float max, float density) {
		if (!enabled || !drawLabels) {
			return 0.0f;
		}
		final Paint textPaint = createTextPaint(density, Paint.Align.LEFT);
		float width = 0.0f;
		for (float value : getLabelValues(min, max)) {
			width = Math.max(width, textPaint.measureText(valueFormatter.getFormattedValue(value)));
		}
		return width + 8.0f * density;
	}

	/**
	 * Draws the grid lines, axis line and labels of [min, max]; matrix maps chart values to pixels.
	 */
	public void draw(Canvas canvas, RectF content, Matrix matrix, float min, float max, float density) {
		if (!enabled) {
			return;
		}
		final boolean left = side == AxisDependency.LEFT;
		final Paint gridPaint = createLinePaint(gridColor, gridLineWidth * density);
		final Paint textPaint = createTextPaint(density, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		final float edge = left ? content.left : content.right;
		final float textX = left ? content.left - 4.0f * density : content.right + 4.0f * density;
		for (float value : getLabelValues(min, max)) {
			final float[] point = {0.0f, value};
			matrix.mapPoints(point);
			if (drawGridLines) {
				canvas.drawLine(content.left, point[1], content.right, point[1], gridPaint);
			}
			if (drawLabels) {
				canvas.drawText(valueFormatter.getFormattedValue(value), textX, point[1] + textPaint.getTextSize() / 3.0f, textPaint);
			}
		}
		if (drawAxisLine) {
			canvas.drawLine(edge, content.top, edge, content.bottom, createLinePaint(gridColor, density));
		}
	}
}
