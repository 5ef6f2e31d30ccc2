/*
 * Builds and shows a dialog in which a seek bar picks a magnitude, kept as an integer in tenths
 * between minValue and 70. Setters are chained before create, which inflates the picker layout,
 * maps the value onto the bar and shows the dialog. As the bar moves, onProgressChanged turns its
 * progress back into a value and updates the label. The OK button then saves that value under the
 * preference key, unless saving is off, and passes it to the activity when the activity implements
 * OnPositiveButton.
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
import com.talvetor.xhafe.earthquakepro.utils.Formatter;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;

public class MagnitudeDialogBuilder implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private int minValue = 0, maxValue = 70, value = 40;
    private Formatter formatter;
    private Activity context;
    private TextView textView;
    private OnPositiveButton onPositiveButton;
    private boolean save = true;
    private String preferenceKey, message;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * The value passed here is in tenths, so 45 means magnitude 4.5.
     */
    public interface OnPositiveButton {
        void onMagnitudeClick(int value);
    }

    @SuppressLint("InflateParams")
    public MagnitudeDialogBuilder(final Activity context) {

        this.context = context;
        // Only the activity itself can become the listener; any other activity gets no callback,
        // only the saved preference.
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
            onPositiveButton.onMagnitudeClick(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress counts from zero, so adding minValue gives the value: with min 20, progress 25
        // gives 45.
        value = seekBar.getProgress() + minValue;
        if (value == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value - minValue, true);
            } else {
                seekBar.setProgress(value - minValue);
            }
        }

        // Magnitude is stored in tenths
        textView.setText(formatter.format((double) value / 10));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public MagnitudeDialogBuilder setPreference(String key) {
        preferenceKey = key;
        return this;
    }

    /**
     * The stored value is read under the current key, so setPreference must come first; def is
     * used when nothing is stored.
     */
    public MagnitudeDialogBuilder setDefault(int def) {
        value = sharedPreferenceManager.getInt(preferenceKey, def);
        return this;
    }

    public MagnitudeDialogBuilder setMessage(String msg) {
        message = msg;
        return this;
    }

    public MagnitudeDialogBuilder setMin(int m) {
        minValue = m;
        return this;
    }

    public MagnitudeDialogBuilder setSave(boolean s) {
        save = s;
        return this;
    }

    public void create() {
        // Shifts the bar's range to start at zero: with min 20 the bar has 50 steps, covering 2.0
        // to 7.0.
        maxValue -= minValue;
        formatter = new Formatter(context);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_value_picker, null);

        TextView labelMin = (TextView) view.findViewById(R.id.labelMin);
        // Integer division drops the tenths from the label, so a minimum of 25 shows as 2.
        labelMin.setText(String.valueOf(minValue / 10));

        textView = (TextView) view.findViewById(R.id.value);
        textView.setText(formatter.format((double) value / 10));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        // The value has to lie between minValue and 70 to map onto the bar; 40 with min 20 sets
        // progress 20.
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        new AlertDialog.Builder(context).setView(view).setTitle(context.getString(R.string.sogl_mag)).setMessage(message)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.no, null).setCancelable(true).show();
    }
}
