/*
 * Shows a value-picker dialog where the user picks a number between a minimum and a maximum with a
 * seek bar, and on OK it can store the number under a preference key and pass it to the hosting
 * activity. Callers chain the setters and then call create. setPreference must come before
 * setDefault, because setDefault reads the stored value under that key. The value field is shared:
 * the seek-bar callback updates it on each move, and the OK handler saves and reports it.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;

@SuppressWarnings("deprecation")
public class ResultsDialog implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Callback for the chosen value; the constructor wires it up only when the passed activity
     * implements it.
     */
    public interface OnPositiveButton {
        void onResultsClick(int value);
    }

    private TextView textView;
    private Activity context;
    private OnPositiveButton onPositiveButton;
    private String message, preferenceKey;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Defaults used when the setters are not called: a range of 10 to 500, starting at 100.
     */
    private int minValue = 10;
    private int maxValue = 500;
    private int value = 100;

    /**
     * When true, OK writes value to preferences under preferenceKey before reporting it.
     */
    private boolean save = true;

    @SuppressLint("InflateParams")
    public ResultsDialog(Activity context) {
        this.context = context;
        if (context instanceof OnPositiveButton)
            onPositiveButton = (OnPositiveButton) context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (save)
            sharedPreferenceManager.saveInt(preferenceKey, value);
        if (onPositiveButton != null)
            onPositiveButton.onResultsClick(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own position rather than the progress argument. A seek bar starts at
        // zero, so any position at or below minValue is pushed back to minValue; with a minimum of
        // 10, dragging to 4 moves the bar to 10, animated on API 24 and later.
        value = seekBar.getProgress();

        if (value <= minValue) {
            if (Build.VERSION.SDK_INT >= 24)
                seekBar.setProgress(minValue, true);
            else
                seekBar.setProgress(minValue);
        }

        textView.setText(String.valueOf(value));
    }

    public ResultsDialog setPreference(String key) {
        preferenceKey = key;
        return this;
    }

    /**
     * Uses the int stored under preferenceKey and falls back to the argument only when nothing is
     * stored; with nothing stored, setDefault(100) gives 100.
     */
    public ResultsDialog setDefault(int value) {
        this.value = sharedPreferenceManager.getInt(preferenceKey, value);
        return this;
    }

    public ResultsDialog setMin(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public ResultsDialog setMax(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public ResultsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ResultsDialog setSave(boolean save) {
        this.save = save;
        return this;
    }

    /**
     * The edge labels show the min and max, and the bar's maximum is maxValue. Progress is set
     * before the listener is attached, so the starting value does not pass through
     * onProgressChanged.
     */
    public void create() {
        LayoutInflater inflater = context.getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_value_picker, null);

        TextView labelMin = (TextView) view.findViewById(R.id.labelMin);
        labelMin.setText(String.valueOf(minValue));
        TextView labelMax = (TextView) view.findViewById(R.id.labelMax);
        labelMax.setText(String.valueOf(maxValue));

        textView = (TextView) view.findViewById(R.id.value);
        textView.setText(String.valueOf(value));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        // Shows the dialog at once; cancelling or pressing the negative button leaves value
        // unsaved and unreported.
        new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(context.getString(R.string.elements_limit))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(true)
                .show();
    }
}
