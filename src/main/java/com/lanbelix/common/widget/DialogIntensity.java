/*
 * Magnitude picker in a bottom sheet, with the slider in tenths. The Builder collects a title, a
 * message and a start value, which is 40 when not set. build calls the constructor, and the
 * constructor inflates the layout, sets the slider range to 0..70 and shows the sheet right away.
 * Each slider move updates the label to the value divided by ten with a trailing plus. Releasing
 * the slider sends the tenths value to the host activity, which must implement
 * DialogIntensityObserver.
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

/**
 * Bottom sheet with a magnitude slider in tenths. Building it shows the sheet, and the host
 * activity must implement DialogIntensityObserver.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DialogIntensity implements SeekBar.OnSeekBarChangeListener
{
    public static class Builder
    {
        private final AppActivity appActivity;
        private String title;
        private String message;
        /**
         * Default start position in tenths, read once by the DialogIntensity constructor.
         */
        private int value = 40;

        public Builder(AppActivity appActivity)
        {
            this.appActivity = appActivity;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * Rounds to a whole number and does not scale, so the caller passes tenths: 45.4 becomes
         * 45 and is labelled as 4.5.
         */
        public Builder setValue(double value)
        {
            this.value = (int) Math.round(value);
            return this;
        }

        public AppActivity getAppActivity()
        {
            return appActivity;
        }

        public String getTitle()
        {
            return title;
        }

        public String getMessage()
        {
            return message;
        }

        public int getValue()
        {
            return value;
        }

        public DialogIntensity build()
        {
            return new DialogIntensity(this);
        }
    }

    // Slider maximum in tenths, so the top of the bar reads 7.0.
    private static final int MAX_VALUE = 70;
    private final Builder builder;
    private TextView textView;
    // Last slider position; it is sent to the host on release.
    private int value;

    public DialogIntensity(Builder builder)
    {
        this.builder = builder;

        value = builder.getValue();

        // The sheet is shown inside the constructor, and textView stays null until this call sets
        // it.
        onCreate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        value = seekBar.getProgress();

        if (value == 0)
        {
            // setProgress with an animate flag exists only from Android N, so older versions use
            // the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                seekBar.setProgress(value, true);
            }
            else
            {
                seekBar.setProgress(value);
            }
        }

        AppActivity appActivity = builder.getAppActivity();
        DecimalFormatter decimalFormat = appActivity.createDecimalFormatter();

        // Progress 45 is labelled as the formatted 4.5 followed by a plus.
        textView.setText(String.format("%s+", decimalFormat.format(value / 10.0)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // do nothing.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The host activity must implement DialogIntensityObserver, or this cast throws.
        DialogIntensityObserver observer = (DialogIntensityObserver)builder.getAppActivity();
        // Sent once per drag on release, not on every move.
        observer.onIntensity(value);
    }

    protected void onCreate()
    {
        AppActivity appActivity = builder.getAppActivity();

        // Inflated without a parent because the dialog takes the view through setContentView.
        View view = appActivity.getLayoutInflater().inflate(R.layout.layout_bottomsheet_seekbar, null);

        textView = view.findViewById(R.id.valueView);

        DecimalFormatter decimalFormat = appActivity.createDecimalFormatter();
        textView.setText(String.format("%s+", decimalFormat.format(value / 10.0)));

        ((TextView)view.findViewById(R.id.titleTextView)).setText(builder.getTitle());
        ((TextView)view.findViewById(R.id.summaryTextView)).setText(builder.getMessage());

        SeekBar seekBar = view.findViewById(R.id.seekBarView);
        seekBar.setMax(MAX_VALUE);
        // Set before the listener is attached, so the start position does not call
        // onProgressChanged; a start above 70 shows at the end of the bar.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(appActivity);
        bottomSheetDialog.setContentView(view);
        // The sheet can be dismissed, and dismissing it sends nothing to the host.
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }
}
