package com.example.testopencv.phone;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the phone's preview surface: Robolectric's SurfaceView holder never has a
 * Surface, while a phone's holder has one for the camera to draw on.
 */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Surface surface = new Surface();

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
