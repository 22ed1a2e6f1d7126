/*
 * Follows the activities that the launch starts. Each intro screen is saved and its intro_start
 * clicked, and the loop stops at the first MainActivity. That screen's preview surface is created
 * before its screenshot. If no activity is started, the loop ends with no camera screenshot.
 */
package com.example.testopencv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app from its launcher activity on a first launch, as a
 * phone does, and saves a PNG of each screen it reaches under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	static void screenshot(Activity activity, String name) throws Exception {
		// Runs pending main-looper work first, so layout and drawing are up to date. The
		// qualifiers give a 360x640 dp screen at xhdpi, which is 720x1280 pixels.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// target/ must already exist, because FileOutputStream does not create folders.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("LaunchApp: " + activity.getClass().getSimpleName() + " saved as target/" + name + ".png");
	}

	@Test
	public void start() throws Exception {
		PhoneHost.addCameras(PhoneHost.BACK, PhoneHost.FRONT);
		Intent next = shadowOf(PhoneHost.launch()).getNextStartedActivity();
		while (next != null) {
			Activity activity = PhoneHost.start(next);
			if (activity instanceof MainActivity) {
				PhoneHost.createSurface((MainActivity) activity);
				screenshot(activity, "screen-camera");
				return;
			}
			screenshot(activity, "screen-intro");
			// The click starts the next activity, which getNextStartedActivity then takes for the
			// next round.
			activity.findViewById(R.id.intro_start).performClick();
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
