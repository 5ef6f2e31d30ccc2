package com.lanbelix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanbelix.common.core.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of Android that Robolectric leaves to a run: a new process per run (the App,
 * broadcast and snackbar singletons start anew), the content providers started with the app, the
 * services that the app asks for (their intents passed through a Parcel, their list kept for
 * ActivityManager), the location device, and the passing of time while the stand-in servers answer.
 */
public final class Device {

	private final Map<String, Service> services = new HashMap<>();
	private int startId;

	public Device() throws ReflectiveOperationException {
		forget(App.class, "app");
		forget(LocalBroadcastManager.class, "mInstance");
		forget(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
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
				final Intent start = parcelled(intent);
				final Service service = services.computeIfAbsent(start.getComponent().getClassName(), name -> create(name, start));
				service.onStartCommand(start, 0, ++startId);
			}
			for (Intent intent; (intent = application.getNextStoppedService()) != null; ) destroy(intent.getComponent().getClassName());
			for (Map.Entry<String, Service> entry : Map.copyOf(services).entrySet()) {
				if (shadowOf(entry.getValue()).isStoppedBySelf()) destroy(entry.getKey());
			}
			final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
			for (String name : services.keySet()) {
				final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name);
				running.add(info);
			}
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(running);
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

	/**
	 * The user swipes the activity's snack bar away: its dismiss action, as TalkBack also offers it.
	 */
	public void dismissSnackBar(Activity activity) throws Exception {
		final View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
		((View) action.getParent().getParent()).performAccessibilityAction(AccessibilityNodeInfo.ACTION_DISMISS, null);
		run(500);
	}

	/**
	 * An intent reaches a service through a Parcel, as between Android's processes.
	 */
	private static Intent parcelled(Intent intent) {
		final Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			final Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(Device.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	private static void forget(Class<?> type, String singleton) throws ReflectiveOperationException {
		final Field field = type.getDeclaredField(singleton);
		field.setAccessible(true);
		field.set(null, null);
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
