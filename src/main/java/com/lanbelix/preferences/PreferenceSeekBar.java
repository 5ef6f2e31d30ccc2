/*
 * A preference row with a slider that stores an integer under its key. The slider works in offsets
 * from minValue: onBindViewHolder sets progress to the stored value minus minValue, and
 * onProgressChanged shows progress plus minValue, divided by ten in decimal mode, between prefix
 * and suffix. onStopTrackingTouch saves progress plus minValue when the user lets go. The setters
 * may be called before the row is bound, in which case setDefault and setMax only store values
 * that binding applies later.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

public class PreferenceSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * maxValue is the span of progress, not the highest stored value: with these defaults progress
     * runs 0 to 50, stored values 20 to 70 and displayed values 2.0 to 7.0, and the default 40
     * shows as 4.0.
     */
    protected int maxValue = 50;
    protected int minValue = 20;
    protected int preferenceDefaultValue = 40;
    protected boolean isDecimal = true;
    protected String prefix = "";
    protected String suffix = "";

    /**
     * Every constructor casts the context to AppActivity, so this preference can only be inflated
     * with an AppActivity as its context.
     */
    protected final DecimalFormatter decimalFormatter;

    protected TextView seekBarValue;
    protected SeekBar seekBar;

    // Constructors.

    public PreferenceSeekBar(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyle, int defAttributeSet) {
        super(context, attrs, defStyle, defAttributeSet);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    // Setters.

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public void setSuffix(String suffix) { this.suffix = suffix; }

    public void setDecimal(boolean isDecimal) {
        this.isDecimal = isDecimal;
        // One fixed decimal place in decimal mode and none otherwise, with grouping separators for
        // large values; only the formatter changes, not the stored integers.
        if(isDecimal) decimalFormatter.getDecimalFormat().applyPattern("###,###,##0.0");
        else decimalFormatter.getDecimalFormat().applyPattern("###,###,##0");
    }

    public void setDefault(int preferenceDefaultValue) {
        this.preferenceDefaultValue = preferenceDefaultValue;
        // Progress is relative to minValue, so setMin must be called before this for the offset to
        // be right.
        if(seekBar != null) seekBar.setProgress(preferenceDefaultValue - minValue);
    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;
        // seekBar is null until the first bind, and onBindViewHolder applies maxValue in that
        // case.
        if(seekBar != null) seekBar.setMax(maxValue);
    }

    /**
     * Not passed to the slider, because minValue is only an offset used when reading and writing
     * progress.
     */
    public void setMin(int minValue) { this.minValue = minValue; }

    // androidx.preference.Preference.

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView titleView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        TextView summaryView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        titleView.setText(getTitle());
        summaryView.setText(getSummary());

        SharedPreferences preferences = getSharedPreferences();
        // Falls back to preferenceDefaultValue when nothing has been stored yet.
        int value = preferences.getInt(getKey(), preferenceDefaultValue);

        seekBarValue = (TextView) holder.itemView.findViewById(R.id.valueView);
        seekBar = (SeekBar) holder.itemView.findViewById(R.id.seekBarView);
        seekBar.setOnSeekBarChangeListener(this);
        // setMax comes before setProgress because the slider clamps progress to its current max.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value - minValue);
    }

    // android.widget.SeekBar.OnSeekBarChangeListener.

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double value;
        // Example: in decimal mode with minValue 20, progress 25 gives (25 + 20) / 10 = 4.5; the
        // delay slider, with minValue 1 and decimal off, shows progress 2 as "<3h".
        if(isDecimal) value = (double) (progress + minValue) / 10.;
        else value = progress + minValue;
        seekBarValue.setText(String.format("%s%s%s",prefix, decimalFormatter.format(value), suffix));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saved only on release, not while dragging, and as the unscaled integer, so a displayed
        // 4.5 is stored as 45.
        int value = seekBar.getProgress() + minValue;

        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putInt(getKey(), value).apply();
    }
}
