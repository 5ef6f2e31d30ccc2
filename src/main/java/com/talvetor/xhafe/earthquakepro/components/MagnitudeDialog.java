/*
 * Shows a themed alert dialog with a seek bar for picking a magnitude stored as an integer in
 * tenths, so 45 means 4.5. Either constructor reads the current value from default shared
 * preferences, builds the view and shows the dialog at once. After that the seek bar drives
 * onProgressChanged, which keeps value and its label in step. Pressing OK runs onClick, which
 * writes value back under the same key and hands it to the host, which must implement
 * OnPositiveButton.
 */
package com.talvetor.xhafe.earthquakepro.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Acts as its own listener for both the OK button and the seek bar, so the two share the value
 * field.
 */
public class MagnitudeDialog implements DialogInterface.OnClickListener,
												SeekBar.OnSeekBarChangeListener {
	
	public interface OnPositiveButton {

		/**
		 * Receives the chosen magnitude in tenths, after it has been written to preferences.
		 */
		void onClick(final int magnitude);
	}

	private OnPositiveButton onPositiveButton;

	private String preferenceKey;

	private SharedPreferences prefs;

	private int minValue = 0;

	/**
	 * Starts as the top magnitude, 70 (7.0); the constructor turns it into the seek bar range, 70
	 * minus minValue, because the bar always starts at zero.
	 */
	private int maxValue = 70;

	/**
	 * Current pick in tenths, written by the seek bar listener and read by the OK handler.
	 */
	private int value = 40;

	private TextView textView;

	private DecimalFormat mDecimalFormat;

	@SuppressLint("InflateParams")
	public MagnitudeDialog(final Activity context,
						   final String preferenceKey,
						   final int preferenceDefault,
						   final String message,
						   final int minValue) {
		// The host doubles as the callback target, so a host without the interface fails when the
		// dialog is built rather than when OK is pressed.
		if (!(context instanceof OnPositiveButton)) {
			throw new RuntimeException(context.toString() + " must implement OnPositiveButton");
		}
		this.onPositiveButton = (OnPositiveButton) context;
		this.preferenceKey = preferenceKey;
		this.minValue = minValue;
		// Example: minValue 20 gives a bar of 0..50, which maps back to 20..70, that is 2.0 to
		// 7.0.
		this.maxValue -= minValue;

		//init view
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the stored int under the caller's key, or preferenceDefault when none is saved, for
		// both the label and the bar.
		value = prefs.getInt(preferenceKey, preferenceDefault);
		// The pattern keeps one to two decimals, so 45 / 10.0 prints as 4.5.
		mDecimalFormat = new DecimalFormat("###,###,##0.0#");
		// The saved number style picks the separators: the dot-grouped style gets German symbols,
		// the space-grouped one French, and anything else, including no saved choice, English.
		if (prefs.getString(context.getString(R.string.precision_key), "1,234.56").equals("1.234,56")) {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
		} else if (prefs.getString(context.getString(R.string.precision_key), "1,234.56").equals("1 234,56")) {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.FRANCE));
		} else {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}
		final LayoutInflater inflater = context.getLayoutInflater();
		final View dialog = inflater.inflate(R.layout.dialog_value_picker, null);
		final TextView textView = (TextView) dialog.findViewById(R.id.labelMin);
		// Shows whole units only, e.g. minValue 25 prints 2.
		textView.setText(String.valueOf(minValue / 10));
		this.textView = (TextView) dialog.findViewById(R.id.value);
		this.textView.setText(mDecimalFormat.format((double) value / 10.0d));
		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		seekBar.setMax(maxValue);
		// Bar position is offset by minValue: a stored 45 with minValue 20 sits at 25.
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		// show() is called here, so constructing the object is all a caller has to do.
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MaterialThemeDialog);
		alert.setView(dialog)
				.setTitle(context.getString(R.string.sogl_mag))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.no, null)
				.setCancelable(true)
				.show();
	}

	/**
	 * Works like the Activity constructor, but the Fragment is the callback and its Activity
	 * supplies preferences, strings and the inflater.
	 */
	@SuppressLint("InflateParams")
	public MagnitudeDialog(final Fragment ctx,
						   final String preferenceKey,
						   final int preferenceDefault,
						   final String message,
						   final int minValue) {
		if (!(ctx instanceof OnPositiveButton)) {
			throw new RuntimeException(ctx.toString() + " must implement OnPositiveButton");
		}
		this.onPositiveButton = (OnPositiveButton) ctx;
		this.preferenceKey = preferenceKey;
		this.minValue = minValue;
		this.maxValue -= minValue;

		//init view
		final Activity context = ctx.getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		value = prefs.getInt(preferenceKey, preferenceDefault);
		mDecimalFormat = new DecimalFormat("###,###,##0.0#");
		if (prefs.getString(context.getString(R.string.precision_key), "1,234.56").equals("1.234,56")) {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
		} else if (prefs.getString(context.getString(R.string.precision_key), "1,234.56").equals("1 234,56")) {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.FRANCE));
		} else {
			mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}
		final LayoutInflater inflater = context.getLayoutInflater();
		final View dialog = inflater.inflate(R.layout.dialog_value_picker, null);
		final TextView textView = (TextView) dialog.findViewById(R.id.labelMin);
		textView.setText(String.valueOf(minValue / 10));
		this.textView = (TextView) dialog.findViewById(R.id.value);
		this.textView.setText(mDecimalFormat.format((double) value / 10.0d));
		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		seekBar.setMax(maxValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MaterialThemeDialog);
		alert.setView(dialog)
				.setTitle(context.getString(R.string.sogl_mag))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.no, null)
				.setCancelable(true)
				.show();
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		// apply() saves in the background, and the callback takes the value straight from the
		// field.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(preferenceKey, value);
		editor.apply();
		onPositiveButton.onClick(value);
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, int progress, final boolean user) {
		// Turns the bar position back into tenths by adding minValue.
		value = seekBar.getProgress() + minValue;
		if (value == 0) {
			if (Build.VERSION.SDK_INT >= 24) seekBar.setProgress(value - minValue, true);
			else seekBar.setProgress(value - minValue);
		}
		// The label is refreshed on every change, including changes made in code.
		textView.setText(mDecimalFormat.format((double) value / 10.0d));
	}

	/**
	 * Drag start and end need no action; the listener interface requires these methods.
	 */
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {

	}

}
