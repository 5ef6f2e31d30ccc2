/*
 * Builds and shows a dialog in which a seek bar picks how many results to load, between minValue
 * and maxValue. Setters are chained before create, which inflates the picker layout, labels both
 * ends, places the bar at the current value and shows the dialog. onProgressChanged tracks the
 * bar. The OK button saves the value under the preference key, unless saving is off, and passes it
 * to the activity when the activity implements OnPositiveButton.
 */
package com.talvetor.xhafe.earthquakepro.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;

public class ResultsDialogBuilder implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Activity context;
    private OnPositiveButton onPositiveButton;
    private TextView textView;
    private int minValue = 10, maxValue = 500, value = 100;
    private boolean save = true;
    private String preferenceKey, message;
    private SharedPreferenceManager sharedPreferenceManager;

    public interface OnPositiveButton {
        void onResultsClick(int resultsCount);
    }

    @SuppressLint("InflateParams")
    public ResultsDialogBuilder(Activity context) {
        this.context = context;
        // Only an activity that implements the interface receives the count; otherwise the choice
        // is kept only in preferences.
        if (context instanceof OnPositiveButton) {
            onPositiveButton = (OnPositiveButton) context;
        }

        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (save) {
            sharedPreferenceManager.saveInt(preferenceKey, value);
        }

        if (onPositiveButton != null) {
            onPositiveButton.onResultsClick(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress is used as the value directly, since the bar starts at zero; the minimum is
        // enforced only by snapping the bar back.
        value = seekBar.getProgress();
        // Snap back to the minimum when the bar goes below it
        if (value <= minValue) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and later the bar animates back to the minimum, while the older call
                // jumps there.
                seekBar.setProgress(minValue, true);
            } else {
                seekBar.setProgress(minValue);
            }
        }

        textView.setText(String.valueOf(value));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public ResultsDialogBuilder setPreference(String key) {
        preferenceKey = key;
        return this;
    }

    public ResultsDialogBuilder setDefault(int def) {
        // The key must be set first because the count is read under it; with no stored entry, def
        // 100 gives 100.
        value = sharedPreferenceManager.getInt(preferenceKey, def);
        return this;
    }

    public ResultsDialogBuilder setMin(int m) {
        minValue = m;
        return this;
    }

    /**
     * Sets both the bar's maximum and its right-hand label, so it takes effect only if called
     * before create.
     */
    public ResultsDialogBuilder setMax(int m) {
        maxValue = m;
        return this;
    }

    public ResultsDialogBuilder setMessage(String msg) {
        message = msg;
        return this;
    }

    public ResultsDialogBuilder setSave(boolean s) {
        save = s;
        return this;
    }

    public void create() {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_value_picker, null);

        TextView labelMin = (TextView) view.findViewById(R.id.labelMin);
        labelMin.setText(String.valueOf(minValue));

        TextView labelMax = (TextView) view.findViewById(R.id.labelMax);
        labelMax.setText(String.valueOf(maxValue));

        textView = (TextView) view.findViewById(R.id.value);
        textView.setText(String.valueOf(value));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // With the defaults, the bar spans 0 to 500 and opens at 100.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        new AlertDialog.Builder(context).setView(view).setTitle(context.getString(R.string.elements_limit)).setMessage(message)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.no, null).setCancelable(true).show();
    }
}
