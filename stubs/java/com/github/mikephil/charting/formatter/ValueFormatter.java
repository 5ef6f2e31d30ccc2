package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's ValueFormatter: turns axis values and points into label text.
 * Subclasses override what they need.
 */
public abstract class ValueFormatter {
	/**
	 * Axis labels; by default the value with at most two decimals.
	 */
	public String getFormattedValue(float value) {
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * Labels drawn beside the points of a line; by default the formatted y value.
	 */
	public String getPointLabel(Entry entry) {
		return getFormattedValue(entry.getY());
	}
}
