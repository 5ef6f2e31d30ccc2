/*
 * Shows a bottom-sheet dialog with a seek bar for picking a minimum magnitude stored in tenths, so
 * progress 0 to 70 stands for 0.0 to 7.0. Callers chain setTitle, setMessage and setValue and must
 * then call create(), which builds the views and shows the sheet; the listener methods rely on
 * textView and formatter, which only create() sets. While the thumb is dragged the label follows
 * the value, and on release the value goes to the activity passed in, if that activity implements
 * OnMagnitudeChanged.
 */
package com.talvetor.xhafe.earthquakepro.impl.search;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almeto.common.impl.Formatter;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SearchMagnitudeDialog implements SeekBar.OnSeekBarChangeListener {
    public interface OnMagnitudeChanged {
        /**
         * Receives the magnitude in tenths, for example 45 for 4.5.
         */
        void onMagnitudeChanged(int magnitude);
    }

    private final Activity context;
    private OnMagnitudeChanged onMagnitudeChanged;
    private TextView textView;
    private Formatter formatter;

    private final int minValue = 0;
    private int maxValue = 70;
    private String title, message;
    /**
     * Initial and current selection in tenths; the default 40 is shown as the formatted 4.0
     * followed by "+".
     */
    private int value = 40;

    public SearchMagnitudeDialog(Activity context) {
        this.context = context;

        if (context instanceof OnMagnitudeChanged) {
            onMagnitudeChanged = (OnMagnitudeChanged) context;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by minValue; with minValue 0 the progress is the value itself.
        value = (seekBar.getProgress() + minValue);

        // Se progress == 0 (min), forçar valor mínimo min
        if (value == minValue) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value - minValue, true);
            } else {
                seekBar.setProgress(value - minValue);
            }
        }

        // Dividing by 10 before formatting turns progress 53 into the formatted 5.3 with a
        // trailing "+".
        textView.setText(String.format("%s+", formatter.format((double) value / 10)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reporting only on release gives the listener one call per drag instead of one per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onMagnitudeChanged != null) {
            onMagnitudeChanged.onMagnitudeChanged(value);
        }
    }

    public SearchMagnitudeDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SearchMagnitudeDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SearchMagnitudeDialog setValue(int value) {
        this.value = value;
        return this;
    }

    public void create() {
        // Turns the upper bound into a progress range; with minValue 0 it stays 70.
        maxValue = maxValue - minValue;
        this.formatter = new Formatter(context);

        // Inflate Bottom Sheet Dialog
        View view = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_seekbar, null);

        //SeekBar Value
        textView = view.findViewById(R.id.value);
        textView.setText(String.format("%s+", formatter.format((double) value / 10)));

        //Title
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(title);

        //Message
        TextView messageTextView = view.findViewById(R.id.summary);
        messageTextView.setText(message);

        //SeekBar
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        // The initial progress is read here, so setValue has to be called before create().
        seekBar.setProgress((value - minValue));
        seekBar.setOnSeekBarChangeListener(this);

        //BottomSheetDialog
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }
}
