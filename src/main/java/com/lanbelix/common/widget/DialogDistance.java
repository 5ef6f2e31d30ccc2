/*
 * Shows a bottom-sheet slider for a distance from 0 to 3000, starting at the builder's value, or
 * 500 if none is set. It reports the value to the activity when the user lifts their finger. Each
 * progress change updates the label, which reads "any" for zero and a formatted km figure
 * otherwise. Building also shows the dialog, and the activity must implement
 * DialogDistanceObserver.
 */
package com.lanbelix.common.widget;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DialogDistance implements SeekBar.OnSeekBarChangeListener
{
    public static class Builder
    {
        private final AppActivity appActivity;
        private String title;
        private String description;
        /**
         * Starting distance when setValue is not called; setValue truncates, so 12.9 becomes 12.
         */
        private int value = 500;

        public Builder(AppActivity appActivity)
        {
            this.appActivity = appActivity;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setMessage(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setValue(double value)
        {
            this.value = (int) value;
            return this;
        }

        public AppActivity getAppActivity()
        {
            return appActivity;
        }

        public int getValue()
        {
            return value;
        }

        public String getDescription()
        {
            return description;
        }

        public String getTitle()
        {
            return title;
        }

        public DialogDistance build()
        {
            return new DialogDistance(this);
        }
    }

    // Upper bound of the slider; the SeekBar clamps larger starting values to it.
    private static final int MAX_VALUE = 3000;
    private final Builder builder;
    private TextView textView;
    private int value;

    public DialogDistance(Builder builder)
    {
        this.builder = builder;

        value = builder.getValue();

        onCreate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        value = seekBar.getProgress();

        // At zero the progress is set again to the same value, animated on API 24 and later.
        if (value == 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                seekBar.setProgress(value, true);
            }
            else
            {
                seekBar.setProgress(value);
            }
        }
        onUpdateText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // do nothing.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Reports only when a drag ends, so the activity gets one value per gesture rather than
        // one per step. The cast requires the activity to implement DialogDistanceObserver.
        DialogDistanceObserver observer = (DialogDistanceObserver)builder.getAppActivity();
        observer.onDistance(value);
    }

    protected void onCreate()
    {
        View view = builder.getAppActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_seekbar, null);

        textView = view.findViewById(R.id.valueView);
        // The label is filled here because the listener is attached only after setProgress below,
        // so the initial value triggers no callback.
        onUpdateText();

        ((TextView)view.findViewById(R.id.titleTextView)).setText(builder.getTitle());
        ((TextView)view.findViewById(R.id.summaryTextView)).setText(builder.getDescription());

        SeekBar seekBar = view.findViewById(R.id.seekBarView);
        seekBar.setMax(MAX_VALUE);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(builder.getAppActivity());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }

    protected void onUpdateText()
    {
        if (value == 0)
        {
            textView.setText(R.string.any);
        }
        else
        {
            DecimalFormatter decimalFormat = builder.getAppActivity().createDecimalFormatter();
            // The label always shows km, whatever unit the value is meant in.
            textView.setText(String.format("%s km", decimalFormat.format(value)));
        }
    }
}
