/*
 * Walks the app's screens one activity at a time. After each run it captures either the showing
 * dialog or, if none is showing, the activity's window, as a text list and a PNG. It then builds
 * the next activity from the intent the current one started. The walk ends when an activity starts
 * nothing, or starts an intent without a component.
 */
package com.lanbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelix.stubs.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the start command (README): with the stand-in servers running, it
 * launches LauncherActivity on a Device, follows the activities it starts, and writes each
 * screen's texts and a PNG of it under target/screens. -Dsessions=N sets the stored
 * session count, -Dnetworks=USGS,EMSC,... the networks chosen on the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void start() throws Exception {
		StandInServers.start();
		final Device device = new Device();
		// Both settings are written synchronously before the launcher is built; sessions defaults
		// to 0.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("SESSIONSCOUNTV2", Integer.getInteger("sessions", 0))
				.putStringSet("providerskey", new HashSet<>(Arrays.asList(System.getProperty("networks", "").split(","))))
				.commit();
		final File folder = new File("target/screens");
		folder.mkdirs();
		Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Each pass gives the servers three seconds of looper and wall-clock time to answer before
		// the capture.
		for (int screen = 0; activity != null; screen++) {
			device.run(3000);
			final Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog is captured only while it is showing; the file name then gets a
			// -dialog suffix, as in 2-MapActivity-dialog.
			final View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
			final String name = screen + "-" + activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? "-dialog" : "");
			try (PrintWriter texts = new PrintWriter(new File(folder, name + ".txt"))) {
				writeTexts(root, texts);
			}
			// createBitmap rejects a zero width or height, so a view never laid out still yields a
			// 1 by 1 image.
			final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream(new File(folder, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("screen " + name + " written to " + folder);
			final Intent next = shadowOf(activity).getNextStartedActivity();
			// An intent without a component names no class to build, so it ends the walk the same
			// way as no intent.
			activity = next == null || next.getComponent() == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/**
	 * Prints non-empty texts depth first; a view that is not VISIBLE hides its whole subtree.
	 */
	private static void writeTexts(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
