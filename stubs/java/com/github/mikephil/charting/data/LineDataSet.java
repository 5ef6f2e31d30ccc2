/*
 * Holds one line's entry list and look, and draws it: entries are mapped to pixels through the
 * matrix, then fill, line, circles and labels are painted, and a highlight gets crosshair lines.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet: one line of a chart and how it is drawn. It keeps the
 * given list itself, so entries added to that list later are drawn at the next draw.
 */
public class LineDataSet {
	/**
	 * Only two of the library's four modes exist here; it also has STEPPED and CUBIC_BEZIER.
	 */
	public enum Mode {
		LINEAR, HORIZONTAL_BEZIER
	}

	final List<Entry> values;
	private int color = Color.rgb(64, 128, 192);
	private float lineWidth = 1.0f;
	private Mode mode = Mode.LINEAR;
	private boolean drawFilled;
	private int fillColor = Color.rgb(64, 128, 192);
	private int fillAlpha = 85;
	private boolean drawCircles = true;
	private int circleColor = Color.rgb(64, 128, 192);
	private float circleRadius = 4.0f;
	private boolean drawCircleHole = true;
	private float circleHoleRadius = 2.0f;
	private float valueTextSize = 10.0f;
	private ValueFormatter valueFormatter = new ValueFormatter() {
	};
	boolean highlightEnabled = true;
	private boolean drawVerticalHighlightIndicator = true;
	private boolean drawHorizontalHighlightIndicator = true;
	private int highLightColor = Color.rgb(255, 187, 115);
	private float highlightLineWidth = 0.5f;

	/**
	 * The label would only show in a legend, which the stand-in chart does not draw.
	 */
	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * In dp, as are the other sizes below.
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setDrawFilled(boolean drawFilled) {
		this.drawFilled = drawFilled;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * 0 (clear) to 255 (opaque).
	 */
	public void setFillAlpha(int fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	public void setDrawCircles(boolean drawCircles) {
		this.drawCircles = drawCircles;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleRadius(float circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setDrawCircleHole(boolean drawCircleHole) {
		this.drawCircleHole = drawCircleHole;
	}

	public void setCircleHoleRadius(float circleHoleRadius) {
		this.circleHoleRadius = circleHoleRadius;
	}

	public void setValueTextSize(float valueTextSize) {
		this.valueTextSize = valueTextSize;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	public void setDrawVerticalHighlightIndicator(boolean enabled) {
		this.drawVerticalHighlightIndicator = enabled;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		this.drawHorizontalHighlightIndicator = enabled;
	}

	public void setHighLightColor(int highLightColor) {
		this.highLightColor = highLightColor;
	}

	public void setHighlightLineWidth(float highlightLineWidth) {
		this.highlightLineWidth = highlightLineWidth;
	}

	/**
	 * Draws the fill (down to fillBottom, in px), the line, the point circles and, when drawValues,
	 * the point labels. matrix maps chart values to pixels.
	 */
	void draw(Canvas canvas, Matrix matrix, float fillBottom, float density, boolean drawValues) {
		if (values.isEmpty()) {
			return;
		}
		final float[] points = new float[values.size() * 2];
		for (int i = 0; i < values.size(); i++) {
			points[2 * i] = values.get(i).getX();
			points[2 * i + 1] = values.get(i).getY();
		}
		matrix.mapPoints(points);
		final Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			if (mode == Mode.HORIZONTAL_BEZIER) {
				final float middleX = (points[i - 2] + points[i]) / 2.0f;
				path.cubicTo(middleX, points[i - 1], middleX, points[i + 1], points[i], points[i + 1]);
			} else {
				path.lineTo(points[i], points[i + 1]);
			}
		}
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (drawFilled) {
			final Path fill = new Path(path);
			fill.lineTo(points[points.length - 2], fillBottom);
			fill.lineTo(points[0], fillBottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor((fillAlpha << 24) | (fillColor & 0xFFFFFF));
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth * density);
		paint.setColor(color);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(valueTextSize * density);
		for (int i = 0; i < values.size(); i++) {
			final float x = points[2 * i];
			final float y = points[2 * i + 1];
			if (drawCircles) {
				paint.setColor(circleColor);
				canvas.drawCircle(x, y, circleRadius * density, paint);
				if (drawCircleHole) {
					// The hole is always white here, which is the library's default, because no
					// hole colour can be set.
					paint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, circleHoleRadius * density, paint);
				}
			}
			if (drawValues) {
				// Labels are always black here, the library's default value colour, since no value
				// colour can be set.
				paint.setColor(Color.BLACK);
				canvas.drawText(valueFormatter.getPointLabel(values.get(i)), x, y - (circleRadius + 4.0f) * density, paint);
			}
		}
	}

	void drawHighlight(Canvas canvas, Matrix matrix, Highlight highlight, RectF content, float density) {
		final float[] point = {highlight.getX(), highlight.getY()};
		matrix.mapPoints(point);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(highLightColor);
		paint.setStrokeWidth(highlightLineWidth * density);
		if (drawVerticalHighlightIndicator) {
			canvas.drawLine(point[0], content.top, point[0], content.bottom, paint);
		}
		if (drawHorizontalHighlightIndicator) {
			canvas.drawLine(content.left, point[1], content.right, point[1], paint);
		}
	}
}
