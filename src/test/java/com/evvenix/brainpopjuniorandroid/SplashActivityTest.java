package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

public class SplashActivityTest extends AppTest {

	@Test
	public void splashShowsLogoCopyrightAndVersion() {
		SplashActivity splash = AppHost.startApp();
		List<String> shown = AppHost.texts(splash);
		assertTrue(shown.toString(), shown.contains("© " + Calendar.getInstance().get(Calendar.YEAR) + " EvveNix. All rights reserved."));
		assertTrue(shown.toString(), shown.contains("v 1.0 (#10)"));
		boolean logo = false;
		// Passes if any view under the inner content layout is a CENTER_INSIDE ImageView that has
		// a drawable; the |= keeps the flag set once one such view is found.
		for (View v : AppHost.views(splash.findViewById(R.id.inner_content_layout))) {
			logo |= v instanceof ImageView && ((ImageView) v).getScaleType() == ImageView.ScaleType.CENTER_INSIDE
					&& ((ImageView) v).getDrawable() != null;
		}
		assertTrue("logo", logo);
	}

	@Test
	public void aPauseWhileTheSplashWaitsStillLeadsToTheMainMenu() {
		AppHost.startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 1000);
		AppHost.current.pause().resume();
		AppHost.next(MainMenuActivity.class);
	}
}
