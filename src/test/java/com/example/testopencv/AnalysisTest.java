/*
 * Runs LodingActivity the way the camera screen hands it a photo. store writes a JPEG built from
 * face crops and turned -90 degrees. analyse starts the activity with that path and camera_jt 1,
 * then pumps the main looper until the share button shows and the file on disk has been rewritten.
 * assertEndScreen checks the result sound, the shown bitmap, the four grid scores, their mean and
 * a listed comment. Written photos are decoded again to find the gender marks and the red band,
 * and each test's controller is destroyed after it.
 */
package com.example.testopencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	/**
	 * Every status text begins with this; the four scores or the love-type line follow it.
	 */
	static final String START = "C:/Program Files/Microsoft Visual Studio";

	ActivityController<LodingActivity> controller;
	LodingActivity activity;
	/**
	 * One fixed file that every test overwrites. Its name fits the cps, 8 digits, _, 6 digits
	 * pattern that the camera screen uses.
	 */
	File photo = new File(Environment.getExternalStorageDirectory(), "cps20261216_120000.jpg");

	/**
	 * The bytes as stored before analysis, so written() can tell when the activity has replaced
	 * them.
	 */
	byte[] stored;

	/** Stores the photo turned as the back camera stores it, and the intent that the camera screen sends with it. */
	Intent store(Object[]... faces) throws Exception {
		// If the OpenCV natives do not load on this machine, the test is skipped instead of
		// failed.
		PhoneHost.assumeOpenCv();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The -90 turn lays the upright photo on its side. For example, photo(840, WOMAN, MAN)
			// is 1680x840 and is stored as 840x1680. Quality is 95.
			LodingActivity.adjustPhotoRotation(PhoneHost.photo(840, faces), -90).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		stored = Files.readAllBytes(photo.toPath());
		// camera_jt 1 is the value CameraScreenTest shows for a capture from the back camera.
		return new Intent().putExtra("jpgpath", photo.toString()).putExtra("camera_jt", 1)
				.setClass(RuntimeEnvironment.getApplication(), LodingActivity.class);
	}

	/** Opens the analysis of the stored photo as the camera screen does, and waits for its end. */
	LodingActivity analyse(Object[]... faces) throws Exception {
		controller = Robolectric.buildActivity(LodingActivity.class, store(faces)).setup();
		activity = controller.get();
		// Both conditions are needed: the share button can show before the marked photo is on
		// disk.
		PhoneHost.idleUntil(() -> activity.shareButton.getVisibility() == View.VISIBLE && written());
		return activity;
	}

	/** The photo is written back once it differs from the stored one and ends in JPEG's end marker. */
	boolean written() {
		try {
			byte[] bytes = Files.readAllBytes(photo.toPath());
			// A complete JPEG ends with FF D9, so a file that is still being written is not taken
			// as done. The length check keeps the index valid on an empty file.
			return !Arrays.equals(stored, bytes) && bytes.length > 2 && bytes[bytes.length - 2] == (byte) 0xff && bytes[bytes.length - 1] == (byte) 0xd9;
		} catch (Exception e) {
			// A failed read counts as not written yet, so idleUntil keeps waiting.
			return false;
		}
	}

	@After
	public void stopTicker() {
		if (controller != null) {
			controller.destroy();
		}
	}

	String status() {
		return ((TextView) activity.findViewById(R.id.fenxitext)).getText().toString().replace("|", "");
	}

	void assertEndScreen() {
		assertTrue(shadowOf(activity.waterSound).wasResourcePlayed(R.raw.complete));
		// loadimg must show the very Bitmap object held in bp, not a copy.
		assertSame(activity.bp, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.loadimg)).getDrawable()).getBitmap());
		GridView grid = activity.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Same order as the grid items, so scores[i] pairs with item i.
		int[] scores = {activity.huanjing_all, activity.pipei_all, activity.qimi_all, activity.yanzhi_all};
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals("" + scores[i], ((TextView) item.findViewById(R.id.item_text)).getText().toString());
		}
		// The total is the integer part of the mean. For example, scores 60, 85, 70 and 78 give
		// 293 * 0.25 = 73.25, shown as 73.
		assertEquals("" + (int) (0.25 * (scores[0] + scores[1] + scores[2] + scores[3])),
				((TextView) activity.findViewById(R.id.scordstext)).getText().toString());
		String comment = ((TextView) activity.findViewById(R.id.commenttext)).getText().toString();
		assertTrue(comment, Arrays.asList(PicComment.COMMENT_LIST).contains(comment));
	}

	/** The gender mark's colour where the green face frame starts, in one half of the written photo. */
	static int markIn(Bitmap marked, int from, int to) {
		// Takes the smallest x and the smallest y, each on its own, of pixels with green above 230
		// and red below 60 in columns from to to-1. That point is the frame's top-left corner.
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		for (int y = 0; y < marked.getHeight(); y++) {
			for (int x = from; x < to; x++) {
				int p = marked.getPixel(x, y);
				if ((p >> 8 & 0xff) > 230 && (p >> 16 & 0xff) < 60) {
					left = Math.min(left, x);
					top = Math.min(top, y);
				}
			}
		}
		// The mark is read 26 pixels right and 26 down from that corner. With no green pixel, left
		// + 26 overflows to a negative x and getPixel throws.
		return marked.getPixel(left + 26, top + 26);
	}

	@Test
	public void twoFacesGetGenderMarksScoresAndResult() throws Exception {
		analyse(PhoneHost.WOMAN, PhoneHost.MAN);
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(1, activity.lianai_type_all);
		assertEquals(START + activity.huanjing_all + activity.pipei_all + activity.qimi_all + activity.yanzhi_all, status());
		assertTrue(activity.huanjing_all >= 60 && activity.pipei_all >= 85 && activity.yanzhi_all >= 78);
		assertEndScreen();

		Bitmap marked = BitmapFactory.decodeFile(photo.toString());
		// The activity turns the 840x1680 stored photo upright again, so the woman lands in
		// columns 0 to 839 and the man in 840 to 1679.
		assertEquals(1680, marked.getWidth());
		int woman = markIn(marked, 0, 840), man = markIn(marked, 840, 1680);
		// The woman's mark must be strong red with blue below 200. The man's must be strong blue
		// with red below 60. The hex colour is the failure message.
		assertTrue(Integer.toHexString(woman), (woman >> 16 & 0xff) > 200 && (woman & 0xff) < 200);
		assertTrue(Integer.toHexString(man), (man & 0xff) > 200 && (man >> 16 & 0xff) < 60);
		assertRedBand(marked);
	}

	/** The red band drawn at the top centre of the written photo. */
	static void assertRedBand(Bitmap marked) {
		// Samples the middle column, 10 pixels down: red above 200, green below 100.
		int band = marked.getPixel(marked.getWidth() / 2, 10);
		assertTrue(Integer.toHexString(band), (band >> 16 & 0xff) > 200 && (band >> 8 & 0xff) < 100);
	}

	@Test
	public void leavingDuringAnalysisStillWritesMarkedPhoto() throws Exception {
		ActivityController<LodingActivity> left = Robolectric.buildActivity(LodingActivity.class, store(PhoneHost.MAN)).setup();
		// The activity is torn down right after setup, yet the analysis must still rewrite the
		// photo with its red band. That is why the wait is only for the file.
		left.pause().stop().destroy();
		PhoneHost.idleUntil(this::written);
		assertRedBand(BitmapFactory.decodeFile(photo.toString()));
	}

	@Test
	public void oneFaceIsGhostLove() throws Exception {
		analyse(PhoneHost.MAN);
		assertEquals(START + "\n恋爱类型:人鬼恋", status());
		assertEndScreen();
	}

	@Test
	public void noFaceIsNobodyLove() throws Exception {
		analyse(PhoneHost.NO_FACE);
		assertEquals(START + "\n恋爱类型:无人恋", status());
		assertEndScreen();
	}

	@Test
	public void shareSendsScoreAndPhoto() throws Exception {
		analyse(PhoneHost.WOMAN, PhoneHost.MAN);
		assertTrue(activity.shareButton.performClick());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("" + activity.scords + activity.huanjing_all + activity.pipei_all + activity.qimi_all
				+ activity.yanzhi_all, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void optionsMenuHasSettings() {
		// Only constructed, never created, so no intent is needed and no analysis starts.
		activity = Robolectric.buildActivity(LodingActivity.class).get();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void fishGdGivesModelLabelAndZeroForEmptyRegion() throws Exception {
		PhoneHost.assumeOpenCv();
		activity = Robolectric.buildActivity(LodingActivity.class).get();
		String model = LodingActivity.get_modelpath(activity, R.raw.sexmodel3, "sexmodel3.txt");
		opencv_core.Mat gray = opencv_highgui.imread("target/data/woman.png", 0);
		// A 143-pixel square at 153,115 of the grayscale woman photo, which the model must class
		// as label 1.
		opencv_core.Mat face = new opencv_core.Mat(gray, new opencv_core.Rect(153, 115, 143, 143));
		assertEquals(1, new Fish_gd().get_gdclass(null, model, face));
		// A path that is no model, paired with an empty Mat, must give 0.
		assertEquals(0, new Fish_gd().get_gdclass(null, "no model", new opencv_core.Mat()));
	}
}
