/*
 * Seek-bar preference that stores an integer and displays it either as a whole number or as
 * tenths, with an optional prefix and suffix. Bind sets the stored value minus the minimum as
 * progress. Each progress change redraws the label, and releasing the bar saves progress plus the
 * minimum. Range and format setters take effect at the next bind, except setMax and setDefault,
 * which also update a bar that is already bound.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.almeto.common.impl.Formatter;
import com.talvetor.xhafe.earthquakepro.R;

public class PreferenceSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int minValue = 20;
    private int maxValue = 50;
    private String prefix;
    private String suffix;
    private boolean isDecimal = true;
    /**
     * Used only while nothing is stored under the key.
     */
    private int preferenceDefaultValue = 40;
    private TextView seekBarValue;
    /**
     * Held from the latest bind so setMax and setDefault can update a bar already on screen; it
     * stays null until the first bind.
     */
    private SeekBar seekBar;
    private final Formatter formatter;

    public PreferenceSeekBar(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar);
        prefix = "";
        suffix = "";
        formatter = new Formatter(context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar);
        prefix = "";
        suffix = "";
        formatter = new Formatter(context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar);
        prefix = "";
        suffix = "";
        formatter = new Formatter(context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar);
        prefix = "";
        suffix = "";
        formatter = new Formatter(context);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
        if (isDecimal) {
            // Adds grouping separators and exactly one decimal place; the other pattern drops the
            // decimals.
            formatter.getDecimalFormat().applyPattern("###,###,##0.0");
        } else {
            formatter.getDecimalFormat().applyPattern("###,###,##0");
        }
    }

    public void setDefault(int value) {
        this.preferenceDefaultValue = value;
        if (seekBar != null)
            seekBar.setProgress(value);
    }

    public void setMax(int max) {
        maxValue = max;
        if (seekBar != null)
            seekBar.setMax(max);
    }

    public void setMin(int min) {
        minValue = min;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSummary());
        seekBarValue = view.itemView.findViewById(R.id.seekBarValue);
        seekBar = view.itemView.findViewById(R.id.seekBar);
        // Progress runs from 0 to maxValue, so once the minimum is added, stored values run from
        // minValue to minValue + maxValue.
        seekBar.setMax(maxValue);
        // The listener is attached before setProgress, so a progress change made here already
        // reaches onProgressChanged and fills the value label.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(getSharedPreferences().getInt(getKey(), preferenceDefaultValue) - minValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Update TextView with label and seekbar value
        double value;
        if(isDecimal) {
            // Decimal mode reads the integer as tenths: progress 15 with a minimum of 10 gives 25,
            // which shows as 2.5.
            value = (double)(progress + minValue) / 10D;
        } else {
            value = (double)(progress + minValue);
        }
        seekBarValue.setText(String.format("%s%s%s", prefix, formatter.format(value), suffix));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Adds the minimum back so the stored value matches what bind subtracted; it is written
        // only on release, never while dragging.
        int value = seekBar.getProgress() + minValue;

        getSharedPreferences().edit().putInt(getKey(), value).apply();
    }
}
