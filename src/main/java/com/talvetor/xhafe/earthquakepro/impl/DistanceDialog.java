/*
 * Shows a bottom sheet with a seek bar for picking a distance in km, where 0 means any distance.
 * Callers set the title, message and start value through the chained setters, then call create(),
 * which builds the formatter, views and listener. The seek bar callbacks then keep the label
 * current and, on release, report the value to the activity if it implements OnDistanceChanged.
 */
package com.talvetor.xhafe.earthquakepro.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almeto.common.impl.Formatter;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DistanceDialog implements SeekBar.OnSeekBarChangeListener {

    private final Activity context;

    private int maxValue = 3000;
    private final int minValue = 0;
    private int value = 500;

    private TextView textView;
    private String title;
    private String message;
    private Formatter formatter;

    private OnDistanceChanged onDistanceChanged;

    public DistanceDialog(Activity context) {
        this.context = context;
        // The listener is taken from the activity itself, so an activity that does not implement
        // the interface gets no callback.
        if (context instanceof OnDistanceChanged) {
            onDistanceChanged = (OnDistanceChanged) context;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress maps to distance as progress + minValue; with minValue 0, progress 250 gives
        // 250.
        value = seekBar.getProgress() + minValue;

        // At the lowest position the bar is set back to the minimum, animated where API 24 or
        // later allows it.
        if (value == minValue) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value + minValue, true);
            } else {
                seekBar.setProgress(value + minValue);
            }
        }
        // Runs on every step so the label follows the drag; it relies on create() having set
        // textView and formatter.
        updateTextView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reported only on release, so a drag produces one callback with the final value rather
        // than one per step.
        if (onDistanceChanged != null) {
            onDistanceChanged.onDistanceChanged(value);
        }
    }

    public DistanceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DistanceDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Takes effect only before create(), which reads it for the label and the initial progress.
     */
    public DistanceDialog setValue(int value) {
        this.value = value;
        return this;
    }

    private void updateTextView() {
        // Zero is shown with the "any" text instead of as 0 km.
        if (value == 0) {
            textView.setText(R.string.any);
        } else {
            textView.setText(String.format("%s km", formatter.format(value)));
        }
    }

    public void create() {
        maxValue = maxValue + minValue;

        // Built before the first updateTextView call below, which needs it.
        formatter = new Formatter(context, "###,###,##0");

        View view = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_seekbar, null);

        textView = view.findViewById(R.id.value);
        updateTextView();

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        TextView messageView = view.findViewById(R.id.summary);
        messageView.setText(message);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        // Set before the listener is attached, so this initial position does not trigger
        // onProgressChanged here.
        seekBar.setProgress(value + minValue);
        seekBar.setOnSeekBarChangeListener(this);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface OnDistanceChanged {
        void onDistanceChanged(int distanceInKiloMeters);
    }
}
