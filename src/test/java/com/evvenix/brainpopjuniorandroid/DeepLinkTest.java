/*
 * Starts the app from view intents that carry the app's own links and checks where each link
 * leads. The main menu always opens first. The linked screen then depends on whether the store
 * reports full access and on the signed-in account's blocked topics.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import appstore.PaidStore;

public class DeepLinkTest extends AppTest {

	/**
	 * Builds an ACTION_VIEW intent with the link as its data.
	 */
	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void aQuizLinkOpensThatQuizOnlyForThoseWhoMayWatch() {
		// Full access is installed before the start. The link's last part names the quiz, and it
		// becomes the current screen in the history.
		PaidStore.install(PurchaseManager.FULL);
		AppHost.startApp(link("evvenix://science/weather/clouds/easyquiz"));
		AppHost.next(MainMenuActivity.class);
		AppHost.next(TakeTheQuizActivity.class);
		assertEquals("easyquiz", HistoryManager.getInstance().getCurrentItem().screen);
		assertEquals("Clouds", ContentManager.getInstance().content.currentTopic.title);
	}

	@Test
	public void aQuizLinkOfATopicBlockedForTheSignedInAccountIsRefused() throws Exception {
		PaidStore.install(PurchaseManager.FULL);
		ProfileManager.getInstance().loggedIn = true;
		// Blocks the id that the catalog gives for the Clouds topic's path.
		ProfileManager.getInstance().blockedTopics.add(AppHost.server().catalog().topicAt("/science/weather/clouds/ipad.plist").id);
		AppHost.startApp(link("evvenix://science/weather/clouds/hardquiz"));
		AppHost.next(MainMenuActivity.class);
		assertTrue(AppHost.message(AppHost.dialog()).startsWith("We're sorry you don't have access to this movie."));
		// A null result means no further activity started within the wait.
		assertEquals(null, AppHost.waitForStart(1000));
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
		// A link with only a subject and a unit leaves the app on the main menu.
		AppHost.startApp(link("evvenix://science/weather"));
		AppHost.next(MainMenuActivity.class);
		assertEquals(null, AppHost.waitForStart(2000));
	}
}
