/*
 * Shows a bottom-sheet seek bar for a distance in km, keeps a live label of it, and reports the
 * chosen value to the Activity when the user releases the thumb. Callers chain setTitle,
 * setMessage and setValue, then call create. Create builds the view, keeps the value label in the
 * textView field and registers this object as the seek bar listener. Progress maps to value as
 * minValue plus progress; with minValue 0 they are equal, so the default of 500 puts the thumb at
 * 500 of 3000.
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
 * Bottom sheet dialog with a seek bar used to pick a distance in km.
 *
 * @see BottomSheetDialog
 * @see SeekBar.OnSeekBarChangeListener
 */
@SuppressWarnings({"NullableProblems"})
public class DistanceDialog implements SeekBar.OnSeekBarChangeListener {
    // Offset between seek bar progress and the km value; progress 0 means a value equal to
    // minValue.
    private static final int minValue = 0;
    private final Activity context;
    private TextView textView;
    // Top of the seek bar range; with the zero offset this is 3000 km.
    private int maxValue = 3000;
    private String title;
    private String message;
    private Formatter formatter;
    // Starting distance, 500 unless setValue overrides it before create.
    private int value = 500;
    private OnDistanceChanged onDistanceChanged;

    public DistanceDialog(Activity context) {
        this.context = context;
        if (context instanceof OnDistanceChanged) {
            onDistanceChanged = (OnDistanceChanged) context;
        }
    }

    //region EVENTS
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's current progress instead of the argument, so value follows every move,
        // whether from the user or from code.
        value = minValue + seekBar.getProgress();
        if (value == minValue) {
            // On API 24 and up the reset is animated; older versions only have the one-argument
            // setProgress.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(value + minValue, true);
            } else {
                seekBar.setProgress(value + minValue);
            }
        }
        updateTextView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the release reports the value, so dragging across many steps yields one callback.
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

    // Must be called before create, which copies value into the bar's progress and the label.
    public DistanceDialog setValue(int distance) {
        value = distance;
        return this;
    }

    //endregion

    private void updateTextView() {
        // At the minimum the label shows the "any" string resource instead of a number.
        if (value == minValue) {
            textView.setText(R.string.any);
        } else {
            // Depends on formatter and textView, which exist only after create has run.
            textView.setText(String.format("%s km", formatter.format(value)));
        }
    }

    public void create() {
        // Runs on every create call; with minValue 0 the maximum stays 3000.
        maxValue += minValue;
        formatter = new Formatter(context, "###,###,##0");
        LayoutInflater inflater;
        View view;
        SeekBar seekBar;
        BottomSheetDialog dialog;
        TextView textView;
        inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.bottomsheet_dialog_seekbar, null);
        textView = view.findViewById(R.id.value);
        this.textView = textView;
        // The label is filled here directly, because the listener that normally updates it is
        // registered only after the starting progress is set.
        updateTextView();
        textView = view.findViewById(R.id.title);
        textView.setText(title);
        textView = view.findViewById(R.id.summary);
        textView.setText(message);
        seekBar = view.findViewById(R.id.seekBar);
        // setMax comes before setProgress so that a starting value such as 500 is not clamped to
        // the SeekBar's default maximum of 100.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value + minValue);
        seekBar.setOnSeekBarChangeListener(this);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface OnDistanceChanged {
        void onDistanceChanged(int distance);
    }
}
