/*
 * A seek bar preference that previews its value as a static road map image loaded at that zoom
 * level. Each bind reads the stored int, moves the bar and loads the image. Releasing the bar
 * stores the new value and reloads the image. setMin, setMax and setDefault only change fields, so
 * they take effect at the next bind.
 */
package com.talvetor.xhafe.earthquakepro.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.almeto.common.Config;
import com.talvetor.xhafe.earthquakepro.R;
import com.squareup.picasso.Picasso;

import okhttp3.HttpUrl;

public class ImageSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * This is the upper bound of the bar's progress, not of the value, so values run from minValue
     * to maxValue plus minValue. With min 2 and max 10, the bar runs 0 to 10 and the values 2 to
     * 12.
     */
    private int maxValue = 10;
    private int minValue = 0;
    /**
     * The fallback when the key holds no int; each bind replaces it with the stored value.
     */
    private int value = 5;
    /**
     * Set on bind; onStopTrackingTouch loads the image into it, so a bind must come first.
     */
    private ImageView imageView;

    public ImageSeekBarPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public ImageSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }
    public ImageSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    public ImageSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_seekbar_image);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.value)).setText(getSummary());
        imageView = holder.itemView.findViewById(R.id.seekBarValue);
        final SeekBar seekBar = holder.itemView.findViewById(R.id.seekBar);
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);
        value = getSharedPreferences().getInt(getKey(), value);
        // The bar counts from zero, so the value is shifted by minValue; a stored 7 with minValue
        // 2 gives progress 5.
        seekBar.setProgress(value - minValue);
        Picasso.get().load(getUrl(value)).into(imageView);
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing is stored while dragging. Here the progress is turned back into a value, stored,
        // and the map is reloaded; with minValue 2 and progress 5, the zoom is 7.
        this.value = seekBar.getProgress() + minValue;
        getSharedPreferences().edit().putInt(getKey(), this.value).apply();
        Picasso.get().load(getUrl(this.value)).into(imageView);
    }

    // static map preview at the given zoom level
    private String getUrl(int zoom) {
        // The requested size is the screen width in pixels by 50 dp in pixels. On a screen 1080
        // pixels wide at density 3 that is "1080x150", and scale 2 asks for double-resolution
        // pixels.
        String size = String.format("%sx%s", getContext().getResources().getDisplayMetrics().widthPixels, getPixelSize(50));
        HttpUrl.Builder httpBuilder = HttpUrl.parse(String.format("%s/maps/api/staticmap", "https://maps.googleapis.com")).newBuilder();
        // The query carries the key from Config, a fixed center, the road map type, PNG format and
        // the zoom; HttpUrl encodes each parameter.
        httpBuilder.addQueryParameter("key", Config.getStaticMapKey());
        httpBuilder.addQueryParameter("center", "Berkeley,CA");
        httpBuilder.addQueryParameter("size", size);
        httpBuilder.addQueryParameter("scale", "2");
        httpBuilder.addQueryParameter("maptype", "roadmap");
        httpBuilder.addQueryParameter("format", "png");
        httpBuilder.addQueryParameter("visual_refresh", "true");
        httpBuilder.addQueryParameter("zoom", String.valueOf(zoom));
        return httpBuilder.build().toString();
    }

    private int getPixelSize(int size) {
        // Converts dp to pixels for the current display density, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getContext().getResources().getDisplayMetrics());
    }
}
