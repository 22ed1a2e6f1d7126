package com.example.testopencv.phone;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_objdetect;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the phone's FaceDetector, whose findFaces Robolectric leaves at 0: counts the
 * faces in the bitmap with OpenCV's CascadeClassifier and Debian's LBP frontal face cascade,
 * never more than the detector's maxFaces.
 */
@Implements(FaceDetector.class)
public class PhoneFaceDetector {

	private static final String CASCADE = "/usr/share/opencv4/lbpcascades/lbpcascade_frontalface.xml";

	private int maxFaces;

	@Implementation
	protected void __constructor__(int width, int height, int maxFaces) {
		this.maxFaces = maxFaces;
	}

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] gray = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			gray[i] = (byte) ((299 * (p >> 16 & 0xff) + 587 * (p >> 8 & 0xff) + 114 * (p & 0xff)) / 1000);
		}
		opencv_core.Mat mat = new opencv_core.Mat(height, width, opencv_core.CV_8UC1);
		((ByteBuffer) mat.createBuffer()).put(gray);
		opencv_core.Rect found = new opencv_core.Rect();
		new opencv_objdetect.CascadeClassifier(CASCADE).detectMultiScale(mat, found);
		int count = found.position(0).width() == 0 ? 0 : found.capacity();
		return Math.min(count, maxFaces);
	}
}
