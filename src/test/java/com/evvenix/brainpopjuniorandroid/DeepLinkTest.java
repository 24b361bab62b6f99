package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import appstore.PaidStore;

public class DeepLinkTest extends AppTest {

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void aQuizLinkOpensThatQuizOnlyForThoseWhoMayWatch() {
		PaidStore.install(PurchaseManager.FULL);
		AppHost.startApp(link("evvenix://science/weather/clouds/easyquiz"));
		AppHost.next(MainMenuActivity.class);
		AppHost.next(TakeTheQuizActivity.class);
		assertEquals("easyquiz", HistoryManager.getInstance().getCurrentItem().screen);
		assertEquals("Clouds", ContentManager.getInstance().content.currentTopic.title);
	}

	@Test
	public void withoutAccessTheLinkShowsTheMoviePreview() {
		AppHost.startApp(link("evvenix://science/weather/clouds/easyquiz"));
		AppHost.next(MainMenuActivity.class);
		AppHost.next(MoviePreviewActivity.class);
		assertEquals("Clouds", ContentManager.getInstance().content.currentTopic.title);
	}

	@Test
	public void aLinkWithTooFewPartsIsIgnored() {
		AppHost.startApp(link("evvenix://science/weather"));
		AppHost.next(MainMenuActivity.class);
		assertEquals(null, AppHost.waitForStart(2000));
	}
}
