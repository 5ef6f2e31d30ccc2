/*
 * Builds and shows a bottom-sheet dialog with a seek bar from 0 to 15, and shows the current value
 * formatted in a text view while the user drags. Callers set the title, message and start value
 * through the chained setters, then call create. create inflates the layout, sets up the formatter
 * and text view, and registers this object as the seek bar listener, so it must run before any
 * progress change. The value reaches the activity only if the activity implements SpeedChanged,
 * and only when the user lifts their finger.
 */
package com.talvetor.xhafe.earthquakepro.impl.globe;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almeto.common.impl.Formatter;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class GlobeEarthquakeSpeedDialog implements SeekBar.OnSeekBarChangeListener{

    private static final int MAX = 15;

    private final Activity context;
    private String title;
    private String message;
    /**
     * Start value used if setValue is never called.
     */
    private int value = 5;
    private TextView textView;
    private SpeedChanged speedChanged;
    private Formatter formatter;

    public interface SpeedChanged{
        void onSpeedChanged(int value);
    }

    public GlobeEarthquakeSpeedDialog(Activity context){
        this.context = context;
        if (context instanceof SpeedChanged) {
            speedChanged = (SpeedChanged) context;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Takes the value from the bar itself and sets it back, animated from API 24 on, then
        // shows it with grouping, so 12 appears as "12".
        value = seekBar.getProgress();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(value, true);
        }else {
            seekBar.setProgress(value);
        }
        textView.setText(String.format("%s", formatter.format(value)));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports only on release, so one drag sends a single update with its final value.
        if (speedChanged != null) {
            speedChanged.onSpeedChanged(value);
        }
    }

    public GlobeEarthquakeSpeedDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public GlobeEarthquakeSpeedDialog setMessage(String message){
        this.message = message;
        return this;
    }

    public GlobeEarthquakeSpeedDialog setValue(int value){
        this.value = value;
        return this;
    }

    public void create(){
        // The formatter is created here because onProgressChanged uses it and can only fire after
        // create registers the listener.
        formatter = new Formatter(context, "###,###,##0");
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.bottomsheet_dialog_seekbar, null);

        textView = view.findViewById(R.id.value);
        textView.setText(String.format("%s", formatter.format(value)));

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        TextView messageView = view.findViewById(R.id.summary);
        messageView.setText(message);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(MAX);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        final BottomSheetDialog bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(view);

        bottomSheet.setCancelable(true);
        bottomSheet.show();
    }

}
