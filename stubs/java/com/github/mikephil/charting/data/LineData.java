/*
 * Keeps line data sets in order and scans every entry for counts, ranges and the touched point.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's LineData: the data sets of a line chart, drawn in the order added.
 * Ranges are read from the entries each time, so changes to the entry lists need no notice.
 */
public class LineData {
	private final ArrayList<LineDataSet> dataSets = new ArrayList<>();

	public void addDataSet(LineDataSet dataSet) {
		dataSets.add(dataSet);
	}

	public boolean removeDataSet(LineDataSet dataSet) {
		return dataSets.remove(dataSet);
	}

	public int getEntryCount() {
		int count = 0;
		for (LineDataSet dataSet : dataSets) {
			count += dataSet.values.size();
		}
		return count;
	}

	public float getXMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet dataSet : dataSets) {
			for (Entry entry : dataSet.values) {
				min = Math.min(min, entry.getX());
			}
		}
		return min;
	}

	public float getXMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet dataSet : dataSets) {
			for (Entry entry : dataSet.values) {
				max = Math.max(max, entry.getX());
			}
		}
		return max;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet dataSet : dataSets) {
			for (Entry entry : dataSet.values) {
				min = Math.min(min, entry.getY());
			}
		}
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet dataSet : dataSets) {
			for (Entry entry : dataSet.values) {
				max = Math.max(max, entry.getY());
			}
		}
		return max;
	}

	/**
	 * The point of a highlightable data set drawn nearest to the pixel (x, y), or null.
	 */
	public Highlight getHighlight(Matrix matrix, float x, float y) {
		Highlight nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < dataSets.size(); i++) {
			if (!dataSets.get(i).highlightEnabled) {
				continue;
			}
			for (Entry entry : dataSets.get(i).values) {
				final float[] point = {entry.getX(), entry.getY()};
				matrix.mapPoints(point);
				final double distance = Math.hypot(point[0] - x, point[1] - y);
				if (distance < best) {
					best = distance;
					nearest = new Highlight(entry.getX(), entry.getY(), i);
				}
			}
		}
		return nearest;
	}

	/**
	 * An index past the last data set throws here, where the library returns null; and only an
	 * entry with exactly the highlight's x and y is found, where the library takes the entry
	 * closest to its x.
	 */
	public Entry getEntryForHighlight(Highlight highlight) {
		for (Entry entry : dataSets.get(highlight.getDataSetIndex()).values) {
			if (entry.getX() == highlight.getX() && entry.getY() == highlight.getY()) {
				return entry;
			}
		}
		return null;
	}

	public void draw(Canvas canvas, Matrix matrix, float fillBottom, float density, boolean drawValues) {
		for (LineDataSet dataSet : dataSets) {
			dataSet.draw(canvas, matrix, fillBottom, density, drawValues);
		}
	}

	public void drawHighlight(Canvas canvas, Matrix matrix, Highlight highlight, RectF content, float density) {
		if (highlight.getDataSetIndex() < dataSets.size()) {
			dataSets.get(highlight.getDataSetIndex()).drawHighlight(canvas, matrix, highlight, content, density);
		}
	}
}
