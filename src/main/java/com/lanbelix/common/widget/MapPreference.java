/*
 * Preference row with a slider and a preview image for a map zoom level stored as an int.
 * onBindViewHolder loads the saved level, positions the slider and shows the matching static-map
 * drawable through Picasso. Each slider change updates value and the image. Releasing the slider
 * writes value to SharedPreferences. The slider maps progress p to level minValue + p, and
 * getResourceId accepts only levels 0 to 21.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.squareup.picasso.Picasso;
import com.lanbelix.common.R;

public final class MapPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Slider span, not the highest level: levels run from minValue to minValue + maxValue. With
     * setMin(2) and setMax(10), the levels run from 2 to 12.
     */
    private int maxValue = 10;
    private int minValue = 0;
    /**
     * Current level. It is replaced at each bind by the stored int, with this field as the
     * fallback, so setDefault matters only while the key is absent.
     */
    private int value = 5;


    private ImageView imageView;

    @SuppressWarnings("unused")
    public MapPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @SuppressWarnings("unused")
    public MapPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @SuppressWarnings("unused")
    public MapPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @SuppressWarnings("unused")
    public MapPreference(@NonNull Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        SharedPreferences pref = getSharedPreferences();
        String key = getKey();
        CharSequence title = getTitle();


        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        CharSequence summary = getSummary();

        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(summary);

        // Kept in a field because onProgressChanged reloads the image into it, and it must be set
        // before the listener is attached.
        imageView = holder.itemView.findViewById(R.id.valueView);


        this.value = pref.getInt(key, value);


        SeekBar seekBar = holder.itemView.findViewById(R.id.seekBarView);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);
        // Converts the level back to progress. For example, stored 5 with minValue 2 gives
        // progress 3, and onProgressChanged turns it back into 3 + 2 = 5.
        seekBar.setProgress(value - minValue);
        // Loaded explicitly because setProgress may not call onProgressChanged when the progress
        // is unchanged. A stored level outside 0 to 21 throws here during binding.
        Picasso.get().load(getResourceId(value)).into(imageView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = (seekBar.getProgress() + minValue);
        Picasso.get().load(getResourceId(value)).into(imageView);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String key = getKey();
        // Saved only when the touch ends, so intermediate drag positions never reach
        // SharedPreferences.
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    @SuppressWarnings("unused")
    public void setMax(int maxValue) {
        this.maxValue = maxValue;
    }

    @SuppressWarnings("unused")
    public void setMin(int minValue) {
        this.minValue = minValue;
    }

    @SuppressWarnings("unused")
    public void setDefault(int value) {
        this.value = value;
    }

    /**
     * Maps a zoom level to its preview drawable. For example, 7 returns staticmap_zoom_07. Any
     * level below 0 or above 21 throws IllegalArgumentException, so minValue must be at least 0
     * and minValue + maxValue at most 21.
     */
    private int getResourceId(int value) {
        switch (value) {
            case 0:
                return R.drawable.staticmap_zoom_00;
            case 1:
                return R.drawable.staticmap_zoom_01;
            case 2:
                return R.drawable.staticmap_zoom_02;
            case 3:
                return R.drawable.staticmap_zoom_03;
            case 4:
                return R.drawable.staticmap_zoom_04;
            case 5:
                return R.drawable.staticmap_zoom_05;
            case 6:
                return R.drawable.staticmap_zoom_06;
            case 7:
                return R.drawable.staticmap_zoom_07;
            case 8:
                return R.drawable.staticmap_zoom_08;
            case 9:
                return R.drawable.staticmap_zoom_09;
            case 10:
                return R.drawable.staticmap_zoom_10;
            case 11:
                return R.drawable.staticmap_zoom_11;
            case 12:
                return R.drawable.staticmap_zoom_12;
            case 13:
                return R.drawable.staticmap_zoom_13;
            case 14:
                return R.drawable.staticmap_zoom_14;
            case 15:
                return R.drawable.staticmap_zoom_15;
            case 16:
                return R.drawable.staticmap_zoom_16;
            case 17:
                return R.drawable.staticmap_zoom_17;
            case 18:
                return R.drawable.staticmap_zoom_18;
            case 19:
                return R.drawable.staticmap_zoom_19;
            case 20:
                return R.drawable.staticmap_zoom_20;
            case 21:
                return R.drawable.staticmap_zoom_21;
            default:
                throw new IllegalArgumentException("Unexpected value: " + value);
        }
    }
}
