/*
 * Builds the main menu in onCreate in a fixed order: the three nav buttons, the featured panel
 * when the loaded content has a titled featured topic, a log-in or log-out button picked from the
 * profile's state at that moment, and the today's-movies button when UpgradeManager allows it.
 * Only once all of it is on screen does it pass the activity to UriHandler for a pending deep
 * link. Taps go to the screen manager, the nav handler or the login flow.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu: the nav buttons, the featured movie with its title and description, log in or
 * log out, and today's movies for explorers. Opened after a failed load it shows the buttons
 * without the featured panel. Once open, it follows a deep link that started the app.
 */
public class MainMenuActivity extends EvveNixActivity {

	/**
	 * Frames in design units; AppHost.control finds a control by the x and y of these frames, so
	 * the tests follow any move of them.
	 */
	public CGRect VIEWRECT_MAINMENU_PREVIEW = new CGRect(4, 172, 592, 392);
	public CGRect VIEWRECT_MAINMENU_PREVIEW_PLAY = new CGRect(457, 18, 66, 66);
	public CGRect VIEWRECT_MAINMENU_TITLE = new CGRect(19, 568, 562, 50);
	public CGRect VIEWRECT_MAINMENU_DESCR = new CGRect(19, 622, 562, 150);
	public CGRect VIEWRECT_MAINMENU_LOGIN = new CGRect(67, 818, 200, 51);
	public CGRect VIEWRECT_MAINMENU_TODAYS_MOVIES = new CGRect(451, 818, 145, 164);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "browse_movies");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "search");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "more_evvenix2");

		Content.Topic featured = ContentManager.getInstance().content.featuredTopic;
		// A missing featured topic, or one without a title, leaves out the preview, its play
		// button, the title and the description together.
		if (featured != null && featured.title != null) {
			Bitmap preview = ContentManager.getInstance().getBitmapForUrl(featured.moviePreviewIconUrl, this);
			EvveNixApp.UI().addImageView(VIEWRECT_MAINMENU_PREVIEW, preview);
			EvveNixApp.UI().addPlayButton(VIEWRECT_MAINMENU_PREVIEW, VIEWRECT_MAINMENU_PREVIEW_PLAY, new ActionHandler() {
				@Override
				void doAction(View v) {
					ScreenManager.getInstance().gotoScreenNav(MainMenuActivity.this, "play_the_movie");
				}
			});
			EvveNixApp.UI().addTextView(VIEWRECT_MAINMENU_TITLE, featured.title, Global.proxima_nova_bold, 32, Typeface.NORMAL, 19, R.color.breadcrumb_topic);
			EvveNixApp.UI().addTextView(VIEWRECT_MAINMENU_DESCR, featured.description, Global.proxima_nova_bold, 27, Typeface.NORMAL, 19, R.color.description);
		}

		// Picked once, when the screen is built; a later change of loggedIn shows only on a new
		// main menu, which is how the log-out test reaches the log-out button.
		if (ProfileManager.getInstance().loggedIn) {
			EvveNixApp.UI().addButton(VIEWRECT_MAINMENU_LOGIN, "android_log_out", false, 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().playClick();
					// The tests show this sends the session's log-out request, shows a toast,
					// forgets the stored username and opens a new main menu.
					pressedNavButton("log_out");
				}
			});
		} else {
			EvveNixApp.UI().addButton(VIEWRECT_MAINMENU_LOGIN, "android_log_in", false, 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.getInstance().playClick();
					login();
				}
			});
		}

		if (UpgradeManager.getInstance().shouldShowTodaysMovies()) {
			addEvveNixButton(VIEWRECT_MAINMENU_TODAYS_MOVIES, "related_movies");
		}

		// Runs last, so a deep link is followed from a fully built menu.
		UriHandler.getInstance().goUriLesson(this);
	}
}
