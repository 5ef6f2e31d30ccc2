/*
 * A preference that shows an int setting as a SeekBar, with a formatted live value. The stored
 * value is offset by minValue: on bind the bar's progress is set to the stored value minus
 * minValue, and when the touch ends progress plus minValue is written to SharedPreferences under
 * the key. With isDecimal the displayed value is divided by 10, so a stored 40 shows as "4.0".
 * setDefault and setMax update the bar only once it has been bound, and setMin takes effect at the
 * next bind.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.Formatter;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener{

    /**
     * Values are in raw units, which are tenths when isDecimal is set; the bar's maximum is
     * maxValue in progress units, so with the defaults the highest value written is 50 + 20 = 70,
     * shown as 7.0.
     */
    private int maxValue = 50, minValue = 20, preferenceDefaultValue = 40;
    private boolean isDecimal = true;
    private String prefix = "" , suffix = "";
    private SeekBar seekBar;
    private TextView seekBarValue;
    private Formatter formatter;

    public SeekBarPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_seekbar);
        formatter = new Formatter(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_seekbar);
        formatter = new Formatter(context);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    void setDecimal(boolean value){
        isDecimal = value;
        // Changes the shared formatter's pattern to one decimal place or none, with grouping
        // separators in both cases.
        if(isDecimal)
            formatter.getDecimalFormat().applyPattern("###,###,##0.0");
        else
            formatter.getDecimalFormat().applyPattern("###,###,##0");
    }

    void setDefault(int value){
        preferenceDefaultValue = value;
        // With a default of 40 and a minimum of 20, the bar is moved to progress 20.
        if(seekBar != null)
            seekBar.setProgress(preferenceDefaultValue - minValue);
    }

    public void setMax(int value) {
        maxValue = value;
        if(seekBar != null)
            seekBar.setMax(maxValue);
    }

    void setMin(int value) {
        // Only the field changes; the bar and label use the new minimum at the next bind or
        // progress change.
        minValue = value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSummary());

        seekBarValue = (TextView) view.itemView.findViewById(R.id.seekBarValue);

        seekBar = (SeekBar) view.itemView.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);

        // The saved value, or the default when none is saved, is turned into progress, so a stored
        // 35 with a minimum of 20 becomes progress 15.
        seekBar.setProgress(getSharedPreferences().getInt(getKey(), preferenceDefaultValue) - minValue);
        // Called directly so that the value label is filled as soon as the view is bound.
        onProgressChanged(seekBar, seekBar.getProgress(), false);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean buttonPressed) {
        // Progress 15 with a minimum of 20 gives 35, shown as 3.5 when isDecimal is set and as 35
        // otherwise.
        double myValue = 0;
        if (isDecimal)
            myValue = (progress + minValue)/10d;
        else
            myValue = progress + minValue;
        seekBarValue.setText(String.format("%s%s%s", prefix, formatter.format(myValue), suffix));
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only when the touch ends, not during the drag; apply writes it
        // asynchronously.
        int value = seekBar.getProgress() + minValue;
        getSharedPreferences().edit().putInt(getKey(), value).apply();
    }
}
