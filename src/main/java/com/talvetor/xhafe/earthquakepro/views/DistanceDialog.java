/*
 * Shows a bottom-sheet dialog with a slider for picking a distance in km and reports the chosen
 * value to the hosting activity. The builder-style setters fill fields that create() reads to
 * build the view. create() must run before any slider event, because the text view and formatter
 * that updateTextView() uses are set up there. The slider reports through onProgressChanged, which
 * updates the label on every move, and through onStopTrackingTouch, which passes the value to the
 * activity only when the finger is lifted.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.Formatter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

@SuppressWarnings("all")
public class DistanceDialog implements SeekBar.OnSeekBarChangeListener {
    private String title;
    private String message;
    /**
     * Lower bound of the distance range; slider progress is stored offset by this amount.
     */
    private int minValue = 0;
    private int maxValue = 3000;
    /**
     * Current distance in km; starts as the slider position and is later kept in step with it.
     */
    private int value = 500;
    private Formatter formatter;
    private TextView textView;
    private Activity context;
    /**
     * Receiver of the final value; set only when the activity passed in implements
     * OnDistanceChanged.
     */
    private OnDistanceChanged onDistanceChanged;

    DistanceDialog(Activity context) {
        this.context = context;
        if (context instanceof OnDistanceChanged) {
            onDistanceChanged = (OnDistanceChanged) context;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Maps the slider position back to a distance by adding minValue; with minValue 0 and
        // progress 250 the value is 250.
        value = seekBar.getProgress() + minValue;
        if (value == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value - minValue, true);
            }else {
                seekBar.setProgress(value - minValue);
            }
        }
        updateTextView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called only on release, so the listener gets one value per drag instead of one per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onDistanceChanged.onDistanceChanged(value);
    }

    public DistanceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DistanceDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public DistanceDialog setValue(int value) {
        this.value = value;
        return this;
    }

    /**
     * A value of 0 shows the "any" string resource instead of a distance.
     */
    private void updateTextView() {
        if (value == 0) {
            textView.setText(R.string.any);
        }else {
            textView.setText(String.format("%s km", formatter.format(value)));
        }
    }

    public void create() {
        // Turns maxValue into the slider's range length: with the defaults the slider runs
        // 0..3000. Each call subtracts again, so a second create() on the same instance shrinks
        // the range when minValue is not zero.
        maxValue -= minValue;
        formatter = new Formatter(context, "###,###,##0");
        View view = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_seekbar, null);
        textView = view.findViewById(R.id.value);
        // Runs after textView and formatter are assigned, so the label shows the starting value
        // before the dialog opens.
        updateTextView();
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.summary)).setText(message);
        final SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        // Converts the distance back to a slider position; setValue(500) with minValue 0 gives
        // progress 500.
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }

    public interface OnDistanceChanged {
        void onDistanceChanged(int distance);
    }
}
