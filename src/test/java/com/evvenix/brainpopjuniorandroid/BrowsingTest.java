/*
 * Drives the app through its browsing screens from the main menu: subjects, units, topics, then
 * related movies or a movie preview, the breadcrumb and the back history. Each test starts the app
 * and taps controls or views. It then checks which activity comes next, what ContentManager's
 * content holds, which paths the server was asked for, and which tiles or bitmaps are on screen.
 * shownTiles and requested idle first, so that loading and image requests started by a tap have
 * run before they are counted.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

public class BrowsingTest extends AppTest {

	/**
	 * Every browsing path in these tests begins from this main menu.
	 */
	private static MainMenuActivity start() {
		AppHost.startApp();
		return AppHost.next(MainMenuActivity.class);
	}

	/** The list's tiles or rows that stand for real items. */
	private static int shownTiles(Activity activity) {
		// Lets pending work run first, so tiles filled in after a list loads are counted.
		AppHost.idle(100);
		int count = 0;
		for (View v : AppHost.views(activity.getWindow().getDecorView())) {
			// Only visible play buttons inside a ListView count. Buttons elsewhere in the window,
			// and rows that hide their button, are left out, so the count matches the real items.
			if (v instanceof UIEngine.PlayMovieButton && v.isShown() && inList(v)) {
				count++;
			}
		}
		return count;
	}

	private static boolean inList(View v) {
		// Walks every ancestor, not only the direct parent, because a tile sits inside a row
		// layout within the list.
		for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) {
			if (p instanceof ListView) {
				return true;
			}
		}
		return false;
	}

	private static boolean requested(String path) throws Exception {
		// The check is a substring match on the text of the whole request log, so a path also
		// matches when it is part of a longer URL.
		AppHost.idle(300);
		return AppHost.server().requests.toString().contains(path);
	}

	@Test
	public void subjectsOpenTheirUnitsWithTheirBanners() throws Exception {
		MainMenuActivity menu = start();
		// On the main menu, button 1 opens the subjects screen, whose six subject buttons have the
		// ids 0 to 5.
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		BrowseMoviesActivity subjects = AppHost.next(BrowseMoviesActivity.class);
		for (int i = 0; i < 6; i++) {
			assertNotNull(AppHost.withId(subjects, Button.class, i));
		}
		// Subject 0 loads its units list, shows two unit tiles and requests a banner image for
		// each of them.
		AppHost.tap(AppHost.withId(subjects, Button.class, 0));
		BrowseUnitsActivity units = AppHost.next(BrowseUnitsActivity.class);
		assertTrue(requested("content.example/science/units.plist"));
		assertEquals(2, shownTiles(units));
		assertTrue(requested("content.example/images/unit/living_things.png"));
		assertTrue(requested("content.example/images/unit/weather.png"));

		// Back returns to the subjects. Subject 4 then has one unit, and items now starts with
		// Numbers, so opening a subject replaces the content's items.
		AppHost.back();
		subjects = AppHost.next(BrowseMoviesActivity.class);
		AppHost.tap(AppHost.withId(subjects, Button.class, 4));
		units = AppHost.next(BrowseUnitsActivity.class);
		assertEquals(1, shownTiles(units));
		assertEquals("Numbers", ContentManager.getInstance().content.items.get(0).name);
	}

	@Test
	public void aPlaceholderRowReusedForAUnitShowsItsIcon() {
		MainMenuActivity menu = start();
		AppHost.tap(menu, menu.VIEWRECT_COMMON_BUTTON1);
		AppHost.tap(AppHost.withId(AppHost.next(BrowseMoviesActivity.class), Button.class, 4));
		BrowseUnitsActivity units = AppHost.next(BrowseUnitsActivity.class);
		ListView list = null;
		for (View v : AppHost.views(units.getWindow().getDecorView())) {
			list = v instanceof ListView ? (ListView) v : list;
		}
		// Position 4 of a one-unit list gives a placeholder row. That row is passed back as the
		// view to reuse for position 0, so the adapter must turn it into a real unit row.
		android.view.ViewGroup placeholder = (android.view.ViewGroup) list.getAdapter().getView(4, null, list);
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(0, placeholder, list);
		// Child 2 of the reused row must be visible again rather than keep the placeholder's
		// state.
		assertEquals(View.VISIBLE, row.getChildAt(2).getVisibility());
	}

	@Test
	public void aUnitOpensItsTopicsAndVerticalGraphic() {
		// The vertical graphic counts as shown when the very bitmap that getBitmapForUrl returns
		// for content.vertGraphicUrl is on screen.
		BrowseTopicsActivity topics = AppHost.browseTo(start(), 1, 0);
		assertEquals(2, shownTiles(topics));
		Bitmap graphic = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.vertGraphicUrl, topics);
		assertNotNull(graphic);
		assertTrue(AppHost.showsBitmap(topics, graphic));
	}

	@Test
	public void watchableTopicsOpenTheirRelatedMoviesOthersTheirPreview() {
		// A topic that everyone may watch opens its related movies and becomes
		// content.currentTopic.
		AppHost.openTopic(start(), 0, 0, 0, RelatedMoviesActivity.class);
		assertEquals("Animal Homes", ContentManager.getInstance().content.currentTopic.title);
		AppHost.back();
		BrowseTopicsActivity topics = AppHost.next(BrowseTopicsActivity.class);
		// The tile with id 1 is the second topic of the unit.
		AppHost.tap(AppHost.withId(topics, UIEngine.PlayMovieButton.class, 1));
		AppHost.next(RelatedMoviesActivity.class);
		assertEquals("Plant Parts", ContentManager.getInstance().content.currentTopic.title);

		RelatedMoviesActivity related = (RelatedMoviesActivity) AppHost.current.get();
		// The logo leads back to the main menu. A topic there that the user may not watch opens a
		// preview with its icon, its description, and login and subscribe controls.
		AppHost.tap(related, related.VIEWRECT_COMMON_LOGO);
		MoviePreviewActivity preview = AppHost.openTopic(AppHost.next(MainMenuActivity.class), 3, 0, 1, MoviePreviewActivity.class);
		Content.Topic topic = ContentManager.getInstance().content.currentTopic;
		assertEquals("Community Helpers", topic.title);
		assertTrue(AppHost.showsBitmap(preview, ContentManager.getInstance().getBitmapForUrl(topic.moviePreviewIconUrl, preview)));
		assertTrue(AppHost.texts(preview).contains(topic.description));
		assertNotNull(AppHost.control(preview, preview.VIEWRECT_MOVIEPREVIEW_LOGIN));
		assertNotNull(AppHost.control(preview, preview.VIEWRECT_MOVIEPREVIEW_SUBSCRIBE));
	}

	@Test
	public void theBreadcrumbLeadsToTheSubjectAndTheUnit() {
		MoviePreviewActivity preview = AppHost.openTopic(start(), 0, 1, 1, MoviePreviewActivity.class);
		List<String> shown = AppHost.texts(preview);
		// The breadcrumb shows the subject, the separator, the unit and the topic as separate
		// texts. containsAll does not check their order.
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Science", " > ", "Weather", "Seasons")));
		// Tapping the subject name opens its units and sets currentSubject to 0. Back then returns
		// to the preview.
		AppHost.tap(AppHost.textView(preview, "Science"));
		AppHost.next(BrowseUnitsActivity.class);
		assertEquals(0, ContentManager.getInstance().content.currentSubject);
		AppHost.back();
		preview = AppHost.next(MoviePreviewActivity.class);
		AppHost.tap(AppHost.textView(preview, "Weather"));
		AppHost.next(BrowseTopicsActivity.class);
		// Tapping the unit name opens its topics, and the first of them is Clouds.
		assertEquals("Clouds", ContentManager.getInstance().content.items.get(0).name);
	}

	@Test
	public void backStepsThroughTheHistorySkippingMoviesAndAsksToLeaveAtItsStart() {
		RelatedMoviesActivity related = AppHost.openTopic(start(), 0, 0, 1, RelatedMoviesActivity.class);
		AppHost.tap(related, related.VIEWRECT_COMMON_BUTTON2);
		PlayTheMovieActivity movie = AppHost.next(PlayTheMovieActivity.class);
		// Calls the video view's completion listener directly, as if the movie had ended, to reach
		// the end screen.
		org.robolectric.Shadows.shadowOf(movie.videoView).getOnCompletionListener().onCompletion(null);
		EndScreenActivity end = AppHost.next(EndScreenActivity.class);
		// Back from the end screen lands on the related movies and not on the player, so a played
		// movie is skipped in the history.
		AppHost.back();
		AppHost.next(RelatedMoviesActivity.class);
		AppHost.tap(AppHost.current.get(), related.VIEWRECT_COMMON_BUTTON1);
		AppHost.next(BrowseTopicsActivity.class);
		AppHost.back();
		AppHost.next(BrowseUnitsActivity.class);
		AppHost.back();
		AppHost.next(BrowseMoviesActivity.class);
		AppHost.back();
		AppHost.next(MainMenuActivity.class);
		// At the start of the history, back asks with a dialog instead of leaving.
		AppHost.back();
		assertEquals("Leave the app?", AppHost.title(AppHost.dialog()));
		assertNotNull(end);
	}
}
