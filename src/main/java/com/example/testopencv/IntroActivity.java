/*
 * Shows the intro layout with no title bar. A click on intro_start opens MainActivity through an
 * explicit intent and then finishes this activity, which takes it off the back stack, so pressing
 * Back on the camera screen does not come back here.
 */
package com.example.testopencv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * Intro shown on the first launch; its button leads on to the camera screen.
 */
public class IntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_intro);

		findViewById(R.id.intro_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IntroActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
