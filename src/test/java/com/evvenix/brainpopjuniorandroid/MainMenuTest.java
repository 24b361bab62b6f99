/*
 * Checks the main menu: the featured movie's title and preview, playing it, the three navigation
 * buttons, the login dialog, the prompt to leave on back, and the Today's Movies control that
 * appears for the Explorer purchase.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import org.junit.Test;

import appstore.PaidStore;

public class MainMenuTest extends AppTest {

	private MainMenuActivity start() {
		AppHost.startApp();
		return AppHost.next(MainMenuActivity.class);
	}

	@Test
	public void showsTheFeaturedMovieAndPlaysIt() throws Exception {
		MainMenuActivity menu = start();
		// The title is read from the server's catalog, so the check follows the data that was
		// served.
		String featured = AppHost.server().catalog().featured().title;
		assertTrue(AppHost.texts(menu).contains(featured));
		Bitmap preview = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.featuredTopic.moviePreviewIconUrl, menu);
		assertNotNull(preview);
		assertTrue("featured preview shown", AppHost.showsBitmap(menu, preview));

		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_PREVIEW);
		AppHost.next(PlayTheMovieActivity.class);
		// Playing from the preview records "featured_movie" as the current screen in the history.
		assertEquals("featured_movie", HistoryManager.getInstance().getCurrentItem().screen);
	}

	@Test
	public void navButtonsOpenTheirScreens() {
		MainMenuActivity menu = start();
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		AppHost.next(BrowseMoviesActivity.class);
		// Back returns to the menu after each screen. The menu reference is taken again because it
		// is the activity that comes next.
		AppHost.back();
		menu = AppHost.next(MainMenuActivity.class);
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON2);
		AppHost.next(SearchTopicsActivity.class);
		AppHost.back();
		menu = AppHost.next(MainMenuActivity.class);
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON3);
		AppHost.next(MoreEvveNixActivity.class);
	}

	@Test
	public void logInOpensTheDialogAndBackAsksToLeave() {
		MainMenuActivity menu = start();
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_LOGIN);
		AlertDialog login = AppHost.dialog();
		assertEquals("Log in", AppHost.title(login));
		// The dialog is dismissed first, so the next back goes to the menu and brings up the leave
		// prompt.
		login.dismiss();
		AppHost.back();
		assertEquals("Leave the app?", AppHost.title(AppHost.dialog()));
	}

	@Test
	public void explorersGetTodaysMovies() {
		// The Explorer purchase is installed before the start, so the menu is built with the
		// Today's Movies control.
		PaidStore.install(PurchaseManager.EXPLORER);
		MainMenuActivity menu = start();
		assertNotNull(AppHost.control(menu, menu.VIEWRECT_MAINMENU_TODAYS_MOVIES));
		AppHost.tap(menu, menu.VIEWRECT_MAINMENU_TODAYS_MOVIES);
		AppHost.next(RelatedMoviesActivity.class);
		// Today's Movies opens the related movies of the featured topic.
		assertEquals(ContentManager.getInstance().content.featuredTopic.title, ContentManager.getInstance().content.currentTopic.title);
	}
}
