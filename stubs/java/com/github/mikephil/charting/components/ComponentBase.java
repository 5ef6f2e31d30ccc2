package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for MPAndroidChart's ComponentBase: whether a chart part is shown, and its text size
 * (dp) and colour.
 */
public abstract class ComponentBase {
	protected boolean enabled = true;
	protected float textSize = 10.0f;
	protected int textColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	protected Paint createTextPaint(float density, Paint.Align align) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize * density);
		paint.setTextAlign(align);
		return paint;
	}
}
