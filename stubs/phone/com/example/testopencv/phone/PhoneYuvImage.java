package com.example.testopencv.phone;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stands in for the phone's YuvImage.compressToJpeg, which Robolectric leaves empty: encodes the
 * NV21 data inside the rectangle as a real JPEG at the given quality.
 */
@Implements(YuvImage.class)
public class PhoneYuvImage {

	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		byte[] yuv = real.getYuvData();
		int[] strides = real.getStrides();
		int chroma = real.getHeight() * strides[0];
		BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rectangle.top; y < rectangle.bottom; y++) {
			for (int x = rectangle.left; x < rectangle.right; x++) {
				int luma = yuv[y * strides[0] + x] & 0xff;
				// Reads every image as NV21, V then U, although Android's YuvImage also encodes
				// YUY2.
				int uv = chroma + (y / 2) * strides[1] + (x & ~1);
				int v = (yuv[uv] & 0xff) - 128;
				int u = (yuv[uv + 1] & 0xff) - 128;
				image.setRGB(x - rectangle.left, y - rectangle.top, clamp(luma + 1.402 * v) << 16
						| clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u));
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
		return true;
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
