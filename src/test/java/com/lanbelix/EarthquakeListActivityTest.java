package com.lanbelix;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.stubs.StandInServers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarthquakeListActivityTest {

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void listsTheStreamOfTheChosenNetworksAboveTheMinimumMagnitude() throws Exception {
		final Device device = new Device();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("USGS", "GeoNet")).commit();
		final EarthquakeListActivity activity = Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
		device.run(2000);

		final RecyclerView list = activity.findViewById(R.id.earthquakesRecycleView);
		final List<String> networks = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView network = list.getChildAt(i).findViewById(R.id.sourceTextView);
			if (network == null) continue;
			networks.add(network.getText().toString());
			final float rowMagnitude = Float.parseFloat(((TextView) list.getChildAt(i).findViewById(R.id.intensityTextView)).getText().toString());
			assertTrue(rowMagnitude >= 2.5f);
		}
		assertTrue(networks.toString(), networks.size() > 2);
		assertTrue(networks.toString(), networks.stream().allMatch(n -> n.equals("USGS") || n.equals("GeoNet")));
		assertEquals("Networks", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
	}
}
