/*
 * Preference row that picks an integer with a seek bar and previews it with a matching drawable
 * loaded through Picasso. Binding reads the saved value, positions the bar and shows the image.
 * Each bar movement updates the cached value and image, and releasing the bar writes the value to
 * shared preferences. The minimum offsets bar progress from the stored value. setMax, setMin and
 * setDefault must be called before binding to take effect.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.squareup.picasso.Picasso;
import com.lanbelix.common.R;

public final class PreferenceMapSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Upper bound passed straight to the bar's max. Bar progress is the value minus minValue.
     */
    private int maxValue = 10;
    private int minValue = 0;
    /**
     * Current value, which is also the fallback when nothing is stored under the key. It is
     * updated on every progress change.
     */
    private int value = 5;

    /**
     * Kept from the last bind so that progress callbacks can reload the preview into it.
     */
    private ImageView imageView;

    public PreferenceMapSeekBar(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceMapSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceMapSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceMapSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final SharedPreferences sharedPreferences = getSharedPreferences();

        TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());

        TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(getSummary());

        imageView = (ImageView) holder.itemView.findViewById(R.id.valueView);

        SeekBar seekBar = (SeekBar) holder.itemView.findViewById(R.id.seekBarView);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);

        // A saved value wins over the default. With minValue 0 and a stored 7, the bar is set to
        // progress 7.
        value = sharedPreferences.getInt(getKey(), value);
        // setProgress may fire onProgressChanged with fromUser false, which recomputes value from
        // the bar and loads the same image again.
        seekBar.setProgress(value - minValue);
        Picasso.get().load(getResourceId(value)).into(imageView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads progress from the bar itself and adds minValue back. With minValue 2 and progress
        // 5, value becomes 7 and staticmap_zoom_07 is loaded.
        value = seekBar.getProgress() + minValue;
        Picasso.get().load(getResourceId(value)).into(imageView);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final SharedPreferences sharedPreferences = getSharedPreferences();
        // Saved only when the touch ends, so dragging does not write each intermediate step. apply
        // writes asynchronously.
        sharedPreferences.edit().putInt(getKey(), value).apply();
    }

    public void setMax(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMin(int minValue) {
        this.minValue = minValue;
    }

    public void setDefault(int value) {
        this.value = value;
    }

    /**
     * Maps each value from 0 through 21 to its own drawable. Any other value, such as a stored
     * value out of that range, throws IllegalArgumentException, which then surfaces from
     * onBindViewHolder or onProgressChanged.
     */
    private int getResourceId(int value) {
        if (value == 0) {
            return R.drawable.staticmap_zoom_00;
        } else if (value == 1) {
            return R.drawable.staticmap_zoom_01;
        } else if (value == 2) {
            return R.drawable.staticmap_zoom_02;
        } else if (value == 3) {
            return R.drawable.staticmap_zoom_03;
        } else if (value == 4) {
            return R.drawable.staticmap_zoom_04;
        } else if (value == 5) {
            return R.drawable.staticmap_zoom_05;
        } else if (value == 6) {
            return R.drawable.staticmap_zoom_06;
        } else if (value == 7) {
            return R.drawable.staticmap_zoom_07;
        } else if (value == 8) {
            return R.drawable.staticmap_zoom_08;
        } else if (value == 9) {
            return R.drawable.staticmap_zoom_09;
        } else if (value == 10) {
            return R.drawable.staticmap_zoom_10;
        } else if (value == 11) {
            return R.drawable.staticmap_zoom_11;
        } else if (value == 12) {
            return R.drawable.staticmap_zoom_12;
        } else if (value == 13) {
            return R.drawable.staticmap_zoom_13;
        } else if (value == 14) {
            return R.drawable.staticmap_zoom_14;
        } else if (value == 15) {
            return R.drawable.staticmap_zoom_15;
        } else if (value == 16) {
            return R.drawable.staticmap_zoom_16;
        } else if (value == 17) {
            return R.drawable.staticmap_zoom_17;
        } else if (value == 18) {
            return R.drawable.staticmap_zoom_18;
        } else if (value == 19) {
            return R.drawable.staticmap_zoom_19;
        } else if (value == 20) {
            return R.drawable.staticmap_zoom_20;
        } else if (value == 21) {
            return R.drawable.staticmap_zoom_21;
        } else {
            throw new IllegalArgumentException("Unexpected value: " + value);
        }
    }
}
