/*
 * A seek bar preference that stores an int and shows it with a prefix, a suffix and a formatter,
 * optionally divided by ten. Binding reads the stored int and paints the label. Dragging updates
 * only the label, and releasing the bar stores progress plus minValue.
 */
package com.talvetor.xhafe.earthquakepro.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.almeto.common.Formatter;
import com.talvetor.xhafe.earthquakepro.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * This is the upper bound of the progress, so stored values run from minValue to maxValue plus
     * minValue; with the defaults 20 and 50, that is 20 to 70.
     */
    private int maxValue = 50;
    private int minValue = 20;
    private int preferenceDefaultValue = 40;
    /**
     * Defaults to true, so a stored 40 reads as 4.0 until setDecimal(false) is called.
     */
    private boolean isDecimal = true;
    private String prefix = "";
    private String suffix = "";
    private TextView seekBarValue;
    private SeekBar seekBar;
    private final Formatter formatter;

    public SeekBarPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar);
        formatter = new Formatter(context);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDecimal(boolean isDecimal) {
        this.isDecimal = isDecimal;
        // Also switches the formatter's pattern between one fractional digit and none, both with
        // grouping. The label is repainted on the next progress change or bind.
        if (isDecimal) formatter.getDecimalFormat().applyPattern("###,###,##0.0");
        else formatter.getDecimalFormat().applyPattern("###,###,##0");
    }

    public void setDefault(int preferenceDefaultValue) {
        this.preferenceDefaultValue = preferenceDefaultValue;
        // Moves a bound bar but stores nothing; the default matters only when the key has no
        // stored value.
        if (seekBar != null) seekBar.setProgress(preferenceDefaultValue - minValue);
    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;
        if (seekBar != null) seekBar.setMax(maxValue);
    }

    public void setMin(int minValue) {
        // Not applied to a bound bar; a new minValue affects the next bind, the label and the
        // stored value.
        this.minValue = minValue;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.value)).setText(getSummary());
        seekBarValue = holder.itemView.findViewById(R.id.seekBarValue);
        seekBar = holder.itemView.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(getSharedPreferences().getInt(getKey(), preferenceDefaultValue) - minValue);
        // Called directly because setProgress does not notify the listener when the progress is
        // unchanged. Without this call, the label would stay blank whenever the bar already sits
        // at the stored offset.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example with minValue 20 and decimal on: progress 15 gives (15 + 20) / 10.0 = 3.5, shown
        // as the prefix, "3.5" and the suffix.
        double newValue;
        // decimal values are stored as tenths
        if (isDecimal) newValue = (progress + minValue) / 10.0;
        else newValue = (progress + minValue);
        seekBarValue.setText(String.format("%s%s%s", prefix, formatter.format(newValue), suffix));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only releasing the bar stores a value. The stored value is the raw int before any
        // division by ten, so 35 is stored for a label of 3.5.
        int value = seekBar.getProgress() + minValue;
        getSharedPreferences().edit().putInt(getKey(), value).apply();
    }
}
