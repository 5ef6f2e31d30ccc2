/*
 * A settings row that lets the user pick a whole number with a seek bar and shows a static map
 * image drawn at that number as zoom level. Binding reads the stored value from shared preferences
 * under the preference key, positions the bar and fetches the image with Picasso. Releasing the
 * bar writes the new value back and reloads the image. setMin, setMax and setDefault change fields
 * that binding reads.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.squareup.picasso.Picasso;
import com.lanbelix.common.R;
import com.lanbelix.common.core.EnvironmentContext;

import okhttp3.HttpUrl;

public class PreferenceImageSeekBar extends Preference implements SeekBar.OnSeekBarChangeListener {

  /**
   * Kept from the last bind so onStopTrackingTouch can load the new image into the same view.
   */
  private ImageView imageView;

  private int maxValue = 10;
  private int minValue = 0;
  /**
   * Holds the default until the first bind, then the last stored or selected value.
   */
  private int value = 5;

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
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
    titleTextView.setText(getTitle());

    TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
    summaryTextView.setText(getSummary());

    imageView = (ImageView) holder.itemView.findViewById(R.id.valueView);

    SeekBar seekBar = (SeekBar) holder.itemView.findViewById(R.id.seekBarView);
    // progress runs from 0, so the bar spans the range between min and max
    seekBar.setMax(maxValue - minValue);
    // The bar reports to this object, so only the listener methods below react to user input.
    seekBar.setOnSeekBarChangeListener(this);

    // load default or user-selected value
    value = getSharedPreferences().getInt(getKey(), value);

    // seek bar progress is offset by the minimum value
    seekBar.setProgress(value - minValue);

    // load image with default or user-selected value
    Picasso.get().load(getUrl(value)).into(imageView);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onProgressChanged(SeekBar seekBar, int value, boolean b) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // update preference when user stops changing value
    value = seekBar.getProgress() + minValue;
    // apply writes in the background, so the stored value may not be on disk yet when the image
    // starts loading.
    getSharedPreferences().edit().putInt(getKey(), value).apply();

    // load static maps image with selected value
    Picasso.get().load(getUrl(value)).into(imageView);
  }

  protected String getUrl(int value) {
    // Size is full screen width by 50dp in pixels; for example, 1080 pixels wide at density 3
    // gives "1080x150".
    int width = getContext().getResources().getDisplayMetrics().widthPixels;
    int height = getPixelSize(50);
    String size = String.format("%sx%s", width, height);

    HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/maps/api/staticmap", "https://maps.googleapis.com")).newBuilder();
    builder.addQueryParameter("key", EnvironmentContext.getStaticMapApiKey());
    builder.addQueryParameter("center", "Berkeley,CA");
    builder.addQueryParameter("size", size);
    builder.addQueryParameter("scale", "2");
    builder.addQueryParameter("maptype", "roadmap");
    builder.addQueryParameter("format", "png");
    builder.addQueryParameter("visual_refresh", "true");
    // The selected value is sent as the map zoom, so the bar range should be valid zoom levels.
    builder.addQueryParameter("zoom", String.valueOf(value));

    return builder.build().toString();
  }

  protected int getPixelSize(int dp) {
    Resources r = getContext().getResources();
    // The cast truncates, so fractional pixel results round down.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
  }

  /**
   * Example: with min 3 and max 10, the bar max is 7 and a value of 5 shows as progress 2.
   */
  public void setMax(int maxValue) { this.maxValue = maxValue; }

  public void setMin(int minValue) { this.minValue = minValue; }

  public void setDefault(int defaultValue) { this.value = defaultValue; }
}
