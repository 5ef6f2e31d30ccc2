package com.lanbelix.analytics;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

/**
 * Bottom sheet dialog prompting the user to select a speed value. Note this value is passed to
 * the observer class when the seek bar stops being touch.
 */
public class GlobeSpeedDialog implements SeekBar.OnSeekBarChangeListener {
    // This value represents the maximum seek bar value
    private static final int MAX_VALUE = 15;
    // The active value for the seek bar.
    private int value;
    // The text view that displays the seek bar value.
    private TextView textView;
    // The necessary utility class used to format the seek bar value nicely.
    private final DecimalFormatter decimalFormatter;
    // The builder class used to instantiate the dialog.
    private final Builder builder;

    /**
     * Constructor method.
     * @param builder The builder class used to instantiate the dialog.
     */
    public GlobeSpeedDialog(@NonNull Builder builder) {
        // The builder and value must be set before onCreate, which reads both.
        this.builder = builder;
        this.value = builder.getValue();
        this.decimalFormatter = builder.getAppActivity().newDecimalFormatter();
        // The dialog is built and shown from the constructor, so build() on the Builder displays
        // it at once.
        onCreate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This reads the bar's progress, which carries the same value as the progress argument.
        value = seekBar.getProgress();

        // The animated setProgress overload exists only from API 24 (N); older devices use the
        // plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(value, true);
        } else {
            seekBar.setProgress(value);
        }

        // Update seek bar value
        textView.setText(String.format("%s",  decimalFormatter.format(this.value)));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((GlobeSpeedDialogObserver) builder.getAppActivity()).onSpeedChanged(value);
    }

    /**
     * Method used to construct and instantiate the bottom sheet dialog.
     */
    protected void onCreate() {
        final AppActivity appActivity = builder.getAppActivity();
        final View contentView = appActivity.getLayoutInflater().inflate(R.layout.layout_bottomsheet_seekbar, null);
        this.textView =  contentView.findViewById(R.id.valueView);
        // The label shows the starting value before any change has fired.
        this.textView.setText(String.format("%s", appActivity.newDecimalFormatter().format(value)));

        TextView textView = contentView.findViewById(R.id.titleTextView);
        textView.setText(builder.getTitle());

        textView = contentView.findViewById(R.id.summaryTextView);
        textView.setText(builder.getDescription());

        final SeekBar seekBar = contentView.findViewById(R.id.seekBarView);
        // The range is 0 to 15, with 5 as the Builder default. A start value outside the range is
        // clamped by the bar, but the field and label keep it until the user moves the bar.
        seekBar.setMax(GlobeSpeedDialog.MAX_VALUE);
        // Progress is set before the listener is attached, so the starting value fires no change
        // callback.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);

        // Display bottom sheet seek bar dialog.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(appActivity);
        bottomSheetDialog.setContentView(contentView);
        // Dismissing the dialog without dragging sends no value to the observer.
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }

    /**
     * Builder design pattern used to instantiate a new dialog of type GlobeSpeedDialog.
     */
    public static class Builder {
        // The default value for the seek bar.
        private int value = 5;
        // The title to display with in the layout.
        private String title;
        // The description to display in the layout.
        private String description;
        // The activity implement the observer class.
        private final AppActivity appActivity;

        /**
         * Constructor method.
         * @param appActivity The activity implement the observer class.
         */
        public Builder(@NonNull AppActivity appActivity) {
            this.appActivity = appActivity;
        }

        /**
         * Method used to set the title for the bottom sheet seek bar dialog.
         * @param title The title for the bottom sheet seek bar dialog.
         * @return Builder
         */
        public Builder title(@NonNull String title) {
            this.title = title;
            return this;
        }

        /**
         * Method used to set the description for the bottom sheet seek bar dialog.
         * @param description The description for the bottom sheet seek bar dialog.
         * @return Builder
         */
        public Builder description(@NonNull String description) {
            this.description = description;
            return this;
        }

        /**
         * Method used to set the active speed value.
         * @param value The active speed value.
         * @return Builder
         */
        public Builder value(int value) {
            this.value = value;
            return this;
        }

        /**
         * Method used to retrieve the associated activity.
         * @return AppActivity
         */
        public AppActivity getAppActivity() {
            return this.appActivity;
        }

        /**
         * Method used to retrieve the active speed value.
         * @return int
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Method used to retrieve the bottom sheet dialog title.
         * @return String
         */
        public String getTitle() {
            return this.title;
        }

        /**
         * Method used to retrieve the bottom sheet dialog description.
         * @return String
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Method used to return a new instance of the GlobeSpeedDialog.
         * @return GlobeSpeedDialog
         */
        public GlobeSpeedDialog build() {
            return new GlobeSpeedDialog(this);
        }
    }
}
