package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's AxisBase: what an axis shows (labels, grid lines, axis line) and
 * the fixed ends of its range, if set.
 */
public abstract class AxisBase extends ComponentBase {
	protected ValueFormatter valueFormatter = new ValueFormatter() {
	};
	protected boolean drawGridLines = true;
	protected int gridColor = Color.GRAY;
	protected float gridLineWidth = 1.0f;
	protected boolean drawAxisLine = true;
	protected boolean drawLabels = true;
	private float axisMinimum = Float.NaN;
	private float axisMaximum = Float.NaN;

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	/**
	 * In dp.
	 */
	public void setGridLineWidth(float gridLineWidth) {
		this.gridLineWidth = gridLineWidth;
	}

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public void setAxisMinimum(float axisMinimum) {
		this.axisMinimum = axisMinimum;
	}

	public void setAxisMaximum(float axisMaximum) {
		this.axisMaximum = axisMaximum;
	}

	/**
	 * The fixed lower end of the range, or NaN when the chart takes it from the data.
	 */
	public float getAxisMinimum() {
		return axisMinimum;
	}

	/**
	 * The fixed upper end of the range, or NaN when the chart takes it from the data.
	 */
	public float getAxisMaximum() {
		return axisMaximum;
	}

	protected Paint createLinePaint(int color, float width) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	/**
	 * Label values from min to max at a round step (1, 2 or 5 times a power of ten), about six of
	 * them; all lie within the range.
	 */
	protected ArrayList<Float> getLabelValues(float min, float max) {
		final ArrayList<Float> values = new ArrayList<>();
		final double range = max - min;
		if (!(range > 0.0)) {
			values.add(min);
			return values;
		}
		final double rough = range / 6.0;
		final double power = Math.pow(10.0, Math.floor(Math.log10(rough)));
		final double fraction = rough / power;
		final double step = (fraction <= 1.0 ? 1.0 : fraction <= 2.0 ? 2.0 : fraction <= 5.0 ? 5.0 : 10.0) * power;
		for (double value = Math.ceil(min / step) * step; value <= max + step * 1e-6; value += step) {
			values.add((float) Math.min(value, max));
		}
		return values;
	}
}
