/*
 * Shows a bottom sheet with a seek bar for picking a magnitude, kept as an integer in tenths.
 * Chained setters set the title, message and starting value, then create() inflates the sheet,
 * fills the views and shows it. Dragging updates the label on every step, and releasing the thumb
 * reports the value to the activity if it implements OnMagnitudeChanged.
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

public class MagnitudeDialog implements SeekBar.OnSeekBarChangeListener {

    private Activity context;

    /**
     * Tenths of magnitude: 0 to 70 spans 0.0 to 7.0, and the default 40 is 4.0.
     */
    private int minValue = 0;
    private int maxValue = 70;
    private int value = 40;
    private String title;
    private String message;

    private TextView textView;

    private Formatter formatter;

    private OnMagnitudeChanged onMagnitudeChanged;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by minValue: with min 0, progress 25 gives 25, shown as 2.5 followed
        // by a plus sign.
        value = seekBar.getProgress()+minValue;

        if (value == 0) {

            // The animated setProgress overload exists only from API 24, so older devices get the
            // plain one.
            if (Build.VERSION.SDK_INT >= 24)
                seekBar.setProgress(value-minValue, true);
            else
                seekBar.setProgress(value-minValue);
        }

        textView.setText(String.format("%s+", formatter.format((double)value/10)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Reported once on release, not on every step, and only when the activity implements the
        // callback.
        if (onMagnitudeChanged != null)
            onMagnitudeChanged.onMagnitudeChanged(value);
    }

    /**
     * Unlike ListFragment, a host without the callback is accepted and just receives nothing.
     */
    MagnitudeDialog(Activity context) {
        this.context = context;

        if (context instanceof OnMagnitudeChanged) {
            onMagnitudeChanged = (OnMagnitudeChanged) context;
        }
    }

    public MagnitudeDialog setTitle(final String title) {
        this.title = title;
        return this;
    }

    public MagnitudeDialog setMessage(final String message) {
        this.message = message;
        return this;
    }

    public MagnitudeDialog setValue(final int value) {
        this.value = value;
        return this;
    }

    /**
     * Call only after the setters, since title, message and value are read here; maxValue becomes
     * the bar's span, 70 minus 0 giving 0 to 70.
     */
    public void create() {

        maxValue -= minValue;
        formatter = new Formatter(context);

        View sheetView = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_seekbar, null);

        textView = sheetView.findViewById(R.id.value);
        textView.setText(String.format("%s+", formatter.format((double)value/10)));

        TextView titleView = sheetView.findViewById(R.id.title);
        titleView.setText(title);

        TextView summaryView = sheetView.findViewById(R.id.summary);
        summaryView.setText(message);

        SeekBar seekBar = sheetView.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        // The bar starts at the value set before create, moved into progress space.
        seekBar.setProgress(value-minValue);
        seekBar.setOnSeekBarChangeListener(this);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(sheetView);
        // Dismissing the sheet before releasing the thumb reports nothing.
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }

    public interface OnMagnitudeChanged {
        void onMagnitudeChanged(int value);
    }
}
