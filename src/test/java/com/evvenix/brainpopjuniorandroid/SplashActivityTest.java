package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	static List<View> views(View view) {
		List<View> out = new ArrayList<View>();
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	@Before
	public void mediaPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void splashShowsLogoCopyrightAndVersion() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		controller.windowFocusChanged(true);
		SplashActivity splash = controller.get();
		ViewGroup content = splash.findViewById(R.id.inner_content_layout);
		List<String> shown = texts(content);
		boolean logo = false;
		for (View v : views(content)) {
			logo |= v instanceof ImageView && ((ImageView) v).getScaleType() == ImageView.ScaleType.CENTER_INSIDE
					&& ((ImageView) v).getDrawable() != null;
		}
		assertTrue("logo", logo);
		assertTrue(shown.toString(), shown.contains("© " + Calendar.getInstance().get(Calendar.YEAR) + " EvveNix. All rights reserved."));
		assertTrue(shown.toString(), shown.contains("v 1.0 (#10)"));
	}
}
