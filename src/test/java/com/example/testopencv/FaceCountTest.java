/*
 * Feeds built preview frames into the back camera's preview callback and checks that the two star
 * views show one star per face found, up to two. For each photo, star1's background is cleared
 * first and the looper is pumped until it is set again and overruning is true, so each read
 * belongs to the frame just sent.
 */
package com.example.testopencv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceCountTest {

	/** A 640x480 NV21 preview frame that the app's 90 degree turn makes upright. */
	static byte[] frame(Bitmap photo) {
		// Centres the photo on a 480x640 portrait bitmap, then turns it -90 to 640x480, the way
		// the sensor gives it.
		Bitmap upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		new Canvas(upright).drawBitmap(photo, (480 - photo.getWidth()) / 2, (640 - photo.getHeight()) / 2, null);
		Bitmap turned = LodingActivity.adjustPhotoRotation(upright, -90);
		int w = turned.getWidth(), h = turned.getHeight();
		int[] argb = new int[w * h];
		turned.getPixels(argb, 0, w, 0, 0, w, h);
		// NV21 layout: w*h luma bytes, then one V,U pair for each 2x2 block. 640x480 gives 307200
		// + 153600 = 460800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x], r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
				nv21[y * w + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
				if (y % 2 == 0 && x % 2 == 0) {
					// Even x and y only. For example, x=4, y=2 puts V at 307200 + 1*640 + 4 =
					// 307844 and U right after it.
					int uv = w * h + y / 2 * w + x;
					nv21[uv] = (byte) (128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
					nv21[uv + 1] = (byte) (128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
				}
			}
		}
		return nv21;
	}

	@Test
	public void framesShowFaceCountAsStars() throws Exception {
		PhoneHost.assumeOpenCv();
		MainActivity activity = PhoneHost.cameraScreen(PhoneHost.BACK, PhoneHost.FRONT);
		View star1 = activity.findViewById(R.id.star_1), star2 = activity.findViewById(R.id.star_2);

		Object[][][] photos = {{PhoneHost.WOMAN, PhoneHost.MAN}, {PhoneHost.MAN}, {PhoneHost.NO_FACE}};
		int[][] stars = {{R.drawable.star, R.drawable.star}, {R.drawable.star, R.drawable.gray_star},
				{R.drawable.gray_star, R.drawable.gray_star}};
		for (int i = 0; i < photos.length; i++) {
			star1.setBackground(null);
			// A 240 square per face keeps two faces, 480x240, inside the 480-wide canvas.
			shadowOf(activity.outCamera).invokePreviewCallback(frame(PhoneHost.photo(240, photos[i])));
			PhoneHost.idleUntil(() -> star1.getBackground() != null && activity.overruning);
			assertEquals(stars[i][0], CameraScreenTest.background(star1));
			assertEquals(stars[i][1], CameraScreenTest.background(star2));
		}
	}
}
