/*
 * Shows a themed alert dialog with a seek bar for choosing a plain integer count from 10 to 200,
 * read from and saved to default shared preferences under the caller's key. Each constructor loads
 * the current value, fills the minimum, maximum and current labels, and shows the dialog at once.
 * It registers itself for both the bar and the OK button. The bar keeps value and its label
 * current, with a floor of 10. OK saves value and passes it to the host's
 * MagnitudeDialog.OnPositiveButton callback.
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

/**
 * Both listener roles share the value field.
 */
public class ResultsDialog implements DialogInterface.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public interface OnPositiveButton {

        void onClick(final int value);
    }

    /**
     * Typed as MagnitudeDialog's callback; the constructors check for that type and cast to it.
     */
    private MagnitudeDialog.OnPositiveButton onPositiveButton;

    private String preferenceKey;

    private SharedPreferences prefs;

    /**
     * The lowest count the bar settles on; the bar itself still starts at zero.
     */
    private final int minValue = 10;

    /**
     * Also used as the seek bar maximum, so bar position equals the count with no offset.
     */
    private final int maxValue = 200;

    /**
     * Current count, written by the bar listener and read by the OK handler.
     */
    private int value = 100;

    private TextView textView;

    @SuppressLint("InflateParams")
    public ResultsDialog(final Activity context,
                         final String preferenceKey,
                         final int preferenceDefault,
                         final String message) {
        // A host lacking the interface fails here, when the dialog is built.
        if (!(context instanceof MagnitudeDialog.OnPositiveButton)) {
            throw new RuntimeException(context.toString() + " must implement OnPositiveButton");
        }
        this.onPositiveButton = (MagnitudeDialog.OnPositiveButton) context;
        this.preferenceKey = preferenceKey;

        //init view
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // No floor is applied to the loaded value; only onProgressChanged enforces 10.
        value = prefs.getInt(preferenceKey, preferenceDefault);
        final LayoutInflater inflater = context.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.dialog_value_picker, null);
        final TextView minTextView = (TextView) dialog.findViewById(R.id.labelMin);
        minTextView.setText(String.valueOf(minValue));
        final TextView maxTextView = (TextView) dialog.findViewById(R.id.labelMax);
        maxTextView.setText(String.valueOf(maxValue));
        this.textView = (TextView) dialog.findViewById(R.id.value);
        this.textView.setText(String.valueOf(value));
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        // The listener is attached after the initial progress is set, so that setProgress does not
        // call onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                R.style.MaterialThemeDialog);
        alert.setView(dialog)
                .setTitle(context.getString(R.string.elements_limit))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Same as the Activity constructor, but the Fragment is the callback and its Activity supplies
     * preferences, strings and the inflater.
     */
    @SuppressLint("InflateParams")
    public ResultsDialog(final Fragment ctx,
                         final String preferenceKey,
                         final int preferenceDefault,
                         final String message) {
        if (!(ctx instanceof MagnitudeDialog.OnPositiveButton)) {
            throw new RuntimeException(ctx.toString() + " must implement OnPositiveButton");
        }
        this.onPositiveButton = (MagnitudeDialog.OnPositiveButton) ctx;
        this.preferenceKey = preferenceKey;

        //init view
        final Activity context = ctx.getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        value = prefs.getInt(preferenceKey, preferenceDefault);
        final LayoutInflater inflater = context.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.dialog_value_picker, null);
        final TextView minTextView = (TextView) dialog.findViewById(R.id.labelMin);
        minTextView.setText(String.valueOf(minValue));
        final TextView maxTextView = (TextView) dialog.findViewById(R.id.labelMax);
        maxTextView.setText(String.valueOf(maxValue));
        this.textView = (TextView) dialog.findViewById(R.id.value);
        this.textView.setText(String.valueOf(value));
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                R.style.MaterialThemeDialog);
        alert.setView(dialog)
                .setTitle(context.getString(R.string.elements_limit))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // Saves first, then notifies, so the host can read the new value from preferences.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(preferenceKey, value);
        editor.apply();
        onPositiveButton.onClick(value);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
                                  int progress,
                                  final boolean user) {
        // The bar position is the count itself.
        value = seekBar.getProgress();
        // At or below the floor the bar is moved to 10, and that call runs this method again.
        // Example: dragging to 4 sets value 4, the snap re-enters with 10, and the outer call then
        // shows "10".
        if (value <= minValue) {
            // On API 24 and later the snap is animated.
            if (Build.VERSION.SDK_INT >= 24) seekBar.setProgress(minValue, true);
            else seekBar.setProgress(minValue);
        }
        textView.setText(String.valueOf(value));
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
