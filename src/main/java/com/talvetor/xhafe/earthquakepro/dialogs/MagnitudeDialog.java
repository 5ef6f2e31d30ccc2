/*
 * Shows a bottom-sheet seek bar for a minimum magnitude held in tenths. The value is displayed
 * live as a decimal with a "+" suffix, and the integer tenths are reported to the Activity when
 * the thumb is released. Callers chain setTitle, setMessage and setValue, then call create, which
 * builds the view, stores the value label and registers this object as listener. Because minValue
 * is 0, progress equals value: the default 40 is formatted from 4.0 and the top of 70 from 7.0.
 */
package com.talvetor.xhafe.earthquakepro.dialogs;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almeto.common.Formatter;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet dialog with a seek bar used to pick a minimum magnitude
 * (seek bar value divided by ten).
 *
 * @see BottomSheetDialog
 * @see SeekBar.OnSeekBarChangeListener
 */
@SuppressWarnings({"NullableProblems"})
public class MagnitudeDialog implements SeekBar.OnSeekBarChangeListener {
    private final static int minValue = 0;
    private final Activity context;
    private TextView textView;
    // Seek bar top in tenths; 70 stands for magnitude 7.0.
    private int maxValue = 70;
    private String title;
    private String message;
    // Tenths of magnitude. 40 means 4.0, and onMagnitudeChanged receives 40, not 4.
    private int value = 40;
    private Formatter formatter;
    private OnMagnitudeChanged onMagnitudeChanged;

    public MagnitudeDialog(Activity context) {
        this.context = context;
        if (context instanceof OnMagnitudeChanged) {
            onMagnitudeChanged = (OnMagnitudeChanged) context;
        }
    }

    //region EVENTS
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = minValue + seekBar.getProgress();
        if (value == minValue) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value - minValue, true);
            } else {
                seekBar.setProgress(value - minValue);
            }
        }
        // Divides by 10.0 to keep the fraction: 45 becomes 4.5, whereas integer division would
        // give 4.
        textView.setText(String.format("%s+", formatter.format(value / 10.0)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The listener is optional here; if the Activity does not implement OnMagnitudeChanged,
        // the release is ignored.
        if (onMagnitudeChanged != null) {
            onMagnitudeChanged.onMagnitudeChanged(value);
        }
    }

    public MagnitudeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MagnitudeDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    // Takes tenths, for example 35 for magnitude 3.5, and must be called before create.
    public MagnitudeDialog setValue(int value) {
        this.value = value;
        return this;
    }

    //endregion
    public void create() {
        // Subtracting the zero offset leaves 70; this runs again on every create.
        maxValue -= minValue;
        formatter = new Formatter(context);
        LayoutInflater inflater;
        View view;
        TextView textView;
        SeekBar seekBar;
        BottomSheetDialog dialog;
        inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.bottomsheet_dialog_seekbar, null);
        textView = view.findViewById(R.id.value);
        this.textView = textView;
        // Set directly because onProgressChanged is not registered yet and so cannot fill the
        // label.
        this.textView.setText(String.format("%s+", formatter.format(value / 10.0)));
        textView = view.findViewById(R.id.title);
        textView.setText(title);
        textView = view.findViewById(R.id.summary);
        textView.setText(message);
        seekBar = view.findViewById(R.id.seekBar);
        // The maximum is set before the progress, so the starting value is bounded by 70 rather
        // than by the default range.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface OnMagnitudeChanged {
        void onMagnitudeChanged(int magnitude);
    }
}
