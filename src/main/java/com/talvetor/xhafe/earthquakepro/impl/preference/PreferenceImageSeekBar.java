/*
 * Seek-bar preference that stores an integer level and shows a static map image for it. On bind it
 * reads the stored level, maps it to the bar's zero-based progress and loads the matching map with
 * Picasso. When the user releases the bar, the level is saved and the image reloaded. setMin,
 * setMax and setDefault only change fields, so they take effect at the next bind.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.almeto.common.impl.Config;
import com.talvetor.xhafe.earthquakepro.R;
import com.squareup.picasso.Picasso;

import okhttp3.HttpUrl;

public class PreferenceImageSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int minValue = 0;
    private int maxValue = 10;
    /**
     * Fallback level: it starts at 5, setDefault replaces it, and each bind then replaces it with
     * the stored value.
     */
    private int value = 5;
    /**
     * Kept from the last bind so onStopTrackingTouch can load the new image into the same view.
     */
    private ImageView imageView;

    public PreferenceImageSeekBar(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceImageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public PreferenceImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSummary());
        imageView = view.itemView.findViewById(R.id.seekBarValue);
        SeekBar seekBar = view.itemView.findViewById(R.id.seekBar);
        // The bar runs from 0 to max minus min, so a range of 8..16 becomes progress 0..8, and
        // level 12 sits at progress 4.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        // Using the current value as the fallback makes a preference with nothing stored start at
        // the setDefault level.
        value = getSharedPreferences().getInt(getKey(), value);
        seekBar.setProgress(value - minValue);
        Picasso.get().load(getUrl(value)).into(imageView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The level is saved only on release, so dragging neither writes preferences nor fetches
        // images at each step.
        value = seekBar.getProgress() + minValue;
        getSharedPreferences().edit().putInt(getKey(), value).apply();
        Picasso.get().load(getUrl(value)).into(imageView);
    }

    // Builds a Google Static Maps preview URL for the given zoom level
    private String getUrl(int zoom) {
        // The width is the screen width in pixels and the height is 50dp in pixels; for example,
        // 1080 wide at density 2.625 gives "1080x131".
        String imageDimen = String.format("%sx%s", getContext().getResources().getDisplayMetrics().widthPixels, getPixelSize(50));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format("%s/maps/api/staticmap", "https://maps.googleapis.com")).newBuilder();
        urlBuilder.addQueryParameter("key", Config.getStaticMapKey());
        urlBuilder.addQueryParameter("center", "Berkeley,CA");
        urlBuilder.addQueryParameter("size", imageDimen);
        urlBuilder.addQueryParameter("scale", "2");
        urlBuilder.addQueryParameter("maptype", "roadmap");
        urlBuilder.addQueryParameter("format", "png");
        urlBuilder.addQueryParameter("visual_refresh", "true");
        urlBuilder.addQueryParameter("zoom", String.valueOf(zoom));
        return urlBuilder.build().toString();
    }

    private int getPixelSize(int size) {
        // applyDimension returns a float, and the cast drops the fraction rather than rounding.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getContext().getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        maxValue = max;
    }

    public void setMin(int min) {
        minValue = min;
    }

    public void setDefault(int value) { this.value = value; }
}
