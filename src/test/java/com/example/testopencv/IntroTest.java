/*
 * Checks the first launch. The launcher activity finishes, stores firststartr as false in the
 * "phone" preferences and starts the intro. The intro's button opens MainActivity and finishes the
 * intro. A second launch stays on the launcher activity and starts nothing.
 */
package com.example.testopencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void firstLaunchShowsIntroWhoseButtonOpensCamera() throws Exception {
		Activity first = PhoneHost.launch();
		assertTrue(first.isFinishing());
		// getBoolean defaults to true here, so false proves the flag was written.
		assertFalse(first.getSharedPreferences("phone", Context.MODE_PRIVATE).getBoolean("firststartr", true));
		IntroActivity intro = (IntroActivity) PhoneHost.start(shadowOf(first).getNextStartedActivity());
		assertTrue(intro.findViewById(R.id.intro_start).performClick());
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		Activity second = PhoneHost.launch();
		assertFalse(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
