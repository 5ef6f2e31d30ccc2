/*
 * Shows a bottom-sheet slider for an integer from 0 to 15 and reports the chosen value to the host
 * activity. Builder collects the activity, title, description and starting value. build() passes
 * the builder to the constructor, which inflates the layout, wires the slider and shows the dialog
 * at once, so there is no separate show call. While the user drags, onProgressChanged keeps value
 * and the label in step. When the touch ends, onStopTrackingTouch hands value to the activity
 * through DialogSpeedObserver.
 */
package com.lanbelix.common.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

public final class DialogSpeed implements SeekBar.OnSeekBarChangeListener {
    /**
     * Upper end of the slider; the lower end is the SeekBar default of 0. This must match the
     * literal 15 in the DialogSpeedObserver annotation.
     */
    static private final int MAX_VALUE = 15;
    private final Builder builder;
    private final DecimalFormatter decimalFormatter;
    private TextView textView;
    /**
     * Latest slider position. It starts from the builder, is overwritten on every progress change,
     * and is the number the observer receives.
     */
    private int value;

    public DialogSpeed(Builder builder) {
        this.builder = builder;
        this.value = builder.getValue();
        AppActivity appActivity = builder.getAppActivity();
        this.decimalFormatter = appActivity.createDecimalFormatter();

        onCreate();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own progress instead of the callback argument and sets it back. The
        // animated two-argument setProgress is used only on API 24 and later, where it exists.
        this.value = seekBar.getProgress();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(value, true);
        } else {
            seekBar.setProgress(value);
        }

        String format = decimalFormatter.format(value);
        String valueText = String.format("%s", format);
        textView.setText(valueText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The host activity must implement DialogSpeedObserver, or this cast throws
        // ClassCastException when the finger lifts. The observer is called once per drag, with the
        // final value only.
        DialogSpeedObserver dialogSpeedObserver =
                (DialogSpeedObserver) builder.getAppActivity();
        dialogSpeedObserver.onUpdateSpeed(value);
    }


    private void onCreate() {

        AppActivity appActivity = builder.getAppActivity();

        LayoutInflater layoutInflater = appActivity.getLayoutInflater();
        @SuppressLint("InflateParams") View view =
                layoutInflater.inflate(R.layout.layout_bottomsheet_seekbar, null);

        DecimalFormatter decimalFormatter = appActivity.createDecimalFormatter();
        String format = decimalFormatter.format(value);
        String valueText = String.format("%s", format);

        // textView is stored before the listener is attached, because onProgressChanged writes
        // into it.
        this.textView = view.findViewById(R.id.valueView);
        textView.setText(valueText);

        String title = builder.getTitle();
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        String description = builder.getDescription();
        TextView summaryTextView = view.findViewById(R.id.summaryTextView);
        summaryTextView.setText(description);

        SeekBar seekBar = view.findViewById(R.id.seekBarView);
        seekBar.setMax(MAX_VALUE);
        seekBar.setProgress(value);
        // The listener is attached after the starting progress is set, so the initial value does
        // not trigger onProgressChanged. The label was already filled from value above.
        seekBar.setOnSeekBarChangeListener(this);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(appActivity);
        mBottomSheetDialog.setContentView(view);
        // No reference to the dialog is kept, so only the user can close it. Being cancelable
        // allows that, and closing it does not notify the observer.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();

    }


    /**
     * Holds the dialog settings until build(). The starting value defaults to 5, and title and
     * description stay null unless they are set.
     */
    @SuppressWarnings({"UnusedReturnValue", "unused"})
    public static class Builder {
        private final AppActivity appActivity;

        private String title;
        private String description;

        private int value = 5;

        public Builder(@NonNull AppActivity appActivity) {
            this.appActivity = appActivity;
        }

        @NonNull
        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder setDescription(@NonNull String description) {
            this.description = description;
            return this;
        }

        @NonNull
        public Builder setValue(@IntRange(from = 0, to = MAX_VALUE) int value) {
            this.value = value;
            return this;
        }

        @NonNull
        public AppActivity getAppActivity() {
            return appActivity;
        }

        public int getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }


        @NonNull
        public DialogSpeed build() {
            return new DialogSpeed(this);
        }
    }
}
