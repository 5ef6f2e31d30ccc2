/*
 * Draws line data between its axes and highlights the nearest point on touch, without zoom or
 * animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's LineChart: a plain view that draws the lines it is given between
 * its axes and, on touch, highlights the nearest point and shows the marker there. It neither
 * zooms nor animates.
 */
public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	/**
	 * onDraw never draws the legend, even when enabled, unlike MPAndroidChart.
	 */
	private final Legend legend = new Legend();
	private final Matrix matrix = new Matrix();
	private final RectF content = new RectF();
	/**
	 * A new Description here has empty text, so nothing is drawn, unlike MPAndroidChart, whose
	 * default description shows a label text.
	 */
	private Description description = new Description();
	private LineData data;
	private MarkerView marker;
	private boolean drawMarkers = true;
	private String noDataText = "No chart data available.";
	private int noDataTextColor = Color.BLACK;
	private int maxVisibleValueCount = 100;
	private boolean drawGridBackground;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean touchEnabled = true;
	private boolean highlightPerTapEnabled = true;
	private boolean highlightPerDragEnabled = true;
	private Highlight highlight;
	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public void setMarker(MarkerView marker) {
		this.marker = marker;
	}

	public void setDrawMarkers(boolean drawMarkers) {
		this.drawMarkers = drawMarkers;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public void setNoDataTextColor(int noDataTextColor) {
		this.noDataTextColor = noDataTextColor;
	}

	/**
	 * Point labels are drawn only while the chart has fewer entries than this.
	 */
	public void setMaxVisibleValueCount(int maxVisibleValueCount) {
		this.maxVisibleValueCount = maxVisibleValueCount;
	}

	public void setDrawGridBackground(boolean drawGridBackground) {
		this.drawGridBackground = drawGridBackground;
	}

	public void setGridBackgroundColor(int gridBackgroundColor) {
		this.gridBackgroundColor = gridBackgroundColor;
	}

	/**
	 * The stand-in draws no border; accepted with no effect.
	 */
	public void setBorderColor(int borderColor) {
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setHighlightPerTapEnabled(boolean highlightPerTapEnabled) {
		this.highlightPerTapEnabled = highlightPerTapEnabled;
	}

	public void setHighlightPerDragEnabled(boolean highlightPerDragEnabled) {
		this.highlightPerDragEnabled = highlightPerDragEnabled;
	}

	/**
	 * The stand-in does not zoom; accepted with no effect.
	 */
	public void setPinchZoom(boolean pinchZoom) {
	}

	/**
	 * The stand-in does not zoom; accepted with no effect.
	 */
	public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
	}

	public void setData(LineData data) {
		this.data = data;
		this.highlight = null;
		invalidate();
	}

	/**
	 * Ranges are read from the data at every draw, so there is nothing to recompute here.
	 */
	public void notifyDataSetChanged() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float density = getResources().getDisplayMetrics().density;
		if (data == null || data.getEntryCount() == 0) {
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(noDataTextColor);
			paint.setTextSize(12.0f * density);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2.0f, getHeight() / 2.0f, paint);
			return;
		}
		layoutContent(density);
		if (drawGridBackground) {
			final Paint paint = new Paint();
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}
		xAxis.draw(canvas, content, matrix, xMin, xMax, density);
		axisLeft.draw(canvas, content, matrix, yMin, yMax, density);
		// The right axis is drawn over the left axis's range, unlike MPAndroidChart, where each y
		// axis takes its own range from the data sets that depend on it.
		axisRight.draw(canvas, content, matrix, yMin, yMax, density);
		canvas.save();
		canvas.clipRect(content);
		data.draw(canvas, matrix, content.bottom, density, data.getEntryCount() < maxVisibleValueCount);
		if (highlight != null) {
			data.drawHighlight(canvas, matrix, highlight, content, density);
		}
		canvas.restore();
		if (highlight != null && drawMarkers && marker != null) {
			final float[] point = {highlight.getX(), highlight.getY()};
			matrix.mapPoints(point);
			marker.draw(canvas, point[0], point[1]);
		}
		description.draw(canvas, content, density);
	}

	/**
	 * A tap (or, when enabled, a drag) highlights the nearest point.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null || data.getEntryCount() == 0) {
			return false;
		}
		final int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && highlightPerDragEnabled
				|| action == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
			layoutContent(getResources().getDisplayMetrics().density);
			highlight = data.getHighlight(matrix, event.getX(), event.getY());
			if (highlight != null && marker != null) {
				marker.refreshContent(data.getEntryForHighlight(highlight), highlight);
			}
			invalidate();
		}
		if (action == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/**
	 * Takes the ranges from the data and the axes' fixed ends (the left axis rules the y range;
	 * free y ends get 10 % room), leaves room for the labels and sets the value-to-pixel matrix.
	 */
	private void layoutContent(float density) {
		xMin = Float.isNaN(xAxis.getAxisMinimum()) ? data.getXMin() : xAxis.getAxisMinimum();
		xMax = Float.isNaN(xAxis.getAxisMaximum()) ? data.getXMax() : xAxis.getAxisMaximum();
		if (xMax <= xMin) {
			xMax = xMin + 1.0f;
		}
		final float room = (data.getYMax() - data.getYMin()) * 0.1f;
		yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() - room : axisLeft.getAxisMinimum();
		yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() + room : axisLeft.getAxisMaximum();
		if (yMax <= yMin) {
			yMax = yMin + 1.0f;
		}
		final float margin = 8.0f * density;
		final float labels = xAxis.getRequiredHeight(density);
		final boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		content.set(margin + axisLeft.getRequiredWidth(yMin, yMax, density),
				margin + (bottom ? 0.0f : labels),
				getWidth() - margin - axisRight.getRequiredWidth(yMin, yMax, density),
				getHeight() - margin - (bottom ? labels : 0.0f));
		final float scaleX = content.width() / (xMax - xMin);
		final float scaleY = content.height() / (yMax - yMin);
		matrix.setScale(scaleX, -scaleY);
		matrix.postTranslate(content.left - xMin * scaleX, content.bottom + yMin * scaleY);
	}
}
