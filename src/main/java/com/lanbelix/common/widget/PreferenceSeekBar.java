/*
 * Preference row that edits an integer with a seek bar and shows the formatted value next to it,
 * with an optional prefix and suffix. Stored integers are offset by minValue to get bar progress.
 * In decimal mode the shown number is the stored integer divided by ten. The label updates on each
 * move, while the value is saved only when the touch ends.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;

public final class PreferenceSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int maxValue = 50;
    private int minValue = 20;
    private int preferenceDefaultValue = 40;
    private boolean isDecimal = true;
    private String prefix = "";
    private String suffix = "";

    private SeekBar seekBar;
    private TextView seekBarValue;

    /**
     * Built from the context, so the context must be an AppActivity or construction throws
     * ClassCastException.
     */
    private final DecimalFormatter decimalFormatter;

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

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar);
        decimalFormatter = new DecimalFormatter((AppActivity) context);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setDecimal(boolean status) {
        this.isDecimal = status;

        if (status) {
            // Changes the pattern on the formatter itself, so the number of fraction digits shown
            // follows the last call to this method.
            decimalFormatter.getDecimalFormat().applyPattern("###,###,##0.0");
        } else {
            decimalFormatter.getDecimalFormat().applyPattern("###,###,##0");
        }
    }

    public void setDefault(int value) {
        this.preferenceDefaultValue = value;

        // Before the first bind there is no bar, so the new default takes effect only through the
        // fallback read at bind time.
        if (seekBar != null) {
            seekBar.setProgress(value - minValue);
        }
    }

    public void setMax(int value) {
        this.maxValue = value;

        if (seekBar != null) {
            seekBar.setMax(value);
        }
    }

    public void setMin(int value) {
        this.minValue = value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final SharedPreferences sharedPreferences = getSharedPreferences();

        TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());

        TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(getSummary());

        seekBarValue = holder.itemView.findViewById(R.id.valueView);
        int preferenceValue = sharedPreferences.getInt(getKey(), preferenceDefaultValue);
        seekBar = holder.itemView.findViewById(R.id.seekBarView);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(maxValue);
        // A stored 40 with minValue 20 puts the bar at progress 20.
        seekBar.setProgress(preferenceValue - minValue);
        // Called directly because setProgress does not notify the listener when progress is
        // unchanged, which would otherwise leave the label blank or stale.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Decimal mode divides by ten. Progress 20 with minValue 20 gives 40, displayed as 4.0
        // with the decimal pattern, while integer mode shows 40.
        double value = isDecimal ? (double) (progress + minValue) / 10 : progress + minValue;
        seekBarValue.setText(String.format("%s%s%s", prefix, decimalFormatter.format(value), suffix));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the undivided integer, so decimal mode keeps tenths as whole numbers.
        final int progress = seekBar.getProgress() + minValue;
        final SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putInt(getKey(), progress).apply();
    }
}
