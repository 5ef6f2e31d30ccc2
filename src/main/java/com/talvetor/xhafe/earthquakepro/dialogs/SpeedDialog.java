/*
 * Shows a bottom-sheet seek bar for a whole-number speed from 0 to MAX, keeps a live label of the
 * chosen value, and reports it to the Activity when the thumb is released. Callers chain setTitle,
 * setMessage and setValue, then call create. Unlike the distance and magnitude dialogs there is no
 * offset, so progress and value are always the same number.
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
 * Bottom sheet dialog with a seek bar used to pick a speed value.
 *
 * @see BottomSheetDialog
 * @see SeekBar.OnSeekBarChangeListener
 */
@SuppressWarnings({"NullableProblems"})
public class SpeedDialog implements SeekBar.OnSeekBarChangeListener {
    private final Activity context;
    // Fixed top of the seek bar range, so speeds run from 0 to 15.
    private final static int MAX = 15;
    private TextView textView;
    private String title;
    private String message;
    private Formatter formatter;
    // Starting speed, 5 unless setValue is called before create.
    private int value = 5;
    private SpeedChanged speedChanged;

    public SpeedDialog(Activity context) {
        this.context = context;
        if (context instanceof SpeedChanged) {
            speedChanged = (SpeedChanged) context;
        }
    }

    //region EVENTS
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is read from the bar on every change, whether it comes from the user or from
        // code.
        this.value = seekBar.getProgress();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(this.value, true);
        } else {
            seekBar.setProgress(this.value);
        }
        // The label shows the formatted number alone, with no unit.
        textView.setText(String.format("%s", formatter.format(this.value)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reported only on release, so one drag produces one callback.
        speedChanged.onSpeedChanged(value);
    }

    public SpeedDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SpeedDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    // Expected within 0 to MAX, and must be called before create, which copies it into the bar and
    // the label.
    public SpeedDialog setValue(int value) {
        this.value = value;
        return this;
    }

    //endregion

    public void create() {
        formatter = new Formatter(context, "###,###,##0");
        LayoutInflater inflater;
        View view;
        SeekBar seekBar;
        BottomSheetDialog dialog;
        TextView textView;
        inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.bottomsheet_dialog_seekbar, null);
        this.textView = view.findViewById(R.id.value);
        // Filled directly because the listener that keeps the label current is attached only after
        // setProgress.
        this.textView.setText(String.format("%s", formatter.format(value)));
        textView = view.findViewById(R.id.title);
        textView.setText(title);
        textView = view.findViewById(R.id.summary);
        textView.setText(message);
        seekBar = view.findViewById(R.id.seekBar);
        // The maximum is set before the progress so the starting value is bounded by MAX.
        seekBar.setMax(MAX);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface SpeedChanged {
        void onSpeedChanged(int speed);
    }
}
