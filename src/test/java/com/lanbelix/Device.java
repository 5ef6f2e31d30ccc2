package com.lanbelix;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanbelix.common.core.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of Android that Robolectric leaves to a run: a new process per run (App is a
 * process-wide singleton), the content providers started with the app, the services that the app
 * asks for, the location device, and the passing of time while the stand-in servers answer.
 */
public final class Device {

	private final Map<String, Service> services = new HashMap<>();
	private int startId;

	public Device() throws ReflectiveOperationException {
		final Field app = App.class.getDeclaredField("app");
		app.setAccessible(true);
		app.set(null, null);
		Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
	}

	/**
	 * Runs the main looper for about the given time, creating, starting and destroying the
	 * services as the app asks.
	 */
	public void run(long millis) throws Exception {
		final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		for (long time = 0; time < millis; time += 50) {
			for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
				final Intent start = intent;
				final Service service = services.computeIfAbsent(start.getComponent().getClassName(), name -> create(name, start));
				service.onStartCommand(start, 0, ++startId);
			}
			for (Intent intent; (intent = application.getNextStoppedService()) != null; ) destroy(intent.getComponent().getClassName());
			for (Map.Entry<String, Service> entry : Map.copyOf(services).entrySet()) {
				if (shadowOf(entry.getValue()).isStoppedBySelf()) destroy(entry.getKey());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/**
	 * The location device reports a fix.
	 */
	public void locate(double latitude, double longitude) {
		final Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		final LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	private void destroy(String name) {
		final Service service = services.remove(name);
		if (service != null) service.onDestroy();
	}

	private static Service create(String name, Intent intent) {
		try {
			return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
