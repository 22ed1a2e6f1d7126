package com.example.testopencv.phone;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the phone's camera service: open() gives the first back camera, and null on a
 * phone without one, as Android documents; Robolectric's camera opens id 0 whatever it faces.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	@Implementation
	protected static Camera open() {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				return Camera.open(i);
			}
		}
		return null;
	}
}
