/*
 * Preference row with a slider for an int setting, showing the value as formatted text with an
 * optional prefix and suffix. Setters configure range, default, decimal mode and affixes before
 * the row is bound. onBindViewHolder builds the formatter, reads the stored int and positions the
 * slider. onProgressChanged renders the label, and onStopTrackingTouch saves minValue + progress.
 * In decimal mode the stored int counts tenths, so stored 40 is shown as 4.0.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

public final class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Slider span, not the upper limit: stored values run from minValue to minValue + maxValue.
     * With these defaults that is 20 to 70, shown as 2.0 to 7.0.
     */
    private int maxValue = 50;
    private int minValue = 20;
    private int defaultValue = 40;
    private boolean isDecimal = true;
    private String prefix = "";
    private String suffix = "";
    private SeekBar seekBar;
    private TextView valueView;
    private DecimalFormatter decimalFormatter;
    /**
     * Taken by casting the context, so every constructor requires an AppActivity context or throws
     * ClassCastException. It is used to create the formatter.
     */
    private final AppActivity appActivity;

    public SeekBarPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar);
        appActivity = (AppActivity) context;
    }

    public SeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar);
        appActivity = (AppActivity) context;
    }

    public SeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar);
        appActivity = (AppActivity) context;
    }

    @SuppressWarnings("unused")
    public SeekBarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar);
        appActivity = (AppActivity) context;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
    }

    public void setDefault(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMin(int minValue) {
        this.minValue = minValue;
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // One fractional digit in decimal mode, none otherwise. The formatter is rebuilt on each
        // bind, so setDecimal applies from the next bind onward.
        String pattern = isDecimal ? "###,###,##0.0" : "###,###,##0";

        decimalFormatter = appActivity.createDecimalFormatter(pattern);
        SharedPreferences pref = getSharedPreferences();
        String key = getKey();
        CharSequence title = getTitle();


        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        CharSequence summary = getSummary();

        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(summary);

        this.valueView = holder.itemView.findViewById(R.id.valueView);


        int value = pref.getInt(key, defaultValue);


        this.seekBar = holder.itemView.findViewById(R.id.seekBarView);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(maxValue);
        // For example, stored 40 with minValue 20 gives progress 20.
        seekBar.setProgress(value - minValue);
        // Called directly so that the label is filled even when setProgress leaves the progress
        // unchanged and fires no callback. It also needs decimalFormatter and valueView assigned
        // above, because onProgressChanged uses both.
        onProgressChanged(seekBar, seekBar.getProgress(), false);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Adds minValue back and, in decimal mode, divides by 10. For example, progress 20 with
        // minValue 20 gives 40 / 10 = 4.0 before formatting and the prefix and suffix are added.
        double value = isDecimal ? ((double) (progress + minValue) / 10) : (progress + minValue);
        String format = decimalFormatter.format(value);
        String text = String.format("%s%s%s", prefix, format, suffix);
        valueView.setText(text);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The saved value is the raw int, not the divided display value, and it is written only
        // when the touch ends.
        int value = seekBar.getProgress() + minValue;

        String key = getKey();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
