/*
 * Phone-side helpers shared by the tests. launch and start build activities from intents, and
 * addCameras registers camera info with ShadowCamera. cameraScreen makes a second launch that
 * opens MainActivity with its surface sized. photo lays face crops side by side, and idleUntil
 * pumps the main looper. Cameras are added before launch so the activity can open one, and the
 * surface is created after launch because the holder exists only then.
 */
package com.example.testopencv;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.opencv_core;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.function.BooleanSupplier;

/** What the tests do as the phone: start the app, hand it cameras, surfaces and photos. */
class PhoneHost {

	/** Face photos from the build's public data, as {file, left, top, side} squares. */
	static final Object[] WOMAN = {"woman.png", 117, 79, 214};
	static final Object[] MAN = {"men.png", 423, 29, 157};
	/**
	 * A square from lower in woman.png, where no face is found.
	 */
	static final Object[] NO_FACE = {"woman.png", 100, 540, 214};

	/** Starts the activity that the intent names, as the phone does. */
	static Activity start(Intent intent) throws Exception {
		// Throws if the intent names no component, or names a class that is not an Activity.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Starts the app from the intent that the phone's launcher sends. */
	static Activity launch() throws Exception {
		// The launcher activity comes from the manifest, through the package manager's launch
		// intent.
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.testopencv"));
	}

	static final int BACK = CameraInfo.CAMERA_FACING_BACK, FRONT = CameraInfo.CAMERA_FACING_FRONT;

	/** Cameras with ids 0, 1, ... facing as given, as a phone has them. */
	static void addCameras(int... facings) {
		for (int id = 0; id < facings.length; id++) {
			addCamera(id, facings[id]);
		}
	}

	private static void addCamera(int id, int facing) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		// Each camera is opened once to set horizontal-view-angle to 62.0 and then released,
		// leaving it free for the app to open.
		Camera camera = Camera.open(id);
		camera.getParameters().set("horizontal-view-angle", "62.0");
		camera.release();
	}

	/** A second launch on a phone with these cameras, once the preview surface is created and sized. */
	static MainActivity cameraScreen(int... facings) throws Exception {
		// commit writes the flag synchronously before launch, so the launcher activity skips the
		// intro and stays open.
		RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE)
				.edit().putBoolean("firststartr", false).commit();
		addCameras(facings);
		MainActivity activity = (MainActivity) launch();
		createSurface(activity);
		return activity;
	}

	/** Creates and sizes the preview surface, as the phone does once the screen shows. */
	static void createSurface(MainActivity activity) {
		FakeSurfaceHolder holder = (FakeSurfaceHolder) activity.mPreview.mHolder;
		// Calls surfaceCreated directly, then the holder reports a 480x640 RGBA size to its
		// callbacks, as a phone does once the view is laid out.
		activity.mPreview.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
	}

	static void assumeOpenCv() {
		boolean loads;
		try {
			Loader.load(opencv_core.class);
			loads = true;
		} catch (Throwable e) {
			loads = false;
		}
		assumeTrue("OpenCV 2.4.11 has no natives for " + System.getProperty("os.arch"), loads);
	}

	/** Upright photo of square side each, the crops side by side. */
	static Bitmap photo(int side, Object[]... crops) {
		// For example, photo(840, WOMAN, MAN) is 1680x840. WOMAN's 214-pixel square at 117,79 is
		// scaled into columns 0 to 839, and MAN's 157-pixel square at 423,29 into 840 to 1679.
		Bitmap photo = Bitmap.createBitmap(side * crops.length, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		for (int i = 0; i < crops.length; i++) {
			Bitmap source = BitmapFactory.decodeFile("target/data/" + crops[i][0]);
			int left = (Integer) crops[i][1], top = (Integer) crops[i][2], size = (Integer) crops[i][3];
			canvas.drawBitmap(source, new Rect(left, top, left + size, top + size),
					new Rect(i * side, 0, (i + 1) * side, side), null);
		}
		return photo;
	}

	/** Runs the main looper until the condition holds, as the phone's main thread would. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds of idle plus a 50 ms sleep, about 30 s, giving work on other threads
		// time to finish. The last idle runs whatever they posted. A timeout returns quietly and
		// leaves the caller's asserts to fail.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
