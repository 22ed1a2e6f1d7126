/*
 * Drives MainActivity's camera screen on phones built by PhoneHost.cameraScreen, where the facings
 * passed become camera ids 0, 1 and so on, in order. Clicks on changecamera, camera_preview and
 * button_capture stand in for the user. ShadowCamera then tells which camera opened and whether it
 * is previewing, focusing or released. background reads which drawable resource a view's
 * background was created from, to check the switch icon.
 */
package com.example.testopencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void previewRunsOnBackCameraTurnedAndReleasesWithSurface() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK, PhoneHost.FRONT);
		ShadowCamera camera = shadowOf(activity.outCamera);
		// Id 0 is the back camera here. It must be turned 90 degrees, previewing, and sending
		// frames to MainActivity.frame_callback.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, camera.getDisplayOrientation());
		assertTrue(camera.isPreviewing());
		assertTrue(ReflectionHelpers.getField(camera, "previewCallback") instanceof MainActivity.frame_callback);

		// Destroying the preview surface must release the camera.
		activity.mPreview.surfaceDestroyed(activity.mPreview.mHolder);
		assertTrue(camera.isReleased());
	}

	@Test
	public void phoneWithoutBackCameraKeepsScreenAndSwitchesToFront() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.FRONT);
		// With only a front camera, opening the back camera gives null. Taps on preview and
		// capture must then start no activity, and the surface is destroyed and created again with
		// no camera open.
		assertNull(activity.outCamera);
		activity.findViewById(R.id.camera_preview).performClick();
		activity.findViewById(R.id.button_capture).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.mPreview.surfaceDestroyed(activity.mPreview.mHolder);
		PhoneHost.createSurface(activity);

		// Switching then opens the front camera, which is id 0 on this phone, and cameraposition
		// becomes 0.
		activity.findViewById(R.id.changecamera).performClick();
		assertEquals(0, activity.cameraposition);
		assertTrue(shadowOf(activity.outCamera).isPreviewing());
	}

	@Test
	public void tapOnPreviewFocuses() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK, PhoneHost.FRONT);
		activity.findViewById(R.id.camera_preview).performClick();
		assertTrue(shadowOf(activity.outCamera).hasRequestedAutoFocus());
	}

	@Test
	public void switchGoesToFrontAndBack() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK, PhoneHost.FRONT);
		View change = activity.findViewById(R.id.changecamera);
		Camera back = activity.outCamera;

		// The first switch releases the back camera, opens id 1 and shows front_camera.
		change.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(shadowOf(activity.outCamera).isPreviewing());
		assertEquals(R.drawable.front_camera, background(change));

		// The second switch opens id 0 as a new Camera object, not the released one, and the icon
		// goes back to back_camera.
		change.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNotSame(back, activity.outCamera);
		assertEquals(R.drawable.back_camera, background(change));
	}

	@Test
	public void switchWithBackCameraOnlyChangesNothing() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK);
		Camera back = activity.outCamera;
		View change = activity.findViewById(R.id.changecamera);
		// With no front camera the switch keeps the same Camera, cameraposition stays 1 and the
		// icon is unchanged.
		change.performClick();
		assertSame(back, activity.outCamera);
		assertEquals(1, activity.cameraposition);
		assertEquals(R.drawable.back_camera, background(change));
	}

	@Test
	public void captureSavesPhotoAndOpensAnalysis() throws Exception {
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK, PhoneHost.FRONT);
		View capture = activity.findViewById(R.id.button_capture);
		// A capture on the back camera carries camera_jt 1; after switching to the front camera it
		// carries 0.
		capture.performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("camera_jt", -1));
		activity.findViewById(R.id.changecamera).performClick();
		capture.performClick();

		assertTrue(shadowOf(activity.shuttle_sound).wasResourcePlayed(R.raw.shuttle_sound));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LodingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("camera_jt", -1));
		File photo = new File(intent.getStringExtra("jpgpath"));
		assertEquals(Environment.getExternalStorageDirectory(), photo.getParentFile());
		assertTrue(photo.getName(), photo.getName().matches("cps\\d{8}_\\d{6}\\.jpg"));
		assertTrue(photo.exists());
		// The file must exist here, with length 0.
		assertEquals(0, photo.length());
	}
}
