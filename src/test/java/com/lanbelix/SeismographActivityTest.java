/*
 * Checks SeismographActivity's acceleration chart by rendering the lineChart view into a bitmap
 * and counting pixels of exact resource colours, using Robolectric. Each test registers a
 * linear-acceleration sensor with the SensorManager shadow. shake feeds twenty readings to every
 * listener, draw renders the chart, pixels counts matching pixels, and top finds how high a
 * colour's newest line sits. The test also checks what the screen stores in default
 * SharedPreferences: the seek bar's threshold under "monitor_sensibility_key" and the options
 * menu's sampling speed under "SHARED_SENSOR_DELAY_KEY_V2".
 */
package com.lanbelix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeismographActivityTest {

	private final SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	/**
	 * Created once per test instance and added to the sensor manager in setUp, so the activity
	 * finds a linear-acceleration sensor.
	 */
	private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
	private Device device;

	@Before
	public void setUp() throws Exception {
		device = new Device();
		shadowOf(sensorManager).addSensor(sensor);
	}

	@Test
	public void chartsTheAccelerationOfTheChosenAxesWithTheThresholdBand() throws Exception {
		final SeismographActivity activity = Robolectric.buildActivity(SeismographActivity.class).setup().get();
		final View chart = activity.findViewById(R.id.lineChart);
		// The colours are resolved from resources so they compare exactly with ARGB pixel values.
		// Anti-aliased edge pixels won't match, so counts are only tested against zero.
		final int x = ContextCompat.getColor(activity, R.color.chartCyan);
		final int y = ContextCompat.getColor(activity, R.color.chartBlue);
		final int z = ContextCompat.getColor(activity, R.color.chartGreen);
		final int band = ContextCompat.getColor(activity, R.color.chartRed);

		shake();
		Bitmap drawn = draw(chart);
		assertTrue(pixels(drawn, x) > 0 && pixels(drawn, y) > 0 && pixels(drawn, z) > 0 && pixels(drawn, band) > 0);
		// Baseline row of the band's newest line at the default threshold.
		final int bandTop = top(drawn, band);

		// A lower threshold (seek bar to the right end) brings the band towards the middle, and is kept.
		final SeekBar seekBar = activity.findViewById(R.id.seekBarView);
		// A press and release at the last pixel of the bar's width move the seek bar to its right
		// end.
		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1);
		touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() - 1);
		shake();
		// Row numbers grow downward, so a larger top row means the band's upper line is drawn
		// lower, nearer the middle.
		assertTrue(top(draw(chart), band) > bandTop);
		// -1 is returned only when the key is missing, so this also proves the value was stored.
		assertEquals(9, PreferenceManager.getDefaultSharedPreferences(activity).getInt("monitor_sensibility_key", -1));

		// Without the x axis and the threshold, only y and z are drawn.
		choose(activity, R.id.action_xaxis);
		// Each menu item is toggled off by performing its action once.
		choose(activity, R.id.action_t);
		shake();
		drawn = draw(chart);
		assertTrue(pixels(drawn, x) == 0 && pixels(drawn, y) > 0 && pixels(drawn, z) > 0 && pixels(drawn, band) == 0);

		// The sampling speed is kept for the next visit and the background service.
		choose(activity, R.id.action_slow);
		// The slow menu item stores this delay value; the test only checks that it is stored.
		assertEquals(240000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("SHARED_SENSOR_DELAY_KEY_V2", -1));
		// A freshly built activity shows action_slow checked, so the choice is read back from the
		// preference.
		assertTrue(shadowOf(Robolectric.buildActivity(SeismographActivity.class).setup().get()).getOptionsMenu().findItem(R.id.action_slow).isChecked());
	}

	/**
	 * The accelerometer reports twenty readings that move steadily apart on each axis.
	 */
	private void shake() throws Exception {
		// Reading i is (-0.02i, 0.02i, 0.04i); for example, i = 20 gives -0.4, 0.4 and 0.8, so
		// every axis draws a line apart from the others.
		for (int i = 1; i <= 20; i++) {
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[]{-0.02f * i, 0.02f * i, 0.04f * i}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		// The readings are sent first and device.run is called once afterwards, before anything is
		// drawn.
		device.run(100);
	}

	/**
	 * Taps the item of the screen's options menu.
	 */
	private static void choose(SeismographActivity activity, int item) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
	}

	private static void touch(View view, int action, float x) {
		final long now = SystemClock.uptimeMillis();
		// The touch is at half the view's height, with no meta state, using the same time for down
		// and event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	private static Bitmap draw(View view) {
		// Fails if the view has zero width or height, so the chart must already be laid out.
		// ARGB_8888 makes getPixels return values comparable with getColor.
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int pixels(Bitmap bitmap, int color) {
		int count = 0;
		for (int pixel : pixelsOf(bitmap)) {
			if (pixel == color) count++;
		}
		return count;
	}

	/**
	 * The first row that holds the colour in the last column that holds it: where the newest line of
	 * that colour is drawn highest.
	 */
	private static int top(Bitmap bitmap, int color) {
		final int[] pixels = pixelsOf(bitmap);
		// Scans columns from the right, and within each column rows from the top. It returns the
		// first row found in the rightmost column that holds the colour, or -1 if the colour is
		// absent.
		for (int column = bitmap.getWidth() - 1; column >= 0; column--) {
			for (int row = 0; row < bitmap.getHeight(); row++) {
				if (pixels[row * bitmap.getWidth() + column] == color) return row;
			}
		}
		return -1;
	}

	private static int[] pixelsOf(Bitmap bitmap) {
		final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The stride equals the width, so pixel (row, column) sits at row * width + column.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}
}
