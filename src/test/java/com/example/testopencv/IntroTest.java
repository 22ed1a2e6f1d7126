package com.example.testopencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void firstLaunchShowsIntroWhoseButtonOpensCamera() throws Exception {
		Activity first = PhoneHost.launch().get();
		assertTrue(first.isFinishing());
		assertFalse(first.getSharedPreferences("phone", Context.MODE_PRIVATE).getBoolean("firststartr", true));
		Intent toIntro = shadowOf(first).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
		assertTrue(intro.findViewById(R.id.intro_start).performClick());
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		Activity second = PhoneHost.launch().get();
		assertFalse(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
