/*
 * Shows a bottom sheet with a seek bar for picking an integer from 0 to 15 and keeps a label under
 * it showing the formatted current value. Callers chain setTitle, setMessage and setValue before
 * create(), because create() reads those fields when it builds the sheet. The value is updated on
 * every progress step and reported to the host activity only when a drag ends, through
 * SpeedChanged. That callback is the activity itself, and only when the activity implements the
 * interface.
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

public class SpeedDialog implements SeekBar.OnSeekBarChangeListener {

    private Activity context;
    /**
     * Upper bound of the seek bar, so progress runs from 0 to 15.
     */
    private static final int MAX = 15;
    private String title, message;
    /**
     * Starts at 5 unless setValue runs before create. After that it follows every progress step.
     */
    private int value = 5;
    private TextView textView;
    private SpeedChanged speedChanged;
    private Formatter formatter;

    /**
     * The callback is taken from the activity itself. It stays null when the activity does not
     * implement SpeedChanged.
     */
    SpeedDialog(Activity activity) {
        this.context = activity;
        if (activity instanceof SpeedChanged) {
            this.speedChanged = (SpeedChanged) activity;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Tracking every step means onStopTrackingTouch reports the last position reached.
        this.value = seekBar.getProgress();
        // animated setProgress is only available from API 24
        if (Build.VERSION.SDK_INT >= 24)
            seekBar.setProgress(this.value, true);
        else
            seekBar.setProgress(this.value);

        // The label follows the drag through the grouping pattern set in create, so progress 12
        // shows "12".
        this.textView.setText(String.format("%s", formatter.format(this.value)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fires once per finished drag, not once per step.
        this.speedChanged.onSpeedChanged(this.value);
    }

    public SpeedDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SpeedDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Takes effect only before create(), which copies the value into the label and the seek bar.
     */
    public SpeedDialog setValue(int value) {
        this.value = value;
        return this;
    }

    public void create() {
        formatter = new Formatter(this.context, "###,###,##0");
        View sheetView = this.context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_seekbar, null);
        this.textView = sheetView.findViewById(R.id.value);
        this.textView.setText(String.format("%s", formatter.format(this.value)));
        ((TextView) sheetView.findViewById(R.id.title)).setText(this.title);
        ((TextView) sheetView.findViewById(R.id.summary)).setText(this.message);
        SeekBar seekBar = sheetView.findViewById(R.id.seekBar);
        // The max is set before the progress, so a starting value above 15 is clamped to 15.
        seekBar.setMax(MAX);
        seekBar.setProgress(this.value);
        // The listener is attached after the initial setProgress, so the starting value does not
        // trigger onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this.context);
        mBottomSheetDialog.setContentView(sheetView);
        // Dismissing by back or an outside tap does not call onSpeedChanged by itself.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();
    }

    public interface SpeedChanged {
        void onSpeedChanged(int value);
    }
}
