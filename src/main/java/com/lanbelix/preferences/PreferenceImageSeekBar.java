package com.lanbelix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.squareup.picasso.Picasso;
import com.lanbelix.R;
import com.lanbelix.common.core.EnvironmentContext;

import okhttp3.HttpUrl;

/**
 * A seek bar preference that previews the chosen value as the zoom of a static map image.
 */
public class PreferenceImageSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {

    protected int minValue = 0;

    protected int maxValue = 10;

    protected int value = 5;

    protected ImageView imageView;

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
    public void onBindViewHolder(PreferenceViewHolder holder){
        super.onBindViewHolder(holder);

        // Update title and summary
        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());
        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(getSummary());

        // Find image view
        this.imageView = holder.itemView.findViewById(R.id.valueView);

        // Find seek bar, set max and progress and assign this current class as listener
        SeekBar seekBar = holder.itemView.findViewById(R.id.seekBarView);
        // The bar runs from 0 to maxValue minus minValue, and the stored value is progress plus minValue.
        // Example: a stored 12 with min 8 shows as progress 4.
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setOnSeekBarChangeListener(this);
        // The stored value wins; the default from setDefault applies only when nothing is stored
        // yet.
        this.value = this.getSharedPreferences().getInt(this.getKey(), this.value);
        seekBar.setProgress(this.value - this.minValue);

        // Load map image
        String url = this.getUrl(value);
        Picasso.get().load(url).into(imageView);
    }

    /**
     * @see SeekBar.OnSeekBarChangeListener#onProgressChanged(SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Not used
    }

    /**
     * @see SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used
    }

    /**
     * @see SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Update the value
        value = seekBar.getProgress() + minValue;

        // Save the value
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        editor.putInt(this.getKey(), value).apply();

        // Update map
        String url = this.getUrl(value);
        Picasso.get().load(url).into(imageView);
    }

    protected String getUrl(int zoom) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Full screen width by 50dp in pixels. Example: 1080 px width at density 3.0 gives
        // "1080x150".
        String size = String.format("%sx%s", displayMetrics.widthPixels, this.getPixelSize(50));
        HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/maps/api/staticmap", "https://maps.googleapis.com")).newBuilder();
        builder.addQueryParameter("key", EnvironmentContext.getStaticMapApiKey());
        builder.addQueryParameter("center", "Berkeley,CA");
        builder.addQueryParameter("size", size);
        // Scale 2 asks for double-resolution pixels for the same size.
        builder.addQueryParameter("scale", "2");
        builder.addQueryParameter("maptype", "roadmap");
        builder.addQueryParameter("format", "png");
        builder.addQueryParameter("visual_refresh", "true");
        builder.addQueryParameter("zoom", String.valueOf(zoom));
        return builder.build().toString();
    }

    protected int getPixelSize(int pixels){
        // The dp-to-pixel result is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Set the maximum value for the preference
     * @param value int,
     */
    public void setMax(int value){
        // The min, max and default setters must run before the row is bound, because
        // onBindViewHolder reads them.
        this.maxValue = value;
    }

    /**
     * Set minimum value for the preference
     * @param value int
     */
    public void setMin(int value){
        this.minValue = value;
    }

    /**
     * Sets the default value that should be used for the seekbar
     * @param value
     */
    public void setDefault(int value){
        this.value = value;
    }
}
